/*
 * Reads Hyochu rows through a greenDAO HyochuDao, using either greenDAO query builders or raw SQL
 * on the underlying SQLiteDatabase. One shared instance from getInstance holds the DAO. Every
 * query method first calls readyHyochuDao, so a DAO that was missing at construction is fetched
 * again later. getNearbyHyochus joins HYOCHU to a filtered BUS_STOP subquery to find up to five
 * rows near a point, while the getHyochu variants look rows up by combinations of operator, stop
 * and Hyochu codes. getBusStop maps a Hyochu back to a BusStop sharing either of its two stop
 * codes, preferring the same operator.
 */
package jp.co.privivik.busnavi.db.operator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusStopDao;
import jp.co.privivik.busnavi.db.Hyochu;
import jp.co.privivik.busnavi.db.HyochuDao;
import jp.co.privivik.busnavi.db.RegexpUtil;
import jp.co.privivik.busnavi.util.LOG;

import org.greenrobot.greendao.query.QueryBuilder;

public class HyochuOperator {

    /**
     * Taken from AppImpl when the instance is created; while this is null, readyHyochuDao leaves
     * the DAO unset.
     */
    AppImpl app = AppImpl.getInstance();

    /**
     * Null until readyHyochuDao succeeds; after that it is set once and reused by every query.
     */
    private HyochuDao hyochuDao;

    private static HyochuOperator instance;

    private HyochuOperator() {
        super();
        readyHyochuDao();
    }

    /**
     * Lazily creates the single instance; it is synchronized so concurrent first calls cannot
     * build two.
     */
    public synchronized static HyochuOperator getInstance() {
        if (instance == null) {
            instance = new HyochuOperator();
        }
        return instance;
    }

    /**
     * Fetches the DAO only if it is not set yet and the app is available, so repeated calls are
     * cheap and a failed first attempt is retried on the next query.
     */
    private void readyHyochuDao() {
        if (hyochuDao != null) return;
        if (app == null) return;
        hyochuDao = app.getHyochuDao();
    }

    /**
     * Returns a cursor over all HYOCHU columns for rows strictly inside the bounds, so a row lying
     * exactly on an edge is excluded. The bounds are bound as strings in the order latMin, latMax,
     * lngMin, lngMax, matching the placeholders in the selection.
     */
    public Cursor getBusstopRect(double latMin,
                                 double lngMin,
                                 double latMax,
                                 double lngMax){
        readyHyochuDao();
        final SQLiteDatabase db = (SQLiteDatabase)hyochuDao.getDatabase().getRawDatabase();
        Cursor cursor = db.query("HYOCHU", hyochuDao.getAllColumns(),
                "( ? < "+HyochuDao.Properties.Latitude.columnName+" AND "+
                        HyochuDao.Properties.Latitude.columnName+" < ?) AND "+
                        "( ? < "+HyochuDao.Properties.Longitude.columnName+" AND "+
                        HyochuDao.Properties.Longitude.columnName+" < ? ) "
                ,
                new String[]{
                        ""+latMin,
                        ""+latMax,
                        ""+lngMin,
                        ""+lngMax
                }, null, null, null);
        return cursor;
    }

