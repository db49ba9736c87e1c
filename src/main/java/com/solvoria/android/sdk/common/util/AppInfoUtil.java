/*
 * Reads the running app's own version code, version name and label from PackageManager, and
 * compares dotted version strings numerically. The two version getters look up the app's package
 * by its own name and fall back to 0 or "" when NameNotFoundException is thrown. compareVersions
 * cuts off each string from its first hyphen, splits the rest on dots and compares the parts left
 * to right as integers through parseVersionPart.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 *
 * AppInfo用のUtil.
 *
 */
public class AppInfoUtil {

    /**
     * 自アプリパッケージコードを取得.
     *
     * @param context コンテキスト
     * @return パッケージコードを返す.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info;
        // 0 is what callers get if the package lookup below fails.
        int versionCode = 0;

        try {
            // The lookup uses the context's own package name, so it describes whichever app hosts
            // this code.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 自アプリのバージョン名を取得する.
     * @param context
     * @return バージョン名
     */
    public static String getVersionName(Context context) {
        PackageInfo info;
        String versionName = "";
        
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * バージョン同士の比較.
     * @param versionA
     * @param versionB
     * @return Aが新しければ +1、同じなら 0を、Bが新しければ-1を返す.
     */
    public static int compareVersions(String versionA, String versionB){
        // Both arguments must be non-null, because replaceAll is called on them directly.
        int result = 0;
        
        // ハイフン以降は比較対象外とする.
        String a = versionA.replaceAll("-.*$", "");
        // The pattern runs from the first hyphen to the end, so "2.1.0-beta-3" becomes "2.1.0".
        String b = versionB.replaceAll("-.*$", "");
        
        // Strings that are equal after trimming skip the loop and return 0.
        if(!a.equals(b)){
            String[] verSpripA = a.split("\\.");
            String[] verSpripB = b.split("\\.");
            
            // A side that has run out of parts counts as 0, so only a non-zero extra part decides
            // the result. For example, "1.2" against "1.2.0" reaches i=2, where B's part "0"
            // parses to 0, so the result stays 0. "1.2" against "1.2.1" returns -1.
            for(int i = 0 ; i < Math.max(verSpripA.length, verSpripB.length); i++){
                if (verSpripA.length < (i + 1)) {
                    if (parseVersionPart(verSpripB[i]) != 0) {
                        result = -1;
                        break;
                    }
                } else if (verSpripB.length < (i + 1)) {
                    if (parseVersionPart(verSpripA[i]) != 0) {
                        result = 1;
                        break;
                    }
                } else {
                    int hlfAVer = parseVersionPart(verSpripA[i]);
                    int hlfBVer = parseVersionPart(verSpripB[i]);
                    if (hlfAVer != hlfBVer) {
                        // This line is reached only when the values differ, so >= acts as >. The
                        // comparison is numeric: "1.10" against "1.9" compares 10 with 9 and
                        // returns 1.
                        result = hlfAVer >= hlfBVer ? 1 : -1;
                        break;
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * コンペア用にバージョンパートを取り出す.
     *
     * @param part パート文字列
     * @return バージョン数値
     */
    private static int parseVersionPart(String part) {
        int version = 0;
        try {
            // Parts that are not plain integers become 0. This covers "rc1", an empty part such as
            // the middle of "1..2", and values above Integer.MAX_VALUE.
            version = Integer.parseInt(part);
        } catch (NumberFormatException e) {
        }

        return version;
    }

    /**
     * 自アプリの名前を取得する.
     * @param context
     * @return アプリ名
     */
    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, which is converted here to a plain String.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
