// Stand-in for the app's post and user servers, which can't be had here: every call of ui/API,
// on loopback, in memory, seeded from stubs/seed.json. Run from the project's root:
// main takes the port; tests start it in-process with start(0).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private final JsonArray users;
    private final JsonArray posts;
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server on http://127.0.0.1:" + start(Integer.parseInt(args[0])).port() + "/");
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        try (Reader seed = new FileReader("stubs/seed.json", StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(seed).getAsJsonObject();
            users = data.getAsJsonArray("users");
            posts = data.getAsJsonArray("posts");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        JsonArray out = new JsonArray();
        switch (exchange.getRequestURI().getPath()) {
            case "/findPost":
                List<JsonObject> shown = new ArrayList<>();
                for (JsonObject post : find(posts, "clase", p.get("clase"))) {
                    if (post.get("state").getAsInt() == 1) {
                        JsonObject author = find(users, "id", post.get("user").getAsString()).get(0);
                        post = post.deepCopy();
                        post.add("name", author.get("name"));
                        post.add("photo", author.get("photo"));
                        shown.add(post);
                    }
                }
                shown.sort(Comparator.comparing((JsonObject post) -> post.get("date").getAsString())
                        .thenComparing(post -> post.get("id").getAsInt()).reversed());
                int offset = Integer.parseInt(p.get("offset"));
                shown.subList(Math.min(offset, shown.size()), Math.min(offset + Integer.parseInt(p.get("limit")), shown.size()))
                        .forEach(out::add);
                break;
            case "/sendVote":
                for (JsonObject post : find(posts, "id", p.get("id"))) {
                    String count = p.get("pos").equals("positive") ? "yes" : "no";
                    post.addProperty(count, post.get(count).getAsInt() + 1);
                    out.add(post);
                }
                break;
            case "/MisPub":
                find(posts, "user", p.get("id")).forEach(out::add);
                break;
            case "/CreatePub":
                JsonObject post = new JsonObject();
                post.addProperty("id", posts.size() + 1);
                post.addProperty("user", p.get("id"));
                post.addProperty("clase", "post");
                post.addProperty("text", p.get("text"));
                post.addProperty("comment", 0);
                post.addProperty("date", LocalDate.now().toString());
                post.addProperty("photo_post", "");
                post.addProperty("yes", 0);
                post.addProperty("no", 0);
                post.addProperty("state", 0);
                posts.add(post);
                break;
            case "/CreateUser":
                if (find(users, "email", p.get("email")).isEmpty()) {
                    JsonObject user = new JsonObject();
                    p.forEach(user::addProperty);
                    user.addProperty("id", String.valueOf(users.size() + 1));
                    user.addProperty("point", 0);
                    user.addProperty("lvl", 0);
                    users.add(user);
                }
                find(users, "email", p.get("email")).forEach(out::add);
                break;
            case "/userView":
                find(users, "email", p.get("email")).forEach(out::add);
                break;
            case "/UpdateLvl":
                for (JsonObject user : find(users, "email", p.get("email"))) {
                    user.addProperty("lvl", Integer.parseInt(p.get("lvl")));
                    out.add(user);
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The objects of the array whose key reads as the given text. */
    private static List<JsonObject> find(JsonArray array, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** The query's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return p;
    }
}
