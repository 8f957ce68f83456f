/*
 * Stores and looks up saved "usual" routes (Favorite rows) through the app's greenDAO session, and
 * turns them and their alarms into display text. A saved route holds from, to and via ids plus
 * time and filter settings, and its ids point at either places or bus stops, as its data type
 * says. create, setFavoriteName and getFavorite write and read those rows, and exist checks a
 * search first by bus-stop ids and then by place ids. The text helpers resolve ids to names and
 * format the time, operator-type and alarm settings with string resources. Every write asks the
 * app for a backup.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusStopDao;
import jp.co.privivik.busnavi.db.Favorite;
import jp.co.privivik.busnavi.db.FavoriteAlarm2;
import jp.co.privivik.busnavi.db.FavoriteAlarm2Dao;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.db.FavoriteDao;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.PlaceDao;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LocationUtil;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;
import jp.co.privivik.busnavi.webapi.RoutesResponce;
import jp.co.privivik.busnavi.webapi.SearchlistResponse;

import org.apache.commons.lang3.math.NumberUtils;
import org.greenrobot.greendao.query.QueryBuilder;

public class FavoriteOperator {

	/**
	 * Lazily created shared instance, guarded by the synchronized getInstance.
	 */
	private static FavoriteOperator instance = null;
	/**
	 * Taken once when the singleton is built, so the instance keeps these references for its whole
	 * life.
	 */
	AppImpl app = AppImpl.getInstance();
	BusstopOperator busstopOperator = BusstopOperator.getInstance();
	PlaceOperator placeOperator = PlaceOperator.getInstance();

	/** コンストラクタ */
	private FavoriteOperator() {
	}

	/**
	 * インスタンスを取得
	 * 
	 * @return {@link FavoriteOperator}のインスタンス
	 */
	public static synchronized FavoriteOperator getInstance() {
		if (instance == null) {
			instance = new FavoriteOperator();
		}
		return instance;
	}

	public static Integer getResultType(Favorite favorite) {
		// A null result type becomes the text "null", and a negative one starts with "-". Neither
		// is all digits, so both fall back to DIRECT.
		if (NumberUtils.isDigits(String.valueOf(favorite.getResultType()))) {
			return favorite.getResultType();
		}
		return ResultType.DIRECT;
	}

	/**
	 * Returns the stored operator-types text unless it is null or made only of digits. In those
	 * cases it returns "[]", the empty list form that getShubetsuText can parse.
	 */
	public static String getOperateTypes(Favorite favorite) {
		String str = favorite.getOperateTypes();
		if (str != null) {
			if (!NumberUtils.isDigits(str)) {
				return favorite.getOperateTypes();
			}
		}
		return "[]";
	}

	public static Long getViaId(Favorite favorite) {
		// Zero stands for "no via point", the same value create and getFavorite use when a query
		// has none.
		if (favorite.getViaId() == null) {
			return 0L;
		}
		return favorite.getViaId();
	}
	
	/**
	 * 時間モードが"即時"、"始発"、"終電"のいずれでもなければ"即時"を返します。
	 * @param favorite いつもの条件指定
	 * @return 時間モード
	 */
	public static Integer getTimeMode(Favorite favorite){
		if (NIWebAPIType.JKN_FIRSTLAST_NONE.equals(favorite.getTimeMode())
		|| NIWebAPIType.JKN_FIRSTLAST_FIRST.equals(favorite.getTimeMode())
		|| NIWebAPIType.JKN_FIRSTLAST_LAST.equals(favorite.getTimeMode())) {
			return favorite.getTimeMode();
		}
		return NIWebAPIType.JKN_FIRSTLAST_NONE;
	}
	
	/**
	 * Uses getTimeMode, so a stored mode outside the three known values counts as neither first
	 * nor last.
	 */
	private static boolean isFirstOrLast(Favorite favorite){
		if (favorite != null) {
			if (NIWebAPIType.JKN_FIRSTLAST_FIRST.equals(getTimeMode(favorite))
					|| NIWebAPIType.JKN_FIRSTLAST_LAST.equals(getTimeMode(favorite))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "Right now" means no time offset was saved and the mode is neither first nor last.
	 * getConditionText then shows no time text at all.
	 */
	private static boolean isRightnow(Favorite favorite){
		if (favorite != null) {
			if (favorite.getTimeOffset() == null && !isFirstOrLast(favorite)) {
				return true;
			}
		}
		return false;
	}

	private FavoriteDao getDao(){
		return app.getDaoSession().getFavoriteDao();
	}
		
	public void setFavoriteName(Favorite favorite, String name){
		favorite.setName(name);
		getDao().update(favorite);
		// Any change to a saved route is followed by a backup request.
		app.requestBackup();
	}

	public long create(Query query){
		// The offset is worked out here the same way getFavorite works it out, so a row created
		// from a query can later be found with that query.
		Long timeOffset = DateUtil.getTimeOffset(query.getTimeSince(), QueryOperator.isFirstOrLast(query));
		// A missing via place is saved as 0, matching getViaId and the lookups below.
		long viaId = query.getViaPlaceId() == null ? 0 : query.getViaPlaceId().longValue();
		return create(query.getFromPlaceId().longValue(), query.getToPlaceId().longValue(), viaId, 
				timeOffset, QueryOperator.getTimeMode(query), query.getStimeFlg(),
				QueryOperator.getOperateTypes(query), QueryOperator.getResultType(query));
	}

	private long create(long fromId, long toId, long viaId, Long timeOffset, Integer timeMode, Integer isArrivale,
			String operateTypes, Integer resultType){
		// The sequence is set to Integer.MAX_VALUE, so a new row sorts after existing ones in
		// getFavorites' ascending sequence order. Rows created here are always of the "PLACE"
		// type.
		long id = getDao().insert(new Favorite(null, Integer.MAX_VALUE, "PLACE",
				fromId, toId, viaId, timeOffset, timeMode, isArrivale, operateTypes, resultType, null));
		app.requestBackup();
		// Sends the new total count of saved routes as a user property, so this runs after the
		// insert.
		app.trackUserProperty("\u3044\u3064\u3082\u306e\u6570", String.valueOf(getFavoriteCount()));
		return id;
	}

	public List<Favorite> getFavorites(){
		return getDao().queryBuilder().orderAsc(FavoriteDao.Properties.Sequence).list();
	}
	
	public long getFavoriteCount(){
		return getDao().queryBuilder().count();
	}

	public Favorite getFavorite(long id){
		// Ids are unique, so limit(1).unique() gives the row or null.
		return getDao().queryBuilder().where(FavoriteDao.Properties.Id.eq(id)).limit(1).unique();
	}
	
	/**
	 * Both ends must be present or the result is null. A missing via becomes 0, so it matches rows
	 * saved without a via.
	 */
	public Favorite getFavorite(Place fPlace, Place tPlace, Place vPlace, Query query){
		if (fPlace != null && tPlace != null) {
			return getFavorite("PLACE", fPlace.getId(), tPlace.getId(),
					vPlace == null ? 0 : vPlace.getId(), query);
		}
		return null;
	}

	public Favorite getFavorite(BusStop fBus, BusStop tBus, BusStop vBus, Query query){
		if (fBus != null && tBus != null) {
			return getFavorite("BUS_STOP", fBus.getId(), tBus.getId(),
					vBus == null ? 0 : vBus.getId(), query);
		}
		return null;
	}

	/**
	 * Every nullable query field turns into an isNull condition when it is null and an eq
	 * condition otherwise. A stored null matches only a null, and a set value matches only the
	 * same value. Here query is read directly, so it must not be null.
	 */
	public Favorite getFavorite(String dataType, long fromId, long toId, long viaId, Query query){
		Long timeOffset = DateUtil.getTimeOffset(query.getTimeSince(), QueryOperator.isFirstOrLast(query));
		QueryBuilder<Favorite> qb = getDao().queryBuilder();
		return qb.where(FavoriteDao.Properties.DataType.eq(dataType),
				FavoriteDao.Properties.FromId.eq(fromId),
				FavoriteDao.Properties.ToId.eq(toId),
				FavoriteDao.Properties.ViaId.eq(viaId),
				timeOffset == null ? FavoriteDao.Properties.TimeOffset.isNull() : FavoriteDao.Properties.TimeOffset.eq(timeOffset),
				query.getTimeMode() == null ? FavoriteDao.Properties.TimeMode.isNull() : FavoriteDao.Properties.TimeMode.eq(query.getTimeMode()),
				query.getStimeFlg() == null ? FavoriteDao.Properties.StimeFlg.isNull() : FavoriteDao.Properties.StimeFlg.eq(query.getStimeFlg()),
				query.getOperateTypes() == null ? FavoriteDao.Properties.OperateTypes.isNull() : FavoriteDao.Properties.OperateTypes.eq(query.getOperateTypes()),
				query.getResultType() == null ? FavoriteDao.Properties.ResultType.isNull() : FavoriteDao.Properties.ResultType.eq(query.getResultType())
				).limit(1).unique();
	}

	public long getFavoriteAlarmsCount(){
		// Counts the same rows that getFavoriteAlarms lists: only alarms whose from, to and via
		// ids are all non-null.
		return app.getDaoSession().getFavoriteAlarm2Dao().queryBuilder()
				.where(FavoriteAlarm2Dao.Properties.FromId.isNotNull(),
						FavoriteAlarm2Dao.Properties.ToId.isNotNull(),
						FavoriteAlarm2Dao.Properties.ViaId.isNotNull()
				).count();
	}

	public List<FavoriteAlarm2> getFavoriteAlarms(){
		QueryBuilder<FavoriteAlarm2> qb = app.getDaoSession().getFavoriteAlarm2Dao().queryBuilder()
				.where(FavoriteAlarm2Dao.Properties.FromId.isNotNull(),
						FavoriteAlarm2Dao.Properties.ToId.isNotNull(),
						FavoriteAlarm2Dao.Properties.ViaId.isNotNull()
				);
		return qb.list();
	}

	public BusStop getBusStop(Long id) {
		BusStop busStop = null;
		// Any failure from the load is swallowed, so the caller gets null just as it would for a
		// missing id.
		try {
			busStop = app.getDaoSession().getBusStopDao().load(id);
		} 
		catch (Exception e) {
		}
		return busStop;
	}

	public String getName(boolean isPlace, Long id){
		String name = "";
		// isPlace picks the table that the id belongs to. An id read as the wrong type would
		// resolve against the other table.
		if (isPlace) {
			PlaceDao placeDao = app.getDaoSession().getPlaceDao();
			name = PlaceOperator.getName(app, placeDao.load(id));
		}
		else {
			BusStopDao busStopDao = app.getDaoSession().getBusStopDao();
			// Bus-stop names depend on whether LocationUtil reports the device as in Japan, unlike
			// place names.
			name = BusstopOperator.getName(app, busStopDao.load(id), LocationUtil.isJapan(app));
		}
		return name;
	}
			
	/**
	 * With a null query every endpoint stays null. Both lookups in the seven-argument exist then
	 * return null before touching the query, so the result is false.
	 */
	public boolean exist(Query query){		
		Place from = null;
		Place to = null;
		Place via = null;
		if (query != null) {
			from = query.getFromPlace();
			to = query.getToPlace();
			via = query.getViaPlace();
		}
		BusStop fromB = null;
		BusStop toB = null;
		BusStop viaB = null;
		if (from != null) {
			fromB = from.getBusStop();
		}
		if (to != null) {
			toB = to.getBusStop();
		}
		if (via != null) {
			viaB = via.getBusStop();
		}
		return exist(fromB, toB, viaB, from, to, via, query);
	}
	
	/**
	 * From and to come from the leg's operator, stop and pole codes, and each place is found from
	 * its bus stop's id. The via point still comes from the query.
	 */
	public boolean exist(RoutesResponce.LegJson leg, Query query){
		BusStop fromB = null;
		BusStop toB = null;
		Place from = null;
		Place to = null;
		Place via = null;
		if (leg != null) {
			fromB = busstopOperator.getBusstop(leg.getJigyosha_cd(), leg.getFtei_cd(), leg.getFhyo_cd());
		}
		if (leg != null) {
			toB = busstopOperator.getBusstop(leg.getJigyosha_cd(), leg.getTtei_cd(), leg.getThyo_cd());
		}
		if (fromB != null) {
			from = placeOperator.findPlace(fromB.getId());
		}
		if (toB != null) {
			to = placeOperator.findPlace(toB.getId());
		}
		if (query != null) {
			via = query.getViaPlace();
		}
		BusStop viaB = null;
		if (via != null) {
			viaB = via.getBusStop();
		}
		return exist(fromB, toB, viaB, from, to, via, query);
	}
		
	public boolean exist(BusStop fromBusstop, BusStop toBusstop, BusStop viaBusstop,
			Place fromPlace, Place toPlace, Place viaPlace, Query query){

        LOG.i("%s : %s", "fromBusstop",
        		fromBusstop == null ? "null" : (fromBusstop.getBusstopCd()+":"+fromBusstop.getId()+":"+fromBusstop.getJigyoshaCd()));
        LOG.i("%s : %s", "  toBusstop",
        		toBusstop == null ? "null" : (toBusstop.getBusstopCd()+":"+toBusstop.getId()+":"+toBusstop.getJigyoshaCd()));
        LOG.i("%s : %s", " viaBusstop",
        		viaBusstop == null ? "null" : (viaBusstop.getBusstopCd()+":"+viaBusstop.getId()+":"+viaBusstop.getJigyoshaCd()));
        LOG.i("%s : %s", "  fromPlace",
        		fromPlace == null ? "null" : (fromPlace.getBusstopCd()+":"+fromPlace.getBusstopId()+":"+fromPlace.getId()));
        LOG.i("%s : %s", "    toPlace",
        		toPlace == null ? "null" : (toPlace.getBusstopCd()+":"+toPlace.getBusstopId()+":"+toPlace.getId()));
        LOG.i("%s : %s", "   viaPlace",
        		viaPlace == null ? "null" : (viaPlace.getBusstopCd()+":"+viaPlace.getBusstopId()+":"+viaPlace.getId()));
        LOG.i("%s : %s", " resultType", query != null ? query.getResultType() : "null");

        // Bus-stop rows are tried first, and place rows only if no bus-stop row matches. Either
        // match counts as existing.
        Favorite favorite = getFavorite(fromBusstop, toBusstop, viaBusstop, query);
        LOG.i("%s : %b", "getFavorite(fromBusstop, toBusstop, viaBusstop, resultType)", favorite != null);
		if (favorite != null) {
			return true;
		}
		
        favorite = getFavorite(fromPlace, toPlace, viaPlace, query);
        LOG.i("%s : %b", "getFavorite(fromPlace,   toPlace,   viaPlace,   resultType)", favorite != null);
		return favorite != null;
	}
		
	public String getNameFromTo(Favorite favorite){
		boolean isPlace = "PLACE".equals(favorite.getDataType());
		return getNameFromTo(isPlace, favorite.getFromId(), favorite.getToId(), favorite.getViaId());		
	}

	public String getNameFromTo(boolean isPlace, Long fromId, Long toId, Long viaId){
		String from = getName(isPlace, fromId);
		String to = getName(isPlace, toId);
		// A via id of null or 0 is left out, giving "From ~ To". Otherwise the result is "From ~
		// Via ~ To".
		if (viaId != null && viaId.longValue() != 0) {
			String via = getName(isPlace, viaId);
			return TextUtils.join(" ~ ", new String[]{from, via, to});
		}
		return TextUtils.join(" ~ ", new String[]{from, to});
	}
	
	/**
	 * 時間の条件(相対日、始発・終電、出発・到着)のテキスト
	 */
	public String getConditionText(Favorite favorite){
		List<String> texts = new ArrayList<String>();
		if (!isRightnow(favorite)) {
			Long timeOffset = favorite.getTimeOffset();
			if (timeOffset != null) {
				// Offsets of two days or more show a day count from integer division, so 2.5 days
				// shows 2. Offsets from one day up to just under two show "tomorrow", and shorter
				// ones add no day text.
				if (timeOffset >= DateUtil.MILLI_IN_DAY * 2) {
					texts.add(app.getString(R.string.Key_Add_Favorite_With_Time_Days_After,
									timeOffset / DateUtil.MILLI_IN_DAY));
				}
				else if (timeOffset >= DateUtil.MILLI_IN_DAY){
					texts.add(app.getString(R.string.Key_Add_Favorite_With_Time_Tomorrow));
				}
			}
			// The clock time is rebuilt from the offset. It is only used for the departure and
			// arrival texts, not for first or last mode.
			Calendar timeSince = DateUtil.toCalendar(DateUtil.getTimeSince(timeOffset, false));
			String time = DateUtil.format(timeSince, DateUtil.FormatType.Time);
			if (favorite.getTimeMode() == NIWebAPIType.JKN_FIRSTLAST_FIRST) {
				texts.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_FirstMode));
			}
			else if (favorite.getTimeMode() == NIWebAPIType.JKN_FIRSTLAST_LAST) {
				texts.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_LastMode));
			}
			else {
				// Any flag other than arrival, including null, is shown as departure.
				if (NIWebAPIType.STIME_FLG_ARRIVAL.equals(favorite.getStimeFlg())) {
					texts.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_ArrivalMode_Choice, time));							
				}
				else {
					texts.add(app.getString(R.string.Key_ButtonTitle_DateAndTime_DepartureMode_Choice, time));
				}
			}
		}
		return TextUtils.join(" ", texts);
	}
	
	public String getShubetsuText(Favorite favorite, boolean isJapan){
		// Only the first operator type in the stored list is shown. An empty list gives "".
		SearchlistResponse.OperateType[] ots = SearchlistResponse.OperateType.fromJson(favorite.getOperateTypes());
		if (ots.length > 0) {
			SearchlistResponse.OperateType ot = ots[0];
			return isJapan ? ot.getOperate_name() : ot.getOperate_name_en();
		}
		return "";
	}
	
	public FavoriteAlarmItem newFavoriteAlarm(Favorite favorite){
		FavoriteAlarm2 fa = new FavoriteAlarm2();
		// Place-type routes are turned into bus-stop ids through each place's bus stop. A missing
		// place or a place with no bus stop becomes 0.
		if ("PLACE".equals(favorite.getDataType())) {
			PlaceDao placeDao = app.getDaoSession().getPlaceDao();
			Place fromPlace = placeDao.load(favorite.getFromId());
			Place toPlace = placeDao.load(favorite.getToId());
			Place viaPlace = placeDao.load(getViaId(favorite));
			fa.setFromId(fromPlace == null || fromPlace.getBusstopId() == null ? 0 : fromPlace.getBusstopId());
			fa.setToId(toPlace == null || toPlace.getBusstopId() == null ? 0 : toPlace.getBusstopId());
			fa.setViaId(viaPlace == null || viaPlace.getBusstopId() == null ? 0 : viaPlace.getBusstopId());
		}
		else {
			fa.setFromId(favorite.getFromId());
			fa.setToId(favorite.getToId());
			fa.setViaId(getViaId(favorite));
		}
		// The saved offset becomes the start time for departure searches and the end time for
		// arrival searches. With any other flag, neither time is set.
		if (NIWebAPIType.STIME_FLG_DEPARTURE.equals(favorite.getStimeFlg())) {
			fa.setStime(favorite.getTimeOffset());
		}
		else if (NIWebAPIType.STIME_FLG_ARRIVAL.equals(favorite.getStimeFlg())) {
			fa.setEtime(favorite.getTimeOffset());
		}
		// The item gets this operator, so it can reach the helpers and resources here.
		return new FavoriteAlarmItem(fa, this);
	}
	
	public String getAlarmConditionText(FavoriteAlarmItem fa){
		if (fa.getRepeat()) {
			ArrayList<String> es = new ArrayList<String>();
			if(fa.getMonday()){ es.add(app.getString(R.string.Mon)); }
			if(fa.getTuesday()){ es.add(app.getString(R.string.Tue)); }
			if(fa.getWednesday()){ es.add(app.getString(R.string.Wed)); }
			if(fa.getThursday()){ es.add(app.getString(R.string.Thu)); }
			if(fa.getFriday()){ es.add(app.getString(R.string.Fri)); }
			if(fa.getSaturday()){ es.add(app.getString(R.string.Sat)); }
			if(fa.getSunday()){ es.add(app.getString(R.string.Sun)); }
			// More than six entries means all seven days are ticked, shown as "every day". With no
			// days ticked, the join gives "".
			return es.size() > 6 ? app.getString(R.string.Favorite_Alarm_Repeat_Everyday)
									: TextUtils.join(", ", es);
		}
		else {
			return app.getString(R.string.once);
		}
	}
	
	public String getAlarmTimeText(FavoriteAlarmItem fa){
		Calendar sTime = fa.getStimeCalendar();
		String s = sTime != null ? DateUtil.format(sTime, DateUtil.FormatType.Time) : "";
		Calendar eTime = fa.getEtimeCalendar();
		String e = eTime != null ? DateUtil.format(eTime, DateUtil.FormatType.Time) : "";
		// A missing side stays blank, so only a start gives "08:00~". When both are missing, the
		// whole result is "".
		return TextUtils.isEmpty(s) && TextUtils.isEmpty(e) ? "" : String.format("%s~%s", s,e);
	}

	public String getAlarmEndDateText(FavoriteAlarm2 fa){
		// Without an alarm or an end date, no expiry text is shown.
		if (fa != null && fa.getEndDate() != null) {
			return app.getString(R.string.Favorite_Alarm_expire_at,
									DateUtil.format(fa.getEndDate(), DateUtil.FormatType.MonthDay));
		}
		else {
			return "";
		}
	}
	
	public Resources getResources(){
		return app.getResources();
	}
	
}
