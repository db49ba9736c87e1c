package com.solvoria.android.sdk.common.http;

/**
 * Turns a response body string into an instance of the given class.
 */
public interface HttpResponseConverter {

    /**
     * convert http response body and instanciate as {@code T}.
     * 
     * @param source http response body (e.g. JSON,FORM_ENCODED,XML)
     * @return converted instance.
     * @throws HttpResponseConvertException
     */
    public <T> T convert(String source, final Class<T> clazz) throws HttpResponseConvertException;

}
