package com.solvoria.android.sdk.common;

import android.content.Context;

import com.solvoria.android.sdk.common.track.SolvoriaTracker;

import java.util.Locale;

/**
 * KPI（Key Performance Indicator）の計測・報告をします。
 *
 */
class KpiLogger {

    /**
     * KPIレポーターを初期化します。
     *
     * @param context Android AP のアプリケーションコンテキストを指定します
     * @param solvoria Solvoria インスタンス
     */
    public static void init(Context context, Solvoria solvoria) {
        // The tracker must be open and the session initialised before the first-boot check,
        // because sendKpiAction reads the session ID and sends through the tracker.
        SolvoriaTracker.open(context, solvoria);
        SessionLogic.initalize(context);
        // アプリファースト起動か判断
        if (SessionLogic.isFirstBoot()) {
            // イベント送信
            sendKpiAction(KpiActionEvent.FIRST_BOOT);
        }
    }

    /**
     * KPIログ送信インスタンスを解放します。
     */
    public static void close() {
        SolvoriaTracker.close();
    }

    /**
     * 初回起動フラグを消化状態にします。
     */
    public static void consumeFirstBoot() {
        SessionLogic.consumeFirstBoot();
    }

    /**
     * KPIイベント： action を送信します。
     *
     * @param kpiAction イベント
     */
    public static void sendKpiAction(KpiActionEvent kpiAction) {
        // イベント送信
        trackEvent("kpi-action") //
                .option(kpiAction.kpiName) //
                .send();
    }

    /**
     * KPIイベント： action を送信します。
     *
     * ログイン手段 var1 を含み、初回起動フラグの有効時はvar2に付加します。
     *
     * @param kpiAction イベント
     * @param loginType ログイン方法
     */
    public static void sendLoginAction(KpiActionEvent kpiAction, LoginType loginType) {

        // var2 is added only while SessionLogic still reports first boot, so consuming the flag
        // first drops first_login from this event.
        SolvoriaTracker.Builder builder = trackEvent("kpi-action") //
                .option(kpiAction.kpiName) //
                .param("var1", loginType.toString());
        // アプリファースト起動か判断
        if (SessionLogic.isFirstBoot()) {
            builder.param("var2", "first_login");
        }
        builder.send();
    }

    /**
     * KPIイベント： tap を送信します。
     *
     * ログイン手段 var1 を含みます。
     *
     * @param kpiTap イベント
     * @param loginType ログイン方法
     */
    public static void sendKpiTap(KpiTapEvent kpiTap, LoginType loginType) {
        trackEvent("kpi-tap") //
                .option(kpiTap.kpiName) //
                .param("var1", loginType.toString()) //
                .send();
    }

    /**
     * KPI計測イベント を作成
     *
     * @param event アクション名
     * @return 送信用ビルダー
     */
    private static SolvoriaTracker.Builder trackEvent(String event) {
        // The session ID is read when the builder is created, not when send is called.
        return SolvoriaTracker.track() //
                // 現在のセッションIDをセット
                .param("sessionId", SessionLogic.getSessionId()) //
                .action(event);
    }

    /**
     * ログイン手段 KpiLogger.LoginTypeの選択肢に Sendされるログ種別
     *
     */
    public enum LoginType {
        /** 一般ID/PassWord */
        NORMAL,
        /** アメバSSO：アメバアプリ */
        SSO_MELVOZA_APP,
        /** アメバSSO：ブラウザ */
        SSO_BROWSER;

        @Override
        public String toString() {
            // A fixed locale keeps the sent value, such as "sso_browser", the same whatever the
            // device locale is.
            return name().toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * サインアップトップ画面のボタンに対応する KpiTapEvent
     *
     */
    public enum KpiTapEvent {
        /** サインアップ開始ボタン */
        SSO_STARTED("sdk-sso-get_started"),
        /** 既存ID/PW ログインボタン */
        SSO_DIRECT("sdk-sso-direct_login");

        /**
         * kpiName is the exact string sent as the event option, so editing it changes what the
         * server receives.
         */
        final String kpiName;

        KpiTapEvent(String kpiName) {
            this.kpiName = kpiName;
        }
    }

    /**
     * SDKからログしている kpiName の一覧
     *
     */
    public enum KpiActionEvent {
        /** アプリファースト起動 */
        FIRST_BOOT("sdk-first_boot"),
        /** ログイン認証開始 */
        LOGIN_START("sdk-login-start_login"),
        /** ログイン認証 */
        LOGIN_SUCCESS("sdk-login_completed_success"),
        /** ログイン失敗 */
        LOGIN_FAILURE("sdk-login_completed_failure"),
        /** プロフィール画面遷移 */
        PROFILE_ENTRY("sdk-profile_entry"),
        /** プロフィール完了 */
        PROFILE_COMPLETED("sdk-profile_completed"),
        /** 新規登録画面遷移 */
        AMEROKU_ENTRY("sdk-ameroku_entry"),
        /** 新規登録メーラー起動 */
        AMEROKU_MAILER("sdk-ameroku_launch_mailer"),
        /** 新規登録本登録ページ遷移 */
        AMEROKU_CONFIRM("sdk-ameroku_confirm"),
        /** 新規登録完了 */
        AMEROKU_COMPLETED("sdk-ameroku_completed");

        /**
         * These strings are what the server receives. Renaming a constant leaves them unchanged,
         * but editing a string does not.
         */
        final String kpiName;

        KpiActionEvent(String kpiName) {
            this.kpiName = kpiName;
        }
    }

}
