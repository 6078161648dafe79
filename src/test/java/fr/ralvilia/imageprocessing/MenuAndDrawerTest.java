/*
 * Drives MainActivity's toolbar menu and navigation drawer under Robolectric: gallery import,
 * camera capture, saving to the public Pictures folder, sharing, and the RenderScript switch with
 * the export-format and import-size dialogs. Menu and drawer clicks go through helpers that idle
 * the main looper, so posted work has run before any check, and results of started activities are
 * fed back with receiveResult. Checks read the static MainActivity.mainIMG together with the main
 * ImageView. RealMediaStoreImages is installed as the MediaStore.Images.Media shadow so that
 * picked files decode at their real size.
 */
package fr.ralvilia.imageprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

@Config(shadows = RealMediaStoreImages.class)
public class MenuAndDrawerTest extends AppTestBase {
    /**
     * Returns the intent the click started for a result, or null; getNextStartedActivityForResult
     * consumes it, so a later call sees the next one.
     */
    private Intent clickMenu(int id) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(id);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private void selectInDrawer(int id) {
        ((NavigationView) view(R.id.navigation_drawer)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        return picture;
    }

    private Uri pictureFile(int width, int height) throws Exception {
        // createTempFile gives each call its own name in the cache folder; the file Uri is what
        // the import receives as picked data.
        File file = File.createTempFile("picked", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void assertImage(int width, int height) {
        Bitmap image = MainActivity.mainIMG.getBmp();
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        // assertSame demands the very Bitmap held by mainIMG on screen, not an equal copy.
        assertSame(image, ((BitmapDrawable) ((ImageView) view(R.id.mainIV)).getDrawable()).getBitmap());
    }

    /** Picks a row of the settings dialog on screen and closes it with the given button. */
    private void choose(int drawerItem, int row, int button) {
        selectInDrawer(drawerItem);
        // The latest dialog is the one the drawer item just opened; the cast expects an
        // AlertDialog with a list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(row);
        answerDialog(button);
    }

    private int checkedRow(int drawerItem) {
        selectInDrawer(drawerItem);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int checked = dialog.getListView().getCheckedItemPosition();
        // Dismissing without a button leaves the stored setting as it was, which later checks rely
        // on.
        dialog.dismiss();
        return checked;
    }

    @Test
    public void galleryImportIsShrunkToTheImportSizeAndRestartsTheHistory() throws Exception {
        // A filter step first, so the import can be seen to reset the history to the single
        // original entry.
        launch("Sepia");
        Intent pick = clickMenu(R.id.menu_gallerySelection);
        assertEquals("android.intent.action.OPEN_DOCUMENT", pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile(3000, 1000)));
        // 3000 x 1000 is scaled by 1920 / 3000 = 0.64 to 1920 x 640: the longer side comes down to
        // the default import limit and the ratio is kept.
        assertImage(1920, 640);
        assertEquals(Collections.singletonList("1. Original"), historyRows());

        shadowOf(activity).receiveResult(clickMenu(R.id.menu_gallerySelection), Activity.RESULT_OK, new Intent().setData(pictureFile(300, 200)));
        // 300 x 200 is already within the limit and arrives unchanged.
        assertImage(300, 200);
        // A cancelled pick, with no data, must leave the current image in place.
        shadowOf(activity).receiveResult(clickMenu(R.id.menu_gallerySelection), Activity.RESULT_CANCELED, null);
        assertImage(300, 200);
    }

    @Test
    public void cameraPhotoComesBackThroughTheFileProvider() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the capture intent resolve to a
        // camera app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Intent capture = clickMenu(R.id.menu_cameraSelection);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority equals the package name, so the output Uri points into the app's own
        // content provider rather than at a raw file path.
        assertEquals("fr.ralvilia.imageprocessing", output.getAuthority());
        // The activity is recreated while the camera is in front.
        controller.recreate();
        // recreate builds a new instance, so the field must follow it; the rest of the test works
        // on the new activity.
        activity = controller.get();
        // Writing through the new activity's resolver does what the camera would do with
        // EXTRA_OUTPUT.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            picture(640, 480).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertImage(640, 480);
        // JPEG at quality 100 is still lossy, so the red is checked within a margin instead of for
        // equality.
        int pixel = MainActivity.mainIMG.getBmp().getPixel(10, 10);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 15);
    }

