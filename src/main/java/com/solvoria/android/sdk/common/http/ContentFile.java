/*
 * A multipart part that streams a file's bytes as binary, under a disposition that names the field
 * and the file's base name. The content type falls back to application/octet-stream when none is
 * given.
 */
package com.solvoria.android.sdk.common.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentFile implements Content {

    private static final String DEFALUT_FILE_CONTENT_TYPE = "application/octet-stream";

    private final String mName;

    private final File mFile;

    private final String mFileContentType;

    /**
     * コンストラクタ
     *
     * @param name            フィールド名
     * @param file            ファイル
     * @param fileContentType コンテントタイプ
     */
    ContentFile(String name, File file, String fileContentType) {
        mName = name;
        mFile = file;
        mFileContentType = fileContentType;
    }

    /**
     * コンストラクタ
     *
     * @param name フィールド名
     * @param file ファイル
     */
    ContentFile(String name, File file) {
        this(name, file, DEFALUT_FILE_CONTENT_TYPE);
    }

    @Override
    public String getContentType() {
        return mFileContentType;
    }

    @Override
    public String getContentDisposition() {
        // Only the last path segment is sent as the filename, so a file at some/dir/photo.jpg is
        // sent as photo.jpg.
        return RequestMultipart.getContentDispositionValue(mName, mFile.getName());
    }

    @Override
    public String getContentTransferEncoding() {
        return "binary";
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        // The file is opened only when writing, so a missing file shows up here as
        // FileNotFoundException.
        InputStream fileInputStream = new FileInputStream(mFile);
        byte buffer[] = new byte[4096];
        int len = -1;

        try {
            // Copies in chunks of up to 4096 bytes; a failure on close is ignored so it cannot
            // hide how the copy ended.
            while ((len = fileInputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();

        } catch (IOException e) {
            throw e;

        } finally {
            try {
                fileInputStream.close();

            } catch (IOException ignore) {
            }
        }
    }
}
