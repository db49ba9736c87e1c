package jp.peldeVan.android.ane.ltv;

import jp.peldeVan.android.AdManager;

/**
 * Holds the AdManager that LtvBridge's functions share.
 */
final class AdManagerHolder {
    /**
     * Null until set; static, so shared by every LtvBridge in the process.
     */
    static AdManager adManager = null;
}
