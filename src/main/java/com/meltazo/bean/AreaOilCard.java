/*
 * Holds one card record as String values and can be written to and rebuilt from an Android Parcel.
 * The two-argument constructor fills only oc_type and card_discount and leaves the rest null. The
 * no-argument constructor leaves everything null. Except for oc_type, which has a setter, values
 * are read-only from outside. The Parcel path runs from writeToParcel through CREATOR to the
 * private constructor, which must read in the same order as the write.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaOilCard implements Parcelable {
    private String oc_type;

    private String card_area_id;

    private String card_name;
    private String card_sub_name;
    private String card_pic;
    private String card_discount_pic;
    private String card_price;
    private String card_recharge_price;

    private String card_discount;

    private String card_tips;
    private String card_provision;
    private String card_notes;
    private String card_add_time;

    public AreaOilCard(){}

    /**
     * The parameter named type is stored in oc_type.
     */
    public AreaOilCard(String type, String card_discount) {
        this.card_discount = card_discount;
        this.oc_type = type;
    }
    public String getOc_type() {
        return oc_type;
    }

    public void setOc_type(String oc_type) {
        this.oc_type = oc_type;
    }

    public String getCard_discount() {
        return card_discount;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_sub_name() {
        return card_sub_name;
    }

    public String getCard_area_id() {
        return card_area_id;
    }

    public String getCard_pic() {
        return card_pic;
    }

    public String getCard_price() {
        return card_price;
    }

    public String getCard_recharge_price() {
        return card_recharge_price;
    }

    public String getCard_tips() {
        return card_tips;
    }

    public String getCard_provision() {
        return card_provision;
    }

    public String getCard_notes() {
        return card_notes;
    }

    public String getCard_add_time() {
        return card_add_time;
    }

    public String getCard_discount_pic() {
        return card_discount_pic;
    }

    @Override
    public String toString() {
        return "{ " +
                "oc_type='" + oc_type + '\'' +
                ", card_name='" + card_name + '\'' +
                ", card_sub_name='" + card_sub_name + '\'' +
                ", card_area_id='" + card_area_id + '\'' +
                ", card_pic='" + card_pic + '\'' +
                ", card_price='" + card_price + '\'' +
                ", card_recharge_price='" + card_recharge_price + '\'' +
                ", card_discount_pic='" + card_discount_pic + '\'' +
                ", card_discount='" + card_discount + '\'' +
                ", card_tips='" + card_tips + '\'' +
                ", card_provision='" + card_provision + '\'' +
                ", card_notes='" + card_notes + '\'' +
                ", card_add_time='" + card_add_time + '\'' +
                '}';
    }

    /////////////////////////////////////////////Parcelable//////////////////////////////////////////
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is not the declaration order: card_name and card_sub_name come before
        // card_area_id, and card_discount_pic comes before card_discount. The private constructor
        // repeats exactly this order. A new field must go in at the same position in both places,
        // or every later field would take its neighbour's value.
        dest.writeString(oc_type);

        dest.writeString(card_name);
        dest.writeString(card_sub_name);

        dest.writeString(card_area_id);
        dest.writeString(card_pic);
        dest.writeString(card_price);
        dest.writeString(card_recharge_price);
        dest.writeString(card_discount_pic);
        dest.writeString(card_discount);
        dest.writeString(card_tips);
        dest.writeString(card_provision);
        dest.writeString(card_notes);
        dest.writeString(card_add_time);
    }

    /**
     * Private, so a Parcel is turned back into an object only through CREATOR.
     */
    private AreaOilCard(Parcel source) {
        oc_type = source.readString();

        card_name = source.readString();
        card_sub_name = source.readString();

        card_area_id = source.readString();
        card_pic = source.readString();
        card_price = source.readString();
        card_recharge_price = source.readString();
        card_discount_pic = source.readString();
        card_discount = source.readString();
        card_tips = source.readString();
        card_provision = source.readString();
        card_notes = source.readString();
        card_add_time = source.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds objects from a Parcel.
     */
    public static Parcelable.Creator<AreaOilCard> CREATOR = new Creator<AreaOilCard>() {
        @Override
        public AreaOilCard createFromParcel(Parcel source) {
            return new AreaOilCard(source);
        }

        @Override
        public AreaOilCard[] newArray(int size) {
            return new AreaOilCard[size];
        }
    };
}
