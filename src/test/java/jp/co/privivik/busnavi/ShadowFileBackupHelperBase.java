/*
 * Runs file backups under Robolectric, which has no native code for them. For each file, it reads
 * the whole file and writes it as one entity under the key at the same index. It ignores the old
 * and new state descriptors, so it skips no unchanged files. Each backup therefore writes every
 * file that exists, as a first backup does.
 */
package jp.co.privivik.busnavi;

import android.app.backup.BackupDataOutput;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The platform's native file backup, which Robolectric lacks, as a first backup does it: each
 * file that exists goes whole into the backup data under its key.
 */
@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
public class ShadowFileBackupHelperBase {
    @Implementation
    protected static int performBackup_native(FileDescriptor oldState, long data, FileDescriptor newState,
            String[] files, String[] keys) throws IOException {
        for (int i = 0; i < files.length; i++) {
            File file = new File(files[i]);
            // A missing file is skipped and adds no entity, so keys and files stay paired by
            // index.
            if (file.exists()) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                // The entity header, with key and length, must be written before its data, as
                // BackupDataOutput's native pair expects.
                ReflectionHelpers.callStaticMethod(BackupDataOutput.class, "writeEntityHeader_native",
                        ClassParameter.from(long.class, data), ClassParameter.from(String.class, keys[i]),
                        ClassParameter.from(int.class, bytes.length));
                ReflectionHelpers.callStaticMethod(BackupDataOutput.class, "writeEntityData_native",
                        ClassParameter.from(long.class, data), ClassParameter.from(byte[].class, bytes),
                        ClassParameter.from(int.class, bytes.length));
            }
        }
        // Zero reports success to the caller.
        return 0;
    }
}
