package jp.co.cyberagent.notification.gcm.common.external;

import jp.co.cyberagent.notification.gcm.common.external.dto.NotificationSettingDto;

/**
 * プッシュ通知機能のサービスインタフェースです。<br>
 * プッシュ通知機能で使用される全てのAPIはこのインタフェースを経由してコールされます。
 */
public interface NotificationService {

	/**
	 * 有効化したデバイストークン情報を<br>
	 * 管理サーバーへ登録します。
	 * @param deviceToken デバイストークン
	 * @param userId	所有者のユーザID
	 * @param appId	アプリケーションID
	 */
	public void registDeviceToken(String deviceToken, long userId, String appId);

	/**
	 * プッシュメッセージを管理サーバーへ送信します。
	 * @param ticker ステータスバーに表示されるテキスト
	 * @param message イベントの詳細
	 * @param userId ユーザID
	 * @param appId アプリID
	 * @param delayWhileIdle 端末がスリープ中だった場合プッシュメッセージを送らないようにするか
	 */
	public void sendMessage(String ticker, String message, long userId, String appId, Boolean delayWhileIdle);

	/**
	 * 端末の通知設定をサーバへ登録します。<br>
	 * 抑制時間帯の開始時間と終了時間を指定することで、
	 * プッシュ通知の抑制をすることができます。
	 *
	 * @param setting 通知設定データ
	 * @param userId ユーザID
	 * @param appId アプリID
	 */
	public void setNotificationSetting(NotificationSettingDto setting, long userId, String appId);

	/**
	 * 端末の通知設定をサーバから取得します。
	 *
	 * @param userId ユーザID
	 * @param appId アプリID
	 * @return 通知設定データ
	 */
	public NotificationSettingDto getNotificationSetting(long userId, String appId);

}
