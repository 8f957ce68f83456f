/*
 * Checks that saving a place tells BackupManager the data changed, and that the manifest's backup
 * agent then writes the BusInfoPrefs preferences and a byte-for-byte copy of app.db.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataOutputFactory;

import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;

/**
 * Runs with ShadowFileBackupHelperBase in place of the framework's file backup helper base.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileBackupHelperBase.class)
public class BackupTest {
    @Rule
    public AppTestRule rule = new AppTestRule();

    @Test
    public void aSavedPlaceAsksForABackupWhichTakesThePrefsAndTheDatabase() throws Exception {
        AppImpl app = AppImpl.getInstance();
        AppTestRule.firstRun();
        // firstRun loads the stops, so stop 101001 of operator 0001 exists to be saved as a place.
        PlaceOperator.getInstance().create(BusstopOperator.getInstance().getBusstop("0001", "101001"));
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

        // the backup service runs the agent the manifest names, with no earlier state (the new
        // state's descriptor stays open: closing it under Robolectric needs java.io opened)
        BackupAgent agent = Robolectric.setupBackupAgent(
                Class.forName(app.getApplicationInfo().backupAgentName).asSubclass(BackupAgent.class));
        // The agent class comes from Class.forName on backupAgentName and is narrowed to
        // BackupAgent, which fails if the named class is not an agent. Its output goes to a
        // BackupDataOutput whose entities can be read back.
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, data, ParcelFileDescriptor.open(new File(app.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));

        // Keys the entities by their backup key, so each one can be looked up by the prefix and
        // path the agent wrote.
        Map<String, byte[]> entities = new HashMap<>();
        for (BackupDataEntity entity : shadowOf(data).getEntities()) {
            entities.put(entity.key(), entity.data());
        }
        // The prefs entity holds 20240401, the master version that firstRun stored.
        assertTrue(new String(entities.get("prefs:BusInfoPrefs"), StandardCharsets.UTF_8).contains("20240401"));
        // The database entity must equal the file on disk exactly.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("app.db").toPath()),
                entities.get("stats:../databases/app.db"));
    }
}
