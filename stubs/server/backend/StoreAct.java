// Stand-in backend, act=store: a merchant's own store (info, lbs_edit,
// lbs_services_edit, del_image), the store categories, the merchant application (joinin), the legacy
// store list and a store's web page (view). Stores live in the "stores" table, each owned by a member
// whose store_id points at it; uploaded pictures are kept as file names under m/store_joinin and
// answered as URLs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class StoreAct {

    static final String UPLOADS = "m/store_joinin";
    private static final String[] PICTURES = {"live_store_logo", "store_avatar",
            "banner_1", "banner_2", "banner_3", "banner_4", "banner_5"};

    private StoreAct() {
    }

    static void register() {
        Routes.on("store", "info", StoreAct::info);
        Routes.on("store", "lbs_edit", StoreAct::lbsEdit);
        Routes.on("store", "lbs_services_edit", StoreAct::servicesEdit);
        Routes.on("store", "del_image", StoreAct::delImage);
        Routes.on("store", "lbs_cate_list", r -> ok(map("cate_list", State.get().table("store_lbs_cates"))));
        Routes.on("store", "joinin", StoreAct::joinin);
        Routes.on("store", "list", StoreAct::list);
        Routes.on("store", "view", StoreAct::page);
    }

    /** The session member's store; fails for a member who is not a store. */
    static JsonObject myStore(Req r) {
        JsonObject m = r.login();
        JsonObject store = "1".equals(str(m, "is_store")) ? State.get().find("stores", "store_id", str(m, "store_id")) : null;
        if (store == null) {
            throw new Api.Fail("您还不是商家");
        }
        return store;
    }

    /** A picture field as the app loads it: an uploaded file name becomes its URL on this host. */
    static String picture(Req r, String value) {
        return value == null || value.startsWith("http") ? value : r.url("/data/upload/" + UPLOADS + "/" + value);
    }

    /**
     * What the app sees of a store (Store and ItemForStoreList fields): pictures as URLs, goods_list
     * (always an array), and distance in km from the request's lat/lng when it sends a location.
     */
    static JsonObject view(Req r, JsonObject store, List<JsonObject> goods) {
        JsonObject o = State.open(store);
        for (String p : PICTURES) {
            if (o.has(p)) {
                o.addProperty(p, picture(r, str(o, p)));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : goods) {
            list.add(StoreLbsGoodsAct.view(r, g, null));
        }
        o.add("goods_list", list);
        double km = distance(r, store);
        if (km >= 0) {
            o.addProperty("distance", String.format(Locale.US, "%.2f", km));
        }
        return o;
    }

    /** Km from the request's lat/lng to the store; -1 when the request has no location. */
    static double distance(Req r, JsonObject store) {
        double lat = number(r.value("lat"));
        double lng = number(r.value("lng"));
        if (lat == 0 && lng == 0) {
            return -1;
        }
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(number(str(store, "store_lat")));
        double dla = la2 - la1, dlo = Math.toRadians(number(str(store, "store_lng")) - lng);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The member's own store, or the store of the store_id in the query (a store's page). */
    static Object info(Req r) {
        JsonObject store = r.value("store_id") == null ? myStore(r) : State.get().find("stores", "store_id", r.value("store_id"));
        if (store == null) {
            return Api.error("商家不存在");
        }
        return ok(map("store_info", view(r, store, new ArrayList<>())));
    }

    /**
     * Saves the fields the request carries: the store profile (live_* names, live_store_logo file) or
     * the mall data (province_id.., store_address, store_phone, store_avatar and banner_1..5 files).
     */
    static Object lbsEdit(Req r) throws Exception {
        JsonObject store = myStore(r);
        for (String f : new String[]{"live_store_name", "live_province_id", "live_city_id", "live_region_id",
                "live_store_address", "live_store_remark", "live_store_content",
                "province_id", "city_id", "region_id", "store_address", "store_phone"}) {
            if (r.value(f) != null) {
                store.addProperty(f, r.value(f));
            }
        }
        for (String p : PICTURES) {
            String name = r.save(p, UPLOADS);
            if (name != null) {
                store.addProperty(p, name);
            }
        }
        return ok(map("msg", "保存成功"));
    }

    /** Pre-sale (phone_1, qq_1, wechat_1) and after-sale (.._2) contacts. */
    static Object servicesEdit(Req r) {
        JsonObject store = myStore(r);
        store.add("live_presales", map("phone", r.params.get("phone_1"), "qq", r.params.get("qq_1"), "wechat", r.params.get("wechat_1")));
        store.add("live_aftersales", map("phone", r.params.get("phone_2"), "qq", r.params.get("qq_2"), "wechat", r.params.get("wechat_2")));
        return ok(map("msg", "保存成功"));
    }

    /** Removes banner_<banner_num> (1..5). */
    static Object delImage(Req r) {
        JsonObject store = myStore(r);
        int n = r.integer("banner_num", 0);
        if (n < 1 || n > 5 || store.remove("banner_" + n) == null) {
            return Api.error("图片不存在");
        }
        return ok(map("msg", "删除成功"));
    }

    /**
     * A merchant application with the licence photo (and, from the old form, the ID card photos, legal
     * name and store name): stored for review; the member's store_audit becomes "1".
     */
    static Object joinin(Req r) throws Exception {
        JsonObject m = r.login();
        if ("1".equals(str(m, "is_store"))) {
            return Api.error("您已经是商家");
        }
        if ("1".equals(str(m, "store_audit"))) {
            return Api.error("资料审核中，请勿重复提交");
        }
        if (!r.files.containsKey("business_licence_number_electronic")) {
            return Api.error("请上传营业执照");
        }
        JsonObject row = map("joinin_id", State.get().nextId("store_joinin", "joinin_id"), "member_id", str(m, "member_id"),
                "company_province", r.need("company_province", "请选择所在地区"), "company_city", r.value("company_city"),
                "company_region", r.value("company_region"),
                "company_address_detail", r.need("company_address_detail", "请输入详细地址"),
                "idcard_no", r.need("idcard_no", "请输入身份证号"), "legal_name", r.value("legal_name"),
                "store_name", r.value("store_name"), "store_lbs_cate_id", r.value("store_lbs_cate_id"),
                "store_lbs_cate_name", r.value("store_lbs_cate_name"), "joinin_state", "10",
                "business_licence_number_electronic", r.save("business_licence_number_electronic", UPLOADS),
                "idcard_front", r.save("idcard_front", UPLOADS), "idcard_back", r.save("idcard_back", UPLOADS));
        State.get().table("store_joinin").add(row);
        m.addProperty("store_audit", "1");
        return ok(map("msg", "资料提交成功"));
    }

    /** Stores by area ids (company_province/city/region) and keyword, paged. */
    static Object list(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        String keyword = r.value("keyword");
        for (JsonObject s : State.get().table("stores")) {
            if (same(r, "company_province", s, "province_id") && same(r, "company_city", s, "city_id")
                    && same(r, "company_region", s, "region_id")
                    && named(s, keyword)) {
                rows.add(view(r, s, new ArrayList<>()));
            }
        }
        return Api.page(r, "store_list", rows);
    }

    /** Does the store's name (or shop name) hold the text? null: any store. */
    static boolean named(JsonObject store, String text) {
        return text == null || str(store, "store_name").contains(text)
                || (store.has("live_store_name") && str(store, "live_store_name").contains(text));
    }

    private static boolean same(Req r, String param, JsonObject row, String field) {
        return r.value(param) == null || r.value(param).equals(str(row, field));
    }

    /** A store's page: name, address, phone and the goods on its shelves. */
    static Object page(Req r) {
        JsonObject s = State.get().find("stores", "store_id", r.value("store_id"));
        if (s == null) {
            return new Api.Html("<html><body><p>商家不存在</p></body></html>");
        }
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
                .append(str(s, "store_name")).append("</h1><p>").append(str(s, "area_info")).append(' ')
                .append(str(s, "store_address")).append("</p><p>电话：").append(str(s, "store_phone")).append("</p><ul>");
        for (JsonObject g : StoreLbsGoodsAct.goodsOf(str(s, "store_id"), "1")) {
            b.append("<li>").append(str(g, "goods_name")).append(" ￥").append(str(g, "goods_price")).append("</li>");
        }
        return new Api.Html(b.append("</ul></body></html>").toString());
    }
}
