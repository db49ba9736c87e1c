/*
 * Holds two boolean flags, stopped and finished, both starting false, behind a package-private
 * constructor.
 */
package com.solvoria.android.sdk.common;

public class AuthFlagHolder {
    
    public static final String TAG = AuthFlagHolder.class.getSimpleName();

    private boolean stopped = false;
    
    private boolean finished = false;
    
    AuthFlagHolder() {
    }

}
