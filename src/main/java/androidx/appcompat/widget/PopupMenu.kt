package androidx.appcompat.widget

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import com.rantaz.sgquoteslife.R
import com.meldetro.siga.PagerActivity
import com.meldetro.siga.`PagerActivity$$ExternalSyntheticLambda0`
import com.meldetro.siga.`PagerActivity$initShare$1`
import com.meldetro.siga.utils.`FileHelper$saveLocal$1`
import java.io.File
import okhttp3.`EventListener$$ExternalSyntheticLambda0`

/**
 * Popup menu anchored to a view; each item click is routed to the pager activity reached through
 * the registered listener.
 */
open class PopupMenu(context: Context, anchor: View) {
    @JvmField
    var mMenuItemClickListener: OnMenuItemClickListener? = null

    @JvmField
    val mContext: Context

    @JvmField
    val mAnchor: View

    /**
     * The menu shown by this popup.
     */
    @JvmField
    val mMenu: MenuBuilder

    @JvmField
    val mPopup: MenuPopupHelper

    /**
     * Marker for the listener that receives menu item click events.
     */
    interface OnMenuItemClickListener

    /**
     * Creates a popup menu for the given anchor view.
     *
     * @param context The context the view is running in.
     * @param anchor Anchor view for this popup.
     */
    init {
        mContext = context
        mMenu = MenuBuilder(context)
        // The callback reads mMenuItemClickListener at click time, so a listener assigned after
        // construction still takes effect.
        mMenu.mCallback = object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem?): Boolean {
                val listener = mMenuItemClickListener
                if (listener != null) {
                    // The registered listener wraps the pager activity that handles the menu actions
                    val activity = (listener as `EventListener$$ExternalSyntheticLambda0`).`f$0` as PagerActivity
                    if (item != null) {
                        when (item.itemId) {
                            R.id.item_share -> {
                                val fileHelper = activity.fileHelper
                                val url = activity.pint.url
                                val callback = `PagerActivity$initShare$1`(activity)
                                // Export the image into the app's files directory before sharing it
                                val file = File(fileHelper.context.filesDir, fileHelper.getShortFileName(url))
                                fileHelper.glideExport(url, `FileHelper$saveLocal$1`(file, fileHelper, url, callback))
                            }
                            R.id.item_save -> {
                                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                val fileHelper = activity.fileHelper
                                val url = activity.pint.url
                                // Throws NullPointerException when the URL's extension has no
                                // known MIME type, before the save picker opens.
                                val mimeType = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(fileHelper.getFileExtension(url))!!
                                intent.type = mimeType
                                intent.putExtra(Intent.EXTRA_TITLE, activity.fileHelper.getShortFileName(activity.pint.url))
                                try {
                                    // The picked destination is returned to the activity under the
                                    // INTENT_SAVE request code.
                                    activity.startActivityForResult(intent, activity.INTENT_SAVE)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(activity, "Save error, Activity not found.", Toast.LENGTH_SHORT).show()
                                }
                            }
                            R.id.item_rate -> {
                                // The flag is set in memory and in prefs before
                                // checkMenuVisibility runs, so the refreshed menu reflects the
                                // click.
                                activity.hasClickApprater = true
                                activity.prefs.write("has_click_apprater", true)
                                activity.checkMenuVisibility()
                                // Fall back to the web store page when no market app is installed
                                try {
                                    activity.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                                    )
                                } catch (e: ActivityNotFoundException) {
                                    // This fallback has no catch, so an ActivityNotFoundException
                                    // here propagates.
                                    activity.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                                        )
                                    )
                                }
                            }
                            R.id.item_wallpaper -> {
                                // The order matters: the dialog listener receives the index of the
                                // chosen entry, 0 to 2.
                                val options = arrayOf("Home Screen", "Lock Screen", "Home Screen and Lock Screen")
                                val builder = AlertDialog.Builder(activity)
                                builder.setTitle("Set Wallpaper")
                                builder.setItems(options, `PagerActivity$$ExternalSyntheticLambda0`(activity))
                                builder.create()
                                builder.show()
                            }
                        }
                    }
                    // True whenever a listener exists, even for a null item or an unhandled id;
                    // false only when no listener is set.
                    return true
                }
                return false
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        }
        mAnchor = anchor
        mPopup = MenuPopupHelper(context, mMenu, anchor, false, R.attr.popupMenuStyle, 0)
        mPopup.mDropDownGravity = 0
        mPopup.mOnDismissListener = `PopupMenu$2`(this)
    }

}
