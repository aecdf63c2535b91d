/*
 * Carries one project entry, with its type, class, price, pictures, state and booking figures, and
 * passes it between Android components as a Parcelable. Constants give the type strings, booking
 * flags, activity classes and state values. writeToParcel and the protected Parcel constructor
 * move 25 fields in one shared order, which differs from declaration order. project_pic_1 to
 * project_pic_5 are not written, so a copy rebuilt from a Parcel has them null. The only mutator
 * is setAllow_apply; everything else is read through getters.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 项目实体类
 */
public class ProjectBean implements Parcelable {
    /**
     * String constants in the form project_type holds; match them with equals against
     * getProject_type(), not with ==.
     */
    public static final String TYPE_CAR = "che";
    public static final String TYPE_HOUSE = "fang";
    public static final String TYPE_INSURANCE = "baoxian";
    public static final String TYPE_CROWDFUNDING = "zongcou";

    /**
     * Int values for allow_apply. A new instance starts at APPLY_STATUS_ALLOW (1), not at the int
     * default 0, which is APPLY_STATUS_BOOKED.
     */
    public static final int APPLY_STATUS_BOOKED=0;//已预定
    public static final int APPLY_STATUS_ALLOW=1;//可预定

    private String project_id;
    private String project_type;

    //项目话题大分类
    public static final int MEMBER_ACTIVITY_SOCIAL = 1;
    public static final int MEMBER_ACTIVITY_ROAD_TRIP = 2;
    public static final int MEMBER_ACTIVITY_OTHER = 3;
    public static final int MEMBER_ACTIVITY_REVIEW = 4;
    /**
     * Held as a String while the MEMBER_ACTIVITY_ constants are ints. Matching them needs a
     * conversion first: Integer.parseInt("2") gives 2, which is MEMBER_ACTIVITY_ROAD_TRIP.
     */
    private String project_class_id;
    private String project_class_name;//分类名称


    private String project_name;//项目名称
    private String project_star;//项目评分
    private String project_apply_count;//预订量

    /**
     * A double, sent with writeDouble. toString still wraps it in quotes, so 99.5 prints as
     * project_price='99.5'.
     */
    private double project_price;//原价
    private String project_pic;
    private String project_pic_1;
    private String project_pic_2;
    private String project_pic_3;
    private String project_pic_4;
    private String project_pic_5;

    private String project_address;
    private String project_phone;
    private String project_desc;
    private String project_content;

    //项目状态
    public static final int STATE_OVER = 0;
    public static final int STATE_PROCESS = 1;
    /**
     * An int that defaults to 0, which equals STATE_OVER. A bean whose state was never set is
     * therefore indistinguishable from a finished one.
     */
    private int project_state;
    private String project_start_time;
    private String project_end_time;
    private String project_limit_person;
    private String project_limit_amount;

    private String project_time;
    private String project_view;//浏览量
    private String apply_count;//申请数
    /**
     * A float defaulting to 0.0. It is parcelled with writeFloat and read back with readFloat at
     * the matching position.
     */
    private float percent;//进度百分比
    private String apply_amount;//已筹金额
    /**
     * Initialised to 1 so that an instance made with the no-arg constructor counts as bookable.
     * The Parcel constructor overwrites it with whatever value was sent.
     */
    private int allow_apply=1;//是否可以预定（1可预定 0已预定）
    private String range;//范围

    /**
     * Leaves every String null, project_price, percent and project_state at zero, and allow_apply
     * at 1.
     */
    public ProjectBean() {}

