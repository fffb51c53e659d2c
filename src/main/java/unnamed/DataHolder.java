/*
 * Stored data that is changed by transforms: emit runs one transform on the current data, and
 * getData is the flow of its values.
 */
package unnamed;

public interface DataHolder {
    Object emit(SuspendBlock transform, CompletionHandle completion);

    DataFlow getData();
}
