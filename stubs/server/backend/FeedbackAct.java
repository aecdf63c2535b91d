// Stand-in backend, act=feedback: a member's "sell my car / house" lead (no op)
// and a store suggestion with an optional photo (op=store_lbs), kept in the "feedback" table.
package backend;

import com.google.gson.JsonObject;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class FeedbackAct {

    private FeedbackAct() {
    }

    static void register() {
        Routes.on("feedback", "", FeedbackAct::lead);
        Routes.on("feedback", "store_lbs", FeedbackAct::suggestion);
    }

    private static JsonObject add(Req r, String type, String content) {
        State s = State.get();
        JsonObject row = map("fb_id", s.nextId("feedback", "fb_id"), "fb_type", type, "member_id", str(r.login(), "member_id"),
                "content", content, "fb_time", String.valueOf(System.currentTimeMillis() / 1000));
        s.table("feedback").add(row);
        return row;
    }

    /** fb_type car_sale | house_sale with the seller's text. */
    static Object lead(Req r) {
        String type = r.value("fb_type");
        if (!"car_sale".equals(type) && !"house_sale".equals(type)) {
            return Api.error("类型错误");
        }
        add(r, type, r.need("content", "请填写信息"));
        return ok(map("msg", "提交成功，我们会尽快与您联系"));
    }

    /** phone, content and an optional image. */
    static Object suggestion(Req r) throws Exception {
        JsonObject row = add(r, "store_lbs", r.need("content", "请输入您的建议"));
        row.addProperty("phone", r.value("phone"));
        row.addProperty("image", r.save("image", "m/feedback"));
        return ok(map("msg", "提交成功，感谢您的建议"));
    }
}
