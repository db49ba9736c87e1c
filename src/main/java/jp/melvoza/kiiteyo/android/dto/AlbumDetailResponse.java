/*
 * Middle wrapper layer whose data field carries a single AlbumDetail.
 */
package jp.melvoza.kiiteyo.android.dto;

public class AlbumDetailResponse {
	public AlbumDetail data;
}
