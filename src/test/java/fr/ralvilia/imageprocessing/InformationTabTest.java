/*
 * Drives the information tab of MainActivity under Robolectric: the text line with dimension and
 * dynamic range, the histogram image shown on demand, and the Analysis list filled from a
 * ClarifaiStandIn server on a loopback port. PORT is picked once per class and written to the
 * clarifai.baseURL property before each test, so every test addresses the same port whether or not
 * a server listens there. analyse() pumps the main looper until rows or an error snackbar appear,
 * and the tests read the outcome from the adapter or the snackbar.
 */
package fr.ralvilia.imageprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.clarifai.ClarifaiStandIn;

public class InformationTabTest extends AppTestBase {
    /** The app builds its Clarifai client once, so every test points it at this loopback port. */
    private static final int PORT = freePort();

    /**
     * Binding port 0 lets the system choose a free port; the socket is closed on return, so the
     * number is released for ClarifaiStandIn.start later.
     */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void pointAtTheStandIn() {
        System.setProperty("clarifai.baseURL", "http://127.0.0.1:" + PORT);
    }

    private String information() {
        return ((TextView) view(R.id.informationTV)).getText().toString();
    }

    /**
     * Clicking swaps the button for the ImageView, so this is meant to be called while the button
     * is showing; the cast expects the view to hold a BitmapDrawable.
     */
    private Bitmap histogram() {
        click(R.id.histogramButton);
        assertEquals(View.GONE, view(R.id.histogramButton).getVisibility());
        ImageView histogramIV = view(R.id.histogramIV);
        assertEquals(View.VISIBLE, histogramIV.getVisibility());
        return ((BitmapDrawable) histogramIV.getDrawable()).getBitmap();
    }

    @Test
    public void showsDimensionDynamicAndHistogramOfTheCurrentImage() throws Exception {
        // 160 x 120 is 19200 pixels, shown as 0.0192 Mpx; a colour image reports one [min, max]
        // pair per channel.
        assertEquals("Dimension : (160, 120) - (0.0192 Mpx)\nDynamic (R, G, B) : [30, 235] - [90, 130] - [40, 140]", information());
        Bitmap rgb = histogram();
        // 2048 columns are 256 levels at 8 columns each, the step the gray check below relies on.
        assertEquals(2048, rgb.getWidth());
        assertEquals(Color.BLACK, rgb.getPixel(0, 0));

        launch("To Gray");
        // Applying a filter hides the histogram again and brings back its button.
        assertEquals(View.VISIBLE, view(R.id.histogramButton).getVisibility());
        assertEquals(View.GONE, view(R.id.histogramIV).getVisibility());
        assertEquals("Dimension : (160, 120) - (0.0192 Mpx)\nDynamic [min, max] = [77, 151]", information());
        Bitmap gray = histogram();
        assertEquals(Color.WHITE, gray.getPixel(0, 0));
        // Column 151 * 8 = 1208 belongs to level 151, the top of the gray range [77, 151]; reading
        // row 999 requires the image to be at least 1000 pixels tall.
        assertEquals(Color.BLACK, gray.getPixel(151 * 8, 999));
    }

    /** Taps Analysis and lets the answer come (20 s at most); returns the listed rows. */
    private List<String> analyse() throws InterruptedException {
        click(R.id.analysisButton);
        RecyclerView results = view(R.id.analysisResultView);
        // Up to 2000 rounds of 10 ms; the loop stops early once the list has rows or an error
        // snackbar is on screen.
        for (int i = 0; i < 2000 && results.getAdapter().getItemCount() == 0
                && activity.findViewById(android.support.design.R.id.snackbar_text) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs whatever the last round posted before the rows are read.
        ShadowLooper.idleMainLooper();
        return rows(results, R.id.label, R.id.probability);
    }

    @Test
    public void analysisListsTheConceptsThatTheApiComputes() throws Exception {
        ClarifaiStandIn standIn = ClarifaiStandIn.start(PORT);
        try {
            Bitmap image = MainActivity.mainIMG.getBmp();
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            int orange = 0;
            for (int pixel : pixels)
                if (pixel == Color.rgb(235, 130, 40))
                    orange++;
            // The expected answer is derived from the image itself: for example 4800 of 19200
            // pixels at exactly rgb(235, 130, 40) would give 0.25 for orange and 0.75 for blue,
            // listed blue first.
            float share = orange / (float) pixels.length;
            assertEquals(Arrays.asList("blue " + (1 - share), "orange " + share), analyse());

            // A new image comes while an analysis is still pending: its list stays empty.
            launch("Negative");
            List<Runnable> pending = new ArrayList<>();
            // While this executor is set, AsyncTask work started by the click lands in pending
            // instead of running.
            ShadowPausedAsyncTask.overrideExecutor(pending::add);
            click(R.id.analysisButton);
            // Clearing the override here means only the click's work is held back, not what the
            // next launch starts.
            ShadowPausedAsyncTask.overrideExecutor(null);
            launch("Negative");
            // Running the held work only now delivers the answer after the image has changed a
            // second time.
            for (Runnable task : pending)
                task.run();
            ShadowLooper.idleMainLooper();
            assertEquals(0, ((RecyclerView) view(R.id.analysisResultView)).getAdapter().getItemCount());
            assertEquals(View.VISIBLE, view(R.id.analysisButton).getVisibility());
        } finally {
            // Stopping in finally frees PORT even when an assertion fails.
            standIn.stop();
        }
    }

    @Test
    public void analysisWithNoApiShowsTheError() throws Exception {
        // No server listens on PORT in this test, so the request fails and analyse() ends on the
        // snackbar with no rows.
        assertEquals(0, analyse().size());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(snackbar);
        assertEquals(string(R.string.error_while_contacting_api), snackbar.getText().toString());
    }
}
