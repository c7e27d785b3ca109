package com.ixdebex.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.splashscreen.SplashScreen;
import com.ixdebex.server.ApiServer;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: starts the replacement API server and points the app at
 * it, launches SplashScreen, lets its timer and background work run, follows each activity that
 * is started and saves a screenshot of each screen to target/screens/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static ApiServer server;

    /** The replacement server, started once per run, with the app's setting pointing at it. */
    public static synchronized ApiServer server() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty(Urls.SERVER_PROPERTY, server.url());
        }
        return server;
    }

    /** Runs the main looper (and lets background work go on) until the activity starts another. */
    public static Intent nextStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return next;
    }

    /** Runs the main looper, letting background work go on, until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** A user on the replacement server and in the app's local users table. */
    public static Store.User user(String name, int role) throws IOException {
        Store.User u = new Store.User();
        u.login = name.toLowerCase() + System.nanoTime();
        u.name = name;
        u.roleId = role;
        server().store.addUser(u);
        LocalUserModel local = new LocalUserModel();
        local.UserId = String.valueOf(u.id);
        local.Name = name;
        local.RoleId = String.valueOf(role);
        new AlarmDBHelper(RuntimeEnvironment.getApplication()).createUserLocal(local);
        return u;
    }

    /** Builds, starts and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        server();
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            screenshot(activity, screen + "-" + activity.getClass().getSimpleName());
            Intent next = nextStartedActivity(activity, 10000);
            activity = next == null ? null : launch(next);
        }
    }
}
