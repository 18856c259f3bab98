// Stand-in for AdMob's VideoOptions (play-services-ads 19.x public API): video settings for
// native ads; the stand-in has none to set.
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
