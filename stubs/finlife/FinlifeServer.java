// Stand-in for the FSS finlife open API (finlife.fss.or.kr), which this machine cannot reach: not the real service.
// A small HTTP server on a free localhost port that answers the product searches the app calls
// (<service>.json?topFinGrpNo=...&pageNo=...) from the file <service>.json in its data folder,
// cut into pages of PAGE_SIZE products, each page with the options of its own products only.
package finlife;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinlifeServer {

    public static final int PAGE_SIZE = 3;

    private final File dataDir;
    private final HttpServer server;

    public FinlifeServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/finlifeapi/", this::handle);
        server.start();
    }

    // the base address that the app's finlife.url setting takes
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/finlifeapi/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/finlifeapi/".length());
        File file = new File(dataDir, name);
        byte[] body;
        int status = 200;
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            // Only topFinGrpNo and pageNo are read. Other parameters, such as the auth key the
            // real finlife API requires, are ignored.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            if (!name.endsWith(".json") || !file.isFile()) throw new IllegalArgumentException("no such service: " + name);
            JSONObject group = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .optJSONObject(query.getOrDefault("topFinGrpNo", ""));
            String page = query.getOrDefault("pageNo", "1");
            body = page(group, page.isEmpty() ? 1 : Integer.parseInt(page)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // one page of a group's products ({"baseList": [...], "optionList": [...]}), with the options that belong to them
    static JSONObject page(JSONObject group, int pageNo) throws Exception {
        JSONArray products = group == null ? new JSONArray() : group.getJSONArray("baseList");
        JSONArray options = group == null ? new JSONArray() : group.getJSONArray("optionList");
        JSONArray baseList = new JSONArray();
        Set<String> keys = new HashSet<>();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < Math.min(products.length(), pageNo * PAGE_SIZE); i++) {
            baseList.put(products.getJSONObject(i));
            keys.add(key(products.getJSONObject(i)));
        }
        JSONArray optionList = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            if (keys.contains(key(options.getJSONObject(i)))) optionList.put(options.getJSONObject(i));
        }
        JSONObject result = new JSONObject();
        result.put("total_count", products.length());
        result.put("max_page_no", Math.max(1, (products.length() + PAGE_SIZE - 1) / PAGE_SIZE));
        result.put("now_page_no", pageNo);
        result.put("baseList", baseList);
        result.put("optionList", optionList);
        return new JSONObject().put("result", result);
    }

    private static String key(JSONObject row) {
        return row.optString("dcls_month") + "/" + row.optString("fin_co_no") + "/" + row.optString("fin_prdt_cd");
    }
}
