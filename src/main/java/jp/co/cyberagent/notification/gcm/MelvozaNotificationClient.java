/*
 * RPC client that registers the device with GCM, sends its registration token and push messages,
 * and reads and writes notification settings. Each remote call first builds a NotificationService
 * proxy bound to the caller's listener. It then passes GAME_ID along with a token from
 * createGameToken, signed over the same values the call sends. The token is
 * "userId:timestamp:signature", where the user ID comes from the RPCManager held by the base
 * class.
 */
package jp.co.cyberagent.notification.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.notification.gcm.common.external.NotificationService;
import jp.co.cyberagent.notification.gcm.common.external.dto.NotificationSettingDto;
import jp.co.cyberagent.notification.gcm.common.external.dto.PushMessageDto;
import jp.co.cyberagent.notification.gcm.rpc.AbstractRPCClient;
import jp.co.cyberagent.notification.gcm.rpc.RPCManager;
import jp.co.cyberagent.notification.gcm.rpc.RequestListener;

import net.arnx.jsonic.JSON;

public class MelvozaNotificationClient extends AbstractRPCClient {

	/**
	 * Only registDevice uses this, to drive GCM registration.
	 */
	private Context context;

	public MelvozaNotificationClient(RPCManager manager, Context context) {
		super(manager);

		this.context = context;
	}

	/**
	 * デバイス設定
	 */
	public void registDevice() {
		// The device and manifest are checked before registering; the registration ID then arrives
		// later in BaseGcmService.onRegistered.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		GCMRegistrar.register(context, NotificationConst.SENDER_ID);
	}

	/**
	 * 端末へのメッセージ送信
	 * @param destination 送信先ユーザID
	 * @param messageObj PushMessageDto
	 * @param listener リクエストリスナー
	 * @param testFlag テストフラグ
	 */
	public void sendMessage(String destination, PushMessageDto messageObj, RequestListener<Void> listener, Boolean testFlag) {
		// メッセージをJSON文字列化
		String message = JSON.encode(messageObj);

		// プロキシ生成
		NotificationService proxy = createRPCProxy(NotificationService.class, listener);

		// The token covers destination, the encoded message and testFlag, which are the exact
		// values sent, so changing any of them breaks the signature.
		proxy.sendMessage(destination, message, NotificationConst.GAME_ID, createGameToken(destination, message, testFlag), testFlag);
	}

	/**
	 * 端末へのメッセージ送信
	 * @param destination 送信先ユーザID
	 * @param messageObj PushMessageDto
	 * @param listener リクエストリスナー
	 */
	public void sendMessage(String destination, PushMessageDto messageObj, RequestListener<Void> listener) {
		// Uses the configured test flag, which is false when the TEST_FLAG property is absent,
		// because Boolean.valueOf(null) is false.
		this.sendMessage(destination, messageObj, listener, NotificationConst.TEST_FLAG);
	}

	/**
	 * 通知設定取得
	 * @param listener リクエストリスナー
	 */
	public void getNotificationSetting(RequestListener<NotificationSettingDto> listener) {
		// プロキシ生成
		NotificationService proxy = createRPCProxy(NotificationService.class, listener);

		// With no parameters, the signature covers only the user ID, timestamp, game ID and game
		// key.
		proxy.getNotificationSetting(NotificationConst.GAME_ID, createGameToken());
	}

	/**
	 * 通知設定更新
	 * @param notificationSettingDto 通知設定
	 * @param listener リクエストリスナー
	 */
	public void setNotificationSetting(NotificationSettingDto notificationSettingDto, RequestListener<Void> listener) {
		// A copy is sent so that only the approval and, when valid, the time window reach the
		// server.
		NotificationSettingDto dto = new NotificationSettingDto();

		// 通知有効無効設定
		dto.notificationApproval = notificationSettingDto.notificationApproval;

		// 通知無効時間帯の設定
		if( notificationSettingDto.fromTime != notificationSettingDto.toTime ) {
			// When fromTime equals toTime, the window is not copied and the copy keeps its default
			// values.
			dto.fromTime = notificationSettingDto.fromTime;
			dto.toTime = notificationSettingDto.toTime;
		}

		// プロキシ生成
		NotificationService proxy = createRPCProxy(NotificationService.class, listener);

		// The token is computed over the copy, not the caller's object, so the signed values match
		// those sent.
		proxy.setNotificationSetting(dto, NotificationConst.GAME_ID, createGameToken(dto));
	}

	/**
	 * デバイストークン登録
	 * @param deviceToken デバイストークン
	 * @param listener リクエストリスナー
	 */
	public void registDeviceToken(String deviceToken, RequestListener<Void> listener) {

		NotificationService proxy = createRPCProxy(NotificationService.class, listener);

		// The registration ID is both sent and signed.
		proxy.registDeviceToken(deviceToken, NotificationConst.GAME_ID, createGameToken(deviceToken));

	}

	/**
	 * ゲームトークン生成
	 * 引数はJSON化した文字列かプリミティブＯｒ配列に留める事！
	 * @param params ゲームトークン生成に必要なパラメータ
	 * @return ゲームトークン
	 */
	private String createGameToken(Object... params) {
		// The order is the caller's parameters, user ID, timestamp, game ID, then game key;
		// anything verifying the signature has to rebuild this same order.
		List<Object> paramList = new ArrayList<Object>();
		// A null or empty params array contributes no values.
		if (params != null && params.length != 0) {
			paramList.addAll(Arrays.asList(params));
		}

		// ユーザIDを付加
		paramList.add(manager.getId());

		// タイムスタンプ生成
		String timeStampStr = String.valueOf(System.currentTimeMillis());
		// The same timestamp string is signed and embedded in the token, so the two always agree.
		paramList.add(timeStampStr);

		// ゲームIDとゲームキー
		paramList.add(NotificationConst.GAME_ID);
		// The game key is signed but does not appear in the returned token.
		paramList.add(NotificationConst.GAME_KEY);

		// ゲームシークレットトークン生成
		String secretToken = SecretTokenCreator.createToken(
				NotificationConst.GAME_SECRET, paramList.toArray(new Object[0]));

		// ゲームトークン生成(ユーザID:タイムスタンプ:シークレットトークン)
		return manager.getId() + ":" + timeStampStr + ":" + secretToken;
	}

}
