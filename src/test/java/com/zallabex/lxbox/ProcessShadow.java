/*
 * The host's answer to Application.getProcessName(): Robolectric runs every component in one
 * process, so the start command and the tests say here which of the app's processes (":bg" or
 * ":ui") the application is created for, before it is created.
 */
package com.zallabex.lxbox;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(Application.class)
public class ProcessShadow extends ShadowApplication {
    public static String processName = "com.zallabex.lxbox:bg";

    @Implementation
    protected static String getProcessName() {
        return processName;
    }
}
