/*
 * Handles a launch through a custom URI whose host is bootstrap. It stores the frm_id query
 * parameter in SchemeDataStore, starts the host app through the scheme in Config.SCHEME_START_APP
 * and finishes the launching activity. loadFrmId later reads the stored value back and turns a
 * blank one into null. A failed app start is silent unless Config.IS_DEBUG is set, in which case a
 * toast and an error log point at the missing setting.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.common.util.ToastUtil;

class SchemeBootstrapHandler {

    private final static String TAG = SchemeBootstrapHandler.class.getSimpleName();

    private final Context context;
    /**
     * コンストラクタです。
     * @param context コンテキスト
     */
    SchemeBootstrapHandler(Context context) {
        // Only the application context is kept, so the handler holds no reference to the activity
        // that created it.
        this.context = context.getApplicationContext();
    }

    /**
     * SchemeBootstrapを実現するためのハンドリング処理を行います。
     * <p>
     * Webサイト上の「アプリへ」ボタンなどからこのActivityが起動された場合に、アプリに戻ってアプリを開始させる処理をします。
     * 起動したいアプリのプロトコルは {@link Config#SCHEME_START_APP}に指定して下さい。
     * @param  activity 自身のActivity
     * @param  intent 受信したインテントの取得
     * @return 処理を実行した場合```true```。何も処理をしなかった場合```false```を返します。
     */
    boolean handleSchemeIntent(Activity activity, Intent intent) {
        Uri uri = intent.getData();
        AmLog.d(TAG, "received scheme Uri : %s", uri);
        // Any other host, or an intent with no data, is left to the caller by returning false.
        if (uri != null && "bootstrap".equals(uri.getHost())) {
            String frmId = uri.getQueryParameter("frm_id");
            // getQueryParameter returns null when frm_id is absent, and that null is what gets
            // passed to setFrmId.
            saveFrmId(frmId);
            startApp(activity);
            // The activity is finished after the app is started, so it does not stay on the back
            // stack.
            activity.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * frmIdを保存します
     * @param frmId frmId
     */
    void saveFrmId(String frmId) {
        SchemeDataStore schemeDataStore = new SchemeDataStore(context);
        schemeDataStore.setFrmId(frmId);
        AmLog.d(TAG, "saved frm_id : %s", frmId);
    }

    /**
     * frmIdを再ロードします
     * @return frmId
     */
    static String loadFrmId(Context context) {
        SchemeDataStore schemeDataStore = new SchemeDataStore(context);
        String frmId = schemeDataStore.getFrmId();
        // Blank values come back as null, so callers only need a null check.
        if (!StringUtil.isNotBlank(frmId)) {
            return null;
        } else {
            return frmId;
        }
    }

    /**
     * 自身のアプリを起動します
     * @param activity Activity
     */
    private static void startApp(Activity activity) {
        AmLog.d(TAG, "startApp from %s", activity);

        String uriStr = null;
        if (!TextUtils.isEmpty(Config.SCHEME_START_APP)) {
            uriStr = Config.SCHEME_START_APP + "://";
        }

        boolean result = tryStartActivity(activity, uriStr);
        if (!result && Config.IS_DEBUG) {
            String errorMes = "can't start app. Do you set SCHEME_START_APP in solvoria.properties?";
            ToastUtil.showToast(activity, errorMes);
            AmLog.e(TAG, errorMes);
        }
    }

    /**
     * 自身の開始
     * @param activity Activity
     * @param uriStr    起動するscheme文字列
     * @return 成否
     */
    private static boolean tryStartActivity(Activity activity, String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If the target activity is already in the task, these two flags clear the activities
            // above it and hand it this intent instead of creating a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            activity.startActivity(intent);

            return true;
        } catch (ActivityNotFoundException e) {
            AmLog.d(TAG, e);
            return false;
        }
    }
}
