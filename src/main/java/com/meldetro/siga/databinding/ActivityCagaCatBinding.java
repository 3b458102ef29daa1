/*
 * Ties the category screen's layout to typed fields. inflate builds the layout with no parent and
 * hands its root to bind; bind looks up each required child by ID and either builds the holder or
 * throws, naming the first view it could not find. getRoot returns the root for setContentView.
 */
package com.meldetro.siga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.rantaz.sgquoteslife.R;

/**
 * Holds the views of the category activity layout (toolbar over the pint frame); every field is
 * final and set once in the constructor.
 */
public final class ActivityCagaCatBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout pintFrame;

  @NonNull
  public final MaterialToolbar topAppBar;

  public ActivityCagaCatBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout pintFrame,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.pintFrame = pintFrame;
    this.topAppBar = topAppBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCagaCatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container until the caller
    // attaches it.
    return bind(inflater.inflate(R.layout.activity_caga_cat, null, false));
  }

  @NonNull
  public static ActivityCagaCatBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the ID of the first missing view,
    // and no later views are looked up.
    missingId: {
      id = R.id.pint_frame;
      FrameLayout pintFrame = ViewBindings.findChildViewById(rootView, id);
      if (pintFrame == null) {
        break missingId;
      }

      id = R.id.top_app_bar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a LinearLayout fails
      // here with ClassCastException.
      return new ActivityCagaCatBinding((LinearLayout) rootView, pintFrame, topAppBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
