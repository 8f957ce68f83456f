package jp.co.privivik.busnavi.util;

/**
 * Values of the bus API's search parameters: jkn_firstlast (first or last bus) and stime_flg
 * (departure or arrival time). Boxed, as callers compare them with equals.
 */
public class NIWebAPIType {
    public static final Integer JKN_FIRSTLAST_NONE = 0;
    public static final Integer JKN_FIRSTLAST_FIRST = 1;
    public static final Integer JKN_FIRSTLAST_LAST = 2;

    public static final Integer STIME_FLG_DEPARTURE = 1;
    public static final Integer STIME_FLG_ARRIVAL = 2;
}
