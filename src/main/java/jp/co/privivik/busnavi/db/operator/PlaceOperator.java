/*
 * Manages Place rows, each pointing either at a bus stop by id and code or at a Location, with a
 * type that separates ordinary entries from the your-location entry. The create methods stamp
 * creation and use times, insert the row and request a backup. The getOrCreate methods first look
 * for an existing match through getExistPlace or getYourLocation. getRecents and getMyBusstops
 * return cursors for lists, filtered by keyword and by operator code with L-prefix rules for
 * operators 0001 and 0000. Display names come from the static getName.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusStopDao;
import jp.co.privivik.busnavi.db.Location;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.PlaceDao;
import jp.co.privivik.busnavi.util.Const;
import jp.co.privivik.busnavi.util.LocationUtil;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class PlaceOperator {

    /**
     * Type stored for bus stop and coordinate places; getExistPlace looks stops up under this
     * type.
     */
    private static final int TYPE_LEGACY = 0;
    /**
     * Type of the your-location place, which getRecents leaves out.
     */
    public static final int TYPE_YOUR_LOCATION = 1;
    /**
     * Maximum number of rows getRecents returns.
     */
    private static final int GET_RECENT_COUNT = 10;

    /**
     * LIKE pattern for bus stop codes beginning with L. getRecents excludes such codes for
     * operator 0001 and requires them for 0000.
     */
    private static final String WHERE_LANDMARK_LIKE = "L%";

    /**
     * Compares the stored Integer type with equals, so a null place or a null type counts as not
     * your location.
     */
    public static boolean isYourLocation(Place place) {
        if (place == null) return false;
        if (place.getPlaceType() == null) return false;
        return place.getPlaceType().equals(TYPE_YOUR_LOCATION);
    }

    /**
     * Order matters here. A your-location place gets the current-location text even if it also has
     * a stop; otherwise a stop name wins over a Location name, and anything else gets the
     * wrong-stop text. Each text depends on whether LocationUtil reports Japan.
     */
    public static String getName(Context context, Place place) {
        if (place == null) {
            return Const.getWrongBusStop(context, LocationUtil.isJapan(context));
        } else if (isYourLocation(place)) {
            return Const.getNowHere(context, LocationUtil.isJapan(context));
        }
        BusStop busStop = place.getBusStop();
        if (busStop != null) {
            return BusstopOperator.getName(context, busStop, LocationUtil.isJapan(context));
        }
        Location location = place.getLocation();
        if (location != null) {
            return location.getName();
        }
        return Const.getWrongBusStop(context, LocationUtil.isJapan(context));
    }

    /**
     * Returns null when the place has no Location, which getExistPlace treats as no match.
     */
    private static LatLng getLatLng(Place place) {
        if (place.getLocation() == null) return null;
        return new LatLng(place.getLocation().getLatitude(), place.getLocation().getLongitude());
    }

    private static PlaceOperator instance;

    AppImpl app = AppImpl.getInstance();
    /**
     * Other operator singletons, obtained once when this instance is built.
     */
    BusstopOperator busstopOperator = BusstopOperator.getInstance();
    LocationOperator locationOperator = LocationOperator.getInstance();

    private PlaceOperator(){
    }

    public synchronized static PlaceOperator getInstance() {
        if(instance == null) {
            instance = new PlaceOperator();
        }
        return instance;
    }

    public String getName(Place place) {
        return getName(app, place);
    }

    /**
     * Stores a reference to an existing stop by id and code as a legacy place; its creation and
     * use times start equal.
     */
    public long create(BusStop b) {
        Place entity = new Place();
        entity.setBusstopId(b.getId());
        entity.setBusstopCd(b.getBusstopCd());
        Date now = new Date();
        entity.setCreatedAt(now);
        entity.setUsedAt(now);
        entity.setPlaceType(TYPE_LEGACY);
        long id = app.getDaoSession().getPlaceDao().insert(entity);
        app.requestBackup();
        return id;
    }

    public long create(String jigyoshaCd, String busstopCd) {
        Place entity = new Place();
        // Resolves the stop from the operator and stop codes first; the stop must exist because
        // its id is read directly.
        entity.setBusstopId(busstopOperator.getBusstop(jigyoshaCd, busstopCd).getId());
        entity.setBusstopCd(busstopCd);
        Date now = new Date();
        entity.setCreatedAt(now);
        entity.setUsedAt(now);
        entity.setPlaceType(TYPE_LEGACY);
        long id = app.getDaoSession().getPlaceDao().insert(entity);
        app.requestBackup();
        return id;
    }

    public long createYourLocation(String name, String longName) {
        Place entity = new Place();
        LatLng dummy = new LatLng(0.0, 0.0);
        // Creates a Location named by the arguments at coordinates 0,0 and links it to a new place
        // of the your-location type. getOrCreateYourLocation calls this only when no such place
        // exists.
        entity.setLocationId(locationOperator.create(name, longName, dummy));
        Date now = new Date();
        entity.setCreatedAt(now);
        entity.setUsedAt(now);
        entity.setPlaceType(TYPE_YOUR_LOCATION);
        long id = app.getDaoSession().getPlaceDao().insert(entity);
        app.requestBackup();
        return id;
    }

    public long create(String name, String longName, LatLng latLng) {
        Place entity = new Place();
        // The Location is inserted first so its id can be stored on the place; each of the two
        // inserts goes with a backup request.
        entity.setLocationId(locationOperator.create(name, longName, latLng));
        Date now = new Date();
        entity.setCreatedAt(now);
        entity.setUsedAt(now);
        entity.setPlaceType(TYPE_LEGACY);
        long id = app.getDaoSession().getPlaceDao().insert(entity);
        app.requestBackup();
        return id;
    }

    /**
     * Returns -1 for a null stop, otherwise the id of an existing legacy place with the same stop
     * id and code, or the id of a newly created one.
     */
    public long getOrCreate(BusStop b) {
        if (b == null) {
            return -1;
        }
        Place place = getExistPlace(b);
        if (place != null) {
            return place.getId();
        }
        return create(b);
    }

    public long getOrCreate(String jigyoshaCd, String busstopCd) {
        return getOrCreate(busstopOperator.getBusstop(jigyoshaCd, busstopCd));
    }

    /**
     * The name arguments are used only when no your-location place exists yet; an existing one is
     * returned unchanged.
     */
    public long getOrCreateYourLocation(String name, String longName) {
        Place place = getYourLocation();
        if (place != null) {
            return place.getId();
        }
        return createYourLocation(name, longName);
    }

    public void update(Place place) {
        // Does not request a backup, unlike the create methods.
        app.getDaoSession().getPlaceDao().update(place);
    }

    /**
     * Returns the first place for the stop id regardless of type, or null.
     */
    public Place findPlace(Long busstopId) {
        return app.getDaoSession().getPlaceDao().queryBuilder().
                where(PlaceDao.Properties.BusstopId.eq(busstopId)).limit(1).unique();
    }

    public Place findPlace(LatLng point) {
        // Goes through the exact-coordinate Location lookup, so only a place whose Location has
        // exactly these coordinates is found.
        Location location = locationOperator.find(point);
        if (location == null) {
            return null;
        } else {
            return app.getDaoSession().getPlaceDao().queryBuilder().
                    where(PlaceDao.Properties.LocationId.eq(location.getId())).limit(1).unique();
        }
    }

    /**
     * The BusStop join is added only when a keyword or an operator 0001/0000 filter applies, so
     * only then do places without a matching stop drop out. The keyword is wrapped in % and bound
     * as a LIKE value, so a % or _ inside it acts as a wildcard. Results exclude the your-location
     * place and come newest createdAt first, at most GET_RECENT_COUNT rows.
     */
    public Cursor getRecents(String jigyoshaCd, String constraint) {
        QueryBuilder<Place> b = app.getDaoSession().getPlaceDao().queryBuilder();
        if (!TextUtils.isEmpty(constraint) ||
                "0001".equals(jigyoshaCd) ||
                "0000".equals(jigyoshaCd)) {
            Join<Place, BusStop> j = b.join(PlaceDao.Properties.BusstopId, BusStop.class);
            if (!TextUtils.isEmpty(constraint)) {
                // In Japan the keyword matches Name or NameYomi; elsewhere it matches only
                // NameRomaji.
                if (LocationUtil.isJapan(app.getApplicationContext())) {
                    j.whereOr(BusStopDao.Properties.Name.like("%" + constraint + "%"),
                            BusStopDao.Properties.NameYomi.like("%" + constraint + "%"));
                } else {
                    j.where(BusStopDao.Properties.NameRomaji.like("%" + constraint + "%"));
                }
            }
            if("0001".equals(jigyoshaCd)) {
                // ランドマークマーカーを除外
                String pattern = String.format("%s.%s not like '%s'", j.getTablePrefix(), BusStopDao.Properties.BusstopCd.columnName, WHERE_LANDMARK_LIKE);
                // The NOT LIKE is written as raw SQL with the join's table prefix so it applies to
                // the joined BUS_STOP code column.
                WhereCondition cond = new WhereCondition.StringCondition(pattern);
                j.where(cond);
                j.where(BusStopDao.Properties.JigyoshaCd.in(Lists.newArrayList("0001", "0003", "0000")));
            } else if("0000".equals(jigyoshaCd)) {
                j.where(BusStopDao.Properties.BusstopCd.like(WHERE_LANDMARK_LIKE));
            }
        }
        return b.where(PlaceDao.Properties.PlaceType.notEq(TYPE_YOUR_LOCATION)).
                orderDesc(PlaceDao.Properties.CreatedAt).limit(GET_RECENT_COUNT).
                buildCursor().query();
    }

    /**
     * Decides whether the single place placeId passes the keyword and operator filter. If it does,
     * returns a cursor over that PLACE row; otherwise returns null. placeId must parse as a long,
     * and jigyoshaCd must be non-null.
     */
    public Cursor getMyBusstops(String jigyoshaCd, String keyword, String placeId) {

        StringBuilder whereClause = new StringBuilder();

        Place placeEntity = getPlace(Long.parseLong(placeId));
        // With a keyword and an operator other than 0000, a stop place matches when its Name or
        // NameYomi contains the keyword, and a Location place matches on its name. String contains
        // is case-sensitive, so 'Eki' does not match 'eki'.
        if(!TextUtils.isEmpty(keyword) && !jigyoshaCd.equals("0000")){
            if (placeEntity.getBusStop() != null) {
                if (placeEntity.getBusStop().getName().contains(keyword) ||
                        placeEntity.getBusStop().getNameYomi().contains(keyword)) {
                    if (!TextUtils.isEmpty(whereClause)) {
                        whereClause.append(" OR ");
                    }
                    whereClause.append(PlaceDao.Properties.Id.columnName);
                    whereClause.append(" = ");
                    whereClause.append(placeId);
                }
            } else if (placeEntity.getLocation() != null) {
                if (placeEntity.getLocation().getName().contains(keyword)) {
                    if (!TextUtils.isEmpty(whereClause)) {
                        whereClause.append(" OR ");
                    }
                    whereClause.append(PlaceDao.Properties.Id.columnName);
                    whereClause.append(" = ");
                    whereClause.append(placeId);
                }
            }
        }else if(!TextUtils.isEmpty(keyword) && jigyoshaCd.equals("0000")){
            // Operator 0000 with a keyword accepts only stops of operator 0000 whose code starts
            // with L and whose Name or NameYomi contains the keyword; places without a stop are
            // rejected.
            BusStop busStopEntity = getPlace(Long.parseLong(placeId)).getBusStop();
            if(busStopEntity != null){
                if(busStopEntity.getJigyoshaCd().equals("0000")){
                    if(busStopEntity.getBusstopCd().startsWith("L")){
                        if(busStopEntity.getName().contains(keyword) ||
                                busStopEntity.getNameYomi().contains(keyword)    ){
                            if (!TextUtils.isEmpty(whereClause)) {
                                whereClause.append(" OR ");
                            }
                            whereClause.append(PlaceDao.Properties.Id.columnName);
                            whereClause.append(" = ");
                            whereClause.append(placeId);
                        }
                    }
                }
            }
        }else if(TextUtils.isEmpty(keyword) && jigyoshaCd.equals("0000")){
            // Operator 0000 without a keyword accepts any L-prefixed stop of operator 0000, e.g.
            // code L12 under 0000 passes but code 123 does not.
            BusStop busStopEntity = getPlace(Long.parseLong(placeId)).getBusStop();
            if(busStopEntity != null){
                if(busStopEntity.getJigyoshaCd().equals("0000")){
                    if(busStopEntity.getBusstopCd().startsWith("L")){
                        if (!TextUtils.isEmpty(whereClause)) {
                            whereClause.append(" OR ");
                        }
                        whereClause.append(PlaceDao.Properties.Id.columnName);
                        whereClause.append(" = ");
                        whereClause.append(placeId);

                    }
                }
            }
        }else {
                // Any other operator with no keyword accepts the place unconditionally.
                if (!TextUtils.isEmpty(whereClause)) {
                    whereClause.append(" OR ");
                }
                whereClause.append(PlaceDao.Properties.Id.columnName);
                whereClause.append(" = ");
                whereClause.append(placeId);
        }

        // An empty clause means the place was filtered out.
        if(TextUtils.isEmpty(whereClause)){
            return null;
        }

        PlaceDao dao = getPlaceDao();
        final SQLiteDatabase db = (SQLiteDatabase)dao.getDatabase().getRawDatabase();
        // The clause holds at most one id comparison, so the cursor has zero or one row.
        Cursor cursor = db.query("PLACE", dao.getAllColumns(),
                whereClause.toString(), null, null, null, null);

        return cursor;
    }

    private PlaceDao getPlaceDao() {
        return app.getDaoSession().getPlaceDao();
    }

    /**
     * Matches stop code, stop id and type together, so a place with the same id but another code
     * is not reused.
     */
    private Place getExistPlace(Long busstopId, String busstopCd, Integer placeType) {
        return getOne(getPlaceDao().queryBuilder().where(
                PlaceDao.Properties.BusstopCd.eq(busstopCd),
                PlaceDao.Properties.BusstopId.eq(busstopId),
                PlaceDao.Properties.PlaceType.eq(placeType)
                ));
    }

    /**
     * Limits the query to one row and returns it, or null when there are no rows.
     */
    private Place getOne(QueryBuilder<Place> qb) {
        List<Place> results = qb.limit(1).list();
        if (results.size() == 0) return null;
        else return results.get(0);
    }

    /**
     * Returns the first place of the your-location type, or null.
     */
    public Place getYourLocation() {
        return getOne(getPlaceDao().queryBuilder().where(
                PlaceDao.Properties.PlaceType.eq(TYPE_YOUR_LOCATION)
                ));
    }

    public Place getExistPlace(BusStop b) {
        // Stops are looked up as legacy places, matching the type that create stores.
        return getExistPlace(b.getId(), b.getBusstopCd(), TYPE_LEGACY);
    }

    /**
     * Checks the kinds in order: your-location, then bus stop when both stop fields are set, then
     * Location coordinates. Returns null when no kind applies or nothing matches.
     */
    public Place getExistPlace(Place place) {
        if (isYourLocation(place)) {
            return getYourLocation();
        }
        if (place.getBusstopCd() != null && place.getBusstopId() != null) {
            return getExistPlace(place.getBusstopId(), place.getBusstopCd(), TYPE_LEGACY);
        }
        LatLng latLng = getLatLng(place);
        if (latLng == null) return null;
        Location location = locationOperator.find(latLng);
        if (location == null) return null;
        return getOne(getPlaceDao().queryBuilder().where(
                PlaceDao.Properties.LocationId.eq(location.getId())
                ));
    }

    /**
     * Deletes, one row at a time, every place that references each stop's id; places pointing at
     * Locations are untouched and no backup is requested.
     */
    public void delete(Collection<BusStop> busStops) {
        PlaceDao dao = app.getDaoSession().getPlaceDao();
        for (BusStop busStop : busStops) {
            List<Place> deleted = dao.queryBuilder().where(PlaceDao.Properties.BusstopId.eq(busStop.getId())).list();
            if (deleted == null) continue;
            for (Place place : deleted) {
                dao.delete(place);
            }
        }
    }

    public void delete(Place place) {
        app.getDaoSession().getPlaceDao().delete(place);
    }

    /**
     * Loads by primary key; returns null if no row has this id.
     */
    public Place getPlace(Long placeId) {
        return app.getDaoSession().getPlaceDao().load(placeId);
    }

    /**
     * Returns all places, highest id first.
     */
    public List<Place> getPlaces() {
        return app.getDaoSession().getPlaceDao().queryBuilder().orderDesc(PlaceDao.Properties.Id).list();
    }
}
