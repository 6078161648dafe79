package fr.ralvilia.imageprocessing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import standin.clarifai.ClarifaiStandIn;

/**
 * The start: runs MainActivity under Robolectric, with the Clarifai stand-in on a free loopback
 * port, and saves what its window shows to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ClarifaiStandIn standIn = ClarifaiStandIn.start(0);
        System.setProperty("clarifai.baseURL", standIn.baseURL());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity's window saved to target/start.png; Clarifai stand-in at " + standIn.baseURL());
        standIn.stop();
    }
}
