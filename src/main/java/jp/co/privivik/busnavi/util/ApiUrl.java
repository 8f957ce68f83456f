/*
 * Base addresses for the timetable API, push configuration, CSV files and report posting, each
 * paired with a _DEBUG constant. Nothing in this class chooses between a constant and its _DEBUG
 * pair.
 */
package jp.co.privivik.busnavi.util;

public class ApiUrl {

    public static final String NI_API_SITE = "https://timetable.example";
    public static final String NI_API_SITE_DEBUG = "http://timetable-dev.example";

    public static final String PUSH_CONFIG_BASE_URL = "https://storage-regional.example/"; // production
    public static final String PUSH_CONFIG_BASE_URL_DEBUG = "https://storage-test.example/"; // dev

    public static final String CSV_URL = "https://storage.example/";
    public static final String CSV_URL_DEBUG = "https://storage-test.example/";

    public static final String REPORT_POST_API_SITE = "https://report.example";
    public static final String REPORT_POST_API_SITE_DEBUG = "https://stg-report.example";

}
