/*
 * Shows a paged, swipe-to-refresh list of items with download, share, vote and zoom actions, and
 * mixes inline banner ads and an occasional interstitial into it. onCreateView builds the ad
 * views, the adapter and the scroll listener, then loads either local page 0 (for the "fav" sort)
 * or a fresh first page through resetData. Each request goes requestNextPage, then repo, then
 * processPage: a loading row is appended, and the returned page is diffed into the adapter with ad
 * placeholders inserted. The banner views follow the fragment's pause, resume and destroy
 * lifecycle.
 */
package com.meldetro.libview

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.model.Rating
import com.meldetro.libconn.utils.DiffUtilPint
import com.meldetro.libutils.ElScrollListener
import com.meldetro.libutils.FileHelper
import com.meldetro.siga.AfterPopupCallback
import com.meldetro.siga.databinding.FragmentPintListBinding
import com.meldetro.siga.ImageSaveResultCallback
import java.io.File

class ListFragment : BaseFragment() {

    /**
     * Set to null in onDestroyView; the async page and rating callbacks check it before showing
     * toasts, since they may arrive after the view is gone.
     */
    var _binding: FragmentPintListBinding? = null

    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var adapter: ListFragmentAdapter
    lateinit var fileHelper: FileHelper
    lateinit var endlessScroll: ElScrollListener

    /**
     * Holds the five banner views created in onCreateView, which are shared with the adapter and
     * loaded one by one through loadBannerAd.
     */
    val inlineAds = ArrayList<AdView>()

    /**
     * Set by the DOWNLOAD action; the mediaShareLauncher callback does nothing while it is still
     * empty.
     */
    var globalImageUrl = ""

    /**
     * Sets the index of the first ad placeholder and the spacing between placeholders; both values
     * are replaced from prefs in onCreateView.
     */
    var adInlineStart = 3
    var adInlineStep = 9

    var mInterstitialAd: InterstitialAd? = null
    /**
     * Computed once per view creation and cleared after the interstitial is shown, so each
     * fragment instance shows it at most once.
     */
    var canInterstitial = false

