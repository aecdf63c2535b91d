/*
 * Carries one member's profile, contact, login, balance, points, flag and location values as
 * private String fields, each with its own getter and setter, plus one nested inviter record. A
 * setter overwrites its single field and a getter returns it, so the fields share no state. No
 * call order is needed, and any mix of set and unset fields can exist at once.
 */
package com.meltazo.entity;

/**
 * Plain holder for one member record plus that member's inviter. Counts, points, balances, times
 * and flags are all kept as Strings, exactly as set. Parse them before comparing or doing
 * arithmetic. Any field that is never set reads back as null.
 */
public class Member_info
{
    /**
     * The accessors below only store and return. None of them validates, trims or converts, so an
     * empty string and null stay distinct.
     */
    private String member_id;
    
    /**
     * member_name, member_nickname and member_truename are three separate strings. Setting one
     * leaves the other two as they were, and nothing here derives one from another.
     */
    private String member_name;
    
    private String member_nickname;                        
    
    private String member_truename;
    
    /**
     * The avatar text is stored unchanged, and nothing here loads it or checks it.
     */
    private String member_avatar;
    
    /**
     * Sex is free text, not an enum, so the set of values is whatever callers store.
     */
    private String member_sex;
    
    /**
     * The birthday is text with no date parsing, so compare two birthdays only after parsing them.
     */
    private String member_birthday;
    
    /**
     * The login password and pay password are independent fields. Each setter stores the given
     * string exactly, with no hashing or encoding applied in this class.
     */
    private String member_passwd;
    
    private String member_paypwd;
    
    /**
     * member_sign has no link to the is_sign flag further down, and changing one leaves the other
     * as it was.
     */
    private String member_sign;
    
    /**
     * There is no format check, so any string, including an empty one, is accepted as the email.
     */
    private String member_email;
    
    /**
     * Bind flags are separate from the email and mobile values they sit beside. Setting one never
     * changes the other.
     */
    private String member_email_bind;
    
    private String member_mobile;
    
    private String member_mobile_bind;
    
    /**
     * The QQ and ww contact values are kept apart from the QQ open id and info fields below, and
     * none of them is derived from another.
     */
    private String member_qq;
    
    private String member_ww;
    
    /**
     * The login count is text. Parse it before comparing, since "10" sorts before "9" as a String.
     */
    private String member_login_num;
    
    /**
     * Times are kept in whatever textual form was set. No format is enforced here.
     */
    private String member_time;
    
    /**
     * Current and previous login time and IP are independent fields. Setting the current value
     * does not move the prior one into the old_ field, so copy it first to keep it.
     */
    private String member_login_time;
    
    private String member_old_login_time;
    
    /**
     * The IP fields are plain text, and nothing checks that a value is a valid address.
     */
    private String member_login_ip;
    
    private String member_old_login_ip;
    
    /**
     * Each open id and its info string are set separately. An id can be present while its info is
     * null, or the other way round.
     */
    private String member_qqopenid;
    
    private String member_qqinfo;
    
    private String member_sinaopenid;
    
    private String member_sinainfo;
    
    /**
     * These point figures are separate Strings. Nothing here keeps them consistent with one
     * another.
     */
    private String member_points;
    
    private String member_points_inviter;
    
    private String member_points_inviter_2;
    
    /**
     * Available and frozen amounts are held independently. No total is computed, and nothing stops
     * the values from disagreeing.
     */
    private String available_predeposit;
    
    private String available_redeemable;
    
    private String freeze_predeposit;
    
    private String available_rc_balance;
    
    private String freeze_rc_balance;

    /**
     * The field name is used as spelled, and its accessors follow the same spelling. A rename must
     * change all three together.
     */
    private String yestoday_redeemable;
    
    /**
     * The flag fields below hold text, not booleans. A check such as equals("1") depends on the
     * exact value that was set, and null has to be handled first.
     */
    private String inform_allow;
    
    private String is_sign;
    
    private String is_buy;
    
    private String is_allowtalk;
    
    /**
     * member_state is a status string, and no set of allowed values is enforced here.
     */
    private String member_state;
    
    /**
     * This is a count held as text, like member_login_num, so parse it before adding to it.
     */
    private String member_snsvisitnum;
    
    /**
     * Area, city and province ids are unrelated Strings here. Nothing checks that the area lies in
     * the city or the city in the province.
     */
    private String member_areaid;
    
    private String member_cityid;
    
    private String member_provinceid;
    
