/*
 * Downloads pages of pint images into Glide's cache ahead of time and reports the progress on
 * screen. onCreate picks the night mode, builds the repository and starts the first page.
 * startPreload asks the repository for the next page and hands each pint to downloadToCache, whose
 * callbacks count each pint as done. The counters and flags are public fields that
 * PreloadProgressRunnable reads once a second to redraw the text, bar and buttons. startPreload
 * also requests a native ad, but only after the previous request has reported loaded or failed.
 */
package com.meldetro.siga.preload

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.ConnMain.Companion.connInit
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libconn.model.Pint
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.PreloadNativeAdLoadedListener
import com.meldetro.siga.databinding.ActivityPreloadBinding
import com.meldetro.siga.model.Pint as SigaPint
import com.meldetro.siga.model.Pint_Table as SigaPint_Table
import com.raizlabs.android.dbflow.kotlinextensions.save
import com.raizlabs.android.dbflow.sql.language.Select

import java.io.File

import kotlinx.coroutines.launch

class PreloadActivity : BaseActivity() {
    lateinit var binding: ActivityPreloadBinding
    lateinit var prefs: PrefsHelper
    lateinit var repo: PintRepository
    /**
     * Pints of the current page already handled, whether cached, failed or skipped; the runnable
     * copies this into the bar, whose max is the page size.
     */
    var progressVal = 0
    /**
     * Pints of the current page still pending: set to the page size and lowered once per finished
     * pint. For a page of 8 with 3 done it is 5 and progressVal is 3; at 0 or below the runnable
     * ends the page.
     */
    var unCachedLeft = 0
    var isLoading = false
    var lastUncachedCount = 0
    /**
     * Sort key passed to the repository and used in the saved page key, giving currpage_preload.
     */
    val sort = "preload"
    /**
     * Cached total shown on screen: seeded from the repository's count and raised by each
     * successful download.
     */
    var cachedCount: Long = 0
    /**
     * Saved once a page reports no next page; it decides between the complete panel and the more
     * button.
     */
    var hasAllPagesOffline = false

    var secondsNoProgress = 0
    var currentNativeAd: NativeAd? = null
    /**
     * Ad gate: a request needs canRefreshAd true and secondsAds at least 10. A request sets them
     * to false and 0. A loaded ad restores 20 and a failed one 10, so either outcome reopens the
     * gate for the next startPreload.
     */
    var canRefreshAd = true
    var secondsAds = 20
    // Polls the progress while the screen lives; onDestroy removes it.
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        connInit(this)

        prefs = PrefsHelper(this)
        // Night mode is chosen before super.onCreate so the activity is created with that theme;
        // with no stored value it defaults to night.
        if (prefs.prefs.getBoolean("mode_night", true)) {
            setDefaultNightMode(MODE_NIGHT_YES)
        } else {
            setDefaultNightMode(MODE_NIGHT_NO)
        }

        super.onCreate(savedInstanceState)
        binding = ActivityPreloadBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // repository
        val appId = getString(R.string.app_id).toInt()
        val catId = getString(R.string.cat_id).toInt()
        repo = PintRepository(appId, catId, sort)
        repo.usercode = prefs.usercode
        repo.localLimit = 50

        val canShowAds = prefs.prefs.getBoolean("can_show_ads", true)
        hasAllPagesOffline = prefs.prefs.getBoolean("has_all_pages_offline", false)
        binding.layoutComplete.visibility = View.GONE

        // setup toolbar
        binding.toolbar.title = getString(R.string.preload_info_title)
        setSupportActionBar(binding.toolbar)

        // The count runs inside lifecycleScope, so the label fills in when the count returns, and
        // the coroutine is cancelled if the screen is destroyed first.
        lifecycleScope.launch {
            cachedCount = repo.countPintsCached()
            binding.txtCachedCount.text = cachedCount.toString()
        }

        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // button listener
        binding.btnPreloadMore.setOnClickListener {
            startPreload()
        }
        // The first page is requested as soon as the screen opens; the button asks for each later
        // one.
        startPreload()

        // task to check progress
        // Polls progress every 1000 ms, starting one second after creation, by reposting itself
        // after each run.
        handler.postDelayed(object : Runnable {
            override fun run() {
                PreloadProgressRunnable(this@PreloadActivity).run()
                handler.postDelayed(this, 1000)
            }
        }, 1000)

