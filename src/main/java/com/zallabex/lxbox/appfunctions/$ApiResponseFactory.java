/*
 * Converts ApiResponse objects to and from AppFunctionData records with the keys "status" and
 * "body". Reading rejects a record that lacks either key. Writing fills a builder that the
 * interface's default getAppFunctionDataBuilder creates for ApiResponse's qualified name, and the
 * Object overload casts its input and hands off to the typed writer.
 */
package com.zallabex.lxbox.appfunctions;

import unnamed.AppFunctionData;
import unnamed.AppFunctionDataBuilder;
import unnamed.AppFunctionSerializer;
import unnamed.AppFunctionSpec;
import unnamed.ReflectionHelper;

public final class $ApiResponseFactory implements AppFunctionSerializer {
  @Override
  public final ApiResponse fromAppFunctionData(final AppFunctionData data) {
    // Calling getClass on a null record throws NullPointerException before any key is read.
    data.getClass();
    final Number status = data.getNumber("status");
    if (status == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    // intValue narrows the stored Number, so a stored 200.9 becomes 200.
    final int statusVal = status.intValue();
    final String body = data.getString("body");
    if (body == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    return new ApiResponse(statusVal, body);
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
      final ApiResponse input) {
    input.getClass();
    final AppFunctionDataBuilder builder =
        AppFunctionSerializer.super.getAppFunctionDataBuilder(spec,
        "com.zallabex.lxbox.appfunctions.ApiResponse");
    // putInt takes the value before the key, the reverse of putString.
    builder.putInt(input.status, "status");
    builder.putString("body", input.body);
    return builder.build();
  }

  @Override
  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec, final Object input) {
    return toAppFunctionData(spec, (ApiResponse) input);
  }
}
