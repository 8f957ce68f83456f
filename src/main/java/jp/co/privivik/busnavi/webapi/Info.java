/*
 * Holds a link and content pair that can travel through Android Parcels or Java serialization.
 * writeToParcel and the Parcel constructor must use the same order: link, then content. Equality
 * compares both strings with TextUtils.equals, so two nulls match. hashCode builds a UUID from the
 * two string hashes, so objects that are equal also hash equally.
 */
package jp.co.privivik.busnavi.webapi;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Info implements Parcelable, Serializable {

    private String info_link;
    private String info_cont;

    public Info() {
    }
    /**
     * Reads in the same order writeToParcel writes. Swapping these reads would swap the link and
     * content values.
     */
    public Info(Parcel in) {
        info_link = in.readString();
        info_cont = in.readString();
    }

    // ListをParcelに変換するためのメソッド
    public static Parcel writeList( Parcel dest, List<Info> data ){
        dest.writeList( data );
        return dest;
    }

    // ParcelをListに変換するためのメソッド
    public static ArrayList<Info> toList( Parcel src ){
        // Passes Info's class loader, so the Parcelable entries written by writeList can be
        // rebuilt through CREATOR.
        return src.readArrayList( Info.class.getClassLoader() );
    }

    public String getInfo_cont() {
        return info_cont;
    }

    public void setInfo_cont(String info_cont) {
        this.info_cont = info_cont;
    }

    public String getInfo_link() {
        return info_link;
    }

    public void setInfo_link(String info_link) {
        this.info_link = info_link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.info_link);
        dest.writeString(this.info_cont);
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        public Info createFromParcel(Parcel in){
            return new Info(in);
        }
        public Info[] newArray(int size){
            return new Info[size];
        }
    };

    @Override
    public int hashCode() {
        // The content hash is shifted into the upper 32 bits of the high half, and the link hash
        // goes in the low half. Either one is -1 when its string is null. The UUID then folds both
        // halves into one int.
        return new UUID(
                (this.info_cont != null ? (long) this.info_cont.hashCode() : -1) << 32,
                this.info_link != null ? this.info_link.hashCode() : -1
        ).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Info)) {
            return false;
        }

        boolean cont_result = TextUtils.equals(this.getInfo_cont(),((Info) obj).getInfo_cont());
        boolean link_result = TextUtils.equals(this.getInfo_link(),((Info) obj).getInfo_link());

        if (cont_result && link_result){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Implemented by anything that can expose a list of Info entries.
     */
    public interface InfoList {
        List<Info> getListInfo();
    }
}
