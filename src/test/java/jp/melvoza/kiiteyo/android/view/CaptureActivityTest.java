/*
 * Tests the capture screen as it is started with two saved captures, a red one and a blue one. The
 * first test checks that the shown capture fills the capture view and that the switch button
 * alternates the two. It then passes a comment through the input screen, records, and finds the
 * photo with that comment, as a square crop, in the user's second album. The second test covers a
 * record with no crop box, a record without sign-in, and one while offline. Helpers save the
 * captures and start the screen.
 */
package jp.melvoza.kiiteyo.android.view;

import static com.solvoria.android.sdk.common.Browser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.solvoria.android.sdk.common.http.ApiExecutor;

import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.component.URLImageView;
import jp.melvoza.kiiteyo.android.util.BitmapUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AppServer;

/**
 * The shadow lets the framework build managed dialogs with their arguments, so the alert messages
 * checked below are set as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameworkDialogsShadow.class)
public class CaptureActivityTest {

    @After
    public void tearDown() {
        ApiExecutor.shutdown();
    }

    @Test
    public void cropsCommentsAndRecordsIntoTheTypeAlbum() throws Exception {
        AppServer.start();
        // The finished login screen serves as the screen that starts the capture.
        CaptureActivity activity = start(LoginActivityTest.signIn(R.id.loginSelectFacebookBtn));
        assertTrue(red(activity));
        // The shown bitmap is scaled to the capture view's size.
        assertEquals(activity.captureView.getWidth(), shown(activity).getWidth());
        assertEquals(activity.captureView.getHeight(), shown(activity).getHeight());
        assertEquals(activity.trimView, activity.trimViewLinearLayout.getChildAt(0));
        activity.switchButton.performClick();
        assertFalse(red(activity));
        activity.switchButton.performClick();
        assertTrue(red(activity));

        activity.commentTextView.performClick();
        IntentForResult comment = shadowOf(activity).getNextStartedActivityForResult();
        // The comment screen is started for result with request code 10001.
        assertEquals(10001, comment.requestCode);
        CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity_.class, comment.intent).setup().get();
        String text = "record " + System.nanoTime();
        input.inputEditText.setText(" " + text + " ");
        input.finishButton.performClick();
        // Robolectric does not return results between screens by itself, so the input screen's
        // result is handed back here.
        shadowOf(activity).receiveResult(comment.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // The spaces added around the text are trimmed off.
        assertEquals(text, activity.commentTextView.getText().toString());

        // Clears the intents started so far, so the next one read is the album screen.
        shadowOf(activity).clearNextStartedActivities();
        activity.recodeButton.performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent album = started[0];
        assertEquals(AlbumActivity_.class.getName(), album.getComponent().getClassName());
        assertEquals("RECODE", album.getStringExtra("MODE"));

        // the photo is in the user's type album (type_baby, the second category)
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity_.class, album).setup().get();
        await(() -> albums.albumItemScrollViewLayout.getChildCount() > 0);
        // In RECODE mode the album panel opens closed.
        assertEquals(0, albums.albumCategoryScrollView.getLayoutParams().height);
        albums.albumCategoryScrollLayout.getChildAt(1).performClick();
        AlbumActivityTest.awaitLoaded();
        View first = albums.albumItemScrollViewLayout.getChildAt(0);
        assertEquals(text, ((TextView) first.findViewById(R.id.commentText)).getText().toString());
        // the uploaded photo is the square crop of the shown capture
        URLImageView photo = first.findViewById(R.id.mainImageView);
        await(() -> photo.getDrawable() != null);
        assertEquals(activity.captureView.getWidth(), ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // Width and height both equal the capture view's width, so the upload is a square as wide
        // as the view.
        assertEquals(activity.captureView.getWidth(), ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aRecordBeforeTheCropBoxDoesNothingAndWithoutLoginOrOfflineShowsTheAlert() throws Exception {
        AppServer.start();
        // without a bubble-on capture no crop box is set up
        Robolectric.buildActivity(CaptureActivity_.class).setup().get().recodeButton.performClick();
        // Without the extras from startCaptureActivity no crop box exists, so the record does
        // nothing and shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Started from a plain activity, with no sign-in in this test, the record shows this
        // alert.
        start(Robolectric.buildActivity(Activity.class).setup().get()).recodeButton.performClick();
        assertEquals("通信に失敗しました。ネットワーク設定をご確認の上、時間を置いてお試しください。", alert());

        CaptureActivity activity = start(LoginActivityTest.signIn(R.id.loginSelectMixiBtn));
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.recodeButton.performClick();
        await(() -> "アルバム投稿に失敗しました。".equals(alert()));
        // The failure closes the progress dialog and leaves the alert showing.
        assertFalse(activity.progressDialog.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Starts the capture screen as MainActivity does, with two captures saved as BaseActivity.saveImage saves them. */
    private static CaptureActivity start(Activity from) throws InterruptedException {
        // Saves the red capture and then the blue one, and builds the screen from the intent
        // started by startCaptureActivity.
        CaptureActivity.startCaptureActivity(from, capture(Color.RED), capture(Color.BLUE));
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The crop view is set up after start, so the test waits for it.
        await(() -> activity.trimView != null);
        return activity;
    }

    private static String capture(int color) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888); // the WebView under the 48 dp tool bar
        bitmap.eraseColor(color);
        Thread.sleep(2); // saveTmpFileImage names files by the millisecond
        return BitmapUtil.saveTmpFileImage(bitmap);
    }

    /** The shown capture is the red one (JPEG keeps colours only nearly). */
    private static boolean red(CaptureActivity activity) {
        int pixel = shown(activity).getPixel(5, 5);
        // The red channel is near full and the blue channel is near zero.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    private static Bitmap shown(CaptureActivity activity) {
        return ((BitmapDrawable) activity.captureView.getDrawable()).getBitmap();
    }
}
