package com.baidu.superphone.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers (the real ones are not available), serving on 127.0.0.1 from a
 * data folder (stubs/server-data). JDK only, so it also runs on its own:
 * {@code java stubs/com/baidu/superphone/server/StandInServer.java 8080 stubs/server-data}.
 * It prints the superphone_config.ini that points the app at it (QaConfigLoader keys).
 * <ul>
 * <li>/update — update check (POST, query version/ignore, body datatype[]=…). The answer is put
 * together from update.json ("update" object), usrevt_info.json, upload_period.txt and
 * superphone.json (hot queries); each file is optional and read on every request. "update" is
 * given only when its version is above the request's version and ignore; without datatype[] (the
 * manual check) only "update" is considered.</li>
 * <li>/stat (statistics upload), /upload (contact list), /active (activation), /phone?action=mark
 * (number marks): kept in memory (and printed) and answered {"error":0}.</li>
 * <li>/phone?action=locate&amp;number=… — number location from numberloc.txt ("prefix city code"
 * lines, longest prefix wins): {"city":…,"code":…}.</li>
 * <li>/feedback — feedback.html; /download/… — a page saying no package is held here.</li>
 * </ul>
 * Any other path answers 404.
 */
public class StandInServer {

    /** One request the server received. */
    public static final class Exchange {
        public final String path;
        public final String query;
        public final String body;

        Exchange(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + "?" + query + " " + body;
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<Exchange> received = new ArrayList<Exchange>();
    private boolean print;

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data");
        StandInServer server = new StandInServer(port, data);
        server.print = true;
        System.out.println("Serving " + data.getAbsolutePath() + " at " + server.baseUrl());
        System.out.println("superphone_config.ini (external storage, CRLF lines):");
        System.out.print(server.configIni().replace("\r\n", "\n"));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The QaConfigLoader settings that point the app at this server, CRLF separated. */
    public String configIni() {
        String base = baseUrl();
        return "UPDATE_URL=" + base + "/update?action=update&auto=\r\n"
                + "STATISTIC_URL=" + base + "/stat?action=usrevt\r\n"
                + "FEEDBACK_URL=" + base + "/feedback?action=feedback\r\n"
                + "UPLOAD_URL=" + base + "/upload?action=contacts\r\n"
                + "ACTIVE_URL=" + base + "/active?action=active\r\n"
                + "LOCATOR_URL=" + base + "/phone?action=\r\n";
    }

    /** What the server received on the given path, oldest first. */
    public synchronized List<Exchange> received(String path) {
        List<Exchange> list = new ArrayList<Exchange>();
        for (Exchange e : received) {
            if (e.path.equals(path)) {
                list.add(e);
            }
        }
        return list;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Exchange exchange = new Exchange(path, query, body);
        synchronized (this) {
            received.add(exchange);
        }
        if (print) {
            System.out.println(ex.getRequestMethod() + " " + exchange);
        }
        String type = "application/json; charset=utf-8";
        String answer;
        if (path.equals("/update")) {
            answer = updateAnswer(query, body);
        } else if (path.equals("/phone") && "locate".equals(param(query, "action"))) {
            answer = locate(param(query, "number"));
        } else if (path.equals("/stat") || path.equals("/upload") || path.equals("/active")
                || path.equals("/phone")) {
            answer = "{\"error\":0}";
        } else if (path.equals("/feedback")) {
            answer = read("feedback.html");
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/download/")) {
            answer = "<html><body>这里没有安装包（服务器替身）。</body></html>";
            type = "text/html; charset=utf-8";
        } else {
            answer = null;
        }
        byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private String updateAnswer(String query, String body) throws IOException {
        List<String> types = new ArrayList<String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && decode(pair.substring(0, eq)).equals("datatype[]")) {
                types.add(decode(pair.substring(eq + 1)));
            }
        }
        StringBuilder sb = new StringBuilder("{");
        String update = read("update.json");
        if ((types.isEmpty() || types.contains("update")) && update != null) {
            Matcher m = Pattern.compile("\"version\"\\s*:\\s*(\\d+)").matcher(update);
            int offered = m.find() ? Integer.parseInt(m.group(1)) : 0;
            if (offered > toInt(param(query, "version")) && offered > toInt(param(query, "ignore"))) {
                sb.append("\"update\":").append(update.replace("{base}", baseUrl()).trim());
            }
        }
        if (types.contains("usrevt")) {
            append(sb, "usrevt_info", read("usrevt_info.json"));
            append(sb, "upload_period", read("upload_period.txt"));
        }
        if (types.contains("superphone")) {
            append(sb, "superphone", read("superphone.json"));
        }
        return sb.append("}").toString();
    }

    private String locate(String number) throws IOException {
        String table = read("numberloc.txt");
        String city = "";
        String code = "";
        int best = 0;
        if (table != null && number != null) {
            for (String line : table.split("\r?\n")) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 3 && number.startsWith(fields[0]) && fields[0].length() > best) {
                    best = fields[0].length();
                    city = fields[1];
                    code = fields[2];
                }
            }
        }
        return "{\"city\":\"" + city + "\",\"code\":\"" + code + "\"}";
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value != null && value.trim().length() > 0) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append('"').append(name).append("\":").append(value.trim());
        }
    }

    private String read(String name) throws IOException {
        File file = new File(dataDir, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
