/*
 * Error response whose code field is filled from JSON and read through getCode.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * APIのエラーレスポンス {"code": ...}
 */
public class ErrorObject extends Loggable {

    public String code;

    public String getCode() {
        return code;
    }
}
