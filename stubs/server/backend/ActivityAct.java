// Stand-in backend, act=activity: projects of every type (member activities, car/house
// half-price, motor homes, crowdfunding, insurance, houses) in the table "projects", the screens' banner
// and section blocks in "home_list" (a row shows on the screens of the project types in "_types", at the
// positions in "position"),
// filter options in "properties" (areas are the cities of "areas"), bookings in "project_apply".
// A booking pays price x quantity from the member's balance.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class ActivityAct {

    /** The list ops (op = project type); any other op answers an empty list. */
    static final String[] LIST_TYPES = {"car_half_price", "house_half_price", "buy_lift", "lease_lift", "camping_lift",
            "car_crowd_funding", "yacht_crowd_funding", "camping_crowd_funding", "fund_crowd_funding",
            "fund", "driving", "party", "meeting"};

    private ActivityAct() {
    }

    static void register() {
        Routes.on("activity", "home_list", ActivityAct::homeList);
        Routes.on("activity", "property_list", ActivityAct::propertyList);
        for (String type : LIST_TYPES) {
            Routes.on("activity", type, ActivityAct::list);
        }
        Routes.on("activity", "", ActivityAct::list);
        Routes.on("activity", "baoxian", ActivityAct::baoxian);
        Routes.on("activity", "fang", ActivityAct::fang);
        Routes.on("activity", "detail", ActivityAct::detail);
        Routes.on("activity", "apply", ActivityAct::apply);
        Routes.on("activity", "view", ActivityAct::view);
    }

    /** The blocks of one screen position: rows whose _types hold project_type and whose positions hold position. */
    static Object homeList(Req r) {
        String type = r.value("project_type");
        String position = String.valueOf(r.integer("position", 1));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : State.get().table("home_list")) {
            if (type != null && Arrays.asList(str(o, "_types").split(",")).contains(type)
                    && Arrays.asList(str(o, "position").split(",")).contains(position)) {
                JsonObject item = State.open(o);
                item.addProperty("project_type", type);
                rows.add(item);
            }
        }
        return ok(map("home_list", rows));
    }

    /** {area_list (cities), cate_list, company_list, class_list} of a project type. */
    static Object propertyList(Req r) {
        String type = r.value("project_type");
        JsonObject p = new JsonObject();
        List<JsonObject> areas = new ArrayList<>();
        for (JsonObject a : State.get().table("areas")) {
            if ("2".equals(str(a, "area_deep"))) {
                areas.add(map("area_id", str(a, "area_id"), "area_name", str(a, "area_name")));
            }
        }
        p.add("area_list", Server.GSON.toJsonTree(areas));
        for (String list : new String[]{"cate", "company", "class"}) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject o : State.get().table("properties")) {
                if (list.equals(str(o, "list")) && str(o, "project_type").equals(type)) {
                    items.add(map(list + "_id", str(o, "id"), list + "_name", str(o, "name")));
                }
            }
            p.add(list + "_list", Server.GSON.toJsonTree(items));
        }
        return ok(map("property_list", p));
    }

    /** op = project type: filtered by area_id, company_id, cate_id and project_name, sorted by sort_time then sort_join, paged. */
    static Object list(Req r) {
        List<JsonObject> rows = projects(r, r.op);
        Comparator<JsonObject> order = null;
        if (r.value("sort_time") != null) {
            order = by("project_start_time", "asc".equals(r.value("sort_time")));
        }
        if (r.value("sort_join") != null) {
            Comparator<JsonObject> join = by("apply_count", "asc".equals(r.value("sort_join")));
            order = order == null ? join : order.thenComparing(join);
        }
        if (order != null) {
            rows.sort(order);
        }
        return Api.page(r, "project_list", rows);
    }

    /** Insurance products, filtered by class_id (projects() filters cate_id, company_id and area_id). */
    static Object baoxian(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : projects(r, "baoxian")) {
            if (same(r, "class_id", o, "project_class_id")) {
                rows.add(o);
            }
        }
        return Api.page(r, "project_list", rows);
    }

    /** Houses (type fang), searched by keyword. */
    static Object fang(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        String keyword = r.value("keyword");
        for (JsonObject o : projects(r, "fang")) {
            if (keyword == null || str(o, "project_name").contains(keyword)) {
                rows.add(o);
            }
        }
        return Api.page(r, "project_list", rows);
    }

    static Object detail(Req r) {
        JsonObject row = State.get().find("projects", "project_id", r.value("project_id"));
        if (row == null) {
            return Api.error("项目不存在");
        }
        return ok(map("detail", project(row, r)));
    }

    /**
     * Books a project for the session's member: once per member (insurance any number of times), only
     * while it runs and has places; price x quantity is paid from the balance.
     */
    static Object apply(Req r) {
        State s = State.get();
        JsonObject m = r.login();
        JsonObject p = s.find("projects", "project_id", r.need("project_id", "请选择项目"));
        if (p == null) {
            return Api.error("项目不存在");
        }
        String id = str(p, "project_id");
        boolean insurance = "baoxian".equals(str(p, "project_type"));
        if (!insurance && applied(m, id)) {
            return Api.error("您已预订过该项目");
        }
        if (num(p, "project_state") != 1) {
            return Api.error("该项目已结束");
        }
        int count = (int) num(p, "apply_count");
        int limit = (int) num(p, "project_limit_person");
        if (limit > 0 && count >= limit) {
            return Api.error("名额已满");
        }
        int quantity = Math.max(1, r.integer("quantity", 1));
        double amount = num(p, "project_price") * quantity;
        double balance = Double.parseDouble(str(m, "available_predeposit"));
        if (balance < amount) {
            return Api.error("余额不足");
        }
        m.addProperty("available_predeposit", String.format(Locale.ROOT, "%.2f", balance - amount));
        p.addProperty("apply_count", count + 1);
        p.addProperty("apply_amount", String.format(Locale.ROOT, "%.2f", num(p, "apply_amount") + amount));
        s.table("project_apply").add(map("apply_id", s.nextId("project_apply", "apply_id"), "project_id", id,
                "project_name", str(p, "project_name"), "member_id", str(m, "member_id"),
                "member_name", str(m, "member_name"), "apply_remark", r.value("apply_remark"),
                "quantity", String.valueOf(quantity), "amount", String.format(Locale.ROOT, "%.2f", amount),
                "add_time", String.valueOf(System.currentTimeMillis() / 1000)));
        return ok(map("msg", str(p, "project_type").endsWith("crowd_funding") ? "支持成功" : "预订成功"));
    }

    /** The project's web page (op=view): its facts, and links to the app's phoneCall / navigation bridge. */
    static Object view(Req r) {
        JsonObject p = State.get().find("projects", "project_id", r.value("project_id"));
        if (p == null) {
            return new Api.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>项目不存在</p></body></html>");
        }
        String nav = "{&quot;origin&quot;:&quot;&quot;,&quot;dist&quot;:&quot;" + str(p, "project_address") + "&quot;}";
        return new Api.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(p, "project_name")
                + "</title></head><body><h1>" + str(p, "project_name") + "</h1><img src=\"" + str(p, "project_pic")
                + "\"/><p>" + str(p, "project_desc") + "</p><p>价格：" + str(p, "project_price") + "元</p>"
                + "<p><a href=\"javascript:android_userInterface.phoneCall('" + str(p, "project_phone") + "')\">"
                + str(p, "project_phone") + "</a></p><p><a href=\"javascript:android_userInterface.navigation('"
                + nav + "')\">" + str(p, "project_address") + "</a></p>" + str(p, "project_content") + "</body></html>");
    }

    /** The projects of a type (as the member sees them) in the area area_id, of company_id and cate_id, and matching project_name. */
    private static List<JsonObject> projects(Req r, String type) {
        List<JsonObject> rows = new ArrayList<>();
        String name = r.value("project_name");
        for (JsonObject o : State.get().table("projects")) {
            if (type.equals(str(o, "project_type")) && inArea(str(o, "_area_id"), r.value("area_id"))
                    && same(r, "company_id", o, "_company_id") && same(r, "cate_id", o, "_cate_id")
                    && (name == null || str(o, "project_name").contains(name))) {
                rows.add(project(o, r));
            }
        }
        return rows;
    }

    /** What the app sees of a project: allow_apply for the session's member, progress, distance. */
    private static JsonObject project(JsonObject row, Req r) {
        JsonObject o = State.open(row);
        JsonObject m = r.member();
        boolean booked = m != null && !"baoxian".equals(str(row, "project_type"))
                && applied(m, str(row, "project_id"));
        o.addProperty("allow_apply", booked ? 0 : 1);
        double count = num(row, "apply_count");
        o.addProperty("project_apply_count", String.valueOf((int) count));
        double goal = num(row, "project_limit_amount");
        double persons = num(row, "project_limit_person");
        o.addProperty("percent", (float) (goal > 0 ? num(row, "apply_amount") * 100 / goal
                : persons > 0 ? count * 100 / persons : 0));
        double lat = parse(r.value("lat"));
        double lng = parse(r.value("lng"));
        if ((lat != 0 || lng != 0) && row.has("_lat")) {
            o.addProperty("range", String.format(Locale.ROOT, "%.1fkm", km(lat, lng, num(row, "_lat"), num(row, "_lng"))));
        }
        return o;
    }

    /** A numeric field of a row; 0 when the row has none. */
    private static double num(JsonObject row, String field) {
        return parse(str(row, field));
    }

    private static boolean applied(JsonObject member, String projectId) {
        for (JsonObject a : State.get().table("project_apply")) {
            if (projectId.equals(str(a, "project_id")) && str(member, "member_id").equals(str(a, "member_id"))) {
                return true;
            }
        }
        return false;
    }

    /** Is the area (or one of its parents in "areas") the wanted one? No wanted area: any. */
    private static boolean inArea(String area, String wanted) {
        while (wanted != null && area != null && !area.equals(wanted)) {
            JsonObject a = State.get().find("areas", "area_id", area);
            area = a == null ? null : str(a, "area_parent_id");
        }
        return wanted == null || area != null;
    }

    private static boolean same(Req r, String param, JsonObject row, String field) {
        return r.value(param) == null || r.value(param).equals(str(row, field));
    }

    private static Comparator<JsonObject> by(String field, boolean asc) {
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> num(o, field));
        return asc ? c : c.reversed();
    }

    private static double parse(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