    /**
     *　マップ検索におけるバス停名検索
     */
    public Cursor getNearbyHyochus(String jigyoCdForRestrict,
                                   String keyword,
                                   double lat,
                                   double lng){


        // jigyoCdForRestrict must be non-null because equals is called on it; the keyword may be
        // empty.
        readyHyochuDao();

        // sbWhere collects the filter for the BUS_STOP subquery and params holds its values in
        // placeholder order. The location values are appended afterwards, matching their later
        // position in the SQL.
        StringBuilder sbWhere = new StringBuilder();
        List<String> params = Lists.newArrayList();

        // Operator 0001 keeps stops whose code does not start with L and whose operator is 0001,
        // 0003 or 0000. Operator 0000 keeps only codes starting with L. Any other value leaves the
        // subquery unfiltered.
        if(jigyoCdForRestrict.equals("0001")){
            // Lで始まるコードを除外し、指定の事業者コードに絞り込む
            if(TextUtils.isEmpty(sbWhere)){
                sbWhere.append(" WHERE ");
            } else {
                sbWhere.append(" AND ");
            }
            sbWhere.append(BusStopDao.Properties.BusstopCd.columnName);
            sbWhere.append(" NOT LIKE ? ");
            params.add("L%");

            sbWhere.append(" AND ");
            sbWhere.append(BusStopDao.Properties.JigyoshaCd.columnName);
            sbWhere.append(" IN(?, ?, ?) ");
            params.add("0001");
            params.add("0003");
            params.add("0000");
        } else if(jigyoCdForRestrict.equals("0000")){
            // Lで始まるコードのみ
            if(TextUtils.isEmpty(sbWhere)){
                sbWhere.append(" WHERE ");
            } else {
                sbWhere.append(" AND ");
            }
            sbWhere.append(BusStopDao.Properties.BusstopCd.columnName);
            sbWhere.append(" LIKE ? ");
            params.add("L%");
        } // それ以外の指定の場合は事業者フィルタなし

        // The same pattern is bound three times, once per name column. With regexp enabled,
        // RegexpUtil builds the pattern; otherwise the trimmed keyword is wrapped for a substring
        // LIKE, e.g. ' abc ' becomes '%abc%'.
        if(!TextUtils.isEmpty(keyword)) {
            String param;
            String keywordCond = " like ? ";
            if(app.isEnableSqliteRegexp()) {
                param = RegexpUtil.getConstraintRegexp(keyword);
                keywordCond = " regexp ? ";
            } else {
                param = "%"+ keyword.trim() +"%";
            }

            if(TextUtils.isEmpty(sbWhere)){
                sbWhere.append(" WHERE ");
            } else {
                sbWhere.append(" AND ");
            }
            sbWhere.append(" ( ");
            sbWhere.append(BusStopDao.Properties.NameYomi.columnName);
            sbWhere.append(keywordCond);
            sbWhere.append(" OR ");
            sbWhere.append(BusStopDao.Properties.Name.columnName);
            sbWhere.append(keywordCond);
            sbWhere.append(" OR ");
            sbWhere.append(BusStopDao.Properties.NameRomaji.columnName);
            sbWhere.append(keywordCond);
            sbWhere.append(" ) ");
            params.add(param);
            params.add(param);
            params.add(param);
        }

        LOG.i("%s", sbWhere);

        // 検索範囲の緯度経度の幅
        final double LAT_DELTA = 0.0025;
        final double LNG_DELTA = 0.0025;
        // Builds a box of ±0.0025 degrees around the point, e.g. lat 35.0 gives bounds 34.9975 and
        // 35.0025; the last two values feed the ORDER BY distance.
        params.add(String.valueOf(lat - LAT_DELTA));
        params.add(String.valueOf(lat + LAT_DELTA));
        params.add(String.valueOf(lng - LNG_DELTA));
        params.add(String.valueOf(lng + LNG_DELTA));
        params.add(String.valueOf(lat));
        params.add(String.valueOf(lng));

        // The LEFT JOIN with 'b.Id IS NOT NULL' keeps only Hyochu rows that matched a filtered bus
        // stop. Because AND binds tighter than OR, a Hyochu code starting with D matches on its
        // primary code alone, while other codes also need the same operator and may match through
        // either stop code. GROUP BY collapses duplicates from several matching stops, and rows
        // are ranked by summed latitude and longitude difference, so only the five nearest by that
        // measure return.
        final String SQL = "SELECT h.* "
                + " FROM HYOCHU h "
                + " LEFT OUTER JOIN ("
                + "   SELECT * FROM BUS_STOP "
                + sbWhere.toString()
                + " ) b "
                + " ON ( "
                + "h."+HyochuDao.Properties.BusstopCd.columnName +" LIKE \"D%\" AND "
                + "h."+HyochuDao.Properties.BusstopCd.columnName + " = " + "b." + BusStopDao.Properties.BusstopCd.columnName
                + " )  OR (  "
                + "    "
                + "h."+HyochuDao.Properties.JigyoshaCd.columnName + " = " + "b." + BusStopDao.Properties.JigyoshaCd.columnName
                + "      AND ( "
                + "h."+HyochuDao.Properties.BusstopCd.columnName + " = " + "b." + BusStopDao.Properties.BusstopCd.columnName
                + " OR "
                + "h."+HyochuDao.Properties.BusstopCd2.columnName+ " = " + "b." + BusStopDao.Properties.BusstopCd.columnName
                + " )  )  WHERE b." + BusStopDao.Properties.Id.columnName + " IS NOT NULL "
                + " AND ( ? < h."+HyochuDao.Properties.Latitude.columnName+" AND h." +
                 HyochuDao.Properties.Latitude.columnName+" < ?) "
                + " AND ( ? < h."+HyochuDao.Properties.Longitude.columnName+" AND h."
                + HyochuDao.Properties.Longitude.columnName+" < ? ) "
                + " GROUP BY h." + HyochuDao.Properties.JigyoshaCd.columnName + ", h." + HyochuDao.Properties.BusstopCd.columnName + ", h." + HyochuDao.Properties.BusstopCd2.columnName
                + " ORDER BY ABS( h." + HyochuDao.Properties.Latitude.columnName + " - ? ) + ABS( h." + HyochuDao.Properties.Longitude.columnName + " - ? ) "
                + " LIMIT 5 ";
        LOG.i("%s", SQL);
        LOG.i("%s", params);
        return ((SQLiteDatabase)hyochuDao.getDatabase().getRawDatabase()).rawQuery(SQL, params.toArray(new String[0]));
    }

