package dev.mivenex.app_flexiones;

import static android.app.ApplicationExitInfo.REASON_ANR;
import static android.app.ApplicationExitInfo.REASON_CRASH;
import static android.app.ApplicationExitInfo.REASON_CRASH_NATIVE;
import static android.app.ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE;
import static android.app.ApplicationExitInfo.REASON_EXIT_SELF;
import static android.app.ApplicationExitInfo.REASON_INITIALIZATION_FAILURE;
import static android.app.ApplicationExitInfo.REASON_LOW_MEMORY;
import static android.app.ApplicationExitInfo.REASON_SIGNALED;
import static android.app.ApplicationExitInfo.REASON_USER_REQUESTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class CrashReportsTest {
    private static File writeRecords(MainActivity activity, String text) throws IOException {
        File file = new File(activity.getFilesDir(), "jvm_crash_pending.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static void addExit(MainActivity activity, ApplicationExitInfoBuilder exit) {
        shadowOf(activity.getSystemService(ActivityManager.class)).addApplicationExitInfo(exit.build());
    }

    private static ApplicationExitInfoBuilder exit(int reason, long timestamp) {
        return ApplicationExitInfoBuilder.newBuilder().setReason(reason).setTimestamp(timestamp);
    }

    private static SharedPreferences prefs(MainActivity activity) {
        return activity.getSharedPreferences("emdoryoku_crash_reports", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> reports(MainActivity activity) throws InterruptedException {
        return (List<Map<String, Object>>) AppLauncher.await(
                AppLauncher.send(activity, AppLauncher.CRASHES, "getPendingCrashReports")).value;
    }

    @Test
    public void answersJvmRecordsThenExitRecordsOnce() throws Exception {
        MainActivity activity = AppLauncher.start();
        File file = writeRecords(activity, "@@ts=1000\nthread=main\njava.lang.IllegalStateException: one\n"
                + "\tat a.B.c(B.java:1)\n@@end\n@@ts=2000\nthread=io\njava.lang.OutOfMemoryError: two\n@@end\n");
        addExit(activity, exit(REASON_CRASH, 3000).setStatus(1).setImportance(100).setPss(2048).setRss(3072)
                .setDescription("crashed"));

        String device = Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", SDK 35)";
        assertEquals("[{source=jvm, reason=CRASH_JAVA, description=java.lang.IllegalStateException: one, "
                + "timestamp=1000, trace=thread=main\njava.lang.IllegalStateException: one\n\tat a.B.c(B.java:1), "
                + "isCrash=true}, {source=jvm, reason=CRASH_JAVA, description=java.lang.OutOfMemoryError: two, "
                + "timestamp=2000, trace=thread=io\njava.lang.OutOfMemoryError: two, isCrash=true}, "
                + "{source=exit_info, reason=CRASH_JAVA, description=crashed, timestamp=3000, trace=, "
                + "extra=reason=CRASH_JAVA status=1 importance=100 pss=2MB rss=3MB\ndevice=" + device
                + ", isCrash=true}]", reports(activity).toString());
        assertFalse(file.exists());
        assertEquals(0, reports(activity).size());
    }

    @Test
    public void keepsAndFlagsExitsNewerThanTheLastSeen() throws Exception {
        MainActivity activity = AppLauncher.start();
        prefs(activity).edit().putLong("last_exit_timestamp", 10).apply();
        int[] reasons = {REASON_CRASH, REASON_EXIT_SELF, REASON_EXIT_SELF, REASON_SIGNALED, REASON_LOW_MEMORY,
                REASON_CRASH_NATIVE, REASON_ANR, REASON_INITIALIZATION_FAILURE, REASON_EXCESSIVE_RESOURCE_USAGE,
                REASON_USER_REQUESTED};
        for (int i = 0; i < reasons.length; i++) {
            // Only the second EXIT_SELF has a nonzero status.
            addExit(activity, exit(reasons[i], 10 + i).setStatus(i == 2 ? 1 : 0));
        }

        List<String> flagged = new ArrayList<>();
        for (Map<String, Object> report : reports(activity)) {
            flagged.add(report.get("reason") + "=" + report.get("isCrash"));
        }
        assertEquals(Arrays.asList("EXCESSIVE_RESOURCE_USAGE=false", "INITIALIZATION_FAILURE=true", "ANR=true",
                "CRASH_NATIVE=true", "LOW_MEMORY=false", "SIGNALED=false", "EXIT_SELF=false"), flagged);
        assertEquals(19, prefs(activity).getLong("last_exit_timestamp", 0));
    }

    @Test
    public void readsAnAnrTraceAsTextAndOtherTracesAsPrintableRuns() throws Exception {
        MainActivity activity = AppLauncher.start();
        byte[] anr = "\"main\" bloqueado é\n  at a.B".getBytes(StandardCharsets.UTF_8);
        addExit(activity, exit(REASON_ANR, 1).setTraceInputStream(new ByteArrayInputStream(anr)));
        byte[] dump = "\u0001abcdef\u0000xy\u00ffstrings!".getBytes(StandardCharsets.ISO_8859_1);
        addExit(activity, exit(REASON_CRASH_NATIVE, 2).setTraceInputStream(new ByteArrayInputStream(dump)));
        addExit(activity, exit(REASON_CRASH, 3).setTraceInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("rota");
            }
        }));

        List<Map<String, Object>> reports = reports(activity);
        assertEquals("No se pudo leer la traza: rota", reports.get(0).get("trace"));
        assertEquals("abcdef\nstrings!", reports.get(1).get("trace"));
        assertEquals("\"main\" bloqueado é\n  at a.B", reports.get(2).get("trace"));
    }

    @Test
    public void readsJvmBlocksWithoutTimestampOrExceptionLineAndClipsLongTraces() throws Exception {
        MainActivity activity = AppLauncher.start();
        char[] longLine = new char[20000];
        Arrays.fill(longLine, 'x');
        writeRecords(activity, "thread=main\nsin traza\n@@end\n \n@@end\n@@ts=99999999999999999999\n"
                + new String(longLine) + "\n@@end\n");

        List<Map<String, Object>> reports = reports(activity);
        assertEquals(2, reports.size());
        assertEquals("{source=jvm, reason=CRASH_JAVA, description=, timestamp=null, trace=thread=main\nsin traza, "
                + "isCrash=true}", reports.get(0).toString());
        assertEquals(null, reports.get(1).get("timestamp"));
        assertEquals(10000, ((String) reports.get(1).get("trace")).length());
    }

    @Test
    public void answersAReporterErrorWhenCollectingThrows() throws Exception {
        MainActivity activity = AppLauncher.start();
        // getLong throws ClassCastException on a string value.
        prefs(activity).edit().putString("last_exit_timestamp", "x").apply();

        Map<String, Object> report = reports(activity).get(0);
        assertEquals("reporter REPORTER_ERROR false",
                report.get("source") + " " + report.get("reason") + " " + report.get("isCrash"));
        assertTrue(report.toString(), ((String) report.get("description")).contains("java.lang.String cannot be cast"));
    }
}
