// Stand-in for the app's backend server (the real one cannot be reached): listens on 127.0.0.1:80 (http)
// and :443 (https, key from the build's keystore), routes //m/index.php?act=..&op=.. to the handlers of
// Routes, serves paths registered there, uploaded files under /data/upload/ and static files of stubs/www.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

    /** stubs/ folder (seed data, www); the build runs with the project root as working directory. */
    public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
    /** Static files (config JSON, documents, web pages, images). */
    public static final File WWW = new File(STUBS, "www");
    /** Uploaded files, served back under /data/upload/. */
    public static final File UPLOAD = new File(System.getProperty("stubs.upload", "target/stub-upload"));
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static boolean started;

    private Server() {
    }

    /** Starts both listeners once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // the address the hosts setting gives the app's host names (127.0.0.1 in stubs/hosts)
        InetAddress lo = InetAddress.getByName("app.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", Server::exchange);
            s.start();
        }
        started = true;
    }

    /** The keystore the build made (target/stub-keystore.p12); the app's JVM trusts the same file. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void exchange(HttpExchange ex) {
        try {
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
            Object out;
            synchronized (State.class) {
                out = route(ex, path);
            }
            if (out instanceof File && !((File) out).isFile()) {
                out = null;
            }
            if (out == null) {
                System.err.println("stub server: nothing for " + ex.getRequestMethod() + " " + raw);
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof File) {
                File f = (File) out;
                send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
            } else if (out instanceof Api.Html) {
                send(ex, 200, "text/html; charset=utf-8", ((Api.Html) out).text.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static Object route(HttpExchange ex, String path) throws Exception {
        if (path.equals("/m/index.php")) {
            Req r = new Req(ex);
            Api.Handler h = Routes.api(r.act, r.op);
            if (h == null) {
                return null;
            }
            try {
                return h.handle(r);
            } catch (Api.Fail f) {
                return Api.error(f.getMessage());
            }
        }
        Api.Handler h = Routes.path(path);
        if (h != null) {
            return h.handle(new Req(ex));
        }
        File f = path.startsWith("/data/upload/") ? new File(UPLOAD, path.substring(13)) : new File(WWW, path);
        return f.isFile() && !path.contains("..") ? f : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /** Runs the stand-in on its own: mvn -q test-compile, then java -cp target/test-classes:... backend.Server */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in backend on 127.0.0.1:80 and :443");
    }
}
