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
	 * @param gameId	ゲームID
	 * @param gameToken	ゲームトークン
	 */
	public void registDeviceToken(String deviceToken, long gameId, String gameToken);

	/**
	 * プッシュメッセージを管理サーバーへ送信します。
	 * @param destination 送信先ユーザID
	 * @param message イベントの詳細
	 * @param gameId ゲームID
	 * @param gameToken ゲームトークン
	 * @param testFlag テストフラグ
	 */
	public void sendMessage(String destination, String message, long gameId, String gameToken, Boolean testFlag);

	/**
	 * 端末の通知設定をサーバへ登録します。<br>
	 * 抑制時間帯の開始時間と終了時間を指定することで、
	 * プッシュ通知の抑制をすることができます。
	 *
	 * @param setting 通知設定データ
	 * @param gameId ゲームID
	 * @param gameToken ゲームトークン
	 */
	public void setNotificationSetting(NotificationSettingDto setting, long gameId, String gameToken);

	/**
	 * 端末の通知設定をサーバから取得します。
	 *
	 * @param gameId ゲームID
	 * @param gameToken ゲームトークン
	 * @return 通知設定データ
	 */
	public NotificationSettingDto getNotificationSetting(long gameId, String gameToken);

}
