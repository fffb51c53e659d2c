/*
 * The UI process's keep-alive: while a window is open or a background pass runs, the process
 * stays bound to UiKeepAliveService, once, however often that is checked again, and once neither
 * holds, the binding is released. The :bg process holds a binding to it while assistant calls run, released a
 * while after the last one ends.
 */
package com.zallabex.lxbox.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;

import com.zallabex.lxbox.MainActivity;
import com.zallabex.lxbox.ProcessShadow;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BackgroundPassRegistry;
import unnamed.KeepAlive;
import unnamed.UiTask;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class UiKeepAliveServiceTest {
    @Test
    public void heldWhileAWindowOrPassNeedsIt() {
        ProcessShadow.processName = "com.zallabex.lxbox:ui";
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ServiceConnection bound = UiTask.keepAlive;
        assertNotNull(bound);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // A second refresh while the window is open (a second window, a pass's start) keeps the
        // binding: the service is neither unbound nor destroyed.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.uiHandler.post(new UiTask(3));
        ShadowLooper.idleMainLooper();
        assertSame(bound, UiTask.keepAlive);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        // The windows close during a background pass: the pass keeps the binding, its end drops it.
        BackgroundPassRegistry.running = true;
        window.pause().stop().destroy();
        second.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertNotNull(UiTask.keepAlive);
        // As the pass's finishPass does.
        BackgroundPassRegistry.running = false;
        MainActivity.uiHandler.post(new UiTask(3));
        ShadowLooper.idleMainLooper();
        assertNull(UiTask.keepAlive);
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void heldFromBgWhileAssistantCallsRun() {
        ProcessShadow.processName = "com.zallabex.lxbox:bg";
        Application app = RuntimeEnvironment.getApplication();
        int before = shadowOf(app).getBoundServiceConnections().size();
        KeepAlive.INSTANCE.getActiveCalls().incrementAndGet();
        KeepAlive.INSTANCE.release(app);
        KeepAlive.INSTANCE.release(app);
        assertEquals(before + 1, shadowOf(app).getBoundServiceConnections().size());
        // The last call's end keeps the binding a while, for a call that follows at once.
        KeepAlive.INSTANCE.getActiveCalls().decrementAndGet();
        KeepAlive.INSTANCE.scheduleRelease(app, 5000L, false);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(before + 1, shadowOf(app).getBoundServiceConnections().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(before, shadowOf(app).getBoundServiceConnections().size());
    }
}
