/*
 * Parcelable with no fields. writeToParcel writes nothing and createFromParcel reads nothing, so
 * every unparceled copy is a new, empty Paging. describeContents returns 0 because there are no
 * file descriptors.
 */
package com.solvoria.android.sdk.graph.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoria.android.sdk.common.dto.Loggable;

public class Paging extends Loggable implements Parcelable {

    public Paging() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Paging> CREATOR = new Parcelable.Creator<Paging>() {
        public Paging createFromParcel(Parcel in) {
            return new Paging();
        }

        public Paging[] newArray(int size) {
            return new Paging[size];
        }
    };
}
