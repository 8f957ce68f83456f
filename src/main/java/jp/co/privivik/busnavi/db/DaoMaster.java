/*
 * greenDAO master for a database at schema version 16 that knows eleven DAOs: it creates or drops
 * all their tables, supplies SQLite open helpers and builds DaoSession objects. The constructor
 * registers each DAO class, and every new session is built from the resulting config map. A DAO
 * therefore has to appear in the constructor as well as in createAllTables and dropAllTables.
 * OpenHelper creates the tables for a new database file, while DevOpenHelper handles a version
 * change by dropping and recreating every table, losing the stored rows.
 */
package jp.co.privivik.busnavi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Knows all DAOs of schema version 16 and creates sessions for them.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper and to the base master; raising it sends an existing database
     * through onUpgrade, which in DevOpenHelper empties every table.
     */
    public static final int SCHEMA_VERSION = 16;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        RosenStepDao.createTable(db, ifNotExists);
        RouteDao.createTable(db, ifNotExists);
        ResultDao.createTable(db, ifNotExists);
        BusStopDao.createTable(db, ifNotExists);
        PlaceDao.createTable(db, ifNotExists);
        QueryDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
        HyochuDao.createTable(db, ifNotExists);
        RosenDao.createTable(db, ifNotExists);
        FavoriteAlarm2Dao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // ifExists true lets the drop run against a database where some tables were never created.
        RosenStepDao.dropTable(db, ifExists);
        RouteDao.dropTable(db, ifExists);
        ResultDao.dropTable(db, ifExists);
        BusStopDao.dropTable(db, ifExists);
        PlaceDao.dropTable(db, ifExists);
        QueryDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        FavoriteDao.dropTable(db, ifExists);
        HyochuDao.dropTable(db, ifExists);
        RosenDao.dropTable(db, ifExists);
        FavoriteAlarm2Dao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is workable here because onCreate runs only for a database file that has no
            // schema yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i(
                    "greenDAO",
                    "Upgrading schema from version "
                            + oldVersion
                            + " to "
                            + newVersion
                            + " by dropping all tables");
            dropAllTables(db, true);
            // Recreates the now-empty tables at the new version after the drop.
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and runs onCreate or onUpgrade as needed before
        // the session is built.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform SQLiteDatabase in greenDAO's Database interface, so both constructors
        // share the registration code.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(RosenStepDao.class);
        registerDaoClass(RouteDao.class);
        registerDaoClass(ResultDao.class);
        registerDaoClass(BusStopDao.class);
        registerDaoClass(PlaceDao.class);
        registerDaoClass(QueryDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(HyochuDao.class);
        registerDaoClass(RosenDao.class);
        registerDaoClass(FavoriteAlarm2Dao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session identity scope, loading the same row twice within one session returns
        // the same cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick another scope, such as None, to skip entity caching.
        return new DaoSession(db, type, daoConfigMap);
    }
}
