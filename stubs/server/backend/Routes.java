// Stand-in backend: the table of handlers. Each act class registers its ops here with one line.
package backend;

import java.util.HashMap;
import java.util.Map;

public final class Routes {

    private static final Map<String, Api.Handler> API = new HashMap<>();
    private static final Map<String, Api.Handler> PATHS = new HashMap<>();

    static {
        Pages.register();
        LoginAct.register();
        MemberInfoAct.register();
        ActivityAct.register();
        FundAct.register();
        PredepositAct.register();
        MemberBankAct.register();
        MemberPointsAct.register();
        MemberPaymentAct.register();
        MessageAct.register();
        StoreAct.register();
        StoreLbsGoodsAct.register();
        FeedbackAct.register();
        QuestionAct.register();
        InviteAct.register();
        CouponsAct.register();
        AgentAct.register();
    }

    private Routes() {
    }

    /** Handles //m/index.php?act=act&op=op ("" for a call without op). */
    public static void on(String act, String op, Api.Handler h) {
        API.put(act + "/" + op, h);
    }

    /** Handles a GET of this exact path (slashes collapsed, no query), e.g. "/appconfig/x.json". */
    public static void path(String path, Api.Handler h) {
        PATHS.put(path, h);
    }

    static Api.Handler api(String act, String op) {
        return API.get(act + "/" + op);
    }

    static Api.Handler path(String path) {
        return PATHS.get(path);
    }
}
