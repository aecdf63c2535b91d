/*
 * Describes one oil card record, with string constants for its state and its card type, and moves
 * between Android components as a Parcelable. Every field is private and exposed only through a
 * getter. The public no-arg constructor leaves all of them null, and inside this class only the
 * Parcel constructor assigns them. writeToParcel and that constructor move the same 22 fields in
 * the same order, and Android rebuilds instances through CREATOR. toString lists every field for
 * logging.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户油卡
 */
public class OilCard implements Parcelable{

    /**
     * 进行中
     */
    public static final String STATUS_IN_PROGRESS = "1";
    /**
     * 已绑定
     */
    public static final String STATUS_BUNDLED = "2";
    /**
     * 已拒绝
     */
    public static final String STATUS_REJECTED = "3";
    /**
     * 中石化
     */
    public static final String TYPE_SINOPEC_CARD = "1";
    /**
     * 中石油-华北
     */
    public static final String TYPE_BP_PETROCHINA_CARD = "2";
    /**
     * 中石油-广东
     */
    public static final String TYPE_GD_PETROCHINA_CARD = "3";

    /**
     * 油卡id
     */
    private String oc_id;

    /**
     * 订单编号
     */
    private String oc_sn;

    /**
     * 油卡类型
     */
    private String oc_type;

    /**
     * 油卡用户id
     */
    private String oc_member_id;

    /**
     * 油卡用户名称
     */
    private String oc_member_name;

    /**
     * 油卡订单价格
     */
    private String oc_amount;

    /**
     * 支付方式编号
     */
    private String oc_payment_code;

    /**
     * 支付方式
     */
    private String oc_payment_name;

    /**
     * 外部交易订单号
     */
    private String oc_trade_sn;

    /**
     * 支付状态
     */
    private String oc_payment_state;

    /**
     * 添加时间
     */
    private String oc_add_time;

    /**
     * 支付时间
     */
    private String oc_payment_time;

    /**
     * 订单状态
     */
    private String oc_state;

    /**
     * 中石化、中石油-广东，联系电话
     */
    private String oc_mobile;

    /**
     * 中石化，身份证正面
     */
    private String oc_idcard_front;

    /**
     * 中石化，身份证反面
     */
    private String oc_idcard_back;

    /**
     * 中石化，所在地址
     */
    private String oc_address;

    /**
     * 中石化，油卡卡号
     */
    private String oc_card_number;

    /**
     * 中石化，实名认证姓名
     */
    private String oc_idcard_name;

    /**
     * 中石化，驾驶证
     */
    private String oc_driving_licence;

    /**
     * 中石化，身份证号码
     */
    private String oc_idcard_number;

    /**
     * 中石化审核失败的原因
     */
    private String remark;

    /**
     * Leaves all 22 fields null. An instance built here therefore returns null from every getter,
     * since nothing else in the class sets a field.
     */
    public OilCard() {
    }

    public String getOc_id() {
        return oc_id;
    }

    public String getOc_sn() {
        return oc_sn;
    }

    /**
     * Returns the raw type text, to be compared with the TYPE_ constants using equals. The STATUS_
     * constants reuse the same strings "1" to "3" with another meaning, so "2" here is unrelated
     * to STATUS_BUNDLED.
     */
    public String getOc_type() {
        return oc_type;
    }

    public String getOc_member_id() {
        return oc_member_id;
    }

    public String getOc_member_name() {
        return oc_member_name;
    }

    public String getOc_amount() {
        return oc_amount;
    }

    public String getOc_payment_code() {
        return oc_payment_code;
    }

    public String getOc_payment_name() {
        return oc_payment_name;
    }

    public String getOc_trade_sn() {
        return oc_trade_sn;
    }

    public String getOc_payment_state() {
        return oc_payment_state;
    }

    public String getOc_add_time() {
        return oc_add_time;
    }

    public String getOc_payment_time() {
        return oc_payment_time;
    }

    /**
     * Compare with the constant first, e.g. STATUS_REJECTED.equals(getOc_state()), so that a null
     * state gives false rather than a NullPointerException.
     */
    public String getOc_state() {
        return oc_state;
    }

    public String getOc_mobile() {
        return oc_mobile;
    }

    public String getOc_idcard_front() {
        return oc_idcard_front;
    }

    public String getOc_idcard_back() {
        return oc_idcard_back;
    }

    public String getOc_address() {
        return oc_address;
    }

    public String getOc_card_number() {
        return oc_card_number;
    }

