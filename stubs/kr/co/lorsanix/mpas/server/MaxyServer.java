// Stand-in for the MAXY servers (target-app check, info posts, log upload) on localhost:18090.
package kr.co.lorsanix.mpas.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MAXY 서버 대역. 폼(application/x-www-form-urlencoded)으로 받은 요청을 기록하고 보낸 값으로 답한다.
 * <ul>
 * <li>/mpas?post=targetAppChk : res(LogAddr, PageLogAddr, deviceId, useYn, LoggingInterval, BundleUnits)</li>
 * <li>/mpas?post=setMaxyInfo  : res(result, deviceId)</li>
 * <li>/mpas/log, /mpas/page   : 올라온 로그(mpasMsg)를 받고 sendLog "Y"</li>
 * </ul>
 */
public final class MaxyServer {

    public static final int PORT = 18090;
    private static final String BASE = "http://localhost:" + PORT + "/mpas";

    private static HttpServer server;

    /** 받은 요청: 경로("/mpas?post=..." 또는 "/mpas/log")와 폼 값. */
    public static final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());

    private MaxyServer() {}

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/mpas", MaxyServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        posts.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        form.put("_path", path + (query == null ? "" : "?" + query));
        posts.add(form);

        String deviceId = quote(form.getOrDefault("deviceId", ""));
        String answer;
        if ("post=targetAppChk".equals(query)) {
            // 앱 ID 와 기기 ID 가 온 앱만 수집 대상(useYn=Y)
            boolean target = !form.getOrDefault("appId", "").isEmpty() && !deviceId.equals("\"\"");
            answer = "{\"res\":{\"LogAddr\":\"" + BASE + "/log\",\"PageLogAddr\":\"" + BASE + "/page\",\"deviceId\":" + deviceId
                    + ",\"useYn\":\"" + (target ? "Y" : "N") + "\",\"LoggingInterval\":\"120\",\"BundleUnits\":\"20\"}}";
        } else if ("post=setMaxyInfo".equals(query)) {
            answer = "{\"res\":{\"result\":\"Y\",\"deviceId\":" + deviceId + "}}";
        } else if (path.endsWith("/log") || path.endsWith("/page")) {
            answer = "{\"sendLog\":\"Y\"}";
        } else {
            reply(exchange, 404, "{}");
            return;
        }
        reply(exchange, 200, answer);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
