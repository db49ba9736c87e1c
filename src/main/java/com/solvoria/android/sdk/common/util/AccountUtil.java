/*
 * Lists device accounts through AccountManager and returns an empty array instead of throwing when
 * the permission is denied.
 */
package com.solvoria.android.sdk.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * 端末のアカウントのヘルパー
 */
public class AccountUtil {

    /**
     * @return アカウント。権限が無い場合は空
     */
    public static Account[] getAccounts(Context context) {
        try {
            return AccountManager.get(context).getAccounts();
        } catch (SecurityException e) {
            // Empty rather than null, so callers can loop over the result without a null check.
            return new Account[0];
        }
    }
}
