/*
 * Holds user preferences, starting from defaults, and turns the enum choices into the values used
 * for bitmap compression and import sizing. Each enum carries an int code with a reverse lookup,
 * so a choice can be stored as an int and restored later.
 */
package fr.ralvilia.imageprocessing.utils;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class Settings
{
    // Boolean
    private boolean renderScriptState;

    // Enums
    private Resize importResize;
    private Format exportFormat;

    public Settings()
    {
        // No parameters !
        SetDefaults();
    }


    /**
     * Defaults are RenderScript on, PNG export and a 1920 import resize.
     */
    private void SetDefaults()
    {
        renderScriptState = true;
        exportFormat = Format.PNG;
        importResize = Resize.RESIZE_1920;
    }


    public boolean isRenderScriptState()
    {
        return renderScriptState;
    }

    public void setRenderScriptState(boolean _state)
    {
        this.renderScriptState = _state;
    }

    public Resize getImportResize()
    {
        return importResize;
    }

    public void setImportResize(Resize _importResize)
    {
        this.importResize = _importResize;
    }

    public Format getExportFormat()
    {
        return exportFormat;
    }

    public void setExportFormat(Format _format)
    {
        this.exportFormat = _format;
    }


    // -- Workable values
    public Bitmap.CompressFormat getWorkableFormat_Type()
    {
        // Every format other than PNG maps to JPEG.
        if(this.exportFormat == Format.PNG)
            return Bitmap.CompressFormat.PNG;
        else
            return Bitmap.CompressFormat.JPEG;
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores its quality value, and 100 is only a
     * placeholder; the JPG entries give 80, 90 or 100.
     */
    public int getWorkableFormat_Compression()
    {
        int compressionLevel = 0;

        switch(this.exportFormat)
        {
            case PNG:
                compressionLevel = 100; // PNG doesn't have jpg qualities !
                break;

            case JPG_80:
                compressionLevel = 80;
                break;

            case JPG_90:
                compressionLevel = 90;
                break;

            case JPG_100:
                compressionLevel = 100;
                break;
        }

        return compressionLevel;
    }

    /**
     * -1 stands for no resizing; it is also the starting value of resizeValue.
     */
    public int getWorkableResize_Size()
    {
        int resizeValue = -1;

        switch(this.importResize)
        {
            case NO_RESIZE:
                resizeValue = -1; // Doesn't have sense but just in case.
                break;

            case RESIZE_1920:
                resizeValue = 1920;
                break;

            case RESIZE_2000:
                resizeValue = 2000;
                break;

            case RESIZE_4000:
                resizeValue = 4000;
                break;

            case RESIZE_1366:
                resizeValue = 1366;
                break;

            case RESIZE_800:
                resizeValue = 800;
                break;
        }

        return resizeValue;
    }


    // Enums
    public enum Resize
    {
        /**
         * The codes are lookup keys and not pixel sizes, and they do not follow the size order:
         * 1366 and 800 come after 1920.
         */
        NO_RESIZE (0),
        RESIZE_4000 (1),
        RESIZE_2000 (2),
        RESIZE_1920 (3),
        RESIZE_1366 (4),
        RESIZE_800 (5);


        /**
         * Maps each code back to its constant; it is filled by the static block once all the
         * constants exist.
         */
        private static SparseArray<Resize> map = new SparseArray<>();
        private int value;

        Resize (int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Enum constants are built before this block runs, so values() already holds every
         * constant.
         */
        static
        {
            Resize[] resizes = Resize.values();

            for(Resize resize : resizes)
            {
                map.put(resize.getValue(), resize);
            }
        }

        /**
         * Overloads the generated valueOf(String); valueOf(3) gives RESIZE_1920, and an unknown
         * code gives null because SparseArray.get returns null for a missing key.
         */
        public static Resize valueOf (int resize)
        {
            return map.get(resize);
        }
    }

    /**
     * Works like Resize; for example, valueOf(2) gives JPG_90, which getWorkableFormat_Compression
     * turns into a quality of 90.
     */
    public enum Format
    {
        PNG (0),
        JPG_80 (1),
        JPG_90 (2),
        JPG_100 (3);

        private static SparseArray<Format> map = new SparseArray<>();
        private int value;

        Format (int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        static
        {
            Format[] formats = Format.values();

            for(Format format : formats)
            {
                map.put(format.getValue(), format);
            }
        }

        public static Format valueOf (int format)
        {
            return map.get(format);
        }

    }
}
