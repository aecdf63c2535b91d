// Stand-in backend, act=coupons: the member's e-coupons (usable / used) and
// a merchant redeeming a customer's coupon by its SN and the customer's phone.
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class CouponsAct {

    private CouponsAct() {
    }

    static void register() {
        Routes.on("coupons", "", CouponsAct::list);
        Routes.on("coupons", "use", CouponsAct::use);
    }

    /** {list}: the session member's coupons; useable 1 the unused ones (state "0"), 2 the used ones. */
    static Object list(Req r) {
        String me = str(r.login(), "member_id");
        String useable = r.value("useable");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : State.get().table("coupons")) {
            boolean unused = "0".equals(str(c, "state"));
            if (me.equals(str(c, "member_id"))
                    && (!"1".equals(useable) || unused) && (!"2".equals(useable) || !unused)) {
                list.add(State.open(c));
            }
        }
        return ok(map("list", list));
    }

    /** A store redeems the unused, unexpired coupon `sn` of the member whose phone is `mobile`. */
    static Object use(Req r) {
        JsonObject store = r.login();
        if (!"1".equals(str(store, "is_store"))) {
            return Api.error("只有商家可以核销电子券");
        }
        String sn = r.need("sn", "请输入电子券编号");
        String mobile = r.need("mobile", "请输入会员手机号");
        JsonObject c = State.get().find("coupons", "sn", sn);
        if (c == null) {
            return Api.error("电子券不存在");
        }
        if (!mobile.equals(str(c, "member_name"))) {
            return Api.error("电子券与会员手机号不符");
        }
        if (!"0".equals(str(c, "state"))) {
            return Api.error("该电子券已使用");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (str(c, "to_date") != null && str(c, "to_date").compareTo(today) < 0) {
            return Api.error("该电子券已过期");
        }
        c.addProperty("state", "1");
        c.addProperty("use_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.addProperty("_store_member_id", str(store, "member_id"));
        return ok(map("msg", "核销成功：" + str(c, "denomination") + "元电子券"));
    }
}
