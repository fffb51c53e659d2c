/*
 * Output options that write a recording to a file: spec names the file.
 */
package unnamed;

import java.io.File;

public final class FileOutputTarget {
    public final Spec spec;

    public FileOutputTarget(File file) {
        this.spec = new Spec(file);
    }

    public static final class Spec {
        public final File file;

        public Spec(File file) {
            this.file = file;
        }
    }
}
