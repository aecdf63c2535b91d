// Stand-in backend, act=oil: the card types sold per area (tables oil_areas,
// oil_types), the members' cards (oil_cards: oc_state "1" in review, "2" bound, "3" rejected; a
// card is reviewed and bound outside the app) and their top-ups from the balance (oil_recharges).
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class OilAct {

    private OilAct() {
    }

    static void register() {
        Routes.on("oil", "area_list", OilAct::areaList);
        Routes.on("oil", "type_list", OilAct::typeList);
        Routes.on("oil", "list", OilAct::list);
        Routes.on("oil", "check", OilAct::check);
        Routes.on("oil", "buy", OilAct::buy);
        Routes.on("oil", "modify", OilAct::buy);
        Routes.on("oil", "recharge", OilAct::recharge);
    }

    static Object areaList(Req r) {
        r.login();
        return ok(map("area_list", State.get().table("oil_areas")));
    }

    /** The card types sold in the area. */
    static Object typeList(Req r) {
        r.login();
        String area = r.need("area_id", "请选择地区");
        List<JsonObject> types = new ArrayList<>();
        for (JsonObject t : State.get().table("oil_types")) {
            if (area.equals(str(t, "card_area_id"))) {
                types.add(t);
            }
        }
        return ok(map("type_list", types));
    }

    /** The member's cards. */
    static Object list(Req r) {
        String member = str(r.login(), "member_id");
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject c : State.get().table("oil_cards")) {
            if (member.equals(str(c, "oc_member_id"))) {
                cards.add(c);
            }
        }
        return ok(map("list", cards));
    }

    /** The member's card of a type, or null. */
    private static JsonObject card(JsonObject member, String type) {
        for (JsonObject c : State.get().table("oil_cards")) {
            if (str(member, "member_id").equals(str(c, "oc_member_id")) && type.equals(str(c, "oc_type"))) {
                return c;
            }
        }
        return null;
    }

    /**
     * What the member may do with a card type: step 1 upgrade to VIP first, 2 apply, 3 in review,
     * 4 rejected (resubmit through op=modify), 5 bound and rechargeable, 6 bound, recharged at the station (type 2).
     */
    static Object check(Req r) {
        JsonObject m = r.login();
        String type = r.need("oc_type", "请选择油卡类型");
        JsonObject card = card(m, type);
        int step;
        String msg = null;
        if ("0".equals(str(m, "grade_id"))) {
            step = 1;
        } else if (card == null) {
            step = 2;
        } else if ("1".equals(str(card, "oc_state"))) {
            step = 3;
            msg = "您的申请正在审核中";
        } else if ("3".equals(str(card, "oc_state"))) {
            step = 4;
            msg = "审核未通过：" + str(card, "remark");
        } else {
            step = "2".equals(type) ? 6 : 5;
        }
        return ok(map("step", step, "card", card, "msg", msg));
    }

    /** op=buy applies for a card (VIP only, one per type); op=modify resubmits a rejected one. The card goes to review. */
    static Object buy(Req r) throws IOException {
        JsonObject m = r.login();
        if ("0".equals(str(m, "grade_id"))) {
            return Api.error("请先升级为VIP会员");
        }
        String type = r.need("oc_type", "请选择油卡类型");
        String name = r.need("idcard_name", "请输入姓名");
        String idcard = r.need("idcard_number", "请输入身份证号码");
        String mobile = r.need("mobile", "请输入手机号");
        String address = r.need("address", "请输入地址");
        JsonObject card = card(m, type);
        boolean modify = r.op.equals("modify");
        if (modify && (card == null || !"3".equals(str(card, "oc_state")))) {
            return Api.error("没有需要修改的申请");
        }
        if (!modify && card != null) {
            return Api.error("您已申请过该油卡");
        }
        String licence = r.save("driving_licence", "m/oil");
        if ("2".equals(type) && licence == null && (card == null || str(card, "oc_driving_licence") == null)) {
            return Api.error("请上传机动车行驶证照片");
        }
        State s = State.get();
        if (card == null) {
            String id = s.nextId("oil_cards", "oc_id");
            card = map("oc_id", id, "oc_sn", "OC" + System.currentTimeMillis() + id, "oc_type", type,
                    "oc_member_id", str(m, "member_id"), "oc_member_name", str(m, "member_name"),
                    "oc_amount", "0.00", "oc_card_number", "", "oc_add_time", String.valueOf(System.currentTimeMillis() / 1000));
            s.table("oil_cards").add(card);
        }
        card.addProperty("oc_state", "1");
        card.addProperty("oc_idcard_name", name);
        card.addProperty("oc_idcard_number", idcard);
        card.addProperty("oc_mobile", mobile);
        card.addProperty("oc_address", address);
        card.addProperty("remark", "");
        if (licence != null) {
            card.addProperty("oc_driving_licence", r.url("/data/upload/m/oil/" + licence));
        }
        return ok(map("oc_sn", str(card, "oc_sn")));
    }

    /**
     * Tops up a bound card from the balance (logged in the balance log); the member pays the amount at the
     * card type's discount of their province (else of the nationwide area, else in full).
     */
    static Object recharge(Req r) {
        JsonObject m = r.login();
        String type = r.need("oc_type", "请选择油卡");
        JsonObject card = card(m, type);
        if (card == null || !"2".equals(str(card, "oc_state"))) {
            return Api.error("该油卡尚未绑定，不能充值");
        }
        if (!"predeposit".equals(r.value("payment_code"))) {
            return Api.error("不支持的支付方式");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.need("amount", "请选择充值金额"));
        } catch (NumberFormatException e) {
            return Api.error("充值金额不正确");
        }
        if (amount.signum() <= 0) {
            return Api.error("充值金额不正确");
        }
        BigDecimal cost = amount.multiply(discount(m, type)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        PredepositAct.take(m, cost);
        PredepositAct.log(m, cost.negate(), "油卡充值" + amount.toPlainString() + "元");
        card.addProperty("oc_amount", new BigDecimal(str(card, "oc_amount")).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        State s = State.get();
        String id = s.nextId("oil_recharges", "ol_id");
        String sn = "OL" + System.currentTimeMillis() + id;
        s.table("oil_recharges").add(map("ol_id", id, "ol_sn", sn, "oc_id", str(card, "oc_id"), "member_id", str(m, "member_id"),
                "amount", amount.toPlainString(), "cost", cost.toPlainString(), "payment_code", "predeposit",
                "add_time", String.valueOf(System.currentTimeMillis() / 1000)));
        return ok(map("ol_sn", sn));
    }

    private static BigDecimal discount(JsonObject member, String type) {
        String area = str(member, "member_provinceid");
        String nationwide = null;
        for (JsonObject a : State.get().table("oil_areas")) {
            if (str(a, "area_name").contains("全国")) {
                nationwide = str(a, "area_id");
            }
        }
        JsonObject fallback = null;
        for (JsonObject t : State.get().table("oil_types")) {
            if (type.equals(str(t, "oc_type"))) {
                if (str(t, "card_area_id").equals(area)) {
                    return new BigDecimal(str(t, "card_discount"));
                }
                if (str(t, "card_area_id").equals(nationwide)) {
                    fallback = t;
                }
            }
        }
        return fallback == null ? BigDecimal.valueOf(100) : new BigDecimal(str(fallback, "card_discount"));
    }
}
