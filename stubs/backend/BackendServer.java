// Stand-in for the app's REST backend (every path of network/ApiService that the app calls), plus the push service's
// "api/v1/notifications" and the attribution service's "v1/user/init". In-memory, on 127.0.0.1,
// written from the app's callers; nothing is persisted. The rules live in Api.java.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final boolean raw;   // reply is the handler's object itself, not the data/errors envelope
        final Function<Api.Req, JsonElement> handler;

        Route(String method, String path, boolean auth, boolean raw, Function<Api.Req, JsonElement> handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.auth = auth;
            this.raw = raw;
            this.handler = handler;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Api api = new Api();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        route("POST", "v1/user/signup", false, api::signup);
        route("PATCH", "v1/user/update", true, api::updateUser);
        route("GET", "v1/user/my", true, api::myUser);
        route("POST", "v1/user/password_change", true, api::changePassword);
        route("POST", "v1/user/forgot", false, api::forgotPassword);
        route("DELETE", "v1/user/delete", true, api::deleteUser);
        route("POST", "v1/circle/new", true, api::createCircle);
        route("POST", "v1/circle/join", true, api::joinCircle);
        route("GET", "v1/circle/list", true, api::listCircles);
        route("GET", "v1/circle/detail/{}", true, api::circleDetail);
        route("DELETE", "v1/circle/delete/{}", true, api::deleteCircle);
        route("POST", "v1/circle/update/{}", true, api::updateCircle);
        route("DELETE", "v1/circle/people/delete/{}", true, api::deleteMember);
        route("POST", "v1/circle/sos_request/{}", true, api::requestSos);
        route("GET", "v1/circle/drive_settings/{}", true, api::driveSettings);
        route("POST", "v1/circle/drive_settings/update/{}", true, api::updateDriveSetting);
        route("POST", "v1/place/create", true, api::createPlace);
        route("GET", "v1/place/{}/places", true, api::circlePlaces);
        route("GET", "v1/place/{}/detail", true, api::placeDetail);
        route("POST", "v1/place/update_setting/{}", true, api::updatePlaceSetting);
        route("PATCH", "v1/place/{}/update", true, api::updatePlace);
        route("DELETE", "v1/place/delete/{}", true, api::deletePlace);
        route("POST", "v1/circle_place_history/save", true, api::saveHistory);
        route("GET", "v1/circle_place_history/list/{}", true, api::listHistory);
        route("POST", "v1/user/init", false, api::attributionInit);
        routes.add(new Route("POST", "api/v1/notifications", false, true, api::sendNotification));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void route(String method, String path, boolean auth, Function<Api.Req, JsonElement> handler) {
        routes.add(new Route(method, path, auth, false, handler));
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in could not bind port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** JSON (or form) bodies POSTed or PATCHed to this path, e.g. "api/v1/notifications", in order. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> bodies = received.get(path.replaceFirst("^/+", ""));
        return bodies == null ? new ArrayList<JsonObject>() : new ArrayList<>(bodies);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.getPort() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = exchange.getRequestMethod();
            byte[] raw = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                JsonObject body = parseBody(new String(raw, StandardCharsets.UTF_8),
                        exchange.getRequestHeaders().getFirst("Content-Type"));
                if (method.equals("POST") || method.equals("PATCH")) {
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(body.deepCopy());
                }
                reply = dispatch(method, path, body, exchange.getRequestHeaders().getFirst("auth"));
            }
        } catch (Api.Fail fail) {
            status = fail.status;
            reply = errors(fail.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = errors("Internal error: " + e);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement dispatch(String method, String path, JsonObject body, String token) {
        boolean otherMethod = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) continue;
            if (!route.method.equals(method)) {
                otherMethod = true;
                continue;
            }
            String[] params = new String[m.groupCount()];
            for (int i = 0; i < params.length; i++) params[i] = m.group(i + 1);
            Api.User user = null;
            if (route.auth) {
                user = api.userByToken(token);
                if (user == null) throw new Api.Fail(401, "Not signed in: a valid token is needed in the auth header");
            }
            JsonElement data = route.handler.apply(new Api.Req(params, body, user));
            if (route.raw) return data;
            JsonObject envelope = new JsonObject();
            envelope.add("data", data);
            envelope.add("errors", new JsonArray());
            return envelope;
        }
        throw otherMethod ? new Api.Fail(405, method + " is not allowed on " + path)
                : new Api.Fail(404, "No such path: " + path);
    }

    private static JsonObject parseBody(String text, String contentType) {
        JsonObject body = new JsonObject();
        if (text.trim().isEmpty()) return body;
        if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) body.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            return body;
        }
        try {
            JsonElement parsed = new JsonParser().parse(text);
            if (!parsed.isJsonObject()) throw new Api.Fail(400, "The body must be a JSON object");
            return parsed.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new Api.Fail(400, "The body is not valid JSON");
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject errors(String message) {
        JsonObject reply = new JsonObject();
        reply.add("data", null);
        JsonArray list = new JsonArray();
        list.add(message);
        reply.add("errors", list);
        return reply;
    }
}
