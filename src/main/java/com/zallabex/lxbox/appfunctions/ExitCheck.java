/*
 * Immutable value holding five strings, compared, hashed and printed field by field in the order
 * outcome, country, ip, exit, error.
 */
package com.zallabex.lxbox.appfunctions;

public final class ExitCheck {
  public final String error;
  public final String exit;
  public final String country;
  public final String ip;
  public final String outcome;

  public ExitCheck(final String outcome, final String country, final String ip, final String exit,
      final String error) {
    this.outcome = outcome;
    this.country = country;
    this.ip = ip;
    this.exit = exit;
    this.error = error;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof ExitCheck)) {
      return false;
    }
    ExitCheck other = (ExitCheck) object;
    // Every field must be non-null. $ExitCheckFactory guarantees this when reading, but an
    // instance built directly with a null field throws NullPointerException here.
    return this.outcome.equals(other.outcome)
        && this.country.equals(other.country)
        && this.ip.equals(other.ip)
        && this.exit.equals(other.exit)
        && this.error.equals(other.error);
  }

  @Override
  public int hashCode() {
    // The fold starts from 0. With one field the result is just that field's hash, and each later
    // field multiplies the running value by 31 before adding its own hash, wrapping on int
    // overflow.
    int multiplier = 31;
    int runningHash = 0;
    runningHash = runningHash * multiplier + outcome.hashCode();
    runningHash = runningHash * multiplier + country.hashCode();
    runningHash = runningHash * multiplier + ip.hashCode();
    runningHash = runningHash * multiplier + exit.hashCode();
    runningHash = runningHash * multiplier + error.hashCode();
    return runningHash;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    // Prints, for example, ExitCheck(outcome=o, country=c, ip=i, exit=e, error=r).
    result.append("ExitCheck(");
    result.append("outcome=");
    result.append(outcome);
    result.append(", ");
    result.append("country=");
    result.append(country);
    result.append(", ");
    result.append("ip=");
    result.append(ip);
    result.append(", ");
    result.append("exit=");
    result.append(exit);
    result.append(", ");
    result.append("error=");
    result.append(error);
    result.append(")");
    return result.toString();
  }
}
