// Stand-in backend: the handler type and the envelope helpers of the backend API (HTTP 200 always,
// {code:200, datas:{...}}, a business error as datas.error, no error key on success, hasmore as boolean).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public final class Api {

    private Api() {
    }

    /** One act/op (or path). Returns a JSON object (see ok/error/page), an Html page, a File, or null (404). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler: answered as the business error {code:200, datas:{error:message}}. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** An HTML page answer. */
    public static final class Html {
        final String text;

        public Html(String text) {
            this.text = text;
        }
    }

    /** {code:200, datas:{}} */
    public static JsonObject ok() {
        return ok(new JsonObject());
    }

    /** {code:200, datas: datas} (datas: a JsonObject, a Map or a bean; null values are left out). */
    public static JsonObject ok(Object datas) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("datas", Server.GSON.toJsonTree(datas));
        return o;
    }

    /** {code:200, datas:{error:text}} */
    public static JsonObject error(String text) {
        return ok(map("error", text));
    }

    /** A JSON object from name/value pairs: map("key", k, "member_info", m); null values are left out. */
    public static JsonObject map(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], Server.GSON.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    /**
     * One page of a list: request `page` = page size (default 10), `curpage` = 1-based page;
     * answers {code:200, hasmore:bool, page_total:n, datas:{listKey:[...]}}. Add further datas fields
     * with data(result).add(...).
     */
    public static JsonObject page(Req r, String listKey, List<? extends JsonElement> all) {
        int size = Math.max(1, r.integer("page", 10));
        int cur = Math.max(1, r.integer("curpage", 1));
        JsonArray slice = new JsonArray();
        for (int i = (cur - 1) * size; i < Math.min(all.size(), cur * size); i++) {
            slice.add(all.get(i));
        }
        JsonObject o = ok(map(listKey, slice));
        o.addProperty("hasmore", cur * size < all.size());
        o.addProperty("page_total", (all.size() + size - 1) / size);
        return o;
    }

    /** The datas object of an answer made by ok/page. */
    public static JsonObject data(JsonObject answer) {
        return answer.getAsJsonObject("datas");
    }

    /** A string field of a state object, or null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
