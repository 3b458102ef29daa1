/*
 * Robolectric tests drive CagaActivity through its full start-up, then check what its category
 * list shows and which screen each tap starts. launch builds the activity with an optional intent
 * and runs it up to resumed. open taps a row, or a view inside it, and returns the CgCatActivity
 * intent that the tap started, as the list made by args. The tests cover three cases: categories
 * from the server, stored categories refetched only once the last request is over a day old, and a
 * failed fetch together with night mode, the notification extra and exiting with back.
 */
package com.meldetro.caga

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.model.Cat
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.AppTestSupport
import com.meldetro.siga.AppTestSupport.waitFor
import com.raizlabs.android.dbflow.kotlinextensions.insert
import com.rantaz.sgquoteslife.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CagaActivityTest {
    /**
     * prefs is lazy, so the helper is built only when a test first uses it, after Robolectric has
     * created the application.
     */
    private val prefs by lazy { PrefsHelper(RuntimeEnvironment.getApplication()) }

    @Before
    fun setUp() {
        AppTestSupport.setUp()
    }

    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(CagaActivity::class.java, intent).setup().get()

    /** Clicks row [pos] (or its view [id]) and answers the started screen's title, sort and cat_id. */
    private fun CagaActivity.open(pos: Int, id: Int = 0): List<Any?> {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the !!
        // fails the test when pos is off screen.
        val row = findViewById<RecyclerView>(R.id.cg_cat_list)!!.findViewHolderForAdapterPosition(pos)!!.itemView
        (if (id == 0) row else row.findViewById(id)).performClick()
        // nextStartedActivity removes the intent it returns, so consecutive open calls each read
        // the intent from their own click.
        return shadowOf(this).nextStartedActivity.args()
    }

    /**
     * cat_id defaults to -1, so the 0 expected for the New and Favorite buttons shows the intent
     * carried an explicit 0.
     */
    private fun Intent.args() = listOf(component?.className, getStringExtra("title"), getStringExtra("sort"), getIntExtra("cat_id", -1))

    private val cgCat = CgCatActivity::class.java.name

    @Test
    fun serverCategoriesUnderTheHomeRowOpenTheirScreens() {
        val a = launch()
        // The list fills asynchronously, so the test waits until four rows are present.
        assertTrue(waitFor { a.adapter.cats.size == 4 })
        // Row 0 is the row holding the New and Favorite buttons, and the categories follow it.
        assertEquals(5, a.adapter.cats[0].view_type)
        assertEquals(listOf(cgCat, "New", "new", 0), a.open(0, R.id.cg_homeitem_new))
        assertEquals(listOf(cgCat, "Favorite", "fav", 0), a.open(0, R.id.cg_homeitem_fav))
        val cat = a.adapter.cats[3]
        // A category row opens with its own title and id, and its sort is always "hot".
        assertEquals(listOf(cgCat, cat.title, "hot", cat.id), a.open(3))
        val image = a.findViewById<RecyclerView>(R.id.cg_cat_list)!!.findViewHolderForAdapterPosition(3)!!.itemView
            .findViewById<ImageView>(R.id.cg_catitem_image)
        // The row's image arrives after the row is bound, so the test waits for it separately.
        assertTrue(waitFor { image.drawable != null })
    }

    @Test
    fun storedCategoriesAreFetchedAgainOnlyAfterADay() {
        ConnMain.connInit(RuntimeEnvironment.getApplication())
        Cat(id = 7, title = "Seven").insert()
        Cat(id = 9, title = "Nine").insert()
        // A request time of now makes the stored categories fresh. The list is then built from
        // them: three rows, with Nine, which was inserted second, at position 2.
        prefs.write("last_app_cat_request_time", System.currentTimeMillis())
        val a = launch()
        assertTrue(waitFor { a.adapter.cats.size == 3 })
        assertEquals(listOf(cgCat, "Nine", "hot", 9), a.open(2))
        val usercode = prefs.getUsercode()
        // The usercode is created on first launch and is 32 characters long.
        assertEquals(32, usercode.length)
        assertTrue(prefs.prefs.getLong("last_checkpoint_168_time", 0) > 0)

        // 25 * 3600_000L is 90,000,000 ms, or 25 hours, which is more than a day. The second
        // launch therefore fetches again and shows six rows.
        prefs.write("last_app_cat_request_time", System.currentTimeMillis() - 25 * 3600_000L)
        val b = launch()
        assertTrue(waitFor { b.adapter.cats.size == 6 })
        // After two launches the launch count is 2, and the usercode is still the one created on
        // the first launch.
        assertEquals(listOf(2, usercode), listOf(prefs.read(0, "launch_count"), prefs.getUsercode()))
    }

    @Test
    fun notificationOpensNewFailedFetchToastsAndBackTwiceExits() {
        // The base URL points at a local port with no server, so the category request fails.
        System.setProperty("siga.base_url", "http://127.0.0.1:1")
        prefs.write("mode_night", true)
        val a = launch(Intent().putExtra("notification_open_new", true))
        // The notification extra makes the activity start the New screen during start-up, before
        // any tap.
        assertEquals(listOf(cgCat, "New", "new", 0), shadowOf(a).nextStartedActivity.args())
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Error retrieving data, please check your internet connection.", ShadowToast.getTextOfLatestToast())
        // The failed fetch shows the connection toast and leaves the refresh indicator off.
        assertFalse(a.binding.swipeRefresh.isRefreshing)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // The first back press only arms exit. After three idle seconds it has lapsed, so the
        // second press arms it again, and only the third press, right after the second, finishes
        // the activity.
        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
