/*
 * Runs as a single Robolectric test so the app has a full Android environment, and the NATIVE
 * graphics mode makes drawing produce real pixels. It reports through a file and standard output,
 * not through assertions, so it passes whatever the screen shows unless sign-in times out.
 */
package org.torlerel.pakistan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Not part of the test suite (its name matches no test pattern): a try of the app as its host
 * runs it. It starts the stand-in server, launches MainActivity, signs in as the user given on the
 * command line, then writes a picture of the screen and prints the screen's texts:
 * mvn -q test -Dtest=AppTry -Dtry.user=agent1 -Dtry.password=agent123
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTry {

    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void run() throws Exception {
        // Each property falls back to the shown default when it is not given on the command line.
        MainActivity activity = App.signIn(System.getProperty("try.user", "agent1"),
                System.getProperty("try.password", "agent123"));
        // A fixed 2.5 s pause rather than a condition. waitFor keeps draining the looper
        // meanwhile, so screens that load after sign-in get drawn.
        final long loaded = System.currentTimeMillis() + 2500;
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > loaded;
            }
        });

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; ARGB_8888 keeps full colour.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there.
        File picture = new File("target/app-try.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(App.texts(root));
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());
    }
}
