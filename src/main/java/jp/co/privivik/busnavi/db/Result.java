/*
 * Persistent greenDAO record holding a code, a time and the id of a related Query. A DaoSession
 * passed in through __setDaoSession lets the entity delete, update or refresh itself through
 * ResultDao and load its Query on demand; without one those calls throw DaoException. The Query is
 * cached together with the key it was loaded for, so getQuery goes to the database only when
 * queryId has changed.
 */
package jp.co.privivik.busnavi.db;

import java.io.Serializable;
import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class Result implements Serializable {

    private Long id;
    private String code;
    private Date time;
    /**
     * Foreign key read by getQuery and written by setQuery.
     */
    private Long queryId;

    /**
     * Used to resolve relations
     */
    @SuppressWarnings("UnusedDeclaration")
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    @SuppressWarnings("UnusedDeclaration")
    private transient ResultDao myDao;

    /**
     * Cached Query, valid only while query__resolvedKey equals queryId.
     */
    private Query query;

    /**
     * The queryId that query was loaded or set for; null means nothing resolved yet.
     */
    @SuppressWarnings("UnusedDeclaration")
    private transient Long query__resolvedKey;

    @SuppressWarnings("UnusedDeclaration")
    public Result() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public Result(Long id) {
        this.id = id;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Result(Long id, String code, Date time, Long queryId) {
        this.id = id;
        this.code = code;
        this.time = time;
        this.queryId = queryId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, so the next active call fails in __throwIfDetached.
        myDao = daoSession != null ? daoSession.getResultDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Long getQueryId() {
        return queryId;
    }

    public void setQueryId(Long queryId) {
        this.queryId = queryId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Query getQuery() {
        Long __key = this.queryId;
        // Example: after a load for queryId 5, setQueryId(6) makes the keys differ and the next
        // call loads Query 6; the read runs outside the lock and only the assignment is
        // synchronized.
        if (query__resolvedKey == null || !query__resolvedKey.equals(__key)) {
            __throwIfDetached();
            QueryDao targetDao = daoSession.getQueryDao();
            Query queryNew = targetDao.load(__key);
            synchronized (this) {
                query = queryNew;
                query__resolvedKey = __key;
            }
        }
        return query;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setQuery(Query query) {
        synchronized (this) {
            this.query = query;
            // Keeps the object, queryId and resolved key in step, so getQuery returns this object
            // without a read; after setQuery(null) the resolved key is null and the next getQuery
            // goes to the DAO again.
            queryId = query == null ? null : query.getId();
            query__resolvedKey = queryId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
