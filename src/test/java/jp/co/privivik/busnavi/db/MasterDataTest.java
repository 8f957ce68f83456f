/*
 * Checks the bus-stop master data path. The tests cover the first-run import of the bundled
 * master, a difference applied from one version to the next, the fallback to the full master when
 * no difference chain exists, a full import split over separate stop files, and the route
 * timetable download. Places created before an update show whether renamed stops keep their rows
 * and removed stops lose their places. BusInfoPrefs' updatedAt records which version is in the
 * database.
 */
package jp.co.privivik.busnavi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.webapi.MasterDataService;

@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);


    /**
     * Every stop in these tests belongs to operator 0001, except the station in the split-file
     * test.
     */
    private static BusStop stop(String busstopCd) {
        return BusstopOperator.getInstance().getBusstop("0001", busstopCd);
    }

    /** Updates in the background, as the update alarm does, and returns the place of stop 101002. */
    private static Place updateInBackground(AppImpl app) {
        // One place for a stop that the newer master renames and one for a stop that it removes,
        // as assertNewerMasterKeepingPlaces expects.
        long placeId = PlaceOperator.getInstance().create(stop("101002"));
        PlaceOperator.getInstance().create(stop("101010"));
        new BusstopDbBackgroundUpdater(app).execute();
        // The updater runs in the background and reports through the stored version, so the test
        // waits until updatedAt names the newer master.
        AppTestRule.await(() -> "20240402".equals(BusInfoPrefs.getInstance(app).getUpdatedAt()));
        // Clearing the session's cache makes the place load from the database, so it reflects the
        // update instead of the object cached before it.
        app.getDaoSession().clear();
        return app.getDaoSession().getPlaceDao().load(placeId);
    }

    /**
     * Shared by the difference path and the full-master fallback, which must leave the same data.
     * Stop 101011 is added, 101010 is removed, and there are 12 stops and 13 rows in the second
     * table.
     */
    private static void assertNewerMasterKeepingPlaces(AppImpl app, Place place) {
        assertEquals("若葉台", stop("101011").getName());
        assertNull(stop("101010"));
        assertEquals(12, app.getBusStopDao().count());
        assertEquals(13, app.getHyochuDao().count());
        // the renamed stop keeps its row, so the place stored for it keeps pointing at it
        assertEquals("本町一丁目", place.getBusStop().getName());
        // Two places were created and one remains, so the place for the removed stop is gone.
        assertEquals(1, app.getDaoSession().getPlaceDao().count());
    }

    @Test
    public void firstRunImportsTheBundledMaster() {
        AppImpl app = AppImpl.getInstance();
        AppTestRule.firstRun();

        // The first run leaves the bundled master's version, one day before the newer master.
        assertEquals("20240401", BusInfoPrefs.getInstance(app).getUpdatedAt());
        assertEquals(12, app.getBusStopDao().count());
        assertEquals(12, app.getHyochuDao().count());
        BusStop honmachi = stop("101002");
        assertEquals("本町", honmachi.getName());
        assertEquals("ほ", honmachi.getNameInitial());
        // Stop 101003 has two rows, so the 12 stops give 12 rows in total only because another
        // stop has none.
        assertEquals(2, app.getDaoSession().getHyochuDao().queryBuilder()
                .where(HyochuDao.Properties.BusstopCd.eq("101003")).count());
    }

    @Test
    public void newerMasterComesAsADifference() {
        AppImpl app = AppImpl.getInstance();
        AppTestRule.firstRun();
        long placeId = PlaceOperator.getInstance().create(stop("101002"));
        PlaceOperator.getInstance().create(stop("101010"));
        final String[] result = {null};
        // The arguments are the target version, then the installed one; the listener is told the
        // date reached, or failure.
        BusstopDbUpdater.getInstance(app).diffsUpdateNISData("20240402", "20240401",
                new BusstopDbUpdater.UpdateListener() {
                    @Override
                    public void onUpdateSuccess(String date) {
                        result[0] = date;
                    }

                    @Override
                    public void onUpdateFailure() {
                        result[0] = "failure";
                    }
                });
        // The result array stays null until a callback runs, so the wait ends on either outcome;
        // the assert below then rejects "failure".
        AppTestRule.await(() -> result[0] != null);

        assertEquals("20240402", result[0]);
        assertEquals("20240402", BusInfoPrefs.getInstance(app).getUpdatedAt());
        app.getDaoSession().clear();
        assertNewerMasterKeepingPlaces(app, app.getDaoSession().getPlaceDao().load(placeId));
    }

    @Test
    public void aBrokenDifferenceChainFallsBackToTheFullMaster() {
        AppImpl app = AppImpl.getInstance();
        AppTestRule.firstRun();
        // no difference leads from this version to the newer one
        BusInfoPrefs.getInstance(app).setUpdatedAt("20240301");
        assertNewerMasterKeepingPlaces(app, updateInBackground(app));
    }

    @Test
    public void aFullMasterInSeparateStopFilesKeepsTheStopsOfEveryFile() throws IOException {
        AppImpl app = AppImpl.getInstance();
        AppTestRule.firstRun();
        File dir = app.getCacheDir();
        Files.write(new File(dir, "tei.csv").toPath(), ("0001,101002,本町,ほんまち,Honmachi,40201,0,33.5906,130.4115,"
                + "中央区,ちゅうおうく,Chuo-ku\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "eki.csv").toPath(),
                "0002,0010,中央駅,ちゅうおうえき,Chuo Station,40201,0,33.5897,130.4207\n".getBytes(StandardCharsets.UTF_8));

        // Both file names are passed in one call; the two stops counted afterwards show that the
        // second file does not replace the first.
        CSV2DBConverter.getInstance(app).updateBusstopDB(dir, Arrays.asList("tei.csv", "eki.csv"), true);

        assertEquals(2, app.getBusStopDao().count());
        assertEquals("本町", stop("101002").getName());
        assertEquals("中央駅", BusstopOperator.getInstance().getBusstop("0002", "0010").getName());
    }

    @Test
    public void routeTimetableIsDownloadedInRunOrder() {
        // Inserted first so it has an id, which each downloaded step must carry as its route id.
        final Rosen rosen = new Rosen(null, "20240401", "0001", "101", "1", "");
        AppImpl.getInstance().getDaoSession().getRosenDao().insert(rosen);
        final List<RosenStep> steps = new ArrayList<>();
        MasterDataService.getRosen(false, rosen, new MasterDataService.GetRosenCallback() {
            @Override
            public void onResponse(Rosen r, List<RosenStep> rosenSteps) {
                steps.addAll(rosenSteps);
            }

            @Override
            public void onFailure() {
            }
        });
        // The callback fills the list on another thread, so the test polls until steps arrive; a
        // failure leaves the list empty and the wait does not end.
        AppTestRule.await(() -> !steps.isEmpty());

        assertEquals(5, steps.size());
        for (int i = 0; i < steps.size(); i++) {
            // Steps arrive in run order: stop number i+1 has code 10100(i+1), for example the
            // third step has stop 101003.
            assertEquals(i + 1, (int) steps.get(i).getTeisha_jun());
            assertEquals("10100" + (i + 1), steps.get(i).getBusstop_cd());
            assertEquals(rosen.getId(), steps.get(i).getRosenId());
        }
        // The first stop's timetable has one entry for each entry in the route's timetable index,
        // separated by spaces.
        assertEquals(rosen.getJikokuIndex().split(" ").length, steps.get(0).getJikoku_dia().split(" ").length);
        assertTrue(steps.get(0).getJikoku_dia().startsWith("0600"));
    }
}
