package com.qzonex.proxy.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the host's network-album photo: the picture's URLs by size.
 */
public class PhotoCacheData implements Parcelable {

    public PictureItem picItem;

    public static class PictureItem {
        public PictureUrl originUrl;
        public PictureUrl bigUrl;
    }

    public static class PictureUrl {
        public String url;

        public PictureUrl(String url) {
            this.url = url;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(picItem == null ? 0 : 1);
        if (picItem != null) {
            dest.writeString(picItem.originUrl == null ? null : picItem.originUrl.url);
            dest.writeString(picItem.bigUrl == null ? null : picItem.bigUrl.url);
        }
    }

    public static final Creator<PhotoCacheData> CREATOR = new Creator<PhotoCacheData>() {
        @Override
        public PhotoCacheData createFromParcel(Parcel source) {
            PhotoCacheData data = new PhotoCacheData();
            if (source.readInt() == 1) {
                data.picItem = new PictureItem();
                String origin = source.readString();
                String big = source.readString();
                data.picItem.originUrl = origin == null ? null : new PictureUrl(origin);
                data.picItem.bigUrl = big == null ? null : new PictureUrl(big);
            }
            return data;
        }

        @Override
        public PhotoCacheData[] newArray(int size) {
            return new PhotoCacheData[size];
        }
    };
}
