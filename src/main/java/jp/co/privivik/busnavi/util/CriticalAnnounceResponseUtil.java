package jp.co.privivik.busnavi.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.pref.InformationPrefs;
import jp.co.privivik.busnavi.webapi.CriticalAnnounceResponse;

/**
 * The critical announcement: stored from the server's answer into InformationPrefs, and shown as
 * a banner while it is in its display period.
 */
public class CriticalAnnounceResponseUtil {
    private static final int RESPONSE_OK = 200;

    /**
     * Stores the announcement; no answer, or one without an announcement, clears it.
     */
    public static void setCriticalAnnounce(CriticalAnnounceResponse response, InformationPrefs prefs) {
        if (response == null || response.getResponse() != RESPONSE_OK) {
            prefs.setResponse(response == null ? 0 : response.getResponse());
            prefs.setDisplayedFrom(0);
            prefs.setDisplayedTo(0);
            prefs.setCreatedAt(0);
            prefs.setSubject("");
            prefs.setDescription("");
            prefs.setUrl("");
            return;
        }
        prefs.setResponse(response.getResponse());
        prefs.setDisplayedFrom(response.getDisplayed_from());
        prefs.setDisplayedTo(response.getDisplayed_to());
        prefs.setCreatedAt(response.getCreated_at());
        prefs.setSubject(response.getSubject());
        prefs.setDescription(response.getDescription());
        prefs.setUrl(response.getUrl());
    }

    /**
     * Stores a made-up announcement shown for a day, to try the banner and the dialog.
     */
    public static void setDummyCriticalAnnounce(InformationPrefs prefs) {
        long now = System.currentTimeMillis();
        prefs.setResponse(RESPONSE_OK);
        prefs.setDisplayedFrom(now);
        prefs.setDisplayedTo(now + DateUtil.MILLI_IN_DAY);
        prefs.setCreatedAt(now);
        prefs.setSubject("重要なお知らせ（テスト）");
        prefs.setDescription("これはテスト用のお知らせです。");
        prefs.setUrl("");
    }

    /**
     * Shows the banner with the subject while the stored announcement is in its display period,
     * its link mark when it has a URL; else hides it.
     */
    public static void showCriticalAnnouce(View header, InformationPrefs prefs) {
        if (header == null) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean show = prefs.getResponse() == RESPONSE_OK && !TextUtils.isEmpty(prefs.getSubject())
                && prefs.getDisplayedFrom() <= now && now < prefs.getDisplayedTo();
        header.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            ((TextView) header.findViewById(R.id.criticalAnnounceText)).setText(prefs.getSubject());
            header.findViewById(R.id.criticalAnnounceLink).setVisibility(
                    TextUtils.isEmpty(prefs.getUrl()) ? View.GONE : View.VISIBLE);
        }
    }
}
