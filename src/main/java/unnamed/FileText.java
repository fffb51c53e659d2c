/*
 * File helpers: the whole text of a file as UTF-8, and deleting a file or a directory tree.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileText {
    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Deletes the file, or the directory with everything under it, children first. Returns true
     * only when every entry was deleted; it goes on after a failed entry and reports false at the
     * end.
     */
    public static boolean deleteRecursively(File file) {
        boolean ok = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                if (!deleteRecursively(child)) {
                    ok = false;
                }
            }
        }
        if (!file.delete() && file.exists()) {
            ok = false;
        }
        return ok;
    }
}
