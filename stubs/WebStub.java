/*
 * Stand-in for the web servers that the app calls and that can't be reached here: the settings server
 * (Constant.SERVER, answered from settings.json), the track API (tracks.json and its stream URLs, which
 * redirect to the track's file) and the music archive (its search page and its mp3 files), both built
 * from catalog.txt (artist|track|mp3 URL). The app reaches it through the JVM's HTTP proxy setting
 * (http.proxyHost, http.proxyPort) pointed at 127.0.0.1, so it sees each request's whole URL.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebStub implements HttpHandler {
    final HttpServer server;
    final List<String[]> catalog = new ArrayList<>();
    /** What settings.json answers; a file that isn't there makes it fail. */
    public String settingsFile = "stubs/settings.json";

    /**
     * Starts the stand-in on a free port of 127.0.0.1 and routes the JVM's HTTP traffic to it. Keep it running:
     * a client that can't reach its proxy goes to the real address instead.
     */
    public WebStub() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/catalog.txt")))
            catalog.add(line.split("\\|"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (Exception e) { // always answer, so that no client gives up on the proxy
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    void answer(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null)
            for (String pair : uri.getRawQuery().split("&"))
                query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        String body;
        if (path.endsWith("/settings.json")) {
            body = new String(Files.readAllBytes(Paths.get(settingsFile)), StandardCharsets.UTF_8);
        } else if (path.equals("/tracks.json")) {
            JSONArray tracks = new JSONArray();
            int limit = Integer.parseInt(query.get("limit"));
            for (int i : matches(query.get("q"))) {
                if (tracks.length() == limit)
                    break;
                tracks.put(new JSONObject().put("title", catalog.get(i)[0] + " - " + catalog.get(i)[1])
                        .put("stream_url", "http://" + uri.getHost() + "/tracks/" + i + "/stream")
                        .put("artwork_url", "http://" + uri.getHost() + "/artworks/" + i + ".jpg"));
            }
            body = tracks.toString();
        } else if (path.matches("/tracks/\\d+/stream")) {
            // a file on the API's own host is redirected to by its path alone
            exchange.getResponseHeaders().set("Location", catalog.get(Integer.parseInt(path.split("/")[2]))[2].replace("http://" + uri.getHost(), ""));
            exchange.sendResponseHeaders(302, -1);
            return;
        } else if (path.startsWith("/search/")) {
            StringBuilder page = new StringBuilder("<html><body>\n");
            for (int i : matches(query.get("quicksearch")))
                page.append("<div class=\"playtxt\"><span class=\"ptxt-artist\"><a href=\"/music/\">").append(catalog.get(i)[0])
                        .append("</a></span><span class=\"ptxt-track\"><a href=\"/music/\">").append(catalog.get(i)[1])
                        .append("</a></span></div><div class=\"playicn\"><a href=\"").append(catalog.get(i)[2])
                        .append("\" class=\"icn-play\"></a></div>\n");
            body = page.append("</body></html>").toString();
        } else if (path.endsWith(".mp3")) {
            body = "ID3";
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The catalog's tracks whose artist and title hold every word of the query. */
    List<Integer> matches(String words) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < catalog.size(); i++) {
            String track = (catalog.get(i)[0] + " " + catalog.get(i)[1]).toLowerCase();
            boolean all = true;
            for (String word : words.toLowerCase().trim().split("\\s+"))
                all &= track.contains(word);
            if (all)
                found.add(i);
        }
        return found;
    }
}
