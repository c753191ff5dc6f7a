package com.brideno;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brideno.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host here (build/start.sh runs it against the running backend stand-in):
 * launches the launcher activity, waits for the data, writes target/screen.png and prints what the
 * screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.launch();
        Thread.sleep(500);
        TestApp.idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen (target/screen.png) ==");
        System.out.print(TestApp.screenText(window));
        String dialog = TestApp.dialogText();
        if (!dialog.isEmpty()) {
            System.out.println("== Dialog ==");
            System.out.print(dialog);
        }
    }
}
