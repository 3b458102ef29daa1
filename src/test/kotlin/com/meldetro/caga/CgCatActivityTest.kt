/*
 * Runs CgCatActivity under Robolectric with an intent that carries title, sort and cat_id extras,
 * then checks which BaseFragment fills pint_frame and which top-bar menu items are visible. The
 * first test switches from list to grid, applies the filter dialog (two hide preferences are
 * written and the fragment is rebuilt), and presses the navigation button of the "fav" screen. The
 * second test writes a grid view mode, opens a swipe screen from item 31 and expects the grid to
 * scroll back to it once the result arrives. The main looper is idled after menu actions so that
 * posted fragment changes run before the assertions.
 */
package com.meldetro.caga

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.BaseFragment
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.meldetro.libview.SwipeActivity
import com.meldetro.libview.rows
import com.meldetro.siga.AppTestSupport
import com.meldetro.siga.AppTestSupport.waitFor
import com.rantaz.sgquoteslife.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CgCatActivityTest {
    @Before
    fun setUp() = AppTestSupport.setUp()

    /**
     * setup() takes the activity through create, start and resume, so the extras have been read
     * and the first fragment attached before get() returns.
     */
    private fun launch(sort: String) = Robolectric.buildActivity(CgCatActivity::class.java,
        Intent().putExtra("title", "Love").putExtra("sort", sort).putExtra("cat_id", 2)).setup().get()

    /**
     * Casts to the common base type so that sort and catId can be read whether the list or the
     * grid fragment is showing.
     */
    private fun CgCatActivity.frame() = supportFragmentManager.findFragmentById(R.id.pint_frame) as BaseFragment

    /**
     * Visibility in the fixed order grid, list, filter; in list mode [true, false, true] means the
     * grid item is offered and the list item is hidden.
     */
    private fun CgCatActivity.shown() =
        listOf(R.id.menu_item_grid, R.id.menu_item_list, R.id.menu_item_filter).map { binding.topAppBar.menu.findItem(it).isVisible }

    @Test
    fun categoryScreenSwitchesViewsAndFilters() {
        val a = launch("hot")
        assertEquals("Love", a.binding.topAppBar.title)
        assertTrue(a.frame() is ListFragment)
        assertEquals(listOf("hot", 2), listOf(a.frame().sort, a.frame().catId))
        assertEquals(listOf(true, false, true), a.shown())

        a.binding.topAppBar.menu.performIdentifierAction(R.id.menu_item_grid, 0)
        // The menu action only posts the fragment replacement, so without idling frame() would
        // still return the ListFragment.
        ShadowLooper.idleMainLooper()
        assertTrue(a.frame() is GridFragment)
        assertEquals(listOf(false, true, true), a.shown())

        // Kept so that assertNotSame can prove the filter put in a new fragment instance rather
        // than reusing the old one.
        val before = a.frame()
        a.binding.topAppBar.menu.performIdentifierAction(R.id.menu_item_filter, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // One item click followed by the positive button is expected to leave both hide_viewed and
        // hide_downvoted true.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val prefs = PrefsHelper(a).prefs
        assertEquals(listOf(true, true), listOf(prefs.getBoolean("hide_viewed", false), prefs.getBoolean("hide_downvoted", false)))
        assertNotSame(before, a.frame())

        val fav = launch("fav")
        // With sort "fav" all three items are hidden, so neither view switching nor filtering is
        // offered.
        assertEquals(listOf(false, true, false), fav.shown())
        // The toolbar's navigation button is found as its first ImageButton child; clicking it
        // must finish the activity.
        fav.binding.topAppBar.children.first { it is ImageButton }.performClick()
        assertTrue(fav.isFinishing)
    }

    @Test
    fun backFromSwipeTheCategoryGridScrollsToTheSwipedPint() {
        val home = Robolectric.buildActivity(CagaActivity::class.java).setup().get()
        // The home activity only supplies a context, and "grid" has to be stored before
        // CgCatActivity is built for a GridFragment to be chosen.
        PrefsHelper(home).write("view_mode", "grid")
        val a = Robolectric.buildActivity(CgCatActivity::class.java, Intent().putExtra("sort", "new")).setup().get()
        val g = a.frame() as GridFragment
        // Polls until all 36 items are in the adapter, because loading is asynchronous.
        assertTrue(waitFor { g.adapter.itemCount == 36 })
        g.rows().scrollToPosition(31)
        // Idling lays out the rows near position 31; findViewHolderForAdapterPosition returns null
        // for a row that is not laid out.
        ShadowLooper.idleMainLooper()
        g.rows().findViewHolderForAdapterPosition(31)!!.itemView.performClick()
        val swipe = shadowOf(a).nextStartedActivityForResult.intent
        // Moving back to the top means the final check can only pass if the returned result
        // scrolls the grid to item 31 again.
        g.rows().scrollToPosition(0)
        // The swipe screen is built with the very intent the grid started, before the result is
        // delivered to the category activity.
        Robolectric.buildActivity(SwipeActivity::class.java, swipe).setup()
        shadowOf(a).receiveResult(swipe, Activity.RESULT_OK, null)
        assertTrue(waitFor { (g.rows().layoutManager as GridLayoutManager).findLastVisibleItemPosition() >= 31 })
    }
}
