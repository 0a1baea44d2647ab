/*
 * STAND-IN AD SERVER, not part of the library. The real ad server can't be had here, so this
 * small HTTP server (the JDK's com.sun.net.httpserver) answers the library's ad requests from what
 * each request says: an ad of the asked format for a key its small inventory knows (the request's
 * keywords written into the creative, "Test Ad" for the test flag), no fill (204) otherwise.
 * Tracking URLs point back at it; it counts the hits, and serves a placeholder image.
 * Start: StandInAdServer.start(0) in a test, or `main` with a port.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class StandInAdServer {

    /** key -> the formats it sells; the keys ending in "om" are measured (OM on). */
    static final Map<String, String> INVENTORY = Map.of(
            "banner-key", "320x50_mb 468x60_mb 300x250_mb 728x90_mb smart_mb",
            "banner-om", "320x50_mb 468x60_mb 300x250_mb 728x90_mb smart_mb",
            "interstitial-key", "mi",
            "inread-om", "ir");

    static final String[] VIDEO_EVENTS = {"ready", "play", "pause", "resume", "complete", "fullscreen", "error"};

    public final HttpServer server;
    public final String base;
    public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    public final byte[] image;
    /** The query of the last ad request, for a run to read what reached the server. */
    public volatile Map<String, String> lastRequest = Map.of();

    private StandInAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        BufferedImage png = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                png.setRGB(x, y, new Color(0x1E88E5).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        image = out.toByteArray();

        server.createContext("/ad", exchange -> ad(exchange));
        server.createContext("/track", exchange -> {
            hits.computeIfAbsent(query(exchange).get("event"), e -> new AtomicInteger()).incrementAndGet();
            reply(exchange, 200, "image/png", image);
        });
        server.createContext("/image.png", exchange -> reply(exchange, 200, "image/png", image));
        server.createContext("/hits", exchange -> reply(exchange, 200, "text/plain",
                hits.toString().getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public static StandInAdServer start(int port) throws IOException {
        return new StandInAdServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** How many times the tracking URL of this event (impression, click, play, ...) was hit. */
    public int hits(String event) {
        AtomicInteger count = hits.get(event);
        return (count == null) ? 0 : count.get();
    }

    public String adUrl() {
        return base + "/ad";
    }

    void ad(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        lastRequest = q;
        String key = q.getOrDefault("key", "");
        String format = q.getOrDefault("format", "");
        String formats = INVENTORY.get(key);
        if ((formats == null) || !(" " + formats + " ").contains(" " + format + " ")) {
            reply(exchange, 204, "application/json", new byte[0]);
            return;
        }

        String keywords = q.getOrDefault("keywords", "");
        String html = "<div>" + ("1".equals(q.get("test")) ? "Test Ad" : "Ad") + " for " + escape(keywords)
                + "</div><a href=\"" + base + "/landing?key=" + key + "\"><img src=\"" + base + "/image.png\"></a>";
        StringBuilder json = new StringBuilder("{\"html\":" + quote(html)
                + ",\"om\":" + key.endsWith("om")
                + ",\"impression\":" + tracking("impression")
                + ",\"click\":" + tracking("click"));
        if (format.equals("ir")) {
            json.append(",\"video\":{\"url\":").append(quote(base + "/video.mp4?key=" + key)).append(",\"events\":{");
            for (int i = 0; i < VIDEO_EVENTS.length; i++) {
                json.append(i > 0 ? "," : "").append(quote(VIDEO_EVENTS[i])).append(':').append(tracking(VIDEO_EVENTS[i]));
            }
            json.append("}}");
        }
        json.append('}');
        reply(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    String tracking(String event) {
        return "[{\"url\":" + quote(base + "/track?event=" + event) + ",\"enabled\":true}]";
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null) ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInAdServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in ad server at " + server.adUrl());
    }
}
