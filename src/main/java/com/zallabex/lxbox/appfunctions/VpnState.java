/*
 * Immutable wrapper around one status string, with equality, hashing and printing based on that
 * string alone.
 */
package com.zallabex.lxbox.appfunctions;

public final class VpnState {
  public final String status;

  public VpnState(final String status) {
    this.status = status;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof VpnState)) {
      return false;
    }
    VpnState other = (VpnState) object;
    return this.status.equals(other.status);
  }

  @Override
  public int hashCode() {
    int multiplier = 31;
    int runningHash = 0;
    // Starting from 0, the fold reduces to status.hashCode(), so equal statuses give equal hashes.
    runningHash = runningHash * multiplier + status.hashCode();
    return runningHash;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    // Prints, for example, VpnState(status=s).
    result.append("VpnState(");
    result.append("status=");
    result.append(status);
    result.append(")");
    return result.toString();
  }
}
