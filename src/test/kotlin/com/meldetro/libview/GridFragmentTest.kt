/*
 * Checks GridFragment on the "new" pints: a tap stores the position and opens SwipeActivity, and
 * the swipe result scrolls the grid back. When the server is unreachable, an error toast is shown
 * and the adapter is emptied.
 */
package com.meldetro.libview

import android.app.Activity
import androidx.recyclerview.widget.GridLayoutManager
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.AppTestSupport
import com.rantaz.sgquoteslife.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GridFragmentTest {
    @Before
    fun setUp() = AppTestSupport.setUp()

    @Test
    fun tapOpensSwipeAndTheReturnReloadsAndScrollsBack() {
        val (a, g) = openPints<GridFragment>(R.id.menu_new, false)
        assertEquals(36, g.adapter.itemCount)
        // All 36 items fit, so endless scrolling reports that nothing is left to load.
        assertTrue(g.endlessScroll.hasLoadedAllItems)
        val grid = g.rows()
        val layout = grid.layoutManager as GridLayoutManager
        grid.scrollToPosition(31)
        idle()
        grid.findViewHolderForAdapterPosition(31)!!.itemView.performClick()
        val swipe = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(SwipeActivity::class.java.name, swipe.component!!.className)
        assertEquals("new", swipe.getStringExtra("sort"))
        val prefs = PrefsHelper(a)
        // Before starting the swipe, the tap stores the tapped position 31 and local page 0 in
        // preferences.
        assertEquals(31, prefs.read(0, "adapter_position"))
        assertEquals(0, prefs.read(-1, "local_curr_page"))

        grid.scrollToPosition(0)
        idle()
        // Position 20 stands in for where the swipe ended. On the result the grid must scroll
        // there and still hold all 36 items.
        prefs.write(20, "adapter_position")
        shadowOf(a).receiveResult(swipe, Activity.RESULT_OK, null)
        assertTrue(AppTestSupport.waitFor { layout.findLastVisibleItemPosition() >= 20 })
        assertEquals(36, g.adapter.itemCount)
    }

    @Test
    fun serverDownShowsTheErrorAndDropsTheLoadingRow() {
        // Port 1 refuses the connection, so loaded is false and the wait looks for the toast and
        // an empty adapter instead.
        System.setProperty("siga.base_url", "http://127.0.0.1:1")
        val g = openPints<GridFragment>(R.id.menu_best, false, false).second
        assertTrue(AppTestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null && g.adapter.itemCount == 0 })
        assertEquals("Error retrieving data, please check your internet connection.", ShadowToast.getTextOfLatestToast())
    }
}
