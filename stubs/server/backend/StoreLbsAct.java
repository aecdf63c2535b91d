// Stand-in backend, act=store_lbs (notes/api.md §10.1, §13): the car-owner service providers (table
// store_lbs) listed by area and keyword, and a provider's web page.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Api.str;

final class StoreLbsAct {

    private StoreLbsAct() {
    }

    static void register() {
        Routes.on("store_lbs", "list", StoreLbsAct::list);
        Routes.on("store_lbs", "view", StoreLbsAct::view);
    }

    /** Providers in the province/city/region given (each "" = any) whose name or address holds the keyword, paged. */
    static Object list(Req r) {
        r.login();
        String keyword = r.value("keyword");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : State.get().table("store_lbs")) {
            if (same(r.value("company_province"), s, "province_id") && same(r.value("company_city"), s, "city_id")
                    && same(r.value("company_region"), s, "region_id")
                    && (keyword == null || str(s, "store_name").contains(keyword) || str(s, "store_address").contains(keyword))) {
                rows.add(s);
            }
        }
        return Api.page(r, "store_lbs_list", rows);
    }

    private static boolean same(String wanted, JsonObject row, String field) {
        return wanted == null || wanted.equals(str(row, field));
    }

    /** The provider's page (GET in the app's WebView). */
    static Object view(Req r) {
        JsonObject s = State.get().find("store_lbs", "store_id", r.value("store_id"));
        if (s == null) {
            return new Api.Html("<html><body><p>该服务商不存在</p></body></html>");
        }
        return new Api.Html("<html><head><meta charset=\"utf-8\"><title>" + str(s, "store_name") + "</title></head><body>"
                + "<h2>" + str(s, "store_name") + "</h2><p>" + str(s, "area_info") + " " + str(s, "store_address") + "</p>"
                + "<p>电话：<a href=\"tel:" + str(s, "store_phone") + "\">" + str(s, "store_phone") + "</a></p>"
                + "<p>" + str(s, "store_description") + "</p></body></html>");
    }
}
