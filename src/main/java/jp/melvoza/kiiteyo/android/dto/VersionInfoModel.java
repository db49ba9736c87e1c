/*
 * Top-level wrapper whose response field nests a VersionInfo under data.
 */
package jp.melvoza.kiiteyo.android.dto;

public class VersionInfoModel {
	public VersionInfoResponse response;
}
