/*
 * Maps Rosen entities to the ROSEN table for greenDAO. Properties gives each field its column name
 * and position, and the same position is used throughout. bindValues binds field n at parameter
 * n+1, readEntity reads it at cursor column offset+n, and createTable declares the columns in that
 * order. After a load or insert, attachEntity gives the entity this DAO's DaoSession so it can
 * resolve its RosenStep list and persist itself.
 */
package jp.co.privivik.busnavi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROSEN".
 */
public class RosenDao extends AbstractDao<Rosen, Long> {

    public static final String TABLENAME = "ROSEN";

    /**
     * Properties of entity Rosen.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; it must agree with createTable, the bind
         * indexes and the cursor offsets below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kaiseibi = new Property(1, String.class, "kaiseibi", false, "KAISEIBI");
        public final static Property JigyoshaCd = new Property(2, String.class, "jigyoshaCd", false, "JIGYOSHA_CD");
        public final static Property KeitoCd = new Property(3, String.class, "keitoCd", false, "KEITO_CD");
        public final static Property YobiCd = new Property(4, String.class, "yobiCd", false, "YOBI_CD");
        public final static Property JikokuIndex = new Property(5, String.class, "jikokuIndex", false, "JIKOKU_INDEX");
    }

    /**
     * Null when built with the single-argument constructor, in which case entities attached here
     * stay detached.
     */
    private DaoSession daoSession;


    public RosenDao(DaoConfig config) {
        super(config);
    }
    
    public RosenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "ROSEN" (...), so
        // running it on an existing database is not an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ROSEN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KAISEIBI\" TEXT," + // 1: kaiseibi
                "\"JIGYOSHA_CD\" TEXT," + // 2: jigyoshaCd
                "\"KEITO_CD\" TEXT," + // 3: keitoCd
                "\"YOBI_CD\" TEXT," + // 4: yobiCd
                "\"JIKOKU_INDEX\" TEXT);"); // 5: jikokuIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROSEN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Rosen entity) {
        // The statement is reused between entities; clearing first keeps a previous entity's value
        // from staying bound where this entity's field is null and skipped.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so on insert SQLite assigns the INTEGER PRIMARY KEY itself.
            stmt.bindLong(1, id);
        }
 
        String kaiseibi = entity.getKaiseibi();
        if (kaiseibi != null) {
            stmt.bindString(2, kaiseibi);
        }
 
        String jigyoshaCd = entity.getJigyoshaCd();
        if (jigyoshaCd != null) {
            stmt.bindString(3, jigyoshaCd);
        }
 
        String keitoCd = entity.getKeitoCd();
        if (keitoCd != null) {
            stmt.bindString(4, keitoCd);
        }
 
        String yobiCd = entity.getYobiCd();
        if (yobiCd != null) {
            stmt.bindString(5, yobiCd);
        }
 
        String jikokuIndex = entity.getJikokuIndex();
        if (jikokuIndex != null) {
            stmt.bindString(6, jikokuIndex);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Rosen entity) {
        // Same bindings for a raw Android SQLiteStatement; both overloads must change together
        // when a column changes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String kaiseibi = entity.getKaiseibi();
        if (kaiseibi != null) {
            stmt.bindString(2, kaiseibi);
        }
 
        String jigyoshaCd = entity.getJigyoshaCd();
        if (jigyoshaCd != null) {
            stmt.bindString(3, jigyoshaCd);
        }
 
        String keitoCd = entity.getKeitoCd();
        if (keitoCd != null) {
            stmt.bindString(4, keitoCd);
        }
 
        String yobiCd = entity.getYobiCd();
        if (yobiCd != null) {
            stmt.bindString(5, yobiCd);
        }
 
        String jikokuIndex = entity.getJikokuIndex();
        if (jikokuIndex != null) {
            stmt.bindString(6, jikokuIndex);
        }
    }

    @Override
    protected final void attachEntity(Rosen entity) {
        // Gives the entity this DAO's session, which getRosenStepList and delete, update and
        // refresh need.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where ROSEN's columns begin in the cursor row; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Rosen readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its Properties position, with SQL NULL becoming a
        // null field; with offset 0, KEITO_CD comes from column 3.
        Rosen entity = new Rosen( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // kaiseibi
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jigyoshaCd
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // keitoCd
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // yobiCd
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // jikokuIndex
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Rosen entity, int offset) {
        // Same mapping, filling an existing instance in place instead of creating one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKaiseibi(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJigyoshaCd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKeitoCd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYobiCd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJikokuIndex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Rosen entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it aliases SQLite's rowid; writing rowId back keys the
        // entity for a later update or delete.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Rosen entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Rosen entity) {
        // Unlike getKey, entity must not be null; a null id means not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true enables update and refresh for this table.
        return true;
    }
    
}
