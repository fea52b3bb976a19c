/*
 * Wraps the ActivityManager query for this package's recorded process exits, which come back as
 * ApplicationExitInfo objects.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

public final class ApiCompat {
    private ApiCompat() {
    }

    // Pid 0 and count 0 ask for the records of all processes, with no limit.
    public static List<ApplicationExitInfo> exitReasons(ActivityManager am, String packageName) {
        return am.getHistoricalProcessExitReasons(packageName, 0, 0);
    }
}
