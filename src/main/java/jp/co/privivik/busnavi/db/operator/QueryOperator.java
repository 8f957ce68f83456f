/*
 * Builds, normalizes, stores and describes route-search Query entities for history and favorites.
 * The static getters replace out-of-range result type, time mode and operate types with defaults.
 * duplicate, generateRightnow and getQueryForFavorite pass their copies through these getters.
 * getQueryForChase turns a bus leg into a new query by resolving its two stops to place ids.
 * create inserts through the QueryDao taken from the app at construction and then asks for a
 * backup; getHistories, getCount and getQuerys read stored rows back. getNameFromTo and
 * getConditionText build display text, which toStringForAddFavorite places into a string resource.
 */
package jp.co.privivik.busnavi.db.operator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.QueryDao;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;
import jp.co.privivik.busnavi.webapi.RoutesResponce;
import jp.co.privivik.busnavi.webapi.SearchlistResponse;

import org.apache.commons.lang3.math.NumberUtils;

public class QueryOperator {

    /**
     * These collaborators are fetched once, when the single instance is built; busstopOperator and
     * placeOperator are used only by getQueryForChase.
     */
    AppImpl app = AppImpl.getInstance();
    BusstopOperator busstopOperator = BusstopOperator.getInstance();
    PlaceOperator placeOperator = PlaceOperator.getInstance();

    private QueryDao queryDao;

    /**
     * Private so the only instance comes from getInstance; the DAO fetched here is reused by
     * create, getHistories and getCount.
     */
    private QueryOperator() {
        queryDao = app.getQueryDao();
    }

    private static QueryOperator instance = null;

    /**
     * Creates the instance on first call; synchronized so two threads arriving together cannot
     * each build an operator.
     */
    public static synchronized QueryOperator getInstance() {

        if (instance == null) {
            instance = new QueryOperator();
        }

        return instance;

    }

    // 不正な値の場合は既定値を返す
    public static Integer getResultType(Query query) {
        // The value is turned into text and must consist only of digits: -1 becomes "-1", whose
        // minus sign fails isDigits, so DIRECT is returned; 2 becomes "2" and is returned
        // unchanged.
        if (NumberUtils.isDigits(String.valueOf(query.getResultType()))) {
            return query.getResultType();
        } else {
            return ResultType.DIRECT;
        }
    }

    // 不正な値の場合は既定値を返す
    public static String getOperateTypes(Query query) {
        // Operate types are parsed later as a JSON array, so null or a bare digit string such as
        // "3" becomes the empty array "[]". Any other text, including "-1" (the minus sign fails
        // the digit check), is returned unchanged.
        if (query.getOperateTypes() == null || NumberUtils.isDigits(query.getOperateTypes())) {
            return "[]";
        } else {
            return query.getOperateTypes();
        }
    }

    // 不正な値の場合は既定値を返す
    public static Integer getTimeMode(Query query) {
        // Only the three first/last constants are accepted; anything else, including null, becomes
        // JKN_FIRSTLAST_NONE.
        if (NIWebAPIType.JKN_FIRSTLAST_NONE.equals(query.getTimeMode()) ||
                NIWebAPIType.JKN_FIRSTLAST_FIRST.equals(query.getTimeMode()) ||
                NIWebAPIType.JKN_FIRSTLAST_LAST.equals(query.getTimeMode())) {
            return query.getTimeMode();
        } else {
            return NIWebAPIType.JKN_FIRSTLAST_NONE;
        }
    }

    public static boolean isFirstOrLast(Query query) {
        // The mode is normalized first, so an out-of-range value counts as neither first nor last;
        // a null query yields false.
        return query != null && (NIWebAPIType.JKN_FIRSTLAST_FIRST.equals(QueryOperator.getTimeMode(query))
                || NIWebAPIType.JKN_FIRSTLAST_LAST.equals(QueryOperator.getTimeMode(query)));
    }

    public static boolean isRightnow(Query query) {
        // A query counts as immediate when it has no start time and is not a first/last search;
        // getConditionText and toStringForAddFavorite use this to choose the "now" wording.
        return query != null && query.getTimeSince() == null && !QueryOperator.isFirstOrLast(query);
    }

    /**
     * Copies the search fields into a new, unsaved entity and keeps the original creation time and
     * start time. Result type, time mode and operate types are normalized on the way. No id is
     * copied, so saving the copy cannot overwrite the source row.
     */
    public Query duplicate(Query query) {

        Query entity = new Query();

        entity.setCreatedAt(query.getCreatedAt());
        entity.setFromPlace(query.getFromPlace());
        entity.setToPlace(query.getToPlace());
        entity.setViaPlace(query.getViaPlace());
        entity.setTimeSince(query.getTimeSince());
        entity.setResultType(getResultType(query));
        entity.setTimeMode(getTimeMode(query));
        entity.setStimeFlg(query.getStimeFlg());
        entity.setOperateTypes(getOperateTypes(query));

        // Attaching the DAO session lets the unsaved copy resolve relations such as getFromPlace,
        // which getNameFromTo reads.
        entity.__setDaoSession(app.getDaoSession());

        return entity;
    }

