/*
 * Fetches one pint's image URL through a Glide download-only request, so the file lands in Glide's
 * cache without being shown. The request manager comes from the activity, and submit() starts the
 * request without waiting for it.
 */
package com.meldetro.siga

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.meldetro.siga.model.Pint
import com.meldetro.siga.preload.PreloadActivity
import java.io.File

class PreloadDownloadRunnable(private val activity: PreloadActivity, private val pint: Pint): Runnable {

    override fun run() {
        Glide.get(activity).requestManagerRetriever.get(activity)!!
                .downloadOnly()
                .load(pint.url)
                .listener(object : RequestListener<File> {
                    // Returning false from both callbacks lets Glide continue its normal handling.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .submit()
    }
}
