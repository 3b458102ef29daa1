/*
 * Rows come from the pints list by view_type. Click listeners are attached once per pint holder
 * and look up the row position only at click time. Votes change the Pint and rebind its row before
 * the action reaches clickListener. Ad rows share the AdView instances in inlineAds by moving a
 * banner into whichever ad container is being bound.
 */
package com.meldetro.libview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdView
import com.rantaz.sgquoteslife.R
import com.meldetro.libconn.model.Pint
import java.text.NumberFormat

/**
 * ListFragment's rows: a pint at screen width with its vote bar and buttons (item_list_pint), an
 * inline banner for view_type 11 (item_list_ad) and the loading row for view_type 2
 * (item_progress). Buttons report "DOWNLOAD", "SHARE", "UPVOTE", "DOWNVOTE" or "ZOOM" with the
 * row's position; a vote is applied to the pint before it is reported.
 */
class ListFragmentAdapter(
    val context: Context,
    var glide: RequestManager,
    val screenWidth: Int,
    val barColors: Array<Int?>,
    val inlineAds: ArrayList<AdView>,
    val clickListener: (String, Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every position-based method here indexes into this list, and each entry's view_type picks
     * the row layout.
     */
    var pints: MutableList<Pint> = ArrayList()
    /**
     * Read at bind time, so a change shows only on rows bound afterwards.
     */
    var enableTitle = false
    private val nf: NumberFormat = NumberFormat.getIntegerInstance()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** Removes the last row if it is the loading row. */
    fun removeLoading() {
        // lastOrNull makes an empty list a no-op.
        if (pints.lastOrNull()?.view_type == 2) {
            pints.removeAt(pints.lastIndex)
            // After the removal, size equals the old index of the loading row: with five rows and
            // the loader at 4, size becomes 4.
            notifyItemRemoved(pints.size)
        }
    }

    override fun getItemCount(): Int = pints.size

    override fun getItemViewType(position: Int): Int = pints[position].view_type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view_type other than 2 or 11, including 0, gets the pint row.
        val layout = when (viewType) {
            2 -> R.layout.item_progress
            11 -> R.layout.item_list_ad
            else -> R.layout.item_list_pint
        }
        val holder = Holder(LayoutInflater.from(context).inflate(layout, parent, false))
        // Listeners are set here rather than in onBindViewHolder. They read bindingAdapterPosition
        // when clicked, so a recycled holder reports its current row.
        if (layout == R.layout.item_list_pint) {
            mapOf(
                R.id.list_pint_image to "ZOOM", R.id.list_pint_zoom to "ZOOM", R.id.list_pint_download to "DOWNLOAD",
                R.id.list_pint_share to "SHARE", R.id.list_pint_upvote to "UPVOTE", R.id.list_pint_downvote to "DOWNVOTE"
            ).forEach { (id, action) ->
                holder.itemView.findViewById<View>(id)?.setOnClickListener { onClick(holder.bindingAdapterPosition, action) }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pint = pints[position]
        val view = holder.itemView
        when (pint.view_type) {
            // The loading row has nothing to bind.
            2 -> return
            11 -> {
                // The k-th ad row shows banner k; a banner moves here from the row it was in.
                if (inlineAds.isEmpty()) return
                val container = view.findViewById<ViewGroup>(R.id.list_ad_container) ?: return
                // With three banners and ad rows at positions 5, 12, 20 and 28, the counts of
                // earlier ad rows are 0, 1, 2 and 3, so those rows get banners 0, 1, 2 and 0.
                val ad = inlineAds[pints.subList(0, position).count { it.view_type == 11 } % inlineAds.size]
                // A view can have only one parent, so the banner is detached from its old
                // container before it is added here.
                if (ad.parent !== container) {
                    (ad.parent as? ViewGroup)?.removeView(ad)
                    // Clears a banner left in this recycled container by an earlier bind.
                    container.removeAllViews()
                    container.addView(ad)
                }
            }
            else -> {
                view.findViewById<TextView>(R.id.list_pint_title)?.apply {
                    text = pint.title
                    visibility = if (enableTitle) View.VISIBLE else View.GONE
                }
                view.findViewById<TextView>(R.id.list_pint_rating)?.text = nf.format(pint.rating_value)
                // Index 1 is used for an upvote, 2 for a downvote and 0 otherwise. A null entry
                // leaves the bar's background unchanged.
                val color = barColors[if (pint.my_vote == 1) 1 else if (pint.my_vote == -1) 2 else 0]
                if (color != null) view.findViewById<View>(R.id.list_pint_vote_bar)?.setBackgroundColor(color)
                view.findViewById<ImageView>(R.id.list_pint_image)?.let {
                    // The width is fixed at screenWidth, and Target.SIZE_ORIGINAL leaves the
                    // height unconstrained.
                    glide.load(pint.image_url).placeholder(R.drawable.ic_image3_icon)
                        .override(screenWidth, Target.SIZE_ORIGINAL).into(it)
                }
            }
        }
    }

    private fun onClick(position: Int, action: String) {
        // Drops clicks whose holder has no position (NO_POSITION is -1) or whose row is gone.
        val pint = pints.getOrNull(position) ?: return
        if (action == "UPVOTE" || action == "DOWNVOTE") {
            // Same count rules as SwipeActivity.sendRating: voting the same way again takes it back.
            val vote = if (action == "UPVOTE") 1 else -1
            var ratingValue = pint.rating_value
            val myVote = pint.my_vote
            // Downvote: from +1 the count drops 2, from no vote it drops 1, and from -1 it rises
            // 1. With rating 10 and my_vote 1 it becomes 8.
            if (vote == -1) {
                if (myVote == 1) ratingValue -= 2 else if (myVote != -1) ratingValue-- else ratingValue++
            } else {
                // Upvote: from +1 the count drops 1, from -1 it rises 2, and from no vote it rises
                // 1.
                if (myVote == 1) ratingValue-- else if (myVote == -1) ratingValue += 2 else ratingValue++
            }
            // Repeating the stored vote stores 0; otherwise the new vote replaces it.
            pint.changeRating(if (vote == myVote) 0 else vote, ratingValue)
            // Rebinds the row so the rating text and bar color show the new vote.
            notifyItemChanged(position)
        }
        // Every action, votes included, is reported with the position that was clicked.
        clickListener(action, position)
    }
}
