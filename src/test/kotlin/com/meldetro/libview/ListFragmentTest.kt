/*
 * Shared helpers and ListFragment tests. openPints stores the view mode, starts SigaActivity,
 * selects a bottom-navigation item and waits for rows, and CountingAd counts interstitial shows in
 * place of a real ad. The tests cover banner rows, vote toggling, favourites on the server, zoom
 * and its result, loading the next page, saving and sharing an image, interstitial timing and the
 * server-down path. Every result that comes back from another screen is delivered with
 * receiveResult, which runs the fragment's result handlers.
 */
package com.meldetro.libview

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.AfterPopupCallback
import com.meldetro.siga.AppTestSupport
import com.meldetro.siga.SigaActivity
import com.rantaz.sgquoteslife.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.Duration

/** Starts SigaActivity and opens the pint screen of bottom-navigation [item], as a list or a grid. */
fun <T : BaseFragment> openPints(item: Int, list: Boolean, loaded: Boolean = true): Pair<SigaActivity, T> {
    // Written before the activity is built, so the chosen mode decides between list and grid
    // fragments.
    PrefsHelper(RuntimeEnvironment.getApplication()).write("view_mode", if (list) "list" else "grid")
    val a = Robolectric.buildActivity(SigaActivity::class.java).setup().get()
    // Selecting the item posts a fragment change, which idle() runs before the fragment is looked
    // up.
    a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = item
    idle()
    // The cast is unchecked, so a wrong T only fails where the caller uses the value as that type.
    @Suppress("UNCHECKED_CAST") val f = a.supportFragmentManager.findFragmentById(R.id.mainfr) as T
    // More than one row is required because a single row is not yet loaded data; the server-down
    // test sees exactly one.
    if (loaded) assertTrue(AppTestSupport.waitFor { f.rows().adapter!!.itemCount > 1 })
    return a to f
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Both fragment kinds put their RecyclerView under pint_list.
 */
fun BaseFragment.rows(): RecyclerView = requireView().findViewById(R.id.pint_list)

/** Counts the shows of an interstitial it stands for. */
class CountingAd : InterstitialAd() {
    var shown = 0
    // Only counts; nothing is displayed.
    override fun show(activity: Activity) { shown++ }
}

@RunWith(RobolectricTestRunner::class)
class ListFragmentTest {
    @Before
    fun setUp() = AppTestSupport.setUp()

    /**
     * Clicks a child view of a laid-out row; the row must be on screen, or the holder lookup
     * returns null.
     */
    private fun ListFragment.click(position: Int, id: Int) {
        rows().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun listShowsBannersVotesZoomsAndLoadsTheNextPage() {
        val (a, l) = openPints<ListFragment>(R.id.menu_new, true)
        val pints = l.adapter.pints
        // Of 33 rows, three are banners of view type 11, nine positions apart at 3, 12 and 21.
        assertEquals(listOf(3, 12, 21), pints.indices.filter { pints[it].view_type == 11 })
        assertEquals(33, pints.size)
        l.rows().scrollToPosition(3)
        idle()
        val banner = l.rows().findViewHolderForAdapterPosition(3)!!.itemView.findViewById<ViewGroup>(R.id.list_ad_container)
        // The banner row holds the fragment's first inline ad view itself, not a copy.
        assertTrue(banner.getChildAt(0) === l.inlineAds[0])

        l.rows().scrollToPosition(0)
        idle()
        val pint = pints[0]
        val rating = pint.rating_value
        // Down gives −1. Up then moves the net change to +1. Up again clears it to 0, and a last
        // up gives +1 again.
        val votes = listOf(R.id.list_pint_downvote, R.id.list_pint_upvote, R.id.list_pint_upvote, R.id.list_pint_upvote)
            .map { l.click(0, it); pint.rating_value - rating to pint.my_vote }
        assertEquals(listOf(-1 to -1, 1 to 1, 0 to 0, 1 to 1), votes)
        val bar = l.rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.list_pint_vote_bar)
        // After the last upvote the vote bar background is the upvoted colour.
        assertEquals(ContextCompat.getColor(a, R.color.upvoted), (bar.background as ColorDrawable).color)
        val favs = AppTestSupport.server.baseUrl() + "/siga/api2/pint?sort=fav&catid=0&usercode=" + l.repo.usercode
        // The upvote makes the pint a favourite on the server; the fav endpoint is polled because
        // the vote is posted asynchronously.
        assertTrue(AppTestSupport.waitFor { URL(favs).readText().contains("\"imgid\":${pint.id},") })

        l.click(0, R.id.list_pint_zoom)
        val zoom = shadowOf(a).nextStartedActivityForResult.intent
        // Opening the zoom screen marks the pint viewed.
        assertTrue(pint.viewed)
        val z = Robolectric.buildActivity(ListZoomActivity::class.java, zoom).setup().get()
        assertEquals(pint.title, z.findViewById<TextView>(R.id.zoom_title).text.toString())
        // Tapping the image closes the zoom screen with RESULT_OK.
        z.findViewById<View>(R.id.zoom_image).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(z).resultCode)
        val ad = CountingAd().also { l.mInterstitialAd = it }
        shadowOf(a).receiveResult(zoom, Activity.RESULT_OK, null)
        // An OK result from the zoom screen shows the interstitial once.
        assertEquals(1, ad.shown)

        l.rows().scrollToPosition(pints.lastIndex)
        // Scrolling to the end loads local page 1; the wait also requires that no row of view type
        // 2 is left.
        assertTrue(AppTestSupport.waitFor { l.repo.localCurrPage == 1 && l.adapter.pints.none { it.view_type == 2 } })
        assertEquals(18, l.adapter.itemCount)
    }

    @Test
    fun downloadWritesThePickedDocumentAndShareSendsTheFile() {
        // Robolectric knows no png mapping by default, and the picker intent's type depends on it.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val (a, l) = openPints<ListFragment>(R.id.menu_best, true)
        val ad = CountingAd()
        val uri = Uri.parse("content://docs/document/saved.png")
        // Taps download and catches the document-picker intent. It then wires in the counting ad,
        // optionally a different image url, and an output stream for the picked uri, and delivers
        // the result. It returns the latest dialog message joined with the ad count.
        fun save(url: String?, result: Int = Activity.RESULT_OK): String {
            l.click(0, R.id.list_pint_download)
            val pick = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals("image/png", pick.type)
            l.mInterstitialAd = ad
            l.canInterstitial = true
            l.globalImageUrl = url ?: l.globalImageUrl
            val out = ByteArrayOutputStream().also { shadowOf(a.contentResolver).registerOutputStream(uri, it) }
            val before = ShadowAlertDialog.getLatestAlertDialog()
            shadowOf(a).receiveResult(pick, result, Intent().setData(uri))
            // Only an OK result shows a new dialog, so only then is there something to wait for.
            if (result == Activity.RESULT_OK) AppTestSupport.waitFor { ShadowAlertDialog.getLatestAlertDialog() !== before }
            // Bytes are written only for the current image url and an OK result.
            assertEquals(url == null && result == Activity.RESULT_OK, out.size() > 0)
            return "" + ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } + ad.shown
        }
        // The first save writes the file and shows the ad, so the count is 1.
        assertEquals("Image saved: saved.png1", save(null))
        // A missing image fails but still shows the ad, so the count is 2.
        assertEquals("Image could not be saved: saved.png2", save(AppTestSupport.server.baseUrl() + "/img/none.png"))
        save(null, Activity.RESULT_CANCELED)
        // A cancelled pick shows no ad, so the count stays at 2.
        assertEquals(2, ad.shown)

        l.click(0, R.id.list_pint_share)
        assertTrue(AppTestSupport.waitFor { shadowOf(a).peekNextStartedActivityForResult() != null })
        // Share starts a chooser whose EXTRA_INTENT is the send intent.
        val send = shadowOf(a).nextStartedActivityForResult.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        // The image is shared through a content uri with the app's provider authority.
        assertEquals("com.rantaz.sgquoteslife.provider", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
    }

    @Test
    fun interstitialWaitsItsMinutesAndShowsOncePerScreen() {
        val prefs = PrefsHelper(RuntimeEnvironment.getApplication())
        prefs.write("last_interstitial_time", System.currentTimeMillis() - 120 * 60000L)
        assertFalse(openPints<ListFragment>(R.id.menu_new, true, false).second.canInterstitial)
        // 120 minutes since the last interstitial is not enough, 121 is.
        prefs.write("last_interstitial_time", System.currentTimeMillis() - 121 * 60000L)
        val l = openPints<ListFragment>(R.id.menu_new, true, false).second
        assertTrue(l.canInterstitial)
        val ad = CountingAd().also { l.mInterstitialAd = it }
        // A cancelled result shows nothing; of the two OK results only the first shows the ad,
        // once per screen, and it stores the current time.
        AfterPopupCallback(l).onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
        assertEquals(0, ad.shown)
        AfterPopupCallback(l).onActivityResult(ActivityResult(Activity.RESULT_OK, null))
        AfterPopupCallback(l).onActivityResult(ActivityResult(Activity.RESULT_OK, null))
        assertEquals(1, ad.shown)
        assertTrue(System.currentTimeMillis() - prefs.read("last_interstitial_time", 0L) < 60000)
    }

    @Test
    fun serverDownShowsTheErrorThenDropsTheLoadingRow() {
        System.setProperty("siga.base_url", "http://127.0.0.1:1")
        val l = openPints<ListFragment>(R.id.menu_new, true, false).second
        assertTrue(AppTestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Error retrieving data, please check your internet connection.", ShadowToast.getTextOfLatestToast())
        // The error leaves one row in the adapter; only after three seconds of looper time is it
        // removed.
        assertEquals(1, l.adapter.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0, l.adapter.itemCount)
    }
}