    private File saved(String extension) {
        // Reset first so the toast read below is the one this save produced.
        ShadowToast.reset();
        clickMenu(R.id.menu_save);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(string(R.string.save_as)) && toast.endsWith(extension));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IP_OUT");
        // The saved file's name is the toast text after the save_as prefix, inside
        // Pictures/IP_OUT.
        return new File(folder, toast.substring(string(R.string.save_as).length()));
    }

    @Test
    public void saveWritesTheExportFormatToPicturesAndReportsAFailedWrite() throws Exception {
        File png = saved(".png");
        // PNG is lossless, so the decoded file must match mainIMG pixel for pixel.
        assertTrue(BitmapFactory.decodeFile(png.getPath()).sameAs(MainActivity.mainIMG.getBmp()));

        // Row 2 of the format dialog is a JPEG format, so the next file ends in .jpg.
        choose(R.id.dmenu_format, 2, DialogInterface.BUTTON_POSITIVE);
        File jpeg = saved(".jpg");
        // A width of 160 shows the whole start image was written at full size.
        assertEquals(160, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());

        File folder = png.getParentFile();
        for (File file : folder.listFiles())
            assertTrue(file.delete());
        // A plain file now sits where the folder was, so the next save cannot create IP_OUT and
        // has to report save_err.
        assertTrue(folder.delete() && folder.createNewFile());
        clickMenu(R.id.menu_save);
        assertEquals(string(R.string.save_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheImageWithTheExportFormatType() {
        selectInDrawer(R.id.dmenu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // PNG is the default export format, matching row 0 of the format dialog.
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Row 1 is a JPEG format, so the shared type switches to image/jpeg.
        choose(R.id.dmenu_format, 1, DialogInterface.BUTTON_POSITIVE);
        selectInDrawer(R.id.dmenu_share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());

        // The media store refuses the image: nothing is sent and the error is shown.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
            @Override public String getType(Uri uri) { return null; }
            // insert answering null is the refusal; the other overrides only satisfy the abstract
            // class.
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
        });
        // Drops the intents started by the earlier shares, so the null check below sees only this
        // attempt.
        shadowOf(activity).clearNextStartedActivities();
        selectInDrawer(R.id.dmenu_share);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(string(R.string.save_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerSettingsSwitchRenderScriptAndStoreTheDialogChoices() throws Exception {
        NavigationView drawer = view(R.id.navigation_drawer);
        // The drawer row's action view is the switch; it starts checked, so the first click
        // disables RenderScript and the second enables it again.
        drawer.getMenu().findItem(R.id.dmenu_rs).getActionView().performClick();
        assertEquals(string(R.string.renderscript) + " : " + string(R.string.disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.getRenderScriptState());
        drawer.getMenu().findItem(R.id.dmenu_rs).getActionView().performClick();
        assertEquals(string(R.string.renderscript) + " : " + string(R.string.enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.getRenderScriptState());

        assertEquals(0, checkedRow(R.id.dmenu_format));
        // The negative button discards the row picked, so row 0 stays checked.
        choose(R.id.dmenu_format, 3, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, checkedRow(R.id.dmenu_format));
        choose(R.id.dmenu_format, 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, checkedRow(R.id.dmenu_format));

        // Row 3 is the default import size, the 1920 limit seen in the gallery test.
        assertEquals(3, checkedRow(R.id.dmenu_resize));
        choose(R.id.dmenu_resize, 5, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, checkedRow(R.id.dmenu_resize));
        shadowOf(activity).receiveResult(clickMenu(R.id.menu_gallerySelection), Activity.RESULT_OK, new Intent().setData(pictureFile(1000, 500)));
        // Row 5 caps the longer side at 800: 1000 x 500 is scaled by 0.8 to 800 x 400.
        assertImage(800, 400);
    }
}
