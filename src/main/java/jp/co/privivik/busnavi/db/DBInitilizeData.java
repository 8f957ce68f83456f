/*
 * Copies bundled asset files into localTempDir through DirUtil.copyAssets2Local and passes the
 * resulting list of names to the callback synchronously, on the calling thread. A null context
 * gives the callback an empty list; with a null callback nothing is copied at all.
 */
package jp.co.privivik.busnavi.db;

import android.content.Context;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import jp.co.privivik.busnavi.util.DirUtil;

public class DBInitilizeData {

    /**
     * DBファイルを取得する。
     *
     * @param context
     * @param localTempDir
     * @param callback
     */
    public static void get(Context context, File localTempDir, GetDBInitilizeDataCallback callback) {

        if (context == null) {
            if (callback != null) {
                callback.onResponse(Lists.newArrayList());
            }
            return;
        };

        if (callback != null) {
            callback.onResponse(DirUtil.copyAssets2Local(context, localTempDir));
        }
    }

    /**
     * DB初期データ取得処理をコールバックするためのinterface
     */
    public interface GetDBInitilizeDataCallback {
        void onResponse(List<String> unzipFiles);
    }
}
