/*
 * Opens the app's SQLite file through the greenDAO open helper, creating every table on a fresh
 * install and migrating older schema versions step by step. The constructor opens a writable
 * database at once, so creation or upgrade runs as soon as the helper is built. The DaoMaster and
 * DaoSession are then created lazily from that one handle and cached, so callers share a single
 * session. An upgrade enters the switch at the stored version and falls through every later case.
 */
package jp.co.privivik.busnavi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.util.LOG;

import org.greenrobot.greendao.database.StandardDatabase;

public class DatabaseHelper extends DaoMaster.OpenHelper {
	public static final String DATABASE_NAME = "app.db";
	/**
	 * Cached handles: each is created on first request and reused afterwards.
	 */
	private SQLiteDatabase db = null;
	private DaoMaster daoMaster = null;
	private DaoSession daoSession = null;
	
	private Context context;

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_NAME, factory);
		this.context = context;
	    // Opening here makes onCreate or onUpgrade run during construction; context is assigned
	    // first because onUpgrade reads preferences through it.
	    getDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StandardDatabase stddb = new StandardDatabase(db);

		// Passing true makes each create skip a table that already exists instead of failing.
		BusStopDao.createTable(stddb, true);
		HyochuDao.createTable(stddb, true);
		QueryDao.createTable(stddb, true);
		LocationDao.createTable(stddb, true);
		PlaceDao.createTable(stddb, true);
		RouteDao.createTable(stddb, true);
		ResultDao.createTable(stddb, true);
		RosenDao.createTable(stddb, true);
		RosenStepDao.createTable(stddb, true);
		FavoriteDao.createTable(stddb, true);

		FavoriteAlarm2Dao.createTable(stddb, true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LOG.i("Upgrading schema from version %d to %d", oldVersion, newVersion);

		BusInfoPrefs pref = BusInfoPrefs.getInstance(context);

		// Each step falls through so that all later migrations are applied too
		switch (oldVersion) {
		case 1:
		case 2:
			// Example: an upgrade from version 2 sets this flag, then applies every block from
			// case 3 through case 13 before the break.
			pref.setInitilize1012(true);

		case 3:
		{
			String table = "LOCATION";
			LOG.i("execSQL: ALTER TABLE %s ADD 'LONG_NAME' TEXT", table);
			db.execSQL("ALTER TABLE " + table + " ADD 'LONG_NAME' TEXT");
		}
		case 4:
		case 5:
		{
			db.execSQL("ALTER TABLE Query ADD result_type INTEGER");
			db.execSQL("ALTER TABLE Favorite ADD result_type INTEGER");
			// Existing rows get 0 here because a column added by ALTER TABLE starts out NULL.
			db.execSQL("update Query set result_type = 0");
			db.execSQL("update Favorite set result_type = 0");
		}
		case 6:
		{
			db.execSQL("ALTER TABLE Favorite ADD name TEXT");
		}
		case 7:
		{
			db.execSQL("ALTER TABLE Place ADD place_type INTEGER");
			db.execSQL("update Place set place_type = 0");
		}
		case 8:
		{
			db.execSQL("ALTER TABLE Query ADD time_mode INTEGER");
			db.execSQL("UPDATE Query SET time_mode = 0");
		}
		case 9:
		{
			db.execSQL("ALTER TABLE Query ADD operate_types TEXT");
		}
		case 10:
		{
			db.execSQL("ALTER TABLE Query ADD stime_flg INTEGER");
			db.execSQL("UPDATE Query SET stime_flg = 1");

			db.execSQL("ALTER TABLE Favorite ADD time_offset INTEGER");
			db.execSQL("ALTER TABLE Favorite ADD time_mode INTEGER");
			db.execSQL("ALTER TABLE Favorite ADD stime_flg INTEGER");
			db.execSQL("ALTER TABLE Favorite ADD operate_types TEXT");
			db.execSQL("UPDATE Favorite SET time_offset = NULL, time_mode = 0, stime_flg = 1, operate_types = '[]'");
		}
		case 11:
		{
			db.execSQL("ALTER TABLE `Query` ADD VIA_PLACE_ID INTEGER");
			db.execSQL("UPDATE `Query` SET VIA_PLACE_ID = 0");
			db.execSQL("ALTER TABLE Favorite ADD VIA_ID INTEGER");
			db.execSQL("UPDATE Favorite SET VIA_ID = 0");

			// 既存経路情報全削除
			clearRosen(db);
		}
		case 12:
		case 13:
		{
			//お気に入りアラーム
			FavoriteAlarm2Dao.createTable(new StandardDatabase(db), true);
			// This break is the only stop in the fall-through chain; an old version of 14 or above
			// lands in default and changes nothing.
			break;
		}
		default:
			break;
		}
	}

	public SQLiteDatabase getDatabase() {
	    if (db == null) {
	        db = getWritableDatabase();
	    }
	    return db;
	}

	public DaoMaster getDaoMaster() {
	    if (daoMaster == null) {
	        daoMaster = new DaoMaster(getDatabase());
	    }
	    return daoMaster;
	}

	public DaoSession getDaoSession() {
	    if (daoSession == null) {
	        daoSession = getDaoMaster().newSession();
	    }
	    return daoSession;
	}

	/**
	 * 経路情報全削除
	 */
	void clearRosen(SQLiteDatabase db) {
		// Dropping and recreating both tables deletes all their rows while keeping the current
		// schema.
		StandardDatabase stddb = new StandardDatabase(db);
		RosenStepDao.dropTable(stddb, true);
		RosenStepDao.createTable(stddb, true);
		RosenDao.dropTable(stddb, true);
		RosenDao.createTable(stddb, true);
	}

}
