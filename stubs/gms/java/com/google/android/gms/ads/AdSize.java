/*
 * Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK (play-services-ads),
 * of which no served version has LoadAdError with a dependency closure that resolves: a banner
 * size in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The given width, and a height of a seventh of it kept between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 7)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
