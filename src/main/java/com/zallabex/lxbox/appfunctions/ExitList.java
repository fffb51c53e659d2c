/*
 * Immutable value pairing a direction with a raw list of exits, an int total and a truncated flag,
 * with field-wise equality, hashing and printing.
 */
package com.zallabex.lxbox.appfunctions;

import java.util.List;

public final class ExitList {
  public final List exits;
  public final String direction;
  public final boolean truncated;
  public final int total;

  public ExitList(final String direction, final List exits, final int total,
      final boolean truncated) {
    this.direction = direction;
    // The list reference is stored as given, so later changes to that list show through in equals,
    // hashCode and toString.
    this.exits = exits;
    this.total = total;
    this.truncated = truncated;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof ExitList)) {
      return false;
    }
    ExitList other = (ExitList) object;
    // direction and exits must be non-null here. List equality follows List.equals, so the order
    // of elements counts.
    return this.direction.equals(other.direction)
        && this.exits.equals(other.exits)
        && this.total == other.total
        && this.truncated == other.truncated;
  }

  @Override
  public int hashCode() {
    int multiplier = 31;
    int runningHash = 0;
    runningHash = runningHash * multiplier + direction.hashCode();
    runningHash = runningHash * multiplier + exits.hashCode();
    runningHash = runningHash * multiplier + Integer.valueOf(total).hashCode();
    // Boolean.hashCode gives 1231 for true and 1237 for false, and Integer's hash is the value
    // itself.
    runningHash = runningHash * multiplier + Boolean.valueOf(truncated).hashCode();
    return runningHash;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("ExitList(");
    result.append("direction=");
    result.append(direction);
    result.append(", ");
    result.append("exits=");
    result.append(exits);
    result.append(", ");
    result.append("total=");
    result.append(total);
    result.append(", ");
    result.append("truncated=");
    result.append(truncated);
    result.append(")");
    return result.toString();
  }
}
