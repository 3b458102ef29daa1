// Stand-in for Google Mobile Ads (not served by Maven Central): initialize answers at once, nothing is served.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {});
    }

    public static void setAppVolume(float volume) {
    }
}
