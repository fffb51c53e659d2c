/*
 * Converts AppMatch objects to and from AppFunctionData records with the string keys "packageName"
 * and "label". Reading requires both keys and passes them to the AppMatch constructor in that
 * order. Writing fills a builder created for AppMatch's qualified name, and the Object overload
 * casts its input before delegating.
 */
package com.zallabex.lxbox.appfunctions;

import unnamed.AppFunctionData;
import unnamed.AppFunctionDataBuilder;
import unnamed.AppFunctionSerializer;
import unnamed.AppFunctionSpec;
import unnamed.ReflectionHelper;

public final class $AppMatchFactory implements AppFunctionSerializer {
  @Override
  public final AppMatch fromAppFunctionData(final AppFunctionData data) {
    data.getClass();
    final String packageName = data.getString("packageName");
    // A null for a required key goes to ReflectionHelper.throwIllegalState with the same message
    // for every key, and no AppMatch is built.
    if (packageName == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String label = data.getString("label");
    if (label == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    return new AppMatch(packageName, label);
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
    // The default method's result is not used, so the caller gets back the very data instance it
    // passed in.
    return data;
  }

  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec,
      final AppMatch input) {
    input.getClass();
    final AppFunctionDataBuilder builder =
        AppFunctionSerializer.super.getAppFunctionDataBuilder(spec,
        "com.zallabex.lxbox.appfunctions.AppMatch");
    builder.putString("packageName", input.packageName);
    builder.putString("label", input.label);
    return builder.build();
  }

  @Override
  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec, final Object input) {
    // An input that is not an AppMatch throws ClassCastException here.
    return toAppFunctionData(spec, (AppMatch) input);
  }
}
