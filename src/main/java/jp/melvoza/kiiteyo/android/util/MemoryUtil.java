package jp.melvoza.kiiteyo.android.util;

/**
 * メモリー情報ユーティリティ
 */
public class MemoryUtil {

    /**
     * Neither field is used by the methods of this class.
     */
    private static final boolean IS_DEBUG = false;

    private static final Logger log = new Logger(MemoryUtil.class);

    /**
     * コンストラクタ
     */
    private MemoryUtil() {

    }

    /**
     * メモリ使用状況追跡
     */
    public static void trace() {
        MemoryUtil.trace(null);
    }

    /**
     * メモリ使用状況追跡(何も行わない)
     *
     * @param message メッセージ
     */
    public static void trace(final String message) {
    }
}
