/*
 * Parcelable image model that appends image-processing path segments to a base url so that an
 * image loads at a requested size. requestCustomSizeUrl picks a crop segment from type and can add
 * a blur step. The parcel methods write and read baseUrl, type and gaussblur in the same order.
 */
package com.cylarel.gch.glide.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomImageSizeModelImp implements CustomImageSizeModel, Parcelable {

    private String baseUrl;
    /**
     * type and gaussblur are set only by the Parcel constructor; the public constructor leaves
     * them at 0 and false.
     */
    private int type;//裁剪方式
    private boolean gaussblur;//是否高斯模糊

    public CustomImageSizeModelImp(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String requestCustomSizeUrl(int width, int height) {
        String url = baseUrl;
        // For base u, width 200 and height 100: type 1 gives u!/fwfh/200x100, type 2 gives
        // u!/fw/200 and ignores the height, and any other value, including the default 0, gives
        // u!/both/200x100.
        switch (type){
            case 1:
                url = baseUrl + "!/fwfh/" + width + "x" + height;
                break;
            case 2:
                url = baseUrl + "!/fw/" + width;
                break;
            default:
                url = baseUrl + "!/both/" + width + "x" + height;
                break;
        }
        if (gaussblur){//高斯模糊
            // If the url already holds a '!' segment, the blur step is chained on with '/';
            // otherwise it opens a new segment with '!'.
            if (url.contains("!")){
                url = url + "/gaussblur/5x2";
            }else {
                url = url + "!/gaussblur/5x2";
            }
        }
        return url;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor: a string, then an int,
        // then one byte standing for the boolean.
        dest.writeString(this.baseUrl);
        dest.writeInt(this.type);
        dest.writeByte(this.gaussblur ? (byte) 1 : (byte) 0);
    }

    protected CustomImageSizeModelImp(Parcel in) {
        this.baseUrl = in.readString();
        this.type = in.readInt();
        this.gaussblur = in.readByte() != 0;
    }

    /**
     * Android requires CREATOR to rebuild instances from a parcel; it calls the protected Parcel
     * constructor.
     */
    public static final Creator<CustomImageSizeModelImp> CREATOR = new Creator<CustomImageSizeModelImp>() {
        @Override
        public CustomImageSizeModelImp createFromParcel(Parcel source) {
            return new CustomImageSizeModelImp(source);
        }

        @Override
        public CustomImageSizeModelImp[] newArray(int size) {
            return new CustomImageSizeModelImp[size];
        }
    };
}