        // When every page is already offline, the complete panel shows at once, though the page
        // request above still runs.
        if (hasAllPagesOffline) {
            displayCompleteStatus()
        }
    }

    override fun onDestroy() {
        // Stops the once-a-second polling so the runnable no longer touches the views, and frees
        // the native ad held here.
        handler.removeCallbacksAndMessages(null)
        currentNativeAd?.destroy()
        super.onDestroy()
    }

    /**
     * Resets the screen to the preparing state, requests the next page and, when the gate allows,
     * a fresh native ad. Each call loads one page; the button comes back on failure or when the
     * page ends with pages still left.
     */
    fun startPreload() {
        binding.loadingBar.visibility = View.VISIBLE
        binding.btnPreloadMore.visibility = View.GONE
        binding.txtDescription.text = getString(R.string.preload_prepare_data)
        binding.loadingBar.progress = 0
        binding.loadingBar.max = 10

        // Loading starts when the page answers; until then the progress runnable keeps the preparing text.
        isLoading = false
        repo.nextPageLoop { result ->
            unCachedLeft = result.pints.size
            // A failed page ends the loading: the progress runnable leaves its text until the more button.
            isLoading = result.success
            // Counters restart for each page: a page of 12 pints gives max 12, progressVal 0 and
            // unCachedLeft 12. An empty page leaves unCachedLeft at 0, so the next tick ends it at
            // once.
            progressVal = 0
            binding.loadingBar.max = unCachedLeft

            if (result.success) {
                if (!result.has_next) { // has all pages
                    hasAllPagesOffline = true
                    prefs.write("has_all_pages_offline", true)
                }

                prefs.write(result.page, "currpage_" + sort)
                // New offline pints: the host screen reloads on return.
                prefs.write("need_reload", true)

                for (pint in result.pints) {
                    // Once the screen is closing, pints are counted as done without downloading,
                    // so the counters still reach zero.
                    if (isDestroyed || isFinishing) {
                        unCachedLeft--
                        progressVal++
                    } else {
                        downloadToCache(pint)
                    }
                }
            } else {
                binding.txtDescription.text = getString(R.string.preload_prepare_data_failed)
                binding.btnPreloadMore.visibility = View.VISIBLE
            }
        }

        if (canRefreshAd && prefs.read("can_show_ads", true)
            && secondsAds >= 10
        ) {
            secondsAds = 0
            canRefreshAd = false
            val builder = AdLoader.Builder(this, getString(R.string.admob_id_native))
            builder.forNativeAd(PreloadNativeAdLoadedListener(this))

            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()
            val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
            builder.withNativeAdOptions(adOptions)
            val adLoader = builder.withAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    secondsAds = 20
                    canRefreshAd = true
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    secondsAds = 10
                    canRefreshAd = true
                }
            }).build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Fetches the image file into Glide's cache without showing it. Both outcomes count one pint
     * as done, but only a success adds to the cached total and marks the pint cached in the program's
     * database, which its OFFLINE tab reads. Glide calls the listener on its own threads, so the
     * counting runs on the main thread, where the progress runnable reads it. Returning false leaves
     * Glide's default handling in place.
     */
    private fun downloadToCache(pint: Pint) {
        // preload image only
        Glide.with(this)
            .downloadOnly()
            .load(pint.image_url)
            .listener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    runOnUiThread {
                        unCachedLeft--
                        progressVal++
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Updates the stored row for this image id if one exists, otherwise creates
                    // one with the pint's id, url and rating, so a repeated pint adds no second
                    // row.
                    val row = Select().from(SigaPint::class.java).where(SigaPint_Table.imgid.eq(pint.id)).querySingle()
                        ?: SigaPint(imgid = pint.id, url = pint.image_url, rv = pint.rating_value)
                    row.cached = true
                    row.save()
                    runOnUiThread {
                        unCachedLeft--
                        progressVal++
                        cachedCount++
                    }
                    return false
                }
            })
            .submit()
    }

    /**
     * Shows the complete panel and hides the more button. It is called at creation and by the
     * runnable when a page ends with no pages left.
     */
    fun displayCompleteStatus() {
        binding.layoutComplete.visibility = View.VISIBLE
        binding.btnPreloadMore.visibility = View.GONE
    }
}
