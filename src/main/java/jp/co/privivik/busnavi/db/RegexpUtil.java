/*
 * Turns a search string into a regular expression that matches any text containing it, with width,
 * case and numeral variants counted as equal. getConstraintRegexp strips leading and trailing
 * half- and full-width spaces with trim. It then walks the string one character at a time and asks
 * getReplaceableRegexpClass for a character class of equivalent spellings, which
 * getReplaceableRegexp builds from one of the static lists. Regex metacharacters are looked up in
 * escaped form against REGEXP_KEYWORDS_GROUP so they match literally; all other characters are
 * looked up against REGEXP_GENERAL_GROUP.
 */
package jp.co.privivik.busnavi.db;

import android.text.TextUtils;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 正規表現ユーティリティ。
 */
public class RegexpUtil {

    /**
     * Each list holds every spelling that counts as the same character, written as it must appear
     * inside a regex character class, so ASCII metacharacters carry a backslash while their
     * full-width forms do not.
     */
    private static final List<String> REGEXP_BRACKET_1L = Lists.newArrayList("\\[", "［");
    private static final List<String> REGEXP_BRACKET_1R = Lists.newArrayList("\\]", "］");

    private static final List<String> REGEXP_BRACKET_2L = Lists.newArrayList("\\{", "｛");
    private static final List<String> REGEXP_BRACKET_2R = Lists.newArrayList("\\}", "｝");

    private static final List<String> REGEXP_BRACKET_3L = Lists.newArrayList("\\(", "（");
    private static final List<String> REGEXP_BRACKET_3R = Lists.newArrayList("\\)", "）");

    /**
     * Digit lists put ASCII, full-width and kanji numerals together, so a "3" in the criteria also
     * matches "３" and "三".
     */
    private static final List<String> REGEXP_NUMBER_0 = Lists.newArrayList("0", "０", "零", "〇");
    private static final List<String> REGEXP_NUMBER_1 = Lists.newArrayList("1", "１", "一");
    private static final List<String> REGEXP_NUMBER_2 = Lists.newArrayList("2", "２", "二");
    private static final List<String> REGEXP_NUMBER_3 = Lists.newArrayList("3", "３", "三");
    private static final List<String> REGEXP_NUMBER_4 = Lists.newArrayList("4", "４", "四");
    private static final List<String> REGEXP_NUMBER_5 = Lists.newArrayList("5", "５", "五");
    private static final List<String> REGEXP_NUMBER_6 = Lists.newArrayList("6", "６", "六");
    private static final List<String> REGEXP_NUMBER_7 = Lists.newArrayList("7", "７", "七");
    private static final List<String> REGEXP_NUMBER_8 = Lists.newArrayList("8", "８", "八");
    private static final List<String> REGEXP_NUMBER_9 = Lists.newArrayList("9", "９", "九");

    private static final List<String> REGEXP_SYMBOL_SPACE = Lists.newArrayList(" ", "　");
    /**
     * Dash-like characters and the long vowel mark are treated as one character; "-" comes first,
     * so it stays a literal inside the built class.
     */
    private static final List<String> REGEXP_SYMBOL_HYPHEN_MINUS = Lists.newArrayList("-", "‐", "－", "―", "ー", "—", "−");
    private static final List<String> REGEXP_SYMBOL_VERTI = Lists.newArrayList("\\|", "｜");
    private static final List<String> REGEXP_SYMBOL_DOLLAR = Lists.newArrayList("\\$", "＄");
    private static final List<String> REGEXP_SYMBOL_ASTA = Lists.newArrayList("\\*", "＊");
    private static final List<String> REGEXP_SYMBOL_PLUS = Lists.newArrayList("\\+", "＋");
    private static final List<String> REGEXP_SYMBOL_PERIOD = Lists.newArrayList("\\.", "．", "。");
    private static final List<String> REGEXP_SYMBOL_QUESTION = Lists.newArrayList("\\?", "？");
    /**
     * The first entry is an escaped backslash, grouped with both yen signs and the full-width
     * backslash.
     */
    private static final List<String> REGEXP_SYMBOL_YEN_BAKSLA = Lists.newArrayList("\\\\", "¥", "￥", "＼");
    private static final List<String> REGEXP_SYMBOL_HAT = Lists.newArrayList("\\^", "＾");

