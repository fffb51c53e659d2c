/*
 * Pairs a File with a name; note that the constructor takes the file first.
 */
package unnamed;

import java.io.File;

public final class NamedFile {

    public final String name;

    public final File file;

    public NamedFile(File file, String str) {
        this.name = str;
        this.file = file;
    }
}
