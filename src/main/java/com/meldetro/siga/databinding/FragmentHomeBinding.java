/*
 * Ties the home fragment's layout to typed fields: the filter, grid and list buttons, an offline
 * notice row with its button, the tab strip and a ViewPager2. inflate takes the fragment's
 * container, so the root gets that container's layout params, and it adds the root to the
 * container only when asked. bind checks the seven children in ID order and throws on the first
 * one that is missing. getRoot returns the root LinearLayout.
 */
package com.meldetro.siga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.rantaz.sgquoteslife.R;

/**
 * Holds the views of the home fragment layout (offline bar, tabs with view buttons, pager); every
 * field is final and set once in the constructor.
 */
public final class FragmentHomeBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonFilter;

  @NonNull
  public final Button buttonGrid;

  @NonNull
  public final Button buttonList;

  @NonNull
  public final Button offlineInfoButton;

  @NonNull
  public final LinearLayout offlineInfoLayout;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager2 viewpager;

  public FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull Button buttonFilter,
      @NonNull Button buttonGrid, @NonNull Button buttonList, @NonNull Button offlineInfoButton,
      @NonNull LinearLayout offlineInfoLayout, @NonNull TabLayout tabs,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.buttonFilter = buttonFilter;
    this.buttonGrid = buttonGrid;
    this.buttonList = buttonList;
    this.offlineInfoButton = offlineInfoButton;
    this.offlineInfoLayout = offlineInfoLayout;
    this.tabs = tabs;
    this.viewpager = viewpager;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still applies the parent's layout params. It also returns
    // the inflated root itself, whereas attaching here would return the parent. Adding the view
    // separately below keeps root as the layout's own root, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must not be null, or the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it at the first missing view. Example: if
    // button_list is absent, button_filter and button_grid are found, the message names
    // button_list, and the later views are not looked up.
    missingId: {
      id = R.id.button_filter;
      Button buttonFilter = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilter == null) {
        break missingId;
      }

      id = R.id.button_grid;
      Button buttonGrid = ViewBindings.findChildViewById(rootView, id);
      if (buttonGrid == null) {
        break missingId;
      }

      id = R.id.button_list;
      Button buttonList = ViewBindings.findChildViewById(rootView, id);
      if (buttonList == null) {
        break missingId;
      }

      id = R.id.offline_info_button;
      Button offlineInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (offlineInfoButton == null) {
        break missingId;
      }

      id = R.id.offline_info_layout;
      LinearLayout offlineInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlineInfoLayout == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentHomeBinding((LinearLayout) rootView, buttonFilter, buttonGrid,
          buttonList, offlineInfoButton, offlineInfoLayout, tabs, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
