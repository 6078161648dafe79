/*
 * Checks the History tab end to end by launching filters from the sheet, tapping and confirming
 * timeline rows, and comparing the image with bitmaps saved at each step. It covers going back and
 * forward, a new filter after going back replacing the later steps, and an activity recreation
 * that keeps the image, its steps and the display.
 */
package fr.ralvilia.imageprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class HistoryTabTest extends AppTestBase {
    /**
     * The copy keeps this step's pixels, whatever later happens to the current bitmap.
     */
    private Bitmap copy() {
        return MainActivity.mainIMG.getBmp().copy(Bitmap.Config.ARGB_8888, false);
    }

    private void goTo(int row) throws InterruptedException {
        tapHistoryRow(row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        // The confirm dialog's title is the undo text followed by the row's label; confirming
        // rebuilds that step in a task that waitForTask waits out.
        assertEquals(string(R.string.undo) + historyRows().get(row), title);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForTask();
    }

    @Test
    public void stepsAreRebuiltBackwardAndForwardAndANewFilterDropsTheLaterOnes() throws Exception {
        Bitmap original = BitmapFactory.decodeResource(activity.getResources(), R.drawable.lenna);
        launch("Sepia");
        Bitmap sepia = copy();
        launch("Negative");
        Bitmap negative = copy();
        assertEquals(Arrays.asList("1. Original", "2. Sepia", "3. Negative"), historyRows());

        goTo(0);
        assertTrue(MainActivity.mainIMG.getBmp().sameAs(original));
        goTo(2);
        assertTrue(MainActivity.mainIMG.getBmp().sameAs(negative));
        goTo(1);
        assertTrue(MainActivity.mainIMG.getBmp().sameAs(sepia));

        // Launching from step 2 replaces the Negative row instead of appending after it.
        launch("Overexposure");
        assertEquals(Arrays.asList("1. Original", "2. Sepia", "3. Overexposure"), historyRows());
        assertEquals(2, MainActivity.history.getSize());
        goTo(0);
        goTo(2);
        // Going back to the start and forward to step 3 again keeps Overexposure, so Underexposure
        // is appended as step 4.
        launch("Underexposure");
        assertEquals(Arrays.asList("1. Original", "2. Sepia", "3. Overexposure", "4. Underexposure"), historyRows());

        // A rotation recreates the activity: the image and its steps stay, and the tabs shown go on.
        goTo(2);
        Bitmap overexposure = copy();
        controller.recreate();
        activity = controller.get();
        assertTrue(MainActivity.mainIMG.getBmp().sameAs(overexposure));
        assertSame(MainActivity.mainIMG.getBmp(), ((BitmapDrawable) ((ImageView) view(R.id.mainIV)).getDrawable()).getBitmap());
        assertEquals(Arrays.asList("1. Original", "2. Sepia", "3. Overexposure", "4. Underexposure"), historyRows());
        launch("Negative");
        assertEquals(Arrays.asList("1. Original", "2. Sepia", "3. Overexposure", "4. Negative"), historyRows());
        goTo(1);
        assertTrue(MainActivity.mainIMG.getBmp().sameAs(sepia));
    }
}
