/*
 * Top-level wrapper whose response field nests a MiruchoInfo under data.
 */
package jp.melvoza.kiiteyo.android.dto;

public class MiruchoInfoModel {
	public MiruchoInfoResponse response;
}
