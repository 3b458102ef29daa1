// Stand-in for Google Mobile Ads (not served by Maven Central): video state of an ad (never any video).
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() { return false; }
    public VideoLifecycleCallbacks getVideoLifecycleCallbacks() { return callbacks; }
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) { this.callbacks = callbacks; }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
