/*
 * Models a version as three integers plus an optional prerelease suffix, and orders versions by a
 * BigInteger that lazyNumber produces on first request. compareTo uses that number, while equals
 * and hashCode use only major, minor and patch. The suffix affects only toString. The static block
 * builds ONE once when the class loads.
 */
package unnamed;

import java.math.BigInteger;

/**
 * Версия вида "MAJOR.MINOR.PATCH" с необязательным суффиксом.
 *
 * <p>Равенство учитывает только триплет major.minor.patch ({@link #equals}); суффикс
 * выводится в {@link #toString}.
 */
public final class Version implements Comparable<Version> {

    public final int major;
    public final int minor;
    public final int patch;
    public final String prerelease;

    /** Числовое значение версии для сравнения, вычисляется лениво. */
    public final LazyValue lazyNumber;

    public Version(final int major, final int minor, final int patch, final String prerelease) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.prerelease = prerelease;
        // The value is built by an IndexedLambda over this instance with index 3, and the
        // LazyValue holds it until getValue is first called.
        this.lazyNumber = new LazyValue(new IndexedLambda(this, 3));
    }

    @Override
    public int compareTo(final Version version) {
        // Both sides must produce a BigInteger, otherwise the cast throws ClassCastException; a
        // null argument throws NullPointerException.
        BigInteger number = (BigInteger) this.lazyNumber.getValue();
        return number.compareTo((BigInteger) version.lazyNumber.getValue());
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof final Version version)) return false;

        // The prerelease is ignored, so 1.2.3 with suffix "rc" equals plain 1.2.3.
        return major == version.major && minor == version.minor && patch == version.patch;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal versions hash alike; for 0.1.0 the steps
        // give 527, then 16338, then 506478.
        int result = 17;
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        return result;
    }

    @Override
    public String toString() {
        // A blank prerelease leaves the suffix empty; otherwise a dash goes before it, as in
        // "-rc".
        final String suffix = Strings2.isBlank(prerelease)
            ? ""
            : "-" + prerelease;
        return Formats.appendAndBuild(new StringBuilder().append(major).append('.').append(minor).append('.'), patch, suffix);
    }

    public static final Version ONE;

    static {
        new Version(0, 0, 0, "");
        // ONE holds major 0, minor 1, patch 0 and an empty prerelease.
        ONE = new Version(0, 1, 0, "");
        new Version(1, 0, 0, "");
    }
}
