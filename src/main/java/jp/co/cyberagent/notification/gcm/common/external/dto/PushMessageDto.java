/*
 * Wraps a MessageDto with the collapse key, the delay-while-idle flag (true by default) and a
 * time-to-live for one push delivery. The other fields start null.
 */
package jp.co.cyberagent.notification.gcm.common.external.dto;

import java.io.Serializable;

/**
 * プッシュメッセージの情報を格納するデータ保持クラスです。
 */
public class PushMessageDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * プッシュ通知の情報
	 */
	public MessageDto data = null;

	/**
	 * 同一性を確認するキー
	 */
	public String collapseKey = null;

	/**
	 * 端末がスリープ中だった場合プッシュメッセージを送らないようにするか
	 */
	public Boolean delayWhileIdle = true;

	/**
	 * メッセージを保持する有効期限
	 */
	public Integer timeToLive = null;

}
