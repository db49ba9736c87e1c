/*
 * Middle wrapper layer whose data field carries a single VersionInfo.
 */
package jp.melvoza.kiiteyo.android.dto;

public class VersionInfoResponse {
	public VersionInfo data;
}
