/*
 * Wraps an int as a value type whose equality, hash and text all come from that int alone.
 */
package unnamed;

public final class OutputId {
    public final int value;

    public OutputId(final int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(final Object obj) {
        // Two instances are equal exactly when their values match, and hashCode uses the same int,
        // so equal ids hash alike.
        if (obj instanceof final OutputId outputId) {
            if (this.value == outputId.value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public final String toString() {
        // The text is built by Formats.withPrefix from the value and the prefix "Output-".
        return Formats.withPrefix(this.value, "Output-");
    }
}
