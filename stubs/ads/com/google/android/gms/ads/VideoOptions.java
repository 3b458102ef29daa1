// Stand-in for Google Mobile Ads (not served by Maven Central): video options.
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
