/*
 * greenDAO entity for a record with codes, coordinates and timestamps that belongs to a BusStop
 * through busstopId. getBusStop loads the BusStop through the DaoSession the first time and again
 * whenever busstopId differs from the key last loaded; setBusStop updates object, ID and cached
 * key together. delete, update, refresh and a needed relation load all require __setDaoSession to
 * have attached the entity first, or they throw DaoException.
 */
package jp.co.privivik.busnavi.db;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class Hyochu {

    private Long id;
    private String jigyoshaCd;
    private String hyochuCd;
    private String busstopCd;
    private String busstopCd2;
    private Double latitude;
    private Double longitude;
    private Date createdAt;
    private Date updatedAt;

    /**
     * Foreign key for the to-one relation; getBusStop compares it against busStop__resolvedKey.
     */
    private Long busstopId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient HyochuDao myDao;

    private BusStop busStop;
    /**
     * Key of the BusStop currently in busStop; null means nothing has been loaded yet.
     */
    private transient Long busStop__resolvedKey;


    public Hyochu() {
    }

    public Hyochu(Long id) {
        this.id = id;
    }

    public Hyochu(Long id, String jigyoshaCd, String hyochuCd, String busstopCd, String busstopCd2, Double latitude, Double longitude, Date createdAt, Date updatedAt, Long busstopId) {
        this.id = id;
        this.jigyoshaCd = jigyoshaCd;
        this.hyochuCd = hyochuCd;
        this.busstopCd = busstopCd;
        this.busstopCd2 = busstopCd2;
        this.latitude = latitude;
        this.longitude = longitude;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.busstopId = busstopId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Detaching with a null session also clears myDao, so the active methods throw afterwards.
        myDao = daoSession != null ? daoSession.getHyochuDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJigyoshaCd() {
        return jigyoshaCd;
    }

    public void setJigyoshaCd(String jigyoshaCd) {
        this.jigyoshaCd = jigyoshaCd;
    }

    public String getHyochuCd() {
        return hyochuCd;
    }

    public void setHyochuCd(String hyochuCd) {
        this.hyochuCd = hyochuCd;
    }

    public String getBusstopCd() {
        return busstopCd;
    }

    public void setBusstopCd(String busstopCd) {
        this.busstopCd = busstopCd;
    }

    public String getBusstopCd2() {
        return busstopCd2;
    }

    public void setBusstopCd2(String busstopCd2) {
        this.busstopCd2 = busstopCd2;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Long getBusstopId() {
        return busstopId;
    }

    public void setBusstopId(Long busstopId) {
        this.busstopId = busstopId;
    }

    /** To-one relationship, resolved on first access. */
    public BusStop getBusStop() {
        Long __key = this.busstopId;
        // Reloads only when the key changed; for example after resolving ID 5, calling
        // setBusstopId(7) makes the next call load ID 7, while repeated calls with 5 return the
        // cached object.
        if (busStop__resolvedKey == null || !busStop__resolvedKey.equals(__key)) {
            __throwIfDetached();
            BusStopDao targetDao = daoSession.getBusStopDao();
            BusStop busStopNew = targetDao.load(__key);
            // The object and its key are assigned together under the lock so another thread never
            // sees one without the other.
            synchronized (this) {
                busStop = busStopNew;
            	busStop__resolvedKey = __key;
            }
        }
        return busStop;
    }

    public void setBusStop(BusStop busStop) {
        synchronized (this) {
            this.busStop = busStop;
            // Keeps busstopId and the cached key equal to the given stop's ID, so the next
            // getBusStop returns it without querying; a null stop clears all three.
            busstopId = busStop == null ? null : busStop.getId();
            busStop__resolvedKey = busstopId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Shared guard for every call that needs myDao or daoSession.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