    /**
     * The area text sits beside the area, city and province ids, and it is not rebuilt when any of
     * those ids changes.
     */
    private String member_areainfo;
    
    /**
     * The privacy and quick-link values are stored and returned unchanged as opaque strings.
     */
    private String member_privacy;
    
    private String member_quicklink;
    
    /**
     * Experience points are a separate string from member_points, and changing one does not touch
     * the other.
     */
    private String member_exppoints;
    
    /**
     * The id card number is stored as given, with no length, format or checksum test.
     */
    private String member_idcard;
    
    /**
     * first_char is not computed from any name field. It holds whatever was last set, so it can
     * disagree with member_name after a rename.
     */
    private String first_char;
    
    /**
     * inviter_id and inviter_member are set separately. The id need not match the nested object,
     * and either one may be null.
     */
    private String inviter_id;
    
    /**
     * grade_id and grade_name change independently. A new id leaves the old name in place until
     * the name is set too.
     */
    private String grade_id;
    
    private String grade_name;
    
    /**
     * invite_code and inviter_id are separate strings, and neither is filled in from the other.
     */
    private String invite_code;
    
    /**
     * last_redeemable, yestoday_redeemable and available_redeemable are three unrelated strings,
     * and nothing here rolls one value into another.
     */
    private String last_redeemable;
    
    /**
     * The store and agent flags are text like the other flags. agent_area can hold a value
     * whatever is_agent contains.
     */
    private String is_store;
    
    private String is_agent;

    private String agent_area;

    /**
     * Nested inviter record. It is null until set, so check it before calling its getters.
     */
    private Inviter_member inviter_member;
    
    public void setMember_id(String member_id)
    {
        this.member_id = member_id;
    }
    
    /**
     * The id is compared as text, so "10" and "010" are different ids here even though they are
     * equal as numbers.
     */
    public String getMember_id()
    {
        return member_id;
    }
    
    public void setMember_name(String member_name)
    {
        this.member_name = member_name;
    }
    
    public String getMember_name()
    {
        return member_name;
    }
    
    public void setMember_nickname(String member_nickname)
    {
        this.member_nickname = member_nickname;
    }
    
    public String getMember_nickname()
    {
        return member_nickname;
    }
    
    public void setMember_truename(String member_truename)
    {
        this.member_truename = member_truename;
    }
    
    public String getMember_truename()
    {
        return member_truename;
    }
    
    public void setMember_avatar(String member_avatar)
    {
        this.member_avatar = member_avatar;
    }
    
    public String getMember_avatar()
    {
        return member_avatar;
    }
    
    public void setMember_sex(String member_sex)
    {
        this.member_sex = member_sex;
    }
    
    public String getMember_sex()
    {
        return member_sex;
    }
    
    public void setMember_birthday(String member_birthday)
    {
        this.member_birthday = member_birthday;
    }
    
    public String getMember_birthday()
    {
        return member_birthday;
    }
    
    public void setMember_passwd(String member_passwd)
    {
        this.member_passwd = member_passwd;
    }
    
    /**
     * Returns exactly the string that was set, so any encoding applied before setting it is still
     * present.
     */
    public String getMember_passwd()
    {
        return member_passwd;
    }
    
    public void setMember_paypwd(String member_paypwd)
    {
        this.member_paypwd = member_paypwd;
    }
    
    public String getMember_paypwd()
    {
        return member_paypwd;
    }
    
    public void setMember_sign(String member_sign)
    {
        this.member_sign = member_sign;
    }
    
    public String getMember_sign()
    {
        return member_sign;
    }
    
    public void setMember_email(String member_email)
    {
        this.member_email = member_email;
    }
    
    public String getMember_email()
    {
        return member_email;
    }
    
    public void setMember_email_bind(String member_email_bind)
    {
        this.member_email_bind = member_email_bind;
    }
    
    public String getMember_email_bind()
    {
        return member_email_bind;
    }
    
    public void setMember_mobile(String member_mobile)
    {
        this.member_mobile = member_mobile;
    }
    
    public String getMember_mobile()
    {
        return member_mobile;
    }
    
    public void setMember_mobile_bind(String member_mobile_bind)
    {
        this.member_mobile_bind = member_mobile_bind;
    }
    
    public String getMember_mobile_bind()
    {
        return member_mobile_bind;
    }
    
    public void setMember_qq(String member_qq)
    {
        this.member_qq = member_qq;
    }
    
    public String getMember_qq()
    {
        return member_qq;
    }
    
    public void setMember_ww(String member_ww)
    {
        this.member_ww = member_ww;
    }
    
