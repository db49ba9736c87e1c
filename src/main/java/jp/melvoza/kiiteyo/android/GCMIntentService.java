/*
 * Push service subclass whose only addition is getId, which supplies the logged-in user's ID to
 * the base GCM service.
 */
package jp.melvoza.kiiteyo.android;

import android.content.Context;

import jp.co.cyberagent.notification.gcm.BaseGcmService;
import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;

/**
 * GCMから登録IDとメッセージを受け取るサービス(GCMが既定で起動する名前)
 */
public class GCMIntentService extends BaseGcmService {

	@Override
	public String getId(Context context) {
		return SolvoriaLogic.getLoginUserId();
	}
}
