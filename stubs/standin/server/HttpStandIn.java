// Stands in for the HTTP servers the app calls (the hosts in its URLs are pointed at this one):
// the game server's /recharege_callback/ scripts (verify_code.php issues an SMS code per phone,
// reportWarn.php takes a report), the upload servers' /upload/upload.php, the WeChat
// (/sns/oauth2/access_token, /sns/userinfo) and Weibo (/2/users/show.json) user APIs, and the
// web pages the login reply's config names (/page/...). Answers come from State; a path not
// answered yet is logged and gets 404.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class HttpStandIn {
    private final HttpServer server;
    private final State state;
    private final String host;
    private static final Gson gson = new Gson();

    private HttpStandIn(HttpServer server, String host, State state) {
        this.server = server;
        this.host = host;
        this.state = state;
    }

    public static HttpStandIn start(String host, int port, State state) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        final HttpStandIn http = new HttpStandIn(server, host, state);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    http.handle(exchange);
                } catch (RuntimeException e) {
                    ServerStandIn.log("HTTP " + exchange.getRequestURI() + ": " + e);
                    http.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return http;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://" + host + ":" + port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (PayAnswers.answer(state, exchange, path, query)) return;
        if (path.equals("/recharege_callback/verify_code.php")) {
            String mobile = query.get("mobile");
            if (mobile == null || mobile.trim().isEmpty()) {
                json(exchange, map("rescode", 400));
                return;
            }
            int code = state.issueVerifyCode(mobile.trim());
            ServerStandIn.log("SMS to " + mobile.trim() + ": verification code " + code);
            json(exchange, map("rescode", 200));
        } else if (path.equals("/recharege_callback/reportWarn.php")) {
            if (state.accountByCookie(query.get("cookie")) == null) {
                json(exchange, map("rescode", 401));
                return;
            }
            state.addReport(new String(body(exchange), StandardCharsets.UTF_8));
            json(exchange, map("rescode", 200));
        } else if (path.equals("/upload/upload.php")) {
            State.Account account = state.accountByCookie(query.get("cookie"));
            String fid = query.get("fid");
            byte[] file = filePart(exchange);
            if (account == null || fid == null || fid.contains("/") || file == null) {
                send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
            String url = base() + "/files/" + state.putFile(fid, file);
            json(exchange, map("url", url, "url_t", url));
        } else if (path.startsWith("/files/")) {
            byte[] file = state.file(path.substring("/files/".length()));
            if (file == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "image/jpeg", file);
            }
        } else if (path.equals("/sns/oauth2/access_token")) {
            // WeChat: the code the sign-in stand-in handed the app becomes the token and open id.
            String code = query.get("code");
            // WeChat needs appid, secret and grant_type alongside the code and accepts each code
            // only once; this stub ignores those parameters and turns any non-empty code into a
            // token, and it answers without the refresh_token and scope fields WeChat sends.
            if (code == null || code.isEmpty()) {
                json(exchange, map("errcode", 40029, "errmsg", "invalid code"));
                return;
            }
            json(exchange, map("access_token", "wx-token-" + code, "openid", "wx-" + code,
                    "unionid", "wx-" + code, "expires_in", 7200));
        } else if (path.equals("/sns/userinfo")) {
            String openid = query.get("openid");
            // WeChat's userinfo call needs a valid access_token and rejects a missing one with an
            // errcode; this stub ignores the token and accepts any openid that starts with "wx-".
            if (openid == null || !openid.startsWith("wx-")) {
                json(exchange, map("errcode", 40003, "errmsg", "invalid openid"));
                return;
            }
            String code = openid.substring(3);
            String name = state.socialName("wechat", code);
            json(exchange, map("openid", openid, "unionid", openid,
                    "nickname", name != null ? name : "WeChat " + code,
                    "headimgurl", base() + "/avatar/" + openid + ".png"));
        } else if (path.equals("/2/users/show.json")) {
            String uid = query.get("uid");
            // Weibo's users/show.json needs an access_token and rejects a request without one;
            // this stub ignores the token and answers for any non-empty uid.
            if (uid == null || uid.isEmpty()) {
                send(exchange, 400, "application/json", "{\"error\":\"uid\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = state.socialName("weibo", uid);
            json(exchange, map("idstr", uid, "name", name != null ? name : "Weibo " + uid,
                    "avatar_large", base() + "/avatar/wb-" + uid + ".png"));
        } else if (path.startsWith("/avatar/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", avatar(path));
        } else if (path.startsWith("/page/")) {
            String name = path.substring("/page/".length());
            String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                    + "<body><h1>" + name + "</h1><p>Page served by the server stand-in.</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            ServerStandIn.log("HTTP: no answer yet for " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The query parameters, decoded as a web server does ('+' is a space, %XX a byte). */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(key, URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The content of the first file part of a multipart/form-data body, or null. */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = body(exchange);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        if (part < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", part);
        int end = text.indexOf("\r\n--" + boundary, start);
        if (start < 0 || end < 0) {
            return null;
        }
        start += 4;
        byte[] file = new byte[end - start];
        System.arraycopy(body, start, file, 0, file.length);
        return file;
    }

    /** A small one-colour picture; the colour follows the name, so each user keeps theirs. */
    private static byte[] avatar(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
