/*
 * Creates, finds, loads and updates Location rows through the app's DaoSession, using one shared
 * instance.
 */
package jp.co.privivik.busnavi.db.operator;

import com.google.android.gms.maps.model.LatLng;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.db.Location;
import jp.co.privivik.busnavi.db.LocationDao;

public class LocationOperator {

    AppImpl app = AppImpl.getInstance();

    private static LocationOperator instance;

    private LocationOperator(){
    }

    public synchronized static LocationOperator getInstance() {
        if(instance == null) {
            instance = new LocationOperator();
        }
        return instance;
    }

    /**
     * Inserts a Location with the given names and coordinates, asks the app for a backup, and
     * returns the new row id.
     */
    public long create(String name, String longName, LatLng point) {
        Location entity = new Location();
        entity.setLatitude(point.latitude);
        entity.setLongitude(point.longitude);
        entity.setName(name);
        entity.setLongName(longName);
        long id = app.getDaoSession().getLocationDao().insert(entity);
        app.requestBackup();
        return id;
    }

    /**
     * Matches coordinates by exact double equality, so a point that differs in its last digit is
     * not found; returns the first match or null.
     */
    public Location find(LatLng point) {
        return app.getDaoSession().getLocationDao().queryBuilder().
                where(LocationDao.Properties.Latitude.eq(point.latitude),
                      LocationDao.Properties.Longitude.eq(point.longitude)).limit(1).unique();
    }

    public Location getLocation(Long locationId) {
        return app.getDaoSession().getLocationDao().load(locationId);
    }

    /**
     * Writes changes without calling requestBackup, unlike create.
     */
    public void update(Location location) {
        app.getDaoSession().getLocationDao().update(location);
    }
}
