/*
 * Holds a list of Application entries with its Paging data and carries both through an Android
 * Parcel: writeToParcel writes the list, then the paging, and the private constructor reads them
 * back in that order.
 */
package com.solvoria.android.sdk.graph.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoria.android.sdk.common.dto.Loggable;

import java.util.List;

public class Applications extends Loggable implements Parcelable {

    public List<Application> data;
    public Paging paging;

    public Applications() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
        dest.writeParcelable(paging, flags);
    }

    public static final Parcelable.Creator<Applications> CREATOR = new Parcelable.Creator<Applications>() {
        public Applications createFromParcel(Parcel in) {
            return new Applications(in);
        }

        public Applications[] newArray(int size) {
            return new Applications[size];
        }
    };

    /**
     * Reads must follow the write order in writeToParcel, list first and paging second, or the
     * parcel is misread.
     */
    private Applications(Parcel in) {
        data = in.createTypedArrayList(Application.CREATOR);
        paging = in.readParcelable(Paging.class.getClassLoader());
    }

}
