/*
 * Immutable value with outcome, failedStage and error strings, httpStatus and elapsedMs ints, a
 * nested RouteInfo, a raw list of findings and an advice string. Equality, hashing and printing go
 * field by field in constructor order and defer to RouteInfo and List for the nested parts.
 */
package com.zallabex.lxbox.appfunctions;

import java.util.List;

public final class UrlCheckReport {
  public final String advice;
  public final String error;
  public final String failedStage;
  public final int elapsedMs;
  public final int httpStatus;
  public final List findings;
  public final RouteInfo route;
  public final String outcome;

  public UrlCheckReport(final String outcome, final String failedStage, final String error,
      final int httpStatus, final int elapsedMs, final RouteInfo route, final List findings,
      final String advice) {
    this.outcome = outcome;
    this.failedStage = failedStage;
    this.error = error;
    this.httpStatus = httpStatus;
    this.elapsedMs = elapsedMs;
    this.route = route;
    // Both the route and the findings list are stored by reference, so later changes to them show
    // through in equals, hashCode and toString.
    this.findings = findings;
    this.advice = advice;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof UrlCheckReport)) {
      return false;
    }
    UrlCheckReport other = (UrlCheckReport) object;
    // Every reference field, including route and findings, must be non-null.
    // $UrlCheckReportFactory ensures this when reading, while an instance built directly with a
    // null field throws NullPointerException here.
    return this.outcome.equals(other.outcome)
        && this.failedStage.equals(other.failedStage)
        && this.error.equals(other.error)
        && this.httpStatus == other.httpStatus
        && this.elapsedMs == other.elapsedMs
        && this.route.equals(other.route)
        && this.findings.equals(other.findings)
        && this.advice.equals(other.advice);
  }

  @Override
  public int hashCode() {
    int multiplier = 31;
    int runningHash = 0;
    runningHash = runningHash * multiplier + outcome.hashCode();
    runningHash = runningHash * multiplier + failedStage.hashCode();
    runningHash = runningHash * multiplier + error.hashCode();
    // Integer.valueOf(n).hashCode() is n itself, so an httpStatus of 404 adds exactly 404 at this
    // step.
    runningHash = runningHash * multiplier + Integer.valueOf(httpStatus).hashCode();
    runningHash = runningHash * multiplier + Integer.valueOf(elapsedMs).hashCode();
    runningHash = runningHash * multiplier + route.hashCode();
    runningHash = runningHash * multiplier + findings.hashCode();
    runningHash = runningHash * multiplier + advice.hashCode();
    return runningHash;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("UrlCheckReport(");
    result.append("outcome=");
    result.append(outcome);
    result.append(", ");
    result.append("failedStage=");
    result.append(failedStage);
    result.append(", ");
    result.append("error=");
    result.append(error);
    result.append(", ");
    result.append("httpStatus=");
    result.append(httpStatus);
    result.append(", ");
    result.append("elapsedMs=");
    result.append(elapsedMs);
    result.append(", ");
    result.append("route=");
    // The route prints through RouteInfo.toString, which nests a RouteInfo(...) string inside this
    // one.
    result.append(route);
    result.append(", ");
    result.append("findings=");
    result.append(findings);
    result.append(", ");
    result.append("advice=");
    result.append(advice);
    result.append(")");
    return result.toString();
  }
}
