/*
 * Keeps a per-install session id and first-boot state in static fields, which initalize loads from
 * SessionDataStore. A missing id is created once from a device id or a random UUID plus the device
 * model, hashed with SHA-1 and saved. A missing boot time marks this run as first boot and stores
 * the current time. initalize must run before getSessionId or isFirstBoot, which otherwise return
 * an empty string and false.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.DeviceIdUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class SessionLogic {

    private static final String TAG = SessionLogic.class.getSimpleName();

    private static boolean sFirstBoot;

    private static long sBootTime;

    private static String sSessionId = "";

    private SessionLogic() {
    }

    public static void initalize(Context context) {
        // セッションID
        String sessionId = loadSessionId(context);
        AmLog.d(TAG, "loadSessionId = %s", sessionId);

        if (TextUtils.isEmpty(sessionId)) {
            // セッションIDが生成されていなかったら、新しく登録する
            sessionId = generateSessionId(context);
            AmLog.d(TAG, "generateSessionId = %s", sessionId);

            saveSessionId(context, sessionId);
        }
        sSessionId = sessionId;


        // 初回起動
        sBootTime = loadBoot(context);
        // A stored boot time of zero or less means none was saved; the flag is computed before the
        // time is replaced.
        sFirstBoot = (sBootTime <= 0);
        AmLog.d(TAG, "isFirstBoot = %s", sFirstBoot);
        if (sFirstBoot) {
            sBootTime = System.currentTimeMillis();
            saveBoot(context, sBootTime);
        }

    }

    /**
     * Example: with a boot time set 23 hours ago the result stays true, and at 24 hours (86400000
     * ms) it turns false. After consumeFirstBoot it is false regardless.
     */
    public static boolean isFirstBoot() {
        // 初回起動から24時間以内のみ初回起動とみなす
        return sFirstBoot && System.currentTimeMillis() - sBootTime < 86400000L;
    }

    /**
     * Clears only the static flag; the stored boot time is left unchanged.
     */
    public static void consumeFirstBoot() {
        sFirstBoot = false;
    }

    public static String getSessionId() {
        return sSessionId;
    }

    private static long loadBoot(Context context) {
        SessionDataStore dataStore = new SessionDataStore(context);
        return dataStore.getBootTime();
    }

    private static void saveBoot(Context context, long bootTime) {
        SessionDataStore dataStore = new SessionDataStore(context);
        dataStore.setBootTime(bootTime);
    }


    private static String loadSessionId(Context context) {
        SessionDataStore dataStore = new SessionDataStore(context);
        return dataStore.getSessionId();
    }

    private static void saveSessionId(Context context, String sessionId) {
        SessionDataStore dataStore = new SessionDataStore(context);
        dataStore.setSessionId(sessionId);
    }

    /**
     * The seed is the device id only when permission is granted and the id is non-empty; otherwise
     * it is a random UUID. The result is 40 hex characters, two for each of the 20 SHA-1 bytes.
     */
    private static String generateSessionId(Context context) {
        String seed = null;
        if (DeviceIdUtil.hasPermission(context)) {
            String uuid = DeviceIdUtil.getDeviceId(context);
            if (uuid != null) {
                seed = uuid;
            }
        }

        if (TextUtils.isEmpty(seed)) {
            seed = UUID.randomUUID().toString();
        }

        StringBuilder stringBuilder = new StringBuilder(seed);
        stringBuilder.append('_');
        stringBuilder.append(Build.MODEL); // 機種名

        AmLog.d(TAG, "generateSessionId seed = %s", stringBuilder);

        return toHexString(digestToSHA1(stringBuilder.toString()));

    }


    /**
     * byte[]を16進数の文字列に変換する。
     *
     * @param digestBytes SHA-1でdigestしたもの
     */
    private static final String toHexString(byte[] digestBytes) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < digestBytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0 to 255, for example -1 into ff.
            // Single digits get a leading 0, so every byte gives two characters.
            String b = Integer.toHexString(0xff &
                                                   digestBytes[i]);
            if (b.length() == 1) {
                ret.append('0').append(b);
            } else {
                ret.append(b);
            }
        }
        return ret.toString();
    }

    /**
     * @param str ハッシュ対象の文字列
     * @return SHA-1のハッシュ
     */
    private static byte[] digestToSHA1(String str) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e1) {
            AmLog.e(TAG, e1);
            return null;
        }
        try {
            md.update(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AmLog.e(TAG, e);
        }
        return md.digest();
    }
}
