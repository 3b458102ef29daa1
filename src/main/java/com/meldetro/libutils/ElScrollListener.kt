package com.meldetro.libutils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Endless scrolling for a LinearLayoutManager or GridLayoutManager: asks for more once the last
 * visible item is within visibleThreshold of the end, and reports changes of the first visible
 * position.
 *
 * Page 1 is the load the owner starts itself: setting hasLoadedAllItems to false (as resetData
 * does before loading) restarts the count at 1 and marks that load as running, so onLoadMore
 * gets pages 2, 3, ... The owner clears isLoading when a page has arrived.
 */
abstract class ElScrollListener(
    private val layoutManager: RecyclerView.LayoutManager,
    private val visibleThreshold: Int
) : RecyclerView.OnScrollListener() {
    var isLoading = false
    private var currentPage = 1
    var hasLoadedAllItems = false
        set(value) {
            field = value
            if (!value) {
                currentPage = 1
                isLoading = true
            }
        }
    private var firstVisible = RecyclerView.NO_POSITION

    abstract fun onLoadMore(currentPage: Int)

    abstract fun onVisibleChanged(position: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        if (first != firstVisible) {
            firstVisible = first
            if (first != RecyclerView.NO_POSITION) onVisibleChanged(first)
        }

        if (isLoading || hasLoadedAllItems || manager.itemCount == 0) return
        if (manager.findLastVisibleItemPosition() + visibleThreshold >= manager.itemCount) {
            isLoading = true
            currentPage++
            onLoadMore(currentPage)
        }
    }
}
