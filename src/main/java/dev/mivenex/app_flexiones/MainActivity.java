/*
 * Hosts the Flutter UI and serves two method channels, both registered in configureFlutterEngine.
 * The first picks an image from the device gallery and returns the path of a copy in the cache.
 * For a pick, the channel result is held in pendingResult while the system picker runs;
 * onActivityResult then hands the URI to the single io thread, and the answer is posted back on
 * the UI thread. The second channel returns crash reports gathered since the last query, from two
 * sources: a file that the uncaught-exception handler installed in onCreate appends to, and, on
 * Android 11 and later, the system's records of past process exits. Reports are lists of maps
 * keyed by source, reason, description and isCrash, with timestamp, trace and extra where the
 * source supplies them.
 */
package dev.mivenex.app_flexiones;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiCompat;
import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.CharsetHolder;
import unnamed.CollectionSizes;
import unnamed.DelimitedRanges;
import unnamed.DelimiterLocator;
import unnamed.EmptyListHolder;
import unnamed.Engine;
import unnamed.FileText;
import unnamed.FlutterHostActivity;
import unnamed.ImageDecoderCompat;
import unnamed.IndexRange;
import unnamed.KeyValue;
import unnamed.ListFactory;
import unnamed.MapFactory;
import unnamed.MatchGroups;
import unnamed.MessageChannel;
import unnamed.NumberText;
import unnamed.Numbers;
import unnamed.RangeIterator;
import unnamed.RegexMatch;
import unnamed.ScriptExecutor;
import unnamed.SequenceIterable;
import unnamed.StreamCopier;
import unnamed.StringConcat;
import unnamed.StringOps;

public final class MainActivity extends FlutterHostActivity {
    /**
     * Single holder for installCrashHandler, called from onCreate; its constructor is private, so
     * this is the only instance.
     */
    public static final Companion Companion = new Companion();
    private final String channelName;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the gallery pick.
     */
    private final int pickRequestCode;
    /**
     * Upper bound, in pixels, for the longer side of an image decoded in scaleToMaxSize.
     */
    private final int maxSize;
    /**
     * Channel result of the gallery pick in flight. It is non-null from the launch of the picker
     * until onActivityResult or a launch failure clears it, and while set it causes a second pick
     * to be refused.
     */
    private ChannelResult pendingResult;
    /**
     * One background thread shared by image copying and crash-report reading, so those tasks run
     * one at a time in the order they were submitted.
     */
    private final ExecutorService io;
    private final String crashChannelName;
    private static final String CRASH_PREFS = "emdoryoku_crash_reports";
    /**
     * Preference key holding the newest exit timestamp already handled, so each process exit is
     * returned at most once.
     */
    private static final String KEY_LAST_EXIT_TS = "last_exit_timestamp";
    /**
     * File in the app's files directory; recordCrash appends records to it, and readJvmCrashes
     * reads and then deletes it.
     */
    private static final String JVM_CRASH_FILE = "jvm_crash_pending.txt";
    private static final int MAX_TRACE_CHARS = 10000;
    /**
     * Process-wide flag so that installCrashHandler chains the handler only on its first call,
     * even when the activity is recreated.
     */
    private static volatile boolean crashHandlerInstalled;

    public MainActivity() {
        super();
        this.channelName = "emdoryoku/device_gallery";
        this.crashChannelName = "emdoryoku/crash_reports";
        this.pickRequestCode = 4721;
        this.maxSize = 720;
        this.io = Executors.newSingleThreadExecutor();
    }

