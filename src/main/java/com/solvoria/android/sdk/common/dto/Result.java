/*
 * Login outcome with one flag, isRegister, false unless set.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * ログインの結果
 */
public class Result extends Loggable {

    public boolean isRegister;
}
