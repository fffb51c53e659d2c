/*
 * Immutable value describing a route by direction and exit plus direct and blocked flags. It is
 * also the nested route inside UrlCheckReport, whose equals, hashCode and toString call into this
 * class.
 */
package com.zallabex.lxbox.appfunctions;

public final class RouteInfo {
  public final boolean blocked;
  public final boolean direct;
  public final String direction;
  public final String exit;

  public RouteInfo(final String direction, final String exit, final boolean direct,
      final boolean blocked) {
    this.direction = direction;
    this.exit = exit;
    this.direct = direct;
    this.blocked = blocked;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof RouteInfo)) {
      return false;
    }
    RouteInfo other = (RouteInfo) object;
    // direction and exit must be non-null, or this throws NullPointerException.
    return this.direction.equals(other.direction)
        && this.exit.equals(other.exit)
        && this.direct == other.direct
        && this.blocked == other.blocked;
  }

  @Override
  public int hashCode() {
    int multiplier = 31;
    int runningHash = 0;
    runningHash = runningHash * multiplier + direction.hashCode();
    runningHash = runningHash * multiplier + exit.hashCode();
    // A route with both flags true adds 1231 twice: ((d*31 + e)*31 + 1231)*31 + 1231, where d and
    // e are the two string hashes.
    runningHash = runningHash * multiplier + Boolean.valueOf(direct).hashCode();
    runningHash = runningHash * multiplier + Boolean.valueOf(blocked).hashCode();
    return runningHash;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    // When nested in UrlCheckReport's output this appears as, for example,
    // route=RouteInfo(direction=d, exit=e, direct=false, blocked=true).
    result.append("RouteInfo(");
    result.append("direction=");
    result.append(direction);
    result.append(", ");
    result.append("exit=");
    result.append(exit);
    result.append(", ");
    result.append("direct=");
    result.append(direct);
    result.append(", ");
    result.append("blocked=");
    result.append(blocked);
    result.append(")");
    return result.toString();
  }
}
