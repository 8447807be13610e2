/*
 * Stand-in for the kiosk's management server: the HTTP data API of util/net/ApiConstants.kt and the
 * device WebSocket that MyService.initSocket connects to. A plain test double for 127.0.0.1 only.
 *   HTTP      http://127.0.0.1:<port>/            (default 8080; endpoints matched on the last path segment)
 *   files     http://127.0.0.1:<port>/files/<name>, uploads under /uploads/<name>
 *   admin     POST http://127.0.0.1:<port>/admin/task  -> body pushed as-is to every connected device
 *   WebSocket ws://127.0.0.1:<port+1>/<any path>?deviceId=<id>
 * Usage: java com.oblenix.server.StandInServer [port] [dataFolder]   (defaults 8080, server-data)
 * Answers are read from <dataFolder>/all-data.json, get-msg-list.json, get-att-statistics.json on each
 * request. Each endpoint call is logged to stdout and appended to <dataFolder>/log/<name>.log (socket
 * traffic to log/ws.log, admin pushes to log/tasks.log); uploaded files are saved in <dataFolder>/uploads/.
 */
package com.oblenix.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Runs an HTTP server and a WebSocket server on consecutive loopback ports, and main sets the
 * shared static data folder before HTTP starts. Each request goes through handle, which serves
 * stored files first, sends /admin/task bodies to every open socket through Sockets.push, and
 * otherwise picks its answer by the last path segment. Upload endpoints split multipart bodies in
 * multipart, which reads them as ISO-8859-1 so file bytes survive unchanged. Both servers write
 * through log, which is synchronized because request threads and socket callbacks share its files.
 */
