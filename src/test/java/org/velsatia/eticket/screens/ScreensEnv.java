package org.velsatia.eticket.screens;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/**
 * What the screens' tests share: one backend stand-in on loopback for the whole run (the app's HTTP
 * clients are built once, with the address of the first run), screen classes looked up by name (a
 * screen still out of the build skips the test), and waiting while the main looper runs.
 */
final class ScreensEnv {

    static final String ACT = "org.velsatia.eticket.mvvm.view.activity.";

    private static BackendServer backend;

    private ScreensEnv() {
    }

    static synchronized BackendServer backend() {
        if (backend == null) {
            backend = new BackendServer(0);
            backend.start();
            System.setProperty("eticket.backend.url", backend.url());
        }
        return backend;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> screen(String name) {
        Class<?> cls = null;
        try {
            cls = Class.forName(ACT + name);
        } catch (ClassNotFoundException e) {
            // not in the build yet
        }
        assumeTrue(name + " is not in the build yet", cls != null);
        return (Class<? extends Activity>) cls;
    }

    /** Runs the main looper (letting the app's background threads work) until done holds. */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The backend stand-in's landing tab ("op/api/type-index"). */
    static void setLandingTab(String type) throws Exception {
        Object store = field(backend(), BackendServer.class, "store");
        Object seed = field(store, store.getClass(), "seed");
        Field f = seed.getClass().getDeclaredField("typeIndex");
        f.setAccessible(true);
        f.set(seed, type);
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
