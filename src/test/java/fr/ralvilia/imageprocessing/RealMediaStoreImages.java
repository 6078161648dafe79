package fr.ralvilia.imageprocessing;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's shadow of MediaStore.Images.Media, whose getBitmap answers a fixed
 * 100 x 100 bitmap, so that the framework's own getBitmap decodes the picked picture.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStoreImages {
}
