/*
 * Starts and runs the app under Robolectric the way the system would. launch clears static fields
 * left over from an earlier test, then passes the launcher intent to follow. follow builds each
 * started activity and runs idle. It keeps taking the next started intent until several rounds in
 * a row start nothing. idle also waits for okhttp, the xUtils download pool and AsyncTask's serial
 * executor, so a test can assert right after it without racing background threads.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.http.HttpRequests;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android would: the manifest's launcher activity, then each activity it starts, until none follows. */
public class AppLauncher {

    public static Activity launch() throws Exception {
        // Under Robolectric each test is a new process of the app, but classes keep their statics:
        // HttpRequests the application it loaded with, UserAppRefreshInfo the refresh flags, FileProvider the folders
        newProcess(HttpRequests.class, "app", RuntimeEnvironment.getApplication());
        newProcess(UserAppRefreshInfo.class, "instance", null);
        newProcess(FileProvider.class, "sCache", new HashMap<>());
        Context context = RuntimeEnvironment.getApplication();
        return follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private static void newProcess(Class<?> type, String field, Object value) throws Exception {
        // Works on static fields only: with a null target, Field.set on an instance field throws.
        held(type, field).set(null, value);
    }

    private static Field held(Class<?> type, String field) throws Exception {
        Field held = type.getDeclaredField(field);
        // Lifts the private modifier for this Field object only; each call makes a new Field and
        // sets it again.
        held.setAccessible(true);
        return held;
    }

    /** Lets the app run (answers of the stand-in included), starting each activity it asks for; gives the last one started, or null. */
    public static Activity follow(Intent intent) throws Exception {
        Activity shown = null;
        // quiet counts consecutive rounds that start no activity. Any start resets it to 0, and
        // three quiet rounds end the loop.
        for (int quiet = 0; quiet < 3; ) {
            // A null intent, as sent by settle, counts as a quiet round.
            if (intent != null && intent.getComponent() != null) { // not a system screen (permissions, a browser)
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start and resume, so its views exist
                // when the test looks.
                shown = Robolectric.buildActivity(type, intent).setup().get();
                quiet = 0;
            } else {
                quiet++;
            }
            idle(Duration.ofSeconds(1));
            // getNextStartedActivity removes the intent from Robolectric's queue, so each start is
            // built once.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return shown;
    }

    /**
     * Runs the main looper for the given time, then until okhttp has no running or queued call (the stand-in's
     * answers arrive on okhttp's threads), nor xUtils' http (the update's download), nor an AsyncTask (the settings'
     * cache), and the main looper is idle. xUtils drops a click that comes within
     * 300 ms of real time after the last one: the time run here has passed for it too.
     */
    public static void idle(Duration time) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(time);
        // Cleared after each idle, not once, because every click in between sets it again.
        held(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime").set(null, 0L);
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        ThreadPoolExecutor downloads = ((PriorityExecutor) held(HttpTask.class, "HTTP_EXECUTOR").get(null)).getThreadPoolExecutor();
        // AsyncTask's serial executor holds a task from its hand-off to the pool (where the pool
        // does not count it yet) until the task has posted its result.
        Field serial = held(AsyncTask.SERIAL_EXECUTOR.getClass(), "mActive");
        // Waits while okhttp has calls, the download pool has work, AsyncTask holds a task, or the
        // main looper still has due messages.
        while (calls.runningCallsCount() + calls.queuedCallsCount() + busy(downloads) > 0
                || serial.get(AsyncTask.SERIAL_EXECUTOR) != null || !main.isIdle()) {
            // The short sleep lets background threads progress; idle() then runs whatever they
            // posted to the main thread.
            Thread.sleep(5);
            main.idle();
        }
    }

    private static int busy(ThreadPoolExecutor threads) {
        // Active plus queued tasks: a task waiting in the queue does not yet count as active.
        return threads.getActiveCount() + threads.getQueue().size();
    }

    /** Lets the app run after a tap or the like; gives the activity it then starts, or null. */
    public static Activity settle() throws Exception {
        // Starts with no intent, so only activities started by whatever the test just did are
        // followed.
        return follow(null);
    }
}
