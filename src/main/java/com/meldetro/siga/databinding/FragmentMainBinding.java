package com.meldetro.siga.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * Holds the views of the main fragment layout; every field is final and set once in the
 * constructor.
 */
public final class FragmentMainBinding {

  @NonNull
  public final ExtendedFloatingActionButton buttonBackOnline;

  @NonNull
  public final Button buttonErrorOffline;

  @NonNull
  public final Button buttonErrorReload;

  @NonNull
  public final ExtendedFloatingActionButton buttonLastPage;

  @NonNull
  public final TextView errorDescription;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final RelativeLayout layoutGallery;

  @NonNull
  public final RecyclerView rvGallery;

  /**
   * Top-level view of the layout, a SwipeRefreshLayout.
   */
  @NonNull
  public final SwipeRefreshLayout rootView;

  public FragmentMainBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ExtendedFloatingActionButton buttonBackOnline, @NonNull Button buttonErrorOffline,
      @NonNull Button buttonErrorReload, @NonNull ExtendedFloatingActionButton buttonLastPage,
      @NonNull TextView errorDescription, @NonNull TextView errorTitle, @NonNull ImageView imageView,
      @NonNull LinearLayout layoutError, @NonNull RelativeLayout layoutGallery,
      @NonNull RecyclerView rvGallery, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.buttonBackOnline = buttonBackOnline;
    this.buttonErrorOffline = buttonErrorOffline;
    this.buttonErrorReload = buttonErrorReload;
    this.buttonLastPage = buttonLastPage;
    this.errorDescription = errorDescription;
    this.errorTitle = errorTitle;
    this.layoutError = layoutError;
    this.layoutGallery = layoutGallery;
    this.rvGallery = rvGallery;
  }
}
