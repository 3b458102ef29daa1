/*
 * Connects the views of the fragment_main layout to typed, final fields so callers need no lookups
 * by id. inflate builds the layout and hands its root to bind. bind finds each required child in a
 * fixed order, casts the root to SwipeRefreshLayout, and passes everything to the constructor. If
 * any child is absent, bind throws instead of returning, naming the first missing id.
 */
package com.meldetro.siga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.rantaz.sgquoteslife.R;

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
   * The root itself: the layout's SwipeRefreshLayout has the id swipe_refresh.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Holds the same SwipeRefreshLayout instance as swipeRefresh whenever the binding comes from
   * bind. getRoot returns it.
   */
  @NonNull
  public final SwipeRefreshLayout rootView;

  /**
   * bind fills every argument. It passes one cast root twice, as rootView and as swipeRefresh, so
   * both fields point to the same view.
   */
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
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params to the
    // root. The view is added to the parent only by the explicit branch below.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      // Reached only when the caller asks for attachment. The root then joins parent before the
      // lookups run.
      parent.addView(root);
    }
    // bind throws NullPointerException if any required child is missing, so no half-filled binding
    // ever leaves inflate.
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out leaves id on the first view not found.
    // Lookups run in the order written, so if button_error_reload and rv_gallery are both missing,
    // only button_error_reload is reported.
    missingId: {
      id = R.id.button_back_online;
      ExtendedFloatingActionButton buttonBackOnline = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackOnline == null) {
        break missingId;
      }

      id = R.id.button_error_offline;
      Button buttonErrorOffline = ViewBindings.findChildViewById(rootView, id);
      if (buttonErrorOffline == null) {
        break missingId;
      }

      id = R.id.button_error_reload;
      Button buttonErrorReload = ViewBindings.findChildViewById(rootView, id);
      if (buttonErrorReload == null) {
        break missingId;
      }

      id = R.id.button_last_page;
      ExtendedFloatingActionButton buttonLastPage = ViewBindings.findChildViewById(rootView, id);
      if (buttonLastPage == null) {
        break missingId;
      }

      id = R.id.error_description;
      TextView errorDescription = ViewBindings.findChildViewById(rootView, id);
      if (errorDescription == null) {
        break missingId;
      }

      id = R.id.error_title;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layout_gallery;
      RelativeLayout layoutGallery = ViewBindings.findChildViewById(rootView, id);
      if (layoutGallery == null) {
        break missingId;
      }

      id = R.id.rv_gallery;
      RecyclerView rvGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvGallery == null) {
        break missingId;
      }

      // Runs only after all ten lookups succeed. A root that is not a SwipeRefreshLayout fails
      // here with ClassCastException rather than the missing-id error.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentMainBinding(swipeRefresh, buttonBackOnline, buttonErrorOffline,
          buttonErrorReload, buttonLastPage, errorDescription, errorTitle, imageView, layoutError,
          layoutGallery, rvGallery, swipeRefresh);
    }
    // Converts the numeric id of the first absent view into its full resource name, in
    // package:type/entry form. This makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails on the first gap, so a layout missing several views reports only one per call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
