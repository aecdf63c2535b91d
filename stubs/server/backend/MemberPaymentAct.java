// Stand-in backend, act=member_payment: the payment methods a top-up may use
// (table payments; their names are the ones the client compares, 支付宝 and 微信).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class MemberPaymentAct {

    private MemberPaymentAct() {
    }

    static void register() {
        Routes.on("member_payment", "payment_list", MemberPaymentAct::paymentList);
    }

    static Object paymentList(Req r) {
        r.login();
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject p : State.get().table("payments")) {
            list.add(map("payment_code", str(p, "payment_code"), "payment_name", str(p, "payment_name")));
        }
        return ok(map("payment_list", list));
    }
}
