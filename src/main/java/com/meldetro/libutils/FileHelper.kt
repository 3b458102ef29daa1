package com.meldetro.libutils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.meldetro.siga.SaveCallback
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

/**
 * Image files: fetches images through Glide and writes them to a picked document, the app's files, or a shared copy.
 */
class FileHelper(val context: Context) {
    interface Callback {
        fun onLoaded(file: File?, success: Boolean, message: String)
    }

    /** When true, saveUri shows a toast after a successful save. */
    var saveMessage = true

    fun getFileExtension(url: String): String = url.substringAfterLast('/').substringAfterLast('.', "").lowercase()

    fun getFileMime(url: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(url)) ?: "image/*"

    fun getShortFileName(url: String): String = url.substringAfterLast('/')

    /** Loads the image at [url] as a bitmap and hands it (null on failure) to [callback] on the main thread. */
    fun glideExport(url: String, callback: (Bitmap?) -> Unit?) {
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback(null)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /** Writes [bitmap] to the document at [uri]; answers whether it was written. */
    fun setWriteImageFile(bitmap: Bitmap?, uri: Uri, callback: (Boolean) -> Unit) {
        val saved = bitmap != null && try {
            context.contentResolver.openOutputStream(uri)!!.use {
                bitmap.compress(formatOf(context.contentResolver.getType(uri) ?: uri.toString()), 100, it)
            }
        } catch (e: Exception) {
            false
        }
        callback(saved)
    }

    fun saveUri(url: String, uri: Uri, callback: Callback) {
        glideExport(url) { bitmap ->
            setWriteImageFile(bitmap, uri) { saved ->
                val message = if (saved) "Image saved." else "Image not saved, please try again."
                if (saved && saveMessage) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                callback.onLoaded(null, saved, message)
            }
        }
    }

    fun save(uri: Uri, url: String, callback: SaveCallback) {
        glideExport(url) { bitmap -> setWriteImageFile(bitmap, uri) { callback.onSaved(it) } }
    }

    /** Writes the image at [url] into the app's files directory under its short name. */
    fun saveLocal(url: String, callback: Callback) {
        val file = File(context.filesDir, getShortFileName(url))
        glideExport(url) { bitmap ->
            val saved = bitmap != null && writeFile(bitmap, file, 100)
            callback.onLoaded(if (saved) file else null, saved, if (saved) "" else "Image not loaded, please try again.")
        }
    }

    /** The image at [url], loaded on a worker thread while the caller waits; null when it can't be loaded. */
    fun getBitmap(url: String): Bitmap? = try {
        Executors.newSingleThreadExecutor().submit<Bitmap> { Glide.with(context).asBitmap().load(url).submit().get() }.get()
    } catch (e: Exception) {
        null
    }

    /** The image at [url] cut to the screen's aspect ratio around its centre. */
    fun getCropBitmap(url: String): Bitmap? {
        val bitmap = getBitmap(url) ?: return null
        val metrics = context.resources.displayMetrics
        val ratio = metrics.widthPixels.toFloat() / metrics.heightPixels
        val width = minOf(bitmap.width, (bitmap.height * ratio).toInt()).coerceAtLeast(1)
        val height = minOf(bitmap.height, (bitmap.width / ratio).toInt()).coerceAtLeast(1)
        return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    }

    /** Writes a shareable copy of the image at [url] and answers its path and content URI ("" and null on failure). */
    fun setBitmap(url: String, extension: String, quality: Int, callback: (String, Uri?) -> Unit) {
        val file = shareFile(url, extension)
        glideExport(url) { bitmap ->
            if (bitmap == null || !writeFile(bitmap, file, quality)) callback("", null)
            else callback(file.path, FileProvider.getUriForFile(context, context.packageName + ".provider", file))
        }
    }

    /** Removes the shared copy of the image at [url]. */
    fun unlinkFile(url: String) {
        shareFile(url, "." + getFileExtension(url)).delete()
    }

    private fun shareFile(url: String, extension: String) =
        File(context.cacheDir, getShortFileName(url).substringBeforeLast('.') + extension)

    /** PNG for a name or MIME type ending in "png", else JPEG. */
    private fun formatOf(name: String) =
        if (name.endsWith("png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG

    private fun writeFile(bitmap: Bitmap, file: File, quality: Int) = try {
        FileOutputStream(file).use { bitmap.compress(formatOf(file.name), quality, it) }
    } catch (e: Exception) {
        false
    }
}
