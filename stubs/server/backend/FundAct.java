// Stand-in backend, act=fund: the charity fund's web page (no op) and
// fund&op=donate, a donation from the balance checked by the pay password. Donations: table "donations".
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class FundAct {

    private FundAct() {
    }

    static void register() {
        Routes.on("fund", "", FundAct::page);
        Routes.on("fund", "donate", FundAct::donate);
    }

    /** The fund's page: the sum raised, the number of donations, the last ones, and the member's own total. */
    static Object page(Req r) {
        List<JsonObject> all = State.get().table("donations");
        double sum = 0;
        double mine = 0;
        JsonObject m = r.member();
        StringBuilder last = new StringBuilder();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject d = all.get(i);
            double amount = d.get("amount").getAsDouble();
            sum += amount;
            if (m != null && str(m, "member_id").equals(str(d, "member_id"))) {
                mine += amount;
            }
            if (i >= all.size() - 5) {
                String name = str(d, "member_name");
                last.append("<li>").append(name.substring(0, 3)).append("****").append(name.substring(name.length() - 4))
                        .append(" 捐赠 ").append(str(d, "amount")).append(" 元</li>");
            }
        }
        return new Api.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>公益基金</title></head><body>"
                + "<h1>公益基金</h1><p>已筹善款：" + String.format(Locale.ROOT, "%.2f", sum) + " 元，共 " + all.size()
                + " 笔捐赠</p>" + (m == null ? "" : "<p>我的捐赠：" + String.format(Locale.ROOT, "%.2f", mine) + " 元</p>")
                + "<ul>" + last + "</ul></body></html>");
    }

    /** amount (whole yuan) from the balance (payment_code predeposit) with the pay password; answers fl_sn. */
    static Object donate(Req r) {
        State s = State.get();
        JsonObject m = r.login();
        int amount = r.integer("amount", 0);
        if (amount <= 0) {
            return Api.error("请输入捐赠金额");
        }
        if (!"predeposit".equals(r.value("payment_code"))) {
            return Api.error("不支持的支付方式");
        }
        if (str(m, "_pay_password") == null) {
            return Api.error("请先设置支付密码");
        }
        if (!str(m, "_pay_password").equals(r.value("password"))) {
            return Api.error("支付密码错误");
        }
        double balance = Double.parseDouble(str(m, "available_predeposit"));
        if (balance < amount) {
            return Api.error("余额不足");
        }
        m.addProperty("available_predeposit", String.format(Locale.ROOT, "%.2f", balance - amount));
        String sn = String.valueOf(System.currentTimeMillis()) + s.nextId("donations", "fl_id");
        s.table("donations").add(map("fl_id", s.nextId("donations", "fl_id"), "fl_sn", sn, "member_id", str(m, "member_id"),
                "member_name", str(m, "member_name"), "amount", String.format(Locale.ROOT, "%.2f", (double) amount),
                "add_time", String.valueOf(System.currentTimeMillis() / 1000)));
        return ok(map("fl_sn", sn));
    }
}
