/*
 * Robolectric tests cover SigaActivity, the bottom-navigation host: first-start set-up,
 * navigation, leaving with two back presses, later launches with migration and a weekly
 * checkpoint, and restarts after settings. start builds a new activity each time, and nav selects
 * a bottom item, idles the looper and returns the fragment in mainfr. Within a test, state carries
 * from one start to the next only through prefs, which the tests write between starts and read
 * after them.
 */
package com.meldetro.siga

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.meldetro.siga.preload.PreloadActivity
import com.rantaz.sgquoteslife.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SigaActivityTest {
    private val prefs by lazy { PrefsHelper(RuntimeEnvironment.getApplication()) }

    @Before
    fun setUp() = AppTestSupport.setUp()

    private fun start() = Robolectric.buildActivity(SigaActivity::class.java).setup().get()

    private fun nav(a: SigaActivity, item: Int): Fragment {
        a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = item
        shadowOf(Looper.getMainLooper()).idle()
        return a.supportFragmentManager.findFragmentById(R.id.mainfr)!!
    }

    @Test
    fun firstStartSetsUpAndNavigatesAndSecondBackLeaves() {
        val a = start()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.mainfr) is HomeFragment)
        // The first start creates a 32-character usercode and stores preferences version 1.
        assertEquals(32, prefs.getUsercode().length)
        assertEquals(1, prefs.read(0, "preferences_version"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(WorkManager.getInstance(a).getWorkInfosByTag("content_notification_tag").get().isNotEmpty())
        // The two ad settings arrive asynchronously, hence the wait.
        assertTrue(AppTestSupport.waitFor { prefs.prefs.contains("ad_inline_step") && prefs.prefs.contains("ad_interstitial_minute") })

        assertEquals("top", (nav(a, R.id.menu_best) as GridFragment).sort)
        // Written after the first nav, so later tabs come up as lists rather than grids.
        prefs.write("view_mode", "list")
        assertEquals("new", (nav(a, R.id.menu_new) as ListFragment).sort)
        assertEquals("history", (nav(a, R.id.menu_history) as ListFragment).sort)
        assertTrue(nav(a, R.id.menu_menu) is MainFragmentSettings)

        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The first back press shows the exit confirmation in a snackbar.
        assertEquals(a.getString(R.string.exit_confirmation), a.findViewById<TextView>(R.id.snackbar_text).text.toString())
        // After 2.1 s the window has passed, so the next press only starts a new one and the third
        // press finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun laterStartsKeepTheUserMigrateAndRunTheCheckpointWeekly() {
        // A stored "don't show again" from the older rater prefs is carried over as
        // has_click_apprater.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putBoolean("dontshowagain", true).commit()
        start()
        val user = prefs.getUsercode()
        assertTrue(prefs.read("has_click_apprater", false))
        prefs.write("empty_pages_hot", "0,4,")
        val count = prefs.read(0, "launch_count")
        start()
        // Each start increments launch_count and keeps the usercode.
        assertEquals(count + 1, prefs.read(0, "launch_count"))
        assertEquals(user, prefs.getUsercode())
        assertEquals("0,4,", prefs.read("empty_pages_hot", ""))
        // A checkpoint 169 h ago is past the weekly 168 h, so the next start runs it and
        // empty_pages_hot drops to "0,".
        prefs.write("last_checkpoint_168_time", System.currentTimeMillis() - 169 * 3600000L)
        start()
        assertEquals("0,", prefs.read("empty_pages_hot", ""))
    }

    @Test
    fun restartsAfterSettingsOnlyWhenAReloadIsNeeded() {
        val a = start()
        val settings = nav(a, R.id.menu_menu).requireView()
        // The settings tab's preload button goes through settingLauncher.
        fun returnFromSettings() {
            // The preload button starts PreloadActivity for a result; returning RESULT_CANCELED
            // still runs the return path.
            settings.findViewById<View>(R.id.button_preload).performClick()
            val started = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals(PreloadActivity::class.java.name, started.component!!.className)
            shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null)
        }
        returnFromSettings()
        // Without need_reload the activity stays.
        assertFalse(a.isFinishing)
        prefs.write("need_reload", true)
        returnFromSettings()
        // With need_reload set, the return restarts SigaActivity and clears the flag.
        assertTrue(a.isFinishing)
        assertEquals(SigaActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(prefs.read("need_reload", true))

        // The offline switch starts SigaActivity again, so its bottom bar shows Home as its frame does.
        val c = start()
        nav(c, R.id.menu_menu).requireView().findViewById<SwitchCompat>(R.id.switch_offline).toggle()
        assertTrue(c.isFinishing && prefs.read("mode_offline", false))
        val again = Robolectric.buildActivity(SigaActivity::class.java, shadowOf(c).nextStartedActivity).setup().get()
        // The restarted activity's bottom bar selects Home, the item that matches its frame.
        assertEquals(R.id.menu_home, again.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId)

        // The night-mode switch restarts SigaActivity itself, not the program's splash.
        val b = start()
        nav(b, R.id.menu_menu).requireView().findViewById<SwitchCompat>(R.id.switch_daynight).toggle()
        assertFalse(prefs.read("mode_night", true))
        // The night switch stores mode_night off and starts SigaActivity.
        assertEquals(SigaActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
    }
}
