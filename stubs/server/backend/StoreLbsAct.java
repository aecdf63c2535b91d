// Stand-in backend, act=store_lbs: the car-owner service providers are the
// LBS stores (table stores), listed by area and keyword as store&op=list lists them, and a provider's web page.
package backend;

import com.google.gson.JsonObject;

final class StoreLbsAct {

    private StoreLbsAct() {
    }

    static void register() {
        Routes.on("store_lbs", "list", StoreLbsAct::list);
        Routes.on("store_lbs", "view", StoreAct::page);
    }

    /** store&op=list's answer, the rows under the key this caller reads (store_lbs_list). */
    static Object list(Req r) {
        JsonObject answer = (JsonObject) StoreAct.list(r);
        JsonObject datas = Api.data(answer);
        datas.add("store_lbs_list", datas.remove("store_list"));
        return answer;
    }
}
