package jp.co.privivik.busnavi.util;

import java.text.Normalizer;

/**
 * Kana helpers for the initial-letter index of the stop list.
 */
public class KanaUtil {
    /**
     * Drops voiced and semi-voiced marks: "が" gives "か", "ぱ" gives "は".
     */
    public static String convVoiceless(String kana) {
        String decomposed = Normalizer.normalize(kana, Normalizer.Form.NFD);
        return Normalizer.normalize(decomposed.replaceAll("[\u3099\u309A]", ""), Normalizer.Form.NFC);
    }
}
