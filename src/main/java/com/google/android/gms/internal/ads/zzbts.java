package com.google.android.gms.internal.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.rantaz.sgquoteslife.R;

/**
 * The app's view binding of fragment_pint_list under a merged name: zza the root
 * SwipeRefreshLayout swipe_refresh, zzb its RecyclerView pint_list.
 */
public final class zzbts {

  @NonNull
  public final View zza;

  @NonNull
  public final View zzb;

  public zzbts(@NonNull View zza, @NonNull View zzb) {
    this.zza = zza;
    this.zzb = zzb;
  }

  /**
   * Inflates the layout for the fragment's container without attaching it.
   */
  @NonNull
  public static zzbts inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return bind(inflater.inflate(R.layout.fragment_pint_list, parent, false));
  }

  @NonNull
  public static zzbts bind(@NonNull View rootView) {
    View list = ViewBindings.findChildViewById(rootView, R.id.pint_list);
    if (list == null) {
      String missingId = rootView.getResources().getResourceName(R.id.pint_list);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new zzbts(rootView, list);
  }
}
