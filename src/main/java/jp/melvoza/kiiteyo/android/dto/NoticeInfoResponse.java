/*
 * Middle wrapper layer whose data field carries a single NoticeInfo.
 */
package jp.melvoza.kiiteyo.android.dto;

public class NoticeInfoResponse {
	public NoticeInfo data;
}
