/*
 * Stands in for gomobile's go.Seq, the bridge between Java proxies and Go objects. Loading this
 * class loads the JNI library (libgojni, from stubs/jni) that holds the Go-side records. A proxy
 * counts as one reference on its record while it is reachable; when it is collected, a Cleaner
 * drops that reference, and the record is freed when none is left.
 */
package go;

import java.lang.ref.Cleaner;

public final class Seq {
    static {
        try {
            System.loadLibrary("gojni");
        } catch (UnsatisfiedLinkError e) {
            // A library file is bound to one class loader; a second loader (a new test sandbox)
            // gets a copy of it.
            loadCopy(e);
        }
    }

    private static void loadCopy(UnsatisfiedLinkError cause) {
        String name = System.mapLibraryName("gojni");
        for (String dir : System.getProperty("java.library.path", "").split(java.io.File.pathSeparator)) {
            java.io.File f = new java.io.File(dir, name);
            if (!f.isFile()) {
                continue;
            }
            try {
                java.io.File copy = java.io.File.createTempFile("gojni", ".so");
                copy.deleteOnExit();
                java.nio.file.Files.copy(f.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getAbsolutePath());
                return;
            } catch (java.io.IOException io) {
                break;
            }
        }
        throw cause;
    }

    private static final Cleaner cleaner = Cleaner.create();

    private Seq() {
    }

    /**
     * A Java object that stands for a Go object; incRefnum adds a reference for Go and returns the
     * object's number.
     */
    public interface Proxy {
        int incRefnum();
    }

    /**
     * Does nothing; calling it makes sure the library has been loaded.
     */
    public static void touch() {
    }

    /**
     * Registers proxy as a holder of the record numbered refnum, until the proxy is collected.
     */
    public static void trackGoRef(int refnum, Proxy proxy) {
        incRef(refnum);
        cleaner.register(proxy, () -> decRef(refnum));
    }

    /**
     * Adds a reference that the Go side holds for as long as it keeps the number.
     */
    public static void incGoRef(int refnum, Proxy proxy) {
        incRef(refnum);
    }

    private static native void incRef(int refnum);

    private static native void decRef(int refnum);

    /**
     * The number of Go-side records alive now.
     */
    public static native int liveObjects();
}
