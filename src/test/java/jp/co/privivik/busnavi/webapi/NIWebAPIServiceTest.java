/*
 * Stores queries in the database and checks the route-search URL that NIWebAPIService.searchRoute
 * builds for them. stopPlace stores a BusStop and turns it into a place. request clears the DAO
 * session, reloads the query and reads the URL off the built request. One test covers a transfer
 * search with a via stop and a departure time. The other covers a first-bus direct search, which
 * sends only the day.
 */
package jp.co.privivik.busnavi.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class NIWebAPIServiceTest {
    @Rule
    public AppTestRule rule = new AppTestRule();

    private static long stopPlace(String jigyoshaCd, String busstopCd) {
        BusStop stop = new BusStop();
        stop.setJigyoshaCd(jigyoshaCd);
        stop.setBusstopCd(busstopCd);
        AppImpl.getInstance().getBusStopDao().insert(stop);
        // The id this returns is passed to QueryOperator.create as a from, to or via place.
        return PlaceOperator.getInstance().create(stop);
    }

    private static HttpUrl request(long queryId) {
        AppImpl app = AppImpl.getInstance();
        // Clearing the session makes load read the query's rows from the database rather than
        // reuse cached entities.
        app.getDaoSession().clear();
        Query query = app.getQueryDao().load(queryId);
        return NIWebAPIService.searchRoute(false, CachePrefs.getInstance(app), "ja", query).request().url();
    }

    @Test
    public void aQueryOfTwoPlacesAndAViaStopBecomesTheRouteParameters() {
        System.setProperty("busnavi.server", "http://127.0.0.1:8123");
        long from = stopPlace("0001", "101001");
        // A place that is not a stop is sent as coordinates: 130.40 comes out as "130.4" in tlon.
        long to = PlaceOperator.getInstance().create("市役所前", "福岡市中央区", new LatLng(33.59, 130.40));
        long via = stopPlace("0002", "2001");
        // Only the date, hour and minute are checked, so the seconds are left as they are.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, 1);
        time.set(Calendar.HOUR_OF_DAY, 8);
        time.set(Calendar.MINUTE, 5);

        HttpUrl url = request(QueryOperator.getInstance().create(from, to, via, time.getTime(),
                ResultType.TRANSFER, NIWebAPIType.JKN_FIRSTLAST_NONE, NIWebAPIType.STIME_FLG_DEPARTURE, "[]"));

        assertEquals("127.0.0.1", url.host());
        assertEquals("/jikoku/naviapp/route", url.encodedPath());
        assertEquals("0001", url.queryParameter("fjigyosha_cd"));
        assertEquals("101001", url.queryParameter("ftei_cd"));
        // A stop is sent with its company and stop codes; ftei_type here is "0" and jkn_vtei_type
        // is "1".
        assertEquals("0", url.queryParameter("ftei_type"));
        assertEquals("33.59", url.queryParameter("tlat"));
        assertEquals("130.4", url.queryParameter("tlon"));
        assertEquals("2001", url.queryParameter("jkn_vtei_cd"));
        assertEquals("1", url.queryParameter("jkn_vtei_type"));
        // sdate is the query's date written as year, month and day with no separators, built here
        // from the same calendar.
        assertEquals(String.format("%1$tY%1$tm%1$td", time), url.queryParameter("sdate"));
        assertEquals("08", url.queryParameter("stime_h"));
        assertEquals("05", url.queryParameter("stime_m"));
        // A transfer search sends noritsugicnt "1", count "5" and sort "2", while the direct
        // search below sends count "10" and no noritsugicnt.
        assertEquals("1", url.queryParameter("noritsugicnt"));
        assertEquals("5", url.queryParameter("count"));
        assertEquals("2", url.queryParameter("sort"));
    }

    @Test
    public void aFirstBusQuerySendsItsDayAndModeWithoutTime() {
        long from = stopPlace("0001", "101001");
        long to = stopPlace("0001", "101002");
        // Two days ahead: 2 × 24 × 3600 × 1000 milliseconds.
        Date day = new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);

        // A via id of 0 means no via stop, so jkn_vtei_cd is missing from the URL.
        HttpUrl url = request(QueryOperator.getInstance().create(from, to, 0, day,
                ResultType.DIRECT, NIWebAPIType.JKN_FIRSTLAST_FIRST, NIWebAPIType.STIME_FLG_DEPARTURE, "[]"));

        // This test sets no busnavi.server, so it expects the other host.
        assertEquals("busapi.example", url.host());
        assertEquals("1", url.queryParameter("jkn_firstlast"));
        assertEquals(String.format("%1$tY%1$tm%1$td", day), url.queryParameter("sdate"));
        // With the first-bus mode, jkn_firstlast is "1" and no stime parameters are sent.
        assertNull(url.queryParameter("stime_h"));
        assertNull(url.queryParameter("noritsugicnt"));
        assertNull(url.queryParameter("jkn_vtei_cd"));
        assertEquals("10", url.queryParameter("count"));
    }
}
