/*
 * Holds the url field from the sso/_lg response.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * sso/_lg の結果
 */
public class SsolgResponse extends Loggable {

    public String url;
}
