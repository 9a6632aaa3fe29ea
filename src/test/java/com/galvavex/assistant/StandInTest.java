package com.galvavex.assistant;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvavex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: a fresh stand-in server for each test, the app pointed at it, and login through the app's own screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /**
     * Each test gets its own instance from startServer, and tests read and change its records
     * through it.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Sends Robolectric's log output to standard output, so app logs appear beside the test
        // output.
        ShadowLog.stream = System.out;
        server = new StandInServer(new File(StandInServer.DEFAULT_DATA));
        // Set before any test body runs, so every launch through login or AppLauncher happens
        // after the address is in place.
        System.setProperty("galvavex.server", server.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // the phone's camera app, installed as the system has it
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // The filter matches ACTION_IMAGE_CAPTURE with the default category, which implicit
        // startActivity intents carry, so the app's capture intent resolves to this camera
        // activity.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // addActivityIfNotPresent leaves an already known activity as it is, and the filter is
        // attached to that activity at the next line.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    @After
    public void stopServer() {
        // Runs after each test even when the test failed, so no server outlives its test.
        server.stop();
    }

    /** Launches the app and logs in on LoginActivity; gives the activity that then shows (MainActivity on success). */
    protected Activity login(String name, String password) throws Exception {
        Activity login = AppLauncher.launch();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        // The login button gets a touch rather than a click.
        touch(login, R.id.tv_login);
        // When settle gives null, for example when a failed login leaves the login screen up, the
        // login activity itself is returned.
        Activity next = AppLauncher.settle();
        return next == null ? login : next;
    }

    protected Activity login() throws Exception {
        return login("13800000001", "doctor123");
    }

    /** A finger down and up on a view (some screens act on the touch, not the click). */
    protected static void touch(View view) {
        // Down and up share one timestamp and the view's own origin (0,0), so the view sees a tap
        // with no movement inside its bounds.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    protected static void touch(Activity activity, int id) {
        touch(activity.findViewById(id));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searches from the decor view, so views outside the content area are found as well.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The camera app answers the capture the activity asked for: writes a picture to the EXTRA_OUTPUT Uri it was handed, then RESULT_OK; gives the picture. */
    protected static byte[] shoot(Activity activity) throws Exception {
        // Takes the next intent the activity started for result, which has to be the capture
        // request; if none was started this throws a NullPointerException.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Writes through the content resolver to the Uri the app put in EXTRA_OUTPUT, so the app
        // then reads the very file it prepared.
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture.toByteArray());
        }
        // No data Intent is passed back, because with EXTRA_OUTPUT the picture is found at the
        // given Uri; settle then lets the app handle the result and any upload before the bytes
        // are returned.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        AppLauncher.settle();
        return picture.toByteArray();
    }

    /** What the stand-in serves at the URL. */
    protected static byte[] download(String url) throws Exception {
        // url has to be absolute, such as an address built on server.baseUrl().
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The next activity the app asked to start, or null. */
    protected static Intent started() {
        // Each call takes the intent off Robolectric's queue, so a second call gives the one after
        // it, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
