/*
 * A Writer that collects every written character in an in-memory StringBuilder and returns the
 * text through toString. close and flush do nothing, so the text can still be read after the
 * writer is closed. The overrides do not synchronize on Writer's lock.
 */
package com.solvoria.android.sdk.common.util;

import java.io.Serializable;
import java.io.Writer;

/**
 * StringBufferの代わりにStringBuilderをベースに処理する
 *
 */
public class StringBuilderWriter extends Writer implements Serializable {

	/** バッファ */
    private final StringBuilder buffer;

    /** コンストラクタ */
    public StringBuilderWriter() {
        buffer = new StringBuilder();
    }
    
    @Override
    public Writer append(char value) {
        buffer.append(value);
        return this;
    }
    
    @Override
    public Writer append(CharSequence value) {
        // StringBuilder appends a null sequence as the text "null", whereas write(String) below
        // ignores null.
        buffer.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        // start and end are positions in value, not an offset and a length.
        buffer.append(value, start, end);
        return this;
    }
    
    /**
     * No resource is held, so closing has no effect and later writes still append.
     */
    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }
    
    @Override
    public void write(String value) {
        if (value != null) {
            buffer.append(value);
        }
    }
    
    @Override
    public void write(char[] value, int offset, int length) {
        if (value != null) {
            // offset and length follow Writer's contract, unlike the start and end positions used
            // by append above.
            buffer.append(value, offset, length);
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
