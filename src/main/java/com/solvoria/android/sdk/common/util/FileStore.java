/*
 * Reads and writes whole text files in the app's private files directory as UTF-8. Failures come
 * back as null or false, not exceptions. An IOException is logged through AmLog, while a missing
 * file returns null without logging.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * アプリ専用領域(getFilesDir)のテキストファイル
 */
public class FileStore {

    private static final String TAG = FileStore.class.getSimpleName();

    /**
     * @return 内容。ファイルが無い場合null
     */
    public static String read(Context context, String name) {
        try {
            FileInputStream in = context.openFileInput(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies in 1 KB chunks until read returns -1. The whole file is held in memory,
                // so this suits small files.
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // Closed in finally, so the descriptor is released after a read error too. An
                // IOException from close also ends in the null branch.
                in.close();
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            AmLog.d(TAG, "read failure. ", e);
            return null;
        }
    }

    /**
     * textがnullの場合は空のファイルにします。
     * @return 書き込めた場合true
     */
    public static boolean write(Context context, String name, String text) {
        try {
            // MODE_PRIVATE replaces any existing file, truncating it before the write starts. A
            // failed write can leave the file empty or partial.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                if (text != null) {
                    out.write(text.getBytes("UTF-8"));
                }
            } finally {
                // An IOException from close also makes the method return false.
                out.close();
            }
            return true;
        } catch (IOException e) {
            AmLog.d(TAG, "write failure. ", e);
            return false;
        }
    }
}
