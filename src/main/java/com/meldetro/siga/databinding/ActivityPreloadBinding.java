/*
 * Ties the preload screen's layout to typed fields: the ad frame, the preload-more button, the
 * completion row, the loading bar, the toolbar and two text views. inflate builds the layout with
 * no parent and passes it to bind. bind checks the seven children in a fixed order and throws on
 * the first one that is absent, so a built holder never has a null field. getRoot hands the root
 * to the caller for setContentView.
 */
package com.meldetro.siga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.rantaz.sgquoteslife.R;

/**
 * Holds the views of the preload activity layout; every field is final and set once in the
 * constructor.
 */
public final class ActivityPreloadBinding {

  /**
   * This field is private, so callers reach the root only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adFrame;

  @NonNull
  public final Button btnPreloadMore;

  @NonNull
  public final LinearLayout layoutComplete;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtCachedCount;

  @NonNull
  public final TextView txtDescription;

  public ActivityPreloadBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adFrame,
      @NonNull Button btnPreloadMore, @NonNull LinearLayout layoutComplete,
      @NonNull ProgressBar loadingBar, @NonNull MaterialToolbar toolbar,
      @NonNull TextView txtCachedCount, @NonNull TextView txtDescription) {
    this.rootView = rootView;
    this.adFrame = adFrame;
    this.btnPreloadMore = btnPreloadMore;
    this.layoutComplete = layoutComplete;
    this.loadingBar = loadingBar;
    this.toolbar = toolbar;
    this.txtCachedCount = txtCachedCount;
    this.txtDescription = txtDescription;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreloadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container until the caller
    // attaches it.
    return bind(inflater.inflate(R.layout.activity_preload, null, false));
  }

  @NonNull
  public static ActivityPreloadBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup. Breaking out of this block therefore leaves
    // id at the first view that was not found, and the views after it are never looked up.
    // Example: if loading_bar is absent, the ad_frame, btn_preload_more and layout_complete
    // lookups pass, and the message names loading_bar.
    missingId: {
      id = R.id.ad_frame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.btn_preload_more;
      Button btnPreloadMore = ViewBindings.findChildViewById(rootView, id);
      if (btnPreloadMore == null) {
        break missingId;
      }

      id = R.id.layout_complete;
      LinearLayout layoutComplete = ViewBindings.findChildViewById(rootView, id);
      if (layoutComplete == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_cached_count;
      TextView txtCachedCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCachedCount == null) {
        break missingId;
      }

      id = R.id.txt_description;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      // The root view is cast rather than looked up, so it must be a LinearLayout or this throws
      // ClassCastException.
      return new ActivityPreloadBinding((LinearLayout) rootView, adFrame, btnPreloadMore,
          layoutComplete, loadingBar, toolbar, txtCachedCount, txtDescription);
    }
    // getResourceName turns the numeric ID into a readable name for the message. The exception
    // thrown is a NullPointerException, even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
