/*
 * Holds one member's profile, account figures and related objects, with a public getter for every
 * field and setters for only the avatar, the is_sign flag and the oil card. Nearly every field is
 * a String, so counts, times, balances and yes/no flags arrive as text and each caller parses or
 * compares them itself. inviter_member, oil and store_info are typed Object, so callers cast what
 * they read. No constructor is declared, and apart from the three setters nothing in the class
 * writes a field, so every value stays null until the object is filled from outside.
 */
package com.meltazo.bean;

public class MemberInfo {

    /**
     * Each String field defaults to null, and each getter returns the stored reference unchanged,
     * with no default, trimming or check. A caller that parses one, for example Integer.parseInt
     * on getMember_points(), must handle null and non-numeric text itself.
     */
    private String member_id;
    private String member_name;
    private String member_nickname;
    private String member_truename;
    private String member_avatar;
    private String member_sex;
    private String member_birthday;
    private String member_passwd;
    private String member_paypwd;
    private String member_sign;
    private String member_email;
    private String member_email_bind;
    private String member_mobile;
    private String member_mobile_bind;
    private String member_qq;
    private String member_ww;
    /**
     * Kept as text like the rest, so ordering compares characters rather than amounts:
     * "10".compareTo("9") is negative. Convert values such as this one, member_points or
     * member_exppoints to numbers before sorting, adding or comparing them.
     */
    private String member_login_num;
    private String member_time;
    private String member_login_time;
    private String member_old_login_time;
    private String member_login_ip;
    private String member_old_login_ip;
    private String member_qqopenid;
    private String member_qqinfo;
    private String member_sinaopenid;
    private String member_sinainfo;
    private String member_points;
    private String member_points_inviter;
    private String member_points_inviter_2;
    /**
     * The predeposit, redeemable and rc_balance values are Strings too. Any sum or difference
     * needs an explicit conversion first, and a null or empty value has to be dealt with before
     * that conversion.
     */
    private String available_predeposit;
    private String available_redeemable;
    private String freeze_predeposit;
    private String available_rc_balance;
    private String freeze_rc_balance;
    private String yestoday_redeemable;
    /**
     * The flags inform_allow, is_sign, is_buy and is_allowtalk are text, not booleans. Test them
     * with equals and the literal first, so that a null flag yields false instead of throwing.
     */
    private String inform_allow;
    private String is_sign;
    private String is_buy;
    private String is_allowtalk;
    private String member_state;
    private String member_snsvisitnum;
    private String member_areaid;
    private String member_cityid;
    private String member_provinceid;
    private String member_areainfo;
    private String member_privacy;
    private String member_quicklink;
    private String member_exppoints;
    private String member_idcard;
    private String first_char;
    //用户邀请人
    private String inviter_id;
    //等级
    private String grade_id;
    //用户等级名
    private String grade_name;
    //邀请码
    private String invite_code;
    private String last_redeemable;

    //是否是商户
    private String is_store;
    //是否是代理商
    private String is_agent;
    //代理商区域
    private String agent_area;
    /**
     * Declared as Object, so whatever is stored keeps its own runtime type. Readers check it with
     * instanceof before casting, and toString prints it through that object's own toString.
     */
    private Object inviter_member;//邀请人信息

    /**
     * Typed Object, but inside this class only setOilCard assigns it, always with an OilCard or
     * null. getOil hands it back as Object, so reading code casts it to OilCard.
     */
    private Object oil;
    //门店ID
    private String store_id;
    /**
     * Object-typed, with a getter and no setter. Neither it nor store_id appears in toString.
     */
    private Object store_info;

    /**
     * Unlike the other String fields, toString prints is_new without single quotes, so it shows as
     * is_new=null rather than is_new='null'.
     */
    private String is_new;
    private String store_audit;

