/*
 * Where a capture is to be saved: file is the destination File, or null when it is kept in memory.
 */
package unnamed;

public final class OutputFileHolder {
    public final Object file;

    public OutputFileHolder(Object file) {
        this.file = file;
    }
}