    /**
     * Produces an immediate departure search over the same places: start time cleared, time mode
     * set to none, departure flag set and a fresh creation time.
     */
    public Query generateRightnow(Query query) {

        Query entity = new Query();

        entity.setCreatedAt(new Date());
        entity.setFromPlace(query.getFromPlace());
        entity.setToPlace(query.getToPlace());
        entity.setViaPlace(query.getViaPlace());
        entity.setTimeSince(null);
        entity.setResultType(getResultType(query));
        entity.setTimeMode(NIWebAPIType.JKN_FIRSTLAST_NONE);
        entity.setStimeFlg(NIWebAPIType.STIME_FLG_DEPARTURE);
        entity.setOperateTypes(getOperateTypes(query));

        entity.__setDaoSession(app.getDaoSession());

        return entity;
    }

    /**
     * Builds an unsaved direct query for one bus leg. Both stops are looked up with the leg's
     * getJigyosha_cd value: the Ftei/Fhyo codes give the origin and the Ttei/Thyo codes give the
     * destination. getOrCreate turns each stop into a place id, so both places exist before the
     * query refers to them.
     */
    public Query getQueryForChase(RoutesResponce.LegJson legJson) {

        // from
        BusStop fromBusStop = busstopOperator.getBusstop(
                legJson.getJigyosha_cd(),
                legJson.getFtei_cd(),
                legJson.getFhyo_cd());
        long fromPlaceId = placeOperator.getOrCreate(fromBusStop);

        // to
        BusStop toBusStop = busstopOperator.getBusstop(
                legJson.getJigyosha_cd(),
                legJson.getTtei_cd(),
                legJson.getThyo_cd());
        long toPlaceId = placeOperator.getOrCreate(toBusStop);

        Query entity = new Query();

        entity.setCreatedAt(new Date());
        entity.setFromPlaceId(fromPlaceId);
        entity.setToPlaceId(toPlaceId);
        // A via id of 0 means no via stop, which getNameFromTo relies on to print only two names.
        entity.setViaPlaceId(0L);
        entity.setTimeSince(null);
        entity.setResultType(ResultType.DIRECT);
        entity.setTimeMode(NIWebAPIType.JKN_FIRSTLAST_NONE);
        entity.setStimeFlg(NIWebAPIType.STIME_FLG_DEPARTURE);
        entity.setOperateTypes("[]");

        entity.__setDaoSession(app.getDaoSession());

        return entity;

    }

    public Query getQueryForFavorite(Query query) {

        if (query == null) {
            return null;
        }

        Query duplicated = null;

        // 最初または最終時刻指定、もしくは到着時刻指定はこれから出発するものと仮定する
        if (isFirstOrLast(query) // 最初または最終
                || NIWebAPIType.STIME_FLG_ARRIVAL.equals(query.getStimeFlg())) { // 到着時刻指定
            // 出発時刻指定的なQueryを発行
            duplicated = generateRightnow(query);
        } else {
            duplicated = duplicate(query);
        }

        // A saved time keeps its time of day but moves to today's date: a favorite stored for
        // 08:30 on an earlier day is replayed as 08:30 today. Only the duplicate branch can reach
        // this step, because generateRightnow clears the start time.
        if (duplicated.getTimeSince() != null) { // 即時以外ならシフトする
            Calendar now = DateUtil.nowCalendar();
            Calendar tar = DateUtil.toCalendar(duplicated.getTimeSince());
            tar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            tar.set(Calendar.MONTH, now.get(Calendar.MONTH));
            tar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
            duplicated.setTimeSince(tar.getTime());
        }

        duplicated.setOperateTypes(getOperateTypes(query));

        return duplicated;

    }


    public long create(long fromPlaceId,
                       long toPlaceId,
                       long viaPlaceId,
                       Date timeSince,
                       Integer resultType,
                       Integer timeMode,
                       Integer stimeFlg,
                       String operateTypes) {

        Date createdAt = new Date();

        Query entity = new Query();

        entity.setCreatedAt(createdAt);
        entity.setFromPlaceId(fromPlaceId);
        entity.setToPlaceId(toPlaceId);
        entity.setViaPlaceId(viaPlaceId);
        entity.setTimeSince(timeSince);
        entity.setResultType(resultType);
        entity.setTimeMode(timeMode);
        entity.setStimeFlg(stimeFlg);
        entity.setOperateTypes(operateTypes);

        // Unlike the copy methods, this persists at once. insert returns the new row id, and the
        // backup is requested only after insert returns.
        long id = queryDao.insert(entity);

        app.requestBackup();

        return id;
    }