    /**
     * 共有されたバス停コードと表乗車賃コードから表乗車賃を取得する
     */
    public Hyochu getHyochuWithShare(String busstopCd, String hyochuCd){
        // Returns null when either code is null, before the DAO is touched.
        if(busstopCd == null || hyochuCd == null){
            return null;
        }
        readyHyochuDao();
        QueryBuilder<Hyochu> qb = hyochuDao.queryBuilder();
        // The stop code may sit in either stop code column. limit(1) lets unique return the first
        // match, or null, instead of failing when several rows match.
        return qb.where(qb.or(HyochuDao.Properties.BusstopCd.eq(busstopCd) , HyochuDao.Properties.BusstopCd2.eq(busstopCd)),
                HyochuDao.Properties.HyochuCd.eq(hyochuCd)).limit(1).unique();
    }

    /**
     * Works like getHyochuWithShare but also requires the operator code, and does no null check on
     * its arguments.
     */
    public Hyochu getHyochu2(String jigyoshaCd, String busstopCd, String hyochuCd) {

        readyHyochuDao();
        QueryBuilder<Hyochu> qb = hyochuDao.queryBuilder();
        return qb.where(qb.or(HyochuDao.Properties.BusstopCd.eq(busstopCd) , HyochuDao.Properties.BusstopCd2.eq(busstopCd)),
                HyochuDao.Properties.HyochuCd.eq(hyochuCd),
                HyochuDao.Properties.JigyoshaCd.eq(jigyoshaCd)).limit(1).unique();
    }

    /**
     * Requires an exact match on both stop code columns, so swapping busstopCd and busstopCd2
     * finds a different row.
     */
    public Hyochu getHyochuStrict(String jigyoshaCd, String busstopCd, String busstopCd2, String hyochuCd){
        readyHyochuDao();
        QueryBuilder<Hyochu> qb = hyochuDao.queryBuilder();
        return qb.where(HyochuDao.Properties.BusstopCd.eq(busstopCd),
                 HyochuDao.Properties.BusstopCd2.eq(busstopCd2),
                 HyochuDao.Properties.HyochuCd.eq(hyochuCd),
                 HyochuDao.Properties.JigyoshaCd.eq(jigyoshaCd)).limit(1).unique();
    }

