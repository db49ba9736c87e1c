/*
 * Holds whether push notifications are approved, plus the start and end times of the suppression
 * window. Each field stays null until it is set.
 */
package jp.co.cyberagent.notification.gcm.common.external.dto;

import java.io.Serializable;

/**
 * プッシュ通知抑制設定データの情報を格納するデータ保持クラスです。
 */
public class NotificationSettingDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * プッシュ通知承認フラグ
	 */
	public Boolean notificationApproval = null;

	/**
	 * プッシュ抑制開始時間
	 */
	public Integer fromTime = null;

	/**
	 * プッシュ抑制終了時間
	 */
	public Integer toTime = null;

}
