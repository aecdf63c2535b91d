// Stand-in backend, act=login: login, check_phone, send_code, register, getpasswd, getpaywd.
// SMS codes and passwords go to State's SMS outbox.
package backend;

import com.google.gson.JsonObject;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class LoginAct {

    private LoginAct() {
    }

    static void register() {
        Routes.on("login", "", LoginAct::login);
        Routes.on("login", "check_phone", LoginAct::checkPhone);
        Routes.on("login", "send_code", LoginAct::sendCode);
        Routes.on("login", "register", LoginAct::register);
        Routes.on("login", "getpasswd", LoginAct::newPassword);
        Routes.on("login", "getpaywd", LoginAct::newPassword);
    }

    /** {key, member_info} for a right phone/password. */
    static Object login(Req r) {
        State s = State.get();
        JsonObject m = s.memberByPhone(r.need("mobile_phone", "请输入手机号"));
        String pwd = r.need("password", "请输入密码");
        if (m == null || !pwd.equals(str(m, "_password"))) {
            return Api.error("用户名或密码错误");
        }
        return ok(map("key", s.openSession(m), "member_info", s.memberInfo(m)));
    }

    /** Registration step 1: datas.code success|exist|out_times|error|empty; the cache key in cache_key. */
    static Object checkPhone(Req r) {
        State s = State.get();
        String phone = r.value("mobile_phone");
        if (phone == null) {
            return ok(map("code", "empty", "msg", "请输入手机号"));
        }
        if (!phone.matches("1\\d{10}")) {
            return ok(map("code", "error", "msg", "手机号格式不正确"));
        }
        if (s.memberByPhone(phone) != null) {
            return ok(map("code", "exist", "msg", "该手机号已注册"));
        }
        if (s.codesSent(phone) >= 3) {
            return ok(map("code", "out_times", "msg", "验证码发送已达3次"));
        }
        String cacheKey = s.sendCode(phone);
        return ok(map("code", "success", "msg", "验证码已发送", "cache_key", cacheKey));
    }

    /** A code to a registered phone (forgotten password, pay password, transfers). */
    static Object sendCode(Req r) {
        State s = State.get();
        String phone = r.need("mobile_phone", "请输入手机号");
        if (s.memberByPhone(phone) == null) {
            return Api.error("该手机号未注册");
        }
        return ok(map("code", "success", "cache_key", s.sendCode(phone)));
    }

    /** Creates the member; the login password goes out by SMS. invite_code is the inviter's phone. */
    static Object register(Req r) {
        State s = State.get();
        String phone = r.need("mobile_phone", "请输入手机号");
        if (s.memberByPhone(phone) != null) {
            return Api.error("该手机号已注册");
        }
        JsonObject inviter = null;
        if (r.value("invite_code") != null) {
            inviter = s.memberByPhone(r.value("invite_code"));
            if (inviter == null) {
                return Api.error("推荐人手机号未注册");
            }
        }
        if (!s.checkCode(r.value("cache_key"), phone, r.value("identifying_code"))) {
            return Api.error("验证码错误");
        }
        String password = State.digits(6);
        JsonObject m = map("member_id", s.nextId("members", "member_id"), "member_name", phone,
                "member_mobile", phone, "_password", password,
                "member_provinceid", r.value("member_province"), "member_cityid", r.value("member_city"),
                "member_areaid", r.value("member_region"), "inviter_id", inviter == null ? null : str(inviter, "member_id"),
                "available_predeposit", "0.00", "available_rc_balance", "0.00", "member_points", "0",
                "yestoday_redeemable", "0", "grade_id", "0", "grade_name", "普通会员", "is_store", "0",
                "store_audit", "0", "is_sign", "0", "member_time", String.valueOf(System.currentTimeMillis() / 1000));
        s.table("members").add(m);
        s.sms(phone, "注册成功，您的登录密码：" + password);
        return ok(map("member_info", s.memberInfo(m)));
    }

    /** getpasswd / getpaywd: a new login / pay password, checked by the SMS code, sent by SMS. */
    static Object newPassword(Req r) {
        State s = State.get();
        String phone = r.need("mobile_phone", "请输入手机号");
        JsonObject m = s.memberByPhone(phone);
        if (m == null) {
            return Api.error("该手机号未注册");
        }
        if (!s.checkCode(r.value("cache_key"), phone, r.value("identifying_code"))) {
            return Api.error("验证码错误");
        }
        boolean pay = r.op.equals("getpaywd");
        String password = State.digits(6);
        m.addProperty(pay ? "_pay_password" : "_password", password);
        s.sms(phone, (pay ? "您的新支付密码：" : "您的新登录密码：") + password);
        return ok(map("mobile_phone", phone, "new_password", password));
    }
}
