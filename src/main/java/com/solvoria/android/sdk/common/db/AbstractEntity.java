/*
 * Base for stored entities, holding the row id; -1 means not yet stored, and a Parcel carries the
 * id as one long.
 */
package com.solvoria.android.sdk.common.db;

import android.os.Parcel;

public class AbstractEntity {

	public AbstractEntity(){
	}

	public AbstractEntity(Parcel source){
		_id = source.readLong();
	}

	protected void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(_id);
	}

	long _id = -1;
	public long getId() { return _id; }
	public void setId(long newId) { _id = newId; }

}
