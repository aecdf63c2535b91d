/*
 * Static HTTP helpers built on HttpURLConnection. Every request goes through openConnection, which
 * sets 15-second timeouts. The helper then either writes a form or multipart body and reads the
 * reply as UTF-8 text through readStringResult, or streams the reply into a file. Each connection
 * is disconnected in a finally block. Results are returned as HttpResult holding the code, the
 * message and the data, and the data is null when the code is not 200. Download progress is posted
 * as percentages to an optional Android Handler.
 */
package com.meltazo.http;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 基于HttpURLConnection的HTTP请求: 表单POST, 表单文件上传和文件下载
 */
public class HttpRequest {
    /**
     * Used for URL-encoding form values, for the bytes written in request bodies, for the charset
     * declared in Content-Type, and for decoding responses.
     */
    private static final String CHARSET = "UTF-8";
    /**
     * Milliseconds, applied separately to connecting and to each blocking read, not to the request
     * as a whole.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 以application/x-www-form-urlencoded方式POST参数, 值取String.valueOf
     */
    public static HttpResult<String> httpPostRequest(String url, Map<String, Object> params) throws IOException {
        // The body is built before the connection opens, in the map's iteration order. For
        // example, {a=1, b="x y"} becomes "a=1&b=x+y", because URLEncoder turns a space into '+'.
        // A null value becomes the text "null" through String.valueOf.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Puts '&' only between pairs, so an empty map produces an empty body.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
        }
        HttpURLConnection conn = openConnection(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            OutputStream out = conn.getOutputStream();
            // Written with the same charset named in the header, so the server decodes the
            // percent-escapes consistently.
            out.write(body.toString().getBytes(CHARSET));
            out.close();
            // The body is fully written and the stream closed before readStringResult asks for the
            // response code.
            return readStringResult(conn);
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            conn.disconnect();
        }
    }

    /**
     * 以multipart/form-data方式POST文本参数和文件
     */
    public static HttpResult<String> httpPostMultipleEntityRequest(String url, Map<String, String> stringParams,
                                                                   Map<String, File> fileParams) throws IOException {
        // "----" followed by the 32 hex characters of a random UUID with its dashes removed, which
        // makes a clash with part content unlikely.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = openConnection(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Each text part is a delimiter line, a Content-Disposition naming the field, a
            // text/plain header, a blank line, and then the value followed by CRLF.
            for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
                        + entry.getValue() + "\r\n").getBytes(CHARSET));
            }
            // File parts always follow all text parts. Each one gets its filename from
            // File.getName and is sent as application/octet-stream.
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                File file = entry.getValue();
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                InputStream in = new FileInputStream(file);
                try {
                    // Streams the file in 8 KB chunks instead of loading it whole. The input is
                    // closed in finally even if the copy fails.
                    copy(in, out);
                } finally {
                    in.close();
                }
                // The CRLF after the raw file bytes separates them from the next delimiter line.
                out.write("\r\n".getBytes(CHARSET));
            }
            // The closing delimiter, with its trailing "--", marks the end of the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
            out.close();
            return readStringResult(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 下载文件到targetDir, 文件名取自url的最后一段
     */
    public static HttpResult<File> downloadFile(String url, File targetDir) throws IOException {
        String path = new URL(url).getPath();
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        // A null handler means no progress messages are sent, so the step value of 0 has no
        // effect.
        return downloadFileWithProgress(url, targetDir, fileName, null, 0, 0);
    }

    /**
     * 下载文件到targetDir/fileName, 进度每前进step个百分点就发一次消息(what, arg1 = 0..100)给handler
     */
    public static HttpResult<File> downloadFileWithProgress(String url, File targetDir, String fileName,
                                                            Handler handler, int what, int step) throws IOException {
        HttpURLConnection conn = openConnection(url);
        try {
            int code = conn.getResponseCode();
            // A non-200 reply returns null data without creating the directory or the file.
            if (code != HttpURLConnection.HTTP_OK) {
                return new HttpResult<File>(code, conn.getResponseMessage(), null);
            }
            // The return value is ignored. If the directory cannot be made, the FileOutputStream
            // constructor below throws FileNotFoundException.
            targetDir.mkdirs();
            File file = new File(targetDir, fileName);
            // getContentLength returns -1 when the length is unknown. The total > 0 check then
            // skips all intermediate percentages, so only 0 and 100 are sent.
            long total = conn.getContentLength();
            long done = 0;
            // Starts at 0 to match the 0 sent just below, so the first update comes once the
            // download has advanced step points.
            int lastPercent = 0;
            sendProgress(handler, what, 0);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Computed in long so done * 100 cannot overflow. With total 50000 and
                        // step 10, the first 8192-byte read gives 16, and 16 - 0 >= 10 sends 16.
                        // The next read gives 32 and sends it.
                        int percent = (int) (done * 100 / total);
                        // step is measured from the last value sent, not on a fixed grid. With
                        // step 0, every read sends a message.
                        if (percent - lastPercent >= step) {
                            lastPercent = percent;
                            sendProgress(handler, what, percent);
                        }
                    }
                }
            } finally {
                // Both streams are closed even if a read or write fails; the output is closed
                // first.
                out.close();
                in.close();
            }
            // Guarantees one final 100 when the length was unknown or the last chunk did not cross
            // a step.
            if (lastPercent < 100) {
                sendProgress(handler, what, 100);
            }
            return new HttpResult<File>(code, conn.getResponseMessage(), file);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 以UTF-8读出流的全部内容
     */
    public static String readFromStream(InputStream inputStream) throws IOException {
        // Buffers the whole stream in memory and leaves it open; readStringResult closes it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(inputStream, out);
        return out.toString(CHARSET);
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * Only a 200 reply has its body read. Any other code, including other 2xx codes, yields null
     * data with the code and message still filled in.
     */
    private static HttpResult<String> readStringResult(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        String data = null;
        if (code == HttpURLConnection.HTTP_OK) {
            InputStream in = conn.getInputStream();
            try {
                data = readFromStream(in);
            } finally {
                in.close();
            }
        }
        return new HttpResult<String>(code, conn.getResponseMessage(), data);
    }

    /**
     * A null handler turns this into a no-op. The message is taken from the handler's pool and
     * delivered on the handler's thread, with arg1 holding the percent.
     */
    private static void sendProgress(Handler handler, int what, int percent) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.arg1 = percent;
            handler.sendMessage(msg);
        }
    }

    /**
     * Copies until end of stream in 8 KB chunks and closes neither stream; the callers own both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
