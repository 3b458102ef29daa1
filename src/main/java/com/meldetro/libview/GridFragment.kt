/*
 * Shows a three-column grid of Pint items that loads page by page from repo as the user scrolls
 * and starts over from an empty list on pull-to-refresh. onCreateView sets up the layout manager,
 * adapter, refresh listener and endless scroll listener, then calls resetData, which clears the
 * adapter and repo and calls requestNextPage. requestNextPage appends a loading row and asks
 * repo.nextPageLoop for a page. processPage then removes that row and swaps in the page's list
 * through a DiffUtil diff. Tapping an item saves paging state to prefs, then launches
 * SwipeActivity, whose result goes to GridFragmentResultCallback.
 */
package com.meldetro.libview

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity
import com.meldetro.caga.GridFragmentResultCallback
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.utils.DiffUtilPint
import com.meldetro.libutils.ElScrollListener
import com.meldetro.siga.databinding.FragmentPintListBinding

class GridFragment : BaseFragment() {

    var _binding: FragmentPintListBinding? = null

    lateinit var swipeRefresh: SwipeRefreshLayout

    lateinit var adapter: MainFragmentAdapter

    lateinit var endlessScroll: ElScrollListener

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    val swipeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), GridFragmentResultCallback(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = FragmentPintListBinding.inflate(inflater, container)

        val rootView = binding.swipeRefresh

        repo.localLimit = 90
        repo.localPrevTreshold = 30

        // Set up recycler view
        context.let { c ->
            val layoutManager = GridLayoutManager(c, 3)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // View type 2 takes the full row
                    return when (adapter.getItemViewType(position)) {
                        // Returning all 3 spans makes view type 2 fill a whole row, while every
                        // other type takes one column.
                        2    -> 3
                        else -> 1
                    }
                }
            }
            binding.pintList.layoutManager = layoutManager
        }

        // Register adapter and onClick listener.
        adapter = MainFragmentAdapter(Glide.with(this)) {
            prefs.write(repo.localCurrPage, "local_curr_page")
            prefs.write(repo.serverCurrPage, "server_curr_page")
            // it is the adapter position of the tapped item, saved with both page counters before
            // SwipeActivity starts.
            prefs.write(it, "adapter_position")

            val intent = Intent(context, SwipeActivity::class.java)
            intent.putExtra("sort", sort)
            intent.putExtra("cat_id", catId)

            swipeLauncher.launch(intent)
        }
        binding.pintList.adapter = adapter

        // Set up swipeRefresh
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh)
        swipeRefresh.setOnRefreshListener { resetData() }

        // Create our endless scroll listener.
        val layoutManager = binding.pintList.layoutManager!!
        endlessScroll = object : ElScrollListener(layoutManager, 6) {
            override fun onLoadMore(currentPage: Int) {
                // Page 1 is skipped because resetData already requests the first page itself.
                if (currentPage > 1)
                    requestNextPage()
            }

            override fun onVisibleChanged(visibleItemCount: Int) {
            }
        }

        // Set the scroll listener on the recycler.
        resetData()
        // resetData runs only after endlessScroll is assigned, because both resetData and
        // processPage write to it.
        binding.pintList.addOnScrollListener(endlessScroll)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the binding getter throws, so processPage checks _binding before touching
        // the UI on failure.
        _binding = null
    }

    /**
     * Retrieve the next page from the repository.
     */
    fun requestNextPage() {
        // Hides the pull-to-refresh spinner, since the adapter's loading row shows progress
        // instead.
        swipeRefresh.isRefreshing = false

        // Posting defers the adapter change out of the scroll callback, because RecyclerView
        // rejects adapter updates made during scrolling.
        binding.pintList.post {
            // Add the loading view.
            adapter.addLoading()

            repo.nextPageLoop {
                processPage(it)
                Log.w("TRACE 02", it.pints.toString())
            }
        }
    }

    private fun processPage(page: PintPage) {
        if (page.success) {

            // Remove the loading view.
            if (adapter.pints.size > 0) {
                // Assumes the last row is the loading item added by requestNextPage. With an empty
                // list, nothing is removed.
                val lastIndex = adapter.pints.lastIndex
                adapter.pints.removeAt(lastIndex)
                adapter.notifyItemRemoved(lastIndex)
            }

            val newPints = page.pints
            // The diff runs against the current list before it is replaced. The page's list object
            // then becomes the adapter's list, so later addLoading and removeAt calls change it.
            DiffUtil.calculateDiff(DiffUtilPint(newPints, adapter.pints)).dispatchUpdatesTo(adapter)
            adapter.pints = newPints
            endlessScroll.isLoading = false

            if (!page.has_next) {
                // Stays set until resetData clears it.
                endlessScroll.hasLoadedAllItems = true
            }
        } else if (_binding != null) {
            (activity as BaseActivity).showToast(page.message) // Only show the toast while the view exists.

            // remove progressbar
            if (adapter.pints.size > 0) {
                val lastIndex = adapter.pints.lastIndex
                adapter.pints.removeAt(lastIndex)
                adapter.notifyItemRemoved(lastIndex)
            }
            // Clearing isLoading lets a later scroll trigger the request again.
            endlessScroll.isLoading = false
        }
    }

    /**
     * Reset the data to its initial state, this will be called when the user swipes down.
     */
    fun resetData() {
        Glide.get(requireContext()).clearMemory()

        val list = ArrayList<Pint>()
        // Diffing against an empty list sends a removal notice for every current row.
        DiffUtil.calculateDiff(DiffUtilPint(list, adapter.pints)).dispatchUpdatesTo(adapter)
        adapter.pints = list
        repo.resetData()

        // reset last page of cat
        prefs.write(0, "last_page_" + catId + sort)

        // Re-enables paging after a previous load reached the last page, then loads the first page
        // again.
        endlessScroll.hasLoadedAllItems = false
        requestNextPage()
    }

    private val binding get() = _binding!!
}
