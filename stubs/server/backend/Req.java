// Stand-in backend: one request — act/op, the query parameters and the body's fields
// (application/x-www-form-urlencoded or multipart/form-data; file parts kept for save()).
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {

    /** A multipart file part. */
    public static final class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private static int uploads;

    public final String method;
    public final String act;
    /** "" when the URL has no op. */
    public final String op;
    /** Query parameters, then body fields. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();
    private final String base;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "app.example" : host);
        form(ex.getRequestURI().getRawQuery());
        act = value("act");
        op = value("op") == null ? "" : value("op");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type);
        } else {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter has no leading CRLF
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = header(head, "name=\"([^\"]*)\"");
            String filename = header(head, "filename=\"([^\"]*)\"");
            String charset = header(head, "charset=([\\w-]+)");
            if (name != null && filename != null) {
                files.put(name, new Part(filename, data));
            } else if (name != null) {
                params.put(name, new String(data, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
            }
            pos = next + 2;
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A parameter; null when missing, empty or the text "null" (clients send all three for "no value"). */
    public String value(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    /** A parameter that must be there, else the business error text. */
    public String need(String name, String error) {
        String v = value(name);
        if (v == null) {
            throw new Api.Fail(error);
        }
        return v;
    }

    public int integer(String name, int def) {
        try {
            return Integer.parseInt(value(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The member of the session `key`, or null. */
    public JsonObject member() {
        return State.get().member(value("key"));
    }

    /** The member of the session `key`; without one the call fails with "请登录". */
    public JsonObject login() {
        JsonObject m = member();
        if (m == null) {
            throw new Api.Fail("请登录");
        }
        return m;
    }

    /**
     * Saves the file part `field` under the upload folder's `dir` (e.g. "m/store_joinin") and returns
     * the new file's name (served at /data/upload/dir/name), or null when the request has no such part.
     */
    public String save(String field, String dir) throws IOException {
        Part p = files.get(field);
        if (p == null) {
            return null;
        }
        String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : "";
        String name = System.currentTimeMillis() + "_" + (++uploads) + ext;
        File d = new File(Server.UPLOAD, dir);
        d.mkdirs();
        Files.write(new File(d, name).toPath(), p.data);
        return name;
    }

    /** An absolute URL on the host (and scheme) this request came to, e.g. url("/data/upload/m/a.png"). */
    public String url(String path) {
        return base + path;
    }
}
