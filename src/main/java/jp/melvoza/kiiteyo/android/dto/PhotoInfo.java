/*
 * Serializable photo entry with id, name, URL, description and a nested Time that holds creation
 * and update dates; name starts as an empty string instead of null.
 */
package jp.melvoza.kiiteyo.android.dto;

import java.io.Serializable;
import java.util.Date;

public class PhotoInfo implements Serializable {

	public class Time implements Serializable {
		 public Date create;
		 public Date update;
	}
	
	private static final long serialVersionUID = 1L;
	public String id;
	public String name = "";
	public String url;
	public String description;
	public Time time;
	

}
