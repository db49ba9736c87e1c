package jp.melvoza.kiiteyo.android.util;

import android.util.Log;

/**
 * ログ用ユーティリティ
 */
public class Logger {

    /**
     * ログレベル -- verbose
     */
    public static final int VERBOSE = Log.VERBOSE;

    /**
     * ログレベル -- debug
     */
    public static final int DEBUG = Log.DEBUG;

    /**
     * ログレベル -- infomation
     */
    public static final int INFO = Log.INFO;

    /**
     * ログレベル -- warning
     */
    public static final int WARN = Log.WARN;

    /**
     * ログレベル -- error
     */
    public static final int ERROR = Log.ERROR;

    /**
     * タグの最大の長さ
     */
    private static final int TAG_MAX_LENGTH = 23;

    /**
     * タグ名
     */
    private final String tag;

    /**
     * コンストラクタ
     * 
     * @param tag タグ名
     */
    public Logger(final String tag) {
        // Longer tags are cut to 23 characters, the maximum logcat tag length; a null tag throws.
        if (tag.length() >= TAG_MAX_LENGTH) {
            this.tag = tag.substring(0, TAG_MAX_LENGTH);
        } else {
            this.tag = tag;
        }

    }

    /**
     * コンストラクタ
     * 
     * @param clazz クラス
     */
    public Logger(final Class clazz) {
        // Uses the simple class name, so two classes with the same name share a tag.
        this(clazz.getSimpleName());
    }

    /**
     * ログ出力判定
     * 
     * @param level ログレベル
     * @return ログを出力できる場合はtrue
     */
    public boolean isLoggable(final int level) {
        // Levels use the android.util.Log numbering (VERBOSE 2 to ERROR 6), so a higher value is
        // more severe and passes more often.
        return (level >= getLogLevel());
    }

    /**
     * ログレベル -- verboseの判定
     * 
     * @return ログを出力できる場合はtrue
     */
    public boolean isVerboseEnabled() {
        return isLoggable(VERBOSE);
    }

    /**
     * ログレベル -- debugの判定
     * 
     * @return ログを出力できる場合はtrue
     */
    public boolean isDebugEnabled() {
        return isLoggable(DEBUG);
    }

    /**
     * ログレベル -- infomationの判定
     * 
     * @return ログを出力できる場合はtrue
     */
    public boolean isInfoEnabled() {
        return isLoggable(INFO);
    }

    /**
     * ログレベル -- warningの判定
     * 
     * @return ログを出力できる場合はtrue
     */
    public boolean isWarnEnabled() {
        return isLoggable(WARN);
    }

    /**
     * ログレベル -- errorの判定
     * 
     * @return ログを出力できる場合はtrue
     */
    public boolean isErrorEnabled() {
        return isLoggable(ERROR);
    }

    /**
     * ログレベル -- verboseの出力
     * 
     * @param message ログ
     */
    public void verbose(final String message) {
        LogUtil.v(tag, message);
    }

    /**
     * ログレベル -- verboseの出力
     * 
     * @param message ログ
     * @param exception 例外
     */
    public void verbose(final String message, final Throwable exception) {
        LogUtil.v(tag, message, exception);
    }

    /**
     * ログレベル -- debugの出力
     * 
     * @param message ログ
     */
    public void debug(final String message) {
        LogUtil.d(tag, message);
    }

    /**
     * ログレベル -- debugの出力
     * 
     * @param message ログ
     * @param exception 例外
     */
    public void debug(final String message, final Throwable exception) {
        LogUtil.d(tag, message, exception);
    }

    /**
     * ログレベル -- infomationの出力
     * 
     * @param message ログ
     */
    public void info(final String message) {
        LogUtil.i(tag, message);
    }

    /**
     * ログレベル -- infomationの出力
     * 
     * @param message ログ
     * @param exception 例外
     */
    public void info(final String message, final Throwable exception) {
        LogUtil.i(tag, message, exception);
    }

    /**
     * ログレベル -- warningの出力
     * 
     * @param message ログ
     */
    public void warn(final String message) {
        LogUtil.w(tag, message);
    }

    /**
     * ログレベル -- warningの出力
     * 
     * @param message ログ
     * @param exception 例外
     */
    public void warn(final String message, final Throwable exception) {
        LogUtil.w(tag, message, exception);
    }

    /**
     * ログレベル -- errorの出力
     * 
     * @param message ログ
     */
    public void error(final String message) {
        LogUtil.e(tag, message);
    }

    /**
     * ログレベル -- errorの出力
     * 
     * @param message ログ
     * @param exception 例外
     */
    public void error(final String message, final Throwable exception) {
        LogUtil.e(tag, message, exception);
    }

    /**
     * LogUtilで設定されているログレベルのの取得
     * 
     * @return ログレベルを返す
     */
    public int getLogLevel() {
        return LogUtil.getLogLevel();
    }

}
