package com.meldetro.siga.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the last item comes within [visibleThreshold] rows of the end, and reports every scroll.
 */
abstract class EndlessScrollListener(
    private val layoutManager: RecyclerView.LayoutManager,
    private val visibleThreshold: Int = 6
) : RecyclerView.OnScrollListener() {
    /** True from a load request until the caller has its page. */
    var isLoading = false

    /** True once the server said there is no next page; no more loads until a reset clears it. */
    var hasLoadedAllItems = false
    private var currentPage = 0

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)

    /** [currentScrollState] is the scroll distance dy (positive downwards), [currentScrollDirection] its sign. */
    abstract fun onScroll(firstVisibleItemPosition: Int, currentScrollState: Int, currentScrollDirection: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = layoutManager as LinearLayoutManager
        onScroll(manager.findFirstVisibleItemPosition(), dy, Integer.signum(dy))
        val totalItemCount = manager.itemCount
        if (!isLoading && !hasLoadedAllItems && manager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            isLoading = true
            currentPage++
            onLoadMore(currentPage, totalItemCount)
        }
    }
}
