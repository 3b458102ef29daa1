package com.google.android.gms.internal.ads;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The app's view binding of activity_siga under a merged name: zza the root LinearLayout,
 * zzb the BottomNavigationView bottomNav, zzc the root again, zzd the FrameLayout mainfr.
 * SigaActivity finds the views and builds it.
 */
public final class zzcrl {

  @NonNull
  public final View zza;

  @NonNull
  public final View zzb;

  @NonNull
  public final View zzc;

  @NonNull
  public final View zzd;

  public zzcrl(@NonNull View zza, @NonNull View zzb, @NonNull View zzc, @NonNull View zzd) {
    this.zza = zza;
    this.zzb = zzb;
    this.zzc = zzc;
    this.zzd = zzd;
  }
}
