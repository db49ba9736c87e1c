package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.widget.Toast;

/** Toastutil. */
public class ToastUtil {

    /**
     * Toast表示.
     *
     * @param context コンテキスト
     * @param message 表示対象
     */
    public static final void showToast(Context context, String message) {
        // A null context silently shows nothing instead of throwing.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
