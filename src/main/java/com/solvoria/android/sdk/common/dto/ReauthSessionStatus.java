/*
 * Re-auth status result. isValid is a boxed Boolean, so it stays null when not set.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * 再認証状態の確認結果
 */
public class ReauthSessionStatus extends Loggable {

    public Boolean isValid;
}