    public Cursor getHistories(boolean recenterEnabled, int limitCount) {

        String selection = null;
        String[] selectionArgs = null;

        // With recenterEnabled, only rows whose result type equals 0 are kept; the 0 is bound as a
        // query argument rather than written into the SQL text.
        if (recenterEnabled) {
            selection = "( ? = " + QueryDao.Properties.ResultType.columnName + ") ";
            selectionArgs = new String[]{
                    "0"
            };
        }

        // Reads through the raw SQLite handle so that a Cursor can be returned, newest creation
        // time first and at most limitCount rows. The caller receives the cursor and is
        // responsible for closing it.
        Cursor cursor = ((SQLiteDatabase) queryDao.getDatabase().getRawDatabase())
                .query("QUERY",
                        queryDao.getAllColumns(), selection, selectionArgs, null, null,
                        QueryDao.Properties.CreatedAt.columnName + " DESC",
                        String.valueOf(limitCount));

        return cursor;
    }

    /**
     * 対象のQueryが存在するか調べて、存在する数を返す
     */
    public long getCount(long fromPlaceId, long toPlaceId, long viaPlaceId, int resultType) {

        // All four columns must match; a via id of 0 matches only rows stored with via id 0.
        return queryDao.queryBuilder()
                .where(
                        QueryDao.Properties.FromPlaceId.eq(fromPlaceId),
                        QueryDao.Properties.ToPlaceId.eq(toPlaceId),
                        QueryDao.Properties.ViaPlaceId.eq(viaPlaceId),
                        QueryDao.Properties.ResultType.eq(resultType)
                ).count();
    }

    public List<Query> getQuerys() {

        // Goes through the app's DAO session rather than the cached queryDao, and returns every
        // stored query with the highest id first.
        List<Query> queries = app.getDaoSession().getQueryDao()
                .queryBuilder()
                .orderDesc(QueryDao.Properties.Id)
                .list();

        return queries;
    }

    public String getNameFromTo(Query query) {

        String fromName = PlaceOperator.getName(app, query.getFromPlace());
        String toName = PlaceOperator.getName(app, query.getToPlace());

        // A null via id is treated like 0 and gives "From ~ To"; any other id puts the via name in
        // the middle, as in "From ~ Via ~ To".
        long viaPlaceId = query.getViaPlaceId() == null ? 0L : query.getViaPlaceId();
        if (viaPlaceId == 0) {
            return TextUtils.join(" ~ ", new String[]{
                    fromName,
                    toName
            });
        } else {
            return TextUtils.join(" ~ ", new String[]{
                    fromName,
                    PlaceOperator.getName(app, query.getViaPlace()),
                    toName
            });
        }

    }


    public String toStringForAddFavorite(Query query) {

        // Immediate and timed searches use different string templates; each template receives the
        // condition text as its argument.
        int resourceId = isRightnow(query) ?
                R.string.Key_Add_Favorite_With_Right_Now : R.string.Key_Add_Favorite_With_Time_Item;

        return app.getString(resourceId,
                getConditionText(query));

    }

    public String getConditionText(Query query) {


        List<String> timeList = new ArrayList<>();

        if (QueryOperator.isRightnow(query)) {

            timeList.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_Now));

        } else {

            // The offset of the start time can add a day label. An offset of 3.5 days prints 3
            // through integer division. An offset of 1.2 days adds the tomorrow label. Less than
            // one day, or a null offset, adds nothing.
            Long timeOffset = DateUtil.getTimeOffset(query.getTimeSince(),
                    QueryOperator.isFirstOrLast(query));
            if (timeOffset != null) {
                if (timeOffset >= DateUtil.MILLI_IN_DAY * 2) {
                    timeList.add(app.getString(R.string.Key_Add_Favorite_With_Time_Days_After,
                            timeOffset / DateUtil.MILLI_IN_DAY));
                } else if (timeOffset >= DateUtil.MILLI_IN_DAY) {
                    timeList.add(app.getString(R.string.Key_Add_Favorite_With_Time_Tomorrow));
                }
            }

            String timesince = DateUtil.format(query.getTimeSince(), DateUtil.FormatType.Time);

            // The raw time mode is checked here rather than getTimeMode, and first/last take
            // priority over the arrival flag; only the arrival and departure wordings include the
            // formatted time.
            if (NIWebAPIType.JKN_FIRSTLAST_FIRST.equals(query.getTimeMode())) {

                timeList.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_FirstMode));

            } else if (NIWebAPIType.JKN_FIRSTLAST_LAST.equals(query.getTimeMode())) {

                timeList.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_LastMode));

            } else if (NIWebAPIType.STIME_FLG_ARRIVAL.equals(query.getStimeFlg())) {

                timeList.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_ArrivalMode_Choice,
                        timesince));

            } else {

                timeList.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_DepartureMode_Choice,
                        timesince));

            }
        }

        // Each operate type parsed from the stored JSON adds its name: Japanese when
        // LocationUtil.isJapan holds, English otherwise. All labels are joined with single spaces
        // in the order they were added.
        SearchlistResponse.OperateType[] operateTypeArray =
                SearchlistResponse.OperateType.fromJson(query.getOperateTypes());
        for (SearchlistResponse.OperateType operateType : operateTypeArray) {
            timeList.add(LocationUtil.isJapan(app.getApplicationContext()) ?
                    operateType.getOperate_name() : operateType.getOperate_name_en());
        }

        return TextUtils.join(" ", timeList);
    }
}
