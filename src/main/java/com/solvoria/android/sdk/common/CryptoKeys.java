/*
 * Holds five fixed 16-byte arrays used as cipher keys and hands each one out through its own
 * static accessor. CryptoUtil uses getKeyCbc for its default string encryption and getKeyDefault
 * through defaultKey.
 */
package com.solvoria.android.sdk.common;

/**
 * 暗号化／複合化に使用されるキーを取り扱います。
 *
 */
final class CryptoKeys {

    private static final byte[] keyDefault = { //
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 //
    };

    private static final byte[] keyCbc = { //
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 //
    };

    private static final byte[] keyIv = { //
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 //
    };

    private static final byte[] keyAlt = { //
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 //
    };

    private static final byte[] keyLegacy = { //
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 //
    };

    /**
     * Each accessor returns the shared static array itself, so a caller that writes into it
     * changes the key for every later caller.
     */
    final static byte[] getKeyIv() {
        return keyIv;
    }

    final static byte[] getKeyAlt() {
        return keyAlt;
    }

    final static byte[] getKeyCbc() {
        return keyCbc;
    }

    final static byte[] getKeyLegacy() {
        return keyLegacy;
    }

    final static byte[] getKeyDefault() {
        return keyDefault;
    }

}
