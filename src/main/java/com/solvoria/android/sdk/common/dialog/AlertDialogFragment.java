/*
 * Lets subclasses build an alert dialog from a builder already bound to the host activity.
 * onCreateDialog creates that builder and returns whatever the subclass builds from it.
 */
package com.solvoria.android.sdk.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * AlertDialogを表示するダイアログフラグメントです。
 */
public abstract class AlertDialogFragment extends DialogFragment {

    public abstract Dialog onCreateDialog(AlertDialog.Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateDialog(new AlertDialog.Builder(getActivity()));
    }
}
