package jp.co.privivik.busnavi;

import com.google.firebase.FirebaseApp;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new application, with a new database and new preferences, for every test,
 * while the classes stay loaded: after each test this forgets the process-wide singletons that
 * hold the old ones, as a new process would. With a server, the stand-in server of stubs/ runs
 * for the test and the busnavi.server setting points the app at it.
 */
public class AppTestRule extends ExternalResource {
    private static final Class<?>[] SINGLETONS = {
            BusstopOperator.class, FavoriteOperator.class, HyochuOperator.class, LocationOperator.class,
            PlaceOperator.class, QueryOperator.class, BusInfoPrefs.class, CachePrefs.class,
            ChasePrefs.class, DebugPrefs.class, InformationPrefs.class, MyBusstopPrefs.class,
            CSV2DBConverter.class, BusstopDbUpdater.class};

    private final boolean withServer;
    public StubServer server;

    public AppTestRule() {
        this(false);
    }

    public AppTestRule(boolean withServer) {
        this.withServer = withServer;
    }

    @Override
    protected void before() {
        if (withServer) {
            server = StubServer.start();
            System.setProperty("busnavi.server", server.url());
        }
    }

    /**
     * The first-run import of the bundled stop master, as the first-run screen does it.
     */
    public static void firstRun() {
        CSV2DBConverter.getInstance(AppImpl.getInstance()).initBusstopDB(new CSV2DBConverter.InitBusstopDBCallback() {
            @Override
            public void onResponse() {
            }

            @Override
            public void onFailure() {
                throw new AssertionError("first-run import failed");
            }
        });
    }

    /**
     * Runs the main looper, where the web clients answer, until the condition holds (10 s at most).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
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
