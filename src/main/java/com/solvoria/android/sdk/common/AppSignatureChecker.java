/*
 * Checks whether the jp.melvoza package, either as the running app itself or as an installed app,
 * is present and signed with one expected certificate. Both public methods look the package up
 * through the PackageManager with GET_SIGNATURES and pass its signatures to validateSignatures.
 * validateSignatures compares them only when Config.MODE is "product" and otherwise accepts any
 * package. A null context or a package that is not found gives false.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.solvoria.android.sdk.common.util.AmLog;

class AppSignatureChecker {

    public static final String TAG = AppSignatureChecker.class.getSimpleName();

    /**
     * 自アプリがAmebaアプリであり、署名が正しいかをチェックします
     */
    public static boolean isMelvozaInstalled(Context context) {
        if (context == null) {
            return false;
        }
        // The result can only be true when the calling app's own package name is jp.melvoza. Any
        // other host app fails before the signature lookup.
        String packageName = context.getApplicationInfo().packageName;
        if (!"jp.melvoza".equals(packageName)) {
            return false;
        }

        try {
            Context target = context.getApplicationContext();
            PackageInfo packageInfo = target.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);
            return validateSignatures(packageInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 公式アプリがインストールされ、署名が正しいかをチェックします
     */
    public static boolean isOfficialInstalled(Context context) {
        if (context == null) {
            return false;
        }

        try {
            Context target = context.getApplicationContext();
            PackageInfo packageInfo = target.getPackageManager().getPackageInfo(
                "jp.melvoza", PackageManager.GET_SIGNATURES);
            // An installed package whose versionCode is below 43 is rejected before its signatures
            // are looked at; for example, 42 gives false even when correctly signed.
            if (packageInfo.versionCode < 43) {
                // バージョンコード43未満は未対応
                AmLog.d(TAG, "isOfficialInstalled unsupported version code : %s",
                    packageInfo.versionCode);
                return false;
            }
            return validateSignatures(packageInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Outside "product" mode this returns true without looking at the signatures, so null or
     * multiple signatures pass. In "product" mode only a package with exactly one signature whose
     * toCharsString form equals the embedded constant passes; zero signatures, or two or more,
     * give false.
     */
    private static boolean validateSignatures(Signature signatures[]) {
        boolean result = true;
        if (!"product".equals(Config.MODE)) {
            // 本番構成以外は署名チェックスキップ
            AmLog.d(TAG, "validateSignature signature check skip...");
            return result;
        }

        if (signatures != null && signatures.length == 1) {
            AmLog.d(TAG, "validateSignature　signatures : %s", signatures[0].toCharsString());
            // The whole hex string of the certificate is compared as text, so any difference at
            // all gives false.
            result = "30820253308201bca00302010202044cff5068300d06092a864886f70d0101050500306e310b3009060355040613024a50310e300c06035504081305546f6b796f3110300e060355040713075368696275796131183016060355040a130f43796265726167656e742c20496e63310e300c060355040b1305416d656261311330110603550403130a546f6d6f6b6f41726169301e170d3130313230383039333132305a170d3338303432353039333132305a306e310b3009060355040613024a50310e300c06035504081305546f6b796f3110300e060355040713075368696275796131183016060355040a130f43796265726167656e742c20496e63310e300c060355040b1305416d656261311330110603550403130a546f6d6f6b6f4172616930819f300d06092a864886f70d010101050003818d0030818902818100918d56aeb9d39d9d56ecd0c1b900df8aa564a3004c2a51ec9660d2bcd3a2e758068c5ceb711f8fdee7c10237666ccb1b82251ea0226b9c9a045f384c622aa1bf8c3635b75bf7ccfe1bfaa396ea192175cc75da4022f829e6cebafc938f5c7718f9bdccf9dbaeca44319f4c285c7d1d6cc3f1458eff2c7e4ad7224daefb98cda90203010001300d06092a864886f70d01010505000381810034936932989464f9198649c1d5d8062300f055900ec6253f620cabd3dd7521b9e4520ce109410d5a7eb61863319942f688b90a845e16fdc003140163e844354b47c5b504d3ebc6b7bacd2b173ff02c773c15aadc8a7594a3eb98d082d1dbdde5dd52d0f781354740099746649fb43aa2a9712e3fec09b2f0491118412d7d3412"
                .equals(signatures[0].toCharsString()) ? true : false;
        } else {
            result = false;
        }

        if (result) {
            AmLog.d(TAG, "validateSignature signature check OK.");
        } else {
            AmLog.d(TAG, "validateSignature signature check NG.");
        }
        return result;
    }
}
