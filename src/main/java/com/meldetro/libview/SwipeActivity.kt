/*
 * Shows a category's pints one per page in a ViewPager2: it loads the first page from
 * PintRepository and restores the last position, paging state and menu counters from PrefsHelper.
 * Swipes and the arrow buttons go through processPint, which sets the current pint that the rating
 * buttons and the popup menu act on. Most menu actions end in afterPopup, which may show a
 * preloaded interstitial when a stored cooldown has passed. Paging state is written back to
 * preferences in onBackPressed and read again in the next onCreate.
 */
package com.meldetro.libview

import android.app.WallpaperManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.utils.DiffUtilPint
import com.meldetro.libutils.FileHelper
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.databinding.ActivityVgridSwipeBinding

import java.text.NumberFormat

class SwipeActivity : BaseActivity() {
    lateinit var binding: ActivityVgridSwipeBinding
    lateinit var prefs: PrefsHelper
    lateinit var fileHelper: FileHelper
    /**
     * Read from the launching intent on first use. A missing extra gives "" for sort and 0 for
     * catId, and both values become part of a preference key.
     */
    private val sort: String by lazy { intent.getStringExtra("sort") ?: "" }
    private val catId: Int by lazy { intent.getIntExtra("cat_id", 0) }

    lateinit var adapter: SwipeActivityAdapter
    var pint: Pint? = null
    /**
     * Overwritten in onCreate by the saved "adapter_position", which defaults to 0. After that,
     * processPint sets it on every page change, even when the index turns out to be invalid.
     */
    var position: Int = 1
    /**
     * Counts popup menu clicks across launches. It decides when the rate item appears and is
     * persisted in onBackPressed.
     */
    var popupCount = 0
    var hasClickApprater = false
    lateinit var popup: PopupMenu

    // Repository
    lateinit var repo: PintRepository

    // Ad
    var adView: AdView? = null
    /**
     * Filled asynchronously by the interstitial load callback and stays null if the load fails.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * True only when the cooldown had passed at startup. afterPopup clears it, so at most one
     * interstitial is shown per activity instance.
     */
    var canInterstitial: Boolean = false

    //title
    var enableTitle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        ConnMain.connInit(this)
        prefs = PrefsHelper(this)

        // The default of true means night mode is used until the preference is set. The mode is
        // applied before super.onCreate so the activity is created with it.
        if (prefs.prefs.getBoolean("mode_night", true)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        super.onCreate(savedInstanceState)
        binding = ActivityVgridSwipeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize Repository
        repo = PintRepository(
            getString(R.string.app_id).toInt(),
            catId,
            sort
        )
        // These values come back from what onBackPressed saved. The max page key includes catId
        // and sort, so for example catId 5 with sort "new" reads "server_max_page5new", and each
        // category and sort pair keeps its own value.
        repo.usercode = prefs.getUsercode()
        repo.localLimit = 90
        repo.localPrevTreshold = 30
        repo.hideViewed = prefs.prefs.getBoolean("hide_viewed", false)
        repo.hideDownvoted = prefs.prefs.getBoolean("hide_downvoted", true)
        repo.localCurrPage = prefs.read(0, "local_curr_page")
        repo.serverCurrPage = prefs.read(0, "server_curr_page")
        repo.serverMaxPage = prefs.read(0, "server_max_page$catId$sort")

        // Initialize Adapter
        adapter = SwipeActivityAdapter(Glide.with(this))
        binding.rvGallery.adapter = adapter

        // Init FileHelper
        fileHelper = FileHelper(this)

        //title
        if (getString(R.string.enable_title) == "1") {
            enableTitle = true
            binding.txTitle.visibility = View.VISIBLE
        }

        popupCount = prefs.read(0, "menu_click_count")
        hasClickApprater = prefs.prefs.getBoolean("has_click_apprater", false)

        // Initialize First Data, Callback Function
        repo.selectPintsByPage(repo.localCurrPage) { localPage: PintPage ->
            val newPints = localPage.pints
            // Diffs the adapter's current list against the loaded page so that only the changed
            // rows are dispatched, then the page's list replaces the adapter's list.
            DiffUtil.calculateDiff(DiffUtilPint(newPints, adapter.pints)).dispatchUpdatesTo(adapter)
            adapter.pints = newPints

            // The saved position is checked against the loaded page and shown only when it indexes
            // an existing item; the page-change callback follows the swipes either way.
            position = prefs.read(0, "adapter_position")
            // processPint returns false for an index outside the loaded page. In that case the
            // pager stays on item 0, but position keeps the saved value.
            if (processPint(position)) {
                binding.rvGallery.setCurrentItem(position, false)
            }
            // Keeps one neighbouring page on each side bound, so the next swipe is ready.
            binding.rvGallery.offscreenPageLimit = 1
            binding.rvGallery.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(pos: Int) {
                    processPint(pos)
                }
            })

