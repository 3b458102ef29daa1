package com.meldetro.siga.databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The view binding of activity_siga: rootView the root LinearLayout, bottomNav the
 * BottomNavigationView, rootLayout the root again, mainfr the FrameLayout of the screens.
 * SigaActivity finds the views and builds it.
 */
public final class ActivitySigaBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout mainfr;

  public ActivitySigaBinding(@NonNull LinearLayout rootView, @NonNull BottomNavigationView bottomNav,
      @NonNull LinearLayout rootLayout, @NonNull FrameLayout mainfr) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.rootLayout = rootLayout;
    this.mainfr = mainfr;
  }
}
