/*
 * Holds one list entry (an id, a display name, its pinyin and the first pinyin letter used for
 * sorting) and carries it between activities as a Parcelable. name and brandName hold one value:
 * each setter writes both fields, and getName falls back to brandName when name is null. Both
 * compareTo and the activity's comparator order items by the first pinyin letter. equals and
 * hashCode keep Object identity.
 */
package com.velravia.evalet.quicklocationbar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排序类
 */
public class SortData implements Comparable<SortData>, Parcelable {

    private long id;
    private String name;
    private String pinYin;
    private String brandName;

    /**
     * When name is null, copies brandName into it and returns that, so an item with only brandName
     * set still shows a name.
     */
    public String getName() {
        if(name == null){
            name = brandName;
        }
        return name;
    }

    /**
     * Both setters write the same value to name and brandName, so the two fields are equal after
     * any setter call.
     */
    public void setName(String name) {
        this.name = name;
        this.brandName = name;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
        this.name = brandName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    /**
     * Reads the raw firstPinYin field rather than getFirstPinYin, so the "#" default is not
     * applied here.
     */
    @Override
    public int compareTo(SortData another) {
        return this.firstPinYin.compareTo(another.firstPinYin);
    }

    /**
     * Identity equality: two items with equal fields are still unequal, so list lookups match only
     * the same instance.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }


    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private String firstPinYin;

    /**
     * Stores "#" on the first read when the field is unset, so every later read and sort sees the
     * same value.
     */
    public String getFirstPinYin() {
        if(firstPinYin == null){
            firstPinYin = "#";
        }
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the private Parcel constructor; swapping two
     * writeString calls would silently swap fields, for example name and brandName.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(brandName);
        dest.writeString(pinYin);
        dest.writeString(firstPinYin);

    }


    /**
     * Parcelable requires this creator so that Intent extras and getParcelableArrayList can
     * rebuild items through the private constructor.
     */
    public static final Parcelable.Creator<SortData> CREATOR = new Parcelable.Creator<SortData>() {

        @Override
        public SortData createFromParcel(Parcel source) {
            return new SortData(source);
        }

        @Override
        public SortData[] newArray(int size) {
            return new SortData[size];
        }
    };

    private SortData(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.brandName = in.readString();
        this.pinYin = in.readString();
        this.firstPinYin = in.readString();
    }

}
