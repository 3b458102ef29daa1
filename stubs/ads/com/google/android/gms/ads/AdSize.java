// Stand-in for Google Mobile Ads (not served by Maven Central): banner sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        // Takes maxHeight as the height at once; in Google Mobile Ads the loaded ad picks an
        // inline adaptive height up to that cap.
        return new AdSize(width, maxHeight);
    }

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, screenHeightDp(context));
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeightDp(context) * 0.15f))));
    }

    private static int screenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }
}
