/*
 * Converts ExitSelection objects to and from AppFunctionData records with the strings "direction"
 * and "exit" and the boolean "changed". Reading refuses a record that lacks any of the three keys.
 * Writing puts them into a builder created for ExitSelection's qualified name, and the Object
 * overload casts its input and delegates to the typed writer.
 */
package com.zallabex.lxbox.appfunctions;

import unnamed.AppFunctionData;
import unnamed.AppFunctionDataBuilder;
import unnamed.AppFunctionSerializer;
import unnamed.AppFunctionSpec;
import unnamed.ReflectionHelper;

public final class $ExitSelectionFactory implements AppFunctionSerializer {
  @Override
  public final ExitSelection fromAppFunctionData(final AppFunctionData data) {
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
    // A record holding changed=false yields a non-null Boolean and passes, so only a missing key
    // is rejected.
    final Boolean changed = data.getBoolean("changed");
    if (changed == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final boolean changedVal = changed;
    return new ExitSelection(direction, exit, changedVal);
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
    // The caller gets back its own data instance, and the default method's result is discarded.
    return data;
  }

  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec,
      final ExitSelection input) {
    // A null ExitSelection throws NullPointerException here, before the builder is created.
    input.getClass();
    final AppFunctionDataBuilder builder =
        AppFunctionSerializer.super.getAppFunctionDataBuilder(spec,
        "com.zallabex.lxbox.appfunctions.ExitSelection");
    builder.putString("direction", input.direction);
    builder.putString("exit", input.exit);
    builder.putBoolean("changed", input.changed);
    return builder.build();
  }

  @Override
  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec, final Object input) {
    // Any input that is not an ExitSelection throws ClassCastException.
    return toAppFunctionData(spec, (ExitSelection) input);
  }
}
