/*
 * A Robolectric lifecycle plugin that, before each test's application is set up, cancels the
 * previous application's two heartbeat timers. Through reflection on class names it also clears
 * the app's static fields: singletons, caches, the sync event list, database helpers and
 * EventBus's default instance and caches. Classes are loaded through the thread's context class
 * loader, which makes the fields it changes those of the classes the test code runs against. Any
 * failure stops with an IllegalStateException rather than let a test run on what an earlier test
 * left.
 */
package com.solvelix.bizzypulse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.Timer;

/**
 * Robolectric keeps one class loader for many tests, so the app's singletons would outlive the
 * application they belong to; on a phone a new process starts them afresh. Before each test's
 * application is created, this puts them back to how a new process finds them.
 */
public class AppStaticsReset implements TestEnvironmentLifecyclePlugin {
    private static final String APP = "com.solvelix.bizzypulse.reporting.BizzyApplication";

    @Override
    public void onSetupApplicationState() {
        try {
            // the last test's application stops with its process, and its loggers' watchdogs with it
            Object lastApp = field(APP, "instance").get(null);
            for (String timer : new String[]{"mHeartbeatGPSTimer", "mHeartbeatFusedTimer"}) {
                // Before any application has been created, instance is null and both timers are
                // skipped.
                Timer t = lastApp == null ? null : (Timer) field(APP, timer).get(lastApp);
                if (t != null) {
                    t.cancel();
                }
            }
            Object session = field("com.solvelix.bizzypulse.utils.Session", "INSTANCE").get(null);
            // Session is reached through its INSTANCE field, and only its mWasInitialized flag is
            // set back to false. The object itself is kept.
            Field initialized = session.getClass().getDeclaredField("mWasInitialized");
            initialized.setAccessible(true);
            initialized.set(session, false);
            set("com.solvelix.bizzypulse.utils.LastActSession", "mPrefs", null);
            set("com.solvelix.bizzypulse.utils.AppSetting", "hashMap", null);
            set("com.solvelix.bizzypulse.utils.CommonUtilities", "mLoggerServiceManager", null);
            set("com.solvelix.bizzypulse.utils.CommonUtilities", "mFusedLoggerServiceManager", null);
            set("com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper", "instance", null);
            set("com.solvelix.bizzypulse.Dao.CartRepository", "cartId", null);
            set("com.solvelix.bizzypulse.sync.SyncAllJson_Task", "myAsyncTaskInstance", null);
            set("com.solvelix.bizzypulse.sync.SyncAllTransactions_Task", "myAsyncTaskInstance", null);
            ((Collection<?>) field(APP, "lstSyncEvent").get(null)).clear();
            ((Map<?, ?>) field("com.solvelix.bizzypulse.utils.DatabaseManager", "HELPERS").get(null)).clear();
            set("de.greenrobot.event.EventBus", "defaultInstance", null);
            // After the default instance is dropped, EventBus's static clearCaches is also
            // invoked.
            Method clearCaches = load("de.greenrobot.event.EventBus").getMethod("clearCaches");
            clearCaches.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to reset the app's singletons", e);
        }
    }

    private static Class<?> load(String className) throws ClassNotFoundException {
        // Passing true initializes the class, so its static initializers have run before any of
        // its fields is read or set.
        return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
    }

    private static Field field(String className, String name) throws Exception {
        Field f = load(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }
}
