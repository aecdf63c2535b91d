// Stand-in backend, the invitation side of act=member_info and act=member_points: getInviteUrl (the
// member's share link and a QR image of it), recommend_list and recommend_count (the members whose
// inviter_id is the session's member).
package backend;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static backend.Api.map;
import static backend.Api.ok;
import static backend.Api.str;

public final class InviteAct {

    /** What a recommend_list row shows: the member, and (from the table stores) a store's name, address and phone. */
    private static final String[] ROW_FIELDS = {"member_id", "member_name", "member_truename", "grade_name",
            "live_store_name", "live_store_address", "live_store_tel"};

    private InviteAct() {
    }

    public static void register() {
        Routes.on("member_info", "getInviteUrl", InviteAct::getInviteUrl);
        Routes.on("member_points", "recommend_list", InviteAct::recommendList);
        Routes.on("member_points", "recommend_count", InviteAct::recommendCount);
    }

    /**
     * datas.url: the invite page, with the member's phone as inviter (registration takes the inviter's
     * phone; the app appends "&id=..&type=.." to it); datas.invite: a QR image of that url.
     */
    static Object getInviteUrl(Req r) throws Exception {
        JsonObject m = r.login();
        String url = r.url("/wap/invite.html?inviter=" + str(m, "member_name"));
        BitMatrix qr = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                image.setRGB(x, y, qr.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File dir = new File(Server.UPLOAD, "invite");
        dir.mkdirs();
        String name = str(m, "member_id") + ".png";
        ImageIO.write(image, "png", new File(dir, name));
        return ok(map("invite", r.url("/data/upload/invite/" + name), "url", url));
    }

    /** One page of the members the session's member invited: stores (is_store "1") or the others ("0"). */
    static Object recommendList(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : invited(r)) {
            JsonObject store = State.get().find("stores", "member_id", str(m, "member_id"));
            JsonObject row = new JsonObject();
            for (String f : ROW_FIELDS) {
                JsonObject from = f.startsWith("live_store_") ? store : m;
                if (from != null && from.has(f)) {
                    row.add(f, from.get(f).deepCopy());
                }
            }
            rows.add(row);
        }
        return Api.page(r, "recommend_list", rows);
    }

    /** How many of them there are ({count}). */
    static Object recommendCount(Req r) {
        return ok(map("count", String.valueOf(invited(r).size())));
    }

    /** The invited members, filtered by is_store ("1" stores, else non-stores) and is_vip ("1": VIPs only). */
    private static List<JsonObject> invited(Req r) {
        String me = str(r.login(), "member_id");
        boolean stores = "1".equals(r.value("is_store"));
        boolean vips = "1".equals(r.value("is_vip"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : State.get().table("members")) {
            if (me.equals(str(m, "inviter_id")) && stores == "1".equals(str(m, "is_store"))
                    && (!vips || !"0".equals(str(m, "grade_id")))) {
                out.add(m);
            }
        }
        return out;
    }
}
