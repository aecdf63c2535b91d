// Stand-in backend, act=question: the FAQ — categories (table article_classes),
// the shown questions of one category and one question's answer (table articles).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

final class QuestionAct {

    private QuestionAct() {
    }

    static void register() {
        Routes.on("question", "cate_list", QuestionAct::cateList);
        Routes.on("question", "list", QuestionAct::list);
        Routes.on("question", "info", QuestionAct::info);
    }

    /** {cate_list:[QuestionCate]} by ac_sort. */
    static Object cateList(Req r) {
        List<JsonObject> cates = new ArrayList<>(State.get().table("article_classes"));
        cates.sort(Comparator.comparingInt(c -> Integer.parseInt(str(c, "ac_sort"))));
        return ok(map("cate_list", cates));
    }

    /** {list:[ArticleItem]}: the shown questions of cate_id, by article_sort, without their answers. */
    static Object list(Req r) {
        String cate = r.need("cate_id", "请选择分类");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : State.get().table("articles")) {
            if (cate.equals(str(a, "ac_id")) && "1".equals(str(a, "article_show"))) {
                JsonObject row = a.deepCopy();
                row.remove("article_content");
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt(a -> Integer.parseInt(str(a, "article_sort"))));
        return ok(map("list", rows));
    }

    /**
     * {info:ArticleItem} of article_id. The answer is HTML kept as entities (the app unescapes it once,
     * then renders it: NativeDetailActivity).
     */
    static Object info(Req r) {
        JsonObject a = State.get().find("articles", "article_id", r.need("article_id", "参数错误"));
        if (a == null || !"1".equals(str(a, "article_show"))) {
            return Api.error("文章不存在");
        }
        JsonObject info = a.deepCopy();
        info.addProperty("article_content", escape(str(a, "article_content")));
        return ok(map("info", info));
    }

    private static String escape(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
