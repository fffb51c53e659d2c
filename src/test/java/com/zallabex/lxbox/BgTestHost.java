/*
 * What the tests of the :bg process share, each playing the system's or the UI's part: the app
 * created as :bg with its real BgControlProvider, named calls on a binder thread, the saved config
 * and the VPN started from it (the start intent handed to BoxVpnService), work on a worker while the
 * main looper turns and the asked-for VPN service starts, and the UI's event pipe (uiAttached) with
 * a reader of its frames. For tests that open the window: a pipe that waits for what comes (FifoPipes)
 * and the provider as the UI process reaches it (OtherProcessProvider). It is a test helper, not a
 * test.
 */
package com.zallabex.lxbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.zallabex.lxbox.vpn.BgControlProvider;
import com.zallabex.lxbox.vpn.BoxVpnService;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import unnamed.BgLifecycle;
import unnamed.BufferEncoder;
import unnamed.BoxServiceHolder;
import unnamed.EmptySentinel;
import unnamed.OpenConnectHolder;
import unnamed.VpnHolder;

public final class BgTestHost {
    /** The app and provider of the running test, as provider() last set them up: call() goes to them. */
    static Application currentApp;
    static BgControlProvider currentProvider;

    private BgTestHost() {
    }

    /** The app, created as the :bg process. */
    public static Application bgApp() {
        ProcessShadow.processName = "com.zallabex.lxbox:bg";
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app as :bg, kept alive: each call's end queues the idle check that ends an idle :bg
     * process (System.exit), so the test process holds it to the end, also after the last test.
     */
    public static Application heldBgApp() {
        Application app = bgApp();
        BgLifecycle.held = BgLifecycle.holds.incrementAndGet() > 0;
        return app;
    }

    /** The app's BgControlProvider, set up under its authority; the test's calls go to it. */
    public static BgControlProvider provider(Application app) {
        currentApp = app;
        return currentProvider = Robolectric.setupContentProvider(BgControlProvider.class, EmptySentinel.authority(app));
    }

    /** A named call to the test's provider on a binder thread while this thread turns the main looper. */
    public static Object call(String method, String json) throws Exception {
        BgControlProvider provider = currentProvider;
        Application app = currentApp;
        return Start.onWorker(() -> Start.callProvider(provider, app, method, json));
    }

    /** Saves the config where the UI saves it. */
    public static void writeConfig(Application app, String config) throws IOException {
        Files.write(new File(app.getFilesDir(), "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /** Turns the main looper until done holds or ms pass; answers whether it holds. */
    public static boolean turnUntil(long ms, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }

    /**
     * Saves the config and starts the VPN as the UI does; the system's part starts the service.
     * Waits (10 s at most) for the core's service and the OpenConnect manager that comes just after
     * it, then checks that the core runs.
     */
    public static void startVpn(String config) throws Exception {
        writeConfig(currentApp, config);
        assertEquals(Boolean.TRUE, call("startVpnService", ""));
        Intent intent = shadowOf(currentApp).getNextStartedService();
        assertNotNull(intent);
        Robolectric.buildService(BoxVpnService.class, intent).create().startCommand(0, 1);
        turnUntil(10_000, () -> BoxServiceHolder.activeService() != null && OpenConnectHolder.instance != null);
        assertNotNull("the core did not start: " + VpnHolder.state.status + " " + VpnHolder.state.error, BoxServiceHolder.activeService());
    }

    /**
     * Runs work on a worker thread while this thread turns the main looper (its clock moving stepMs
     * a turn) and, as the system does, starts the services that the app asked to start.
     */
    public static Object host(Application app, long stepMs, Callable<Object> work) throws Exception {
        FutureTask<Object> task = new FutureTask<>(work);
        new Thread(task, "binder").start();
        long deadline = System.currentTimeMillis() + 30_000;
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && BoxVpnService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(BoxVpnService.class, started).create().startCommand(0, 1);
            }
            Thread.sleep(5);
        }
        try {
            return task.get(1, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Attaches an event pipe (and the UI's token, when given) as the UI does; answers its read end. */
    public static ParcelFileDescriptor openPipe(BgControlProvider provider, IBinder token) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        Bundle extras = new Bundle();
        extras.putParcelable("pfd", pipe[1]);
        if (token != null) extras.putBinder("token", token);
        assertTrue(provider.call("uiAttached", null, extras).isEmpty());
        return pipe[0];
    }

    /** Robolectric's pipe is a file: its reader waits at the end for what is written next. */
    public static InputStream tail(InputStream in) {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n;
                while ((n = in.read(b, off, len)) <= 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return -1;
                    }
                }
                return n;
            }
        };
    }

    /** Attaches an event pipe as the UI does and collects its frames (name, decoded payload). */
    public static BlockingQueue<Object[]> attachPipe(BgControlProvider provider, IBinder token) throws IOException {
        ParcelFileDescriptor readEnd = openPipe(provider, token);
        BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (DataInputStream data = new DataInputStream(tail(new ParcelFileDescriptor.AutoCloseInputStream(readEnd)))) {
                while (true) {
                    // Frame: total length, name length, name, payload (a zero byte, then the value).
                    byte[] frame = new byte[data.readInt()];
                    data.readFully(frame);
                    String name = new String(frame, 1, frame[0], StandardCharsets.UTF_8);
                    int at = 1 + frame[0];
                    Object value = frame[at] == 0
                            ? BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(frame, at + 1, frame.length - at - 1).slice()) : null;
                    frames.add(new Object[]{name, value});
                }
            } catch (Exception e) {
                // the test is over
            }
        }, "test-pipe");
        reader.setDaemon(true);
        reader.start();
        return frames;
    }

    /** Attaches an event pipe to the test's provider as the UI does and listens to the streams on it. */
    public static BlockingQueue<Object[]> listen(String... streams) throws Exception {
        BlockingQueue<Object[]> frames = attachPipe(currentProvider, null);
        for (String stream : streams) {
            assertEquals(Boolean.TRUE, call("streamListen", "{\"stream\":\"" + stream + "\"}"));
        }
        return frames;
    }

    /** The first value that the stream name sends, or null after 20 s. */
    public static Object awaitFrame(BlockingQueue<Object[]> frames, String name) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Object[] f = frames.poll(20, TimeUnit.MILLISECONDS);
            if (f != null && name.equals(f[0]) && f[1] != null) return f[1];
        }
        return null;
    }

    /**
     * The host's pipe as a device has it: Robolectric's is a plain file, whose reader ends where the
     * writer has got to; this one is a named pipe (mkfifo), whose reader waits for what comes.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class FifoPipes extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor[] createPipe() throws IOException {
            File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("pipes").toFile(), UUID.randomUUID().toString());
            try {
                if (new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0) throw new IOException("mkfifo failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The write end opens first (read and write, so it does not wait for a reader).
            ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
            return new ParcelFileDescriptor[]{ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY), write};
        }
    }

    /**
     * The test's provider as the UI process reaches it: a descriptor in the extras ("pfd") arrives as
     * the provider's own copy, as binder hands it over, so the caller may close its own.
     */
    public static final class OtherProcessProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ParcelFileDescriptor pfd = extras != null ? extras.getParcelable("pfd") : null;
            if (pfd != null) {
                extras = new Bundle(extras);
                try {
                    extras.putParcelable("pfd", pfd.dup());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return currentProvider.call(method, arg, extras);
        }

        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