    public String getOc_idcard_name() {
        return oc_idcard_name;
    }

    public String getOc_idcard_number() {
        return oc_idcard_number;
    }

    public String getOc_driving_licence() {
        return oc_driving_licence;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Lists all 22 fields in the order they go into the Parcel, each value in single quotes, so a
     * null shows as 'null'.
     */
    @Override
    public String toString() {
        return "OilCard{" +
                "oc_id='" + oc_id + '\'' +
                ", oc_sn='" + oc_sn + '\'' +
                ", oc_type='" + oc_type + '\'' +
                ", oc_member_id='" + oc_member_id + '\'' +
                ", oc_member_name='" + oc_member_name + '\'' +
                ", oc_amount='" + oc_amount + '\'' +
                ", oc_payment_code='" + oc_payment_code + '\'' +
                ", oc_payment_name='" + oc_payment_name + '\'' +
                ", oc_trade_sn='" + oc_trade_sn + '\'' +
                ", oc_payment_state='" + oc_payment_state + '\'' +
                ", oc_add_time='" + oc_add_time + '\'' +
                ", oc_payment_time='" + oc_payment_time + '\'' +
                ", oc_state='" + oc_state + '\'' +
                ", oc_mobile='" + oc_mobile + '\'' +
                ", oc_idcard_front='" + oc_idcard_front + '\'' +
                ", oc_idcard_back='" + oc_idcard_back + '\'' +
                ", oc_address='" + oc_address + '\'' +
                ", oc_card_number='" + oc_card_number + '\'' +
                ", oc_idcard_name='" + oc_idcard_name + '\'' +
                ", oc_driving_licence='" + oc_driving_licence + '\'' +
                ", oc_idcard_number='" + oc_idcard_number + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor; every value is written as a plain
     * String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field with writeString in a fixed sequence. Adding, removing or reordering a
     * field here needs the identical change in the Parcel constructor; otherwise every later value
     * is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.oc_id);
        dest.writeString(this.oc_sn);
        dest.writeString(this.oc_type);
        dest.writeString(this.oc_member_id);
        dest.writeString(this.oc_member_name);
        dest.writeString(this.oc_amount);
        dest.writeString(this.oc_payment_code);
        dest.writeString(this.oc_payment_name);
        dest.writeString(this.oc_trade_sn);
        dest.writeString(this.oc_payment_state);
        dest.writeString(this.oc_add_time);
        dest.writeString(this.oc_payment_time);
        dest.writeString(this.oc_state);
        dest.writeString(this.oc_mobile);
        dest.writeString(this.oc_idcard_front);
        dest.writeString(this.oc_idcard_back);
        dest.writeString(this.oc_address);
        dest.writeString(this.oc_card_number);
        dest.writeString(this.oc_idcard_name);
        dest.writeString(this.oc_driving_licence);
        dest.writeString(this.oc_idcard_number);
        dest.writeString(this.remark);
    }

    /**
     * Reads the strings back in exactly the sequence writeToParcel wrote them. writeString and
     * readString both carry null, so a null field is still null after the round trip.
     */
    private OilCard(Parcel in) {
        this.oc_id = in.readString();
        this.oc_sn = in.readString();
        this.oc_type = in.readString();
        this.oc_member_id = in.readString();
        this.oc_member_name = in.readString();
        this.oc_amount = in.readString();
        this.oc_payment_code = in.readString();
        this.oc_payment_name = in.readString();
        this.oc_trade_sn = in.readString();
        this.oc_payment_state = in.readString();
        this.oc_add_time = in.readString();
        this.oc_payment_time = in.readString();
        this.oc_state = in.readString();
        this.oc_mobile = in.readString();
        this.oc_idcard_front = in.readString();
        this.oc_idcard_back = in.readString();
        this.oc_address = in.readString();
        this.oc_card_number = in.readString();
        this.oc_idcard_name = in.readString();
        this.oc_driving_licence = in.readString();
        this.oc_idcard_number = in.readString();
        this.remark = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild OilCard objects. createFromParcel delegates
     * to the private constructor, and newArray returns an array of the requested size whose slots
     * are all null.
     */
    public static Parcelable.Creator<OilCard> CREATOR = new Parcelable.Creator<OilCard>() {
        @Override
        public OilCard createFromParcel(Parcel source) {return new OilCard(source);}

        @Override
        public OilCard[] newArray(int size) {return new OilCard[size];}
    };
}
