/*
 * Serializable album holding its id, its name and the list of its photos.
 */
package jp.melvoza.kiiteyo.android.dto;

import java.io.Serializable;
import java.util.List;

public class AlbumDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public List<PhotoInfo> detail;
}
