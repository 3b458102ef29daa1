package com.meldetro.siga.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The view binding of activity_caga: rootView the root LinearLayout, cgCatList the RecyclerView
 * cg_cat_list, rootLayout the root again, swipeRefresh the SwipeRefreshLayout swipe_refresh.
 * CagaActivity finds the views and builds it.
 */
public final class ActivityCagaBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView cgCatList;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  public ActivityCagaBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView cgCatList,
      @NonNull LinearLayout rootLayout, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.cgCatList = cgCatList;
    this.rootLayout = rootLayout;
    this.swipeRefresh = swipeRefresh;
  }
}
