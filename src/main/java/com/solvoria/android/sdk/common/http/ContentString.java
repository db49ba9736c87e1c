/*
 * A multipart text field whose value is encoded in the given charset, UTF-8 by default, and sent
 * as 8bit text/plain.
 */
package com.solvoria.android.sdk.common.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ContentString implements Content {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private final String mCharset;

    private final String mName;

    private final String mValue;

    /**
     * コンストラクタ
     *
     * @param name    フィールド名
     * @param value   文字列
     * @param charset 文字コード
     */
    ContentString(String name, String value, String charset) {
        mCharset = charset;
        mName = name;
        mValue = value;
    }

    /**
     * コンストラクタ
     *
     * @param name    フィールド名
     * @param value   文字列
     */
    ContentString(String name, String value) {
        this(name, value, DEFAULT_CHARSET);
    }


    @Override
    public String getContentType() {
        // Example: the default charset gives "text/plain; charset=UTF-8".
        return new StringBuffer("text/plain; charset=").append(mCharset).toString();
    }

    @Override
    public String getContentDisposition() {
        // No filename is passed, because the part holds a value rather than a file.
        return RequestMultipart.getContentDispositionValue(mName, null);
    }

    @Override
    public String getContentTransferEncoding() {
        return "8bit";
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        // The writer is flushed so the encoded bytes reach output but is not closed, since closing
        // it would also close the shared output stream.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                output, mCharset), true);
        writer.append(mValue).flush();
    }
}
