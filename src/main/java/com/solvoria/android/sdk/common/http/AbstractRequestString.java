/*
 * Sends a request body as text. writeToOutput wraps the raw stream in a writer using the request
 * charset and hands it, together with the charset name, to the subclass's writeTo.
 */
package com.solvoria.android.sdk.common.http;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * 文字列のボディを送るリクエスト
 */
public abstract class AbstractRequestString extends ApiRequest {

    protected AbstractRequestString(Builder builder) {
        super(builder);
    }

    abstract void writeTo(PrintWriter writer, String charset) throws HttpRequestException;

    @Override
    public void writeToOutput(OutputStream output) throws HttpRequestException {
        try {
            writeTo(new PrintWriter(new OutputStreamWriter(output, getCharset())), getCharset());
        } catch (UnsupportedEncodingException e) {
            throw new HttpRequestException(e);
        }
    }
}
