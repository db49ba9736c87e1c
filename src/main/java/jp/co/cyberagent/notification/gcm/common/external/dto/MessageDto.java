/*
 * Holds the content of one push notification: ticker, title, body, action type, action target and
 * extra info. Every field is public and starts as null.
 */
package jp.co.cyberagent.notification.gcm.common.external.dto;

import java.io.Serializable;

/**
 * プッシュメッセージの情報を格納するデータ保持クラスです。
 */
public class MessageDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 通知時にステータスバーに表示されるテキスト
	 */
	public String ticker = null;

	/**
	 * 通知のタイトル
	 */
	public String title = null;

	/**
	 * 通知の内容
	 */
	public String message = null;


	/**
	 * サイレント通知の有無
	 */
	public Integer actionType = null;

	/**
	 * 画面遷移先
	 */
	public String action = null;

	/**
	 * 追加情報
	 */
	public String extendInfo = null;

}