    /**
     * Reads values in exactly writeToParcel's order, which is not declaration order:
     * project_apply_count comes after project_limit_amount, and allow_apply comes before
     * apply_amount. Changing one side without the other shifts every later read, for example
     * reading a float where a String was written.
     */
    protected ProjectBean(Parcel in) {
        this.project_id = in.readString();
        this.project_type = in.readString();
        this.project_class_id = in.readString();
        this.project_class_name = in.readString();
        this.project_name = in.readString();
        this.project_star = in.readString();
        this.project_price = in.readDouble();
        this.project_pic = in.readString();
        this.project_address = in.readString();
        this.project_phone = in.readString();
        this.project_desc = in.readString();
        this.project_content = in.readString();
        this.project_state = in.readInt();
        this.project_start_time = in.readString();
        this.project_end_time = in.readString();
        this.project_limit_person = in.readString();
        this.project_limit_amount = in.readString();
        this.project_apply_count = in.readString();
        this.project_time = in.readString();
        this.project_view = in.readString();
        this.apply_count = in.readString();
        this.percent = in.readFloat();
        this.allow_apply = in.readInt();
        this.apply_amount = in.readString();
        this.range = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances. createFromParcel calls the protected
     * constructor, and newArray returns an array of null slots of the given size.
     */
    public static final Creator<ProjectBean> CREATOR = new Creator<ProjectBean>() {
        @Override
        public ProjectBean createFromParcel(Parcel in) {
            return new ProjectBean(in);
        }

        @Override
        public ProjectBean[] newArray(int size) {
            return new ProjectBean[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and numbers, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 25 fields; project_pic_1 to project_pic_5 are skipped. Any change to this sequence
     * has to be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.project_id);
        dest.writeString(this.project_type);
        dest.writeString(this.project_class_id);
        dest.writeString(this.project_class_name);
        dest.writeString(this.project_name);
        dest.writeString(this.project_star);
        dest.writeDouble(this.project_price);
        dest.writeString(this.project_pic);
        dest.writeString(this.project_address);
        dest.writeString(this.project_phone);
        dest.writeString(this.project_desc);
        dest.writeString(this.project_content);
        dest.writeInt(this.project_state);
        dest.writeString(this.project_start_time);
        dest.writeString(this.project_end_time);
        dest.writeString(this.project_limit_person);
        dest.writeString(this.project_limit_amount);
        dest.writeString(this.project_apply_count);
        dest.writeString(this.project_time);
        dest.writeString(this.project_view);
        dest.writeString(this.apply_count);
        dest.writeFloat(this.percent);
        dest.writeInt(this.allow_apply);
        dest.writeString(this.apply_amount);
        dest.writeString(this.range);
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_type() {
        return project_type;
    }

    public String getProject_name() {
        return project_name;
    }

    public double getProject_price() {
        return project_price;
    }

    public String getProject_pic() {
        return project_pic;
    }

    public String getProject_address() {
        return project_address;
    }

    public String getProject_phone() {
        return project_phone;
    }

    public String getProject_desc() {
        return project_desc;
    }

    public String getProject_content() {
        return project_content;
    }

    /**
     * Returns 0 both when the state was never set and when it equals STATE_OVER.
     */
    public int getProject_state() {
        return project_state;
    }

    public String getProject_time() {
        return project_time;
    }

    public int getAllow_apply() {
        return allow_apply;
    }

    /**
     * The only setter. It stores any int without checking that it is APPLY_STATUS_BOOKED or
     * APPLY_STATUS_ALLOW.
     */
    public void setAllow_apply(int allow_apply) {
        this.allow_apply = allow_apply;
    }

    public String getProject_class_id() {
        return project_class_id;
    }

    public String getProject_class_name() {
        return project_class_name;
    }

    public String getProject_start_time() {
        return project_start_time;
    }

    public String getProject_end_time() {
        return project_end_time;
    }

    public String getProject_limit_person() {
        return project_limit_person;
    }

    public String getProject_limit_amount() {
        return project_limit_amount;
    }

    public String getProject_view() {
        return project_view;
    }

    public String getApply_count() {
        return apply_count;
    }

    public float getPercent() {
        return percent;
    }

    public String getApply_amount() {
        return apply_amount;
    }

    public String getProject_pic_1() {
        return project_pic_1;
    }

    public String getProject_pic_2() {
        return project_pic_2;
    }

    public String getProject_pic_3() {
        return project_pic_3;
    }

    public String getProject_pic_4() {
        return project_pic_4;
    }

    public String getProject_pic_5() {
        return project_pic_5;
    }

    public String getRange() {
        return range;
    }

    public String getProject_star() {
        return project_star;
    }

    public String getProject_apply_count() {
        return project_apply_count;
    }

    @Override
    public String toString() {
        // Leaves out project_star, project_apply_count, apply_amount, range and the five numbered
        // picture fields. project_class_id and project_class_name print without quotes, while the
        // other Strings are quoted.
        return "ProjectBean{" +
                "project_id='" + project_id + '\'' +
                ", project_type='" + project_type + '\'' +
                ", project_class_id=" + project_class_id +
                ", project_class_name=" + project_class_name +
                ", project_name='" + project_name + '\'' +
                ", project_price='" + project_price + '\'' +
                ", project_pic='" + project_pic + '\'' +
                ", project_address='" + project_address + '\'' +
                ", project_phone='" + project_phone + '\'' +
                ", project_desc='" + project_desc + '\'' +
                ", project_content='" + project_content + '\'' +
                ", project_state=" + project_state +
                ", project_start_time='" + project_start_time + '\'' +
                ", project_end_time='" + project_end_time + '\'' +
                ", project_limit_person='" + project_limit_person + '\'' +
                ", project_limit_amount='" + project_limit_amount + '\'' +
                ", project_time='" + project_time + '\'' +
                ", project_view='" + project_view + '\'' +
                ", apply_count='" + apply_count + '\'' +
                ", percent='" + percent + '\'' +
                ", allow_apply=" + allow_apply +
                '}';
    }
}