    /**
     * Letters match regardless of case and width, e.g. "a" becomes "[AaＡａ]".
     */
    private static final List<String> REGEXP_ALPHA_A = Lists.newArrayList("A", "a", "Ａ", "ａ");
    private static final List<String> REGEXP_ALPHA_B = Lists.newArrayList("B", "b", "Ｂ", "ｂ");
    private static final List<String> REGEXP_ALPHA_C = Lists.newArrayList("C", "c", "Ｃ", "ｃ");
    private static final List<String> REGEXP_ALPHA_D = Lists.newArrayList("D", "d", "Ｄ", "ｄ");
    private static final List<String> REGEXP_ALPHA_E = Lists.newArrayList("E", "e", "Ｅ", "ｅ");
    private static final List<String> REGEXP_ALPHA_F = Lists.newArrayList("F", "f", "Ｆ", "ｆ");
    private static final List<String> REGEXP_ALPHA_G = Lists.newArrayList("G", "g", "Ｇ", "ｇ");
    private static final List<String> REGEXP_ALPHA_H = Lists.newArrayList("H", "h", "Ｈ", "ｈ");
    private static final List<String> REGEXP_ALPHA_I = Lists.newArrayList("I", "i", "Ｉ", "ｉ");
    private static final List<String> REGEXP_ALPHA_J = Lists.newArrayList("J", "j", "Ｊ", "ｊ");
    private static final List<String> REGEXP_ALPHA_K = Lists.newArrayList("K", "k", "Ｋ", "ｋ");
    private static final List<String> REGEXP_ALPHA_L = Lists.newArrayList("L", "l", "Ｌ", "ｌ");
    private static final List<String> REGEXP_ALPHA_M = Lists.newArrayList("M", "m", "Ｍ", "ｍ");
    private static final List<String> REGEXP_ALPHA_N = Lists.newArrayList("N", "n", "Ｎ", "ｎ");
    private static final List<String> REGEXP_ALPHA_O = Lists.newArrayList("O", "o", "Ｏ", "ｏ");
    private static final List<String> REGEXP_ALPHA_P = Lists.newArrayList("P", "p", "Ｐ", "ｐ");
    private static final List<String> REGEXP_ALPHA_Q = Lists.newArrayList("Q", "q", "Ｑ", "ｑ");
    private static final List<String> REGEXP_ALPHA_R = Lists.newArrayList("R", "r", "Ｒ", "ｒ");
    private static final List<String> REGEXP_ALPHA_S = Lists.newArrayList("S", "s", "Ｓ", "ｓ");
    private static final List<String> REGEXP_ALPHA_T = Lists.newArrayList("T", "t", "Ｔ", "ｔ");
    private static final List<String> REGEXP_ALPHA_U = Lists.newArrayList("U", "u", "Ｕ", "ｕ");
    private static final List<String> REGEXP_ALPHA_V = Lists.newArrayList("V", "v", "Ｖ", "ｖ");
    private static final List<String> REGEXP_ALPHA_W = Lists.newArrayList("W", "w", "Ｗ", "ｗ");
    private static final List<String> REGEXP_ALPHA_X = Lists.newArrayList("X", "x", "Ｘ", "ｘ");
    private static final List<String> REGEXP_ALPHA_Y = Lists.newArrayList("Y", "y", "Ｙ", "ｙ");
    private static final List<String> REGEXP_ALPHA_Z = Lists.newArrayList("Z", "z", "Ｚ", "ｚ");

    /**
     * Raw ASCII metacharacters; an input character found here gets a backslash before lookup, so
     * it equals the escaped entries stored in the lists.
     */
    private static final List<String> REGEXP_KEYWORDS = Lists.newArrayList("[", "]", "{", "}", "(", ")", "|", ".", "?", "*", "+", "^", "$", "\\");
    /**
     * Every keyword above has a list here, so the escaped lookup always yields a class.
     */
    private static final List<List<String>> REGEXP_KEYWORDS_GROUP = Lists.newArrayList(
            REGEXP_BRACKET_1L,
            REGEXP_BRACKET_1R,
            REGEXP_BRACKET_2L,
            REGEXP_BRACKET_2R,
            REGEXP_BRACKET_3L,
            REGEXP_BRACKET_3R,
            REGEXP_SYMBOL_VERTI,
            REGEXP_SYMBOL_DOLLAR,
            REGEXP_SYMBOL_ASTA,
            REGEXP_SYMBOL_PLUS,
            REGEXP_SYMBOL_PERIOD,
            REGEXP_SYMBOL_QUESTION,
            REGEXP_SYMBOL_YEN_BAKSLA,
            REGEXP_SYMBOL_HAT
    );

