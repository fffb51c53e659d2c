/*
 * Immutable options pairing a file name with a useDataStore flag, compared by value.
 */
package unnamed;

public final class SharedPreferencesPigeonOptions {
    public final String fileName;
    public final boolean useDataStore;

    public SharedPreferencesPigeonOptions(String fileName, boolean useDataStore) {
        this.fileName = fileName;
        this.useDataStore = useDataStore;
    }

    @Override
    public final boolean equals(Object obj) {
        // Only an object of exactly this class can be equal, so null and every other type return
        // false before the cast.
        if (obj == null || !obj.getClass().equals(SharedPreferencesPigeonOptions.class)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        SharedPreferencesPigeonOptions rhs = (SharedPreferencesPigeonOptions) obj;
        return eq.p(this.fileName, rhs.fileName)
            && eq.p(this.useDataStore, rhs.useDataStore);
    }

    @Override
    public final int hashCode() {
        int h = SharedPreferencesPigeonOptions.class.hashCode();
        // The class hash seeds the result and each field gets its own power of 31 as weight, so
        // fileName and useDataStore do not add at the same position.
        return h * 31 * 31
            + eq.q(this.fileName) * 31
            + eq.q(this.useDataStore);
    }

    public final String toString() {
        return "SharedPreferencesPigeonOptions(fileName=" + this.fileName + ", useDataStore=" + this.useDataStore + ")";
    }
}
