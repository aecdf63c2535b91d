// Stand-in backend, act=member_points: the member's points log (table
// points_log, member_points), the commission log (table points_inviter_log, member_points_inviter)
// and turning commission into points. Lists are newest first; the client shows their row 0 as a
// header of its own.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class MemberPointsAct {

    private MemberPointsAct() {
    }

    static void register() {
        Routes.on("member_points", "points_log", r -> log(r, "points_log", "member_points_list"));
        Routes.on("member_points", "points_inviter_log", r -> log(r, "points_inviter_log", "member_points_inviter_list"));
        Routes.on("member_points", "inviter2points", MemberPointsAct::inviterToPoints);
    }

    static Object log(Req r, String table, String listKey) {
        JsonObject m = r.login();
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject o : State.get().table(table)) {
            if (str(m, "member_id").equals(str(o, "pl_memberid"))) {
                rows.add(0, map("pl_addtime", str(o, "pl_addtime"), "pl_points", str(o, "pl_points"),
                        "pl_desc", str(o, "pl_desc")));
            }
        }
        return Api.page(r, listKey, rows);
    }

    /** distill_amount (a whole number) of commission into points, with the pay password. */
    static Object inviterToPoints(Req r) {
        JsonObject m = r.login();
        int n;
        try {
            n = Integer.parseInt(r.need("distill_amount", "请输入金额"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n <= 0) {
            return Api.error("金额必须大于0");
        }
        PredepositAct.checkPayPassword(r, m);
        int commission = Integer.parseInt(str(m, "member_points_inviter") == null ? "0" : str(m, "member_points_inviter"));
        if (commission < n) {
            return Api.error("佣金不足");
        }
        m.addProperty("member_points_inviter", String.valueOf(commission - n));
        m.addProperty("member_points", String.valueOf(Integer.parseInt(str(m, "member_points")) + n));
        add(m, "points_inviter_log", "-" + n, "转为积分");
        add(m, "points_log", String.valueOf(n), "佣金转入");
        return ok();
    }

    static void add(JsonObject m, String table, String points, String desc) {
        State s = State.get();
        s.table(table).add(map("pl_id", s.nextId(table, "pl_id"), "pl_memberid", str(m, "member_id"),
                "pl_points", points, "pl_desc", desc, "pl_addtime", PredepositAct.now()));
    }
}
