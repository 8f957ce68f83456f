package jp.co.privivik.busnavi.util;

import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.webapi.SearchlistResponse.OperateType;

/**
 * The stored search-list conditions.
 */
public class SearchlistResponseUtil {
    /**
     * The "other than normal" operate type of the stored conditions; when none is stored, the
     * built-in one. Never null.
     */
    public static OperateType getSearchlistCondition(CachePrefs cachePrefs) {
        OperateType[] types = OperateType.fromJson(cachePrefs.getSearchlistCondition());
        if (types != null) {
            for (OperateType type : types) {
                if (type != null && Const.SHUBETSU_OTHER.equals(type.getOperate_cd())) {
                    return type;
                }
            }
        }
        return new OperateType(Const.SHUBETSU_OTHER, "通常以外", "Other than normal");
    }
}
