package j1;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Facebook SDK's user profile. */
public final class m0_2 implements Parcelable {
    public static final Parcelable.Creator<m0_2> CREATOR = new Parcelable.Creator<m0_2>() {
        @Override
        public m0_2 createFromParcel(Parcel source) {
            return new m0_2(source.readString(), source.readString());
        }

        @Override
        public m0_2[] newArray(int size) {
            return new m0_2[size];
        }
    };

    public final String id;
    public final String name;

    public m0_2(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
