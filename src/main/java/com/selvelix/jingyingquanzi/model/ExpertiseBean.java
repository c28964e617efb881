/*
 * An expertise tag with an id and a name that can be written to and read back from a Parcel.
 */
package com.selvelix.jingyingquanzi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An expertise tag. Parcelable because the choose pages carry their lists in fragment arguments.
 */
public class ExpertiseBean implements Parcelable {

    private String _id;
    private String name;

    public ExpertiseBean(String _id, String name) {
        this._id = _id;
        this.name = name;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id and then name, must match the read order in createFromParcel.
        dest.writeString(_id);
        dest.writeString(name);
    }

    public static final Creator<ExpertiseBean> CREATOR = new Creator<ExpertiseBean>() {
        @Override
        public ExpertiseBean createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString fills _id and the
            // second fills name.
            return new ExpertiseBean(source.readString(), source.readString());
        }

        @Override
        public ExpertiseBean[] newArray(int size) {
            return new ExpertiseBean[size];
        }
    };
}
