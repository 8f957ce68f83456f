package jp.co.privivik.busnavi;

import com.google.firebase.FirebaseApp;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

import jp.co.privivik.busnavi.db.BusstopDbUpdater;
import jp.co.privivik.busnavi.db.CSV2DBConverter;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.operator.HyochuOperator;
import jp.co.privivik.busnavi.db.operator.LocationOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.ChasePrefs;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.db.pref.InformationPrefs;
import jp.co.privivik.busnavi.db.pref.MyBusstopPrefs;

/**
 * Robolectric makes a new application, with a new database and new preferences, for every test,
 * while the classes stay loaded: after each test this forgets the process-wide singletons that
 * hold the old ones, as a new process would, and the server setting.
 */
public class AppTestRule extends ExternalResource {
    private static final Class<?>[] SINGLETONS = {
            BusstopOperator.class, FavoriteOperator.class, HyochuOperator.class, LocationOperator.class,
            PlaceOperator.class, QueryOperator.class, BusInfoPrefs.class, CachePrefs.class,
            ChasePrefs.class, DebugPrefs.class, InformationPrefs.class, MyBusstopPrefs.class,
            CSV2DBConverter.class, BusstopDbUpdater.class};

    @Override
    protected void after() {
        FirebaseApp.clearInstancesForTest();
        System.clearProperty("busnavi.server");
        try {
            for (Class<?> c : SINGLETONS) {
                Field field = c.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
