/*
 * Holds two GraphObject values, create and update, and moves them through an Android Parcel;
 * writeToParcel writes create then update, and the private constructor reads them back in the same
 * order.
 */
package com.solvoria.android.sdk.graph.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.dto.Loggable;

public class Changes extends Loggable implements Parcelable {

    public GraphObject create;
    public GraphObject update;

    public Changes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(create, flags);
        dest.writeParcelable(update, flags);
    }

    public static final Parcelable.Creator<Changes> CREATOR = new Parcelable.Creator<Changes>() {
        public Changes createFromParcel(Parcel in) {
            return new Changes(in);
        }

        public Changes[] newArray(int size) {
            return new Changes[size];
        }
    };

    /**
     * GraphObject's class loader lets readParcelable find the stored type; swapping these two
     * reads would exchange the two fields.
     */
    private Changes(Parcel in) {
        create = in.readParcelable(GraphObject.class.getClassLoader());
        update = in.readParcelable(GraphObject.class.getClassLoader());
    }

}