    public String getMember_ww()
    {
        return member_ww;
    }
    
    /**
     * Stores the count exactly as given. Adding one login means parsing, adding and storing a new
     * string, so "9" becomes "10".
     */
    public void setMember_login_num(String member_login_num)
    {
        this.member_login_num = member_login_num;
    }
    
    public String getMember_login_num()
    {
        return member_login_num;
    }
    
    public void setMember_time(String member_time)
    {
        this.member_time = member_time;
    }
    
    public String getMember_time()
    {
        return member_time;
    }
    
    public void setMember_login_time(String member_login_time)
    {
        this.member_login_time = member_login_time;
    }
    
    public String getMember_login_time()
    {
        return member_login_time;
    }
    
    public void setMember_old_login_time(String member_old_login_time)
    {
        this.member_old_login_time = member_old_login_time;
    }
    
    public String getMember_old_login_time()
    {
        return member_old_login_time;
    }
    
    public void setMember_login_ip(String member_login_ip)
    {
        this.member_login_ip = member_login_ip;
    }
    
    public String getMember_login_ip()
    {
        return member_login_ip;
    }
    
    public void setMember_old_login_ip(String member_old_login_ip)
    {
        this.member_old_login_ip = member_old_login_ip;
    }
    
    public String getMember_old_login_ip()
    {
        return member_old_login_ip;
    }
    
    public void setMember_qqopenid(String member_qqopenid)
    {
        this.member_qqopenid = member_qqopenid;
    }
    
    public String getMember_qqopenid()
    {
        return member_qqopenid;
    }
    
    public void setMember_qqinfo(String member_qqinfo)
    {
        this.member_qqinfo = member_qqinfo;
    }
    
    public String getMember_qqinfo()
    {
        return member_qqinfo;
    }
    
    public void setMember_sinaopenid(String member_sinaopenid)
    {
        this.member_sinaopenid = member_sinaopenid;
    }
    
    public String getMember_sinaopenid()
    {
        return member_sinaopenid;
    }
    
    public void setMember_sinainfo(String member_sinainfo)
    {
        this.member_sinainfo = member_sinainfo;
    }
    
    public String getMember_sinainfo()
    {
        return member_sinainfo;
    }
    
    /**
     * The points are held as text, so adding 5 to "120" means parsing it to 120, adding, and
     * storing "125".
     */
    public void setMember_points(String member_points)
    {
        this.member_points = member_points;
    }
    
    public String getMember_points()
    {
        return member_points;
    }
    
    public void setMember_points_inviter(String member_points_inviter)
    {
        this.member_points_inviter = member_points_inviter;
    }
    
    public String getMember_points_inviter()
    {
        return member_points_inviter;
    }
    
    public void setMember_points_inviter_2(String member_points_inviter_2)
    {
        this.member_points_inviter_2 = member_points_inviter_2;
    }
    
    public String getMember_points_inviter_2()
    {
        return member_points_inviter_2;
    }
    
    /**
     * The amounts are strings, so using + on two of them concatenates: "1.50" and "2" give
     * "1.502", not 3.50. Parse to a decimal type first.
     */
    public void setAvailable_predeposit(String available_predeposit)
    {
        this.available_predeposit = available_predeposit;
    }
    
    public String getAvailable_predeposit()
    {
        return available_predeposit;
    }
    
    public void setAvailable_redeemable(String available_redeemable)
    {
        this.available_redeemable = available_redeemable;
    }
    
    public String getAvailable_redeemable()
    {
        return available_redeemable;
    }
    
    public void setFreeze_predeposit(String freeze_predeposit)
    {
        this.freeze_predeposit = freeze_predeposit;
    }
    
    public String getFreeze_predeposit()
    {
        return freeze_predeposit;
    }
    
    public void setAvailable_rc_balance(String available_rc_balance)
    {
        this.available_rc_balance = available_rc_balance;
    }
    
    public String getAvailable_rc_balance()
    {
        return available_rc_balance;
    }
    
    public void setFreeze_rc_balance(String freeze_rc_balance)
    {
        this.freeze_rc_balance = freeze_rc_balance;
    }
    
    public String getFreeze_rc_balance()
    {
        return freeze_rc_balance;
    }

    public String getYestoday_redeemable() {
        return yestoday_redeemable;
    }

    public void setYestoday_redeemable(String yestoday_redeemable) {
        this.yestoday_redeemable = yestoday_redeemable;
    }

    /**
     * Any string is accepted, including values other than the ones callers test for.
     */
    public void setInform_allow(String inform_allow)
    {
        this.inform_allow = inform_allow;
    }
    
