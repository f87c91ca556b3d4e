package io.talnetor.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start in its host (README, "Run"): Robolectric launches the activity that the
 * manifest's launcher intent names, as Android would, prints the editor page's URL and the asset
 * server's port, and keeps the app running for -Deditor.seconds (default 300).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMain {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        EditorActivity editor = (EditorActivity) controller.get();
        System.out.println("Editor page: " + Shadows.shadowOf(editor.webView).getLastLoadedUrl());
        System.out.println("Asset server port: " + editor.localServer.port);
        long end = System.currentTimeMillis() + Long.getLong("editor.seconds", 300) * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
        }
        controller.pause().stop().destroy();
    }
}
