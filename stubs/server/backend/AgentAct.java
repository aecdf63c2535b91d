// Stand-in backend, act=agent: feedback, an application to become an agent
// (multipart: content and the photo "image"), stored in the table agent_apply. The answer's datas is
// a text (the app shows it in a dialog).
package backend;

import com.google.gson.JsonObject;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class AgentAct {

    private AgentAct() {
    }

    static void register() {
        Routes.on("agent", "feedback", AgentAct::feedback);
    }

    static Object feedback(Req r) throws Exception {
        JsonObject m = r.login();
        String content = r.need("content", "请填写申请内容");
        State s = State.get();
        JsonObject row = map("id", s.nextId("agent_apply", "id"), "member_id", str(m, "member_id"),
                "content", content, "image", r.save("image", "m/agent"),
                "add_time", String.valueOf(System.currentTimeMillis() / 1000));
        s.table("agent_apply").add(row);
        return ok("您的代理商申请已提交，我们会尽快与您联系");
    }
}
