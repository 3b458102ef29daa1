/*
 * Robolectric tests check HomeFragment inside SigaActivity: its tab set, the grid/list switch, the
 * filter dialog and offline mode. start builds the activity, idles the main looper so fragment
 * transactions commit, and takes HomeFragment from the mainfr container. page returns the single
 * child fragment that shows the selected tab, and click taps a view and then idles so the change
 * has settled before the checks. The view mode and offline mode live in prefs, which the tests
 * write before start or read after a tap.
 */
package com.meldetro.siga

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.BaseFragment
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.rantaz.sgquoteslife.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /**
     * Lazy, so the helper is built inside a test, after the runner has created its Application.
     */
    private val prefs by lazy { PrefsHelper(RuntimeEnvironment.getApplication()) }
    private lateinit var a: SigaActivity
    private lateinit var home: HomeFragment

    @Before
    fun setUp() = AppTestSupport.setUp()

    private fun start() {
        a = Robolectric.buildActivity(SigaActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home = a.supportFragmentManager.findFragmentById(R.id.mainfr) as HomeFragment
    }

    private fun tabs() = home.requireView().findViewById<TabLayout>(R.id.tabs).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /**
     * single() fails unless exactly one child fragment exists, so a switch must replace the page
     * rather than add one beside it.
     */
    private fun page() = home.childFragmentManager.fragments.single() as BaseFragment
    private fun view(id: Int) = home.requireView().findViewById<View>(id)
    private fun click(id: Int) = view(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun newAndHotTabsSwitchToListAndFollowTheFilter() {
        start()
        assertEquals(listOf("NEW", "HOT"), tabs())
        assertTrue(page() is GridFragment && page().sort == "new")
        // The list button stores view_mode "list", swaps in a ListFragment with the same sort,
        // hides itself and shows the grid button instead.
        click(R.id.button_list)
        assertEquals("list", prefs.read("view_mode", ""))
        assertTrue(page() is ListFragment && page().sort == "new")
        assertEquals(View.GONE, view(R.id.button_list).visibility)
        assertEquals(View.VISIBLE, view(R.id.button_grid).visibility)

        click(R.id.button_filter)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Items 0 and 1 are tapped before OK; afterwards the page's repository hides viewed pints
        // and does not hide downvoted ones.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page().repo.hideViewed)
        assertFalse(page().repo.hideDownvoted)
    }

    @Test
    fun offlineShowsCachedPintsAndGoesBackOnline() {
        // Set before start, offline mode leaves a single OFFLINE tab whose page uses the "offline"
        // sort.
        prefs.write("mode_offline", true)
        start()
        assertEquals(listOf("OFFLINE"), tabs())
        assertEquals("offline", page().sort)
        // The info button clears mode_offline, starts SigaActivity again and finishes this one.
        click(R.id.offline_info_button)
        assertFalse(prefs.read("mode_offline", true))
        assertEquals(SigaActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }
}
