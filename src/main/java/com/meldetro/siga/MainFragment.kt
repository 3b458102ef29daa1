/*
 * Shows a three-column grid of pints for one sort key taken from the fragment arguments, filled
 * from SigaRepository either by paging the network or by reading its local store. onAttach builds
 * prefs and the repository, then onCreateView wires the adapter, swipe refresh, scroll listener
 * and buttons, picking offline or online behaviour from the "mode_offline" preference. Paging
 * state is kept in preferences keyed by sort (currpage_, last_page_, last_page_counter_,
 * last_position_, last_request_). requestNextPage and refreshDataOffline post their work on the
 * RecyclerView and report success through a callback that drives showError.
 */
package com.meldetro.siga

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.rantaz.sgquoteslife.R
import com.meldetro.siga.database.SigaRepository
import com.meldetro.siga.databinding.FragmentMainBinding
import com.meldetro.siga.utils.EndlessScrollListener
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib

class MainFragment : Fragment() {
    private var _binding: FragmentMainBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so late callbacks test _binding
     * first.
     */
    private val binding: FragmentMainBinding get() = _binding!!

    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var adapter: MainFragmentAdapter
    lateinit var repo: SigaRepository
    lateinit var prefs: PrefsHelper
    lateinit var endlessScroll: EndlessScrollListener
    /**
     * Empty string when the argument is missing; it is first read in onAttach, so arguments must
     * be set before attach, as newInstance does.
     */
    private val sort: String by lazy { arguments?.getString("sort") ?: "" }
    /**
     * Page number read from prefs by requestNextPage; resetData and the online scroll listener use
     * it to decide on the last-page button.
     */
    private var currentPage: Int = 0
    private var canShowLastPage = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        prefs = PrefsHelper(context)
        // The cat_id resource must hold a plain integer, otherwise toInt throws here.
        val catId = context.getString(R.string.cat_id).toInt()
        repo = SigaRepository(catId, sort, prefs.getUsercode())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentMainBinding.inflate(inflater, container, false)
        binding.rvGallery.layoutManager = GridLayoutManager(context, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.pints[position].view_type == adapter.VIEW_TYPE_LOADING) 3
                    else 1
                }
            }
        }

        // Saves sort and tapped position in the activity's prefs before starting PagerActivity for
        // a result.
        adapter = MainFragmentAdapter(Glide.with(this)) { position ->
            val mainActivity = activity as MainActivity
            mainActivity.prefs.write("pager_sort", sort)
            mainActivity.prefs.write("last_position_$sort", position)

            val intent = Intent(mainActivity, PagerActivity::class.java)
                    .putExtra("sort", sort)

            mainActivity.startActivityForResult(intent, mainActivity.INTENT_PINT_CLICK)
            Log.d("pint clicked: ", position.toString())
        }
        binding.rvGallery.adapter = adapter

        swipeRefresh = binding.swipeRefresh.findViewById(R.id.swipe_refresh)

        // This listener only toggles the back-online button and never pages; the online branch
        // replaces it before it is attached.
        endlessScroll = object : EndlessScrollListener(binding.rvGallery.layoutManager!!) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {}

            override fun onScroll(firstVisibleItemPosition: Int, currentScrollState: Int, currentScrollDirection: Int) {
                if (sort == "offline") {
                    when {
                        // Values above 10 hide the button and below -10 show it; anything in
                        // between leaves it unchanged.
                        currentScrollState > 10 && binding.buttonBackOnline.isShown ->
                            binding.buttonBackOnline.hide()
                        currentScrollState < -10 && !binding.buttonBackOnline.isShown ->
                            binding.buttonBackOnline.show()
                    }
                    Log.d("sort", sort)
                }
            }
        }

        if (prefs.read("mode_offline", false)) {
            // In offline mode a pull only cancels the spinner instead of reloading.
            swipeRefresh.setOnRefreshListener { swipeRefresh.isRefreshing = false }
            swipeRefresh.isRefreshing = true
            binding.buttonBackOnline.show()

            refreshDataOffline({})

            binding.rvGallery.addOnScrollListener(endlessScroll)
        }
        else {
            swipeRefresh.setOnRefreshListener { resetData() }

            // Reassigning the field matters: requestNextPage, resetData and the last-page button
            // all reach this instance through endlessScroll.
            endlessScroll = object : EndlessScrollListener(binding.rvGallery.layoutManager!!) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    // Skips loading while the list holds at most one row.
                    if (totalItemsCount > 1) {
                        prefs.write("last_position_$sort", adapter.pints.lastIndex)
                        requestNextPage({})
                    }
                }

                override fun onScroll(firstVisibleItemPosition: Int, currentScrollState: Int, currentScrollDirection: Int) {
                    // The last-page button reacts to scrolling only after resetData allowed it and
                    // while fewer than three pages are loaded.
                    if (canShowLastPage && currentPage < 3) {
                        when {
                            currentScrollState > 10 && binding.buttonLastPage.isShown ->
                                binding.buttonLastPage.hide()
                            currentScrollState < -10 && !binding.buttonLastPage.isShown ->
                                binding.buttonLastPage.show()
                        }
                    }
                }
            }

            val lastFetch = prefs.read("last_request_$sort", 0L)

            // "hot" expires after a day, "top" after five days; "new" and "fav" always reload
            val ageHours = StaticLib.ageHours(lastFetch)
            // && binds tighter than ||, so this reads hot-and-over-24h or top-and-over-120h or
            // new; a "top" list fetched 100 hours ago is served from the cache.
            val shouldReset =
                    ((sort == "hot") && (ageHours > 24)) ||
                            (sort == "top") && (ageHours > 24*5) ||
                                    sort == "new"
            val shouldJustUpdate = sort == "fav"

            if (shouldReset || shouldJustUpdate) {
                resetData()
                // Stamped when the reset starts; the age check above reads it on the next view
                // creation.
                prefs.write("last_request_$sort", System.currentTimeMillis())
            }
            else {
                // An empty cached list counts as failure and shows the cache error page.
                refreshDataOffline({ success ->
                    if (!success && sort != "fav") {
                        showError(true)
                    }
                })
            }

            binding.rvGallery.addOnScrollListener(endlessScroll)
        }

        binding.buttonLastPage.setOnClickListener {
            if (binding.rvGallery.visibility == View.GONE) {
                binding.rvGallery.visibility = View.VISIBLE
                binding.layoutError.visibility = View.GONE
            }

            // Clears list and repository, then stores last_page - 1 so requestNextPage fetches
            // last_page itself; with last_page 14, currpage becomes 13 and page 14 is requested.
            adapter.updateData(arrayListOf())
            repo.resetData()
            prefs.write("currpage_$sort", prefs.read("last_page_$sort", 1) - 1)
            endlessScroll.hasLoadedAllItems = false

            binding.buttonLastPage.visibility = View.GONE
            requestNextPage { success ->
                if (!success) showError(false)
            }
        }

        binding.buttonBackOnline.setOnClickListener {
            prefs.write("SELECTED_TAB", 1)
            prefs.write("mode_offline", false)

            (activity as MainActivity).reloadActivity()
        }

        binding.buttonErrorReload.setOnClickListener { resetData() }

        binding.buttonErrorOffline.setOnClickListener {
            prefs.write("mode_offline", true)
            prefs.write("SELECTED_TAB", 0)
            (activity as MainActivity).reloadActivity()
        }

        return binding.root
    }

    fun requestNextPage(finishTask: (Boolean) -> Unit) {
        currentPage = prefs.read("currpage_$sort", 0)
        // Past page 10 the page is remembered as last_page and the offer counter restarts, so the
        // button may be offered three more times; currpage 11 stores last_page 11.
        if (currentPage > 10) {
            prefs.write("last_page_$sort", currentPage)
            prefs.write("last_page_counter_$sort", 0)
        }

        swipeRefresh.isRefreshing = false
        // Posting defers the adapter change, since RecyclerView rejects adapter updates while it
        // is scrolling or laying out, and onLoadMore runs from a scroll callback.
        binding.rvGallery.post {
            adapter.addLoading()

            repo.getPage(currentPage + 1) { request ->
                if (request.success) {
                    // On success the whole list for this sort is reloaded into the adapter; the
                    // stored page and isLoading advance only here.
                    repo.getPintsBySort { pints ->
                        adapter.updateData(pints)
                        prefs.write("currpage_$sort", currentPage + 1)
                        endlessScroll.isLoading = false
                    }

                    // No further page stops the listener from calling onLoadMore again.
                    if (!request.has_next)
                        endlessScroll.hasLoadedAllItems = true
                }
                else {
                    // The view may already be destroyed when the request fails.
                    if (_binding != null) {
                        Toast.makeText(activity, request.message, Toast.LENGTH_SHORT).show()
                        binding.rvGallery.post { adapter.removeLoading() }
                        endlessScroll.isLoading = false
                    }
                }

                // Called for both outcomes so callers can show errors.
                finishTask(request.success)
            }
        }
    }

    /**
     * Reads the repository's stored pints without a page request; success means the list is not
     * empty.
     */
    fun refreshDataOffline(finishTask: (Boolean) -> Unit) {
        swipeRefresh.isRefreshing = false
        binding.rvGallery.post {
            adapter.addLoading()

            repo.getPintsBySort { pints ->
                adapter.updateData(pints)
                finishTask(pints.isNotEmpty())
            }
        }
    }

    fun resetData() {
        if (binding.layoutGallery.visibility == View.GONE) {
            binding.layoutGallery.visibility = View.VISIBLE
            binding.layoutError.visibility = View.GONE
        }

        // Drops Glide's in-memory images before the list is rebuilt; Glide requires this on the
        // main thread.
        val glide = Glide.get(requireContext())
        glide.clearMemory()

        adapter.updateData(arrayListOf())
        repo.resetData()
        prefs.write("last_position_$sort", 0)
        prefs.write("currpage_$sort", 0)
        endlessScroll.hasLoadedAllItems = false

        // Starts again from page 1 because currpage was just set to 0.
        requestNextPage { success ->
            if (!success) {
                showError(false)
            }
            else if (_binding != null && context != null) {
                try {
                    val lastPage = prefs.read("last_page_$sort", 0)
                    val lastPageCounter = prefs.read("last_page_counter_$sort", 0)
                    binding.buttonLastPage.text = resources.getString(R.string.last_page_button, lastPage)

                    // offer to jump back to the last page only a few times
                    if (lastPageCounter < 3 && lastPage > 5 && currentPage < 3) {
                        binding.buttonLastPage.visibility = View.VISIBLE
                        prefs.write("last_page_counter_$sort", lastPageCounter + 1)
                        canShowLastPage = true
                    }
                    else {
                        binding.buttonLastPage.visibility = View.GONE
                        canShowLastPage = false
                    }
                }
                catch (e: IllegalStateException) {
                    // Failures of the view or resource calls in this block are only logged.
                    Log.w("checkLastPageAfterReset", "Not in main thread: ${e.message}")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding keeps no view alive past the view's lifetime.
        _binding = null
    }

    /**
     * Swaps the gallery for the error layout; the cache error hides the go-offline button, the
     * connection error shows it. Does nothing once the view is gone.
     */
    private fun showError(isCacheError: Boolean) {
        _binding?.let {
            it.layoutGallery.visibility = View.GONE
            it.layoutError.visibility = View.VISIBLE

            if (isCacheError) {
                it.buttonErrorOffline.visibility = View.GONE
                it.errorTitle.text = getString(R.string.error_cache_title)
                it.errorDescription.text = getString(R.string.error_cache_description)
            }
            else {
                it.buttonErrorOffline.visibility = View.VISIBLE
                it.errorTitle.text = getString(R.string.error_connection_title)
                it.errorDescription.text = getString(R.string.error_connection_description)
                Log.d("showError", isCacheError.toString())
            }
        }
    }

    companion object {
        /**
         * The sort key placed here is what the lazy sort property reads back.
         */
        fun newInstance(sort: String) = MainFragment().apply {
            arguments = Bundle().apply {
                putString("sort", sort)
            }
        }
    }
}
