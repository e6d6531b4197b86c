package com.tencent.component.app.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the host's wrapper that carries a list of plain (Serializable) objects through
 * intents and bundles as one Parcelable.
 */
public class ParcelableWrapper implements Parcelable {

    private final ArrayList<?> mList;

    private ParcelableWrapper(ArrayList<?> list) {
        mList = list;
    }

    public static void putArrayListToIntent(Intent intent, String key, ArrayList<?> list) {
        intent.putExtra(key, new ParcelableWrapper(list));
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getArrayListFromBundle(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value instanceof ParcelableWrapper ? (ArrayList<T>) ((ParcelableWrapper) value).mList : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable((Serializable) mList);
    }

    public static final Creator<ParcelableWrapper> CREATOR = new Creator<ParcelableWrapper>() {
        @Override
        public ParcelableWrapper createFromParcel(Parcel source) {
            return new ParcelableWrapper((ArrayList<?>) source.readSerializable());
        }

        @Override
        public ParcelableWrapper[] newArray(int size) {
            return new ParcelableWrapper[size];
        }
    };
}