public class StandInServer {
    static Path data;
    static Sockets sockets;
    static final Gson GSON = new Gson();
    static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
    static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        data = Paths.get(args.length > 1 ? args[1] : "server-data");
        placeholders(data.resolve("files"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        sockets = new Sockets(new InetSocketAddress("127.0.0.1", port + 1));
        sockets.setReuseAddr(true);
        sockets.start();
        log(null, "HTTP on http://127.0.0.1:" + port + "/, WebSocket on ws://127.0.0.1:" + (port + 1)
                + "/, data folder " + data.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                Path file = data.resolve(path.substring(1));
                log(null, "HTTP " + ex.getRequestMethod() + " " + path + (Files.isRegularFile(file) ? "" : " (missing)"));
                if (!Files.isRegularFile(file)) { reply(ex, 404, "text/plain", "not found"); return; }
                String mime = URLConnection.guessContentTypeFromName(file.toString());
                reply(ex, 200, mime == null ? "application/octet-stream" : mime, Files.readAllBytes(file));
                return;
            }
            if (path.equals("/admin/task")) {
                int n = sockets.push(text);
                log("tasks", "pushed to " + n + " device(s): " + text);
                json(ex, "{\"sent\":" + n + "}");
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String who = " deviceid=" + ex.getRequestHeaders().getFirst("deviceid");
            switch (name) {
                case "all-data":
                    log(name, "HTTP POST " + name + who);
                    json(ex, "{\"flag\":true,\"data\":" + read("all-data.json") + "}");
                    break;
                case "get-att-statistics":
                    log(name, "HTTP POST " + name + who);
                    json(ex, read("get-att-statistics.json"));
                    break;
                case "get-msg-list": {
                    String form = ex.getRequestURI().getRawQuery() + "&" + (type.contains("multipart") ? "" : text);
                    String userId = form(form).get("userId");
                    log(name, "HTTP POST " + name + who + " userId=" + userId);
                    JsonElement list = JsonParser.parseString(read("get-msg-list.json")).getAsJsonObject().get(String.valueOf(userId));
                    json(ex, "{\"flag\":true,\"list\":" + (list == null ? "[]" : list) + "}");
                    break;
                }
                case "up-att": case "up-pic": case "up-device-data": case "up-msg": case "msg-read": case "up-record": {
                    String url = null;
                    if (type.startsWith("multipart/")) {
                        StringBuilder parts = new StringBuilder();
                        url = multipart(type, body, ex.getRequestHeaders().getFirst("Host"), parts);
                        text = parts.toString();
                    }
                    log(name, "HTTP POST " + name + who + " " + type + " " + text);
                    JsonObject result = new JsonObject();
                    result.addProperty("flag", true);
                    if ("up-pic".equals(name) || "up-record".equals(name)) result.addProperty("data", url);
                    json(ex, GSON.toJson(result));
                    break;
                }
                default:
                    log(null, "HTTP " + ex.getRequestMethod() + " " + path + " -> 404" + who + " " + text);
                    reply(ex, 404, "text/plain", "unknown endpoint");
            }
        } catch (Exception e) {
            log(null, "HTTP error " + e);
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Saves every file part under uploads/, lists all parts in out, returns the first file's URL. */
    static String multipart(String type, byte[] body, String host, StringBuilder out) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String url = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher field = NAME.matcher(head), file = FILENAME.matcher(head);
            String fieldName = field.find() ? field.group(1) : "?";
            if (file.find()) {
                String saved = System.currentTimeMillis() + "-" + Paths.get(file.group(1)).getFileName();
                Files.createDirectories(data.resolve("uploads"));
                Files.write(data.resolve("uploads").resolve(saved), content.getBytes(StandardCharsets.ISO_8859_1));
                if (url == null) url = "http://" + host + "/uploads/" + saved;
                out.append(fieldName).append("=<file ").append(file.group(1)).append(", ")
                        .append(content.length()).append(" bytes, saved as uploads/").append(saved).append("> ");
            } else {
                out.append(fieldName).append('=')
                        .append(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).append(' ');
            }
        }
        return url;
    }

    static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String read(String file) throws IOException {
        return Files.readString(data.resolve(file), StandardCharsets.UTF_8);
    }

    static void json(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", body);
    }

    static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Prints a line; with a name, also appends it to log/<name>.log. */
    static synchronized void log(String name, String line) {
        line = LocalDateTime.now() + " " + line;
        System.out.println("[server] " + line);
        if (name == null) return;
        try {
            Files.createDirectories(data.resolve("log"));
            Files.writeString(data.resolve("log").resolve(name + ".log"), line + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("[server] log failed: " + e);
        }
    }

    /** Writes the tiny placeholder files that are missing: solid images, a silent mp3, a dummy apk. */
    static void placeholders(Path dir) throws IOException {
        Files.createDirectories(dir);
        Object[][] images = {
                {"face-1001.jpg", new Color(0xE0B090), 120, 160}, {"face-1002.jpg", new Color(0xD09878), 120, 160},
                {"face-1003.jpg", new Color(0xC89070), 120, 160}, {"head-2001.png", new Color(0x6090C0), 64, 64},
                {"head-2002.png", new Color(0xC06090), 64, 64}, {"pic-1.png", new Color(0x70A070), 160, 120},
                {"carousel-1.png", new Color(0x3060A0), 320, 180}, {"carousel-2.png", new Color(0x30A060), 320, 180}};
        for (Object[] img : images) {
            Path file = dir.resolve((String) img[0]);
            if (Files.exists(file)) continue;
            BufferedImage image = new BufferedImage((int) img[2], (int) img[3], BufferedImage.TYPE_INT_RGB);
            var g = image.createGraphics();
            g.setColor((Color) img[1]);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ImageIO.write(image, file.toString().endsWith(".png") ? "png" : "jpg", file.toFile());
        }
        Path mp3 = dir.resolve("voice-1.mp3");
        if (!Files.exists(mp3)) {
            // 40 silent MPEG-1 Layer III frames, 32 kbit/s, 44.1 kHz, mono: 104 bytes each, about 1 s.
            byte[] frames = new byte[40 * 104];
            for (int i = 0; i < frames.length; i += 104) {
                frames[i] = (byte) 0xFF; frames[i + 1] = (byte) 0xFB; frames[i + 2] = 0x10; frames[i + 3] = (byte) 0xC4;
            }
            Files.write(mp3, frames);
        }
        Path apk = dir.resolve("app-release.apk");
        if (!Files.exists(apk)) Files.writeString(apk, "placeholder apk for the upgradeApp task\n");
    }

    /** The device socket: answers declare and ping, logs everything, pushes admin tasks. */
    static class Sockets extends WebSocketServer {
        Sockets(InetSocketAddress address) { super(address); }

        int push(String task) {
            int n = 0;
            for (WebSocket conn : getConnections()) { conn.send(task); n++; }
            return n;
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
            log("ws", "WS open " + handshake.getResourceDescriptor() + " from " + conn.getRemoteSocketAddress());
        }

        @Override public void onMessage(WebSocket conn, String message) {
            log("ws", "WS <- " + message);
            String answer = null;
            if (message.contains("declare")) answer = "{\"cmd\":\"declare\",\"code\":0,\"msg\":\"ok\"}";
            else if (message.contains("ping")) answer = "{\"cmd\":\"pong\",\"timestamp\":" + System.currentTimeMillis() / 1000 + "}";
            if (answer != null) { conn.send(answer); log("ws", "WS -> " + answer); }
        }

        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            log("ws", "WS closed " + code + " " + reason + " " + conn.getResourceDescriptor());
        }

        @Override public void onError(WebSocket conn, Exception e) { log("ws", "WS error " + e); }

        @Override public void onStart() { }
    }
}
