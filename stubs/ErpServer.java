// ErpServer.java: a STAND-IN for the ERP server that the tstock app talks to. It is not the real
// ERP server: it is a small local program for tests and trial runs that serves fixed data from
// CSV files and speaks only as much of the protocol as the tstock client uses.
//
// Run (Java 17 single-file source launcher, no build step):
//   java -cp smack-3.2.1.jar stubs/ErpServer.java [--host H] [--http-port P] [--xmpp-port P]
//        [--data DIR] [--out DIR] [--xmpp-user U] [--xmpp-password W]
// Each option can also come from the environment: ERP_HOST, ERP_HTTP_PORT, ERP_XMPP_PORT,
// ERP_DATA_DIR, ERP_OUT_DIR, ERP_XMPP_USER, ERP_XMPP_PASSWORD (an option on the command line wins).
// Defaults: 127.0.0.1, 8080, 5222, stubs/data, stubs/out, erp, erp.
// stubs/start.sh starts prosody (the XMPP server) and then this program.
// At start Smack 3.2.1 prints "Error! A startup class ... smackx ..." lines: harmless, the smackx
// extensions it names are not on the class path and not used.
//
// HTTP (all replies text/plain; charset=UTF-8, body CODE:message, GET and POST alike):
//   /tstock/download          answers 0000:OK, then pushes the table over XMPP to <siteName>@<host>
//   /tstock/lastReceivedData  remembers the acknowledged DownloadSeq per site, user and table
//   /tstock/downloadFinish    0000:OK
//   /tstock/upload            stores the posted stock-take details in <out>/uploads/<siteName>.tsv
//   /tstock/apkInfo           0000:<versionCode> from <data>/apk/versionCode
//   /tstock/apk               the file <data>/apk/tstock.apk (a placeholder, not a real app)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErpServer {

    static final String SEPARATOR = "---seperate_line---"; // spelled as the client spells it
    static final int ROWS_PER_MESSAGE = 10;

    // The child elements of one <Detail> in an upload, in the order the client writes them.
    static final String[] DETAIL_FIELDS = {
        "CompanyID", "PdaID", "WareID", "TakeID", "TakeDate", "TakeFlag", "SiteID", "ItemID",
        "Unit1", "Unit2", "Unit3", "Quantity1", "Quantity2", "Quantity3", "UserNo", "VarydimsID",
        "DefaultSite"
    };

    final String host;
    final int httpPort;
    final int xmppPort;
    final Path dataDir;
    final Path outDir;
    final String xmppUser;
    final String xmppPassword;

    /** Acknowledged DownloadSeq, key "siteName|userNo|tableName". */
    final Map<String, Integer> acks = new ConcurrentHashMap<>();
    /** One thread sends every XMPP round, so rounds never interleave and keep request order. */
    final ExecutorService sender = Executors.newSingleThreadExecutor();
    final AtomicInteger postCount = new AtomicInteger();
    final Object uploadLock = new Object();
    XMPPConnection xmpp; // used only on the sender thread

    ErpServer(Map<String, String> opts) {
        host = opts.get("host");
        httpPort = Integer.parseInt(opts.get("http-port"));
        xmppPort = Integer.parseInt(opts.get("xmpp-port"));
        dataDir = Path.of(opts.get("data")).toAbsolutePath();
        outDir = Path.of(opts.get("out")).toAbsolutePath();
        xmppUser = opts.get("xmpp-user");
        xmppPassword = opts.get("xmpp-password");
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new LinkedHashMap<>();
        option(opts, "host", "ERP_HOST", "127.0.0.1");
        option(opts, "http-port", "ERP_HTTP_PORT", "8080");
        option(opts, "xmpp-port", "ERP_XMPP_PORT", "5222");
        option(opts, "data", "ERP_DATA_DIR", "stubs/data");
        option(opts, "out", "ERP_OUT_DIR", "stubs/out");
        option(opts, "xmpp-user", "ERP_XMPP_USER", "erp");
        option(opts, "xmpp-password", "ERP_XMPP_PASSWORD", "erp");
        for (int i = 0; i < args.length; i++) {
            String name = args[i].startsWith("--") ? args[i].substring(2) : "";
            if (!opts.containsKey(name) || i + 1 >= args.length) {
                System.err.println("usage: ErpServer [--" + String.join(" V] [--", opts.keySet()) + " V]");
                System.exit(2);
            }
            opts.put(name, args[++i]);
        }
        new ErpServer(opts).start();
    }

    static void option(Map<String, String> opts, String name, String env, String fallback) {
        String value = System.getenv(env);
        opts.put(name, value == null || value.isEmpty() ? fallback : value);
    }

    static void log(String text) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        System.out.println(time + " " + text);
        System.out.flush();
    }

    void start() throws IOException {
        log("ERP server STAND-IN starting: http " + host + ":" + httpPort + ", xmpp " + host + ":"
                + xmppPort + " as " + xmppUser + ", data " + dataDir + ", out " + outDir);
        // Log in to XMPP now so a problem shows at once; the sender reconnects later if needed.
        sender.submit(() -> {
            try {
                xmppConnection();
            } catch (Exception e) {
                log("XMPP login failed (will retry at the next push): " + e);
            }
        });
        HttpServer server = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        log("HTTP listening on " + host + ":" + httpPort);
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.length > 0 ? " (" + body.length + " bytes)" : ""));
            switch (path) {
                case "/tstock/download" -> download(ex, q);
                case "/tstock/lastReceivedData" -> lastReceivedData(ex, q);
                case "/tstock/downloadFinish" -> reply(ex, 200, "0000:OK");
                case "/tstock/upload" -> upload(ex, q, new String(body, StandardCharsets.UTF_8));
                case "/tstock/apkInfo" -> apkInfo(ex);
                case "/tstock/apk" -> apk(ex);
                default -> reply(ex, 404, "not found: " + path);
            }
        } catch (Exception e) {
            log("error: " + e);
            e.printStackTrace(System.out);
            try {
                reply(ex, 500, "9999:" + e);
            } catch (IOException ignored) {
                // the reply had already begun
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        log("  -> " + status + " " + text);
    }

    // ---------------------------------------------------------------- download

    void download(HttpExchange ex, Map<String, String> q) throws IOException {
        String table = q.getOrDefault("tableName", "");
        String site = q.getOrDefault("siteName", "");
        String user = q.getOrDefault("userNo", "");
        if (site.isEmpty()) {
            reply(ex, 200, "0001:siteName missing");
            return;
        }
        if (!table.matches("[A-Za-z0-9_]+") || !Files.isRegularFile(dataDir.resolve(table + ".csv"))) {
            reply(ex, 200, "0001:unknown table " + table);
            return;
        }
        int companyID;
        try {
            companyID = Integer.parseInt(q.getOrDefault("companyID", "0").trim());
        } catch (NumberFormatException e) {
            reply(ex, 200, "0001:companyID is not a number");
            return;
        }
        // All rows of the table for this company (Company: every company), numbered 1..n.
        List<String> rows = tableRows(table, companyID);

        // A continuation (flag=1) sends the rows after the given DownloadSeq; -1 means after the
        // last one the device acknowledged through lastReceivedData.
        boolean continuation = "1".equals(q.get("flag"));
        int after = 0;
        if (continuation) {
            int seq = parseInt(q.get("downloadSeq"), -1);
            after = seq >= 0 ? seq : acks.getOrDefault(site + "|" + user + "|" + table, 0);
            after = Math.min(after, rows.size());
        }
        List<String> round = rows.subList(after, rows.size());

        List<String> messages = new ArrayList<>();
        messages.add("HEADER:" + table + "=" + round.size() + "," + (continuation ? "1" : "0"));
        for (int i = 0; i < round.size(); i += ROWS_PER_MESSAGE) {
            messages.add(String.join(SEPARATOR, round.subList(i, Math.min(i + ROWS_PER_MESSAGE, round.size()))));
        }
        // This stand-in always sends a table in one round, so the footer always says "last round".
        messages.add("FOOTER:" + table + "=" + round.size() + ",0");

        reply(ex, 200, "0000:OK");
        String to = site + "@" + host;
        sender.submit(() -> push(to, table, messages));
    }

    /** Runs on the sender thread. */
    void push(String to, String table, List<String> messages) {
        try {
            XMPPConnection c = xmppConnection();
            for (String text : messages) {
                Message m = new Message(to, Message.Type.chat);
                m.setBody(text);
                c.sendPacket(m);
            }
            log("pushed " + table + " to " + to + ": " + messages.size() + " messages, "
                    + messages.get(0) + " .. " + messages.get(messages.size() - 1));
        } catch (Exception e) {
            log("push of " + table + " to " + to + " failed: " + e);
        }
    }

    /** The rows of one table as XML texts with DownloadSeq 1..n, in file order. */
    List<String> tableRows(String table, int companyID) throws IOException {
        List<String> lines = Files.readAllLines(dataDir.resolve(table + ".csv"), StandardCharsets.UTF_8);
        List<String> rows = new ArrayList<>();
        if (lines.isEmpty()) {
            return rows;
        }
        String[] columns = lines.get(0).trim().split(",", -1);
        int companyColumn = List.of(columns).indexOf("CompanyID");
        for (String line : lines.subList(1, lines.size())) {
            line = line.strip();
            if (line.isEmpty()) {
                continue;
            }
            String[] values = line.split(",", -1);
            if (!table.equals("Company") && companyColumn >= 0
                    && !values[companyColumn].trim().equals(String.valueOf(companyID))) {
                continue;
            }
            StringBuilder sb = new StringBuilder("<Root TableName='").append(table).append("'>");
            for (int i = 0; i < columns.length && i < values.length; i++) {
                String value = values[i].trim();
                if (!value.isEmpty()) { // an empty field is a null: no element at all
                    sb.append('<').append(columns[i]).append('>').append(escape(value))
                      .append("</").append(columns[i]).append('>');
                }
            }
            sb.append("<DownloadSeq>").append(rows.size() + 1).append("</DownloadSeq></Root>");
            rows.add(sb.toString());
        }
        return rows;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    void lastReceivedData(HttpExchange ex, Map<String, String> q) throws IOException {
        String table = q.getOrDefault("tableName", "");
        int seq = parseInt(q.get("downloadSeq"), -1);
        if (table.isEmpty() || seq < 0) {
            reply(ex, 200, "0001:tableName or downloadSeq missing");
            return;
        }
        acks.put(q.getOrDefault("siteName", "") + "|" + q.getOrDefault("userNo", "") + "|" + table, seq);
        reply(ex, 200, "0000:OK");
    }

    // ---------------------------------------------------------------- XMPP

    /** The stand-in's own XMPP session; logs in (registering the account first if need be). */
    XMPPConnection xmppConnection() throws XMPPException {
        if (xmpp != null && xmpp.isConnected() && xmpp.isAuthenticated()) {
            return xmpp;
        }
        if (xmpp != null) {
            xmpp.disconnect();
            xmpp = null;
        }
        XMPPConnection c = connectXmpp();
        try {
            c.login(xmppUser, xmppPassword, "erp");
        } catch (XMPPException loginFailed) {
            // Most likely the account does not exist yet: register it in-band, then log in afresh.
            c.disconnect();
            c = connectXmpp();
            c.getAccountManager().createAccount(xmppUser, xmppPassword);
            c.disconnect();
            log("registered XMPP account " + xmppUser + "@" + host);
            c = connectXmpp();
            c.login(xmppUser, xmppPassword, "erp");
        }
        log("XMPP logged in as " + c.getUser());
        xmpp = c;
        return c;
    }

    XMPPConnection connectXmpp() throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(host, xmppPort);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false); // xmppConnection() reconnects before the next push
        config.setRosterLoadedAtLogin(false);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        return c;
    }

    // ---------------------------------------------------------------- upload

    static final Pattern DETAIL = Pattern.compile("<Detail>(.*?)</Detail>", Pattern.DOTALL);
    static final Pattern DETAIL_SIZE = Pattern.compile("<DetailSize>(.*?)</DetailSize>", Pattern.DOTALL);

    void upload(HttpExchange ex, Map<String, String> q, String body) throws IOException {
        String site = q.getOrDefault("siteName", "");
        if (site.isEmpty()) {
            reply(ex, 200, "1000:siteName missing");
            return;
        }
        if (!body.contains("<Root") || !body.contains("</Root>")) {
            reply(ex, 200, "1000:no Root element");
            return;
        }
        Matcher size = DETAIL_SIZE.matcher(body);
        if (!size.find()) {
            reply(ex, 200, "1000:DetailSize missing");
            return;
        }
        int detailSize;
        try {
            detailSize = Integer.parseInt(size.group(1).trim());
        } catch (NumberFormatException e) {
            reply(ex, 200, "1000:DetailSize is not a number: " + size.group(1).trim());
            return;
        }
        // Values are not escaped by the client, so take each field as the text between its tags.
        List<String[]> details = new ArrayList<>();
        Matcher detail = DETAIL.matcher(body);
        while (detail.find()) {
            String[] fields = new String[DETAIL_FIELDS.length];
            for (int i = 0; i < DETAIL_FIELDS.length; i++) {
                String name = DETAIL_FIELDS[i];
                Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(detail.group(1));
                fields[i] = m.find() ? m.group(1).trim() : "";
            }
            details.add(fields);
        }
        if (details.size() != detailSize) {
            reply(ex, 200, "1000:DetailSize " + detailSize + " but " + details.size() + " Detail elements");
            return;
        }

        // One line per detail in <out>/uploads/<siteName>.tsv (tab-separated, header line first).
        String received = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        int post = postCount.incrementAndGet();
        Path file = outDir.resolve("uploads").resolve(site.replaceAll("[^A-Za-z0-9._-]", "_") + ".tsv");
        StringBuilder sb = new StringBuilder();
        for (String[] fields : details) {
            sb.append(clean(received)).append('\t').append(post).append('\t').append(clean(site))
              .append('\t').append(clean(q.getOrDefault("userNo", "")))
              .append('\t').append(clean(q.getOrDefault("systemNo", "")));
            for (String f : fields) {
                sb.append('\t').append(clean(f));
            }
            sb.append('\n');
        }
        synchronized (uploadLock) {
            Files.createDirectories(file.getParent());
            if (!Files.exists(file)) {
                Files.writeString(file, "received\tpost\tsiteName\tuserNo\tsystemNo\t"
                        + String.join("\t", DETAIL_FIELDS) + "\n", StandardCharsets.UTF_8);
            }
            Files.writeString(file, sb, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        }
        log("stored " + details.size() + " details from " + site + " in " + file);
        reply(ex, 200, "0000:OK");
    }

    /** Keeps a value on one TSV line. */
    static String clean(String s) {
        return s.replaceAll("[\\t\\r\\n]+", " ");
    }

    // ---------------------------------------------------------------- app version

    void apkInfo(HttpExchange ex) throws IOException {
        Path versionFile = dataDir.resolve("apk").resolve("versionCode");
        if (!Files.isRegularFile(versionFile)) {
            reply(ex, 200, "0001:no app version held");
            return;
        }
        reply(ex, 200, "0000:" + Files.readString(versionFile, StandardCharsets.UTF_8).trim());
    }

    void apk(HttpExchange ex) throws IOException {
        // data/apk/tstock.apk is a small placeholder file, not a real installable app.
        Path apkFile = dataDir.resolve("apk").resolve("tstock.apk");
        if (!Files.isRegularFile(apkFile)) {
            reply(ex, 404, "0001:no app file held");
            return;
        }
        byte[] bytes = Files.readAllBytes(apkFile);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        log("  -> 200 " + apkFile + " (" + bytes.length + " bytes)");
    }
}
