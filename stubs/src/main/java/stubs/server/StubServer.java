package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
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
            } else if (path.equals("/live-api/log.json")) {
                send(exchange, "{\"code\":10000,\"data\":\"反馈编号：" + keepLog(exchange, body) + "（\"}");
            } else if (path.equals("/live-api/live/dbconfig/1.json")) {
                send(exchange, "{\"code\":10000,\"data\":{\"version\":" + file("channels.sql").lastModified()
                        + ",\"url\":\"" + url() + "/files/list.db\"}}");
            } else if (path.equals("/files/list.db")) {
                send(exchange, 200, channelList());
            } else if (path.equals("/epg/epginfo") || path.startsWith("/v1/playbill/wholeday/") || path.equals("/approve/epginfo")) {
                send(exchange, guide(path, query(exchange.getRequestURI().getRawQuery())));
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
     * One day's programme guide of a channel, in the form of the guide source asked (CNTV, LeTV or
     * SunTV by path), from epg.txt: "<channel> <HH:mm> <title>" lines, each programme running
     * until the next of its channel, the last until midnight.
     */
    private String guide(String path, Map<String, String> query) throws IOException {
        String channel;
        LocalDate day;
        if (path.equals("/epg/epginfo")) {
            channel = query.get("c");
            day = LocalDate.parse(query.get("d"), DateTimeFormatter.BASIC_ISO_DATE);
        } else if (path.equals("/approve/epginfo")) {
            channel = query.get("channel");
            day = LocalDate.parse(query.get("date"));
        } else {
            channel = path.substring(path.lastIndexOf('/') + 1);
            day = LocalDate.parse(query.get("date"), DateTimeFormatter.BASIC_ISO_DATE);
        }
        List<String[]> programmes = new ArrayList<>();
        for (String line : text("epg.txt").split("\n")) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields.length == 3 && fields[0].equals(channel)) {
                programmes.add(fields);
            }
        }
        StringBuilder out = new StringBuilder();
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < programmes.size(); i++) {
            // SunTV lists the latest programme first
            int n = path.equals("/approve/epginfo") ? programmes.size() - 1 - i : i;
            LocalDateTime start = day.atTime(LocalTime.parse(programmes.get(n)[1]));
            LocalDateTime end = n + 1 < programmes.size() ? day.atTime(LocalTime.parse(programmes.get(n + 1)[1])) : day.plusDays(1).atStartOfDay();
            long st = start.atZone(ZoneId.systemDefault()).toEpochSecond();
            long et = end.atZone(ZoneId.systemDefault()).toEpochSecond();
            String title = programmes.get(n)[2];
            String jsonTitle = title.replace("\\", "\\\\").replace("\"", "\\\"");
            if (path.equals("/epg/epginfo")) {
                out.append(out.length() > 0 ? "," : "").append("{\"t\":\"").append(jsonTitle).append("\",\"st\":").append(st).append(",\"et\":").append(et).append("}");
            } else if (path.equals("/approve/epginfo")) {
                out.append("<program><title>").append(title).append("</title><start_time>").append(st)
                        .append("</start_time><end_time>").append(et).append("</end_time></program>");
            } else {
                out.append(out.length() > 0 ? "," : "").append("{\"playTime\":\"").append(start.format(time)).append("\",\"endTime\":\"")
                        .append(end.format(time)).append("\",\"title\":\"").append(jsonTitle).append("\"}");
            }
        }
        if (path.equals("/epg/epginfo")) {
            return "{\"" + channel + "\":{\"program\":[" + out + "]}}";
        } else if (path.equals("/approve/epginfo")) {
            return "<programs>" + out + "</programs>";
        }
        return "{\"rows\":[" + out + "]}";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    /**
     * A stream as YUV4MPEG2 video, named in streams.txt: "<path> <width>x<height> <seconds>", where
     * 0 seconds is a live stream of unknown length. A catch-up request's starttime and endtime
     * (epoch seconds) make it the stream of that window, from its start to its end. There is a
     * frame every 10 s, blank, written only as far as the player reads.
     */
    private void stream(HttpExchange exchange, String path) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        for (String line : text("streams.txt").split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && fields[0].equals(path)) {
                boolean window = query.containsKey("starttime") && query.containsKey("endtime");
                String header = "YUV4MPEG2 W" + fields[1].replace("x", " H") + " F1:10 Ip A1:1 C420jpeg"
                        + (window ? " XSTART=" + query.get("starttime") : "") + "\n";
                long frames = (window ? Long.parseLong(query.get("endtime")) - Long.parseLong(query.get("starttime")) : Long.parseLong(fields[2])) / 10;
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
     * Keeps an uploaded feedback log (gzip) with its headers in the data folder's logs/, and
     * numbers it.
     */
    private synchronized int keepLog(HttpExchange exchange, byte[] body) throws IOException {
        File logs = file("logs");
        logs.mkdirs();
        String[] kept = logs.list();
        int number = (kept == null ? 0 : kept.length) + 1;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            text.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        text.append('\n').append(new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8));
        Files.write(new File(logs, number + ".log").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return number;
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
