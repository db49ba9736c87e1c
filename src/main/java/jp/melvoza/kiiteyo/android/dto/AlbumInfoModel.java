/*
 * Top-level wrapper whose response field leads to the album list.
 */
package jp.melvoza.kiiteyo.android.dto;

public class AlbumInfoModel {
	public AlbumInfoResponse response;
}
