/*
 * Posts a 6 x 4 green PNG for a signed-in user and opens the photo screen on its server URL. It
 * checks that the full image is shown, that the memory cache and the ImageCacheDao table hold the
 * same bytes, that a second screen shows the photo at once, and that a touch closes the screen.
 */
package jp.melvoza.kiiteyo.android.view;

import static com.solvoria.android.sdk.common.Browser.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.graph.Graph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;
import jp.melvoza.kiiteyo.android.dao.ImageCacheDao;
import jp.melvoza.kiiteyo.android.manager.URLImageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumImageActivityTest {

    @After
    public void tearDown() {
        ApiExecutor.shutdown();
    }

    @Test
    public void showsThePhotoFromTheServerCachesItAndCloseOnTouch() throws Exception {
        String url = KiiteyoConst.SERVER_URL + "/photo/" + postGraphPhoto();
        AlbumImageActivity activity = start(url);
        // The image loads asynchronously, so the test waits for a drawable.
        await(() -> activity.albumImage.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) activity.albumImage.getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        // PNG is lossless, so the middle pixel is exactly green.
        assertEquals(Color.GREEN, shown.getPixel(3, 2));

        byte[] cached = URLImageManager.getImageFromCache(url);
        assertNotNull(cached);
        ImageCacheDao dao = new ImageCacheDao(RuntimeEnvironment.getApplication());
        // The database copy can arrive after the memory copy, so the test waits for it.
        await(() -> dao.selectImageDataByURL(url) != null);
        assertArrayEquals(cached, dao.selectImageDataByURL(url));
        // a second viewer of the same photo shows it from the memory cache at once
        assertNotNull(start(url).albumImage.getDrawable());

        // A single ACTION_DOWN is enough to finish the screen.
        activity.albumImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 2, 0));
        assertTrue(activity.isFinishing());
    }

    private static AlbumImageActivity start(String url) {
        return Robolectric.buildActivity(AlbumImageActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity_.class).putExtra("IMAGE", url)).setup().get();
    }

    /** Signs in at the sign-in stand-in and posts a 6 x 4 green PNG to the user's Graph photos; returns its id. */
    private static String postGraphPhoto() throws Exception {
        AppServer.start();
        LoginActivityTest.signIn(R.id.loginSelectYahooBtn);
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The photo is written to a temp file because postPhotos takes a file path.
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), png.toByteArray());
        return Graph.api().user().me().postPhotos(file.getPath(), "photo").executeSync().getObject().id;
    }
}
