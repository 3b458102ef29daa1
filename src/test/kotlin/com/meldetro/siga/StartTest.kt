/*
 * Runs the app's launch path in one Robolectric test. The launch intent comes from the package
 * manager, so the test follows whichever activity the manifest marks as launcher instead of naming
 * it. Robolectric does not run the activity that the launcher starts: its shadow only records the
 * intent, which the test checks and then builds by hand as MainActivity. The test passes once the
 * pager's current tab fragment is attached, holds at least one pint with a positive image id, and
 * its gallery grid shows items.
 */
package com.meldetro.siga

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import com.rantaz.sgquoteslife.R

/**
 * Starts the app as Android does: the manifest's launcher activity, then the activity it opens, against the stub server.
 * Leaves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Before
    fun setUp() = AppTestSupport.setUp()

    @Test
    fun launcherOpensMainActivityWithPintsFromTheServer() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // forName gives back Class<*>, so the cast to an Activity class is unchecked.
        @Suppress("UNCHECKED_CAST")
        val launcherClass = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        val splash = Robolectric.buildActivity(launcherClass, launch).setup().get()
        AppTestSupport.screenshot(splash, "1-launcher")

        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()

        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        val first = (pager.adapter as MainTabAdapter).getItem(pager.currentItem) as MainFragment
        assertTrue(AppTestSupport.waitFor { first.isAdded && first.adapter.pints.any { it.imgid > 0 } })
        val grid = first.requireView().findViewById<RecyclerView>(R.id.rv_gallery)
        assertTrue(grid.adapter!!.itemCount > 0)
        AppTestSupport.screenshot(main, "2-main")
    }
}
