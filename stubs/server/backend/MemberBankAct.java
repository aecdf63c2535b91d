// Stand-in backend, act=member_bank: the bank names cards may be added for (table
// banks) and the member's own cards (table bank_cards; the full account number is the server's own,
// lists show its last four digits).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class MemberBankAct {

    private MemberBankAct() {
    }

    static void register() {
        Routes.on("member_bank", "bankList", MemberBankAct::bankList);
        Routes.on("member_bank", "addBank", MemberBankAct::addBank);
        Routes.on("member_bank", "myBankList", MemberBankAct::myBankList);
        Routes.on("member_bank", "delBank", MemberBankAct::delBank);
    }

    /** {bank_list: {bank_id: bank_name, ...}} (an object, in the table's order). */
    static Object bankList(Req r) {
        r.login();
        JsonObject names = new JsonObject();
        for (JsonObject b : State.get().table("banks")) {
            names.addProperty(str(b, "bank_id"), str(b, "bank_name"));
        }
        return ok(map("bank_list", names));
    }

    static Object addBank(Req r) {
        State s = State.get();
        JsonObject m = r.login();
        String type = r.need("card_type", "请选择卡片类型");
        String bank = r.need("bank_name", "请选择银行名称");
        String no = r.need("account_no", "请填写银行账号");
        if (!type.equals("1") && !type.equals("2")) {
            return Api.error("请选择卡片类型");
        }
        if (s.find("banks", "bank_name", bank) == null) {
            return Api.error("暂不支持" + bank);
        }
        if (!no.matches("\\d{12,19}")) {
            return Api.error("银行账号格式不正确");
        }
        for (JsonObject c : s.table("bank_cards")) {
            if (str(m, "member_id").equals(str(c, "member_id")) && no.equals(str(c, "_account_no"))) {
                return Api.error("该银行卡已添加");
            }
        }
        String id = s.nextId("bank_cards", "id");
        s.table("bank_cards").add(map("id", id, "member_id", str(m, "member_id"), "card_type", type,
                "bank_name", bank, "_account_no", no, "account_name", r.need("account_name", "请填写开户姓名"),
                "idcard", r.value("idcard"), "bank_mobile", r.value("bank_mobile"),
                "province_name", r.value("province_name"), "city_name", r.value("city_name"),
                "branch_name", r.value("branch_name")));
        return ok(map("id", id));
    }

    /** {bank_list: [{id, bank_name, account_no (last four digits), card_type}]} */
    static Object myBankList(Req r) {
        JsonObject m = r.login();
        List<JsonElement> cards = new ArrayList<>();
        for (JsonObject c : State.get().table("bank_cards")) {
            if (str(m, "member_id").equals(str(c, "member_id"))) {
                cards.add(map("id", str(c, "id"), "bank_name", str(c, "bank_name"), "account_no", tail(c),
                        "card_type", str(c, "card_type")));
            }
        }
        return ok(map("bank_list", cards));
    }

    static Object delBank(Req r) {
        JsonObject card = card(r.login(), r.value("id"));
        if (card == null) {
            return Api.error("银行卡不存在");
        }
        State.get().table("bank_cards").remove(card);
        return ok(map("id", str(card, "id")));
    }

    /** The member's card of this id, or null. */
    static JsonObject card(JsonObject member, String id) {
        JsonObject c = State.get().find("bank_cards", "id", id);
        return c != null && str(member, "member_id").equals(str(c, "member_id")) ? c : null;
    }

    /** The last four digits of the card's number. */
    static String tail(JsonObject card) {
        String no = str(card, "_account_no");
        return no.substring(Math.max(0, no.length() - 4));
    }
}
