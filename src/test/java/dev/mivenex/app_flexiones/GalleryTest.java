/*
 * Drives the image picker round trip against MainActivity. A pickImage call starts an ACTION_PICK
 * intent for images, and the test answers it through the shadow activity. The reply carries the
 * path of a JPEG that the activity wrote under its cache dir, scaled down when the image is large.
 * The second test walks the other outcomes: a small image keeps its size, a second call is refused
 * while one is pending, a result for another request code is ignored, a null result, a missing
 * file, and no activity to pick with.
 */
package dev.mivenex.app_flexiones;

import static dev.mivenex.app_flexiones.AppLauncher.GALLERY;
import static dev.mivenex.app_flexiones.AppLauncher.await;
import static dev.mivenex.app_flexiones.AppLauncher.pick;
import static dev.mivenex.app_flexiones.AppLauncher.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static File picture(Activity activity, int width, int height) throws IOException {
        // Each call overwrites the same picture.png with a blank ARGB_8888 bitmap of the given
        // size. PNG is lossless, so the quality of 100 has no effect.
        File file = new File(activity.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth, outHeight and outMimeType without allocating pixels.
        // decodeFile then returns null, which is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void picksAPhotoAndAnswersTheScaledJpegPath() throws Exception {
        MainActivity activity = AppLauncher.start();
        AppLauncher.Reply reply = send(activity, GALLERY, "pickImage");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        // The request code is checked because a result that carries any other code, like 1 below,
        // is ignored.
        assertEquals(4721, started.requestCode);

        Intent data = new Intent().setData(Uri.fromFile(picture(activity, 4000, 3000)));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        String path = (String) await(reply).value;
        // The JPEG is expected in cacheDir/gallery_pick, named pick_ plus digits plus .jpg.
        assertTrue(path, path.matches(new File(activity.getCacheDir(), "gallery_pick").getPath() + "/pick_\\d+\\.jpg"));
        BitmapFactory.Options jpeg = bounds(path);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // 4000x3000 comes back as 720x540: both sides scale by 720 / 4000 = 0.18, so the long side
        // is 720 and 3000 × 0.18 = 540 keeps the 4:3 ratio.
        assertEquals(720, jpeg.outWidth);
        assertEquals(540, jpeg.outHeight);
    }

    @Test
    public void smallImagesAndErrorPaths() throws Exception {
        MainActivity activity = AppLauncher.start();
        BitmapFactory.Options small = bounds((String) pick(activity, picture(activity, 300, 200)).value);
        // A 300x200 image keeps its size, so the test expects no upscaling.
        assertEquals(300, small.outWidth);
        assertEquals(200, small.outHeight);

        AppLauncher.Reply waiting = send(activity, GALLERY, "pickImage");
        // While the first pick is pending, a second call is refused at once with the code
        // already_active.
        assertEquals("already_active", send(activity, GALLERY, "pickImage").code);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result with request code 1 must leave the pending pick unanswered.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other")));
        assertFalse(waiting.answered);
        // RESULT_OK with null data answers a success with a null value, like a cancel, rather than
        // an error.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, null);
        assertTrue(waiting.answered);
        assertNull(waiting.value);
        assertNull(waiting.code);
        // A new pick is accepted here, so answering the previous one cleared the pending state.
        AppLauncher.Reply cancelled = pick(activity, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);

        // A file: URI to a file that does not exist must give read_failed, with the file name in
        // the message.
        AppLauncher.Reply unreadable = pick(activity, new File(activity.getFilesDir(), "missing.png"));
        assertEquals("read_failed", unreadable.code);
        assertTrue(unreadable.message, unreadable.message.contains("missing.png"));

        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent, and none resolves ACTION_PICK here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("no_gallery", send(activity, GALLERY, "pickImage").code);
        // The second send shows that a failed start leaves no pick pending; otherwise it would get
        // already_active.
        assertEquals("no_gallery", send(activity, GALLERY, "pickImage").code);
    }
}
