/*
 * Runs the demo's launcher screen once under Robolectric with native graphics, against a local
 * server started by SdkHarness, and reports what it shows. The test starts the server and installs
 * the key store provider, then writes the app id and both server addresses into the public
 * ShareStorage. Only after that does it build MainActivity, so the settings are already stored
 * when the activity is created. It then prints the visible texts, draws the decor view to a PNG
 * and stops the server; main lets the test run as a plain program.
 */
package cn.org.bjca.signetdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.org.bjca.signetdemo.consts.SignetDemoConsts;
import cn.org.bjca.signetdemo.main.MainActivity;
import cn.org.bjca.signetdemo.yxadd.SP;
import cn.org.bjca.signetdemo.yxadd.ShareStorage;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.org.bjca.signet.SdkHarness;
import standin.AndroidKeyStoreProvider;
import standin.StandInServer;

/**
 * The start: the stand-in server, the demo's settings pointed at it, the launcher under Robolectric;
 * prints the texts of the visible views and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDemo {
    public static void main(String[] args) {
        // JUnitCore runs the test outside a build tool. Each failure trace goes to stderr, and the
        // exit status is 1 if any test failed, so a calling script can check it.
        Result result = JUnitCore.runClasses(StartDemo.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = SdkHarness.startServer();
        AndroidKeyStoreProvider.install();
        ShareStorage settings = SP.getPublic(RuntimeEnvironment.getApplication());
        // These writes must stay ahead of buildActivity below; moving them after it would create
        // the activity before the settings exist.
        settings.put("app_id", SignetDemoConsts.DEMO_APP_ID_DEV);
        settings.put("app_service_url", server.serviceUrl());
        settings.put("app_url", "localhost:" + server.getPort() + "/dscscoredmz/api/mssg");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs any tasks posted to the main looper during setup, so the view tree that is printed
        // and drawn reflects them.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // UTF-8 with autoflush, so non-ASCII view texts print intact whatever the platform's
        // default charset is.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        out.println("Stand-in server: " + server.serviceUrl());
        out.println("Screen of " + activity.getClass().getName() + ":");
        print(root, out);
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if the width
        // or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there or
        // FileOutputStream throws.
        FileOutputStream png = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        out.println("Screenshot: target/start.png");
        server.stop();
    }

    /**
     * Walks the tree depth first and prints the non-empty text of each TextView, indented by two
     * spaces. A view that is INVISIBLE or GONE returns before the recursion, so none of its
     * children print either. Button extends TextView, so button labels print too.
     */
    private static void print(View view, PrintStream out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
