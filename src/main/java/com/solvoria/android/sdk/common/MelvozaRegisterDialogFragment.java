/*
 * Shows a confirmation dialog when the WebView reaches the registration mail-input-complete URL,
 * and passes the positive button on to the hosting activity. showIfRegisterComplete checks the URL
 * and that the activity implements OnMelvozaRegisterListener. onAttach stores that activity as
 * listener, which RegisterCancelPositiveClickListener calls on click. All dialog texts come from
 * StringResources.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.solvoria.android.sdk.common.dialog.AlertDialogFragment;
import com.solvoria.android.sdk.common.res.StringResources;

/**
 * Ameba会員登録のメール入力完了URLへ遷移した際に表示される確認ダイアログです。
 */
public class MelvozaRegisterDialogFragment extends AlertDialogFragment {

    public static final String TAG = MelvozaRegisterDialogFragment.class.getSimpleName();

    OnMelvozaRegisterListener listener;

    /**
     * Returns true only when a dialog was shown. The activity must implement the listener and url
     * must start with the complete URL; a null url or any other activity gives false and shows
     * nothing.
     */
    public static boolean showIfRegisterComplete(FragmentActivity activity, String url) {
        if (activity instanceof OnMelvozaRegisterListener && url != null
                && url.startsWith(Constants.MELVOZA_REGISTER_MAIL_INPUT_COMPLETE_URL)) {
            MelvozaRegisterDialogFragment dialogFragment = MelvozaRegisterDialogFragment.newInstance();
            dialogFragment.show(activity.getSupportFragmentManager(), TAG);
            return true;
        }
        return false;
    }

    public static MelvozaRegisterDialogFragment newInstance() {
        return new MelvozaRegisterDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnMelvozaRegisterListener) {
            this.listener = (OnMelvozaRegisterListener)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(AlertDialog.Builder builder) {
        // Both listeners get this fragment so they can read listener when clicked rather than when
        // the dialog is built. Because cancelable is true, the dialog can also be dismissed
        // without pressing either button.
        return builder.setTitle(StringResources.getRegisterCancelTitle())
            .setMessage(StringResources.getRegisterCancelMessage())
            .setNegativeButton(StringResources.getRegisterCancelNegativeButton(),
                new RegisterCancelNegativeClickListener(MelvozaRegisterDialogFragment.this))
            .setPositiveButton(StringResources.getRegisterCancelPositiveButton(),
                new RegisterCancelPositiveClickListener(MelvozaRegisterDialogFragment.this))
            .setCancelable(true).create();
    }

    public interface OnMelvozaRegisterListener {
        /**
         * ポジティブボタンクリック時に呼び出されます。<br>
         */
        void onMelvozaRegisterCancelPositiveClicked();
    }

}
