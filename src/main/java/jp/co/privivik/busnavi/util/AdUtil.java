/*
 * Builds a banner ad view sized to the screen and starts loading it. loadBanner returns null when
 * the context or the window manager is missing. Otherwise it sizes the view through getAdSize,
 * sets the unit id from resources and a listener that only logs load failures, then sends the
 * request, so the returned view may still be loading.
 */
package jp.co.privivik.busnavi.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import jp.co.privivik.busnavi.R;

public class AdUtil {

    public static AdView loadBanner(Context context, WindowManager windowManager, float widthRatio, boolean forceAdaptiveBanner) {
        if (context == null) {
            return null;
        }
        if (windowManager == null) {
            return null;
        }
        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdView adView = new AdView(context);
        adView.setAdSize(getAdSize(context, windowManager, widthRatio, forceAdaptiveBanner));
        adView.setAdUnitId(context.getString(R.string.admob_unit_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("Ads", loadAdError.toString());
            }
        });
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * Width in dp is screen pixels divided by density, times widthRatio. For example, 1080 px at
     * density 3.0 with ratio 1.0 gives 360 dp, so the standard banner is used; ratio 0.8 gives 288
     * dp, below 320, so an anchored adaptive size is used, as it is whenever forceAdaptiveBanner
     * is set.
     */
    private static AdSize getAdSize(Context context, WindowManager windowManager, float widthRatio, boolean forceAdaptiveBanner) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = Math.round(adWidthPixels / density * widthRatio);
        if (adWidth<320 || forceAdaptiveBanner) {
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }
        return AdSize.BANNER;
    }

}
