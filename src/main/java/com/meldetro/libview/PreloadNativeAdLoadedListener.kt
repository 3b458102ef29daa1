package com.meldetro.libview

import android.view.View
import android.view.ViewGroup.OnHierarchyChangeListener
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener
import com.google.android.gms.ads.nativead.NativeAdView
import com.rantaz.sgquoteslife.R
import com.meldetro.siga.preload.PreloadActivity

/**
 * PreloadNativeAdLoadedListener shows a loaded native ad in the ad frame of the [PreloadActivity].
 */
internal class PreloadNativeAdLoadedListener(private val activity: PreloadActivity) : OnNativeAdLoadedListener {

    /**
     * Called when a native ad is loaded. The ad is dropped if the activity is going away,
     * otherwise it replaces the current ad in the ad frame.
     *
     * @param nativeAd represents a native ad.
     */
    override fun onNativeAdLoaded(nativeAd: NativeAd) {

        // An ad arriving while the activity finishes or is recreated is destroyed at once, so it
        // is never attached to a dying view.
        if (activity.isFinishing || activity.isChangingConfigurations) {
            nativeAd.destroy()
            return
        }

        // You must call destroy on old ads when you are done with them, otherwise you will have a memory leak.
        val currentNativeAd = activity.currentNativeAd

        // The previous ad is destroyed before being replaced, so only one native ad is held at a
        // time.
        if (currentNativeAd != null) currentNativeAd.destroy()

        activity.currentNativeAd = nativeAd
        // Inflated without a parent; it is attached to the ad frame only at the end.
        val adView =
            activity.layoutInflater.inflate(R.layout.ad_unified, null) as NativeAdView

        // The MediaView will display a video asset if one is present in the ad, and the first image
        // asset otherwise.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Register the view used for each individual asset.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // Some assets are guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        adView.mediaView?.setOnHierarchyChangeListener(object : OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View, child: View) {
            }

            override fun onChildViewAdded(parent: View, child: View) {
            }

        });

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            // INVISIBLE keeps the empty slot's space so the layout does not shift; only the icon
            // below uses GONE.
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon?.drawable
            )
            adView.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView?.visibility = View.INVISIBLE
        } else {
            adView.priceView?.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView?.visibility = View.INVISIBLE
        } else {
            adView.storeView?.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView?.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView?.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView?.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        // Get the video controller for the ad, if the ad has media content.
        val mediaController: VideoController? = nativeAd.mediaContent?.videoController

        // A video ad may only be refreshed once its playback has ended.
        if (mediaController != null && mediaController.hasVideoContent()) {
            mediaController.videoLifecycleCallbacks = object : VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    // Publishers should allow native ads to complete video playback before
                    // refreshing or replacing them with another ad in the same UI location.
                    super.onVideoEnd()
                    // For a video ad the frame may be refreshed only after playback ends.
                    activity.canRefreshAd = true
                }
            }
        } else {
            // Ads without video can be replaced at once.
            activity.canRefreshAd = true
        }

        // The frame is cleared first so it never holds more than one ad view.
        activity.binding.adFrame.removeAllViews()
        activity.binding.adFrame.addView(adView)
        return
    }
}
