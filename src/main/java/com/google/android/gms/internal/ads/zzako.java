package com.google.android.gms.internal.ads;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The app's view binding of activity_caga under a merged name: zza the root LinearLayout,
 * zzb the RecyclerView cg_cat_list, zzc the root again, zzd the SwipeRefreshLayout swipe_refresh.
 * CagaActivity finds the views and builds it.
 */
public final class zzako {

  @NonNull
  public final View zza;

  @NonNull
  public final View zzb;

  @NonNull
  public final View zzc;

  @NonNull
  public final View zzd;

  public zzako(@NonNull View zza, @NonNull View zzb, @NonNull View zzc, @NonNull View zzd) {
    this.zza = zza;
    this.zzb = zzb;
    this.zzc = zzc;
    this.zzd = zzd;
  }
}
