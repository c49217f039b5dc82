/*
 * Runs the app by hand, not as a check. It starts the library server on the port from the "port"
 * system property, which defaults to 8080. It then finds the launcher activity through the package
 * manager, brings it up under Robolectric, prints its visible view tree and saves the drawn window
 * as a PNG. The server is stopped in the finally block on every exit path, including the early
 * return.
 */
package com.eltedex.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import libraryserver.LibraryServer;

/**
 * The README's start command, not part of the suite (surefire runs *Test classes only): starts the
 * library server replacement from stubs/, launches the manifest's launcher activity under
 * Robolectric, prints the views it shows (type, id, text) and writes a screenshot PNG.
 *   mvn -q test -Dtest=RunApp [-Dscreenshot=target/start/launcher.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // The server comes up before the activity is built, so any request the activity sends
        // while starting has something to answer it.
        LibraryServer server = LibraryServer.start(Integer.getInteger("port", 8080));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class name comes from the manifest's launch intent, so renaming the launcher
            // activity needs no change here.
            String name = launch.getComponent().getClassName();
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println(name + " is not in the build yet: the app does not compile whole (see the pom's exclude list)");
                return;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
            // setup() has run the activity through create, start and resume. Idling the main
            // looper then runs work those steps posted, so the dump sees the settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            dump(root, "");
            // The size is the decor view's laid-out size. With w360dp-h640dp at xhdpi (density 2)
            // it comes to 720 by 1280 pixels.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File f = new File(System.getProperty("screenshot", "target/start/launcher.png")).getAbsoluteFile();
            // The mkdirs result is ignored. If the directory cannot be made, the FileOutputStream
            // below throws instead.
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + f);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and prints one line per view, indented two spaces per level. An
     * INVISIBLE or GONE view is skipped along with its whole subtree.
     */
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids that are not resource entries, such as generated ones, make the lookup throw.
            // The raw number is printed in that case.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { id = " #" + v.getId(); }
        }
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
