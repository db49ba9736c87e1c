/*
 * Tests the comment input screen, which a fresh controller builds for each test with the comment
 * "abc". The tests cover the character count, refusal of a forbidden word with an alert, return of
 * accepted text as an OK result, cancelling with the close button, and the progress dialog from
 * BaseActivity, which animates until pause.
 */
package jp.melvoza.kiiteyo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameworkDialogsShadow.class)
public class CommentInputActivityTest {

    /**
     * JUnit makes a new instance per test method, so each test gets its own screen.
     */
    private final ActivityController<CommentInputActivity_> controller = Robolectric.buildActivity(CommentInputActivity_.class,
            new Intent(RuntimeEnvironment.getApplication(), CommentInputActivity_.class).putExtra("COMMENT", "abc")).setup();
    private final CommentInputActivity activity = controller.get();

    @Test
    public void countsRefusesAForbiddenWordAndReturnsGoodText() {
        assertEquals("abc", activity.inputEditText.getText().toString());
        assertEquals("3", activity.countText.getText().toString());

        activity.inputEditText.setText("tel " + KiiteyoConst.NG_WORD[2] + "1234");
        // "tel " and "1234" give 8 characters, so a count of 12 means the word at index 2 has 4.
        assertEquals("12", activity.countText.getText().toString());
        activity.finishButton.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("禁止ワードが入力されています。", shadowOf(alert).getMessage().toString());
        // A forbidden word keeps the screen open with the alert.
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted dismissal before the check.
        shadowOf(getMainLooper()).idle();
        assertFalse(alert.isShowing());

        activity.inputEditText.setText("good day");
        activity.finishButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The accepted text returns under the same "COMMENT" key the screen was opened with.
        assertEquals("good day", shadowOf(activity).getResultIntent().getStringExtra("COMMENT"));
    }

    @Test
    public void closeEndsWithoutAComment() {
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Closing returns no data.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void progressDialogAnimatesUntilPause() {
        activity.showDialog(BaseActivity.DIALOG_PROGRESS);
        // Lets the dialog's show run on the main thread.
        shadowOf(getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.loadingImage).getAnimation());

        controller.pause();
        assertFalse(progress.isShowing());
        // Pausing closes the dialog and clears the field that held it.
        assertNull(activity.progressDialog);
    }
}
