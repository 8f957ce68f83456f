package jp.co.privivik.busnavi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.Locale;

/**
 * The user's language, and intents to a map app.
 */
public class LocationUtil {
    private static final String LANG_JA = "ja";
    private static final String LANG_EN = "en";

    /**
     * True when the device language is Japanese; names and texts are then shown in Japanese.
     */
    public static boolean isJapan(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.JAPANESE.getLanguage().equals(locale.getLanguage());
    }

    /**
     * The language sent to the bus API as "lang".
     */
    public static String lang(Context context) {
        return lang(context, false);
    }

    /**
     * The language code, for the bus API or for a push topic: the same "ja" or "en" serves both.
     */
    public static String lang(Context context, boolean isTopic) {
        return isJapan(context) ? LANG_JA : LANG_EN;
    }

    /**
     * Every language that lang can give.
     */
    public static Iterable<String> allLang() {
        return Arrays.asList(LANG_JA, LANG_EN);
    }

    public static Intent getMapIntent(Marker marker) {
        return getMapIntent(marker.getTitle(), marker.getPosition());
    }

    /**
     * Shows the point with its label in a map app.
     */
    public static Intent getMapIntent(String label, LatLng latLng) {
        String point = latLng.latitude + "," + latLng.longitude;
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label) + ")"));
    }
}
