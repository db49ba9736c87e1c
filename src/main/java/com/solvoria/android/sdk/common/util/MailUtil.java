/*
 * Builds an Intent for composing an email to the given address. Its form depends on the SIM
 * operator code: code 1 gets ACTION_SENDTO with a mailto: URI, and every other code gets
 * ACTION_SEND with type message/rfc822 and the address in EXTRA_EMAIL.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * メール関連のUtilクラス.
 *
 */
public class MailUtil {

	/**
	 * メール送信用のインテント作成.
	 * @param context
	 * @param address 送信先アドレス
	 */
	public static Intent createEmailIntent(Context context, String address) {
		Intent intent;
		
		// Codes 2 and 3 are computed but take the same branch as 0.
		if (getSimCarrierCode(context) == 1) {
			String uri = "mailto:";
			
            if (address != null) {
                // The address is appended as given. A null address leaves a bare "mailto:".
                uri += address;                   
            }

            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));      
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			
            // For a null or empty address, no recipient extra is added.
            if (address != null && !address.equals("")) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
            }
		}
		
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}

	/**
	 * SIMのオペレータからキャリアコードを取得.
	 * @param context
	 * @return キャリアコード 該当しない場合は0
	 */
	private static int getSimCarrierCode(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only exact matches of the three strings below return a non-zero code; anything else
		// returns 0.
		String operator = telephonyManager.getSimOperator();
		
		if (operator != null) {
			if (operator.equals("44010")) {
				return 1;
			}
			if (operator.equals("44054")) {
				return 2;
			}
			if (operator.equals("44020")) {
				return 3;
			}
		}
		
		return 0;
	}
}
