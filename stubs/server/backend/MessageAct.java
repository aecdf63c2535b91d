// Stand-in backend, act=message: my_list (the latest message of each type) and list
// (one type, newest first, paged; the rows listed count as read). Table "messages", to_member_id = member.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class MessageAct {

    private MessageAct() {
    }

    static void register() {
        Routes.on("message", "my_list", MessageAct::myList);
        Routes.on("message", "list", MessageAct::list);
    }

    /** The member's messages, newest (highest message_id) first. */
    private static List<JsonObject> messages(JsonObject member) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : State.get().table("messages")) {
            if (str(member, "member_id").equals(str(o, "to_member_id"))) {
                out.add(o);
            }
        }
        out.sort((a, b) -> Long.compare(Long.parseLong(str(b, "message_id")), Long.parseLong(str(a, "message_id"))));
        return out;
    }

    static Object myList(Req r) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject o : messages(r.login())) {
            latest.putIfAbsent(str(o, "message_type"), State.open(o));
        }
        return ok(map("my_list", new ArrayList<>(latest.values())));
    }

    static Object list(Req r) {
        String type = r.need("type", "请选择消息类型");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : messages(r.login())) {
            if (type.equals(str(o, "message_type"))) {
                rows.add(o);
            }
        }
        List<JsonElement> copies = new ArrayList<>();
        for (JsonObject o : rows) {
            copies.add(State.open(o));
        }
        JsonObject answer = Api.page(r, "message_list", copies);
        for (JsonElement e : Api.data(answer).getAsJsonArray("message_list")) {
            State.get().find("messages", "message_id", str(e.getAsJsonObject(), "message_id")).addProperty("message_open", "1");
        }
        return answer;
    }
}
