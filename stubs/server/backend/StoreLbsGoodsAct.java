// Stand-in backend, act=store_lbs_goods: stores near the device with their
// goods (store_list), a store's goods on sale (goods_list), a merchant's own goods (my_goods_list),
// one goods item with its store (info), and a merchant adding / editing goods (add, edit). Goods live in
// the "goods" table; goods_state "1" is on the shelves, "0" off.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class StoreLbsGoodsAct {

    private StoreLbsGoodsAct() {
    }

    static void register() {
        Routes.on("store_lbs_goods", "store_list", StoreLbsGoodsAct::storeList);
        Routes.on("store_lbs_goods", "goods_list", StoreLbsGoodsAct::goodsList);
        Routes.on("store_lbs_goods", "my_goods_list", StoreLbsGoodsAct::myGoodsList);
        Routes.on("store_lbs_goods", "info", StoreLbsGoodsAct::info);
        Routes.on("store_lbs_goods", "add", StoreLbsGoodsAct::save);
        Routes.on("store_lbs_goods", "edit", StoreLbsGoodsAct::save);
    }

    /** The goods of a store in the state given ("2" or null: all), by goods_id. */
    static List<JsonObject> goodsOf(String storeId, String state) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : State.get().table("goods")) {
            if (str(g, "store_id").equals(storeId) && (state == null || state.equals("2") || state.equals(str(g, "goods_state")))) {
                out.add(g);
            }
        }
        return out;
    }

    /** What the app sees of a goods item: the picture as a URL, and store_info when a store is given. */
    static JsonObject view(Req r, JsonObject goods, JsonObject store) {
        JsonObject o = State.open(goods);
        o.addProperty("goods_image", StoreAct.picture(r, str(goods, "goods_image")));
        if (store != null) {
            JsonArray info = new JsonArray();
            info.add(StoreAct.view(r, store, new ArrayList<>()));
            o.add("store_info", info);
        }
        return o;
    }

    /**
     * Stores filtered by category, area (province, city or region id), name (project_name) and
     * is_recommend "1"; sorted by distance (sort_time asc|desc, shown as "nearest") and join time
     * (sort_join); with their goods on sale when show_goods is "1"; paged.
     */
    static Object storeList(Req r) {
        String cate = r.value("store_lbs_cate_id"), area = r.value("area_id"), name = r.value("project_name");
        List<JsonObject> stores = new ArrayList<>();
        for (JsonObject s : State.get().table("stores")) {
            boolean inArea = area == null || area.equals(str(s, "live_province_id")) || area.equals(str(s, "live_city_id"))
                    || area.equals(str(s, "live_region_id"));
            if ((cate == null || cate.equals(str(s, "store_lbs_cate_id"))) && inArea
                    && StoreAct.named(s, name)
                    && (!"1".equals(r.value("is_recommend")) || "1".equals(str(s, "is_recommend")))) {
                stores.add(s);
            }
        }
        Comparator<JsonObject> order = (a, b) -> 0;
        if (r.value("sort_time") != null) {
            Comparator<JsonObject> near = Comparator.comparingDouble(s -> StoreAct.distance(r, s));
            order = "asc".equals(r.value("sort_time")) ? near : near.reversed();
        }
        if (r.value("sort_join") != null) {
            Comparator<JsonObject> joined = Comparator.comparingDouble(s -> StoreAct.number(str(s, "store_time")));
            order = order.thenComparing("asc".equals(r.value("sort_join")) ? joined : joined.reversed());
        }
        stores.sort(order);
        List<JsonObject> rows = new ArrayList<>();
        boolean withGoods = !"0".equals(r.value("show_goods"));
        for (JsonObject s : stores) {
            rows.add(StoreAct.view(r, s, withGoods ? goodsOf(str(s, "store_id"), "1") : new ArrayList<>()));
        }
        return Api.page(r, "store_list", rows);
    }

    /** The goods on sale of store_id, by category and keyword, paged. */
    static Object goodsList(Req r) {
        if (State.get().find("stores", "store_id", r.value("store_id")) == null) {
            return Api.error("商家不存在");
        }
        return Api.page(r, "goods_list", filtered(r, goodsOf(r.value("store_id"), "1")));
    }

    /** The session merchant's goods: goods_state "2" all, "1" on the shelves, "0" off. */
    static Object myGoodsList(Req r) {
        JsonObject store = StoreAct.myStore(r);
        return Api.page(r, "goods_list", filtered(r, goodsOf(str(store, "store_id"), r.value("goods_state"))));
    }

    private static List<JsonObject> filtered(Req r, List<JsonObject> goods) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : goods) {
            if ((r.value("goods_cate_id") == null || r.value("goods_cate_id").equals(str(g, "goods_cate_id")))
                    && (r.value("keyword") == null || str(g, "goods_name").contains(r.value("keyword")))) {
                out.add(view(r, g, null));
            }
        }
        return out;
    }

    /** One goods item with its store. */
    static Object info(Req r) {
        JsonObject g = State.get().find("goods", "goods_id", r.value("goods_id"));
        if (g == null) {
            return Api.error("商品不存在");
        }
        JsonArray list = new JsonArray();
        list.add(view(r, g, State.get().find("stores", "store_id", str(g, "store_id"))));
        return ok(map("goods_list", list));
    }

    /** add: a new goods item of the session merchant's store; edit: changes its goods_id item. */
    static Object save(Req r) throws Exception {
        JsonObject store = StoreAct.myStore(r);
        State s = State.get();
        JsonObject g;
        if (r.op.equals("add")) {
            g = map("goods_id", s.nextId("goods", "goods_id"), "store_id", str(store, "store_id"), "goods_salenum", "0");
        } else {
            g = s.find("goods", "goods_id", r.value("goods_id"));
            if (g == null || !str(g, "store_id").equals(str(store, "store_id"))) {
                return Api.error("商品不存在");
            }
        }
        String name = r.value("goods_name") != null ? r.value("goods_name") : str(g, "goods_name");
        String price = r.value("goods_price") != null ? r.value("goods_price") : str(g, "goods_price");
        if (name == null) {
            return Api.error("请输入商品名称");
        }
        if (price == null || !price.matches("\\d+(\\.\\d{1,2})?")) {
            return Api.error("请输入正确的价格");
        }
        for (String f : new String[]{"goods_name", "goods_cate_id", "goods_price", "goods_storage", "goods_content", "goods_state"}) {
            if (r.value(f) != null) {
                g.addProperty(f, r.value(f));
            }
        }
        String image = r.save("goods_image", StoreAct.UPLOADS);
        if (image != null) {
            g.addProperty("goods_image", image);
        }
        if (r.op.equals("add")) {
            s.table("goods").add(g);
            return ok(map("msg", "添加商品成功"));
        }
        return ok(map("msg", "修改商品成功"));
    }
}
