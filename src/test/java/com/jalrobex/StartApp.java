package com.jalrobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import stub.VersionServer;

/**
 * Starts the app in Robolectric, its host here, as the platform does: the manifest's launcher
 * activity, on a phone-sized screen, with the stand-in version server offering a newer version.
 * Saves what the screen shows to target/nav.png and prints the update dialog. Not a test:
 * it asserts nothing, and the plain test run leaves it out (`mvn test -Dtest=StartApp` runs it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The version server's stand-in, offering a version newer than the installed 1.
        HttpServer server = VersionServer.create(2, "1.1", "修复若干问题", "0", new File("target/resources.ap_"));
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest, so this follows whatever activity it names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out, because its width or height is
        // then 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/nav.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; its screen is in target/nav.png");

        // The server answers on another thread. The main looper is idled every 20 ms until a
        // dialog appears or 10 s pass. With no dialog, nothing is printed.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && ShadowAlertDialog.getLatestAlertDialog() == null; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + Shadows.shadowOf(dialog).getTitle() + " / "
                    + Shadows.shadowOf(dialog).getMessage());
        }
        // stop(0) frees port 18261 at once, so the next run can bind it.
        server.stop(0);
    }
}
