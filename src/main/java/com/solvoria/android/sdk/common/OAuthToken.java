/*
 * Holds an OAuth access token, refresh token and expiry time, with helpers that derive the expiry
 * from an expires-in value and test it.
 */
package com.solvoria.android.sdk.common;

/**
 * OAuthのトークン。JSONにして端末に保存します。
 */
public class OAuthToken {

    public String accessToken;

    public String refreshToken;

    /**
     * 有効期限(エポックms)。0は不明
     */
    public long expire;

    public OAuthToken() {
    }

    public OAuthToken(String accessToken, String refreshToken, long expire) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }

    /**
     * @param expiresIn 有効秒数
     * @return 現在時刻+有効秒数(ms)。null・不正な値は0
     */
    public static long computeExpire(String expiresIn) {
        try {
            // Example: expiresIn "3600" at time t gives t + 3,600,000. Null or "abc" makes
            // parseLong throw and yields 0, which isExpired treats as never expiring.
            return System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isExpired() {
        return expire > 0 && System.currentTimeMillis() >= expire;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
