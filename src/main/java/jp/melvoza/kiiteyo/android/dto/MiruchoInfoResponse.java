/*
 * Middle wrapper layer whose data field carries a single MiruchoInfo.
 */
package jp.melvoza.kiiteyo.android.dto;

public class MiruchoInfoResponse {
	public MiruchoInfo data;
}
