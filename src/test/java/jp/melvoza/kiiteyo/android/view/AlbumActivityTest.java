/*
 * Drives the album screen end to end against the stub servers. After signing in, it posts six
 * photos to the first album and opens the screen in VIEW mode. It checks the five-item first page,
 * the eight categories, the date digit images, loading the next page on a scroll to the end, the
 * detail panel, opening a photo, an empty album, a switch of album while a page loads, and the
 * home and back buttons. Its helpers are shared with the capture test.
 */
package jp.melvoza.kiiteyo.android.view;

import static android.os.Looper.getMainLooper;
import static com.solvoria.android.sdk.common.Browser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.graph.Graph;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClient;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClientListener;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;
import jp.melvoza.kiiteyo.android.dto.AlbumInfo;
import jp.melvoza.kiiteyo.android.util.BitmapUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @After
    public void tearDown() {
        // Shuts down the API executor after each test.
        ApiExecutor.shutdown();
    }

    @Test
    public void pagesAnAlbumShowsAnEmptyOneAndOpensAPhoto() throws Exception {
        AppServer.start();
        LoginActivityTest.signIn(R.id.loginSelectRakutenBtn);
        String newest = null;
        // A blank 4 x 4 temp image is uploaded for every post.
        String path = BitmapUtil.saveTmpFileImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        String allAlbumId = allAlbumId();
        for (int i = 0; i < 6; i++) {
            // After the loop, newest holds the id of "photo 5".
            newest = Graph.api().album().postPhotos(allAlbumId, path, "photo " + i, null).executeSync().getObject().id;
        }

        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity_.class).putExtra("MODE", "VIEW")).setup().get();
        await(() -> activity.albumItemScrollViewLayout.getChildCount() == 5);
        // The category strip lists eight albums.
        assertEquals(8, activity.albumCategoryScrollLayout.getChildCount());
        View row = activity.albumItemScrollViewLayout.getChildAt(0);
        // Photos are listed newest first, so "photo 5" heads the strip.
        assertEquals("photo 5", ((TextView) row.findViewById(R.id.commentText)).getText().toString());
        Calendar now = Calendar.getInstance();
        // The year's last digit uses the "s" digit set; the month's tens and the day's units use
        // "b". On the 27th, dateDayImageView2 shows number_b_07.
        assertEquals(digit("s", now.get(Calendar.YEAR) % 10), resourceOf(row, R.id.dateYearImageView4));
        assertEquals(digit("b", (now.get(Calendar.MONTH) + 1) / 10), resourceOf(row, R.id.dateMonthImageView1));
        assertEquals(digit("b", now.get(Calendar.DAY_OF_MONTH) % 10), resourceOf(row, R.id.dateDayImageView2));

        // the next page when the strip is scrolled to its end (maxScrollX is measured 100 ms after a page)
        Thread.sleep(150);
        // Runs the tasks the page load posted on the main thread before scrolling.
        shadowOf(getMainLooper()).idle();
        activity.albumItemScrollView.scrollTo(100000, 0);
        await(() -> activity.albumItemScrollViewLayout.getChildCount() >= 6);
        // The sixth item, from the second page, is "photo 0", the oldest.
        assertEquals("photo 0", ((TextView) activity.albumItemScrollViewLayout.getChildAt(5).findViewById(R.id.commentText)).getText().toString());

        // the open panel: a photo tap closes it; the detail button toggles it; a tap with it closed opens the photo
        activity.albumItemScrollViewLayout.getChildAt(0).findViewById(R.id.mainImageView).performClick();
        // A height of 0 means the panel is closed. The tap only closed it and started no screen.
        assertEquals(0, activity.albumCategoryScrollView.getLayoutParams().height);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.albumDetailButton.performClick();
        // The open panel is 170 px high.
        assertEquals(170, activity.albumCategoryScrollView.getLayoutParams().height);
        activity.albumDetailButton.performClick();
        assertEquals(0, activity.albumCategoryScrollView.getLayoutParams().height);
        activity.albumItemScrollViewLayout.getChildAt(0).findViewById(R.id.mainImageView).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumImageActivity_.class.getName(), image.getComponent().getClassName());
        // The photo screen receives the server URL plus /photo/ plus the newest photo's id.
        assertEquals(KiiteyoConst.SERVER_URL + "/photo/" + newest, image.getStringExtra("IMAGE"));

        // an empty album (type_F)
        View empty = activity.albumCategoryScrollLayout.getChildAt(7);
        empty.performClick();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.albumSelectImage).getVisibility());
        // Selecting an album moves the selection marker from the first album to it.
        assertEquals(View.GONE, activity.albumCategoryScrollLayout.getChildAt(0).findViewById(R.id.albumSelectImage).getVisibility());
        await(() -> activity.albumNoDataLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, activity.albumItemScrollViewLayout.getChildCount());
        // An empty album hides the strip and shows the no-data layout instead.
        assertEquals(View.GONE, activity.albumItemScrollView.getVisibility());

        // an album selected while another one's page loads shows its own photos, not that page
        activity.albumCategoryScrollLayout.getChildAt(0).performClick();
        empty.performClick();
        // The empty state is checked only once the loading dialog has closed, so any late page for
        // the first album would have arrived by then.
        awaitLoaded();
        assertEquals(View.VISIBLE, activity.albumNoDataLayout.getVisibility());
        assertEquals(0, activity.albumItemScrollViewLayout.getChildCount());

        activity.homeButton.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        // Home reuses an existing main screen and clears the screens above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    /** Waits until the album screen's progress dialog has been shown and dismissed again. */
    static void awaitLoaded() throws InterruptedException {
        // The latest dialog is non-null and no longer showing.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the resource name number_<size>_0<digit>. digit("s", 4) looks up number_s_04 in the
     * drawables.
     */
    private static int digit(String size, int digit) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier("number_" + size + "_0" + digit, "drawable",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    private static int resourceOf(View row, int id) {
        // Gives the drawable resource the ImageView was set from, for comparison with digit().
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Fetches the signed-in user's album list through the API client and returns the first album's
     * id.
     */
    private static String allAlbumId() throws InterruptedException {
        List<List<AlbumInfo>> albums = new ArrayList<>();
        KiiteyoApiClient.initialize(RuntimeEnvironment.getApplication());
        KiiteyoApiClient.getAlbumList(SolvoriaLogic.getLoginUserId(), SolvoriaLogic.getAccessToken(),
                new KiiteyoApiClientListener<List<AlbumInfo>>() {
                    @Override
                    public void onSuccess(List<AlbumInfo> result) {
                        // A failure adds nothing, so only a success ends the wait below.
                        albums.add(result);
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                    }
                });
        await(() -> !albums.isEmpty());
        return albums.get(0).get(0).id;
    }
}
