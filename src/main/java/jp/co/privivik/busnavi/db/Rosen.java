/*
 * Persistent greenDAO record with five string columns and a lazily loaded list of RosenStep rows.
 * RosenDao hands it a DaoSession through __setDaoSession. Only with that session can the entity
 * delete, update or refresh itself or load its steps. The step list is fetched once through
 * RosenStepDao by this entity's id and kept until resetRosenStepList clears it.
 */
package jp.co.privivik.busnavi.db;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Rosen {

    private Long id;
    private String kaiseibi;
    private String jigyoshaCd;
    private String keitoCd;
    private String yobiCd;
    private String jikokuIndex;

    /**
     * Used to resolve relations
     */
    @SuppressWarnings("UnusedDeclaration")
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    @SuppressWarnings("UnusedDeclaration")
    private transient RosenDao myDao;

    /**
     * Cached to-many result; null means not loaded yet or reset.
     */
    @SuppressWarnings("UnusedDeclaration")
    private List<RosenStep> rosenStepList;

    @SuppressWarnings("UnusedDeclaration")
    public Rosen() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public Rosen(Long id) {
        this.id = id;
    }

    public Rosen(Long id, String kaiseibi, String jigyoshaCd, String keitoCd, String yobiCd, String jikokuIndex) {
        this.id = id;
        this.kaiseibi = kaiseibi;
        this.jigyoshaCd = jigyoshaCd;
        this.keitoCd = keitoCd;
        this.yobiCd = yobiCd;
        this.jikokuIndex = jikokuIndex;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session myDao is null, so active calls and getRosenStepList throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getRosenDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKaiseibi() {
        return kaiseibi;
    }

    public void setKaiseibi(String kaiseibi) {
        this.kaiseibi = kaiseibi;
    }

    public String getJigyoshaCd() {
        return jigyoshaCd;
    }

    public void setJigyoshaCd(String jigyoshaCd) {
        this.jigyoshaCd = jigyoshaCd;
    }

    public String getKeitoCd() {
        return keitoCd;
    }

    public void setKeitoCd(String keitoCd) {
        this.keitoCd = keitoCd;
    }

    public String getYobiCd() {
        return yobiCd;
    }

    public void setYobiCd(String yobiCd) {
        this.yobiCd = yobiCd;
    }

    public String getJikokuIndex() {
        return jikokuIndex;
    }

    public void setJikokuIndex(String jikokuIndex) {
        this.jikokuIndex = jikokuIndex;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @SuppressWarnings("UnusedDeclaration")
    public List<RosenStep> getRosenStepList() {
        // The query runs outside the lock, and the second null check inside it keeps whichever
        // list was stored first, so a result that arrives later is dropped. The lookup uses id, so
        // id must be set before the first call.
        if (rosenStepList == null) {
            __throwIfDetached();
            RosenStepDao targetDao = daoSession.getRosenStepDao();
            List<RosenStep> rosenStepListNew = targetDao._queryRosen_RosenStepList(id);
            synchronized (this) {
                if (rosenStepList == null) {
                    rosenStepList = rosenStepListNew;
                }
            }
        }
        // Every call returns the same cached list instance until a reset.
        return rosenStepList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    @SuppressWarnings("UnusedDeclaration")
    public synchronized void resetRosenStepList() {
        // The next getRosenStepList queries RosenStepDao again and picks up rows changed since the
        // first load.
        rosenStepList = null;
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

    /**
     * myDao is set only by __setDaoSession, so a Rosen created with new and never attached by
     * RosenDao fails here.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
