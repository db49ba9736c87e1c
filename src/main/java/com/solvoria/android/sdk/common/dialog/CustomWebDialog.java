/*
 * Describes an app-supplied login dialog layout. The layout resource and the WebView id are
 * required; the progress layout and cancel button ids start unset at -1. Being Parcelable, it can
 * travel in a Bundle, and writeToParcel and CREATOR must keep the four ints in the same order.
 */
package com.solvoria.android.sdk.common.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アプリが用意するログインダイアログのレイアウト指定です。-1は未指定。
 */
public class CustomWebDialog implements Parcelable {

    private final int mLayoutResId;

    private final int mWebViewId;

    private int mProgressLayoutId = -1;

    private int mCancelButtonId = -1;

    public CustomWebDialog(int layoutResId, int webViewId) {
        mLayoutResId = layoutResId;
        mWebViewId = webViewId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

    public int getWebViewId() {
        return mWebViewId;
    }

    public int getProgressLayoutId() {
        return mProgressLayoutId;
    }

    public void setProgressLayoutId(int progressLayoutId) {
        mProgressLayoutId = progressLayoutId;
    }

    public int getCancelButtonId() {
        return mCancelButtonId;
    }

    public void setCancelButtonId(int cancelButtonId) {
        mCancelButtonId = cancelButtonId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is layout, WebView, progress, cancel. createFromParcel reads the ints back in
        // exactly this order.
        dest.writeInt(mLayoutResId);
        dest.writeInt(mWebViewId);
        dest.writeInt(mProgressLayoutId);
        dest.writeInt(mCancelButtonId);
    }

    public static final Creator<CustomWebDialog> CREATOR = new Creator<CustomWebDialog>() {
        @Override
        public CustomWebDialog createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first int read becomes the layout id
            // and the second the WebView id.
            CustomWebDialog dialog = new CustomWebDialog(source.readInt(), source.readInt());
            dialog.setProgressLayoutId(source.readInt());
            dialog.setCancelButtonId(source.readInt());
            return dialog;
        }

        @Override
        public CustomWebDialog[] newArray(int size) {
            return new CustomWebDialog[size];
        }
    };
}
