/*
 * Saves a 30 x 40 red bitmap through BitmapUtil, checks that the returned path lies under external
 * storage, and reads it back with the same size. The colour test uses thresholds because the saved
 * image keeps colours only nearly.
 */
package jp.melvoza.kiiteyo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	@Test
	public void savesACaptureToATempFileThatReadsBack() {
		Bitmap capture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		capture.eraseColor(Color.RED);

		String path = BitmapUtil.saveTmpFileImage(capture);

		assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getPath()));
		Bitmap read = BitmapUtil.getTmpFileImageBitmap(path);
		assertEquals(30, read.getWidth());
		assertEquals(40, read.getHeight());
		int pixel = read.getPixel(15, 20);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
	}
}
