/*
 * Middle wrapper layer whose data field holds a list of AlbumInfo summaries.
 */
package jp.melvoza.kiiteyo.android.dto;

import java.util.List;

public class AlbumInfoResponse {
	public List<AlbumInfo> data;
}
