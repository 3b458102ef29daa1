/*
 * Shows the images of one sort in a ViewPager2, loaded through SigaRepository, and resumes at the
 * position saved for that sort. Each page selected marks its pint visited and cached, stores it,
 * and saves the new position, so the field pint holds the image the popup menu acts on. The menu
 * shares that image through a FileProvider copy, saves it through a document picker whose answer
 * arrives in onActivityResult, opens the store page, or sets it as wallpaper. A saved position
 * past the loaded list ends the activity at once with index_error and that position as its result.
 */
package com.meldetro.siga

import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.raizlabs.android.dbflow.kotlinextensions.update
import com.rantaz.sgquoteslife.R
import com.meldetro.libutils.FileHelper
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.database.SigaRepository
import com.meldetro.siga.model.Pint
import java.io.File

/**
 * Full images of one sort, opened by MainFragment for result at the saved position of that sort.
 */
class PagerActivity : AppCompatActivity() {
    /**
     * Request code of the document picker; onActivityResult matches it before copying the image
     * into the picked document.
     */
    val INTENT_SAVE = 21
    lateinit var prefs: PrefsHelper
    lateinit var fileHelper: FileHelper
    lateinit var popup: PopupMenu
    /**
     * The pint of the page last selected, an empty Pint until then; share, save and wallpaper all
     * read its url.
     */
    var pint = Pint()
    /**
     * Mirrors the has_click_apprater preference so checkMenuVisibility can decide without reading
     * the preferences again.
     */
    var hasClickApprater = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pager)
        prefs = PrefsHelper(this)
        fileHelper = FileHelper(this)
        hasClickApprater = prefs.read("has_click_apprater", false)

        // The intent's sort wins over the one stored under pager_sort, and the same sort keys the
        // position, so a sort s reads and writes last_position_s.
        val sort = intent.getStringExtra("sort") ?: prefs.read("pager_sort", "")
        val position = prefs.read("last_position_$sort", 0)
        val pager = findViewById<ViewPager2>(R.id.pager)
        val adapter = PagerActivityAdapter(Glide.with(this))
        pager.adapter = adapter

        // The cat_id string must parse as an integer, or toInt throws before any loading starts.
        SigaRepository(getString(R.string.cat_id).toInt(), sort, prefs.getUsercode()).getPintsBySort { pints ->
            // A saved position past the list goes back to MainActivity, which shows the index error.
            if (position >= pints.size) {
                // With a saved position of 10 and 8 pints, 10 >= 8, so the result carries
                // index_error true and position 10.
                setResult(RESULT_OK, Intent().putExtra("index_error", true).putExtra("position", position))
                finish()
                return@getPintsBySort
            }
            adapter.pints = pints.toMutableList()
            adapter.notifyDataSetChanged()
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(pos: Int) {
                    // A shown image is in Glide's disk cache, so the pint is kept for the offline tab.
                    pint = adapter.pints[pos]
                    pint.visited = true
                    pint.cached = true
                    pint.update()
                    // Saving each selected position lets the next opening of this sort resume at
                    // that page.
                    prefs.write("last_position_$sort", pos)
                }
            })
            // False jumps straight to the page without a smooth scroll.
            pager.setCurrentItem(position, false)
        }

        val menuButton = findViewById<View>(R.id.ic_menu)
        popup = PopupMenu(this, menuButton)
        popup.menuInflater.inflate(R.menu.menu_gallery_activity, popup.menu)
        // Only share, save, rate and wallpaper are handled here.
        for (id in intArrayOf(R.id.item_waste_view, R.id.item_privacy, R.id.item_copy, R.id.item_link))
            popup.menu.findItem(id).isVisible = false
        // Runs after the items are hidden and before the listener is set, so the first popup
        // already reflects the rate and wallpaper state.
        checkMenuVisibility()
        popup.setOnMenuItemClickListener { onMenuItemClick(it) }
        menuButton.setOnClickListener { popup.show() }
    }

    /** The rate item stays until it has been clicked once. */
    fun checkMenuVisibility() {
        popup.menu.findItem(R.id.item_rate).isVisible = !hasClickApprater
        // The wallpaper item shows only when the enable_wallpaper string is exactly "1".
        popup.menu.findItem(R.id.item_wallpaper).isVisible = getString(R.string.enable_wallpaper) == "1"
    }

    private fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.item_share -> {
                    // Export the image into the app's files directory before sharing it
                    fileHelper.saveLocal(pint.url, initShare())
                }
                R.id.item_save -> {
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    // The MIME type and the suggested title both come from pint.url through
                    // fileHelper.
                    val mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileHelper.getFileExtension(pint.url))!!
                    intent.type = mimeType
                    intent.putExtra(Intent.EXTRA_TITLE, fileHelper.getShortFileName(pint.url))
                    try {
                        startActivityForResult(intent, INTENT_SAVE)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(this, "Save error, Activity not found.", Toast.LENGTH_SHORT).show()
                    }
                }
                R.id.item_rate -> {
                    // The flag is written and the menu refreshed before leaving the app, so the
                    // rate item is gone when the user comes back.
                    hasClickApprater = true
                    prefs.write("has_click_apprater", true)
                    checkMenuVisibility()
                    // Fall back to the web store page when no market app is installed
                    try {
                        startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                        )
                    } catch (e: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                            )
                        )
                    }
                }
                R.id.item_wallpaper -> {
                    // The order of these options is the index that setWallpaper maps to its flags.
                    val options = arrayOf("Home Screen", "Lock Screen", "Home Screen and Lock Screen")
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Set Wallpaper")
                    builder.setItems(options) { _, which -> setWallpaper(which) }
                    builder.create()
                    builder.show()
                }
            }
        }
        // True for a null item or an unhandled id too.
        return true
    }

    /** Shares the copy of the image that saveLocal wrote into the app's files. */
    fun initShare() = object : FileHelper.Callback {
        override fun onLoaded(file: File?, success: Boolean, message: String) {
            if (!success || file == null) {
                Toast.makeText(this@PagerActivity, message, Toast.LENGTH_SHORT).show()
                return
            }
            // The read grant lets the receiving app open the content URI that FileProvider builds
            // under the authority packageName.provider.
            val intent = Intent(Intent.ACTION_SEND)
                .setType(fileHelper.getFileMime(file.name))
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@PagerActivity, "$packageName.provider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, null))
        }
    }

    /** [which]: 0 home screen, 1 lock screen, 2 both. */
    fun setWallpaper(which: Int) {
        // Which picks one of three flag sets; for example 2 gives FLAG_SYSTEM or FLAG_LOCK, and a
        // value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        val flags = arrayOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK,
            WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK)[which]
        val bitmap = fileHelper.getCropBitmap(pint.url)
        if (bitmap == null) {
            Toast.makeText(this, "Image not loaded, please try again.", Toast.LENGTH_SHORT).show()
            return
        }
        // A null crop hint keeps the whole bitmap, and true allows the wallpaper to be backed up.
        WallpaperManager.getInstance(this).setBitmap(bitmap, null, true, flags)
        Toast.makeText(this, "Wallpaper set.", Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only a confirmed pick for the save request with a URI copies the image; a cancelled
        // picker brings no URI and nothing happens.
        if (requestCode == INTENT_SAVE && resultCode == RESULT_OK && uri != null) {
            fileHelper.saveUri(pint.url, uri, object : FileHelper.Callback {
                override fun onLoaded(file: File?, success: Boolean, message: String) {
                    // Success stays silent; only a failure shows its message.
                    if (!success) Toast.makeText(this@PagerActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
