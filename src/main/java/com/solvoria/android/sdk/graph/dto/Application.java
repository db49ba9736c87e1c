/*
 * Parcelable with no fields. writeToParcel writes nothing and createFromParcel reads nothing, so
 * every unparceled copy is a new, empty Application. describeContents returns 0 because no file
 * descriptors are included.
 */
package com.solvoria.android.sdk.graph.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoria.android.sdk.common.dto.Loggable;

public class Application extends Loggable implements Parcelable {

    public Application() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Application> CREATOR = new Parcelable.Creator<Application>() {
        public Application createFromParcel(Parcel in) {
            return new Application();
        }

        public Application[] newArray(int size) {
            return new Application[size];
        }
    };
}
