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
