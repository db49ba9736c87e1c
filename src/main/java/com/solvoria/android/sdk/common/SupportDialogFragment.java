/*
 * Alert dialog offering to contact support. Its message has the app name formatted into a resource
 * string, the negative button only closes the dialog and the positive button calls
 * sendSupportEmail. sendSupportEmail builds a mail intent with a subject and a body holding the
 * app name and package name, then starts it. setCancelable(true) lets Back dismiss the dialog as
 * well.
 */
package com.solvoria.android.sdk.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.solvoria.android.sdk.common.dialog.AlertDialogFragment;
import com.solvoria.android.sdk.common.res.StringResources;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.AppInfoUtil;
import com.solvoria.android.sdk.common.util.MailUtil;

/**
 * サポートに連絡のための問題報告を行うダイアログフラグメントです。
 * 
 * 
 */
public class SupportDialogFragment extends AlertDialogFragment {
    public static final String TAG = SupportDialogFragment.class.getSimpleName();
    
    /**
     * インスタンスを作成して返します。
     * 
     * @return created instance.
     */
    public static SupportDialogFragment newInstance() {
        return new SupportDialogFragment();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(AlertDialog.Builder builder) {
        // The format resource gets the app name as its only argument, so it can use at most one
        // placeholder.
        String message = String.format(StringResources.getSupportDialogMessageFormat(), AppInfoUtil.getAppName(getActivity()));
        return builder.setTitle(StringResources.getSupportDialogTitle())
                .setMessage(message)
                .setNegativeButton(StringResources.getSupportDialogNegativeLabel(), new NegativeClickListener(this))
                .setPositiveButton(StringResources.getSupportDialogPositiveLabel(), new SendEmailClickListener(this))
                .setCancelable(true)
                .create();
    }
    
    void sendSupportEmail() {
        Intent intent = MailUtil.createEmailIntent(getActivity(), "support@mail.example");
        intent.putExtra(Intent.EXTRA_SUBJECT, StringResources.getSupportMailSubject());
        // The body format gets two arguments in this order: the app name, then the package name.
        String body = String.format(StringResources.getSupportMailBodyFormat(),
                AppInfoUtil.getAppName(getActivity()), getActivity().getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // With no app that can handle the mail intent, the dialog just closes.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AmLog.d(TAG, e);
        }
    }
}
