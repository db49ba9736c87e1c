/*
 * Top-level wrapper whose response field nests the album detail under data.
 */
package jp.melvoza.kiiteyo.android.dto;

public class AlbumDetailModel {
	public AlbumDetailResponse response;
}
