/*
 * Hard-coded Japanese user-facing texts behind static getters, so callers need no Android string
 * resources. The two format getters return String.format patterns rather than finished text.
 */
package com.solvoria.android.sdk.common.res;

/**
 * SDKが表示する文言
 */
public final class StringResources {

    private StringResources() {
    }

    public static String getGenericErrorMessage() {
        return "エラーが発生しました。しばらくしてから再度お試しください。";
    }

    public static String getRegisterCancelTitle() {
        return "会員登録の中止";
    }

    public static String getRegisterCancelMessage() {
        return "会員登録を中止しますか？";
    }

    public static String getRegisterCancelNegativeButton() {
        return "続ける";
    }

    public static String getRegisterCancelPositiveButton() {
        return "中止する";
    }

    public static String getSsoFailedMessage() {
        return "ログインできませんでした。IDとパスワードでログインしてください。";
    }

    public static String getSsoStartFailedMessage() {
        return "ログインを開始できませんでした。";
    }

    public static String getSupportDialogTitle() {
        return "お問い合わせ";
    }

    /**
     * %s: アプリ名
     */
    public static String getSupportDialogMessageFormat() {
        // Pass exactly one argument, for example String.format(getSupportDialogMessageFormat(),
        // appName).
        return "%sについてお問い合わせのメールを作成しますか？";
    }

    public static String getSupportDialogPositiveLabel() {
        return "メールを作成";
    }

    public static String getSupportDialogNegativeLabel() {
        return "キャンセル";
    }

    public static String getSupportMailSubject() {
        return "お問い合わせ";
    }

    /**
     * %s: アプリ名, %s: パッケージ名
     */
    public static String getSupportMailBodyFormat() {
        // Takes two arguments, in order: app name, then package name. The body ends after the
        // inquiry label with a blank line left for the user's text.
        return "アプリ名: %s\nパッケージ名: %s\n\nお問い合わせ内容:\n";
    }
}
