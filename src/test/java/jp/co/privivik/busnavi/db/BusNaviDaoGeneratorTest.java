/*
 * Runs the schema generator into a temporary folder and checks that it writes an entity class and
 * a Dao class for each of the eleven tables, plus DaoMaster and DaoSession, under the db package
 * path.
 */
package jp.co.privivik.busnavi.db;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BusNaviDaoGeneratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesEntitiesAndDaosOfTheSchema() throws Exception {
        // The single argument is the output root; files go below it in folders that follow the
        // package.
        BusNaviDaoGenerator.main(new String[]{tmp.getRoot().getPath()});

        File dir = new File(tmp.getRoot(), "jp/co/privivik/busnavi/db");
        for (String name : new String[]{"RosenStep", "Route", "Result", "BusStop", "Place", "Query",
                "Location", "Favorite", "Hyochu", "Rosen", "FavoriteAlarm2"}) {
            // The table name is the assertion message, so a failure names the missing file.
            assertTrue(name, new File(dir, name + ".java").isFile());
            assertTrue(name + "Dao", new File(dir, name + "Dao.java").isFile());
        }
        assertTrue(new File(dir, "DaoMaster.java").isFile());
        assertTrue(new File(dir, "DaoSession.java").isFile());
    }
}
