/*
 * Turns GCM push messages into status-bar notifications and reports this device's registration to
 * a remote server. onMessage decodes the JSON "dto" extra into a MessageDto. showMessage then
 * builds the notification and picks its tap action from the message's actionType. onRegistered
 * sends the registration ID through MelvozaNotificationClient, using the user ID that subclasses
 * supply through getId. It marks the device as registered on the server only after that call
 * succeeds, and onUnregistered clears the mark again. A static counter shared by all instances
 * gives every posted notification its own ID.
 */
package jp.co.cyberagent.notification.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.notification.gcm.common.external.dto.MessageDto;
import jp.co.cyberagent.notification.gcm.rpc.RPCManager;
import jp.co.cyberagent.notification.gcm.rpc.RequestListener;
import jp.co.cyberagent.notification.gcm.util.LogUtil;
import jp.co.cyberagent.notification.gcm.util.ResourceUtil;

import net.arnx.jsonic.JSON;

public abstract class BaseGcmService extends GCMBaseIntentService {

	private static final String TAG = BaseGcmService.class.getSimpleName();

	/**
	 * getAndIncrement hands out 1, 2, 3 and so on, so each new notification is added beside
	 * earlier ones rather than replacing one with the same ID.
	 */
	private static final AtomicInteger sequence = new AtomicInteger(1);

	/**
	 * コンストラクタ
	 */
	public BaseGcmService() {

		// The sender ID is read from the "notification" properties bundle by NotificationConst.
		super(NotificationConst.SENDER_ID);

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The payload must arrive as a JSON string under the "dto" extra; when it is null or
		// empty, no notification is shown.
		String message = intent.getStringExtra("dto");
		if( message == null || message.length() == 0 ) {
			return;
		}

		// JSON - JAVAオブジェクト変換
		MessageDto messageDto = JSON.decode(message, MessageDto.class);

		// メッセージ表示
		showMessage(context, intent, messageDto);
	}

	/**
	 * actionType selects the tap action: 1 opens an empty intent, 2 fires action as an intent
	 * action, 3 views action as a URI, and 4 starts the Activity class it names. Any other value
	 * falls back to an empty intent. For types 2 to 4 with a null action, no PendingIntent is
	 * built and nothing is posted.
	 */
	protected void showMessage(Context context, Intent intent, MessageDto messageDto) {
		// 通知マネージャー呼び出し

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Ticker text shown briefly in the status bar when the notification arrives.
		String statusBerText = messageDto.ticker;

		// Uses a drawable named "icon" when the lookup finds one, and falls back to "ic_launcher"
		// when it yields null.
		Integer resourceId = ResourceUtil.getResource(context, "drawable").get("icon");
		if (resourceId == null) {
			resourceId = ResourceUtil.getResource(context, "drawable").get("ic_launcher");
		}

		Notification notification = new Notification(resourceId, statusBerText, System.currentTimeMillis());
		// Stays null only when a type that needs an action string has none, and that skips posting
		// below.
		PendingIntent pendingIntent = null;

		// ステータスの通知ボタンのアクション設定
		if ((NotificationConst.ACTION_TYPE_NON == messageDto.actionType.intValue())) {
			// 何もしない
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		} else if ((NotificationConst.ACTION_TYPE_INTENTFILTER == messageDto.actionType.intValue())) {
			// アクション名でIntentを設定
			if (messageDto != null && messageDto.action != null) {

				// Implicit intent: any Activity whose intent filter matches this action string can
				// handle the tap.
				Intent i = new Intent(messageDto.action);
				pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
			}
		} else if ((NotificationConst.ACTION_TYPE_URI == messageDto.actionType.intValue())) {
			// URIを表示するIntentを設定
			if (messageDto != null && messageDto.action != null) {

				// For example, actionType 3 with a web address opens that address in whatever app
				// handles ACTION_VIEW for it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(messageDto.action));
				pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
			}
		} else if ((NotificationConst.ACTION_TYPE_ACTIVITY == messageDto.actionType.intValue())) {
			// ステータス通知からActivityを呼び出すIntentを設定
			if (messageDto != null && messageDto.action != null) {

				// 存在チェック
				Intent i = null;
				// Records whether action names a loadable class; if it does not, the tap falls
				// back to an empty intent instead of throwing.
				boolean isActivityCheck = true;
				try {
					// action must be a fully qualified class name for Class.forName to resolve it.
					i = new Intent(context, Class.forName(messageDto.action));
				} catch (ClassNotFoundException e) {
					isActivityCheck = false;
				}

				if (isActivityCheck) {
					// Activity遷移
					i.setAction(Intent.ACTION_VIEW);
					// Extra flag that lets the launched Activity tell it was opened from a
					// notification.
					i.putExtra(jp.melvoza.kiiteyo.android.constant.KiiteyoConst.INTENT_KEY_OPEN_APPLICATION_BY_NOTIFICATION, true);
					pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
				} else {
					// アプリ上部に遷移
					pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
				}
			}
		} else {

			// アプリを開始するインテント化
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		}

		// 通知のセットアップとステータスバーに表示
		if (pendingIntent != null) {
			// Title and message fill the expanded entry that the tap intent is attached to.
			notification.setLatestEventInfo(context, messageDto.title, messageDto.message, pendingIntent);

			// タップ時に通知を消去
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Logs the action fields so you can see which branch was taken.
			LogUtil.d(TAG, "通知内容 Message:" + messageDto.message + ", ActionType:" + messageDto.actionType
					+ ", Action:" + messageDto.action);

			// 通知起動
			notificationManager.notify(sequence.getAndIncrement(), notification);
			LogUtil.d(TAG, "端末へ通知");
		}
	}

