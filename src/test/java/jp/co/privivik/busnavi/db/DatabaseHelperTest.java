/*
 * Checks that DatabaseHelper opens a fresh database whose DaoSession stores and loads rows. The
 * first test stores a place linked to a bus stop, clears the session cache and reads it back
 * through a new session, so the relation is resolved from the database. The second test does the
 * same round trip for a search result.
 */
package jp.co.privivik.busnavi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.privivik.busnavi.AppTestRule;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Rule
    public AppTestRule rule = new AppTestRule();

    @Test
    public void placeIsStoredWithItsBusStopAndReadBackWithTheRelation() {
        // The null second argument is accepted here, and the helper still creates the schema for a
        // fresh install.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), null);
        DaoSession session = helper.getDaoSession();

        BusStop stop = new BusStop();
        stop.setJigyoshaCd("0001");
        stop.setBusstopCd("101001");
        stop.setName("中央一丁目");
        session.getBusStopDao().insert(stop);

        Place place = new Place(null, "101001", new Date(), new Date(), null, null, 0);
        // The place needs the session before setBusStop, because the relation is resolved through
        // it.
        place.__setDaoSession(session);
        place.setBusStop(stop);
        long id = session.getPlaceDao().insert(place);

        // Clearing the session's cache and loading through a new session makes the load read the
        // row back from the database; assertNotSame below proves a new object was built.
        session.clear();
        Place read = helper.getDaoMaster().newSession().getPlaceDao().load(id);
        assertNotSame(place, read);
        assertEquals(stop.getId(), read.getBusstopId());
        assertEquals("中央一丁目", read.getBusStop().getName());
        assertEquals("0001", read.getBusStop().getJigyoshaCd());
        helper.close();
    }

    @Test
    public void aFreshInstallStoresASearchResultAndReadsItBack() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), null);
        long id = helper.getDaoSession().getResultDao().insert(new Result(null, "route.json", new Date(), null));

        assertEquals("route.json", helper.getDaoMaster().newSession().getResultDao().load(id).getCode());
        helper.close();
    }
}
