/*
 * Checks the uncaught exception handler that MainActivity installs. A crash on another thread must
 * be recorded once as a jvm report and then handed to the handler that was in place before. This
 * must hold even after two activities have started. The crash is then read back through the crash
 * channel.
 */
package dev.mivenex.app_flexiones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void recordsAnUncaughtCrashOnceAndHandsItOn() throws Exception {
        // Saved so the finally block restores the JVM-wide handler for tests that run later.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is installed once per process; an earlier test class may have installed it for its own app.
        Field installed = MainActivity.class.getDeclaredField("crashHandlerInstalled");
        installed.setAccessible(true);
        // The field is static, so the target object is null. Setting it to false lets start()
        // install the handler again on top of this test's handler.
        installed.set(null, false);
        List<Throwable> handedOn = new ArrayList<>();
        // This is set before start(), so the installed handler is expected to pass crashes on to
        // it; handedOn counts what arrives.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            MainActivity activity = AppLauncher.start();
            // A second start must not add another layer; if it did, the crash would be recorded or
            // handed on twice and the counts of one would fail.
            AppLauncher.start();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("fallo");
            }, "worker-7");
            crashing.start();
            // join returns only after the thread has died, which is after its uncaught exception
            // handler has returned.
            crashing.join();

            assertEquals(1, handedOn.size());
            assertEquals("fallo", handedOn.get(0).getMessage());
            List<Map<String, Object>> reports = CrashReportsTest.reports(activity);
            assertEquals(1, reports.size());
            assertEquals("jvm", reports.get(0).get("source"));
            assertEquals("java.lang.IllegalStateException: fallo", reports.get(0).get("description"));
            String trace = (String) reports.get(0).get("trace");
            // The trace must open with a thread= line naming the crashing thread, worker-7 here,
            // before the exception text.
            assertTrue(trace, trace.startsWith("thread=worker-7\n"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
