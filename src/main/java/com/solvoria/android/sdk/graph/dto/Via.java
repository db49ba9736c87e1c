/*
 * Pairs a create and an update GraphObject and carries them through an Android Parcel, with
 * writeToParcel and the private constructor writing and reading them in that fixed order.
 */
package com.solvoria.android.sdk.graph.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.dto.Loggable;

public class Via extends Loggable implements Parcelable {
    public GraphObject create;
    public GraphObject update;

    public Via() {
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

    public static final Parcelable.Creator<Via> CREATOR = new Parcelable.Creator<Via>() {
        public Via createFromParcel(Parcel in) {
            return new Via(in);
        }

        public Via[] newArray(int size) {
            return new Via[size];
        }
    };

    /**
     * The order here must mirror writeToParcel, create before update; the GraphObject class loader
     * lets readParcelable rebuild each value.
     */
    private Via(Parcel in) {
        create = in.readParcelable(GraphObject.class.getClassLoader());
        update = in.readParcelable(GraphObject.class.getClassLoader());
    }
}
