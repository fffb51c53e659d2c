/*
 * Converts UrlCheckReport objects to and from AppFunctionData records with eight keys, one of
 * which, "route", holds a nested record handled by a $RouteInfoFactory. Reading checks each key
 * for null in declaration order, turns the two numbers into ints and decodes the nested record
 * through the route converter. Writing puts the flat fields into a builder created for
 * UrlCheckReport's qualified name, serializes the route with a child spec derived from the parent
 * spec, and stores the nested data under "route". The Object overload casts its input and
 * delegates.
 */
package com.zallabex.lxbox.appfunctions;

import java.util.List;

import unnamed.AppFunctionData;
import unnamed.AppFunctionDataBuilder;
import unnamed.AppFunctionSerializer;
import unnamed.AppFunctionSpec;
import unnamed.ReflectionHelper;

public final class $UrlCheckReportFactory implements AppFunctionSerializer {
  @Override
  public final UrlCheckReport fromAppFunctionData(final AppFunctionData data) {
    data.getClass();
    // A fresh route converter is made for each call, and because it holds no state, nothing is
    // shared between calls.
    final $RouteInfoFactory routeInfoFactory = new $RouteInfoFactory();
    final String outcome = data.getString("outcome");
    if (outcome == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String failedStage = data.getString("failedStage");
    if (failedStage == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String error = data.getString("error");
    if (error == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final Number httpStatus = data.getNumber("httpStatus");
    if (httpStatus == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    // intValue narrows the stored numbers, so an elapsed time stored as 1234.8 becomes 1234.
    final int httpStatusVal = httpStatus.intValue();
    final Number elapsedMs = data.getNumber("elapsedMs");
    if (elapsedMs == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final int elapsedMsVal = elapsedMs.intValue();
    // A missing nested record is rejected here, before the route converter sees it, and any
    // missing key inside it is rejected by that converter.
    final AppFunctionData routeData = data.getData("route");
    if (routeData == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final RouteInfo route = routeInfoFactory.fromAppFunctionData(routeData);
    final List findings = data.getList("findings");
    if (findings == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    final String advice = data.getString("advice");
    if (advice == null) {
      ReflectionHelper.throwIllegalState("Required value was null.");
      return null;
    }
    return new UrlCheckReport(outcome, failedStage, error, httpStatusVal, elapsedMsVal, route, findings, advice);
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
      final UrlCheckReport input) {
    input.getClass();
    final $RouteInfoFactory routeInfoFactory = new $RouteInfoFactory();
    final AppFunctionDataBuilder builder =
        AppFunctionSerializer.super.getAppFunctionDataBuilder(spec,
        "com.zallabex.lxbox.appfunctions.UrlCheckReport");
    builder.putString("outcome", input.outcome);
    builder.putString("failedStage", input.failedStage);
    builder.putString("error", input.error);
    builder.putInt(input.httpStatus, "httpStatus");
    builder.putInt(input.elapsedMs, "elapsedMs");
    final RouteInfo routeInfo = input.route;
    // Without a spec the nested route is serialized without one as well.
    AppFunctionSpec childSpec = null;
    if (spec != null) {
      // For the top-level RouteInfo class this is its package-qualified name, the same string its
      // converter passes as the qualified name.
      final String canonicalName = RouteInfo.class.getCanonicalName();
      if (canonicalName == null) {
        ReflectionHelper.throwIllegalState(
            "Required value was null.");
        return null;
      }
      // The child spec is looked up by the key "route" together with the nested type's name, so it
      // lines up with the key the nested data is stored under below.
      childSpec = spec.getChild("route", canonicalName);
    }
    final AppFunctionData routeInfoData = routeInfoFactory.toAppFunctionData(childSpec,
        routeInfo);
    builder.putData(routeInfoData, "route");
    builder.putList("findings", input.findings);
    builder.putString("advice", input.advice);
    return builder.build();
  }

  @Override
  public final AppFunctionData toAppFunctionData(final AppFunctionSpec spec, final Object input) {
    return toAppFunctionData(spec, (UrlCheckReport) input);
  }
}
