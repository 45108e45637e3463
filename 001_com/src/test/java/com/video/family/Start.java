/*
 * Runs the app as a hands-on tool rather than a check, with no assertion made. After launch and
 * after each key, the clock moves 1000 ms, the decor view's texts are printed and the view is
 * drawn into a bitmap saved as a PNG. The native graphics mode lets draw produce real pixels, and
 * the qualifiers set a 1280 by 720 landscape mdpi screen, so each picture has that size.
 */
package com.video.family;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.video.family.player.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program: the stub server, then the app under Robolectric from its Application
 * through the launcher to the main screen playing its first channel. It prints what the screen
 * shows and saves a picture of it (target/screen-N.png), then presses the keys given as
 * -Dkeys=DPAD_CENTER,MENU,... (names of KeyEvent.KEYCODE_*), printing and saving after each.
 * Run with: mvn -q test -Dtest=Start [-Dkeys=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("stub server at " + Stub.start().url());
    }

    @Test
    public void run() throws Exception {
        MainActivity main = App.launch();
        App.advance(1000);
        show(main, 0, "start");
        // Without the property, split gives one empty string, which the blank check skips; a blank
        // between commas is skipped too but uses up its index, so "MENU,,BACK" saves screen-1 and
        // screen-3.
        String[] keys = System.getProperty("keys", "").split(",");
        for (int i = 0; i < keys.length; i++) {
            if (!keys[i].trim().isEmpty()) {
                // keyCodeFromString takes the full constant name; an unknown name gives
                // KEYCODE_UNKNOWN.
                App.press(main, KeyEvent.keyCodeFromString("KEYCODE_" + keys[i].trim()));
                App.advance(1000);
                show(main, i + 1, keys[i].trim());
            }
        }
    }

    private static void show(MainActivity main, int n, String after) throws Exception {
        View screen = main.getWindow().getDecorView();
        System.out.println("screen after " + after + ": " + App.texts(screen));
        // The bitmap takes the decor view's laid-out size; a view that has zero width or height
        // makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist there.
        File file = new File("target/screen-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