    /**
     * Counts distinct combinations of operator, both stop codes and Hyochu code, optionally for
     * one operator. With a null operator, the empty selection and empty argument array leave the
     * query unfiltered. The cursor is read only for its count and closed here.
     */
    public int getHyochuCount(String jigyoshaCd) {

        String where = "";
        String[] params = new String[0];
        readyHyochuDao();
        if(jigyoshaCd != null){
            where = HyochuDao.Properties.JigyoshaCd.columnName + " = ?";
            params = new String[] { jigyoshaCd };
        }
        SQLiteDatabase database = (SQLiteDatabase)hyochuDao.getDatabase().getRawDatabase();
        // The leading true makes the query DISTINCT, so rows that differ only in other columns
        // count once.
        Cursor cursor = database.query(true,
                "HYOCHU",
                new String[]{
                        HyochuDao.Properties.JigyoshaCd.columnName,
                        HyochuDao.Properties.BusstopCd.columnName,
                        HyochuDao.Properties.BusstopCd2.columnName,
                        HyochuDao.Properties.HyochuCd.columnName
                },
                where, params, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Loads every Hyochu row into memory.
     */
    public List<Hyochu> getHyochuAll() {
        readyHyochuDao();
        QueryBuilder<Hyochu> b = hyochuDao.queryBuilder();
        return b.list();
    }

    /**
     * Combines the shared-code lookup with getBusStop; returns null if no Hyochu matches or either
     * code is null.
     */
    public BusStop getBusStop(String busstopCd, String HyochuCd) {
        Hyochu hyochu = getHyochuWithShare(busstopCd, HyochuCd);
        if (hyochu == null) return null;
        return getBusStop(hyochu);
    }

    /**
     * Matches the operator and the stop code in either stop code column, returning the first match
     * or null.
     */
    public Hyochu getHyochu(final String jigyoshaCd, final String busstopCd, final String hyochuCd){
        readyHyochuDao();
        QueryBuilder<Hyochu> qb = hyochuDao.queryBuilder();
        return qb.where(HyochuDao.Properties.JigyoshaCd.eq(jigyoshaCd),
                qb.or(HyochuDao.Properties.BusstopCd.eq(busstopCd),
                        HyochuDao.Properties.BusstopCd2.eq(busstopCd))).limit(1).unique();
    }

    /**
     * Searches only the primary stop code column, unlike the lookups that also check busstopCd2.
     */
    public Hyochu getHyochu(final String busstopCd){
        readyHyochuDao();
        QueryBuilder<Hyochu> qb = hyochuDao.queryBuilder();
        return qb.where(HyochuDao.Properties.BusstopCd.eq(busstopCd)).limit(1).unique();
    }

    /**
     *　表乗車賃の詳細を取得する
     */
    public Hyochu getHyochu(final long id){
        // Loads by primary key; greenDAO returns null when no row has this id.
        readyHyochuDao();
        final Hyochu hyochu = hyochuDao.load(id);
        return hyochu;
    }

    /**
     * 表乗車賃からバス停の情報を取得する
     * @param hyochu　表乗車賃
     * @return　バス停
     */
    public BusStop getBusStop(Hyochu hyochu) {

        // A null Hyochu maps to null without running a query.
        if (hyochu == null){
            return null;
        }

        LOG.i("%s,%s", hyochu.getBusstopCd(), hyochu.getJigyoshaCd());
        // Fetches bus stops from any operator whose code equals either of the Hyochu's stop codes.
        List<BusStop> targets =
                app.getDaoSession().getBusStopDao().queryBuilder().where(
                        BusStopDao.Properties.BusstopCd.in(
                                hyochu.getBusstopCd(), hyochu.getBusstopCd2()
                        )
                ).list();

        BusStop ret = null;
        // Prefers a stop run by the Hyochu's own operator, otherwise falls back to the first
        // candidate, and returns null when there are none. E.g. for a 0001 Hyochu, candidates from
        // operators 0003 and 0001 yield the 0001 stop.
        for (BusStop target : targets){
            if (target.getJigyoshaCd().equals(hyochu.getJigyoshaCd())){
                ret = target;
                break;
            }
        }
        if (ret == null && ! targets.isEmpty()){
            ret = targets.get(0);
        }
        return ret;
    }

    /**
     * Returns every Hyochu whose primary stop code matches, possibly as an empty list.
     */
    public List<Hyochu> getHyochuList(final String  busstopCd){
        readyHyochuDao();
        QueryBuilder<Hyochu> qb = hyochuDao.queryBuilder();
        qb.where(HyochuDao.Properties.BusstopCd.eq(busstopCd));
        return qb.list();
    }
}
