/*
 * Converts ExitCheck objects to and from AppFunctionData records holding five strings: "outcome",
 * "country", "ip", "exit" and "error". Reading checks the keys in that order and stops at the
 * first null, so a record lacking both "ip" and "error" is reported at "ip". Writing puts the same
 * five keys into a builder created for ExitCheck's qualified name, and the Object overload casts
 * its input and delegates to the typed writer.
 */
package com.zallabex.lxbox.appfunctions;

import unnamed.AppFunctionData;
import unnamed.AppFunctionDataBuilder;
import unnamed.AppFunctionSerializer;
import unnamed.AppFunctionSpec;
import unnamed.ReflectionHelper;

public final class $ExitCheckFactory implements AppFunctionSerializer {
  @Override
  public final ExitCheck fromAppFunctionData(final AppFunctionData data) {
    data.getClass();
    final String outcome = data.getString("outcome");
    if (outcome == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String country = data.getString("country");
    if (country == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String ip = data.getString("ip");
    if (ip == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String exit = data.getString("exit");
    if (exit == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String error = data.getString("error");
    if (error == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    // The constructor order is outcome, country, ip, exit, error, which differs from the order the
    // ExitCheck fields are declared in, so arguments must be matched by constructor position, not
    // by field order.
    return new ExitCheck(outcome, country, ip, exit, error);
  }

  @Override
  public final AppFunctionDataBuilder getAppFunctionDataBuilder(final AppFunctionSpec spec,
      final String qualifiedName) {
    return AppFunctionSerializer.super.getAppFunctionDataBuilder(spec, qualifiedName);
  }

  @Override
  public final AppFunctionData getAppFunctionDataWithSpec(final AppFunctionData data,
      final String qualifiedName) {
    AppFunctionSerializer.super.getAppFunctionDataWithSpec(data, qualifiedName);
    return data;
  }

  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec,
      final ExitCheck input) {
    // A null ExitCheck throws NullPointerException here, before a builder is created.
    input.getClass();
    final AppFunctionDataBuilder builder =
        AppFunctionSerializer.super.getAppFunctionDataBuilder(spec,
        "com.zallabex.lxbox.appfunctions.ExitCheck");
    builder.putString("outcome", input.outcome);
    builder.putString("country", input.country);
    builder.putString("ip", input.ip);
    builder.putString("exit", input.exit);
    builder.putString("error", input.error);
    return builder.build();
  }

  @Override
  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec, final Object input) {
    return toAppFunctionData(spec, (ExitCheck) input);
  }
}
