// Stand-in for the game's server (which can't be had here): a plain HTTP server on loopback that answers the
// endpoints and actions the game posts, keeping its state in memory. Started in-process by the tests and the
// start, or alone: java -cp target/classes:<android-all.jar> server.GameServerStandIn [port] [--admin EMAIL]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public final class GameServerStandIn {
    /** The path prefix the game's API_BASE ends with. */
    public static final String PREFIX = "/molook-api";

    private final HttpServer http;
    public final GameWorld world;

    private GameServerStandIn(HttpServer http, GameWorld world) { this.http = http; this.world = world; }

    /** Starts on a free loopback port (0) or the given one; adminEmail (may be null) is made super admin on registration. */
    public static GameServerStandIn start(int port, String adminEmail) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GameServerStandIn s = new GameServerStandIn(http, new GameWorld(adminEmail));
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; }));
        http.start();
        s.world.base = s.apiBase();
        return s;
    }

    /** The value for the game's API_BASE setting (system property molook.api). */
    public String apiBase() { return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX; }

    public void stop() { http.stop(0); }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        if (path.startsWith(PREFIX)) path = path.substring(PREFIX.length());
        try {
            if ("GET".equals(x.getRequestMethod())) {
                GameWorld.Reply r = world.get(path, x.getRequestURI().getQuery());
                send(x, r.status, r.type, r.bytes);
                return;
            }
            String body = read(x.getRequestBody());
            JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            for (String[] h : new String[][]{{"serverId", "X-Game-Server"}, {"seasonId", "X-Game-Season"}}) {   // the game names the chosen server in headers
                String v = x.getRequestHeaders().getFirst(h[1]);
                if (!in.has(h[0]) && v != null && !v.trim().isEmpty() && !path.startsWith("/auth/")) in.put(h[0], v.trim());
            }
            String auth = x.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            JSONObject out;
            int status = 200;
            try {
                out = world.post(path, in, token);
            } catch (GameWorld.Refusal e) {
                status = e.status;
                out = new JSONObject().put("error", e.getMessage());
            }
            if (!out.has("serverMillis") && !path.startsWith("/admin/")) out.put("serverMillis", System.currentTimeMillis());
            send(x, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(x, 500, "application/json; charset=utf-8", "{\"error\":\"SERVER_ERROR\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] ch = new byte[8192];
        int n;
        while ((n = in.read(ch)) != -1) b.write(ch, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(bytes); }
        x.close();
    }

    public static void main(String[] args) throws Exception {
        int port = 8787;
        String admin = null;
        for (int i = 0; i < args.length; i++) {
            if ("--admin".equals(args[i]) && i + 1 < args.length) admin = args[++i];
            else port = Integer.parseInt(args[i]);
        }
        GameServerStandIn s = start(port, admin);
        System.out.println("stand-in game server: " + s.apiBase());
        Thread.currentThread().join();
    }
}
