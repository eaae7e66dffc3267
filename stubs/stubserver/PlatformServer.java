package stubserver;

import com.quavizo.sdk.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for the platform server, plain HTTP on 127.0.0.1 at a free port. It answers the polling
 * file ok.txt, the init config (its page paths are relative to Constant.baseUrl, which
 * {@link #pointConstants} sets to this server), buoy info, game data and a file
 * to download under /download/. Each posted "data" is decrypted with the platform's DES key and its
 * sign checked with the sign key; what the SDK sent is kept in {@link #received} by path.
 */
public class PlatformServer {

    private final HttpServer server;
    private final String desKey;
    private final String signKey;
    private final String url;

    /** The "data" of the init answer. */
    public final JSONObject config = new JSONObject();
    /** The "data" of the buoy info answer. */
    public final JSONObject buoyInfo = new JSONObject();
    /** The state and msg of every answer; another state makes the SDK report msg. */
    public volatile int state = 1;
    public volatile String msg = "ok";
    /** The parameters of the last request to each path, decrypted. */
    public final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    /** The file served under /download/. */
    public final byte[] file = new byte[256 * 1024];

    public PlatformServer(String desKey, String signKey) throws IOException {
        this.desKey = desKey;
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31);
        }
        try {
            config.put("gameid", "1001").put("gamename", "示例游戏")
                    .put("login_url", "login").put("pay_url", "pay").put("close_url", "close")
                    .put("usercenter_url", "usercenter").put("request_url", url)
                    .put("is_show_buoy", "1").put("buoy_icon_remote", 0)
                    .put("andsversion", "1.0").put("andsvscode", 0)
                    .put("down_url", url + "download/game.apk?from=sdk")
                    .put("andspackagename", "[\"com.quavizo.box\"]")
                    .put("time", "1700000000").put("is_show_banner", "1").put("is_show_help", "1");
            buoyInfo.put("username", "player01").put("ptb", "100").put("mobile", "")
                    .put("payment_url", "payment").put("gift_url", "gift")
                    .put("service_url", "service").put("msg_url", "msg")
                    .put("mobile_url", "mobile").put("mpwd_url", "mpwd")
                    .put("paylist_url", "paylist").put("aboutus_url", "aboutus");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public String getUrl() {
        return url;
    }

    /** Points the SDK's hosts at this server. */
    public void pointConstants() {
        Constant.httpUrl = url;
        Constant.baseUrl = url;
        Constant.POLLING_HTTPS_LEHIHI = new String[]{url};
        Constant.POLLING_HTTPS_BTGAME = new String[]{url};
        Constant.POLLING_HTTPS_07073SY = new String[]{url};
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("ok.txt")) {
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("download/")) {
            send(exchange, 200, file);
        } else if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> params = decrypt(readData(exchange.getRequestBody()), desKey);
            received.put(path, params);
            send(exchange, 200, reply(path, params).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private String reply(String path, Map<String, String> params) {
        try {
            JSONObject reply = new JSONObject().put("state", state).put("msg", msg);
            if (!isSigned(params)) {
                return reply.put("state", 0).put("msg", "签名错误").toString();
            }
            if (path.equals(Constant.initPath) || path.equals(Constant.init07073Path)) {
                reply.put("data", config);
            } else if (path.equals(Constant.buoyInfoPath)) {
                reply.put("data", buoyInfo);
            } else if (path.equals(Constant.refreshPath)) {
                for (String key : new String[]{"username", "token", "serverid", "servername", "role_id", "role_name", "game_level", "op"}) {
                    if (!params.containsKey(key)) {
                        return reply.put("state", 0).put("msg", "缺少参数 " + key).toString();
                    }
                }
            } else {
                return reply.put("state", 0).put("msg", "未知接口").toString();
            }
            return reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign is MD5 of the other values in key order and the sign key. */
    private boolean isSigned(Map<String, String> params) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                values.append(entry.getValue());
            }
        }
        return md5(values + signKey).equals(params.get("sign"));
    }

    private static String readData(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = body.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        for (String pair : bytes.toString("UTF-8").split("&")) {
            if (pair.startsWith("data=")) {
                return URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        return "";
    }

    /**
     * Reverses the SDK's "data": Base64 of the Base64 text of DES/CBC (IV the key's first 8 bytes)
     * of "k=v&k=v...". Unreadable data gives an empty map.
     */
    public static Map<String, String> decrypt(String data, String desKey) {
        Map<String, String> params = new TreeMap<>();
        try {
            byte[] cipherText = Base64.getDecoder().decode(Base64.getDecoder().decode(data));
            byte[] key = desKey.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(key, 0, 8));
            String plainText = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
            for (String pair : plainText.split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        } catch (Exception e) {
            params.clear();
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
    }
}
