/*
 * Converts RouteInfo objects to and from AppFunctionData records with the strings "direction" and
 * "exit" and the booleans "direct" and "blocked". Besides working on its own, it is the nested
 * converter that $UrlCheckReportFactory creates to read and write the "route" entry of a report.
 * Reading checks the keys in order and unboxes each boolean after its null check. Writing fills a
 * builder created for RouteInfo's qualified name.
 */
package com.zallabex.lxbox.appfunctions;

import unnamed.AppFunctionData;
import unnamed.AppFunctionDataBuilder;
import unnamed.AppFunctionSerializer;
import unnamed.AppFunctionSpec;
import unnamed.ReflectionHelper;

public final class $RouteInfoFactory implements AppFunctionSerializer {
  /**
   * The class holds no state, so every instance behaves the same and callers may create a fresh
   * one for each call.
   */
  public $RouteInfoFactory() {}

  @Override
  public final RouteInfo fromAppFunctionData(final AppFunctionData data) {
    data.getClass();
    final String direction = data.getString("direction");
    if (direction == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String exit = data.getString("exit");
    if (exit == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final Boolean direct = data.getBoolean("direct");
    if (direct == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final boolean directVal = direct;
    final Boolean blocked = data.getBoolean("blocked");
    if (blocked == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final boolean blockedVal = blocked;
    // The booleans are passed by position as direct, then blocked, which matches the constructor's
    // parameter order rather than the order the fields are declared in.
    return new RouteInfo(direction, exit, directVal, blockedVal);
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
      final RouteInfo input) {
    input.getClass();
    final AppFunctionDataBuilder builder =
        AppFunctionSerializer.super.getAppFunctionDataBuilder(spec,
        "com.zallabex.lxbox.appfunctions.RouteInfo");
    builder.putString("direction", input.direction);
    builder.putString("exit", input.exit);
    builder.putBoolean("direct", input.direct);
    builder.putBoolean("blocked", input.blocked);
    // The keys written here must match those read in fromAppFunctionData, or a round trip fails on
    // the missing key.
    return builder.build();
  }

  @Override
  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec, final Object input) {
    return toAppFunctionData(spec, (RouteInfo) input);
  }
}
