/*
 * Drives the offline preload screen through its view binding. AppTestSupport.setUp runs before
 * each test, and two tests point the activity at other servers through the siga.base_url system
 * property. The main looper runs only when a test idles it, so tick first waits for the condition
 * and then idles, letting the progress runnable copy the state onto the screen. The four cases
 * cover a full preload, a slow first page, a failed preload retried through its button, and the
 * native ad listener.
 */
package com.meldetro.siga.preload

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.PreloadNativeAdLoadedListener
import com.meldetro.siga.AppTestSupport
import com.rantaz.sgquoteslife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreloadActivityTest {
    @Before
    fun setUp() = AppTestSupport.setUp()

    private fun open() = Robolectric.buildActivity(PreloadActivity::class.java).setup().get()

    /** Waits for [done], then lets the progress runnable tick. */
    private fun tick(done: () -> Boolean) {
        assertTrue(AppTestSupport.waitFor(done))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun preloadDownloadsEveryPintAndKeepsTheCompleteState() {
        val activity = open()
        // Waits for both the stored completion flag and the activity's count of uncached items to
        // reach zero before the screen is checked.
        tick { PrefsHelper(activity).read("has_all_pages_offline", false) && activity.unCachedLeft == 0 }
        val b = activity.binding
        assertEquals("36", b.txtCachedCount.text.toString())
        assertEquals(activity.getString(R.string.preload_description_done), b.txtDescription.text.toString())
        assertEquals(View.VISIBLE, b.layoutComplete.visibility)
        assertEquals(View.GONE, b.btnPreloadMore.visibility)
        AppTestSupport.screenshot(activity, "preload")

        // Reopened: the cached count from the database and the complete state at once.
        val again = open()
        tick { again.binding.txtCachedCount.text == "36" }
        assertEquals(View.VISIBLE, again.binding.layoutComplete.visibility)

        // Destroyed, the screen is polled no more.
        val gone = Robolectric.buildActivity(PreloadActivity::class.java).setup().destroy().get()
        // A value that only a still-scheduled progress runnable could copy into the text view, and
        // two seconds of idling would give it the chance to.
        gone.cachedCount = 99
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals("99", gone.binding.txtCachedCount.text.toString())
    }

    @Test
    fun slowFirstPageKeepsLoading() {
        val release = CountDownLatch(1)
        System.setProperty("siga.base_url", AppTestSupport.failingServer(release))
        val b = open().binding
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The assertion runs after the latch is released but before the main looper idles again,
        // so it still sees the state from the two seconds when the first page had not arrived.
        release.countDown()
        assertEquals(View.VISIBLE to View.GONE, b.loadingBar.visibility to b.btnPreloadMore.visibility)
    }

    @Test
    fun failedPreloadOffersMoreWhichTriesAgain() {
        // Nothing normally listens on port 1 of the loopback address, so every request fails at
        // connect.
        System.setProperty("siga.base_url", "http://127.0.0.1:1")
        val activity = open()
        val b = activity.binding
        val failed = activity.getString(R.string.preload_prepare_data_failed)
        tick { b.txtDescription.text == failed }
        assertEquals(failed to View.VISIBLE, b.txtDescription.text to b.btnPreloadMore.visibility)
        b.btnPreloadMore.performClick()
        // performClick runs the click handler at once, so the reset text and the hidden button are
        // visible without any idling.
        assertEquals(activity.getString(R.string.preload_prepare_data), b.txtDescription.text)
        assertEquals(View.GONE, b.btnPreloadMore.visibility)
        // The retry fails the same way against port 1, which brings the failure text back.
        assertTrue(AppTestSupport.waitFor { b.txtDescription.text == failed })
    }

    @Test
    fun nativeAdListenerShowsTheAdInTheFrame() {
        val activity = open()
        // Only the headline is set and the other assets are null; destroyed records whether the
        // listener called destroy.
        val ad = object : NativeAd() {
            var destroyed = false
            override fun getHeadline() = "Headline"
            override fun getBody() = null
            override fun getCallToAction() = null
            override fun getIcon() = null
            override fun getPrice() = null
            override fun getStore() = null
            override fun getStarRating() = null
            override fun getAdvertiser() = null
            override fun getMediaContent(): MediaContent? = null
            override fun destroy() { destroyed = true }
        }
        PreloadNativeAdLoadedListener(activity).onNativeAdLoaded(ad)
        assertEquals("Headline", activity.binding.adFrame.getChildAt(0).findViewById<TextView>(R.id.ad_headline).text)
        assertTrue(activity.canRefreshAd)
        activity.finish()
        // Once the activity is finishing, the test expects the listener to destroy the ad instead
        // of showing it.
        PreloadNativeAdLoadedListener(activity).onNativeAdLoaded(ad)
        assertTrue(ad.destroyed)
    }
}
