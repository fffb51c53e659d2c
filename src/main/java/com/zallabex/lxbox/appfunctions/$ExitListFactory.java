/*
 * Converts ExitList objects to and from AppFunctionData records with a string "direction", a list
 * "exits", an int "total" and a boolean "truncated". Reading checks each key for null in that
 * order and then unwraps the number and the boolean to primitives. Writing puts the same four keys
 * into a builder created for ExitList's qualified name, and the Object overload casts its input
 * and delegates.
 */
package com.zallabex.lxbox.appfunctions;

import java.util.List;

import unnamed.AppFunctionData;
import unnamed.AppFunctionDataBuilder;
import unnamed.AppFunctionSerializer;
import unnamed.AppFunctionSpec;
import unnamed.ReflectionHelper;

public final class $ExitListFactory implements AppFunctionSerializer {
  @Override
  public final ExitList fromAppFunctionData(final AppFunctionData data) {
    data.getClass();
    final String direction = data.getString("direction");
    if (direction == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    // The list comes back as a raw List, and this same reference is stored in the ExitList with no
    // check of its element types.
    final List exits = data.getList("exits");
    if (exits == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final Number total = data.getNumber("total");
    if (total == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final int totalVal = total.intValue();
    final Boolean truncated = data.getBoolean("truncated");
    if (truncated == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    // Unboxing happens only after the null check, because unboxing a null Boolean would throw
    // NullPointerException instead of reaching the required-value error.
    final boolean truncatedVal = truncated;
    return new ExitList(direction, exits, totalVal, truncatedVal);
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
      final ExitList input) {
    input.getClass();
    final AppFunctionDataBuilder builder =
        AppFunctionSerializer.super.getAppFunctionDataBuilder(spec,
        "com.zallabex.lxbox.appfunctions.ExitList");
    builder.putString("direction", input.direction);
    builder.putList("exits", input.exits);
    // putInt takes the value before the key, unlike the other put calls.
    builder.putInt(input.total, "total");
    builder.putBoolean("truncated", input.truncated);
    return builder.build();
  }

  @Override
  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec, final Object input) {
    return toAppFunctionData(spec, (ExitList) input);
  }
}
