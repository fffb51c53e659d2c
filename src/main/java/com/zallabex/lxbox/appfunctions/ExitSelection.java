/*
 * Immutable value holding a direction, an exit and a changed flag, with field-wise equality,
 * hashing and printing.
 */
package com.zallabex.lxbox.appfunctions;

public final class ExitSelection {
  public final boolean changed;
  public final String direction;
  public final String exit;

  public ExitSelection(final String direction, final String exit, final boolean changed) {
    this.direction = direction;
    this.exit = exit;
    this.changed = changed;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof ExitSelection)) {
      return false;
    }
    ExitSelection other = (ExitSelection) object;
    // Both strings must be non-null, as $ExitSelectionFactory ensures when reading. An instance
    // built directly with a null field throws NullPointerException here.
    return this.direction.equals(other.direction)
        && this.exit.equals(other.exit)
        && this.changed == other.changed;
  }

  @Override
  public int hashCode() {
    int multiplier = 31;
    int runningHash = 0;
    runningHash = runningHash * multiplier + direction.hashCode();
    runningHash = runningHash * multiplier + exit.hashCode();
    // Worked case: hash = (direction.hashCode() * 31 + exit.hashCode()) * 31 + 1231 when changed
    // is true, or + 1237 when it is false.
    runningHash = runningHash * multiplier + Boolean.valueOf(changed).hashCode();
    return runningHash;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    // Prints, for example, ExitSelection(direction=d, exit=e, changed=true).
    result.append("ExitSelection(");
    result.append("direction=");
    result.append(direction);
    result.append(", ");
    result.append("exit=");
    result.append(exit);
    result.append(", ");
    result.append("changed=");
    result.append(changed);
    result.append(")");
    return result.toString();
  }
}