	/**
	 * Runs after GCM registration succeeds and forwards the new registration ID to the server,
	 * signed for the user ID from getId.
	 */
	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		// リモートサーバへ登録情報(registration id)を送信
		RPCManager manager = new RPCManager(context, getId(context));
		MelvozaNotificationClient client = new MelvozaNotificationClient(manager, context);
		client.registDeviceToken(registrationId, new RequestListener<Void>() {
			@Override
			public void onSuccess(Void result) {
				// Only this success path sets the registered-on-server flag.
				LogUtil.d(TAG, "デバイストークン登録成功");

				// サーバ登録完了
				GCMRegistrar.setRegisteredOnServer(context, true);
			}

			@Override
			public void onFailure(Throwable exception) {
				// Failure is only logged, so the registered-on-server flag keeps its previous
				// value.
				LogUtil.d(TAG, "デバイストークン登録失敗");
			}
		});
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// The flag is cleared only when it was set; otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		} else {
			LogUtil.d(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Each known GCM error ID is logged; any other ID is ignored.
		if(errorId.equals("SERVICE_NOT_AVAILABLE")){
			LogUtil.d(TAG, "onError - SERVICE_NOT_AVAILABLE");
		}else if(errorId.equals("ACCOUNT_MISSING")){
			LogUtil.d(TAG, "onError - ACCOUNT_MISSING");
		}else if(errorId.equals("AUTHENTICATION_FAILED")){
			LogUtil.d(TAG, "onError - AUTHENTICATION_FAILED");
		}else if(errorId.equals("TOO_MANY_REGISTRATIONS")){
			LogUtil.d(TAG, "onError - TOO_MANY_REGISTRATIONS");
		}else if(errorId.equals("INVALID_SENDER")){
			LogUtil.d(TAG, "onError - INVALID_SENDER");
		}else if(errorId.equals("PHONE_REGISTRATION_ERROR")){
			LogUtil.d(TAG, "onError - PHONE_REGISTRATION_ERROR");
		}

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		LogUtil.d(TAG, "onRecoverableError - " + errorId);
		// Logs the error, then leaves the retry decision to the GCM base class.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// total is the count of messages the server discarded; it is only logged.
		LogUtil.d(TAG, "onDeletedMessages - " + total);
	}

	/**
	 * RPCManagerを生成する際にユーザIDを返す処理を記述する。
	 * @param context コンテキスト
	 * @return ユーザID
	 */
	public abstract String getId(Context context);
}
