package jp.co.privivik.busnavi.util;

import android.content.Context;

import org.codehaus.plexus.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Local copies of bundled files.
 */
public class DirUtil {
    /** The assets folder of the bundled stop master (tei, hyo and summary CSVs of one version). */
    private static final String MASTER_ASSETS_DIR = "master";

    /**
     * Copies the bundled stop master into destDir and returns the file names, the stop (tei) file
     * first, as the version is read from the first name. Nothing copied gives an empty list.
     */
    public static List<String> copyAssets2Local(Context context, File destDir) {
        List<String> names = new ArrayList<>();
        try {
            String[] assets = context.getAssets().list(MASTER_ASSETS_DIR);
            Arrays.sort(assets, (a, b) -> Boolean.compare(!a.startsWith("tei"), !b.startsWith("tei")));
            destDir.mkdirs();
            for (String name : assets) {
                try (InputStream in = context.getAssets().open(MASTER_ASSETS_DIR + "/" + name);
                     OutputStream out = new FileOutputStream(new File(destDir, name))) {
                    IOUtil.copy(in, out);
                }
                names.add(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
            names.clear();
        }
        return names;
    }
}
