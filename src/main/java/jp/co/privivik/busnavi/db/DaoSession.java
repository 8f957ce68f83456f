/*
 * Builds one greenDAO session over a database: for every entity DAO it takes that DAO's config
 * from the supplied map, clones it, gives the clone an identity scope of the requested type, then
 * constructs the DAO with this session and registers it under its entity class. Because the
 * configs are clones, the scopes sit on this session's copies rather than on the map's shared
 * configs. clear() empties only these copies. The getters hand out the DAOs built in the
 * constructor, which stay fixed for the session's lifetime.
 */
package jp.co.privivik.busnavi.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-DAO configs cloned from the map; they hold this session's identity scopes and are what
     * clear() empties.
     */
    private final DaoConfig rosenStepDaoConfig;
    private final DaoConfig routeDaoConfig;
    private final DaoConfig resultDaoConfig;
    private final DaoConfig busStopDaoConfig;
    private final DaoConfig placeDaoConfig;
    private final DaoConfig queryDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig hyochuDaoConfig;
    private final DaoConfig rosenDaoConfig;
    private final DaoConfig favoriteAlarm2DaoConfig;

    private final RosenStepDao rosenStepDao;
    private final RouteDao routeDao;
    private final ResultDao resultDao;
    private final BusStopDao busStopDao;
    private final PlaceDao placeDao;
    private final QueryDao queryDao;
    private final LocationDao locationDao;
    private final FavoriteDao favoriteDao;
    private final HyochuDao hyochuDao;
    private final RosenDao rosenDao;
    private final FavoriteAlarm2Dao favoriteAlarm2Dao;

    /**
     * Each DAO class must have an entry in daoConfigMap; a missing one makes get return null and
     * the clone call throw NullPointerException, so no session is built. The type decides how
     * loaded entities are cached, for example IdentityScopeType.None for no caching.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope on this session's copy instead of on
        // the config held in the map.
        rosenStepDaoConfig = daoConfigMap.get(RosenStepDao.class).clone();
        rosenStepDaoConfig.initIdentityScope(type);

        routeDaoConfig = daoConfigMap.get(RouteDao.class).clone();
        routeDaoConfig.initIdentityScope(type);

        resultDaoConfig = daoConfigMap.get(ResultDao.class).clone();
        resultDaoConfig.initIdentityScope(type);

        busStopDaoConfig = daoConfigMap.get(BusStopDao.class).clone();
        busStopDaoConfig.initIdentityScope(type);

        placeDaoConfig = daoConfigMap.get(PlaceDao.class).clone();
        placeDaoConfig.initIdentityScope(type);

        queryDaoConfig = daoConfigMap.get(QueryDao.class).clone();
        queryDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        hyochuDaoConfig = daoConfigMap.get(HyochuDao.class).clone();
        hyochuDaoConfig.initIdentityScope(type);

        rosenDaoConfig = daoConfigMap.get(RosenDao.class).clone();
        rosenDaoConfig.initIdentityScope(type);

        favoriteAlarm2DaoConfig = daoConfigMap.get(FavoriteAlarm2Dao.class).clone();
        favoriteAlarm2DaoConfig.initIdentityScope(type);

        // DAOs are constructed only after every config has its scope, and each receives this
        // session as its owner.
        rosenStepDao = new RosenStepDao(rosenStepDaoConfig, this);
        routeDao = new RouteDao(routeDaoConfig, this);
        resultDao = new ResultDao(resultDaoConfig, this);
        busStopDao = new BusStopDao(busStopDaoConfig, this);
        placeDao = new PlaceDao(placeDaoConfig, this);
        queryDao = new QueryDao(queryDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        hyochuDao = new HyochuDao(hyochuDaoConfig, this);
        rosenDao = new RosenDao(rosenDaoConfig, this);
        favoriteAlarm2Dao = new FavoriteAlarm2Dao(favoriteAlarm2DaoConfig, this);

        // Registration lets the inherited entity-level methods such as insert or load pick the DAO
        // from an entity's class; an entity class not registered here has no DAO in this session.
        registerDao(RosenStep.class, rosenStepDao);
        registerDao(Route.class, routeDao);
        registerDao(Result.class, resultDao);
        registerDao(BusStop.class, busStopDao);
        registerDao(Place.class, placeDao);
        registerDao(Query.class, queryDao);
        registerDao(Location.class, locationDao);
        registerDao(Favorite.class, favoriteDao);
        registerDao(Hyochu.class, hyochuDao);
        registerDao(Rosen.class, rosenDao);
        registerDao(FavoriteAlarm2.class, favoriteAlarm2Dao);
    }
    
    /**
     * Empties every config's identity cache, so later loads read rows from the database again
     * instead of returning cached instances; stored data is not changed.
     */
    public void clear() {
        rosenStepDaoConfig.clearIdentityScope();
        routeDaoConfig.clearIdentityScope();
        resultDaoConfig.clearIdentityScope();
        busStopDaoConfig.clearIdentityScope();
        placeDaoConfig.clearIdentityScope();
        queryDaoConfig.clearIdentityScope();
        locationDaoConfig.clearIdentityScope();
        favoriteDaoConfig.clearIdentityScope();
        hyochuDaoConfig.clearIdentityScope();
        rosenDaoConfig.clearIdentityScope();
        favoriteAlarm2DaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same instance on every call, the one built in the constructor.
     */
    public RosenStepDao getRosenStepDao() {
        return rosenStepDao;
    }

    public RouteDao getRouteDao() {
        return routeDao;
    }

    public ResultDao getResultDao() {
        return resultDao;
    }

    public BusStopDao getBusStopDao() {
        return busStopDao;
    }

    public PlaceDao getPlaceDao() {
        return placeDao;
    }

    public QueryDao getQueryDao() {
        return queryDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public HyochuDao getHyochuDao() {
        return hyochuDao;
    }

    public RosenDao getRosenDao() {
        return rosenDao;
    }

    public FavoriteAlarm2Dao getFavoriteAlarm2Dao() {
        return favoriteAlarm2Dao;
    }

}
