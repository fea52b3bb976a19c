/*
 * Shared helpers for the Robolectric tests, which the other test classes import statically. start
 * builds MainActivity through its lifecycle. send delivers a method name on a channel through the
 * engine's messenger and returns the Reply that collects the answer. send does not wait, so a
 * caller that needs an answer from background work wraps the call in await, which pumps the main
 * looper. pick sends pickImage and then answers the activity-for-result intent the handler
 * started, through the shadow activity.
 */
package dev.mivenex.app_flexiones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

// Starts the app and plays the UI's side: asks the crash channel for its reports, then picks the
// image named by -Dimage=PATH (a cancel when none is named) and prints each reply.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    static final String GALLERY = "emdoryoku/device_gallery";
    static final String CRASHES = "emdoryoku/crash_reports";

    // A reply as the UI receives it.
    static final class Reply implements ChannelResult {
        /**
         * Each callback writes answered last. Because answered is volatile, a thread that reads it
         * as true also sees the fields written before it.
         */
        volatile boolean answered;
        boolean notImplemented;
        Object value;
        String code;
        String message;

        @Override
        public void success(Object result) {
            this.value = result;
            this.answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.answered = true;
        }

        @Override
        public void notImplemented() {
            this.notImplemented = true;
            this.answered = true;
        }

        @Override
        public String toString() {
            // notImplemented is checked before error, and a non-null code marks an error; a
            // success with a null value prints "success null".
            return this.notImplemented ? "notImplemented"
                    : this.code != null ? "error " + this.code + ": " + this.message : "success " + this.value;
        }
    }

    static MainActivity start() {
        // setup() runs create, start, post-create, resume and visible, so onCreate has built the
        // Engine and run configureFlutterEngine before any send.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Reply send(MainActivity activity, String channel, String method) {
        Reply reply = new Reply();
        // The messenger calls the handler on this thread. A handler that answers at once has
        // filled the Reply when this returns; one that defers its work leaves it unanswered until
        // await pumps the looper.
        activity.getEngine().executor.messenger.send(channel, new ChannelCall(method), reply);
        return reply;
    }

    // Work on the io thread answers through runOnUiThread, so the main looper runs until it has.
    static Reply await(Reply reply) throws InterruptedException {
        // This makes at most 2000 rounds of 10 ms, about 20 seconds. On timeout the Reply comes
        // back unanswered rather than failing, so its fields stay null.
        for (int i = 0; i < 2000 && !reply.answered; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return reply;
    }

    static Reply pick(MainActivity activity, File image) throws InterruptedException {
        Reply reply = send(activity, GALLERY, "pickImage");
        // The pickImage handler must already have started an activity for result, or the shadow
        // returns null here.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (image == null) {
            // receiveResult finds the request code the intent was started with and calls
            // onActivityResult with it, as a real result would.
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        }
        return await(reply);
    }

    @Test
    public void launch() throws InterruptedException {
        MainActivity activity = start();
        System.out.println("getPendingCrashReports: " + await(send(activity, CRASHES, "getPendingCrashReports")));
        String image = System.getProperty("image");
        Reply picked = pick(activity, image == null ? null : new File(image));
        System.out.println("pickImage: " + picked);
        // The value is null after a cancel or an error, so decoding runs only on a success, whose
        // value is taken as a file path.
        if (picked.value != null) {
            Bitmap jpeg = BitmapFactory.decodeFile((String) picked.value);
            System.out.println("JPEG size: " + jpeg.getWidth() + "x" + jpeg.getHeight());
        }
    }
}
