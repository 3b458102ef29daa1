/*
 * Ties the swipe screen's layout to typed fields: the title and a second text view, the ViewPager2
 * gallery, the left, right, thumb-up, thumb-down and menu icons, and the ad row. inflate builds
 * the layout without a parent and passes it to bind. bind looks up the nine children in
 * alphabetical order of their IDs and throws on the first one that is absent, so a built holder
 * has every field set. getRoot exposes the private root.
 */
package com.meldetro.siga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.rantaz.sgquoteslife.R;

/**
 * Holds the views of the swipe activity layout (title, pager, vote and menu icons, ad row); every
 * field is final and set once in the constructor.
 */
public final class ActivityVgridSwipeBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icLeft;

  @NonNull
  public final ImageView icMenu;

  @NonNull
  public final ImageView icRight;

  @NonNull
  public final ImageView icThumbDown;

  @NonNull
  public final ImageView icThumbUp;

  @NonNull
  public final LinearLayout layoutAds;

  @NonNull
  public final ViewPager2 rvGallery;

  @NonNull
  public final TextView textRv;

  @NonNull
  public final TextView txTitle;

  public ActivityVgridSwipeBinding(@NonNull LinearLayout rootView, @NonNull ImageView icLeft,
      @NonNull ImageView icMenu, @NonNull ImageView icRight, @NonNull ImageView icThumbDown,
      @NonNull ImageView icThumbUp, @NonNull LinearLayout layoutAds,
      @NonNull ViewPager2 rvGallery, @NonNull TextView textRv, @NonNull TextView txTitle) {
    this.rootView = rootView;
    this.icLeft = icLeft;
    this.icMenu = icMenu;
    this.icRight = icRight;
    this.icThumbDown = icThumbDown;
    this.icThumbUp = icThumbUp;
    this.layoutAds = layoutAds;
    this.rvGallery = rvGallery;
    this.textRv = textRv;
    this.txTitle = txTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVgridSwipeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container until the caller
    // attaches it.
    return bind(inflater.inflate(R.layout.activity_vgrid_swipe, null, false));
  }

  @NonNull
  public static ActivityVgridSwipeBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it at the first view not found.
    // Example: if both ic_thumb_up and tx_title are missing, the message names ic_thumb_up,
    // because the lookups stop there and tx_title is never checked.
    missingId: {
      id = R.id.ic_left;
      ImageView icLeft = ViewBindings.findChildViewById(rootView, id);
      if (icLeft == null) {
        break missingId;
      }

      id = R.id.ic_menu;
      ImageView icMenu = ViewBindings.findChildViewById(rootView, id);
      if (icMenu == null) {
        break missingId;
      }

      id = R.id.ic_right;
      ImageView icRight = ViewBindings.findChildViewById(rootView, id);
      if (icRight == null) {
        break missingId;
      }

      id = R.id.ic_thumb_down;
      ImageView icThumbDown = ViewBindings.findChildViewById(rootView, id);
      if (icThumbDown == null) {
        break missingId;
      }

      id = R.id.ic_thumb_up;
      ImageView icThumbUp = ViewBindings.findChildViewById(rootView, id);
      if (icThumbUp == null) {
        break missingId;
      }

      id = R.id.layout_ads;
      LinearLayout layoutAds = ViewBindings.findChildViewById(rootView, id);
      if (layoutAds == null) {
        break missingId;
      }

      id = R.id.rv_gallery;
      // The lookup is generic, so a view with this ID that is not a ViewPager2 fails with
      // ClassCastException at this assignment instead of taking the missing-view path.
      ViewPager2 rvGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvGallery == null) {
        break missingId;
      }

      id = R.id.text_rv;
      TextView textRv = ViewBindings.findChildViewById(rootView, id);
      if (textRv == null) {
        break missingId;
      }

      id = R.id.tx_title;
      TextView txTitle = ViewBindings.findChildViewById(rootView, id);
      if (txTitle == null) {
        break missingId;
      }

      // The root itself is cast, so the layout's root must be a LinearLayout or this throws
      // ClassCastException.
      return new ActivityVgridSwipeBinding((LinearLayout) rootView, icLeft, icMenu, icRight,
          icThumbDown, icThumbUp, layoutAds, rvGallery, textRv, txTitle);
    }
    // The message carries the resource name of the missing view, not its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