    /**
     * Like every getter here, returns the field as stored, so a member id that was never filled
     * reads as null.
     */
    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public String getMember_truename() {
        return member_truename;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    /**
     * One of only three mutators. It replaces the avatar on an existing instance without touching
     * any other field, and stores the argument unchecked, so passing null clears it.
     */
    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public String getMember_sex() {
        return member_sex;
    }

    public String getMember_birthday() {
        return member_birthday;
    }

    public String getMember_passwd() {
        return member_passwd;
    }

    public String getMember_paypwd() {
        return member_paypwd;
    }

    public String getMember_sign() {
        return member_sign;
    }

    public String getMember_email() {
        return member_email;
    }

    public String getMember_email_bind() {
        return member_email_bind;
    }

    public String getMember_mobile() {
        return member_mobile;
    }

    public String getMember_mobile_bind() {
        return member_mobile_bind;
    }

    public String getMember_qq() {
        return member_qq;
    }

    public String getMember_ww() {
        return member_ww;
    }

    public String getMember_login_num() {
        return member_login_num;
    }

    public String getMember_time() {
        return member_time;
    }

    public String getMember_login_time() {
        return member_login_time;
    }

    public String getMember_old_login_time() {
        return member_old_login_time;
    }

    public String getMember_login_ip() {
        return member_login_ip;
    }

    public String getMember_old_login_ip() {
        return member_old_login_ip;
    }

    public String getMember_qqopenid() {
        return member_qqopenid;
    }

    public String getMember_qqinfo() {
        return member_qqinfo;
    }

    public String getMember_sinaopenid() {
        return member_sinaopenid;
    }

    public String getMember_sinainfo() {
        return member_sinainfo;
    }

    public String getMember_points() {
        return member_points;
    }

    public String getMember_points_inviter() {
        return member_points_inviter;
    }

    public String getMember_points_inviter_2() {
        return member_points_inviter_2;
    }

    public String getAvailable_predeposit() {
        return available_predeposit;
    }

    public String getAvailable_redeemable() {
        return available_redeemable;
    }

    public String getFreeze_predeposit() {
        return freeze_predeposit;
    }

    public String getAvailable_rc_balance() {
        return available_rc_balance;
    }

    public String getFreeze_rc_balance() {
        return freeze_rc_balance;
    }

    public String getYestoday_redeemable() {
        return yestoday_redeemable;
    }

    public String getInform_allow() {
        return inform_allow;
    }

    public String getIs_sign() {
        return is_sign;
    }

    /**
     * Stores the flag text exactly as given, with no check on its value, so getIs_sign and
     * toString report whatever string was passed last.
     */
    public void setIs_sign(String is_sign) {
        this.is_sign = is_sign;
    }

    public String getIs_buy() {
        return is_buy;
    }

    public String getIs_allowtalk() {
        return is_allowtalk;
    }

    public String getMember_state() {
        return member_state;
    }

    public String getMember_snsvisitnum() {
        return member_snsvisitnum;
    }

    public String getMember_areaid() {
        return member_areaid;
    }

    public String getMember_cityid() {
        return member_cityid;
    }

    public String getMember_provinceid() {
        return member_provinceid;
    }

    public String getMember_areainfo() {
        return member_areainfo;
    }

    public String getMember_privacy() {
        return member_privacy;
    }

    public String getMember_quicklink() {
        return member_quicklink;
    }

    public String getMember_exppoints() {
        return member_exppoints;
    }

    public String getMember_idcard() {
        return member_idcard;
    }

    public String getFirst_char() {
        return first_char;
    }

    public String getInviter_id() {
        return inviter_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getLast_redeemable() {
        return last_redeemable;
    }

    public String getIs_store() {
        return is_store;
    }

    public String getIs_agent() {
        return is_agent;
    }

    public String getAgent_area() {
        return agent_area;
    }

    public Object getInviter_member() {
        return inviter_member;
    }

    public Object getOil() {
        return oil;
    }

    public String getStore_id() {
        return store_id;
    }

    public Object getStore_info() {
        return store_info;
    }

    /**
     * Accepts an OilCard and stores it in the Object field oil, so when written through this class
     * the field holds an OilCard or, after setOilCard(null), nothing.
     */
    public void setOilCard(OilCard oilCard) {
        this.oil = oilCard;
    }

    public String getStore_audit() {
        return store_audit;
    }

    public String getIs_new() {
        return is_new;
    }

    @Override
    public String toString() {
        // Builds one line in field declaration order, with store_id and store_info left out.
        // String values are wrapped in single quotes, except is_new. inviter_member and oil go
        // through their own toString, so a stored OilCard adds its full OilCard{...} text. Null
        // fields print as null.
        return "MemberInfo{" +
                "member_id='" + member_id + '\'' +
                ", member_name='" + member_name + '\'' +
                ", member_nickname='" + member_nickname + '\'' +
                ", member_truename='" + member_truename + '\'' +
                ", member_avatar='" + member_avatar + '\'' +
                ", member_sex='" + member_sex + '\'' +
                ", member_birthday='" + member_birthday + '\'' +
                ", member_passwd='" + member_passwd + '\'' +
                ", member_paypwd='" + member_paypwd + '\'' +
                ", member_sign='" + member_sign + '\'' +
                ", member_email='" + member_email + '\'' +
                ", member_email_bind='" + member_email_bind + '\'' +
                ", member_mobile='" + member_mobile + '\'' +
                ", member_mobile_bind='" + member_mobile_bind + '\'' +
                ", member_qq='" + member_qq + '\'' +
                ", member_ww='" + member_ww + '\'' +
                ", member_login_num='" + member_login_num + '\'' +
                ", member_time='" + member_time + '\'' +
                ", member_login_time='" + member_login_time + '\'' +
                ", member_old_login_time='" + member_old_login_time + '\'' +
                ", member_login_ip='" + member_login_ip + '\'' +
                ", member_old_login_ip='" + member_old_login_ip + '\'' +
                ", member_qqopenid='" + member_qqopenid + '\'' +
                ", member_qqinfo='" + member_qqinfo + '\'' +
                ", member_sinaopenid='" + member_sinaopenid + '\'' +
                ", member_sinainfo='" + member_sinainfo + '\'' +
                ", member_points='" + member_points + '\'' +
                ", member_points_inviter='" + member_points_inviter + '\'' +
                ", member_points_inviter_2='" + member_points_inviter_2 + '\'' +
                ", available_predeposit='" + available_predeposit + '\'' +
                ", available_redeemable='" + available_redeemable + '\'' +
                ", freeze_predeposit='" + freeze_predeposit + '\'' +
                ", available_rc_balance='" + available_rc_balance + '\'' +
                ", freeze_rc_balance='" + freeze_rc_balance + '\'' +
                ", yestoday_redeemable='" + yestoday_redeemable + '\'' +
                ", inform_allow='" + inform_allow + '\'' +
                ", is_sign='" + is_sign + '\'' +
                ", is_buy='" + is_buy + '\'' +
                ", is_allowtalk='" + is_allowtalk + '\'' +
                ", member_state='" + member_state + '\'' +
                ", member_snsvisitnum='" + member_snsvisitnum + '\'' +
                ", member_areaid='" + member_areaid + '\'' +
                ", member_cityid='" + member_cityid + '\'' +
                ", member_provinceid='" + member_provinceid + '\'' +
                ", member_areainfo='" + member_areainfo + '\'' +
                ", member_privacy='" + member_privacy + '\'' +
                ", member_quicklink='" + member_quicklink + '\'' +
                ", member_exppoints='" + member_exppoints + '\'' +
                ", member_idcard='" + member_idcard + '\'' +
                ", first_char='" + first_char + '\'' +
                ", inviter_id='" + inviter_id + '\'' +
                ", grade_id='" + grade_id + '\'' +
                ", grade_name='" + grade_name + '\'' +
                ", invite_code='" + invite_code + '\'' +
                ", last_redeemable='" + last_redeemable + '\'' +
                ", is_store='" + is_store + '\'' +
                ", is_agent='" + is_agent + '\'' +
                ", agent_area='" + agent_area + '\'' +
                ", inviter_member=" + inviter_member +
                ", oil=" + oil +
                ", is_new=" + is_new +
                ", store_audit='" + store_audit + '\'' +
                '}';
    }
}
