/*
 * Robolectric tests with native graphics run the program's main screens, its repository and its
 * API against the local server from AppTestSupport. start records every ActivityController before
 * setup, so tearDown can pause, stop and destroy each of them. Helpers reach a tab's fragment
 * through the ViewPager's MainTabAdapter, read the loaded imgids, and use shows to wait until a
 * fragment displays either its error layout or content. Much of the behaviour is driven by prefs:
 * tests write keys such as mode_offline, sort_top, last_request_* and last_page_* before starting
 * MainActivity, often as timestamps a number of hours back, and read keys after taps.
 */
package com.meldetro.siga

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.tabs.TabLayout
import com.meldetro.libconn.ConnMain
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.AppTestSupport.waitFor
import com.meldetro.siga.api.SigaApi
import com.meldetro.siga.database.SigaRepository
import com.meldetro.siga.model.Pint
import com.meldetro.siga.model.Pint_Table
import com.meldetro.siga.preload.PreloadActivity
import com.meldetro.siga.utils.EndlessScrollListener
import com.raizlabs.android.dbflow.kotlinextensions.insert
import com.raizlabs.android.dbflow.sql.language.Select
import com.rantaz.sgquoteslife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The program's screens (MainActivity, MainFragment, settings tab, PagerActivity) against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a new PrefsHelper over the same Application.
     */
    private val prefs get() = PrefsHelper(app)
    /**
     * One hour in milliseconds; age checks write timestamps as now() minus a count of hours.
     */
    private val hour = 3600000L
    private fun now() = System.currentTimeMillis()

    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() = AppTestSupport.setUp()

    /** Destroyed, the activities leave AppCompat's list, which a later night-mode change would recreate them from. */
    @After
    fun tearDown() = started.forEach { it.pause().stop().destroy() }

    /**
     * The controller is registered before setup, so it is on the list for tearDown even when setup
     * runs later steps.
     */
    private fun <T : Activity> start(c: Class<T>, i: Intent) = Robolectric.buildActivity(c, i).also { started += it }.setup().get()
    private fun main(tab: Int = 0) = start(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("SELECTED_TAB", tab))

    private fun tab(m: MainActivity, i: Int) = (m.findViewById<ViewPager>(R.id.view_pager).adapter as MainTabAdapter).getItem(i)
    private fun frag(m: MainActivity, i: Int) = tab(m, i) as MainFragment
    private fun <T : View> MainFragment.v(id: Int) = requireView().findViewById<T>(id)
    /**
     * Only positive imgids are kept, so other adapter items do not count as loaded content.
     */
    private fun MainFragment.ids() = adapter.pints.map { it.imgid.toInt() }.filter { it > 0 }
    /**
     * Waits until the fragment is attached and the error layout's visibility matches error; a wait
     * for content also needs at least one imgid loaded.
     */
    private fun MainFragment.shows(error: Boolean) = waitFor { isAdded && (v<View>(R.id.layout_error).visibility == View.VISIBLE) == error && (error || ids().isNotEmpty()) }
    private fun tabs(m: MainActivity) = m.findViewById<TabLayout>(R.id.tab_layout)
    private fun titles(m: MainActivity) = tabs(m).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /**
     * Advances the main looper's clock by ms and runs what falls due; with 0 it runs only the
     * tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun mainActivityTabSetsAndSavedTab() {
        var m = main()
        assertEquals(listOf("HOT", "NEW", "FAV", "SETTINGS"), titles(m))
        // With no saved tab, the activity opens on NEW, at position 1.
        assertEquals(1, tabs(m).selectedTabPosition)
        tabs(m).getTabAt(2)!!.select()
        prefs.write("sort_top", true)
        // Started with the extra 0, the activity still opens on tab 2, the one selected before;
        // sort_top adds TOP before SETTINGS.
        m = main()
        assertEquals(listOf("HOT", "NEW", "FAV", "TOP", "SETTINGS") to 2, titles(m) to tabs(m).selectedTabPosition)
        prefs.write("mode_offline", true)
        m = main(2)
        // Offline mode replaces HOT and NEW with OFFLINE and drops TOP.
        assertEquals(listOf("OFFLINE", "FAV", "SETTINGS") to 2, titles(m) to tabs(m).selectedTabPosition)
    }

    @Test
    fun notificationsScheduledWhenLastScheduleIsOverAWeekOld() {
        // Counts as scheduled only if start rewrote last_schedule_time and enqueued work under the
        // notification tag.
        fun scheduled(t: Long) = prefs.read("last_schedule_time", 0L) != t && WorkManager.getInstance(app)
            .getWorkInfosByTag("content_notification_tag").get().any { it.state == WorkInfo.State.ENQUEUED }
        // Traced: 168 h old with Daily does not reschedule, 169 h with None does not, and only 169
        // h with Daily does, so both an age over 168 h and a period other than None are needed.
        for ((age, period) in listOf(168L to "Daily", 169L to "None", 169L to "Daily")) {
            val t = now() - age * hour
            prefs.write("last_schedule_time", t)
            prefs.write("notification_period", period)
            main()
            assertEquals(age to period == 169L to "Daily", scheduled(t))
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val m = main()
        m.onBackPressed()
        // 2.1 s pass after the first back press, so the second press starts a new window instead
        // of exiting.
        idle(2100)
        m.onBackPressed()
        assertFalse(m.isFinishing)
        m.onBackPressed()
        assertTrue(m.isFinishing)
    }

    @Test
    fun newTabPagesFromServerThroughDbScrollsAndRefreshes() {
        val f = frag(main(1), 1)
        assertTrue(f.shows(false))
        // Each pass scrolls far down to trigger paging, until 36 ids are loaded and the listener
        // reports no more pages.
        assertTrue(waitFor { f.v<RecyclerView>(R.id.rv_gallery).scrollBy(0, 100000); f.ids().size == 36 && f.endlessScroll.hasLoadedAllItems })
        // A new sort_new row goes into the database, and the refresh listener is read from a
        // private field and called directly.
        Pint(imgid = 5000, sort_new = true).insert()
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(f.v(R.id.swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Refresh empties the list at once, then refills it without imgid 5000, so the reload does
        // not show that database-only row.
        assertTrue(f.ids().isEmpty() && f.shows(false) && 5000 !in f.ids())
    }

    @Test
    fun repositoryUpsertsByImgidSetsSortFlagsAndTrimsPast150() {
        ConnMain.connInit(app)
        // Row 36 starts with local flags only, cached and sort_hot; 160 more sort_new rows follow
        // it.
        Pint(imgid = 36, cached = true, sort_hot = true).insert()
        for (i in 1000..1159) Pint(imgid = i.toLong(), sort_new = true).insert()
        // fav-user upvotes 36 on the server, so the fav page fetched next carries that vote.
        SigaApi.createService().postRating(36, 1, "fav-user").execute()
        var done = 0
        for (sort in listOf("new", "fav")) SigaRepository(0, sort, "fav-user").getPage(1) { if (it.success) done++ }
        assertTrue(waitFor { done == 2 })
        val rows = Select().from(Pint::class.java).where(Pint_Table.sort_new.eq(true)).queryList()
        // After both pages the sort_new rows are trimmed to 150, and the highest imgid left is
        // 1137.
        assertEquals(150 to 1137L, rows.size to rows.maxOf { it.imgid })
        val two = rows.first { it.imgid == 36L }
        // The row matched by imgid keeps its local flags and gains the server's vote and rating
        // fields.
        assertTrue(two.cached && two.sort_hot && two.my_vote == 1 && two.rd > 0 && two.rv > 0)
    }

    @Test
    fun failedRequestShowsErrorViewWithReloadAndGoOffline() {
        // Nothing listens on port 1, so the request fails to connect and the fragment shows the
        // connection error title.
        System.setProperty("siga.base_url", "http://127.0.0.1:1")
        val m = main(1)
        val f = frag(m, 1)
        assertTrue(f.shows(true))
        assertEquals(app.getString(R.string.error_connection_title), f.v<TextView>(R.id.error_title).text.toString())
        // An HTTP error status fails the page too.
        System.setProperty("siga.base_url", AppTestSupport.failingServer())
        // A new repository is set before each reload; the error layout hides at once and shows
        // again when the 500 answer arrives.
        f.repo = SigaRepository(0, "new", null)
        f.v<View>(R.id.button_error_reload).performClick()
        assertTrue(f.v<View>(R.id.layout_error).visibility == View.GONE && f.shows(true))
        System.setProperty("siga.base_url", AppTestSupport.server.baseUrl())
        f.repo = SigaRepository(0, "new", null)
        f.v<View>(R.id.button_error_reload).performClick()
        assertTrue(f.shows(false))
        // Going offline stores mode_offline, selects tab 0 for the next start and restarts
        // MainActivity.
        f.v<View>(R.id.button_error_offline).performClick()
        assertTrue(prefs.read("mode_offline", false) && prefs.read("SELECTED_TAB", 1) == 0 && m.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
    }

    @Test
    fun lastPageButtonAfterResetJumpsToSavedPage() {
        // Page 6 stored as the last page reached makes the button offer a jump back to it.
        prefs.write("last_page_new", 6)
        val f = frag(main(1), 1)
        val button = f.v<TextView>(R.id.button_last_page)
        // Tapped once the first page has landed, as a user would: an answer in flight would write its page after the jump.
        assertTrue(waitFor { f.isAdded && button.visibility == View.VISIBLE && f.ids().isNotEmpty() && !f.endlessScroll.isLoading })
        assertEquals("Back to page 6", button.text.toString())
        button.performClick()
        // The jump stores page 6 as the current page and loads from there until the listener
        // reports no more pages; the button then hides.
        assertTrue(waitFor { prefs.read("currpage_new", 0) == 6 && f.endlessScroll.hasLoadedAllItems })
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun offlineModeShowsCachedPintsAndGoesBackOnline() {
        ConnMain.connInit(app)
        // Only row 7 is marked cached, and the offline tab shows only that row.
        Pint(imgid = 7, cached = true).insert()
        Pint(imgid = 8).insert()
        prefs.write("mode_offline", true)
        val m = main()
        val f = frag(m, 0)
        assertTrue(waitFor { f.isAdded && f.ids() == listOf(7) })
        val back = f.v<View>(R.id.button_back_online)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        // Back online clears mode_offline, selects tab 1 for the next start and finishes the
        // activity.
        assertTrue(!prefs.read("mode_offline", true) && prefs.read("SELECTED_TAB", 0) == 1 && m.isFinishing)
    }

    @Test
    fun topReusesCacheForFiveDaysAndHotRefetchesAfterADay() {
        prefs.write("sort_top", true)
        // 119 h is under five days (120 h), and 25 h is over one day (24 h).
        prefs.write("last_request_top", now() - 119 * hour)
        prefs.write("last_request_hot", now() - 25 * hour)
        val m = main(3)
        val top = frag(m, 3)
        // The TOP tab shows its error layout without the go-offline button, since nothing is
        // stored for it.
        assertTrue(top.shows(true))
        assertEquals(View.GONE, top.v<View>(R.id.button_error_offline).visibility)
        tabs(m).getTabAt(0)!!.select()
        // HOT's last request is older than a day, so selecting it fetches and shows content.
        assertTrue(frag(m, 0).shows(false))
    }

    @Test
    fun settingsTabSwitchesPreloadAndNotificationPeriod() {
        val m = main(3)
        val s = tab(m, 3).requireView()
        fun work() = WorkManager.getInstance(app).getWorkInfosByTag("content_notification_tag").get().filter { !it.state.isFinished }
        val spinner = s.findViewById<Spinner>(R.id.spinner_notification)
        // Spinner position 0 stores "None" and leaves no unfinished notification work; position 3
        // stores "Daily" and leaves exactly one.
        spinner.setSelection(0)
        idle()
        assertEquals("None" to 0, prefs.read("notification_period", "") to work().size)
        spinner.setSelection(3)
        idle()
        assertEquals("Daily" to 1, prefs.read("notification_period", "") to work().size)
        // Each tap's effect is read from the class of the activity it started.
        fun click(id: Int) = s.findViewById<View>(id).performClick().let { shadowOf(m).nextStartedActivity.component!!.className }
        assertEquals(PreloadActivity::class.java.name, click(R.id.button_preload))
        assertEquals(MainActivity::class.java.name, click(R.id.switch_top))
        assertEquals(MainActivity::class.java.name, click(R.id.switch_offline))
        // Afterwards top sort and offline mode are on and night mode is off.
        assertEquals(SplashActivity::class.java.name, click(R.id.switch_daynight))
        assertTrue(prefs.read("sort_top", false) && prefs.read("mode_offline", false) && !prefs.read("mode_night", true))
    }

    @Test
    fun preloadFromTheSettingsTabFillsTheOfflineTab() {
        // Night mode as SplashActivity sets it, so PreloadActivity's own setting recreates nothing.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        val m = main(3)
        val s = tab(m, 3).requireView()
        fun click(id: Int) = s.findViewById<View>(id).performClick().let { shadowOf(m).nextStartedActivity }
        val preload = start(PreloadActivity::class.java, click(R.id.button_preload))
        // The preload screen reports 36 cached pints once it has stored the page.
        assertTrue(waitFor { preload.cachedCount == 36L })
        // The offline switch's intent starts a MainActivity whose first tab shows those 36 cached
        // pints.
        val f = frag(start(MainActivity::class.java, click(R.id.switch_offline)), 0)
        assertTrue(waitFor { f.isAdded && f.ids().size == 36 })
    }

    @Test
    fun pintOpensPagerAtItsPositionAndReturnReloadsTab() {
        prefs.write("SELECTED_TAB", 0)
        val m = main()
        val f = frag(m, 0)
        assertTrue(f.shows(false))
        f.v<RecyclerView>(R.id.rv_gallery).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val opened = shadowOf(m).nextStartedActivityForResult
        // Tapping item 2 starts the pager for a result, with request code 20 and the tab's sort.
        assertEquals(20 to "hot", opened.requestCode to opened.intent.getStringExtra("sort"))
        val p = start(PagerActivity::class.java, opened.intent)
        // The pager opens at the same position and marks that pint visited.
        assertTrue(waitFor { p.findViewById<ViewPager2>(R.id.pager).currentItem == 2 && p.pint.visited })
        assertEquals(f.adapter.pints[2].imgid, p.pint.imgid)
        shadowOf(m).receiveResult(opened.intent, 0, null)
        // The returned result reloads the tab, whose item 2 is now visited and cached.
        assertTrue(waitFor { f.adapter.pints[2].let { it.visited && it.cached } })

        // A saved position past the list makes the pager finish at once; its result ends in an
        // index-error toast naming 99.
        prefs.write("last_position_hot", 99)
        val gone = start(PagerActivity::class.java, opened.intent)
        assertTrue(waitFor { gone.isFinishing })
        shadowOf(m).receiveResult(opened.intent, shadowOf(gone).resultCode, shadowOf(gone).resultIntent)
        assertEquals("Index error [99], please try again.", ShadowToast.getTextOfLatestToast())

        // Recreated (a rotation), the return reloads the tab that the pager shows.
        val again = started[0].recreate().get() as MainActivity
        val shown = again.supportFragmentManager.fragments.first { it is MainFragment && it.isResumed } as MainFragment
        assertTrue(shown.shows(false))
        // The list is emptied first, so only the reload on return can refill it.
        shown.adapter.updateData(mutableListOf())
        shadowOf(again).receiveResult(opened.intent, 0, null)
        assertTrue(waitFor { shown.ids().isNotEmpty() })
    }

    @Test
    fun pagerMenuSharesSavesRatesAndSetsWallpaper() {
        ConnMain.connInit(app)
        Pint(imgid = 3, url = AppTestSupport.server.baseUrl() + "/img/3.png", sort_new = true).insert()
        // Gives the png extension its MIME type, so the share intent is typed image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val p = start(PagerActivity::class.java, Intent().putExtra("sort", "new"))
        val sp = shadowOf(p)
        assertTrue(waitFor { p.pint.imgid == 3L })
        fun menu(id: Int) = p.popup.menu.performIdentifierAction(id, 0)
        menu(R.id.item_share)
        assertTrue(waitFor { sp.peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
        assertEquals("image/png", sp.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        menu(R.id.item_save)
        val save = sp.nextStartedActivityForResult
        // Save uses a create-document picker started with request code 21.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to 21, save.intent.action to save.requestCode)
        val doc = File(app.filesDir, "doc.png")
        sp.receiveResult(save.intent, RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        assertTrue(waitFor { doc.length() > 0 })
        menu(R.id.item_rate)
        // Here rate opens the store page directly, then hides its item and stores
        // has_click_apprater.
        assertEquals("market://details?id=" + app.packageName, sp.nextStartedActivity.dataString)
        assertFalse(p.popup.menu.findItem(R.id.item_rate).isVisible || !prefs.read("has_click_apprater", false))
        menu(R.id.item_wallpaper)
        // Wallpaper shows a choice dialog; item 1 sets the lock-screen wallpaper.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertTrue(waitFor { shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_LOCK) != null })
    }

    @Test
    fun postRatingVotesOnTheServer() {
        val api = SigaApi.createService()
        // Voting 0 first gives a base rating, so the +1 below does not depend on earlier votes.
        val base = api.postRating(5, 0, "rating-test").execute().body()!!.rv
        val r = api.postRating(5, 1, "rating-test").execute().body()!!
        assertEquals(listOf(true, 5L, base + 1, 1), listOf(r.success, r.imgid, r.rv, r.my_vote))
        val bad = api.postRating(999, 1, "rating-test").execute().body()!!
        // An unknown imgid fails with a message instead of an HTTP error.
        assertEquals(false to "Pint not found", bad.success to bad.message)
    }

    @Test
    fun endlessScrollLoadsNearTheEndOnceAndReportsDirection() {
        var last = 13
        val calls = mutableListOf<String>()
        // A fixed 20 items, first visible position 4, and a last visible position the test changes
        // between calls.
        val lm = object : LinearLayoutManager(app) {
            override fun getItemCount() = 20
            override fun findLastVisibleItemPosition() = last
            override fun findFirstVisibleItemPosition() = 4
        }
        val l = object : EndlessScrollListener(lm) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) { calls += "load $page $totalItemsCount" }
            override fun onScroll(firstVisibleItemPosition: Int, currentScrollState: Int, currentScrollDirection: Int) {
                calls += "$firstVisibleItemPosition $currentScrollState $currentScrollDirection"
            }
        }
        val rv = RecyclerView(app)
        // dy -15 with last visible 13 reports direction -1 and no load.
        l.onScrolled(rv, 0, -15)
        last = 14
        // With last visible 14 and dy 30 the listener reports direction 1 and loads page 1 at 20
        // items.
        l.onScrolled(rv, 0, 30)
        // A further scroll while isLoading is still true loads nothing more.
        l.onScrolled(rv, 0, 5)
        l.isLoading = false
        l.hasLoadedAllItems = true
        // Once all items are loaded, scrolling still reports but never loads.
        l.onScrolled(rv, 0, 5)
        assertEquals(listOf("4 -15 -1", "4 30 1", "load 1 20", "4 5 1", "4 5 1"), calls)
    }
}
