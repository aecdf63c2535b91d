// Stand-in backend: the app config JSON (State.config, from stubs/www/appconfig/) and the document
// pages act=document[&op=..] (stubs/www/document/<op or index>.html).
package backend;

import java.io.File;

final class Pages {

    private Pages() {
    }

    static void register() {
        Routes.path("/appconfig/appConfig_android_1.5.1.json", r -> State.get().config);
        for (String op : new String[]{"", "vip", "store", "oil", "oil_zsh", "oil_bp", "oil_gd"}) {
            Routes.on("document", op, Pages::document);
        }
    }

    static Object document(Req r) {
        return new File(Server.WWW, "document/" + (r.op.isEmpty() ? "index" : r.op) + ".html");
    }
}
