/*
 * Builds the request parameter map that carries a client key. It also generates a random 128-bit
 * AES key as lowercase hex, reads named values from the DSSO cookies through CookieHelper, and
 * decrypts Base64 text with AES in CBC mode with PKCS5 padding. decryptValue runs its steps in
 * order: Base64 decode, MD5 of key and iv to get a 16-byte key and IV, decrypt, then UTF-8 decode.
 * A failing step is logged and ends in a null result rather than an exception. The class holds no
 * state and cannot be instantiated.
 */
package com.solvoria.android.sdk.common;

import android.annotation.SuppressLint;
import android.os.Build;

import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AppInfoCrypto {
    private static final String TAG = AppInfoCrypto.class.getSimpleName();

    private AppInfoCrypto() {
    }

    /**
     * Throws IllegalStateException when Config.APP_ID or Config.SCHEME_SUFFIX is null. Other
     * values, including Config.CLIENT_ID and key, are put in as given, so they may be null. A new
     * mutable HashMap is returned on each call.
     */
    public static Map<String, String> buildCommonParams(String key) {
        final Map<String, String> params = new HashMap<String, String>();
        final String appId = Config.APP_ID;
        final String suffix = Config.SCHEME_SUFFIX;
        if (appId == null || suffix == null) {
            throw new IllegalStateException("cant find in APP_ID or SCHEME_SUFFIX in solvoria.properties.");
        }
        params.put("sdk_type", "android_native");
        params.put("sdk_ver", "1.0");
        // アプリケーションIDにスキームSuffixを連結し、AppliIDとして設定
        params.put("appli_id", appId + suffix);
        params.put("client_id", Config.CLIENT_ID);
        params.put("device_model", Build.MODEL);
        params.put("client_key", key);
        return params;
    }

    /**
     * Gives 32 hex characters for the 16-byte key, or an empty string when no AES KeyGenerator
     * could be obtained.
     */
    public static String generateHexKey() {
        return toHexString(generateRandomKey());
    }

    /**
     * These getters differ only in the cookie name they look up, and each returns null when no
     * DSSO cookie with that name exists.
     */
    public static String getAppInfo2() {
        return CookieHelper.getCookieValue("app_info2");
    }

    public static String getAppInfo5() {
        return CookieHelper.getCookieValue("app_info5");
    }

    public static String getAppInfo6() {
        return CookieHelper.getCookieValue("app_info6");
    }

    public static String getAppInfo8() {
        return CookieHelper.getCookieValue("app_info8");
    }

    public static String getAppInfo10() {
        return CookieHelper.getCookieValue("app_info10");
    }

    public static String getAppInfo9() {
        return CookieHelper.getCookieValue("app_info9");
    }

    /**
     * Returns null instead of throwing when value is not valid Base64, when decryption fails
     * (wrong key, IV or padding), or when UTF-8 decoding is unavailable. key and iv are hashed
     * with MD5 so that any string yields exactly 16 bytes, which is both the AES-128 key size and
     * the CBC block size.
     */
    public static String decryptValue(String value, String key, String iv) {
        byte[] contentBytes = null;
        try {
            contentBytes = Base64Util.decode(value, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            AmLog.e(TAG, e);
        }
        // If Base64 decoding failed, contentBytes is still null here, and aesDecrypt returns null
        // at once, so the chain ends with null.
        byte[] decryptedBytes = null;
        try {
            decryptedBytes = aesDecrypt(contentBytes, md5(key), md5(iv));
        } catch (CryptException e) {
            AmLog.e(TAG, e);
        }

        String decryptedText = null;
        if (decryptedBytes != null) {
            try {
                decryptedText = new String(decryptedBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AmLog.e(TAG, e);
            }
        }
        return decryptedText;
    }

    /**
     * Returns null for null data. Every checked JCE exception is wrapped in CryptException so the
     * caller handles a single type.
     */
    private static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) throws CryptException {
        if (data == null) {
            return null;
        }
        final SecretKeySpec skeySpec = new SecretKeySpec(key, CryptoUtil.aesAlgorithm());

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(CryptoUtil.aesCbcPkcs5Transformation());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptException(e);
        } catch (NoSuchPaddingException e) {
            throw new CryptException(e);
        } catch (InvalidKeyException e) {
            throw new CryptException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptException(e);
        } catch (BadPaddingException e) {
            throw new CryptException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptException(e);
        }
    }

    /**
     * Masking with 0xff turns a negative byte such as -1 into 255 ("ff"). Values below 16 give one
     * digit and get a leading zero, so 0x0a becomes "0a" and every byte takes exactly two
     * characters.
     */
    private static final String toHexString(byte[] bytes) {

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xff & bytes[i]);
            if (hex.length() == 1) {
                result.append('0').append(hex);
            } else {
                result.append(hex);
            }
        }
        return result.toString();
    }

    /**
     * Returns the 16-byte digest, or null when MD5 is unavailable. If UTF-8 encoding throws,
     * nothing is fed in and the digest of empty input is returned.
     */
    private static final byte[] md5(String value) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            AmLog.e(TAG, e);
            return null;
        }
        try {
            messageDigest.update(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AmLog.e(TAG, e);
        }

        return messageDigest.digest();
    }

    /**
     * A KeyGenerator initialised to 128 bits yields a 16-byte encoded key. If the algorithm lookup
     * fails, an empty array is returned, which toHexString turns into "".
     */
    @SuppressLint("TrulyRandom")
    private static byte[] generateRandomKey() {
        KeyGenerator keyGenerator = null;
        try {
            // AES鍵を生成
            String aesAlgorithm = CryptoUtil.aesAlgorithm();
            keyGenerator = KeyGenerator.getInstance(aesAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            AmLog.e(TAG, e);
        }
        if (keyGenerator == null) {
            return new byte[0];
        }
        keyGenerator.init(128);
        SecretKey key = keyGenerator.generateKey();
        return key.getEncoded();
    }

}
