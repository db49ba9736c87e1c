/*
 * Encrypts and decrypts with AES and turns strings into lowercase hex ciphertext and back. String
 * calls are layered: the one-argument forms pick UTF-8, the two-argument forms take the key from
 * CryptoKeys.getKeyCbc, and the three-argument forms convert text to bytes, run aesEncrypt or
 * aesDecrypt, and convert to or from hex. Checked crypto and encoding errors, and hex-digit parse
 * errors, are rethrown as the unchecked CryptException. Null input yields null.
 */
package com.solvoria.android.sdk.common;

import android.annotation.SuppressLint;

import com.solvoria.android.sdk.common.exception.CryptException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES による暗号化／復号
 *
 */
final class CryptoUtil {

    /**
     * AESでの暗号化
     *
     * @param s 文字列
     * @param secretKey 暗号を解く鍵となるバイト列
     * @return byte列の暗号化された文字列
     */
    public static byte[] aesEncrypt(byte[] s, byte[] secretKey) {
        if (s == null) {
            return null;
        }
        // The bare "AES" name leaves mode and padding to the provider's defaults. Key length
        // selects the AES variant: 16, 24 or 32 bytes are accepted, and any other length fails at
        // init and surfaces as CryptException.
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey, aesAlgorithm());
        try {
            Cipher cipher = Cipher.getInstance(aesAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(s);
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
        }
    }

    public static String encryptString(String s) {
        return encryptString(s, "UTF-8");
    }

    /**
     * AESでの暗号化
     *
     * @param s 文字列
     * @param encoding エンコード文字列
     * @return 暗号化された文字列
     */
    public static String encryptString(String s, String encoding) {
        return encryptString(s, encoding, CryptoKeys.getKeyCbc());
    }

    public static String encryptString(String s, String encoding, byte[] key) {
        try {
            // Each ciphertext byte becomes two hex characters, so the result is exactly twice the
            // ciphertext length. An unknown encoding name surfaces as CryptException.
            return s == null ? null : toHexString(aesEncrypt(s.getBytes(encoding), key));
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
    }

    public static String decryptString(String s) {
        return decryptString(s, "UTF-8");
    }

    /**
     * AESでの暗号解
     *
     * @param s 暗号化されている16進文字列
     * @param encoding エンコード文字列
     * @return デコードされた文字列
     */
    public static String decryptString(String s, String encoding) {
        return decryptString(s, encoding, CryptoKeys.getKeyCbc());
    }

    public static String decryptString(String s, String encoding, byte[] key) {
        if (s == null) {
            return null;
        }
        // s must be hex produced by encryptString with the same key. Any other key makes
        // decryption throw CryptException or return meaningless bytes.
        byte[] decrypt = aesDecrypt(CryptoUtil.fromHexString(s), key);
        try {
            // The encoding must match the one used when encrypting for the original text to come
            // back.
            return new String(decrypt, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
    }

    /**
     * AESでの暗号解
     *
     * @param content 文字列バイト配列
     * @param secretKey 暗号を解く鍵となるバイト列
     * @return byte列のデコード化された文字列
     */
    public static byte[] aesDecrypt(byte[] content, byte[] secretKey) {
        if (content == null) {
            return null;
        }
        // Uses the same algorithm name as aesEncrypt, so both directions get the same provider
        // default transformation.
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey, aesAlgorithm());
        try {
            Cipher cipher = Cipher.getInstance(aesAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(content);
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
        }
    }

    // ByteArray => String
    public static final String toHexString(byte[] data) {
        // data must not be null; an empty array gives an empty string.
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff reads the byte as 0..255, and single digits get a leading zero:
            // byte -1 gives "ff", and byte 10 gives "a", which becomes "0a".
            String hex = Integer.toHexString(data[i] & 0xff);
            if (hex.length() == 1) {
                sbuf.append('0').append(hex);
            } else {
                sbuf.append(hex);
            }
        }
        return sbuf.toString();
    }

    // String => ByteArray
    @SuppressLint("UseValueOf")
    public static final byte[] fromHexString(String hex) {
        try {
            // The length must be even. For "0aff" the loop reads "0a" then "ff", giving 10 and
            // then 255, which byteValue narrows to -1. With an odd length the last substring runs
            // past the end and throws StringIndexOutOfBoundsException, which is not caught here.
            byte[] buff = new byte[hex.length() / 2];
            for (int i = 0; i < hex.length(); i += 2) {
                String s = hex.substring(i, i + 2);
                buff[i / 2] = new Integer(Integer.parseInt(s, 16)).byteValue();
            }
            return buff;
        } catch (NumberFormatException e) {
            throw new CryptException(e);
        }
    }

    public static byte[] defaultKey() {
        return CryptoKeys.getKeyDefault();
    }

    static String desAlgorithm() {
        return "DES";
    }

    static String desCfbTransformation() {
        return "DES/CFB/NoPadding";
    }

    static String aesCbcPkcs5Transformation() {
        return "AES/CBC/PKCS5Padding";
    }

    static String aesCbcIso10126Transformation() {
        return "AES/CBC/ISO10126Padding";
    }

    static String blowfishAlgorithm() {
        return "Blowfish";
    }

    /**
     * Used for both the key spec and Cipher.getInstance in both directions, so changing it changes
     * encryption and decryption together.
     */
    static String aesAlgorithm(){
        return "AES";
    }
}
