/*
 * Supplies the type and level strings copied into each CustomLog.
 */
package com.solvoria.android.sdk.common.log;

public interface CustomLogGroup {
    String getType();
    String getLevel();
}
