// Stand-in for the servers the app names, which can't be had: the update checks
// (client.vendor.example/interface/ma_update.php, client.update-service.example/interface/masdkupdate.php),
// the feedback post (client.vendor.example/interface/ma_suggestion.php), register and version commit
// (update.vendor.example/interface/register.php and ma_android_update.php), the downloads (the new
// version, the companion apps, the market client) and the older version's weather look-up
// (www.ayandy.com/Service.asmx/getWeatherbyCityName). It runs on this machine as a SOCKS5 proxy that
// answers every request itself by host and path and never connects onward; the JVM is pointed at it
// by settings, not by edited URLs: socksProxyHost/socksProxyPort (pom, surefire) and
// jdk.net.hosts.file=stubs/com/calbelia/server/hosts, which maps the names it serves to 127.0.0.1 so
// that HttpClient, which resolves names itself, can reach them. Any other destination, such as the
// fixed IP addresses in the code, is refused, so the code takes its own error path.
package com.calbelia.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInServer {

    /** The names served; stubs/com/calbelia/server/hosts maps each to 127.0.0.1. */
    static final Set<String> HOSTS = new HashSet<String>(Arrays.asList("client.vendor.example",
            "update.vendor.example", "client.update-service.example", "client.example",
            "downloads.example", "dl.wandoujia.com", "apk.dorvevo.com", "www.ayandy.com"));
    /** Where the update answers send the new version from. */
    public static final String UPDATE_URL = "http://client.vendor.example/down/CalbeLia.apk";
    /** Size of every file it serves. */
    public static final int FILE_SIZE = 40 * 1024;

    /** One request it answered: method, host, path, query and the decoded form of a POST. */
    public static final class Request {
        public final String method, host, path, query;
        public final Map<String, String> form;

        Request(String method, String host, String path, String query, Map<String, String> form) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.form = form;
        }

        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + (form.isEmpty() ? "" : " " + form);
        }
    }

    private static ServerSocket server;
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private static final List<String> refused = Collections.synchronizedList(new ArrayList<String>());

    // What the update server offers; by default the version the app already has (1.0, code 1).
    private static volatile String versionName = "1.0";
    private static volatile int versionCode = 1;
    private static volatile String content = "1.修复已知问题2.提升运行速度";
    private static volatile int suggestion = 0;
    private static volatile int market = 1;
    private static volatile boolean pay = false;

    private StandInServer() {
    }

    /**
     * Starts it (once per JVM) on the port socksProxyPort names, or on a free port when that one is
     * taken (another build on this machine), and points socksProxyHost/socksProxyPort at it.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port = Integer.parseInt(System.getProperty("socksProxyPort", "0"));
        try {
            try {
                server = new ServerSocket(port, 50, loopback);
            } catch (IOException taken) {
                server = new ServerSocket(0, 50, loopback);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen", e);
        }
        System.setProperty("socksProxyHost", loopback.getHostAddress());
        System.setProperty("socksProxyPort", String.valueOf(server.getLocalPort()));
        final ServerSocket listening = server;
        Thread accept = new Thread("stand-in server") {
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket s = listening.accept();
                        Thread t = new Thread("stand-in request") {
                            public void run() {
                                serve(s);
                            }
                        };
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    /** Takes it down: connections are then refused, as with a server that is down. */
    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
            server = null;
        }
    }

    /** The version the update checks offer next. */
    public static void release(String name, int code, String text) {
        versionName = name;
        versionCode = code;
        content = text;
    }

    /** The Suggestion field: 0, 1 or 2 (force). */
    public static void suggestion(int value) {
        suggestion = value;
    }

    /** The Download_source field: 0, 1 (from the Url) or 2 (the market). */
    public static void market(int value) {
        market = value;
    }

    /** The Pay field; unpaid unless a test sets it. */
    public static void pay(boolean paid) {
        pay = paid;
    }

    /** The requests it answered whose path ends with pathEnd, in order. */
    public static List<Request> requests(String pathEnd) {
        List<Request> out = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.endsWith(pathEnd)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** The destinations it refused (host:port), in order. */
    public static List<String> refused() {
        synchronized (refused) {
            return new ArrayList<String>(refused);
        }
    }

    /** The bytes it serves for a file path. */
    public static byte[] file(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[FILE_SIZE];
        for (int i = 0; i < data.length; i++) {
            data[i] = name[i % name.length];
        }
        return data;
    }

    private static void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String dest = socksConnect(in, out);
            if (dest == null) {
                return;
            }
            if (!allowed(dest)) {
                refused.add(dest);
                log("REFUSED " + dest);
                out.write(new byte[] {5, 2, 0, 1, 0, 0, 0, 0, 0, 0});
                out.flush();
                return;
            }
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            http(dest, in, out);
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** SOCKS5 greeting and CONNECT; gives the destination as host:port, or null. */
    private static String socksConnect(InputStream in, OutputStream out) throws IOException {
        if (in.read() != 5) {
            return null;
        }
        readFully(in, in.read());
        out.write(new byte[] {5, 0});
        out.flush();
        byte[] head = readFully(in, 4);
        String host;
        if (head[3] == 1) {
            host = InetAddress.getByAddress(readFully(in, 4)).getHostAddress();
        } else if (head[3] == 3) {
            host = new String(readFully(in, in.read()), StandardCharsets.US_ASCII);
        } else if (head[3] == 4) {
            host = InetAddress.getByAddress(readFully(in, 16)).getHostAddress();
        } else {
            return null;
        }
        byte[] p = readFully(in, 2);
        String dest = host + ":" + (((p[0] & 0xff) << 8) | (p[1] & 0xff));
        if (head[1] != 1) {
            refused.add(dest);
            out.write(new byte[] {5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
            return null;
        }
        return dest;
    }

    /** Only the served names on port 80, or 127.0.0.1:80 that the hosts file gives them. */
    private static boolean allowed(String dest) {
        int colon = dest.lastIndexOf(':');
        String host = dest.substring(0, colon);
        return dest.endsWith(":80") && (HOSTS.contains(host) || host.equals("127.0.0.1"));
    }

    private static void http(String dest, InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return;
        }
        String[] parts = line.split(" ");
        String method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int c = h.indexOf(':');
            if (c > 0) {
                headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
        }
        String host = headers.containsKey("host") ? headers.get("host") : dest;
        if (host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        if (target.startsWith("http://")) {
            target = target.substring(target.indexOf('/', 7));
        }
        String path = target;
        String query = null;
        if (target.indexOf('?') >= 0) {
            path = target.substring(0, target.indexOf('?'));
            query = target.substring(target.indexOf('?') + 1);
        }
        byte[] body = new byte[0];
        if (headers.containsKey("content-length")) {
            body = readFully(in, Integer.parseInt(headers.get("content-length")));
        }
        Map<String, String> form = decode(new String(body, StandardCharsets.ISO_8859_1));
        Request r = new Request(method, host, path, query, form);
        requests.add(r);
        log(r.toString());
        answer(r, decode(query == null ? "" : query), out);
    }

    private static void answer(Request r, Map<String, String> params, OutputStream out) throws IOException {
        String p = r.path;
        if (!HOSTS.contains(r.host)) {
            send(out, 404, "text/plain", "no such host".getBytes(StandardCharsets.UTF_8));
        } else if (p.equals("/interface/ma_update.php")) {
            // the update check by version code: the URL of a newer version, else 0
            String value = versionCode > number(params.get("version")) ? UPDATE_URL : "0";
            sendText(out, "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><response_value>" + value
                    + "</response_value></response>");
        } else if (p.equals("/interface/masdkupdate.php")) {
            sendText(out, updateXml(number(r.form.get("versioncode"))));
        } else if (p.equals("/interface/ma_suggestion.php")) {
            sendText(out, "<response><response_code>006</response_code></response>");
        } else if (p.equals("/interface/register.php") || p.equals("/interface/ma_android_update.php")) {
            sendText(out, "<response><response_code>000</response_code></response>");
        } else if (p.equals("/Service.asmx/getWeatherbyCityName")) {
            sendText(out, weatherXml(params.get("theCityName"), number(params.get("theDayFlag"))));
        } else if (p.endsWith(".apk") || p.equals("/himarket/d")) {
            send(out, 200, "application/vnd.android.package-archive", file(p));
        } else {
            send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Rows 1-4 (chinese, taiwan, english, dianxin), each with the fields MessageInteractive reads. */
    private static String updateXml(int clientCode) {
        String command = versionCode > clientCode ? "1" : "0";
        String[] styles = {"china", "taiwan", "english", "dianxin"};
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rows>\n");
        for (int i = 1; i <= 4; i++) {
            sb.append("<row num=\"").append(i).append("\">\n")
                    .append(field("Id", String.valueOf(i)))
                    .append(field("NewVersion", versionName))
                    .append(field("UpdateContext", content))
                    .append(field("Download_style", styles[i - 1]))
                    .append(field("Suggestion", String.valueOf(suggestion)))
                    .append(field("Command", command))
                    .append(field("Pay", pay ? "1" : "0"))
                    .append(field("Download_source", String.valueOf(market)))
                    .append(field("Url", UPDATE_URL))
                    .append("</row>\n");
        }
        return sb.append("</rows>\n").toString();
    }

    /**
     * The weather of a city on day 1, 2 or 3 (today and the next two days): six strings in the
     * order MAWhetherSearch reads them: city, sky, temperature, wind, day and the sky's image.
     */
    private static String weatherXml(String city, int day) {
        String[][] days = {{"晴", "25℃/15℃", "北风3-4级", "今天"}, {"多云", "22℃/14℃", "东风2级", "明天"},
                {"小雨", "18℃/12℃", "南风3级", "后天"}};
        String[] d = days[Math.max(1, Math.min(3, day)) - 1];
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfString>\n");
        for (String v : new String[] {city == null ? "" : city, d[0], d[1], d[2], d[3],
                "http://www.ayandy.com/images/" + day + ".gif"}) {
            sb.append("<string>").append(v.replace("&", "&amp;").replace("<", "&lt;")).append("</string>\n");
        }
        return sb.append("</ArrayOfString>\n").toString();
    }

    private static String field(String tag, String value) {
        return "<" + tag + " value=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                + "\"/>\n";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void sendText(OutputStream out, String text) throws IOException {
        send(out, 200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        if (n < 0) {
            throw new IOException("closed");
        }
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("closed");
            }
            off += r;
        }
        return b;
    }

    /** Appends to requests.log in the folder standin.dir names (default target/stand-in-server). */
    private static synchronized void log(String line) {
        File dir = new File(System.getProperty("standin.dir", "target/stand-in-server"));
        dir.mkdirs();
        try {
            Writer w = new FileWriter(new File(dir, "requests.log"), StandardCharsets.UTF_8, true);
            w.write(line + "\n");
            w.close();
        } catch (IOException e) {
            // the log is only for reading afterwards
        }
    }
}
