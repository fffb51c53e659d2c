/*
 * Converts VpnState objects to and from AppFunctionData records with a single string key,
 * "status". Reading rejects a record without that key. Writing puts the key into a builder created
 * for VpnState's qualified name, and the Object overload casts its input and delegates.
 */
package com.zallabex.lxbox.appfunctions;

import unnamed.AppFunctionData;
import unnamed.AppFunctionDataBuilder;
import unnamed.AppFunctionSerializer;
import unnamed.AppFunctionSpec;
import unnamed.ReflectionHelper;

public final class $VpnStateFactory implements AppFunctionSerializer {
  @Override
  public final VpnState fromAppFunctionData(final AppFunctionData data) {
    // A null record throws NullPointerException on getClass before the key is read.
    data.getClass();
    final String status = data.getString("status");
    if (status == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    return new VpnState(status);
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
    // The same data instance is returned, and the default method's result is not used.
    return data;
  }

  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec,
      final VpnState input) {
    input.getClass();
    final AppFunctionDataBuilder builder =
        AppFunctionSerializer.super.getAppFunctionDataBuilder(spec,
        "com.zallabex.lxbox.appfunctions.VpnState");
    builder.putString("status", input.status);
    return builder.build();
  }

  @Override
  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec, final Object input) {
    // Any input that is not a VpnState throws ClassCastException.
    return toAppFunctionData(spec, (VpnState) input);
  }
}
