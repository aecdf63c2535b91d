/*
 * Holds one coupon record as eleven String fields and can be written to and rebuilt from an
 * Android Parcel. CREATOR calls the private Parcel constructor, which reads the values in the same
 * order writeToParcel writes them. id, sn, state and member_name have setters and can change after
 * the object is built. The other fields are read-only.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupons implements Parcelable{
    private String id;

    private String sn;
    private String denomination;
    private String batchflag;
    private String admin_name;
    private String create_at;
    private String use_at;
    private String state;
    private String member_id;

    private String member_name;
    private String to_date;

    public void setState(String state) {
        this.state = state;
    }


    ///////////////////////////////////////Parcelable///////////////////////////////////////
    public static final Parcelable.Creator<Coupons> CREATOR = new Parcelable.Creator<Coupons>() {

        @Override
        public Coupons createFromParcel(Parcel source) {
            //  Using parcelable
            return new Coupons(source);
        }

        @Override
        public Coupons[] newArray(int size) {
            return new Coupons[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order follows the declaration order, from id to to_date. A new field has to be
        // added at the same position here and in the Parcel constructor, or the later values shift
        // by one.
        dest.writeString(id);
        dest.writeString(sn);
        dest.writeString(denomination);
        dest.writeString(batchflag);
        dest.writeString(admin_name);
        dest.writeString(create_at);
        dest.writeString(use_at);
        dest.writeString(state);
        dest.writeString(member_id);
        dest.writeString(member_name);
        dest.writeString(to_date);
    }

    /**
     * readString gives back null wherever writeString wrote null, so unset fields stay null after
     * the round trip.
     */
    private Coupons(Parcel parcel) {
        id = parcel.readString();

        sn = parcel.readString();
        denomination = parcel.readString();
        batchflag = parcel.readString();
        admin_name = parcel.readString();
        create_at = parcel.readString();
        use_at = parcel.readString();
        state = parcel.readString();
        member_id = parcel.readString();
        member_name = parcel.readString();
        to_date = parcel.readString();
    }

    /**
     * Leaves all eleven fields null.
     */
    public Coupons() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getSn() {
        return sn;
    }

    public String getDenomination() {
        return denomination;
    }

    public String getBatchflag() {
        return batchflag;
    }

    public String getAdmin_name() {
        return admin_name;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getUse_at() {
        return use_at;
    }

    public String getState() {
        return state;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getTo_date() {
        return to_date;
    }

    @Override
    public String toString() {
        return "Coupons{" +
                "id='" + id + '\'' +
                ", sn='" + sn + '\'' +
                ", denomination='" + denomination + '\'' +
                ", batchflag='" + batchflag + '\'' +
                ", admin_name='" + admin_name + '\'' +
                ", create_at='" + create_at + '\'' +
                ", use_at='" + use_at + '\'' +
                ", state='" + state + '\'' +
                ", member_id='" + member_id + '\'' +
                ", member_name='" + member_name + '\'' +
                ", to_date='" + to_date + '\'' +
                '}';
    }
}
