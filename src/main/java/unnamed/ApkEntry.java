/*
 * A file found inside an installed APK: the open ZipFile (the caller closes it) and its entry.
 */
package unnamed;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkEntry {
    public ZipFile zipFile;
    public ZipEntry entry;

    public ApkEntry(int kind) {
    }
}