    /**
     * The first list containing the character wins. The metacharacter lists are included because
     * their full-width entries, such as "［", are plain characters and map to the same class as
     * "[".
     */
    private static final List<List<String>> REGEXP_GENERAL_GROUP = Lists.newArrayList(
            REGEXP_BRACKET_1L,
            REGEXP_BRACKET_1R,
            REGEXP_BRACKET_2L,
            REGEXP_BRACKET_2R,
            REGEXP_BRACKET_3L,
            REGEXP_BRACKET_3R,
            REGEXP_NUMBER_0,
            REGEXP_NUMBER_1,
            REGEXP_NUMBER_2,
            REGEXP_NUMBER_3,
            REGEXP_NUMBER_4,
            REGEXP_NUMBER_5,
            REGEXP_NUMBER_6,
            REGEXP_NUMBER_7,
            REGEXP_NUMBER_8,
            REGEXP_NUMBER_9,
            REGEXP_SYMBOL_SPACE,
            REGEXP_SYMBOL_HYPHEN_MINUS,
            REGEXP_SYMBOL_VERTI,
            REGEXP_SYMBOL_DOLLAR,
            REGEXP_SYMBOL_ASTA,
            REGEXP_SYMBOL_PLUS,
            REGEXP_SYMBOL_PERIOD,
            REGEXP_SYMBOL_QUESTION,
            REGEXP_SYMBOL_YEN_BAKSLA,
            REGEXP_SYMBOL_HAT,
            REGEXP_ALPHA_A,
            REGEXP_ALPHA_B,
            REGEXP_ALPHA_C,
            REGEXP_ALPHA_D,
            REGEXP_ALPHA_E,
            REGEXP_ALPHA_F,
            REGEXP_ALPHA_G,
            REGEXP_ALPHA_H,
            REGEXP_ALPHA_I,
            REGEXP_ALPHA_J,
            REGEXP_ALPHA_K,
            REGEXP_ALPHA_L,
            REGEXP_ALPHA_M,
            REGEXP_ALPHA_N,
            REGEXP_ALPHA_O,
            REGEXP_ALPHA_P,
            REGEXP_ALPHA_Q,
            REGEXP_ALPHA_R,
            REGEXP_ALPHA_S,
            REGEXP_ALPHA_T,
            REGEXP_ALPHA_U,
            REGEXP_ALPHA_V,
            REGEXP_ALPHA_W,
            REGEXP_ALPHA_X,
            REGEXP_ALPHA_Y,
            REGEXP_ALPHA_Z
    );

    /**
     * Example: "  a.1 " trims to "a.1" and yields "^.*[AaＡａ][\.．。][1１一].*$". Characters found in
     * no list, such as kana, are appended unchanged. Empty or all-space input gives "^.*.*$",
     * which places no constraint, and null input throws NullPointerException in trim.
     */
    public static String getConstraintRegexp(String originalCriteria) {

        // The leading and trailing ".*" let the criteria sit anywhere in the text while the
        // anchors span the whole value.
        StringBuilder sb = new StringBuilder("^.*");

        String trimmedCriteria = trim(originalCriteria);

        // split("") yields one string per UTF-16 char; an empty trimmed string gives a single
        // empty element, which matches no list and adds nothing.
        for (String character : trimmedCriteria.split("")) {
            if (REGEXP_KEYWORDS.contains(character)) {
                // The escaped form, e.g. "\(", is what REGEXP_BRACKET_3L stores; the raw "(" would
                // match no list and be appended as an active metacharacter.
                sb.append(getReplaceableRegexpClass("\\" + character, REGEXP_KEYWORDS_GROUP));
            } else {
                sb.append(getReplaceableRegexpClass(character, REGEXP_GENERAL_GROUP));
            }
        }

        sb.append(".*$");

        return sb.toString();
    }

    private static String trim(String target) {
        List<String> blankCharactars = REGEXP_SYMBOL_SPACE;
        return target
                .replaceAll(getReplaceableRegexp(blankCharactars) + "+$", "")
                .replaceAll("^" + getReplaceableRegexp(blankCharactars) + "+", "");
    }

    /**
     * Returns the class built from the first list in backet that contains character exactly, or
     * character itself when none does.
     */
    private static String getReplaceableRegexpClass(String character, List<List<String>> backet) {

        for (List<String> replaceableCharacters : backet) {

            if (!replaceableCharacters.contains(character)) {
                continue;
            }

            return getReplaceableRegexp(replaceableCharacters);
        }

        return character;
    }

    private static String getReplaceableRegexp(List<String> replaceableCharacters) {
        return "[" + TextUtils.join("", replaceableCharacters) + "]";
    }

}
