/*
 * Robolectric tests drive SwipeActivity, a pager over one stored list of pints, through its
 * arrows, vote buttons, back press and popup menu. Each test calls launch first: it initialises
 * the connection layer, gives the user a new usercode, has a PintRepository fetch and store the
 * "new" list, and saves that page and the tapped position in prefs, where the activity reads them
 * when it starts. Network and database work finish off the main thread, so every check of loaded
 * data goes through waitFor, which idles the main looper until the condition holds or 30 s pass.
 * The menu extension fires one popup item and returns the intent it started, if any.
 */
package com.meldetro.libview

import android.app.Activity
import android.app.WallpaperManager
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.AdView
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.AppTestSupport
import com.meldetro.siga.AppTestSupport.waitFor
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
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SwipeActivityTest {
    /**
     * Lazy, so the helper is made on first use inside a test, after the runner has created that
     * test's Application.
     */
    private val prefs by lazy { PrefsHelper(RuntimeEnvironment.getApplication()) }

    @Before
    fun setUp() {
        // Must run before any activity is built: it points the base-URL setting at the local
        // server from AppTestSupport and drops the Glide, FileProvider, AppCompat and WorkManager
        // state left by earlier tests.
        AppTestSupport.setUp()
    }

    /** As GridFragment leaves it for a new user: the "new" list stored, its page and the tapped position saved. */
    private fun launch(position: Int = 2): SwipeActivity {
        ConnMain.connInit(RuntimeEnvironment.getApplication())
        // A new random usercode on each launch means the user has cast no votes, so my_vote starts
        // at 0, which the vote sequence in the first test depends on.
        prefs.write("usercode", UUID.randomUUID().toString())
        val repo = PintRepository(0, 0, "new").apply { localLimit = 90; localPrevTreshold = 30; usercode = prefs.getUsercode() }
        var stored = false
        // nextPageLoop reports through its callback; waitFor idles the looper until the flag is
        // set, and the assertion fails the test if 30 s pass first.
        repo.nextPageLoop { stored = true }
        assertTrue(waitFor { stored })
        // These two keys are what the activity reads to choose its page and its starting item.
        prefs.write(repo.localCurrPage, "local_curr_page")
        prefs.write(position, "adapter_position")
        val a = Robolectric.buildActivity(SwipeActivity::class.java, Intent().putExtra("sort", "new")).setup().get()
        // The activity loads its list asynchronously; every index used by the tests below assumes
        // these 36 pints are present.
        assertTrue(waitFor { a.adapter.pints.size == 36 })
        return a
    }

    /**
     * performIdentifierAction runs the popup item's handler as a tap would; nextStartedActivity
     * then takes the next started intent off the shadow's queue, or gives null when the item
     * started nothing.
     */
    private fun SwipeActivity.menu(id: Int): Intent? {
        popup.menu.performIdentifierAction(id, 0)
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun showsSavedPositionStepsVotesAndSavesStateOnBack() {
        val a = launch()
        val p = a.adapter.pints[2]
        // The saved adapter_position 2 becomes the pager's current item, and the title shows that
        // item.
        assertEquals(2, a.binding.rvGallery.currentItem)
        assertEquals(p.title, a.binding.txTitle.text.toString())
        // Each arrow moves exactly one item, and a.pint follows the pager.
        a.binding.icRight.performClick()
        assertSame(a.adapter.pints[3], a.pint)
        a.binding.icLeft.performClick()
        assertSame(p, a.pint)

        val rv = p.rating_value
        val up = a.binding.icThumbUp
        val down = a.binding.icThumbDown
        // Each pair is my_vote and the rating change since the start. Traced: up gives 1/+1, up
        // again cancels to 0/0, down gives -1/-1, down again cancels, down gives -1, up jumps
        // straight to 1/+1, and down jumps to -1/-1. A repeated tap cancels a vote; an opposite
        // tap replaces it.
        val seen = listOf(up, up, down, down, down, up, down).map { it.performClick(); p.my_vote to p.rating_value - rv }
        assertEquals(listOf(1 to 1, 0 to 0, -1 to -1, 0 to 0, -1 to -1, 1 to 1, -1 to -1), seen)
        assertEquals((rv - 1).toString(), a.binding.textRv.text.toString())

        // Back finishes the activity, marks the shown pint viewed, and stores position 2, page 0
        // and a menu_click_count of 0 in prefs.
        a.onBackPressed()
        assertTrue(a.isFinishing && p.viewed)
        assertEquals(listOf(2, 0, 0), listOf("adapter_position", "local_curr_page", "menu_click_count").map { prefs.read(-1, it) })
    }

    @Test
    fun savedPositionPastThePageFollowsTheSwipesAndAnEmptyPageOpensNoLink() {
        // Position 99 lies past the 36 loaded items; setting the pager to 1 must still make that
        // item the current pint.
        val a = launch(99)
        a.binding.rvGallery.currentItem = 1
        assertSame(a.adapter.pints[1], a.pint)
        // The waste list of a user with no votes, so this activity's list is empty.
        val empty = Robolectric.buildActivity(SwipeActivity::class.java, Intent().putExtra("sort", "waste")).setup().get()
        // The menu listener is the sign that this activity has finished setting itself up.
        assertTrue(waitFor { empty.binding.icMenu.hasOnClickListeners() })
        // With checkActivities on, Robolectric throws when a started intent resolves to no
        // activity, so the null below shows the link item started nothing at all.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertNull(empty.menu(R.id.item_link))
    }

    @Test
    fun menuSharesSavesAndSetsWallpaper() {
        // A count of 100 stored before launch makes the rate item visible and permits an
        // interstitial from the start.
        prefs.write(100, "menu_click_count")
        val a = launch()
        val p = a.pint!!
        val rate = a.popup.menu.findItem(R.id.item_rate)
        assertTrue(rate.isVisible && a.canInterstitial)

        a.menu(R.id.item_share)
        // Sharing first writes the image into the cache directory, so the chooser arrives later
        // than the tap.
        assertTrue(waitFor { shadowOf(a).peekNextStartedActivity() != null })
        val chooser = shadowOf(a).nextStartedActivity
        // The shared copy is named after the last path segment of the pint's image URL.
        val shared = File(a.cacheDir, Uri.parse(p.image_url).lastPathSegment!!)
        assertTrue(shared.exists())
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Once the chooser returns RESULT_OK, the cached copy is deleted and the rate item is
        // hidden.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null)
        assertFalse(shared.exists() || rate.isVisible)

        // Saving asks for a target through a create-document picker; the image is written to the
        // returned file: Uri asynchronously, hence waitFor on its length.
        val picker = a.menu(R.id.item_save)!!
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        val saved = File(a.filesDir, "saved.png")
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(saved)))
        assertTrue(waitFor { saved.length() > 0 })

        assertTrue(a.popup.menu.findItem(R.id.item_wallpaper).isVisible)
        // This wallpaper item sets the system wallpaper directly, with no choice dialog.
        a.menu(R.id.item_wallpaper)
        assertNotNull(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun menuOpensScreensCopiesAndRatesFromTheTwentiethClick() {
        // At 19 clicks and with an interstitial shown just now, neither the rate item nor an
        // interstitial is available, and a banner AdView fills layoutAds.
        prefs.write(19, "menu_click_count")
        prefs.write("last_interstitial_time", System.currentTimeMillis())
        val a = launch()
        val p = a.pint!!
        val rate = a.popup.menu.findItem(R.id.item_rate)
        assertFalse(rate.isVisible || a.canInterstitial)
        assertTrue(a.binding.layoutAds.getChildAt(0) is AdView)

        // The downvote puts the pint on the waste list, which the ListFragment in
        // WasteViewActivity then loads.
        a.binding.icThumbDown.performClick()
        val waste = Robolectric.buildActivity(WasteViewActivity::class.java, a.menu(R.id.item_waste_view)).setup().get()
        val list = waste.supportFragmentManager.findFragmentById(R.id.waste_frame) as ListFragment
        assertTrue(waitFor { list.adapter.pints.any { it.id == p.id } })
        // That menu tap was the twentieth, so the rate item is now visible.
        assertTrue(rate.isVisible)

        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, a.menu(R.id.item_privacy)).setup().get()
        assertEquals("https://docs.example/privacy", shadowOf(privacy.findViewById<WebView>(R.id.privacy_web)).lastLoadedUrl)
        // The link item starts a view intent whose data is the pint's link.
        assertEquals(p.link, a.menu(R.id.item_link)!!.dataString)
        a.menu(R.id.item_copy)
        val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertTrue(clip.endsWith(p.image_url))

        // Tapping rate stores has_click_apprater at once and shows a dialog whose positive button
        // opens the store page for this package.
        a.menu(R.id.item_rate)
        assertTrue(prefs.read("has_click_apprater", false))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("market://details?id=" + a.packageName, shadowOf(a).nextStartedActivity.dataString)
        // Any later menu tap leaves the rate item hidden, since the rating was clicked.
        a.menu(R.id.item_copy)
        assertFalse(rate.isVisible)
    }
}
