/*
 * A runnable demonstration rather than a check: launches the app through SplashActivity as a phone
 * would and prints the startup list's rows. It then renders the main window with native graphics
 * into target/main-screen.png.
 */
package com.music.download.promaoniapps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** README's start: the app as the phone starts it, with the web stand-in from stubs/ as its internet. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        System.out.println("Startup list:");
        for (String title : titles(main))
            System.out.println("  " + title);

        View screen = main.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; PNG is lossless, so the quality value
        // of 100 has no effect.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream file = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Main screen saved in target/main-screen.png");
    }
}
