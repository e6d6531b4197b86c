package com.tencent.component.utils.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the host's picked local image: its file path.
 */
public class LocalImageInfo implements Parcelable {

    private final String mPath;

    public LocalImageInfo(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
    }

    public static final Creator<LocalImageInfo> CREATOR = new Creator<LocalImageInfo>() {
        @Override
        public LocalImageInfo createFromParcel(Parcel source) {
            return new LocalImageInfo(source.readString());
        }

        @Override
        public LocalImageInfo[] newArray(int size) {
            return new LocalImageInfo[size];
        }
    };
}
