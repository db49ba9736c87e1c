/*
 * Decides whether this app should send custom logs and forwards them to a CustomLogDispatcher.
 * initialize loads a setting cached in preferences, or fetches one from the server when the cache
 * is missing or stale. Either path sets mIsLogging by matching the setting's target apps against
 * this client and its versions, then flushes stored logs. send, save and dispatch do nothing until
 * mIsLogging is true and a dispatcher exists, and a dispatcher exists only when
 * Config.CUSTOM_LOG_ENABLE is set. Each log is built here from device, app and SDK details plus a
 * message.
 */
package com.solvoria.android.sdk.common.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.AppInfoUtil;
import com.solvoria.android.sdk.common.util.IpAddressUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/* package */ class CustomLogLogic {

    static final String TAG = CustomLogLogic.class.getSimpleName();

    private final CustomLogDispatcher mCustomLogDispatcher;
    private final Context mContext;

    private static final boolean LOG_ENABLE = Config.CUSTOM_LOG_ENABLE;
    private static final boolean LOG_TARGET_FORCE = Config.CUSTOM_LOG_TARGET_FORCE;

    /* package */ boolean mIsLogging;

    /**
     * With Config.CUSTOM_LOG_TARGET_FORCE set, every setting enables logging. Otherwise the check
     * uses this app's client id, version code and SDK version.
     */
    final boolean isLogging(CustomLogSetting setting) {
        if (LOG_TARGET_FORCE) {
            return true;
        }
        return isLogging(
                setting,
                Config.CLIENT_ID,
                AppInfoUtil.getVersionCode(mContext),
                Solvoria.getSdkVersion()
        );
    }

    /* package */ boolean isLogging(CustomLogSetting setting, String clientId, int appVer, String sdkVer) {
        // Returns true on the first target app that matches the client id and every bound it sets;
        // a numeric bound of zero or less, or an empty SDK bound, imposes no limit. Example: with
        // app_ver_from 10 and app_ver_to 0, appVer 12 matches and appVer 9 does not.
        List<CustomLogSetting.App> apps = setting.target_apps;
        if (apps == null || apps.isEmpty()) {
            return false;
        }
        for (CustomLogSetting.App app : apps) {
            if (!clientId.equals(app.client_id)) {
                continue;
            }
            if (app.app_ver_from > 0 && appVer < app.app_ver_from) {
                continue;
            }
            if (app.app_ver_to > 0 && appVer > app.app_ver_to) {
                continue;
            }
            if (!TextUtils.isEmpty(app.sdk_ver_from) && AppInfoUtil.compareVersions(sdkVer, app.sdk_ver_from) < 0) {
                continue;
            }
            if (!TextUtils.isEmpty(app.sdk_ver_to) && AppInfoUtil.compareVersions(sdkVer, app.sdk_ver_to) > 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    /* package */ CustomLogLogic(Context context) {
        mContext = context.getApplicationContext();
        // When CUSTOM_LOG_ENABLE is false the dispatcher stays null, which turns every later call
        // into a no-op.
        if (LOG_ENABLE) {
            mCustomLogDispatcher = new CustomLogDispatcher(context);
        } else {
            mCustomLogDispatcher = null;
        }
    }

    public void initialize() {
        if (mCustomLogDispatcher != null) {
            final CustomLogSetting setting = loadValidSetting();
            AmLog.d(TAG, "local setting = %s", setting);
            // With no valid cached setting, mIsLogging stays false until the asynchronous fetch
            // succeeds, so logs sent or saved before then are discarded.
            if (setting == null) {
                updateSetting();
            } else {
                // A cached setting decides mIsLogging at once without contacting the server.
                mIsLogging = isLogging(setting);
                // 前回のCustomLog送信失敗時にdispatchする
                dispatch();
            }
        }
    }

    public void destroy() {
        if (mIsLogging && mCustomLogDispatcher != null) {
            mCustomLogDispatcher.shutdown();
        }
    }

    public void send(CustomLogGroup group, String message, Throwable throwable) {
        if (mIsLogging && mCustomLogDispatcher != null) {
            // Unlike save, this asks the dispatcher to deliver the log right away.
            mCustomLogDispatcher.send(createCustomLog(group, message, throwable));
            // 前回のCustomLog送信失敗時にdispatchする
            mCustomLogDispatcher.dispatch(null);
        }
    }

    public void save(CustomLogGroup group, String message, Throwable throwable) {
        if (mIsLogging && mCustomLogDispatcher != null) {
            // Only stores the log; it leaves with the next dispatch, whether from initialize, send
            // or a direct dispatch call.
            mCustomLogDispatcher.save(createCustomLog(group, message, throwable));
        }
    }

    public void dispatch() {
        if (mIsLogging && mCustomLogDispatcher != null) {
            mCustomLogDispatcher.dispatch(null);
        }
    }

    /**
     * カスタムログを作成(CustomLog)
     */
    private CustomLog createCustomLog(CustomLogGroup group, String message, Throwable throwable) {
        CustomLog log = new CustomLog();
        // The format uses the default time zone and its offset.
        log.time = getIso8601ExtendedFormat();
        log.os = "Android";
        log.os_version = Build.VERSION.RELEASE;
        log.sdk_version = Solvoria.getSdkVersion();
        log.device = Build.MODEL;
        log.ip_address = IpAddressUtil.getLocalIpAddress();
        log.app_version = Integer.toString(AppInfoUtil.getVersionCode(mContext));
        // Built by concatenating a fixed prefix, Config.APP_ID and Config.SCHEME_SUFFIX.
        log.app_scheme = "amb" + Config.APP_ID + Config.SCHEME_SUFFIX;
        // A null group leaves log_level and log_type null.
        if (group != null) {
            log.log_level = group.getLevel();
            log.log_type = group.getType();
        }
        log.message = createMessage(message, throwable);
        return log;
    }

    /**
     * CustomLogで設定するmessageを作成。<br>
     * ログメッセージとスタックトレースを合わせたもの
     */
    private static String createMessage(String message, Throwable throwable) {
        // Example: message "failed" with an exception gives "failed", a newline, then the stack
        // trace. An empty message gives only the trace, and a null throwable returns the message
        // unchanged, even if it is null.
        if (throwable != null) {
            if (TextUtils.isEmpty(message)) {
                message = Log.getStackTraceString(throwable);
            } else {
                message = new StringBuffer(message)
                        .append('\n')
                        .append(Log.getStackTraceString(throwable))
                        .toString();
            }
        }
        return message;
    }

    /**
     * サーバ上の設定を反映させる
     */
    private void updateSetting() {
        CustomLogApi.setting(
                new AsyncResponseListener<CustomLogSetting>() {

                    @Override
                    public void onSuccess(CustomLogSetting customLogSetting,
                                          Response originalResponse) {
                        AmLog.d(
                                TAG,
                                "updateSetting onSuccess setting = %s",
                                customLogSetting
                        );
                        // A null body is ignored and leaves mIsLogging unchanged. On success the
                        // setting is cached, logging is decided and stored logs are flushed.
                        if (customLogSetting != null) {
                            saveSetting(customLogSetting);
                            mIsLogging = isLogging(customLogSetting);
                            dispatch();
                        }
                    }

                    @Override
                    public void onFailure(HttpRequestException e) {
                        // Failure is only logged, so logging stays off until a later initialize
                        // retries the fetch.
                        AmLog.d(TAG, "updateSetting onFailure", e);
                    }
                }
        );
    }

    /**
     * 設定情報と保存日時をローカルに保存する。
     *
     * @param setting
     */
    final void saveSetting(CustomLogSetting setting) {
        final CustomLogSharedPreferenceHelper helper =
                new CustomLogSharedPreferenceHelper(mContext);
        helper.putSetting(setting);
        // The save time starts the cache_period window that loadValidSetting checks.
        helper.putSettingDate(System.currentTimeMillis());
    }

    /**
     * ローカルの設定情報から、有効期限内のものを取得します。
     */
    private CustomLogSetting loadValidSetting() {
        CustomLogSetting result = null;
        final CustomLogSharedPreferenceHelper helper =
                new CustomLogSharedPreferenceHelper(mContext);
        final CustomLogSetting setting = helper.getSetting();
        if (setting != null) {
            final long lastDate = helper.getSettingDate();
            // cache_period is in minutes, so 60 gives 3,600,000 ms. A setting older than that is
            // deleted so that the caller refetches it.
            if (System.currentTimeMillis() - lastDate > setting.cache_period * 60L * 1000) {
                // キャッシュ期限切れ
                helper.deleteSetting();
            } else {
                result = setting;
            }
        }
        return result;
    }

    /**
     * 例: 2012-03-22 00:00:00 は、2012-03-22T00:00:00.000+0900
     *
     * @return ISO8601 拡張形式付きの日時
     */
    private String getIso8601ExtendedFormat() {
        // Locale.US keeps the digits ASCII whatever the device's locale.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.US
        );
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        return dateFormat.format(new Date());
    }
}