            //popup menu
            popup = PopupMenu(this@SwipeActivity, binding.icMenu)
            popup.menuInflater.inflate(R.menu.menu_gallery_activity, popup.menu)
            // Run once before the first show, and again on every click because popupCount changes.
            checkMenuVisibility()
            popup.setOnMenuItemClickListener { item: MenuItem ->
                popupCount++
                checkMenuVisibility()

                val id = item.itemId
                if (id == R.id.item_save) {
                    // The name is made of the current time, the user code and the pager index, so
                    // repeated saves of the same image get different names.
                    val filename = "${System.currentTimeMillis()}_${prefs.getUsercode()}_${position}"

                    try {
                        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            putExtra(Intent.EXTRA_TITLE, filename)
                            if (pint?.getExtension() == ".gif") type = "image/gif"
                            else type = "image/*"
                        }
                        // The user picks the target document. The actual write happens in
                        // mediaSaveLauncher once a URI comes back.
                        mediaSaveLauncher.launch(intent)
                    }
                    catch (e: Exception) { Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show() }

                } else if (id == R.id.item_wallpaper) {
                    val temp = pint
                    if (temp != null) {
                        val wallpaperManager = WallpaperManager.getInstance(this)
                        var bmp: Bitmap? = null
                        // GIFs are passed to WallpaperManager as a full bitmap, and other images
                        // go through FileHelper's cropped bitmap.
                        if (temp.image_extension == ".gif")
                            bmp = fileHelper.getBitmap(temp.image_url)
                        else
                            bmp = fileHelper.getCropBitmap(temp.image_url)

                        wallpaperManager.setBitmap(bmp)
                        afterPopup()
                    }
                    Toast.makeText(
                        this,
                        "Changes wallpaper to ${pint?.image_url}",
                        Toast.LENGTH_LONG
                    ).show()
                } else if (id == R.id.item_share) {
                    val temp = pint

                    try {
                        if (temp == null)
                            throw Exception("ERROR, temp null.")
                        else {
                            // The callback reports failure with an empty path or a null uri, and
                            // each case shows its own numbered toast and stops before any intent
                            // is built.
                            fileHelper.setBitmap(temp.image_url, temp.image_extension, 35) {
                                path, uri ->
                                if (path == "") {
                                    Toast.makeText(this, "Preparing to share failed [1], please try again.", Toast.LENGTH_SHORT).show()
                                    return@setBitmap
                                }
                                else if (uri == null) {
                                    Toast.makeText(this, "Preparing to share failed [2], please try again.", Toast.LENGTH_SHORT).show()
                                    return@setBitmap
                                }

                                val shareIntent: Intent = Intent().apply {
                                    action = Intent.ACTION_SEND
                                    putExtra(Intent.EXTRA_STREAM, uri)
                                    putExtra(Intent.EXTRA_TEXT, "https://${prefs.getDomain()}/${prefs.getAppId()}/${temp.image_url}")
                                    type = "image/*"
                                    // Lets the app chosen in the chooser read the content URI in
                                    // EXTRA_STREAM.
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }

                                val chooser = Intent.createChooser(shareIntent, null)
                                // When the chooser returns, mediaShareLauncher removes the
                                // prepared file for the current pint.
                                mediaShareLauncher.launch(chooser)
                                afterPopup()
                            }
                        }
                    }
                    catch (e: Exception) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
                    }
                } else if (id == R.id.item_waste_view) {
                    val intent = Intent(this, WasteViewActivity::class.java)
                    startActivity(intent)
                } else if (id == R.id.item_rate) {
                    hasClickApprater = true
                    // Once set, this flag hides the rate item for good through
                    // checkMenuVisibility.
                    prefs.write(hasClickApprater, "has_click_apprater")
                    AppRater(this).appLaunched()
                } else if (id == R.id.item_privacy) {
                    val uri = Uri.parse("https://docs.example/privacy")
                    val privacyIntent = Intent(Intent.ACTION_VIEW, uri,this, PrivacyActivity::class.java)
                    startActivity(privacyIntent)
                } else if (id == R.id.item_copy) {
                    // With no current pint, the listener returns before afterPopup, so no
                    // interstitial can follow.
                    val pintToBeCopied = pint ?: return@setOnMenuItemClickListener false
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clipBody = "${prefs.getDomain()}/${prefs.getAppId()}/" + pintToBeCopied.image_url
                    clipboard.setPrimaryClip(ClipData.newPlainText("A simple Gallery App: Pint", clipBody))
                } else if (id == R.id.item_link) {
                    // A pint without a link, or a link that cannot be read, ends the click here in
                    // the same way.
                    val link = pint?.link?.toUri() ?: return@setOnMenuItemClickListener false
                    val intent = Intent(Intent.ACTION_VIEW, link)
                    startActivity(intent)
                }

                afterPopup()
                // Every path returns false, the same value the early returns give.
                return@setOnMenuItemClickListener false
            }

            binding.icMenu.setOnClickListener { popup.show() }
            binding.icThumbUp.setOnClickListener { sendRating(1) }
            binding.icThumbDown.setOnClickListener { sendRating(-1) }
            // ViewPager2 fires onPageSelected for these moves as well, so the buttons and swipes
            // share the same processPint path.
            binding.icLeft.setOnClickListener { binding.rvGallery.currentItem -= 1 }
            binding.icRight.setOnClickListener { binding.rvGallery.currentItem += 1 }

            //ad
            if (prefs.prefs.getBoolean("can_show_ads", true)) {
                //banner
                val adRequest = AdRequest.Builder().build()
                adView = AdView(this)
                val display = windowManager.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)

                val density = outMetrics.density
                var adWidthPixels = binding.layoutAds.width.toFloat()
                // Before layout the container width is 0, so the screen width is used. For
                // example, 1080 px at density 2.75 gives a 392 dp adaptive banner.
                if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()

                val adWidth = (adWidthPixels / density).toInt()
                val adSize =
                    AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
                adView?.adSize = adSize
                adView?.adUnitId = getString(R.string.admob_id_banner)
                adView?.loadAd(adRequest)
                val layoutAds = findViewById<LinearLayout>(R.id.layout_ads)
                layoutAds.addView(adView)

                // admob interstitial
                val cooldown = prefs.read(120, "ad_interstitial_minute")
                val lastInterstitialTime = prefs.prefs.getLong("last_interstitial_time", 0)
                val currentTimeInMillis = System.currentTimeMillis()
                // Elapsed whole minutes must be strictly greater than the cooldown. With the
                // default 120, 121 minutes allows a load and 120 does not. A stored time of 0
                // always allows it.
                canInterstitial = (((currentTimeInMillis - lastInterstitialTime) / 60000).toInt() > cooldown)
                if (canInterstitial) {
                    val interstitialRequest = AdRequest.Builder().build()
                    InterstitialAd.load(
                        this,
                        getString(R.string.admob_id_interstitial),
                        interstitialRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                mInterstitialAd = null
                            }

                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                mInterstitialAd = interstitialAd
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onBackPressed() {
        // These are the keys onCreate reads back. The current pint is also marked viewed, because
        // processPint only marks a pint when the user leaves it.
        prefs.write(popupCount, "menu_click_count")
        prefs.write(repo.serverMaxPage, "server_max_page$catId$sort")
        prefs.write(repo.serverCurrPage, "server_curr_page")
        prefs.write(repo.localCurrPage, "local_curr_page")
        prefs.write(position, "adapter_position")
        pint?.setViewed()
        super.onBackPressed()
    }

    override fun onPause() {
        // Banner lifecycle calls are forwarded only when a banner was created.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        adView?.resume()
        super.onResume()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    fun updateRatingDisplay(newVote: Int, total: Int) {
        // Uses locale grouping, so 12345 shows as "12,345" in an English locale.
        binding.textRv.text = NumberFormat.getIntegerInstance().format(total).toString()  // locale grouping

        // -1 highlights thumb down and 1 highlights thumb up. Any other value, such as 0 after a
        // retracted vote, leaves both icons in the not-voted colour.
        if (newVote == -1) {
            binding.icThumbDown.setColorFilter(ContextCompat.getColor(this, R.color.downvoted))
            binding.icThumbUp.setColorFilter(ContextCompat.getColor(this, R.color.notvoted))
        } else if (newVote == 1) {
            binding.icThumbUp.setColorFilter(ContextCompat.getColor(this, R.color.upvoted))
            binding.icThumbDown.setColorFilter(ContextCompat.getColor(this, R.color.notvoted))
        } else {
            binding.icThumbDown.setColorFilter(ContextCompat.getColor(this, R.color.notvoted))
            binding.icThumbUp.setColorFilter(ContextCompat.getColor(this, R.color.notvoted))
        }
    }

    /**
     * Adjusts the total locally and posts the vote without waiting for the server. For example,
     * with rating 10 and my_vote 1: down gives newVote -1 and 8, while up again gives 0 and 9.
     * With my_vote -1, pressing down again gives 0 and 11.
     */
    private fun sendRating(vote: Int) {
        val tempPint = pint ?: return
        var ratingValue = tempPint.rating_value
        val myVote = tempPint.my_vote
        // voting the same way again takes the vote back
        val newVote = if (vote == myVote) 0 else vote
        if (vote == -1) {
            if (myVote == 1) ratingValue -= 2
            else if (myVote != -1) ratingValue--
            else ratingValue++
        } else if (vote == 1) {
            if (myVote == 1) ratingValue--
            else if (myVote == -1) ratingValue += 2
            else ratingValue++
        }
        tempPint.changeRating(newVote, ratingValue)
        updateRatingDisplay(newVote, ratingValue)
        // Sends my_vote as it stands after changeRating. The empty callback means the screen does
        // not react to the server's answer.
        repo.postRating(tempPint.id, tempPint.my_vote) { }
    }

    /**
     * Marks the pint being left as viewed and moves position to the new index. On an index outside
     * the adapter list it keeps the old pint, shows a toast and returns false.
     */
    fun processPint(ps: Int): Boolean {
        pint?.setViewed()
        position = ps
        val nextPint = adapter.pints.getOrNull(position)
        if (nextPint != null) {
            pint = nextPint
            // Saved on each change, so the position survives even when the activity ends without
            // onBackPressed.
            prefs.write(position, "adapter_position")
            updateRatingDisplay(nextPint.my_vote, nextPint.rating_value)
            if (enableTitle) binding.txTitle.text = nextPint.title
            return true
        }

        Toast.makeText(
            this,
            "Index error: [$position]",
            Toast.LENGTH_SHORT
        ).show()
        return false
    }

    /**
     * Needs both a passed cooldown at startup and a finished load. The written timestamp starts
     * the next cooldown, which onCreate checks.
     */
    fun afterPopup() {
        if (canInterstitial && mInterstitialAd != null) {
            mInterstitialAd!!.show(this)
            prefs.write("last_interstitial_time", System.currentTimeMillis())
            canInterstitial = false
        }
    }

    /**
     * Runs whatever the result is, including a cancelled share, and removes the file that
     * FileHelper prepared for the current image URL.
     */
    val mediaShareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _: ActivityResult ->
        pint?.let{ fileHelper.unlinkFile(it.image_url) }
    }

    val mediaSaveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val data = result.data ?: return@registerForActivityResult Toast.makeText(this, "ERROR, data not found.", Toast.LENGTH_SHORT).show()
        val dataUri: Uri = data.data ?: return@registerForActivityResult Toast.makeText(this, "ERROR, URI not found.", Toast.LENGTH_SHORT).show()
        val path: String = dataUri.path ?: return@registerForActivityResult Toast.makeText(this, "ERROR, path not found.", Toast.LENGTH_SHORT).show()
        val sourceImage = pint ?: return@registerForActivityResult Toast.makeText(this, "ERROR, activity not found.", Toast.LENGTH_SHORT).show()

        Log.d("File Created: ", path)
        // Exports the image through Glide, then writes it into the document URI the user chose.
        // The success toast shows the URI path, not a filesystem path.
        fileHelper.glideExport(sourceImage.image_url) { srcImage ->
            fileHelper.setWriteImageFile(srcImage, dataUri) { resExport ->
                Log.d("File Saved: ", path)
                return@setWriteImageFile Toast.makeText(this, "File saved in user selected dir: $path", Toast.LENGTH_LONG).show()
            }

            return@glideExport null
        }

        // Called as soon as the export has started, without waiting for the write to finish.
        afterPopup()
        return@registerForActivityResult
    }

    fun checkMenuVisibility() {
        // The rate item shows only from the 20th to the 100th menu click, inclusive, and never
        // after it has been tapped.
        val showRate = (popupCount in 20..100) && !hasClickApprater
        if (popup.menu.findItem(R.id.item_rate).isVisible != showRate)
            popup.menu.findItem(R.id.item_rate).setVisible(showRate)

        // Wallpaper is offered only when the enable_wallpaper resource is "1".
        val showWallpaper = getString(R.string.enable_wallpaper) == "1"
        popup.menu.findItem(R.id.item_wallpaper).setVisible(showWallpaper)
    }
}
