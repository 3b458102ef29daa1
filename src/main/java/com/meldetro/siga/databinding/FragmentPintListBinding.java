/*
 * Ties the pint list fragment's layout to two fields. The root itself is the SwipeRefreshLayout,
 * exposed as swipeRefresh, and the RecyclerView is the only child looked up. inflate passes the
 * container for layout params and hands the root to bind, which checks only pint_list and throws
 * when it is absent.
 */
package com.meldetro.siga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.rantaz.sgquoteslife.R;

/**
 * The view binding of fragment_pint_list: swipeRefresh the root SwipeRefreshLayout swipe_refresh,
 * pintList its RecyclerView pint_list.
 */
public final class FragmentPintListBinding {

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView pintList;

  public FragmentPintListBinding(@NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView pintList) {
    this.swipeRefresh = swipeRefresh;
    this.pintList = pintList;
  }

  /**
   * Inflates the layout for the fragment's container without attaching it.
   */
  @NonNull
  public static FragmentPintListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return bind(inflater.inflate(R.layout.fragment_pint_list, parent, false));
  }

  @NonNull
  public static FragmentPintListBinding bind(@NonNull View rootView) {
    // Only the list is searched for by ID; the refresh layout is taken from the root below.
    RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.pint_list);
    if (list == null) {
      String missingId = rootView.getResources().getResourceName(R.id.pint_list);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root that is not a SwipeRefreshLayout throws ClassCastException here, after the list check
    // has already passed.
    return new FragmentPintListBinding((SwipeRefreshLayout) rootView, list);
  }
}
