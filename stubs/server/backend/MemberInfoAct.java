// Stand-in backend, act=member_info: getMemberInfo, modify, upload_avatar, changeSign,
// edit_password, setPayPWD. getInviteUrl is added by its screens' helper.
package backend;

import com.google.gson.JsonObject;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class MemberInfoAct {

    private MemberInfoAct() {
    }

    static void register() {
        Routes.on("member_info", "getMemberInfo", MemberInfoAct::getMemberInfo);
        Routes.on("member_info", "modify", MemberInfoAct::modify);
        Routes.on("member_info", "upload_avatar", MemberInfoAct::uploadAvatar);
        Routes.on("member_info", "changeSign", MemberInfoAct::changeSign);
        Routes.on("member_info", "edit_password", MemberInfoAct::editPassword);
        Routes.on("member_info", "setPayPWD", MemberInfoAct::setPayPassword);
    }

    /** The session's member, as login answers it. */
    static Object getMemberInfo(Req r) {
        return ok(map("key", r.value("key"), "member_info", State.get().memberInfo(r.login())));
    }

    /** Profile: names, sex, ID card and area ids; datas.code "success" (the callers test it) or an error. */
    static Object modify(Req r) {
        JsonObject m = r.login();
        State s = State.get();
        JsonObject p = s.find("areas", "area_id", r.value("member_province"));
        JsonObject c = s.find("areas", "area_id", r.value("member_city"));
        JsonObject a = s.find("areas", "area_id", r.value("member_region"));
        if (p == null || c == null || a == null) {
            return ok(map("code", "error", "error", "请选择所在地区"));
        }
        String name = r.value("name");
        String idcard = r.value("idcard");
        if (name == null || idcard == null) {
            return ok(map("code", "error", "error", "请填写姓名和身份证号"));
        }
        m.addProperty("member_truename", name);
        m.addProperty("member_nickname", r.value("nikename"));
        m.addProperty("member_sex", "1".equals(r.value("sex")) ? "1" : "2");
        m.addProperty("member_idcard", idcard);
        m.addProperty("member_provinceid", str(p, "area_id"));
        m.addProperty("member_cityid", str(c, "area_id"));
        m.addProperty("member_areaid", str(a, "area_id"));
        m.addProperty("member_areainfo", str(p, "area_name") + " " + str(c, "area_name") + " " + str(a, "area_name"));
        return ok(map("code", "success", "msg", "资料修改成功"));
    }

    /** Multipart avatar file: saved under /data/upload/m/avatar/, its URL (no query) becomes member_avatar. */
    static Object uploadAvatar(Req r) throws Exception {
        JsonObject m = r.login();
        String name = r.save("avatar", "m/avatar");
        if (name == null) {
            return Api.error("请选择头像图片");
        }
        String url = r.url("/data/upload/m/avatar/" + name);
        m.addProperty("member_avatar", url);
        return ok(map("avatar", url));
    }

    /** Gesture lock switch: value 1 on, 0 off, kept as is_sign. */
    static Object changeSign(Req r) {
        JsonObject m = r.login();
        m.addProperty("is_sign", "1".equals(r.value("value")) ? "1" : "0");
        return ok();
    }

    /** Login (password_type mp) or pay (pp) password; datas.status "1"/"0" and msg always, as both callers read them. */
    static Object editPassword(Req r) {
        JsonObject m = r.member();
        if (m == null) {
            return ok(map("status", "0", "msg", "请登录"));
        }
        String field = "pp".equals(r.value("password_type")) ? "_pay_password" : "_password";
        String old = r.value("old_password");
        String pwd = r.value("new_password");
        if (old == null || !old.equals(str(m, field))) {
            return ok(map("status", "0", "msg", "原密码错误"));
        }
        if (pwd == null) {
            return ok(map("status", "0", "msg", "请输入新密码"));
        }
        if (!pwd.equals(r.value("confirm_password"))) {
            return ok(map("status", "0", "msg", "两次输入的新密码不一致"));
        }
        m.addProperty(field, pwd);
        return ok(map("status", "1", "msg", "密码修改成功"));
    }

    /** Pay password set with an SMS code sent to the member's phone (login&op=send_code). */
    static Object setPayPassword(Req r) {
        JsonObject m = r.login();
        String pwd = r.need("pay_password", "请输入支付密码");
        if (!State.get().checkCode(r.value("cache_key"), str(m, "member_name"), r.value("identifying_code"))) {
            return Api.error("验证码错误");
        }
        m.addProperty("_pay_password", pwd);
        return ok(map("msg", "支付密码设置成功"));
    }
}
