/*
 * Runs as a single JUnit test that takes the launch activity from the package manager, drives it
 * through setup, renders its window into a bitmap written as PNG and prints its visible texts by
 * walking the view tree recursively.
 */
package co.quarevio.imc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.IncidentServer;

/**
 * The README's start command: starts the incident server's stand-in, launches the app under
 * Robolectric as Android does (App, then the launcher activity), saves the first screen as a PNG
 * and prints what it shows. Not one of the tests: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        IncidentServer server = new IncidentServer();
        // imc.url is set before any activity is built, so the first screen already sees this
        // server's address.
        System.setProperty("imc.url", server.start());
        System.out.println("Incident server stand-in at " + server.getUrl());

        Context app = RuntimeEnvironment.getApplication();
        // The package manager resolves the activity that the manifest marks as the launcher; its
        // class is loaded by name, hence the unchecked cast.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idles the main looper so posted work runs before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with native graphics mode, draw renders
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The imc.screenshot system property overrides the default output path.
        File png = new File(System.getProperty("imc.screenshot", "target/first-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + activity.getClass().getSimpleName() + ", saved to " + png.getAbsolutePath());
        printTexts(screen);
        server.stop();
    }

    private static void printTexts(View view) {
        // Views that are INVISIBLE or GONE are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // TextView subclasses such as buttons and edit fields print here too; an empty text
            // prints the hint in brackets instead.
            System.out.println("  " + text.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
