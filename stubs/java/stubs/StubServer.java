/*
 * Stand-in for the services the library calls and for the web its beacons point at, none of which
 * can be reached from here. One HTTPS server on 127.0.0.1:443 (stubs/hosts points the code's host
 * names here) answers by the request's Host:
 * - url-caster.appspot.com, POST /resolve-scan: the resolve service. It fetches each URL of the
 *   request and answers with the title, description, icon and JSON-LD of the page it finds.
 * - any other host: the files under stubs/web/HOST/. These are the pages and icons, and the SDK
 *   settings service's answers (my.beacons.example, GET /api/v2/apps/ID/sdk), one file an app; an
 *   app it does not know gets 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);
    private static final Pattern DESCRIPTION = Pattern.compile("<meta name=\"description\" content=\"([^\"]*)\"");
    private static final Pattern ICON = Pattern.compile("<link rel=\"(?:shortcut )?icon\" href=\"([^\"]*)\"");
    private static final Pattern JSON_LD =
            Pattern.compile("<script type=\"application/ld\\+json\">(.*?)</script>", Pattern.DOTALL);

    private static boolean started;

    private StubServer() {
    }

    /** Starts the server once; a second start in the same JVM finds the port taken and keeps that one. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        HttpsServer server = HttpsServer.create();
        try {
            server.bind(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        // The resolve service fetches pages from this same server, so requests run side by side.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        byte[] body = null;
        try {
            if (host.equals("url-caster.appspot.com") && path.equals("/resolve-scan")) {
                body = resolve(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                File file = new File("stubs/web/" + host + path + (path.endsWith("/") ? "index.html" : ""));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    if (file.getName().endsWith(".png")) {
                        type = "image/png";
                    } else if (file.getName().endsWith(".html")) {
                        type = "text/html; charset=utf-8";
                    }
                }
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** Answers {"objects":[{"url":...}]} with {"metadata":[...]}, one entry a page that could be fetched. */
    private static byte[] resolve(String request) throws JSONException {
        // Only the url of each object is read, and any other field in the request plays no part in
        // the answer. Entries come back in request order, and pages that could not be fetched are
        // dropped.
        JSONArray objects = new JSONObject(request).getJSONArray("objects");
        JSONArray metadata = new JSONArray();
        for (int i = 0; i < objects.length(); i++) {
            try {
                metadata.put(describe(new URL(objects.getJSONObject(i).getString("url"))));
            } catch (IOException unreachable) {
                // A page that can't be fetched gets no entry.
            }
        }
        return bytes(new JSONObject().put("metadata", metadata));
    }

    /**
     * Each page is fetched at the moment of the request. Only the first match of each exact markup
     * form is taken, so a title, description, icon or JSON-LD block written with other attribute
     * order or quoting is left out. A real HTML parser would read it.
     */
    private static JSONObject describe(URL url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Redirects have been followed: the page's own URL is the destination.
        URL page = connection.getURL();
        JSONObject entry = new JSONObject().put("url", page.toString());
        Matcher title = TITLE.matcher(html);
        if (title.find()) {
            entry.put("title", title.group(1).trim());
        }
        Matcher description = DESCRIPTION.matcher(html);
        if (description.find()) {
            entry.put("description", description.group(1));
        }
        Matcher icon = ICON.matcher(html);
        if (icon.find()) {
            entry.put("icon", new URL(page, icon.group(1)).toString());
        }
        Matcher jsonLd = JSON_LD.matcher(html);
        if (jsonLd.find()) {
            entry.put("json-ld", new JSONTokener(jsonLd.group(1).trim()).nextValue());
        }
        return entry;
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
