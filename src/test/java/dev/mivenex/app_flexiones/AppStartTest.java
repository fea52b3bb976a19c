/*
 * Checks that MainActivity starts with the theme from its manifest and that each channel answers
 * only its own method. The crash channel answers an empty list when nothing has been recorded. The
 * gallery channel starts an activity for result. A method sent on the other channel's name comes
 * back notImplemented.
 */
package dev.mivenex.app_flexiones;

import static dev.mivenex.app_flexiones.AppLauncher.CRASHES;
import static dev.mivenex.app_flexiones.AppLauncher.GALLERY;
import static dev.mivenex.app_flexiones.AppLauncher.await;
import static dev.mivenex.app_flexiones.AppLauncher.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsFromItsManifestAndAnswersOnBothChannels() throws Exception {
        MainActivity activity = AppLauncher.start();
        // getActivityInfo reads the activity's manifest entry, so this checks the declared theme,
        // not one set at runtime.
        assertEquals(R.style.LaunchTheme, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme);

        assertEquals(Collections.emptyList(), await(send(activity, CRASHES, "getPendingCrashReports")).value);
        // This pick is left unanswered; only the started activity for result is checked.
        send(activity, GALLERY, "pickImage");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // Method names are matched per channel, so pickImage on the crash channel is not
        // implemented even though the gallery channel handles it.
        assertTrue(send(activity, CRASHES, "pickImage").notImplemented);
        assertTrue(send(activity, GALLERY, "getPendingCrashReports").notImplemented);
    }
}
