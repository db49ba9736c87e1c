/*
 * One multipart body part: its three header values and a method that writes its bytes.
 */
package com.solvoria.android.sdk.common.http;

import java.io.IOException;
import java.io.OutputStream;

interface Content {

    public String getContentType();

    public String getContentDisposition();

    public String getContentTransferEncoding();

    public void writeTo(OutputStream output) throws IOException;

}