    public String getInform_allow()
    {
        return inform_allow;
    }
    
    public void setIs_sign(String is_sign)
    {
        this.is_sign = is_sign;
    }
    
    public String getIs_sign()
    {
        return is_sign;
    }
    
    public void setIs_buy(String is_buy)
    {
        this.is_buy = is_buy;
    }
    
    public String getIs_buy()
    {
        return is_buy;
    }
    
    public void setIs_allowtalk(String is_allowtalk)
    {
        this.is_allowtalk = is_allowtalk;
    }
    
    public String getIs_allowtalk()
    {
        return is_allowtalk;
    }
    
    public void setMember_state(String member_state)
    {
        this.member_state = member_state;
    }
    
    public String getMember_state()
    {
        return member_state;
    }
    
    public void setMember_snsvisitnum(String member_snsvisitnum)
    {
        this.member_snsvisitnum = member_snsvisitnum;
    }
    
    public String getMember_snsvisitnum()
    {
        return member_snsvisitnum;
    }
    
    /**
     * Changing the area id leaves member_areainfo untouched, so update both together to keep them
     * in step.
     */
    public void setMember_areaid(String member_areaid)
    {
        this.member_areaid = member_areaid;
    }
    
    public String getMember_areaid()
    {
        return member_areaid;
    }
    
    public void setMember_cityid(String member_cityid)
    {
        this.member_cityid = member_cityid;
    }
    
    public String getMember_cityid()
    {
        return member_cityid;
    }
    
    public void setMember_provinceid(String member_provinceid)
    {
        this.member_provinceid = member_provinceid;
    }
    
    public String getMember_provinceid()
    {
        return member_provinceid;
    }
    
    public void setMember_areainfo(String member_areainfo)
    {
        this.member_areainfo = member_areainfo;
    }
    
    public String getMember_areainfo()
    {
        return member_areainfo;
    }
    
    public void setMember_privacy(String member_privacy)
    {
        this.member_privacy = member_privacy;
    }
    
    public String getMember_privacy()
    {
        return member_privacy;
    }
    
    public void setMember_quicklink(String member_quicklink)
    {
        this.member_quicklink = member_quicklink;
    }
    
    public String getMember_quicklink()
    {
        return member_quicklink;
    }
    
    public void setMember_exppoints(String member_exppoints)
    {
        this.member_exppoints = member_exppoints;
    }
    
    public String getMember_exppoints()
    {
        return member_exppoints;
    }
    
    public void setMember_idcard(String member_idcard)
    {
        this.member_idcard = member_idcard;
    }
    
    public String getMember_idcard()
    {
        return member_idcard;
    }
    
    public void setFirst_char(String first_char)
    {
        this.first_char = first_char;
    }
    
    public String getFirst_char()
    {
        return first_char;
    }
    
    public void setInviter_id(String inviter_id)
    {
        this.inviter_id = inviter_id;
    }
    
    public String getInviter_id()
    {
        return inviter_id;
    }
    
    public void setGrade_id(String grade_id)
    {
        this.grade_id = grade_id;
    }
    
    public String getGrade_id()
    {
        return grade_id;
    }
    
    public void setGrade_name(String grade_name)
    {
        this.grade_name = grade_name;
    }
    
    public String getGrade_name()
    {
        return grade_name;
    }
    
    public void setInvite_code(String invite_code)
    {
        this.invite_code = invite_code;
    }
    
    public String getInvite_code()
    {
        return invite_code;
    }
    
    public void setLast_redeemable(String last_redeemable)
    {
        this.last_redeemable = last_redeemable;
    }
    
    public String getLast_redeemable()
    {
        return last_redeemable;
    }

    public void setIs_store(String is_store) {
        this.is_store = is_store;
    }

    public String getIs_store() {
        return is_store;
    }

    public void setIs_agent(String is_agent)
    {
        this.is_agent = is_agent;
    }

    public String getIs_agent()
    {
        return is_agent;
    }

    public void setAgent_area(String agent_area)
    {
        this.agent_area = agent_area;
    }

    public String getAgent_area()
    {
        return agent_area;
    }

    /**
     * Returns the stored reference itself. Changes made through it are visible from this object.
     */
    public Inviter_member getInviter_member() {
        return inviter_member;
    }

    /**
     * Stores the given reference without copying it, and passing null removes the inviter record.
     */
    public void setInviter_member(Inviter_member inviter_member) {
        this.inviter_member = inviter_member;
    }
}
