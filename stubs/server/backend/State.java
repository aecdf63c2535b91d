// Stand-in backend: the server's data, in memory for as long as it runs. Tables of JSON objects seeded
// from stubs/seed.json (each top-level array is a table), sessions (key -> member), SMS codes and the
// SMS outbox, and the app config JSON (stubs/www/appconfig/...). Fields whose name starts with "_"
// (e.g. a member's "_password") are the server's own and are never sent.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    private static State current;
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** session key -> member_id */
    public final Map<String, String> sessions = new HashMap<>();
    /** cache_key -> {phone, code} of each SMS code sent */
    public final Map<String, String[]> codes = new HashMap<>();
    /** every SMS sent: {phone, text} */
    public final List<String[]> sms = new ArrayList<>();
    /** The app config JSON as served; a run may change it (e.g. latestVersionCode), null answers 404. */
    public JsonObject config;

    private State() throws IOException {
        JsonObject seed = read(new File(Server.STUBS, "seed.json"));
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
            tables.put(e.getKey(), rows);
        }
        config = read(new File(Server.WWW, "appconfig/appConfig_android_1.5.1.json"));
    }

    private static JsonObject read(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static synchronized State get() {
        if (current == null) {
            reset();
        }
        return current;
    }

    /** Back to the seed data (tests call it before each test). */
    public static synchronized void reset() {
        try {
            current = new State();
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read its data in " + Server.STUBS.getAbsolutePath(), e);
        }
    }

    /** A table (created empty when the seed has none). */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of the table whose field equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject o : table(table)) {
            if (value != null && value.equals(Api.str(o, field))) {
                return o;
            }
        }
        return null;
    }

    /** The next free numeric id of the table's id field. */
    public String nextId(String table, String idField) {
        long max = 0;
        for (JsonObject o : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(Api.str(o, idField)));
            } catch (NumberFormatException e) {
                // not numeric
            }
        }
        return String.valueOf(max + 1);
    }

    /** The member of a session key, or null. */
    public JsonObject member(String key) {
        return key == null ? null : find("members", "member_id", sessions.get(key));
    }

    /** A member found by login name (phone). */
    public JsonObject memberByPhone(String phone) {
        return find("members", "member_name", phone);
    }

    /** Opens a session for the member and returns its key. */
    public String openSession(JsonObject member) {
        String key = hex(16);
        sessions.put(key, Api.str(member, "member_id"));
        return key;
    }

    /** What the app sees of a member (MemberInfo): no "_" fields, inviter_member from inviter_id. */
    public JsonObject memberInfo(JsonObject m) {
        JsonObject o = open(m);
        JsonObject inviter = find("members", "member_id", Api.str(m, "inviter_id"));
        if (inviter != null) {
            o.add("inviter_member", open(inviter));
        }
        return o;
    }

    /** A copy of a row without its "_" fields. */
    public static JsonObject open(JsonObject row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return o;
    }

    /** Sends a 6-digit SMS code to the phone; returns the cache_key the client sends back with it. */
    public String sendCode(String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        String cacheKey = hex(8);
        codes.put(cacheKey, new String[]{phone, code});
        sms(phone, "验证码：" + code);
        return cacheKey;
    }

    /** Was this code sent to this phone under this cache_key? A code is good once. */
    public boolean checkCode(String cacheKey, String phone, String code) {
        String[] c = cacheKey == null ? null : codes.get(cacheKey);
        if (c != null && c[0].equals(phone) && c[1].equals(code)) {
            codes.remove(cacheKey);
            return true;
        }
        return false;
    }

    /** How many codes were sent to this phone. */
    public int codesSent(String phone) {
        int n = 0;
        for (String[] s : sms) {
            if (s[0].equals(phone) && s[1].startsWith("验证码")) {
                n++;
            }
        }
        return n;
    }

    public void sms(String phone, String text) {
        sms.add(new String[]{phone, text});
    }

    /** The last SMS text sent to the phone, or null. */
    public String lastSms(String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i)[0].equals(phone)) {
                return sms.get(i)[1];
            }
        }
        return null;
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastCode(String phone) {
        String s = lastSms(phone);
        return s != null && s.startsWith("验证码：") ? s.substring(4) : null;
    }

    /** A random password / code of digits. */
    public static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(RANDOM.nextInt(10));
        }
        return b.toString();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
