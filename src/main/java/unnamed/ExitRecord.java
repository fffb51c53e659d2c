/*
 * Subclass of ExitRecordBase adding only a public, mutable long timestamp.
 */
package unnamed;

public final class ExitRecord extends ExitRecordBase {

    public long timestamp;
}
