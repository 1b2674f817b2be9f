/*
 * Stand-in for the web services that the app calls by fixed https addresses and that can't be had
 * here: TMDB API v3, the YouTube Data API v3 video list, the web3forms submit endpoint and the
 * image hosts. A loopback HttpServer answers from catalogue.json beside this file, and every
 * https://HOST/PATH opened in this JVM goes to http://127.0.0.1:PORT/HOST/PATH. Tests and runs
 * use it; the app does not ship it.
 */
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class WebServices {

    /** The JVM-wide place of the port: each Robolectric sandbox loads its own copy of this class. */
    private static final String PORT_PROPERTY = "webstub.port";

    private final HttpServer server;
    private final List<JSONObject> titles = new ArrayList<>();
    private final List<JSONObject> videos = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> submissions = Collections.synchronizedList(new ArrayList<>());
    private final byte[] placeholderPng;

    private WebServices() throws IOException {
        try (InputStream in = WebServices.class.getResourceAsStream("catalogue.json")) {
            JSONObject catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            addAll(titles, catalogue.getJSONArray("titles"));
            addAll(videos, catalogue.getJSONArray("videos"));
        } catch (JSONException e) {
            throw new IOException("catalogue.json: " + e.getMessage(), e);
        }
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, 0x5C6BC0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        placeholderPng = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server and points this JVM's https requests at it. */
    public static WebServices start() throws IOException {
        WebServices services = new WebServices();
        services.server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(services.server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LoopbackHandler() : null);
        } catch (Error alreadySet) {
            // The factory can be set once per JVM; the one set reads the port property on each call.
        }
        return services;
    }

    /** Stops answering: from then on every https request of the app fails to connect. */
    public void stop() {
        server.stop(0);
    }

    /** Each request as HOST/PATH?QUERY, in arrival order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The fields of each accepted form submission. */
    public List<Map<String, String>> submissions() {
        return new ArrayList<>(submissions);
    }

    private static final class LoopbackHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String port = System.getProperty(PORT_PROPERTY);
            if (port == null) throw new IOException("web stand-in not started");
            return new URL("http", "127.0.0.1", Integer.parseInt(port),
                    "/" + url.getHost() + url.getFile()).openConnection();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path.substring(1) + (query == null ? "" : "?" + query));
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "/" : path.substring(slash);
        Map<String, String> params = parseQuery(query);
        try {
            switch (host) {
                case "api.themoviedb.org": tmdb(exchange, rest, params); break;
                case "www.googleapis.com": youtube(exchange, rest, params); break;
                case "api.web3forms.com": forms(exchange, rest); break;
                default:
                    // Every image path on any other host gets the same 16×9 single-colour PNG,
                    // labelled image/png whatever extension was asked for. Real image hosts return
                    // the picture itself, in its own format.
                    if (rest.toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)")) {
                        send(exchange, 200, "image/png", placeholderPng);
                    } else {
                        json(exchange, 404, new JSONObject().put("error", "not found"));
                    }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ── TMDB API v3 ──────────────────────────────────────────────────────────
    private void tmdb(HttpExchange exchange, String path, Map<String, String> q) throws IOException, JSONException {
        // Any non-empty api_key passes here, while TMDB itself rejects keys it hasn't issued.
        if (q.getOrDefault("api_key", "").isEmpty()) {
            json(exchange, 401, new JSONObject().put("status_code", 7)
                    .put("status_message", "Invalid API key: You must be granted a valid key."));
            return;
        }
        String route = path.startsWith("/3/") ? path.substring(3) : "";
        String region = q.get("region");
        Predicate<JSONObject> inRegion = t -> region == null || contains(t.optJSONArray("regions"), region);
        String kind;
        Predicate<JSONObject> rule;
        switch (route) {
            case "movie/popular":
                kind = "movie";
                rule = inRegion;
                break;
            case "movie/upcoming":
                String today = LocalDate.now().toString();
                kind = "movie";
                rule = inRegion.and(t -> t.optString("release_date").compareTo(today) > 0);
                break;
            case "discover/movie":
            case "discover/tv":
                kind = route.substring("discover/".length());
                String genres = q.get("with_genres");
                String origin = q.get("with_origin_country");
                rule = inRegion
                        .and(t -> genres == null || hasGenres(t, genres))
                        .and(t -> origin == null || origin.equalsIgnoreCase(t.optString("origin_country")));
                break;
            case "trending/movie/day":
            case "trending/movie/week":
            case "trending/tv/day":
            case "trending/tv/week":
                String[] parts = route.split("/");
                kind = parts[1];
                rule = t -> contains(t.optJSONArray("trending"), parts[2]);
                break;
            default:
                json(exchange, 404, new JSONObject().put("status_code", 34)
                        .put("status_message", "The resource you requested could not be found."));
                return;
        }
        List<JSONObject> picked = new ArrayList<>();
        for (JSONObject t : titles) {
            if (kind.equals(t.optString("kind")) && rule.test(t)) picked.add(t);
        }
        picked.sort(Comparator.comparingDouble((JSONObject t) -> t.optDouble("popularity")).reversed());
        JSONArray results = new JSONArray();
        for (JSONObject t : picked) {
            JSONObject r = new JSONObject();
            for (String field : new String[]{"id", "title", "release_date", "vote_average",
                    "poster_path", "backdrop_path"}) {
                r.put(field, t.get(field));
            }
            // TV results name their title and first date as the TV endpoints do.
            if (kind.equals("tv")) r.put("name", r.remove("title")).put("first_air_date", r.remove("release_date"));
            results.put(r);
        }
        // All matches come back as page 1, with no total_pages and no page parameter read; TMDB
        // splits results into pages and reports total_pages.
        json(exchange, 200, new JSONObject().put("page", 1).put("results", results)
                .put("total_results", results.length()));
    }

    private static boolean hasGenres(JSONObject title, String wanted) {
        JSONArray genres = title.optJSONArray("genres");
        for (String id : wanted.split(",")) {
            if (!contains(genres, id.trim())) return false;
        }
        return true;
    }

    // ── YouTube Data API v3 ──────────────────────────────────────────────────
    private void youtube(HttpExchange exchange, String path, Map<String, String> q) throws IOException, JSONException {
        if (!path.equals("/youtube/v3/videos")) {
            json(exchange, 404, youtubeError(404, "Not Found"));
            return;
        }
        // Any non-empty key is accepted, unlike the real API, which checks it.
        if (q.getOrDefault("key", "").isEmpty()) {
            json(exchange, 403, youtubeError(403, "The request is missing a valid API key."));
            return;
        }
        // Only the mostPopular chart with snippet is served; the real videos list also answers id
        // lookups and other parts.
        if (!"mostPopular".equals(q.get("chart")) || !q.getOrDefault("part", "").contains("snippet")) {
            json(exchange, 400, youtubeError(400, "Only part=snippet with chart=mostPopular is served."));
            return;
        }
        String region = q.get("regionCode");
        List<JSONObject> picked = new ArrayList<>();
        for (JSONObject v : videos) {
            JSONArray regions = v.optJSONArray("regions");
            if (region == null || regions == null || contains(regions, region)) picked.add(v);
        }
        picked.sort(Comparator.comparingLong((JSONObject v) -> v.optLong("views")).reversed());
        int max;
        int start;
        try {
            max = Math.max(1, Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", "5"))));
            // pageToken is read as "page" plus an offset, so page5 starts at the sixth video. The
            // real API's tokens are opaque.
            start = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken").replaceFirst("^page", "")) : 0;
        } catch (NumberFormatException e) {
            json(exchange, 400, youtubeError(400, "Invalid maxResults or pageToken."));
            return;
        }
        JSONArray items = new JSONArray();
        for (JSONObject v : picked.subList(Math.min(start, picked.size()), Math.min(start + max, picked.size()))) {
            String thumbs = "https://i.ytimg.com/vi/" + v.getString("id") + "/";
            items.put(new JSONObject()
                    .put("kind", "youtube#video")
                    .put("id", v.getString("id"))
                    .put("snippet", new JSONObject()
                            .put("title", v.getString("title"))
                            .put("channelTitle", v.getString("channelTitle"))
                            .put("thumbnails", new JSONObject()
                                    .put("medium", new JSONObject().put("url", thumbs + "mqdefault.jpg"))
                                    .put("high", new JSONObject().put("url", thumbs + "hqdefault.jpg")))));
        }
        JSONObject body = new JSONObject().put("kind", "youtube#videoListResponse").put("items", items)
                .put("pageInfo", new JSONObject().put("totalResults", picked.size()).put("resultsPerPage", max));
        if (start + max < picked.size()) body.put("nextPageToken", "page" + (start + max));
        json(exchange, 200, body);
    }

    private static JSONObject youtubeError(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    // ── web3forms ────────────────────────────────────────────────────────────
    private void forms(HttpExchange exchange, String path) throws IOException, JSONException {
        if (!path.equals("/submit") || !"POST".equals(exchange.getRequestMethod())) {
            json(exchange, 404, new JSONObject().put("success", false).put("message", "Not found"));
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only a multipart/form-data body is parsed. A JSON or url-encoded body yields no fields
        // and so gets the 400 below, though web3forms itself accepts those formats.
        Map<String, String> fields = type == null ? Collections.emptyMap() : parseMultipart(type, body);
        // Any non-empty access_key is accepted; the real service checks the key.
        if (fields.getOrDefault("access_key", "").isEmpty() || fields.getOrDefault("email", "").isEmpty()) {
            json(exchange, 400, new JSONObject().put("success", false)
                    .put("message", "access_key and email are required"));
            return;
        }
        submissions.add(fields);
        json(exchange, 200, new JSONObject().put("success", true).put("message", "Email sent successfully!"));
    }

    private static Map<String, String> parseMultipart(String contentType, String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        int at = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || at < 0) return fields;
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return fields;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────
    private static void addAll(List<JSONObject> into, JSONArray from) throws JSONException {
        for (int i = 0; i < from.length(); i++) into.add(from.getJSONObject(i));
    }

    private static boolean contains(JSONArray array, String value) {
        if (array == null) return false;
        for (int i = 0; i < array.length(); i++) {
            if (value.equalsIgnoreCase(array.optString(i))) return true;
        }
        return false;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void json(HttpExchange exchange, int code, JSONObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