    val zoomLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), AfterPopupCallback(this))

    val mediaShareLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val data: Intent? = result.data
        // Returns early when the picker returned no destination Uri or no image URL has been
        // chosen.
        if (data?.data == null || globalImageUrl.isEmpty()) return@registerForActivityResult

        // Only a failed save is reported to the user here.
        fileHelper.saveMessage = false
        fileHelper.saveUri(globalImageUrl, data.data!!, object : FileHelper.Callback {
            override fun onLoaded(file: File?, success: Boolean, message: String) {
                if (!success) (activity as BaseActivity).showToast(message)
            }
        })
    }

    val imageSaveLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ImageSaveResultCallback(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPintListBinding.inflate(inflater, container)
        // The swipe-refresh layout is the root view returned from this method.
        val root: View = _binding!!.swipeRefresh

        // Init context
        val context = requireContext()
        fileHelper = FileHelper(context)
        // These repo limits are set before the first page request below.
        repo.localLimit = 30
        repo.localPrevTreshold = 10

        // Init banner
        adInlineStart = prefs.read(3, "ad_inline_start")
        adInlineStep = prefs.read(9, "ad_inline_step")

        // Creates exactly five views, for i = 1 to 5. The first has an inline adaptive size capped
        // at a height of 60, and the rest use the current orientation's adaptive size.
        var i = 1
        while (true) {
            val adView = AdView(requireContext())
            if (i == 1) adView.adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, 60)
            else adView.adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(requireContext(), adWidth)

            adView.adUnitId = getString(R.string.admob_id_inline)
            inlineAds.add(adView)
            if (i != 5) i++
            else break
        }
        // Starts the chained loading at index 0; each success schedules the next index.
        loadBannerAd(0)

        // Init Interstitial
        val adInterstitialMinute = prefs.read(120, "ad_interstitial_minute")
        val lastInterstitial = prefs.prefs.getLong("last_interstitial_time", 0)
        // Compares whole minutes elapsed with the limit. For example, a last show 150 minutes ago
        // against a limit of 120 gives 150 > 120, so the interstitial is allowed; with no stored
        // time (0), the elapsed value is very large.
        canInterstitial = ((System.currentTimeMillis() - lastInterstitial) / 60000).toInt() > adInterstitialMinute
        if (canInterstitial) {
            // Enable interstitial
            InterstitialAd.load(requireContext(), getString(R.string.admob_id_interstitial), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
        }

        // The colours are for not voted, upvoted and downvoted, in that order, and are passed to
        // the adapter.
        val barColors = arrayOfNulls<Int>(3)
        barColors[0] = ContextCompat.getColor(requireContext(), R.color.notvoted)
        barColors[1] = ContextCompat.getColor(requireContext(), R.color.upvoted)
        barColors[2] = ContextCompat.getColor(requireContext(), R.color.downvoted)

        val layoutManager: LinearLayoutManager = LinearLayoutManager(this.context)
        _binding!!.pintList.layoutManager = layoutManager

        adapter = ListFragmentAdapter(context, Glide.with(this), getScreenWidth(), barColors, inlineAds) { action, position ->
            val pint: Pint = adapter.pints.getOrNull(position) ?: return@ListFragmentAdapter
            when (action) {
                "DOWNLOAD" -> {
                    globalImageUrl = pint.image_url
                    // Lets the user pick a destination document; the result goes to
                    // imageSaveLauncher's ImageSaveResultCallback.
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).run {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        setType(fileHelper.getFileMime(globalImageUrl))
                        putExtra(Intent.EXTRA_TITLE, fileHelper.getShortFileName(globalImageUrl))
                        putExtra("image_url", globalImageUrl)
                    }
                    imageSaveLauncher.launch(intent)
                }
                "SHARE" -> {
                    val imageUrl = pint.image_url
                    // Saves a local copy first, then shares it as a FileProvider content Uri with
                    // a read grant. The authority packageName + ".provider" must match a provider
                    // declared for the app, or getUriForFile throws.
                    fileHelper.saveLocal(imageUrl, object : FileHelper.Callback {
                        override fun onLoaded(file: File?, success: Boolean, message: String) {
                            if (!success || file == null) {
                                (activity as BaseActivity).showToast(message)
                                return
                            }
                            // Share the locally saved copy of the image
                            val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", file)
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = fileHelper.getFileMime(imageUrl)
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            mediaShareLauncher.launch(Intent.createChooser(intent, null))
                        }
                    })
                }
                "UPVOTE", "DOWNVOTE" -> {
                    // Send rating
                    sendRating(position)
                }
                "ZOOM" -> {
                    // Marks the item as viewed before opening the zoom screen; the result is
                    // handled by zoomLauncher.
                    pint.setViewed()
                    val intent = Intent(this@ListFragment.context, ListZoomActivity::class.java)
                    intent.putExtra("image_url", pint.image_url)
                    intent.putExtra("title", pint.title)
                    zoomLauncher.launch(intent)
                }
            }
        }
        _binding!!.pintList.adapter = adapter

        // The title display is switched on only when this string resource is exactly "1".
        if (getString(R.string.enable_title) == "1") {
            adapter.enableTitle = true
        }

        swipeRefresh = root.findViewById(R.id.swipe_refresh)
        swipeRefresh.setOnRefreshListener {
            resetData()
        }

        // Page 1 is requested by resetData, so onLoadMore only asks for pages after the first.
        endlessScroll = object : ElScrollListener(_binding!!.pintList.layoutManager!!, 3) {
            override fun onLoadMore(currentPage: Int) {
                if (currentPage > 1) {
                    requestNextPage()
                }
            }

            override fun onVisibleChanged(position: Int) {
                if (position < 1) {
                    return
                }

                // Marks the item just before the reported position; for example, a position of 5
                // marks index 4. Positions below 1 are ignored.
                val pint = adapter.pints.getOrNull(position - 1)
                if (pint != null) {
                    pint.setViewed()
                }
            }
        }

        // The "fav" sort reads local page 0 once instead of resetting and fetching from repo.
        if (sort == "fav") {
            repo.selectPintsByPage(0) { localPage: PintPage ->
                processPage(localPage)
            }
        } else {
            resetData()
        }

        // The listener is attached after the initial load request is started.
        _binding!!.pintList.addOnScrollListener(endlessScroll)

        return root
    }

    private fun processPage(page: PintPage) {
        if (page.success) {
            // The loading row is removed before the diff so that only real items are compared.
            adapter.removeLoading()

            // The arguments are the new list then the old list; the diff animates the change from
            // the current adapter contents to page.pints.
            val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(
                DiffUtilPint(page.pints, adapter.pints)
            )
            diffResult.dispatchUpdatesTo(adapter)

            // The adapter now holds the page's own list, so the placeholders inserted below land
            // directly in adapter.pints.
            adapter.pints = page.pints
            val nativePosition = page.pints.size
            // Placeholders are added only when the page has at least 10 items. nativePosition is
            // fixed before inserting, so with start 3, step 9 and 30 items, placeholders end up at
            // indices 3, 12 and 21.
            if (nativePosition >= 10) {
                // Insert inline ad placeholders at fixed intervals
                for (adPosition in adInlineStart until nativePosition step adInlineStep) {
                    // view_type 11 marks an ad placeholder row; view_type 2 is the loading row
                    // appended in requestNextPage.
                    page.pints.add(adPosition, Pint(view_type = 11))
                    adapter.notifyItemRangeInserted(adPosition, 1)
                }
            }

            endlessScroll.isLoading = false

            // When there is no next page, further onLoadMore calls are stopped until resetData
            // clears this flag.
            if (!page.has_next) {
                endlessScroll.hasLoadedAllItems = true
            }
        } else if (_binding != null) {
            (activity as BaseActivity).showToast(page.message)
            // On failure, the loading row stays visible for 3 seconds, then it is removed and
            // isLoading is cleared so scrolling can trigger a retry.
            Handler(Looper.getMainLooper()).postDelayed({
                adapter.removeLoading()
                endlessScroll.isLoading = false
            }, 3000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        // Each banner view is destroyed together with the fragment, and paused and resumed with it
        // below.
        for (inlineAd in inlineAds) {
            inlineAd.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        for (inlineAd in inlineAds) {
            inlineAd.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        for (inlineAd in inlineAds) {
            inlineAd.resume()
        }
        super.onResume()
    }

    /**
     * Shows the interstitial only if it is allowed and has loaded. It records the show time so the
     * next onCreateView measures the interval from it.
     */
    fun afterPopup() {
        if (canInterstitial && mInterstitialAd != null) {
            mInterstitialAd?.show(requireActivity())
            prefs.write("last_interstitial_time", System.currentTimeMillis())
            canInterstitial = false
        }
    }

    @SuppressLint("MissingPermission")
    fun loadBannerAd(index: Int) {
        // Stops the chain after the last view. A failed load only logs the error and does not
        // schedule the next index, so the remaining views stay unloaded.
        if (index >= inlineAds.size) {
            return
        }

        val adView = inlineAds.getOrNull(index) ?: return

        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                val error = "domain: %s, code: %d, message: %s".format(
                    adError.domain,
                    adError.code,
                    adError.message,
                )
                Log.e("ERROR loadBannerAd", error)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()

                // Load next ad
                Handler(Looper.getMainLooper()).postDelayed({ loadBannerAd(index + 1) }, 2000)
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Gives the width in dp, as pixels divided by density; for example, 1080 px at a density of
     * 2.75 gives 392.
     */
    val adWidth: Int
        get() {
            val display = requireActivity().windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density
            return (outMetrics.widthPixels / density).toInt()
        }

    fun requestNextPage() {
        // Posting to the list defers the adapter change until after the current scroll or layout
        // pass, because RecyclerView rejects changes during those passes.
        swipeRefresh.isRefreshing = false
        _binding!!.pintList.post(Runnable {
            // Appends a loading row at the end; processPage removes it once the page arrives.
            adapter.pints.add(Pint(view_type = 2))
            adapter.notifyItemInserted(adapter.pints.size - 1)
            repo.nextPageLoop { page: PintPage -> processPage(page) }
        })
    }

    fun resetData() {
        // Clears Glide's memory cache before reloading.
        Glide.get(requireContext()).clearMemory()

        val pints = ArrayList<Pint>()
        // Diffing against an empty list removes every current row through the adapter.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(DiffUtilPint(pints, adapter.pints))
        diffResult.dispatchUpdatesTo(adapter)

        adapter.pints = pints

        repo.resetData()
        // Re-enables endless loading, which a final page may have turned off.
        endlessScroll.hasLoadedAllItems = false
        requestNextPage()
    }

    fun sendRating(position: Int) {
        // Send rating
        val pint = adapter.pints.getOrNull(position) ?: return
        // Sends the item's current my_vote; only a failed result is shown to the user, while the view exists.
        repo.postRating(pint.id, pint.my_vote) { sRating: Rating ->
            if (!sRating.success && _binding != null) {
                (activity as BaseActivity).showToast(sRating.message)
            }
        }
    }

    /**
     * Returns the width in pixels. On API 30 and later it excludes system bar insets; on older
     * versions it is the full display width. The value is passed to the adapter.
     */
    private fun getScreenWidth(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }
}
