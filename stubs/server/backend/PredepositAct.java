// Stand-in backend, act=predeposit: the member's balance (available_predeposit).
// recharge_add opens a top-up order to be paid through Alipay/WeChat (the payment itself happens
// outside, the order stays unpaid here), pd_cash_add withdraws to one of the member's cards,
// pd_log_list pages the balance log, transfer_add moves balance to another member (or to a store's
// owner), upgrade buys the VIP grade from the balance.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class PredepositAct {

    private PredepositAct() {
    }

    static void register() {
        Routes.on("predeposit", "recharge_add", PredepositAct::rechargeAdd);
        Routes.on("predeposit", "pd_cash_add", PredepositAct::cashAdd);
        Routes.on("predeposit", "pd_log_list", PredepositAct::logList);
        Routes.on("predeposit", "transfer_add", PredepositAct::transferAdd);
        Routes.on("predeposit", "upgrade", PredepositAct::upgrade);
    }

    /** A top-up order for a payment method of member_payment; its pay parameters go to the client's pay SDK. */
    static Object rechargeAdd(Req r) {
        State s = State.get();
        JsonObject m = r.login();
        BigDecimal amount = amount(r, "pdr_amount", "请输入充值金额");
        JsonObject payment = s.find("payments", "payment_code", r.value("payment_code"));
        if (payment == null) {
            return Api.error("请选择支付方式");
        }
        String sn = sn();
        s.table("recharges").add(map("pdr_id", s.nextId("recharges", "pdr_id"), "pdr_sn", sn,
                "pdr_member_id", str(m, "member_id"), "pdr_amount", amount.toPlainString(),
                "pdr_payment_code", str(payment, "payment_code"), "pdr_payment_state", "0", "pdr_add_time", now()));
        return ok(map("pdr_sn", sn, "notify_url", r.url("/m/payment/" + str(payment, "payment_code") + "/notify_url.php"),
                "payment_info", payment.get("_config")));
    }

    /** Withdrawal to one of the member's cards: the amount leaves the balance for freeze_predeposit. */
    static Object cashAdd(Req r) {
        State s = State.get();
        JsonObject m = r.login();
        BigDecimal amount = amount(r, "pdc_amount", "请输入提现金额");
        JsonObject card = MemberBankAct.card(m, r.value("card_id"));
        if (card == null) {
            return Api.error("请选择银行卡");
        }
        checkPayPassword(r, m);
        take(m, amount);
        add(m, "freeze_predeposit", amount);
        s.table("cash_withdrawals").add(map("pdc_id", s.nextId("cash_withdrawals", "pdc_id"), "pdc_sn", sn(),
                "pdc_member_id", str(m, "member_id"), "pdc_amount", amount.toPlainString(),
                "pdc_bank_name", str(card, "bank_name"), "pdc_bank_no", str(card, "_account_no"),
                "pdc_bank_user", str(card, "account_name"), "pdc_payment_state", "0", "pdc_add_time", now()));
        log(m, amount.negate(), "提现到" + str(card, "bank_name") + "（尾号" + MemberBankAct.tail(card) + "）");
        return ok(map("pdc_amount", amount.toPlainString()));
    }

    /** The member's balance log, newest first. */
    static Object logList(Req r) {
        JsonObject m = r.login();
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject o : State.get().table("pd_log")) {
            if (str(m, "member_id").equals(str(o, "lg_member_id"))) {
                rows.add(0, map("add_time", str(o, "lg_add_time"), "lg_av_amount", str(o, "lg_av_amount"),
                        "lg_desc", str(o, "lg_desc")));
            }
        }
        return Api.page(r, "pd_log_list", rows);
    }

    /**
     * Balance to another account: pdt_to_member_name is the payee's phone (the SMS code sent to the
     * payer's phone comes with it), or a store id (paying a store from its goods page, no SMS code).
     */
    static Object transferAdd(Req r) {
        State s = State.get();
        JsonObject m = r.login();
        BigDecimal amount = amount(r, "pdt_amount", "请输入转账金额");
        String to = r.need("pdt_to_member_name", "请输入对方账号");
        JsonObject payee = s.memberByPhone(to);
        JsonObject store = payee == null ? s.find("stores", "store_id", to) : null;
        if (store != null) {
            payee = s.find("members", "member_id", str(store, "member_id"));
        }
        if (payee == null) {
            return Api.error("对方账号不存在");
        }
        if (str(payee, "member_id").equals(str(m, "member_id"))) {
            return Api.error("不能转账给自己");
        }
        checkPayPassword(r, m);
        if (store == null && !s.checkCode(r.value("cache_key"), str(m, "member_name"), r.value("identifying_code"))) {
            return Api.error("验证码错误");
        }
        take(m, amount);
        add(payee, "available_predeposit", amount);
        String remark = r.value("pdt_remark") == null ? "" : "（" + r.value("pdt_remark") + "）";
        s.table("transfers").add(map("pdt_id", s.nextId("transfers", "pdt_id"), "pdt_sn", sn(),
                "pdt_member_id", str(m, "member_id"), "pdt_to_member_id", str(payee, "member_id"),
                "pdt_amount", amount.toPlainString(), "pdt_remark", r.value("pdt_remark"), "pdt_add_time", now()));
        log(m, amount.negate(), "转账给" + str(payee, "member_name") + remark);
        log(payee, amount, "收到" + str(m, "member_name") + "的转账" + remark);
        return ok(map("msg", "转账成功", "pdt_amount", amount.toPlainString()));
    }

    /** Buys the grade grade_id (table grades) from the balance. */
    static Object upgrade(Req r) {
        State s = State.get();
        JsonObject m = r.login();
        JsonObject grade = s.find("grades", "grade_id", r.value("grade_id"));
        if (grade == null) {
            return Api.error("会员等级不存在");
        }
        if (!"predeposit".equals(r.value("payment_code"))) {
            return Api.error("请用余额支付");
        }
        if (!"0".equals(str(m, "grade_id"))) {
            return Api.error("您已经是" + str(m, "grade_name"));
        }
        take(m, new BigDecimal(str(grade, "grade_price")));
        m.addProperty("grade_id", str(grade, "grade_id"));
        m.addProperty("grade_name", str(grade, "grade_name"));
        log(m, new BigDecimal(str(grade, "grade_price")).negate(), "升级为" + str(grade, "grade_name"));
        return ok(map("status", "1", "pu_sn", sn()));
    }

    /** A positive amount parameter, else the business error. */
    static BigDecimal amount(Req r, String name, String missing) {
        try {
            BigDecimal a = new BigDecimal(r.need(name, missing));
            if (a.signum() > 0) {
                return a.setScale(2, RoundingMode.DOWN);
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        throw new Api.Fail("金额必须大于0");
    }

    /** The request's `password` must be the member's pay password. */
    static void checkPayPassword(Req r, JsonObject m) {
        if (!r.need("password", "请输入支付密码").equals(str(m, "_pay_password"))) {
            throw new Api.Fail("支付密码错误");
        }
    }

    /** Takes the amount from the member's balance, or fails when it is short. */
    static void take(JsonObject m, BigDecimal amount) {
        if (money(m, "available_predeposit").compareTo(amount) < 0) {
            throw new Api.Fail("余额不足");
        }
        add(m, "available_predeposit", amount.negate());
    }

    static void add(JsonObject m, String field, BigDecimal amount) {
        m.addProperty(field, money(m, field).add(amount).setScale(2, RoundingMode.DOWN).toPlainString());
    }

    static BigDecimal money(JsonObject m, String field) {
        return str(m, field) == null ? BigDecimal.ZERO : new BigDecimal(str(m, field));
    }

    /** A row of the member's balance log. */
    static void log(JsonObject m, BigDecimal amount, String desc) {
        State s = State.get();
        s.table("pd_log").add(map("lg_id", s.nextId("pd_log", "lg_id"), "lg_member_id", str(m, "member_id"),
                "lg_av_amount", amount.toPlainString(), "lg_desc", desc, "lg_add_time", now()));
    }

    /** Now as the server writes times in its logs. */
    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date());
    }

    /** An order number: time and a running digit group. */
    static String sn() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + State.digits(4);
    }
}
