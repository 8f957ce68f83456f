/*
 * Maps FavoriteAlarm2 entities to rows of one SQLite table with a long primary key and eight
 * further columns. Writes go through bindValues, which binds each non-null field to its 1-based
 * parameter and leaves nulls unbound so they are stored as NULL. Reads go through readKey and
 * readEntity, which take the columns in the same order starting at a cursor offset. Dates travel
 * as epoch milliseconds. After an insert the new row id is written back into the entity, which is
 * how hasKey and getKey later see it.
 */
package jp.co.privivik.busnavi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FAVORITE_ALARM2".
*/
public class FavoriteAlarm2Dao extends AbstractDao<FavoriteAlarm2, Long> {

    /**
     * createTable and dropTable spell the table name out themselves, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "FAVORITE_ALARM2";

    /**
     * Properties of entity FavoriteAlarm2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match both the column order in createTable and the cursor offsets in
         * readEntity; only Id is the primary key, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReserveId = new Property(1, String.class, "reserveId", false, "RESERVE_ID");
        public final static Property EndDate = new Property(2, Date.class, "endDate", false, "END_DATE");
        public final static Property FromId = new Property(3, Long.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(4, Long.class, "toId", false, "TO_ID");
        public final static Property ViaId = new Property(5, Long.class, "viaId", false, "VIA_ID");
        public final static Property Stime = new Property(6, Long.class, "stime", false, "STIME");
        public final static Property Etime = new Property(7, Long.class, "etime", false, "ETIME");
        public final static Property Conditions = new Property(8, String.class, "conditions", false, "CONDITIONS");
    }


    /**
     * Builds the DAO without an owning session; DaoSession uses the two-argument form.
     */
    public FavoriteAlarm2Dao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteAlarm2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, an existing table is left alone instead of making the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_ALARM2\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RESERVE_ID\" TEXT," + // 1: reserveId
                "\"END_DATE\" INTEGER," + // 2: endDate
                "\"FROM_ID\" INTEGER," + // 3: fromId
                "\"TO_ID\" INTEGER," + // 4: toId
                "\"VIA_ID\" INTEGER," + // 5: viaId
                "\"STIME\" INTEGER," + // 6: stime
                "\"ETIME\" INTEGER," + // 7: etime
                "\"CONDITIONS\" TEXT);"); // 8: conditions
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_ALARM2\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteAlarm2 entity) {
        // Clearing first matters because the statement is reused: without it a null field would
        // keep the value bound for the previous entity.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite assigns the next rowid to the INTEGER PRIMARY KEY
        // column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String reserveId = entity.getReserveId();
        if (reserveId != null) {
            stmt.bindString(2, reserveId);
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds the Date from the same
            // number.
            stmt.bindLong(3, endDate.getTime());
        }
 
        Long fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindLong(4, fromId);
        }
 
        Long toId = entity.getToId();
        if (toId != null) {
            stmt.bindLong(5, toId);
        }
 
        Long viaId = entity.getViaId();
        if (viaId != null) {
            stmt.bindLong(6, viaId);
        }
 
        Long stime = entity.getStime();
        if (stime != null) {
            stmt.bindLong(7, stime);
        }
 
        Long etime = entity.getEtime();
        if (etime != null) {
            stmt.bindLong(8, etime);
        }
 
        String conditions = entity.getConditions();
        if (conditions != null) {
            stmt.bindString(9, conditions);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteAlarm2 entity) {
        // Same binding as the DatabaseStatement version, for the platform statement type; a change
        // to one has to be repeated in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String reserveId = entity.getReserveId();
        if (reserveId != null) {
            stmt.bindString(2, reserveId);
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(3, endDate.getTime());
        }
 
        Long fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindLong(4, fromId);
        }
 
        Long toId = entity.getToId();
        if (toId != null) {
            stmt.bindLong(5, toId);
        }
 
        Long viaId = entity.getViaId();
        if (viaId != null) {
            stmt.bindLong(6, viaId);
        }
 
        Long stime = entity.getStime();
        if (stime != null) {
            stmt.bindLong(7, stime);
        }
 
        Long etime = entity.getEtime();
        if (etime != null) {
            stmt.bindLong(8, etime);
        }
 
        String conditions = entity.getConditions();
        if (conditions != null) {
            stmt.bindString(9, conditions);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; a NULL there yields null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FavoriteAlarm2 readEntity(Cursor cursor, int offset) {
        // offset allows reading from a cursor that has other columns first, for example offset 3
        // reads the id from column 3 and conditions from column 11.
        FavoriteAlarm2 entity = new FavoriteAlarm2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // reserveId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // endDate
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fromId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // toId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // viaId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // stime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // etime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // conditions
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FavoriteAlarm2 entity, int offset) {
        // Overwrites every field of an existing entity, setting a field to null wherever its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReserveId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEndDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setFromId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setToId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setViaId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEtime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setConditions(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FavoriteAlarm2 entity, long rowId) {
        // Example: an insert that SQLite gives row id 42 sets the entity's id to 42, so later
        // updates and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FavoriteAlarm2 entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(FavoriteAlarm2 entity) {
        // True once an id exists, whether the caller set it or it was written back after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
