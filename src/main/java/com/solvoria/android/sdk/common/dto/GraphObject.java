/*
 * Base Graph API object carrying an id, which is written to a Parcel and read back from it.
 */
package com.solvoria.android.sdk.common.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Graph APIのオブジェクト
 */
public class GraphObject extends Loggable implements Parcelable {

    public String id;

    public GraphObject() {
    }

    /**
     * Reads the single string that writeToParcel writes. A subclass that adds fields must extend
     * both methods in matching order.
     */
    protected GraphObject(Parcel in) {
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    /**
     * Always creates a plain GraphObject, so an object unparcelled through this creator loses any
     * subclass type.
     */
    public static final Parcelable.Creator<GraphObject> CREATOR = new Parcelable.Creator<GraphObject>() {
        public GraphObject createFromParcel(Parcel in) {
            return new GraphObject(in);
        }

        public GraphObject[] newArray(int size) {
            return new GraphObject[size];
        }
    };
}
