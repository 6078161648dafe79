/*
 * Drives the Image tab through AppTestBase as a user would. The first test runs every colour-image
 * filter with RenderScript on and then off, checking the shown bitmap, the centre pixel, the
 * colour type, the history row and the sheet's list. The others cover the info dialog, draw mode,
 * double-tap zoom with dragging, and the refusals while a filter runs along with its cancellation
 * on stop.
 */
package fr.ralvilia.imageprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.ralvilia.imageprocessing.core.Image;
import fr.ralvilia.imageprocessing.views.DrawView;
import fr.ralvilia.imageprocessing.views.ZoomView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ImageTabTest extends AppTestBase {
    /** The start image's centre pixel, orange (235, 130, 40), after each filter that maps it alone. */
    private static final Map<String, Integer> CENTRE = new HashMap<>();
    static {
        // Gray level of the orange pixel: (235 * 30 + 130 * 59 + 40 * 11) / 100 = 15160 / 100 =
        // 151.
        CENTRE.put("To Gray", Color.rgb(151, 151, 151));
        // 151 plus 110, 65 and 20, with 261 clamped to 255.
        CENTRE.put("Sepia", Color.rgb(255, 216, 171));
        CENTRE.put("Negative", Color.rgb(20, 125, 215));
        // Each channel goes up by 20; 235 + 20 lands exactly on 255.
        CENTRE.put("Overexposure", Color.rgb(255, 150, 60));
        CENTRE.put("Underexposure", Color.rgb(215, 110, 20));
        // Red, 235, is the largest channel, so the pixel keeps its colour.
        CENTRE.put("Isolate Red", Color.rgb(235, 130, 40));
        // Green is below red, so the pixel turns to its gray level, 151; blue likewise.
        CENTRE.put("Isolate Green", Color.rgb(151, 151, 151));
        CENTRE.put("Isolate Blue", Color.rgb(151, 151, 151));
    }
    /**
     * Filters expected to leave a gray (GS) image; every other one must leave an RGB image.
     */
    private static final List<String> GRAY_RESULTS = Arrays.asList("To Gray", "Sobel Convolution", "Laplacien Convolution", "Pencil Filter");

    @Test
    public void everyFilterWorksWithRenderScriptOnAndOff() throws Exception {
        // The sheet lists the algorithm_rgb names after a colour result and the algorithm_gs ones
        // after a gray one.
        String[] rgb = activity.getResources().getStringArray(R.array.algorithm_rgb);
        int grayCount = activity.getResources().getStringArray(R.array.algorithm_gs).length;
        ZoomView mainIV = view(R.id.mainIV);
        // RenderScript starts on; before the second pass, a click on the drawer item's action view
        // turns it off.
        for (boolean renderScript : new boolean[]{true, false}) {
            if (!renderScript)
                ((NavigationView) view(R.id.navigation_drawer)).getMenu().findItem(R.id.dmenu_rs).getActionView().performClick();
            assertEquals(renderScript, MainActivity.getRenderScriptState());
            for (String name : rgb) {
                String label = name + (renderScript ? " (RenderScript)" : "");
                // A copy, so the comparison sees the old pixels even if the same bitmap object is
                // changed.
                Bitmap before = MainActivity.mainIMG.getBmp().copy(Bitmap.Config.ARGB_8888, false);
                launch(name);
                Bitmap after = MainActivity.mainIMG.getBmp();
                // The view must show the very bitmap object that holds the result.
                assertSame(label, after, ((BitmapDrawable) mainIV.getDrawable()).getBitmap());
                if (!name.equals("Dynamic Extension"))
                    assertFalse(label, after.sameAs(before));
                if (CENTRE.containsKey(name))
                    assertEquals(label, (int) CENTRE.get(name), after.getPixel(80, 60));
                Image.ColorType type = GRAY_RESULTS.contains(name) ? Image.ColorType.GS : Image.ColorType.RGB;
                assertEquals(label, type, MainActivity.mainIMG.getColorType());
                List<String> rows = historyRows();
                // Each filter runs on the start image, so its step is both the second row and the
                // last.
                assertEquals(label, "2. " + name, rows.get(rows.size() - 1));
                Dialog sheet = openSheet();
                int listed = ((ListView) sheet.findViewById(R.id.list_algorithm)).getAdapter().getCount();
                assertEquals(label, type == Image.ColorType.GS ? grayCount : rgb.length, listed);
                sheet.dismiss();
                // Back to the start image for the next filter.
                tapHistoryRow(0);
                // Confirming goes back to step 1 before the next filter.
                answerDialog(DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    @Test
    public void infoShowsTheSelectedFilterAndNoSelectionAsksForOne() {
        // Info on a picked row opens a dialog titled with the filter's name, with a dashed
        // separator line in its text.
        pickInSheet("Gaussian Blur", R.id.info_algo_button);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Gaussian Blur", ((TextView) info.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains("\n---------------------------------------\n"));

        for (int button : new int[]{R.id.launch_algo_button, R.id.info_algo_button}) {
            // A fresh sheet has no row picked, so each button toasts a request for one; the reset
            // keeps earlier toasts out of the check.
            ShadowToast.reset();
            openSheet().findViewById(button).performClick();
            assertEquals(string(R.string.select_an_algo), ShadowToast.getTextOfLatestToast());
        }
    }

    private void touch(View target, int action, float x, float y, long downTime, long time) {
        // Meta state is 0, and the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    private void stroke(View target, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All four events share the down time and are 10 ms apart, so the view sees one gesture;
        // idling then runs the work it posted.
        touch(target, MotionEvent.ACTION_DOWN, fromX, fromY, t, t);
        touch(target, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, t, t + 10);
        touch(target, MotionEvent.ACTION_MOVE, toX, toY, t, t + 20);
        touch(target, MotionEvent.ACTION_UP, toX, toY, t, t + 30);
        ShadowLooper.idleMainLooper();
    }

    /** Where mainIV shows the centre of the image pixel (x, y). */
    private float[] onScreen(int x, int y) {
        // Adding 0.5 aims at the pixel's centre; the image matrix maps image coordinates to view
        // coordinates.
        float[] point = {x + 0.5f, y + 0.5f};
        ((ZoomView) view(R.id.mainIV)).getImageMatrix().mapPoints(point);
        return point;
    }

    private void switchDrawMode() {
        // The draw button toggles draw mode, so the same call both enters and leaves it.
        openSheet().findViewById(R.id.drawButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawModeAppliesStrokesToTheImagePixelsUnderThem() throws Exception {
        int[] palette = {R.id.colorBlack, R.id.colorBlue, R.id.colorGreen, R.id.colorYellow, R.id.colorRed};
        switchDrawMode();
        DrawView drawIV = view(R.id.drawIV);
        assertEquals(View.VISIBLE, drawIV.getVisibility());
        for (int id : new int[]{palette[0], palette[4], R.id.eraseButton, R.id.applyButton})
            assertEquals(View.VISIBLE, view(id).getVisibility());

        Bitmap before = MainActivity.mainIMG.getBmp().copy(Bitmap.Config.ARGB_8888, false);
        // Pixel (20, 30) starts a stroke that will be erased; (40, 60) to (120, 60) is the red
        // stroke to apply.
        float[] row30 = onScreen(20, 30), from = onScreen(40, 60), to = onScreen(120, 60);
        click(R.id.colorGreen);
        stroke(drawIV, row30[0], row30[1], to[0], row30[1]);
        // Erasing before any apply drops the green stroke, as the row check below expects.
        click(R.id.eraseButton);
        click(R.id.colorRed);
        assertEquals(Color.RED, drawIV.paint.getColor());
        stroke(drawIV, from[0], from[1], to[0], to[1]);
        // Above the image, in the band that the fitted image leaves empty.
        assertTrue(onScreen(0, 0)[1] > 25);
        // At view y 20 the stroke misses the image and must change no pixel.
        stroke(drawIV, 20, 20, 60, 20);
        click(R.id.applyButton);
        assertEquals(string(R.string.apply_draw), ShadowToast.getTextOfLatestToast());
        // Apply again, still in draw mode.
        click(R.id.applyButton);
        // The checks below must hold after both applies.
        Bitmap image = MainActivity.mainIMG.getBmp();
        // Pixels more than 3 rows from row 60 must match the start image, which covers both the
        // erased stroke and the off-image one.
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (Math.abs(y - 60) > 3)
                    assertEquals(x + "," + y, before.getPixel(x, y), image.getPixel(x, y));
        // From two pixels in at each end of the stroke, the row must be pure red.
        for (int x = 42; x <= 118; x++)
            assertEquals(Color.RED, image.getPixel(x, 60));
        ZoomView mainIV = view(R.id.mainIV);
        assertSame(image, ((BitmapDrawable) mainIV.getDrawable()).getBitmap());

        switchDrawMode();
        for (int id : new int[]{R.id.drawIV, palette[2], R.id.eraseButton, R.id.applyButton})
            assertEquals(View.GONE, view(id).getVisibility());
        // Rendering mainIV shows what reaches the screen, not just the stored image.
        Bitmap screen = Bitmap.createBitmap(mainIV.getWidth(), mainIV.getHeight(), Bitmap.Config.ARGB_8888);
        mainIV.draw(new Canvas(screen));
        // Where the stroke was drawn; the view smooths the scaled image, so red within a few levels.
        int shown = screen.getPixel((int) from[0] + 10, (int) from[1]);
        assertTrue(Integer.toHexString(shown), Color.red(shown) > 240 && Color.green(shown) + Color.blue(shown) < 20);

        // The zoom makes the next stroke run over a magnified image.
        doubleTap(mainIV, mainIV.getWidth() / 2f, mainIV.getHeight() / 2f);
        // The image pixel under the view's centre, and where its centre is shown.
        float[] centre = {mainIV.getWidth() / 2f, mainIV.getHeight() / 2f};
        // The inverted image matrix maps the view centre back to an image pixel.
        Matrix viewToImage = new Matrix();
        mainIV.getImageMatrix().invert(viewToImage);
        viewToImage.mapPoints(centre);
        int x = (int) centre[0], y = (int) centre[1];
        float[] zoomed = onScreen(x, y);
        switchDrawMode();
        click(R.id.colorBlue);
        // A redraw of the red strokes still shown keeps the colour just picked.
        drawIV.draw(new Canvas(Bitmap.createBitmap(drawIV.getWidth(), drawIV.getHeight(), Bitmap.Config.ARGB_8888)));
        click(R.id.eraseButton);
        // A 40-view-pixel horizontal stroke through that pixel's centre as it is now displayed.
        stroke(drawIV, zoomed[0] - 20, zoomed[1], zoomed[0] + 20, zoomed[1]);
        click(R.id.applyButton);
        image = MainActivity.mainIMG.getBmp();
        assertEquals(Color.BLUE, image.getPixel(x, y));
        // Drawn through the zoom, the stroke covers the target pixel but not the row above it.
        assertNotEquals(Color.BLUE, image.getPixel(x, y - 1));
    }

    private float[] matrix(ZoomView zoomView) {
        float[] values = new float[9];
        zoomView.getImageMatrix().getValues(values);
        return values;
    }

    private void doubleTap(ZoomView zoomView, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 150 ms apart, which the view reads as a double tap.
        touch(zoomView, MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(zoomView, MotionEvent.ACTION_UP, x, y, t, t + 50);
        touch(zoomView, MotionEvent.ACTION_DOWN, x, y, t + 150, t + 150);
        touch(zoomView, MotionEvent.ACTION_UP, x, y, t + 150, t + 200);
        // The zoom animation runs for 400 ms of wall-clock time.
        for (int i = 0; i < 60; i++) {
            // Sixty rounds advance the looper by 1.2 s and sleep about 0.6 s of wall-clock time,
            // past the 400 ms.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void doubleTapZoomsToTheMaximumAndBackAndDragStaysInBounds() throws Exception {
        ZoomView zoomView = view(R.id.mainIV);
        // The starting scale, with the image fitted to the view.
        float fit = matrix(zoomView)[Matrix.MSCALE_X];
        // Off centre: the image point under the finger stays under it.
        float[] tap = {zoomView.getWidth() * 0.3f, zoomView.getHeight() / 2f}, point = tap.clone();
        Matrix viewToImage = new Matrix();
        zoomView.getImageMatrix().invert(viewToImage);
        viewToImage.mapPoints(point);
        doubleTap(zoomView, tap[0], tap[1]);
        // The double tap zooms to five times the fitted scale.
        assertEquals(5 * fit, matrix(zoomView)[Matrix.MSCALE_X], 0.01f);
        zoomView.getImageMatrix().mapPoints(point);
        // The image point that was under the tap maps back to within one view pixel of it.
        assertArrayEquals(tap, point, 1f);

        float[] before = matrix(zoomView);
        // A new layout pass while zoomed keeps the zoom and its position.
        zoomView.requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertArrayEquals(before, matrix(zoomView), 0.01f);
        stroke(zoomView, 100, 100, 60, 80);
        float[] after = matrix(zoomView);
        // Only the horizontal move is checked: dragging from x 100 to 60 shifts the translation by
        // -40.
        assertEquals(before[Matrix.MTRANS_X] - 40, after[Matrix.MTRANS_X], 0.5f);
        stroke(zoomView, 0, 100, 10000, 100);
        // A drag far to the right stops when the image's left edge meets the view's, at
        // translation 0.
        assertEquals(0, matrix(zoomView)[Matrix.MTRANS_X], 0.5f);

        doubleTap(zoomView, zoomView.getWidth() / 2f, zoomView.getHeight() / 2f);
        assertEquals(fit, matrix(zoomView)[Matrix.MSCALE_X], 0.01f);

        // Measured before it has an image.
        ZoomView empty = new ZoomView(activity);
        empty.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // With no image, the height measures 0 under an AT_MOST limit of 100.
        assertEquals(0, empty.getMeasuredHeight());
    }

    @Test
    public void aRunningFilterRefusesOtherActionsAndStopCancelsIt() throws Exception {
        launch("Sepia");
        List<Runnable> pending = new ArrayList<>();
        // From here tasks only queue in pending and never run, so the next filter stays in
        // progress.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        try {
            pickInSheet("Negative", R.id.launch_algo_button);
            assertTrue(MainActivity.PROCESS_ON_BACKGROUND);
            assertEquals(View.VISIBLE, view(R.id.loader).getVisibility());
            String wait = string(R.string.wait_treatment);

            // Each refused action (a second launch, the save menu, a history undo) answers with
            // the wait toast; each reset isolates one check.
            ShadowToast.reset();
            pickInSheet("Negative", R.id.launch_algo_button);
            assertEquals(wait, ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(R.id.menu_save);
            assertEquals(wait, ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            tapHistoryRow(0);
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(wait, ShadowToast.getTextOfLatestToast());
            // Only the first Negative task was queued.
            assertEquals(1, pending.size());

            // Pausing and stopping the activity cancels the task, clears the flag and hides the
            // loader.
            controller.pause().stop();
            assertFalse(MainActivity.PROCESS_ON_BACKGROUND);
            assertEquals(View.GONE, view(R.id.loader).getVisibility());
            assertTrue(MainActivity.backgroundTask.isCancelled());
        } finally {
            // Restoring the default executor lets later tests run their tasks.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
