// Stand-in backend, act=member_info (notes/api.md §3): getMemberInfo. Screen helpers add the other ops here.
package backend;

import static backend.Api.map;
import static backend.Api.ok;

final class MemberInfoAct {

    private MemberInfoAct() {
    }

    static void register() {
        Routes.on("member_info", "getMemberInfo", MemberInfoAct::getMemberInfo);
    }

    /** The session's member, as login answers it. */
    static Object getMemberInfo(Req r) {
        return ok(map("key", r.value("key"), "member_info", State.get().memberInfo(r.login())));
    }
}
