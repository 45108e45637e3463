package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for every server the app talks to (the API host with its route list, clock, index,
 * ad config and pictures, and the image hosts), which are not available. It listens on loopback
 * only and answers from the editable files of a data folder (stubs/data), computing what a real
 * server would: the time, versions from the files, the route list in the encoding the app reads.
 * "${self}" in a data file stands for this server's own address. Requests for other host names
 * arrive here through the JVM's proxy settings and are answered by path.
 */
public class StubServer {
    private static final Pattern PICTURES = Pattern.compile("/live-api/pic/type_(\\d+)/channel_[^/]*/version_[^/]*\\.json");

    private final File data;
    private HttpServer server;

    public StubServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "stubs/data"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server at " + server.url());
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            Matcher pictures = PICTURES.matcher(path);
            if (path.equals("/live-api/config/key_encryptDomain.json")) {
                send(exchange, "{\"code\":100,\"data\":" + encodeRoutes(text("routes.json")) + "}");
            } else if (path.equals("/live-api/live/time.json")) {
                send(exchange, String.valueOf(System.currentTimeMillis()));
            } else if (path.equals("/live-api/config/key_custom.json")) {
                send(exchange, "{\"code\":10000,\"data\":{\"version\":" + file("index").lastModified()
                        + ",\"url\":\"" + url() + "/files/index\"}}");
            } else if (path.equals("/live-api/config/key_advconfig.json")) {
                send(exchange, "{\"code\":10000,\"data\":" + text("advconfig.json") + "}");
            } else if (pictures.matches()) {
                String name = pictures.group(1).equals("1") ? "welcome.json" : "banners.json";
                send(exchange, "{\"info\":{\"version\":" + file(name).lastModified() + "},\"data\":" + text(name) + "}");
            } else if (path.equals("/live-api/live/dbconfig/1.json")) {
                send(exchange, "{\"code\":10000,\"data\":{\"version\":" + file("channels.sql").lastModified()
                        + ",\"url\":\"" + url() + "/files/list.db\"}}");
            } else if (path.equals("/files/list.db")) {
                send(exchange, 200, channelList());
            } else if (path.startsWith("/live/") || path.startsWith("/ts/") || path.startsWith("/replay/") || path.startsWith("/vod/")) {
                stream(exchange, path);
            } else if (path.startsWith("/files/") || path.startsWith("/pic/")) {
                File file = file(path.substring(path.startsWith("/files/") ? 7 : 1));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * A stream as YUV4MPEG2 video, named in streams.txt: "<path> <width>x<height> <seconds>", where
     * 0 seconds is a live stream of unknown length. There is a frame every 10 s, blank, written
     * only as far as the player reads.
     */
    private void stream(HttpExchange exchange, String path) throws IOException {
        for (String line : text("streams.txt").split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && fields[0].equals(path)) {
                String header = "YUV4MPEG2 W" + fields[1].replace("x", " H") + " F1:10 Ip A1:1 C420jpeg\n";
                long frames = Long.parseLong(fields[2]) / 10;
                String[] size = fields[1].split("x");
                long frameBytes = 6 + Long.parseLong(size[0]) * Long.parseLong(size[1]) * 3 / 2;
                exchange.sendResponseHeaders(200, frames == 0 ? 0 : header.length() + frames * frameBytes);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(header.getBytes(StandardCharsets.US_ASCII));
                    byte[] frame = new byte[(int) frameBytes];
                    System.arraycopy("FRAME\n".getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 6);
                    for (long i = 0; i < frames; i++) {
                        out.write(frame);
                    }
                } catch (IOException e) {
                    // the player read what it wanted and went
                }
                return;
            }
        }
        send(exchange, 404, new byte[0]);
    }

    /**
     * The channel list as the SQLite file the app downloads, built from channels.sql by sqlite3.
     */
    private byte[] channelList() throws Exception {
        File db = File.createTempFile("list", ".db");
        db.delete();
        Process sqlite = new ProcessBuilder("sqlite3", db.getPath()).redirectErrorStream(true).start();
        try (OutputStream in = sqlite.getOutputStream()) {
            in.write(text("channels.sql").getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(readAll(sqlite.getInputStream()), StandardCharsets.UTF_8);
        if (sqlite.waitFor() != 0 || !output.isEmpty()) {
            throw new IOException("sqlite3: " + output);
        }
        byte[] bytes = Files.readAllBytes(db.toPath());
        db.delete();
        return bytes;
    }

    /**
     * Each host of the route list as the app's route decoder reads it:
     * Base64("yjzb520--++" + HEX(Base64(host)) + "yjzbjsnb%$#").
     */
    private String encodeRoutes(String routes) {
        Matcher host = Pattern.compile("\"(\\w+Host)\"\\s*:\\s*\"([^\"]*)\"").matcher(routes);
        StringBuffer out = new StringBuffer();
        while (host.find()) {
            host.appendReplacement(out, Matcher.quoteReplacement("\"" + host.group(1) + "\":\"" + encodeHost(host.group(2)) + "\""));
        }
        host.appendTail(out);
        return out.toString();
    }

    public static String encodeHost(String host) {
        StringBuilder hex = new StringBuilder();
        for (byte b : Base64.getEncoder().encode(host.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return Base64.getEncoder().encodeToString(("yjzb520--++" + hex + "yjzbjsnb%$#").getBytes(StandardCharsets.UTF_8));
    }

    private File file(String name) {
        return new File(data, name);
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8).replace("${self}", url());
    }

    private void send(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
