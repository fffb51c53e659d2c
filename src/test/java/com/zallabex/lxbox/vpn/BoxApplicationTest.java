/*
 * App start: BoxApplication.onCreate for :bg (the VPN status channel, no UI parts) and for :ui (the
 * Taildrop channel; the stored tunnel-revoked flag turns into a notification; the lost background
 * update job is scheduled again; a crash marker makes a recovery coroutine set up the core), and
 * setupCore, which clears the core's temp directory only after a crashed launch. The process type
 * is computed once per process, so the :ui test has a @Config of its own: Robolectric gives it a
 * fresh sandbox, as a fresh process.
 */
package com.zallabex.lxbox.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;

import com.zallabex.lxbox.ProcessShadow;

import java.io.File;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import unnamed.BackgroundLauncher;
import unnamed.BackgroundPassRegistry;
import unnamed.NativeCacheStore;
import unnamed.Notifier;
import unnamed.TaildropStore;
import unnamed.TunnelRevocationHandler;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class BoxApplicationTest {

    @Test
    public void bgProcessStartsTheNotifierAndNoUiParts() {
        ProcessShadow.processName = "com.zallabex.lxbox:bg";
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, BoxApplication.instance);
        assertNotNull(BoxApplication.wifiStateCache);
        assertNotNull(BoxApplication.notifier);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(Notifier.CHANNEL_ID));
        assertNull(manager.getNotificationChannel(TaildropStore.CHANNEL_ID));
    }

    @Test
    @Config(instrumentedPackages = "com.zallabex.lxbox.vpn")
    public void uiProcessStartAppliesWhatTheLastRunLeft() throws Exception {
        ProcessShadow.processName = "com.zallabex.lxbox:ui";
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNull(BoxApplication.notifier);
        assertNotNull(manager.getNotificationChannel(TaildropStore.CHANNEL_ID));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Auto-update off (no due time): no job.
        assertNull(scheduler.getPendingJob(BackgroundLauncher.JOB_ID));

        // What a previous run left behind: the VPN was revoked, auto-update is on but the job was
        // lost, and the core crashed (a crash report beside stale temp files).
        NativeCacheStore.instance.getPrefs(app).edit().putBoolean("tunnel_revoked", true).commit();
        BackgroundPassRegistry.update(app, p -> ((Properties) p).setProperty("next_due_at_ms", "1000"));
        assertTrue(new File(app.getFilesDir(), "crash_report_1.log").createNewFile());
        File stale = new File(new File(app.getCacheDir(), "core-tmp"), "stale.sock");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        // The process starts again.
        app.onCreate();

        assertFalse(NativeCacheStore.instance.getPrefs(app).getBoolean("tunnel_revoked", false));
        assertNotNull(shadowOf(manager).getNotification(TunnelRevocationHandler.NOTIFICATION_ID));
        assertNotNull(scheduler.getPendingJob(BackgroundLauncher.JOB_ID));
        // The recovery coroutine runs on a worker: it sets up the core, which clears the temp dir.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!BoxApplication.coreReady && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(BoxApplication.coreReady);
        assertFalse(stale.exists());
    }

    @Test
    public void setupCoreClearsTheTempDirOnlyAfterACrash() throws Exception {
        ProcessShadow.processName = "com.zallabex.lxbox:bg";
        BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
        File tmp = new File(app.getCacheDir(), "core-tmp");
        File kept = new File(tmp, "kept.db");
        tmp.mkdirs();
        assertTrue(kept.createNewFile());
        BoxApplication.setupCore(app, app);
        assertTrue(kept.exists());

        File nested = new File(new File(tmp, "dir"), "inner.tmp");
        nested.getParentFile().mkdirs();
        assertTrue(nested.createNewFile());
        assertTrue(new File(app.getFilesDir(), "crash_report_2.log").createNewFile());
        BoxApplication.setupCore(app, app);
        assertTrue(tmp.isDirectory());
        assertEquals(0, tmp.list().length);
    }
}
