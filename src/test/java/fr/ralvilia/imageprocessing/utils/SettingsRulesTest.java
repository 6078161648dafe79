/*
 * Ties Settings' format and resize enums to the dialog rows they stand for, checks the type and
 * compression each format yields, then the static MainActivity.resize used on import. getValue is
 * the row index into the string arrays, and valueOf(int) maps a row back to the same constant.
 */
package fr.ralvilia.imageprocessing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import fr.ralvilia.imageprocessing.MainActivity;
import fr.ralvilia.imageprocessing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    @Test
    public void enumValuesNumberTheDialogRows() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String[] formats = resources.getStringArray(R.array.settings_format);
        assertEquals(Settings.Format.values().length, formats.length);
        for (Settings.Format format : Settings.Format.values())
            assertSame(format, Settings.Format.valueOf(format.getValue()));
        assertTrue(formats[Settings.Format.JPG_90.getValue()].contains("90"));
        String[] sizes = resources.getStringArray(R.array.settings_resize);
        assertEquals(Settings.Resize.values().length, sizes.length);
        Settings settings = new Settings();
        for (Settings.Resize resize : Settings.Resize.values()) {
            assertSame(resize, Settings.Resize.valueOf(resize.getValue()));
            settings.setImportResize(resize);
            int size = settings.getWorkableResize_Size();
            // A size of -1 belongs only to NO_RESIZE; every other row's label starts with its size
            // and a space, as 1920 for the default.
            assertTrue(sizes[resize.getValue()], size == -1 ? resize == Settings.Resize.NO_RESIZE : sizes[resize.getValue()].startsWith(size + " "));
        }
    }

    @Test
    public void eachFormatHasItsTypeAndQuality() {
        Settings settings = new Settings();
        assertEquals(Bitmap.CompressFormat.PNG, settings.getWorkableFormat_Type());
        // Defaults: PNG and a 1920 import limit.
        assertEquals(1920, settings.getWorkableResize_Size());
        // Qualities by row: PNG at 100, then JPEG at 80, 90 and 100.
        int[] qualities = {100, 80, 90, 100};
        for (Settings.Format format : Settings.Format.values()) {
            settings.setExportFormat(format);
            assertEquals(qualities[format.getValue()], settings.getWorkableFormat_Compression());
            assertEquals(format == Settings.Format.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, settings.getWorkableFormat_Type());
        }
    }

    @Test
    public void resizeKeepsTheRatioAndLeavesSmallImagesAlone() {
        Bitmap wide = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        // The longer side is brought to the limit: 1024 x 768 halves to 512 x 384.
        Bitmap resized = MainActivity.resize(wide, 512);
        assertEquals(512, resized.getWidth());
        assertEquals(384, resized.getHeight());
        Bitmap tall = MainActivity.resize(Bitmap.createBitmap(300, 900, Bitmap.Config.ARGB_8888), 600);
        // For a tall image the height is the longer side: 900 down to 600 scales 300 to 200.
        assertEquals(200, tall.getWidth());
        assertEquals(600, tall.getHeight());
        // A limit equal to the longer side, or -1, returns the same Bitmap instance without
        // scaling.
        assertSame(wide, MainActivity.resize(wide, 1024));
        assertSame(wide, MainActivity.resize(wide, -1));
    }
}
