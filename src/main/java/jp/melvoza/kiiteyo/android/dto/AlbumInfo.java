/*
 * Serializable album summary holding only an id and a name.
 */
package jp.melvoza.kiiteyo.android.dto;

import java.io.Serializable;

public class AlbumInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
}
