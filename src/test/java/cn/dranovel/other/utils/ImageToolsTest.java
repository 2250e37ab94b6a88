/*
 * Writes a 40x20 JPEG, tags its EXIF orientation as a quarter turn, passes its file URI to
 * ImageTools with a minimum side of 10, then reads only the size of the returned JPEG to check
 * both the scaling and the turn.
 */
package cn.dranovel.other.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Picture compression: the min-side compressor scales by the shorter side and turns the photo upright. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void minSideCompressorTurnsAFileUriPhotoByItsExifOrientation() throws Exception {
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Writes the tag into the file; without it the compressor sees no orientation.
        exif.saveAttributes();

        // Turned, 40x20 becomes 20 wide and 40 tall; scaling the shorter side from 20 to 10 halves
        // both, giving 10x20, while an unturned result would be 20x10.
        byte[] jpeg = ImageTools.compressedImageWithMinSideLength(Uri.fromFile(photo).toString(), 10);

        BitmapFactory.Options ops = new BitmapFactory.Options();
        // Fills only outWidth and outHeight, without decoding pixels.
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, ops);
        assertEquals(10, ops.outWidth);
        assertEquals(20, ops.outHeight);
    }
}
