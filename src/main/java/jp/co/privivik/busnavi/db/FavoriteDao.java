/*
 * Maps the Favorite entity to the FAVORITE table for greenDAO's AbstractDao. Each column's
 * Property ordinal is its position in the CREATE TABLE statement, the bind index is that ordinal
 * plus one, and reads use the cursor offset plus that ordinal. createTable and dropTable manage
 * the schema. The two bindValues methods, used for writing, and the two readEntity methods, used
 * for reading, must keep this order in sync. The primary key is the nullable id, which is filled
 * in after an insert.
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
 * DAO for table "FAVORITE".
*/
public class FavoriteDao extends AbstractDao<Favorite, Long> {

    /**
     * Table name shared with the SQL in createTable and dropTable.
     */
    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity Favorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 here must match the column order in createTable, the bind indexes in
         * bindValues and the offsets in readEntity; only Id is the primary key, stored in column
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sequence = new Property(1, Integer.class, "sequence", false, "SEQUENCE");
        public final static Property DataType = new Property(2, String.class, "dataType", false, "DATA_TYPE");
        public final static Property FromId = new Property(3, Long.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(4, Long.class, "toId", false, "TO_ID");
        public final static Property ViaId = new Property(5, Long.class, "viaId", false, "VIA_ID");
        public final static Property TimeOffset = new Property(6, Long.class, "timeOffset", false, "TIME_OFFSET");
        public final static Property TimeMode = new Property(7, Integer.class, "timeMode", false, "TIME_MODE");
        public final static Property StimeFlg = new Property(8, Integer.class, "stimeFlg", false, "STIME_FLG");
        public final static Property OperateTypes = new Property(9, String.class, "operateTypes", false, "OPERATE_TYPES");
        public final static Property ResultType = new Property(10, Integer.class, "resultType", false, "RESULT_TYPE");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
    }


    public FavoriteDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating an already existing table succeeds without error instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is an INTEGER PRIMARY KEY, so SQLite fills it from the rowid when an insert leaves
        // it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SEQUENCE\" INTEGER," + // 1: sequence
                "\"DATA_TYPE\" TEXT," + // 2: dataType
                "\"FROM_ID\" INTEGER," + // 3: fromId
                "\"TO_ID\" INTEGER," + // 4: toId
                "\"VIA_ID\" INTEGER," + // 5: viaId
                "\"TIME_OFFSET\" INTEGER," + // 6: timeOffset
                "\"TIME_MODE\" INTEGER," + // 7: timeMode
                "\"STIME_FLG\" INTEGER," + // 8: stimeFlg
                "\"OPERATE_TYPES\" TEXT," + // 9: operateTypes
                "\"RESULT_TYPE\" INTEGER," + // 10: resultType
                "\"NAME\" TEXT);"); // 11: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Favorite entity) {
        // Bindings are cleared first because the statement is reused, so a null field stays NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so column ordinal 0 binds at 1; a null id is left unbound
            // so SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(2, sequence);
        }
 
        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(3, dataType);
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
 
        Long timeOffset = entity.getTimeOffset();
        if (timeOffset != null) {
            stmt.bindLong(7, timeOffset);
        }
 
        Integer timeMode = entity.getTimeMode();
        if (timeMode != null) {
            stmt.bindLong(8, timeMode);
        }
 
        Integer stimeFlg = entity.getStimeFlg();
        if (stimeFlg != null) {
            stmt.bindLong(9, stimeFlg);
        }
 
        String operateTypes = entity.getOperateTypes();
        if (operateTypes != null) {
            stmt.bindString(10, operateTypes);
        }
 
        Integer resultType = entity.getResultType();
        if (resultType != null) {
            stmt.bindLong(11, resultType);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
    }

    /**
     * Same binding as the DatabaseStatement version for Android's SQLiteStatement; both methods
     * must change together when a column is added.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Favorite entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(2, sequence);
        }
 
        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(3, dataType);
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
 
        Long timeOffset = entity.getTimeOffset();
        if (timeOffset != null) {
            stmt.bindLong(7, timeOffset);
        }
 
        Integer timeMode = entity.getTimeMode();
        if (timeMode != null) {
            stmt.bindLong(8, timeMode);
        }
 
        Integer stimeFlg = entity.getStimeFlg();
        if (stimeFlg != null) {
            stmt.bindLong(9, stimeFlg);
        }
 
        String operateTypes = entity.getOperateTypes();
        if (operateTypes != null) {
            stmt.bindString(10, operateTypes);
        }
 
        Integer resultType = entity.getResultType();
        if (resultType != null) {
            stmt.bindLong(11, resultType);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the row, counted from offset, and a NULL there reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because Cursor.getLong and getInt return 0 for
        // NULL, which would turn a missing ID into 0.
        Favorite entity = new Favorite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // sequence
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dataType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fromId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // toId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // viaId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // timeOffset
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // timeMode
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // stimeFlg
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // operateTypes
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // resultType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        // Overwrites every field of an existing entity, including ones now NULL in the row, in the
        // same column order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSequence(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDataType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setToId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setViaId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTimeOffset(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTimeMode(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStimeFlg(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOperateTypes(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResultType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Favorite entity, long rowId) {
        // Copies the row ID SQLite assigned back into the entity so that later update or delete
        // calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Favorite entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Favorite entity) {
        // Reads the ID without a null check, so the entity must not be null here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls on existing rows of this table.
        return true;
    }
    
}
