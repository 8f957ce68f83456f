/*
 * Relative file names of two master-data listings, used as request paths by MasterDataService.
 */
package jp.co.privivik.busnavi.webapi;

public class MasterDataPath {
    public static final String ALL_HISTORY = "all_history.txt";
    public static final String HISTORY_ANDROID = "history_android.csv";
}
