/*
 * Top-level wrapper whose response field nests a NoticeInfo under data.
 */
package jp.melvoza.kiiteyo.android.dto;

public class NoticeInfoModel {
	public NoticeInfoResponse response;
}