    /**
     * JVM crash records come first, then system exit records. readExitReasons also checks the
     * Android version itself, so the guard here only skips the call.
     */
    private final List<Map<String, Object>> collectCrashReports() {
        List<Map<String, Object>> reports = new ArrayList<>();
        reports.addAll(this.readJvmCrashes());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            reports.addAll(this.readExitReasons());
        }
        return reports;
    }

    /**
     * Any method other than pickImage is answered with notImplemented.
     */
    private static final void onGalleryCall(MainActivity activity, ChannelCall call, ChannelResult result) {
        if (call.method.equals("pickImage")) {
            activity.pickImage(result);
        } else {
            result.notImplemented();
        }
    }

    private static final void onCrashReportsCall(MainActivity activity, ChannelCall call, ChannelResult result) {
        // Reading files, preferences and exit traces is moved onto the io thread; sendCrashReports
        // gives the answer later.
        if (call.method.equals("getPendingCrashReports")) {
            activity.io.execute(() -> sendCrashReports(activity, result));
        } else {
            result.notImplemented();
        }
    }

    /**
     * If collecting fails for any reason, the caller still gets a list. It holds one non-crash
     * entry whose description is the exception message or, when that is null, the exception class
     * name.
     */
    private static final void sendCrashReports(MainActivity activity, ChannelResult result) {
        List reports;
        try {
            reports = activity.collectCrashReports();
        } catch (Throwable e) {
            String message = e.getMessage();
            String description = message == null ? e.getClass().getName() : message;
            KeyValue[] entries = new KeyValue[4];
            entries[0] = new KeyValue("source", "reporter");
            entries[1] = new KeyValue("reason", "REPORTER_ERROR");
            entries[2] = new KeyValue("description", description);
            entries[3] = new KeyValue("isCrash", Boolean.FALSE);
            reports = ListFactory.of(MapFactory.of(entries));
        }
        // Copied into a variable that is never reassigned so the lambda can capture it; the answer
        // is posted to the UI thread.
        List collected = reports;
        activity.runOnUiThread(() -> answerCrashReports(result, collected));
    }

    private static final void answerCrashReports(ChannelResult result, List reports) {
        result.success(reports);
    }

    private final String copyToCache(Uri uri) throws IOException {
        // The file is named from the current time in milliseconds. Before Android 9 the source
        // bytes are copied unchanged, whatever their format, under the .jpg name. From Android 9
        // the image is decoded with ImageDecoder, scaled by scaleToMaxSize and re-encoded as JPEG
        // at quality 85.
        File cacheDir = new File(this.getCacheDir(), "gallery_pick");
        cacheDir.mkdirs();
        File output = new File(cacheDir, "pick_" + System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try (InputStream input = this.getContentResolver().openInputStream(uri)) {
                // A null stream becomes an exception here, which copyPickedImage answers as
                // read_failed.
                if (input == null) {
                    throw new IllegalArgumentException("No se pudo leer la imagen");
                }

                try (FileOutputStream out = new FileOutputStream(output)) {
                    StreamCopier.copy(input, out);
                }
            }
        } else {
            Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), uri),
                    (decoder, info, source) -> scaleToMaxSize(this, decoder, info, source));

            try (FileOutputStream out = new FileOutputStream(output)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }

            // Frees the bitmap's pixels once compress has written them; the bitmap is not used
            // again.
            bitmap.recycle();
        }

        return output.getAbsolutePath();
    }

    // Scales the decoded image down so that its longer side is at most maxSize.
    private static final void scaleToMaxSize(MainActivity activity, ImageDecoder decoder,
            ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // Example with maxSize 720: a 4000 by 3000 image gives a scale of 720/4000 = 0.18 and a
        // target of 720 by 540. A 500 by 300 image keeps its size, because the scale is capped at
        // 1 and so never enlarges.
        int width = info.getSize().getWidth();
        int height = info.getSize().getHeight();
        float scale = Math.min(1.0F, (float) activity.maxSize / Math.max(width, height));
        int targetWidth = (int) (width * scale);
        int targetHeight = (int) (height * scale);
        // Truncation can reach zero for a very thin image. For example, 5 by 5000 gives a scale of
        // 0.144 and a width of 0.72, which truncates to 0, so each side is clamped to at least 1
        // pixel.
        decoder.setTargetSize(targetWidth < 1 ? 1 : targetWidth, targetHeight >= 1 ? targetHeight : 1);
        ImageDecoderCompat.configure(decoder);
    }

    /**
     * Runs on the io thread. Both success and failure are posted to the UI thread, and a failure
     * is answered as read_failed carrying the exception message.
     */
    private static final void copyPickedImage(MainActivity activity, Uri uri, ChannelResult result) {
        try {
            String path = activity.copyToCache(uri);
            activity.runOnUiThread(() -> answerPickedPath(result, path));
        } catch (Exception e) {
            activity.runOnUiThread(() -> answerReadFailed(result, e));
        }
    }

    private static final void answerPickedPath(ChannelResult result, String path) {
        result.success(path);
    }

    private static final void answerReadFailed(ChannelResult result, Exception e) {
        result.error("read_failed", e.getMessage(), null);
    }

    /**
     * Only one pick may be in progress; a call made while pendingResult is set is answered at once
     * with already_active.
     */
    private final void pickImage(ChannelResult result) {
        if (this.pendingResult != null) {
            result.error("already_active", "Ya hay una selecci\u00f3n en curso", null);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .setType("image/*");
            // Stored before the launch so onActivityResult can find it. On
            // ActivityNotFoundException it is cleared again, so later picks are not refused.
            this.pendingResult = result;

            try {
                this.startActivityForResult(intent, this.pickRequestCode);
            } catch (ActivityNotFoundException e) {
                this.pendingResult = null;
                result.error("no_gallery", "No hay una app de galer\u00eda disponible", null);
            }
        }
    }

    private final List<Map<String, Object>> readExitReasons() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return EmptyListHolder.INSTANCE;
        } else {
            ActivityManager am = this.getSystemService(ActivityManager.class);
            if (am == null) {
                return EmptyListHolder.INSTANCE;
            } else {
                SharedPreferences prefs = this.getSharedPreferences(CRASH_PREFS, Context.MODE_PRIVATE);
                // Defaults to 0 when nothing is stored, so in that case every exit record the
                // system returns counts as new.
                long lastSeen = prefs.getLong(KEY_LAST_EXIT_TS, 0L);
                List exits = ApiCompat.exitReasons(am, this.getPackageName());
                List<Map<String, Object>> result = new ArrayList<>();
                // maxTs grows with every record newer than lastSeen, whether or not that record is
                // reported. Example: with lastSeen 1000 and records at 900, 1200 (USER_REQUESTED)
                // and 1500 (LOW_MEMORY), only 1500 is reported and 1500 is saved.
                long maxTs = lastSeen;
                Iterator iterator = exits.iterator();

                while (iterator.hasNext()) {
                    ApplicationExitInfo ei = (ApplicationExitInfo) iterator.next();
                    if (ei.getTimestamp() > lastSeen) {
                        if (ei.getTimestamp() > maxTs) {
                            maxTs = ei.getTimestamp();
                        }

                        int reason = ei.getReason();
                        // Java crash, native crash, ANR or initialization failure
                        boolean isCrash;
                        if (reason != ApplicationExitInfo.REASON_CRASH && reason != ApplicationExitInfo.REASON_CRASH_NATIVE
                                && reason != ApplicationExitInfo.REASON_ANR && reason != ApplicationExitInfo.REASON_INITIALIZATION_FAILURE) {
                            isCrash = false;
                        } else {
                            isCrash = true;
                        }

                        // Besides crashes, this reports low-memory kills, signals, excessive
                        // resource use, and self exits with a non-zero status. Because && binds
                        // tighter than ||, the status check applies only to EXIT_SELF. Other
                        // reasons, such as user requests, are passed over.
                        if (isCrash || reason == ApplicationExitInfo.REASON_LOW_MEMORY || reason == ApplicationExitInfo.REASON_SIGNALED
                                || reason == ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE
                                || reason == ApplicationExitInfo.REASON_EXIT_SELF && ei.getStatus() != 0) {
                            // pss and rss are in kilobytes, so integer division by 1024 gives
                            // whole megabytes, truncated: 2047 kB shows as 1MB.
                            String extra = StringConcat.appendAndBuild(new StringBuilder("reason=")
                                    .append(this.reasonName(reason)).append(" status=").append(ei.getStatus())
                                    .append(" importance=").append(ei.getImportance()).append(" pss=")
                                    .append(ei.getPss() / 1024L).append("MB rss=").append(ei.getRss() / 1024L)
                                    .append("MB\ndevice=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                                    .append(" (Android ").append(Build.VERSION.RELEASE).append(", SDK "),
                                    Build.VERSION.SDK_INT, ")");
                            KeyValue[] entries = new KeyValue[7];
                            entries[0] = new KeyValue("source", "exit_info");
                            entries[1] = new KeyValue("reason", this.reasonName(reason));
                            String description = ei.getDescription();
                            // A null description is replaced by an empty string, so the map never
                            // carries null there.
                            if (description == null) {
                                description = "";
                            }

                            entries[2] = new KeyValue("description", description);
                            entries[3] = new KeyValue("timestamp", ei.getTimestamp());
                            entries[4] = new KeyValue("trace", this.readTrace(ei, reason));
                            entries[5] = new KeyValue("extra", extra);
                            entries[6] = new KeyValue("isCrash", isCrash);
                            result.add(MapFactory.of(entries));
                        }
                    }
                }

                // Written with apply, which saves asynchronously. The watermark moves forward even
                // when no record passed the filter.
                prefs.edit().putLong(KEY_LAST_EXIT_TS, maxTs).apply();
                return result;
            }
        }
    }

    private final List<Map<String, Object>> readJvmCrashes() {
        File file = new File(this.getFilesDir(), JVM_CRASH_FILE);
        if (!file.exists()) {
            return EmptyListHolder.INSTANCE;
        }

        String raw = "";

        try {
            raw = FileText.read(file);
        } catch (Throwable e) {
            // An unreadable file is treated as empty and discarded below.
        }

        // Deleted whether or not reading succeeded, so each record is returned at most once and an
        // unreadable file is not tried again.
        file.delete();
        String[] delimiters = {"@@end"};
        String delimiter = delimiters[0];
        Iterable blocks;
        // Only taken for an empty delimiter.
        if (delimiter.length() <= 0) {
            List delimiterList = Arrays.asList(delimiters);
            DelimitedRanges delimitedRanges = new DelimitedRanges(raw, new DelimiterLocator(1, delimiterList));
            SequenceIterable ranges = new SequenceIterable(delimitedRanges);
            ArrayList parts = new ArrayList<>(CollectionSizes.orDefault(ranges, 10));
            Iterator iterator = ranges.iterator();
            while (true) {
                RangeIterator rangeIterator = (RangeIterator) iterator;
                if (!rangeIterator.hasNext()) {
                    break;
                }

                IndexRange range = (IndexRange) rangeIterator.next();
                parts.add(raw.subSequence(range.first, range.last + 1).toString());
            }

            blocks = parts;
        } else {
            // Splitting a file written by recordCrash that holds two records gives the two record
            // texts plus a trailing piece that is only a newline. Trimming turns that piece into
            // an empty string, and the next loop drops it.
            blocks = StringOps.split(raw, delimiter);
        }

        ArrayList trimmed = new ArrayList<>(CollectionSizes.orDefault(blocks, 10));
        for (String block : (Iterable<String>) blocks) {
            trimmed.add(StringOps.trim(block).toString());
        }

        ArrayList nonEmpty = new ArrayList<>();
        int size = trimmed.size();
        int i = 0;
        while (i < size) {
            Object item = trimmed.get(i);
            i++;
            if (((String) item).length() > 0) {
                nonEmpty.add(item);
            }
        }

        List<Map<String, Object>> result = new ArrayList<>(CollectionSizes.orDefault(nonEmpty, 10));
        int count = nonEmpty.size();
        int index = 0;
        while (index < count) {
            String block = (String) nonEmpty.get(index);
            index++;
            // Takes the first @@ts= marker in the block. Its digits become the timestamp, and the
            // timestamp stays null when the block has no marker.
            Pattern pattern = Pattern.compile("@@ts=(\\d+)");
            Matcher matcher = pattern.matcher(block);
            RegexMatch match;
            if (!matcher.find(0)) {
                match = null;
            } else {
                match = new RegexMatch(matcher, block);
            }

            Long ts;
            if (match != null) {
                // The group collection is created on first use.
                if (match.groups == null) {
                    match.groups = new MatchGroups(match);
                }

                MatchGroups groups = match.groups;
                ts = Numbers.toLongOrNull(groups.get(1));
            } else {
                ts = null;
            }

            // Removes every timestamp marker along with the newline after it, leaving the thread,
            // device and stack-trace lines as the trace body.
            String body = block.replaceAll("@@ts=\\d+\\n?", "");
            String firstLine = null;
            Iterator lines = StringOps.lines(body).iterator();

            // The description is the first line containing Exception or Error, such as a
            // stack-trace header like java.lang.IllegalStateException: boom. It stays empty when
            // no line matches.
            while (lines.hasNext()) {
                String line = (String) lines.next();
                if (StringOps.contains(line, "Exception") || StringOps.contains(line, "Error")) {
                    firstLine = line;
                    break;
                }
            }

            if (firstLine == null) {
                firstLine = "";
            }

            KeyValue[] entries = new KeyValue[6];
            entries[0] = new KeyValue("source", "jvm");
            entries[1] = new KeyValue("reason", "CRASH_JAVA");
            entries[2] = new KeyValue("description", StringOps.trim(firstLine).toString());
            entries[3] = new KeyValue("timestamp", ts);
            entries[4] = new KeyValue("trace", StringOps.clip(body));
            entries[5] = new KeyValue("isCrash", Boolean.TRUE);
            result.add(MapFactory.of(entries));
        }

        return result;
    }

    /**
     * Returns an empty string below Android 11 or when the exit has no trace. Any failure while
     * reading is returned as a message string instead of being thrown.
     */
    private final String readTrace(ApplicationExitInfo info, int reason) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return "";
        } else {
            try {
                byte[] bytes;
                try (InputStream input = info.getTraceInputStream()) {
                    if (input == null) {
                        return "";
                    }

                    // available() only sizes the initial buffer, with 8192 bytes as the floor; the
                    // buffer grows as the copy needs.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, input.available()));
                    StreamCopier.copy(input, out);
                    bytes = out.toByteArray();
                }

                // ANR traces are text; other traces are binary dumps.
                if (reason == ApplicationExitInfo.REASON_ANR) {
                    return StringOps.clip(new String(bytes, CharsetHolder.DEFAULT));
                }

                return StringOps.clip(this.extractReadableStrings(bytes));
            } catch (Throwable e) {
                return StringConcat.concat("No se pudo leer la traza: ", e.getMessage());
            }
        }
    }

    // Keeps runs of at least six printable ASCII characters, one per line.
    private final String extractReadableStrings(byte[] bytes) {
        // Example: the bytes a, b, c, then 0, then the text libfoo.so, then 0, give just libfoo.so
        // followed by a newline. The three-character run before the first zero is shorter than
        // six, so it is dropped.
        StringBuilder out = new StringBuilder();
        StringBuilder run = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 maps the signed byte to the range 0 to 255, so bytes of 128 and
            // above fall outside the printable range instead of becoming negative values.
            int b = bytes[i] & 255;
            if (32 <= b && b < 127) {
                run.append((char) b);
            } else {
                if (run.length() >= 6) {
                    out.append(run);
                    out.append('\n');
                }

                run.setLength(0);
            }
        }

        // A qualifying run at the very end is kept, without a trailing newline.
        if (run.length() >= 6) {
            out.append(run);
        }

        return out.toString();
    }

    /**
     * The CRASH case uses the same CRASH_JAVA label that readJvmCrashes reports. Any code not
     * listed gets a label built from the number with the UNKNOWN_ prefix.
     */
    private final String reasonName(int reason) {
        switch (reason) {
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "EXIT_SELF";
            case ApplicationExitInfo.REASON_SIGNALED:
                return "SIGNALED";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_CRASH:
                return "CRASH_JAVA";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_ANR:
                return "ANR";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "INITIALIZATION_FAILURE";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "PERMISSION_CHANGE";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "EXCESSIVE_RESOURCE_USAGE";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "USER_REQUESTED";
            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "USER_STOPPED";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "DEPENDENCY_DIED";
            case ApplicationExitInfo.REASON_OTHER:
                return "OTHER";
            default:
                return NumberText.withPrefix(reason, "UNKNOWN_");
        }
    }

    @Override
    public void configureFlutterEngine(Engine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Both channels are registered on the engine's messenger. The handlers capture this
        // activity, so calls reach this instance's pick state and io thread.
        ScriptExecutor executor = flutterEngine.executor;
        (new MessageChannel(executor.messenger, this.channelName))
                .setCallHandler((call, result) -> onGalleryCall(this, call, result));
        (new MessageChannel(executor.messenger, this.crashChannelName))
                .setCallHandler((call, result) -> onCrashReportsCall(this, call, result));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass, so results it started are still delivered
        // there.
        if (requestCode != this.pickRequestCode) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // A result for which no pick is pending is ignored.
            ChannelResult result = this.pendingResult;
            if (result != null) {
                // Cleared before the copy starts, so a new pick can begin while the previous image
                // is still being written.
                this.pendingResult = null;
                Uri uri = data != null ? data.getData() : null;
                if (resultCode == RESULT_OK && uri != null) {
                    this.io.execute(() -> copyPickedImage(this, uri, result));
                } else {
                    // Cancellation, or an intent without a URI, is answered as success with null
                    // rather than as an error.
                    result.success(null);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, so an exception thrown while the superclass sets up is
        // already recorded.
        Companion.installCrashHandler(this);
        super.onCreate(savedInstanceState);
    }

    public static final class Companion {
        public final void installCrashHandler(Context context) {
            if (!MainActivity.crashHandlerInstalled) {
                MainActivity.crashHandlerInstalled = true;
                // The application context is used so the process-wide handler keeps no reference
                // to this activity.
                Context appContext = context.getApplicationContext();
                // The earlier default handler is captured here and called after each crash is
                // recorded.
                Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
                        recordCrash(appContext, previous, thread, throwable));
            }
        }

        private static final void recordCrash(Context appContext,
                Thread.UncaughtExceptionHandler previous, Thread thread, Throwable throwable) {
            try {
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                File file = new File(appContext.getFilesDir(), JVM_CRASH_FILE);
                // Record layout that readJvmCrashes parses: a @@ts= line with the time in
                // milliseconds, thread and device lines, the stack trace, and an @@end line that
                // closes the block.
                String record = "@@ts=" + System.currentTimeMillis() + "\nthread=" + thread.getName() + "\ndevice=" + Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT + ")\n" + sw + "\n@@end\n";

                // Opened in append mode, so several crashes collect in the file until
                // readJvmCrashes next reads and deletes it.
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    FileText.write(out, record, CharsetHolder.DEFAULT);
                }
            } catch (Throwable e) {
                // Recording is best effort; the previous handler still runs.
            }

            // Runs even when writing failed; when there is no previous handler, nothing further is
            // done with the exception here.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }

        private Companion() {
        }
    }
}
