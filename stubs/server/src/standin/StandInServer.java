// Stand-in for the app's servers: the ASMX SOAP services at api.service.example, api.fieldsync.example
// and api.worktrack.example, the media upload and crash-report endpoints, the file host behind the
// data's image/PDF URLs, and the Play Store page the update checker reads. JDK httpserver + Gson only.
// Data: one JSON file per table in stubs/server/data (never written), copied at start to a working dir
// (target/standin/data or -Dstandin.dir) where every change is saved.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * For tests: {@code start()} (idempotent), {@code stop()}, {@code reset()} (seed data again), {@code rows(table)},
 * {@code put(table, row)}: a server-side change, upserted by the table's key and merged into the existing row, e.g.
 * {@code put("Users", row("UserName", "9876500001", "IsActive", "0"))} (or "UUID" for the bound device),
 * {@code put("Store", row("Package", "com.solvelix.bizzypulse", "Version", "1.1"))}; {@code remove(table, key)}.
 */
public final class StandInServer {
    /**
     * One handler on the same ports serves all of these host names and never reads the Host
     * header, so every path answers alike on each of them. On the real play.google.com, by
     * contrast, no SOAP, upload or crash-report endpoint exists.
     */
    public static final String[] HOSTS = {"api.service.example", "api.fieldsync.example", "api.worktrack.example",
            "api.crashreports.example", "play.google.com"};
    static final String SEED = System.getProperty("standin.seed", "stubs/server/data");
    static final String WORK = System.getProperty("standin.dir", "target/standin/data");
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    static final String STAMP = "_stamp";
    static final Charset UTF8 = Charset.forName("UTF-8");
    /** Keys of the server's own tables (the app's tables take theirs from tblAutoSyncSetting). */
    static final Map<String, String> SERVER_KEYS = row("Users", "UserName", "Company", "CompCode", "Store", "Package", "GcmUsers", "RegId");
    /** Upload method -> table. */
    static final Map<String, String> UPLOADS = row("SaveActivityLog", "ActivityLog", "SaveFollowupLog2", "FollowUpLog",
            "SaveLocation", "LocationHistory", "SaveClientMaster2", "ClientMaster", "SaveDeviceActivity", "DeviceActivity",
            "SaveClientRevision", "ClientRevision", "SaveSchFollowupLog", "SchFollowUpLog", "UpdateLeave", "Leaves",
            "SaveOrderHeader", "TblOrderHeader", "SaveOrderDetail", "TblOrderDetails", "SaveMediaFileRecord", "TblMediaFiles",
            "SaveFormActivity", "TblProcess_FormActivity", "SaveFormActivitySteps", "TblProcess_FormActivitySteps",
            "SaveProcessActivity", "TblProcess_ProcessActivity", "UpdateTask", "TblTask",
            "SaveTaskTransaction", "TblTask_ActivityTransaction_Log");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
    /** First SyncedAt of a paged download, per empid|table|timestamp, given again with its later pages. */
    private static final Map<String, String> pagingStart = new HashMap<String, String>();
    private static long clock;
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on :80 and :443 for " + Arrays.toString(HOSTS) + ", data in " + new File(WORK).getAbsolutePath());
        synchronized (StandInServer.class) {
            while (http != null) {
                StandInServer.class.wait();   // until stop(), e.g. when a test run takes the ports over
            }
        }
    }

    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        reset();
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }
        });
        try {
            for (int attempt = 0; http == null; attempt++) {
                try {
                    http = HttpServer.create(new InetSocketAddress(80), 50);
                } catch (BindException e) {
                    // a stand-in left by another class loader (a new Robolectric sandbox) gives up the ports
                    if (attempt == 0) {
                        ((HttpURLConnection) new URL("http://127.0.0.1/standin/stop").openConnection()).getResponseCode();
                    } else if (attempt > 50) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            https = HttpsServer.create(new InetSocketAddress(443), 50);
            // TLS here uses a self-signed certificate that keytool makes for all the host names.
            // Clients accept it only through the generated truststore, unlike the real
            // play.google.com, whose certificate is issued by a public certificate authority.
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (Exception e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException("Stand-in server set-up failed", e);
        }
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    StandInServer.handle(ex);
                }
            });
            s.setExecutor(pool);
            s.start();
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : new HttpServer[]{http, https}) {
            if (s != null) {
                s.stop(0);
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        http = https = null;
        pool = null;
        StandInServer.class.notifyAll();
    }

    /** Copies the seed tables to the working dir again (with "@today[+-N]" made a date) and loads them. */
    public static synchronized void reset() throws IOException {
        delete(new File(WORK));
        new File(WORK, "media").mkdirs();
        tables = new LinkedHashMap<String, List<Map<String, String>>>();
        pagingStart.clear();
        File[] seeds = new File(SEED).listFiles();
        if (seeds == null) {
            throw new IOException("No seed data in " + new File(SEED).getAbsolutePath());
        }
        Arrays.sort(seeds);
        Pattern today = Pattern.compile("@today([+-]\\d+)?");
        for (File f : seeds) {
            if (!f.getName().endsWith(".json")) {
                continue;
            }
            Reader in = new InputStreamReader(new FileInputStream(f), UTF8);
            List<Map<String, String>> rows = GSON.fromJson(in, new TypeToken<List<LinkedHashMap<String, String>>>() {
            }.getType());
            in.close();
            for (Map<String, String> row : rows) {
                for (Map.Entry<String, String> e : row.entrySet()) {
                    Matcher m = today.matcher(e.getValue());
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        m.appendReplacement(sb, LocalDate.now().plusDays(m.group(1) == null ? 0
                                : Integer.parseInt(m.group(1).replace("+", ""))).toString());
                    }
                    e.setValue(m.appendTail(sb).toString());
                }
                row.put(STAMP, String.valueOf(tick()));
            }
            String table = f.getName().replace(".json", "");
            tables.put(table, rows);
            save(table);
        }
    }

    /** The table's current rows (copies, every column filled). */
    public static synchronized List<Map<String, String>> rows(String table) {
        return out(table(table), table(table));
    }

    public static synchronized void put(String table, Map<String, String> row) throws IOException {
        upsert(table, new LinkedHashMap<String, String>(row));
    }

    /** Deletes the row whose key column holds {@code key}. */
    public static synchronized boolean remove(String table, String key) throws IOException {
        Map<String, String> row = find(table(table), keyOf(table), key);
        if (row != null) {
            table(table).remove(row);
            save(table);
        }
        return row != null;
    }

    public static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    // ---- HTTP: one handler for all hosts, one request at a time ----

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/standin/stop") && ex.getRemoteAddress().getAddress().isLoopbackAddress()) {
                send(ex, 200, "text/plain", "Stopping".getBytes(UTF8));
                new Thread() {
                    public void run() {
                        StandInServer.stop();   // not Thread.stop()
                    }
                }.start();
            } else if (!post && path.startsWith("/files/") && new File(SEED, "files/" + new File(path).getName()).isFile()) {
                String n = new File(path).getName();
                send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".json")
                        ? "application/json" : "application/octet-stream", Files.readAllBytes(new File(SEED, "files/" + n).toPath()));
            } else if (!post && path.equals("/store/apps/details") && find(table("Store"), "Package", query(ex).get("id")) != null) {
                Map<String, String> app = find(table("Store"), "Package", query(ex).get("id"));
                // The page holds only a title, a heading with the app name and a version div, far
                // less markup than a real Google Play details page.
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + escape(app.get("Name"))
                        + " - Apps on Google Play</title></head><body><h1 itemprop=\"name\">" + escape(app.get("Name"))
                        + "</h1><div class=\"details\"><div itemprop=\"softwareVersion\"> " + escape(app.get("Version"))
                        + " </div></div></body></html>").getBytes(UTF8));
            } else if (post && path.endsWith("/error/acra_crash.php")) {
                // key = md5("<shared secret>+<token>") as the app's CrashReportMailer makes it
                String token = String.valueOf(query(ex).get("token"));
                String key = new BigInteger(1, MessageDigest.getInstance("MD5").digest(("YOUR_SHARED_SECRET+" + token)
                        .getBytes(UTF8))).toString(16);
                boolean ok = key.equals(query(ex).get("key"));
                if (ok) {
                    Map<String, String> report = form(new String(body, UTF8));
                    report.put("ReceivedAt", format(System.currentTimeMillis()));
                    upsert("CrashReports", report);
                }
                send(ex, ok ? 200 : 403, "text/plain", (ok ? "OK" : "Bad key").getBytes(UTF8));
            } else if (post && path.endsWith("/SyncMediaFile")) {
                mediaUpload(ex, body);
            } else if (post) {
                soap(ex, body);
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(UTF8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    /** Dispatches on the Body element's local name; parameters are its child elements (xsi:nil = null). */
    static void soap(HttpExchange ex, byte[] body) throws IOException {
        String op, ns, result;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(
                    "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", ClassLoader.getSystemClassLoader());
            dbf.setNamespaceAware(true);
            Node soapBody = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(soapBody == null ? null : soapBody.getFirstChild());
            if (call == null) {
                throw new IllegalArgumentException("No SOAP Body element");
            }
            op = call.getLocalName();
            ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            Map<String, String> p = new LinkedHashMap<String, String>();
            for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
                boolean nil = "true".equals(e.getAttributeNS(XSI, "nil")) || "true".equals(e.getAttributeNS(XSI, "null"));
                p.put(e.getLocalName(), nil ? null : e.getTextContent());
            }
            result = call(op, p);
            if (result == null) {
                throw new IllegalArgumentException("Unknown method " + op);
            }
        } catch (Exception e) {
            send(ex, 500, "text/xml; charset=utf-8", (XML + "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(UTF8));
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", (XML + "<soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\"" + XSI
                + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><" + op + "Response xmlns=\"" + escape(ns) + "\"><"
                + op + "Result>" + escape(result) + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>").getBytes(UTF8));
    }

    /** multipart/form-data with field AuthToken and file part "upload": stores the file, answers its stored name. */
    static void mediaUpload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] delim = ("--" + type.replaceFirst(".*boundary=", "").replace("\"", "").trim()).getBytes(UTF8);
        Map<String, String> fields = new HashMap<String, String>();
        String fileName = "";
        byte[] data = null;
        for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            next = indexOf(body, delim, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                fileName = file.group(1);
                data = value;
            } else if (name.find()) {
                fields.put(name.group(1), new String(value, UTF8));
            }
        }
        Map<String, String> user = tokenUser(fields.get("AuthToken"));
        if (user == null || data == null || fileName.isEmpty()) {
            send(ex, user == null ? 403 : 400, "text/plain", (user == null ? "User is not active" : "No file part").getBytes(UTF8));
            return;
        }
        String base = new File(fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = base;
        for (int n = 1; new File(WORK, "media/" + stored).exists(); n++) {
            stored = n + "_" + base;
        }
        Files.write(new File(WORK, "media/" + stored).toPath(), data);
        upsert("UploadedFiles", row("Name", fileName, "StoredName", stored, "Size", String.valueOf(data.length), "EmpId", user.get("EmpId")));
        send(ex, 200, "text/xml; charset=utf-8", (XML + "<string xmlns=\"http://fieldsync.example/api/\">" + escape(stored)
                + "</string>").getBytes(UTF8));
    }

    // ---- SOAP operations ----

    static String call(String op, Map<String, String> p) throws IOException {
        if (op.equals("UserLoginAdv")) {
            return login(trim(p.get("mobile")), p.get("pwd"), trim(p.get("compcode")));
        } else if (op.equals("IsUserActive")) {
            Map<String, String> u = user(p.get("empid"), p.get("compcode"));
            return String.valueOf(u != null && "1".equals(u.get("IsActive")));
        } else if (op.equals("RegisterGcmUser2")) {
            upsert("GcmUsers", row("RegId", p.get("regid"), "EmpId", p.get("empid"), "Comp_Code", p.get("compcode"), "UUID", p.get("uuid")));
            return "1";
        } else if (op.equals("UnRegisterGcmUser")) {
            Map<String, String> reg = find(table("GcmUsers"), "RegId", p.get("regid"));
            if (reg != null && reg.get("EmpId").equals(p.get("empid"))) {
                remove("GcmUsers", p.get("regid"));
            }
            return "1";
        } else if (op.equals("FetchMasterData2")) {
            String table = tableOf(p.get("table"));
            return data(visible(table, p.get("empid")), table, format(tick()));
        } else if (op.equals("FetchSyncDataPaging")) {
            return paging(tableOf(p.get("table")), p.get("empid"), trim(p.get("timestamp")),
                    Integer.parseInt(trim(p.get("PageSize"))), Integer.parseInt(trim(p.get("PageStart"))));
        } else if (op.equals("FetchMasterDataIds")) {
            String table = tableOf(p.get("table"));
            Map<String, String> u = tokenUser(p.get("AuthToken"));
            if (u == null) {
                throw new IllegalArgumentException("Bad AuthToken");
            }
            List<Map<String, String>> ids = new ArrayList<Map<String, String>>();
            for (Map<String, String> r : visible(table, u.get("EmpId"))) {
                ids.add(row(keyOf(table), r.get(keyOf(table))));
            }
            return GSON.toJson(Collections.singletonMap("Table", ids));
        } else if (op.equals("GetCompanyInfo") || op.equals("GetStaticContents")) {
            boolean company = op.equals("GetCompanyInfo");
            List<Object> list = new ArrayList<Object>();
            for (Map<String, String> r : table(company ? "Company" : "StaticContents")) {
                if (r.get("CompCode").equalsIgnoreCase(trim(p.get("CompCode"))) && (company || r.get("Type").equals(p.get("Type")))) {
                    list.add(company ? r : r.get("Url"));
                }
            }
            return GSON.toJson(company ? out((List) list, table("Company")) : list);
        } else if (op.equals("GetStatistics")) {
            return statistics(p.get("empid"));
        } else if (UPLOADS.containsKey(op)) {
            if (tokenUser(p.get("AuthToken")) == null) {
                return "-2";
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().equals("CompCode") && !e.getKey().equals("AuthToken")) {
                    row.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            String key = keyOf(UPLOADS.get(op));
            if (key != null && trim(row.get(key)).isEmpty()) {
                return "0";   // refused: a row without its key cannot be stored
            }
            if (row.containsKey("isSynced")) {
                row.put("isSynced", "1");   // as the server holds it, so that a download is not uploaded again
            }
            upsert(UPLOADS.get(op), row);
            return "1";
        }
        return null;
    }

    static String login(String mobile, String pwd, String compcode) {
        String status = "Invalid company code";
        Map<String, String> user = null;
        for (Map<String, String> c : table("Company")) {
            if (c.get("CompCode").equalsIgnoreCase(compcode)) {
                status = "Invalid mobile number or password";
            }
        }
        for (Map<String, String> u : table("Users")) {
            if (u.get("UserName").equals(mobile) && u.get("Comp_Code").equalsIgnoreCase(compcode) && u.get("Password").equals(pwd)
                    && !status.equals("Invalid company code")) {
                user = u;
                status = "1".equals(u.get("IsActive")) ? "Success" : "User is not active";
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Status", status);
        if (status.equals("Success")) {
            Map<String, String> info = new LinkedHashMap<String, String>();
            for (String k : new String[]{"UserName", "Name", "EmpId", "Comp_Code", "UUID", "Lat", "Long"}) {
                info.put(k, user.get(k) == null ? "" : user.get(k));
            }
            reply.put("UserInfo", Arrays.asList(info));
        }
        return GSON.toJson(reply);
    }

    /** Rows changed after timestamp ("0" = all) in table order, one page; Table1's SyncedAt is that of the first page. */
    static String paging(String table, String empid, String timestamp, int size, int start) {
        String run = empid + "|" + table + "|" + timestamp;
        String syncedAt = start > 0 && pagingStart.containsKey(run) ? pagingStart.get(run) : format(tick());
        long since = 0;
        try {
            since = timestamp.equals("0") || timestamp.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(timestamp).getTime();
        } catch (java.text.ParseException e) {
            since = 0;
        }
        List<Map<String, String>> changed = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : visible(table, empid)) {
            if (Long.parseLong(r.get(STAMP)) > since) {
                changed.add(r);
            }
        }
        List<Map<String, String>> page = changed.subList(Math.min(start, changed.size()), Math.min(start + size, changed.size()));
        if (page.size() < size) {
            pagingStart.remove(run);
        } else {
            pagingStart.put(run, syncedAt);
        }
        return data(page, table, syncedAt);
    }

    /** {Title, lastmonth, thisweek, thismonth} for the employee's activities, orders and order value. */
    static String statistics(String empid) {
        LocalDate today = LocalDate.now();
        LocalDate month = today.withDayOfMonth(1);
        LocalDate[] from = {month.minusMonths(1), today.minusDays(today.getDayOfWeek().getValue() - 1), month};
        LocalDate[] to = {month.minusDays(1), today, today};
        String[][] what = {{"Activities", "ActivityLog", "TimeStamp", null}, {"Orders", "TblOrderHeader", "OrderDate", null},
                {"Order value", "TblOrderHeader", "OrderDate", "OrderAmount"}};
        String[] periods = {"lastmonth", "thisweek", "thismonth"};
        List<Map<String, String>> stats = new ArrayList<Map<String, String>>();
        for (String[] w : what) {
            Map<String, String> stat = row("Title", w[0]);
            for (int i = 0; i < periods.length; i++) {
                BigDecimal sum = BigDecimal.ZERO;
                for (Map<String, String> r : table(w[1])) {
                    String date = trim(r.get(w[2])).length() < 10 ? "" : r.get(w[2]).substring(0, 10);
                    if (String.valueOf(empid).equals(r.get("EmpId")) && !"1".equals(r.get("IsDeleted"))
                            && date.compareTo(from[i].toString()) >= 0 && date.compareTo(to[i].toString()) <= 0) {
                        sum = sum.add(w[3] == null ? BigDecimal.ONE : trim(r.get(w[3])).matches("-?\\d+(\\.\\d+)?")
                                ? new BigDecimal(trim(r.get(w[3]))) : BigDecimal.ZERO);
                    }
                }
                stat.put(periods[i], sum.signum() == 0 ? "0" : sum.stripTrailingZeros().toPlainString());
            }
            stats.add(stat);
        }
        return GSON.toJson(stats);
    }

    // ---- data ----

    static List<Map<String, String>> table(String name) {
        if (!tables.containsKey(name)) {
            tables.put(name, new ArrayList<Map<String, String>>());
        }
        return tables.get(name);
    }

    /** A method-like name (FetchClientType) or a table name to a downloadable table (one with a tblAutoSyncSetting row). */
    static String tableOf(String name) {
        String n = trim(name).replaceFirst("^Fetch", "");
        n = n.equals("SettingNew") ? "SettingsNew" : n.equals("Tbl_SchedulePlan") ? "Tbl_ShedulePlan" : n;
        for (Map<String, String> s : table("tblAutoSyncSetting")) {
            if (s.get("TableName").equalsIgnoreCase(n)) {
                return s.get("TableName");
            }
        }
        throw new IllegalArgumentException("Unknown table " + name);
    }

    static String keyOf(String table) {
        Map<String, String> sync = find(table("tblAutoSyncSetting"), "TableName", table);
        return sync != null ? sync.get("PrimaryKey") : SERVER_KEYS.get(table);
    }

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) {
            if (key != null && value != null && value.equals(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    /** Inserts the row, or merges it into the row with the same key (tables without a key only append). */
    static void upsert(String table, Map<String, String> row) throws IOException {
        Map<String, String> old = find(table(table), keyOf(table), row.get(keyOf(table)));
        if (old == null) {
            table(table).add(old = new LinkedHashMap<String, String>());
        }
        old.putAll(row);
        old.put(STAMP, String.valueOf(tick()));
        save(table);
    }

    /** Rows carrying an EmpId go only to that employee. */
    static List<Map<String, String>> visible(String table, String empid) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : table(table)) {
            if (trim(r.get("EmpId")).isEmpty() || r.get("EmpId").equals(empid)) {
                list.add(r);
            }
        }
        return list;
    }

    static Map<String, String> user(String empid, String compcode) {
        for (Map<String, String> u : table("Users")) {
            if (u.get("EmpId").equals(trim(empid)) && (compcode == null || u.get("Comp_Code").equalsIgnoreCase(trim(compcode)))) {
                return u;
            }
        }
        return null;
    }

    /** The active user named by an AuthToken (the login's UserInfo as JSON), or null. */
    static Map<String, String> tokenUser(String token) {
        try {
            JsonObject o = new JsonParser().parse(String.valueOf(token)).getAsJsonObject();
            Map<String, String> u = user(o.get("EmpId").getAsString(), o.has("Comp_Code") ? o.get("Comp_Code").getAsString() : null);
            return u != null && "1".equals(u.get("IsActive")) ? u : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** {"Table":[rows with every column of the table],"Table1":[{"SyncedAt":...}]} */
    static String data(List<Map<String, String>> rows, String table, String syncedAt) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Table", out(rows, table(table)));
        reply.put("Table1", Arrays.asList(row("SyncedAt", syncedAt)));
        return GSON.toJson(reply);
    }

    /** Copies of rows, each with every column found in the table ("" where missing), without the stamp. */
    static List<Map<String, String>> out(List<Map<String, String>> rows, List<Map<String, String>> all) {
        Set<String> columns = new LinkedHashSet<String>();
        for (Map<String, String> r : all) {
            columns.addAll(r.keySet());
        }
        columns.remove(STAMP);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rows) {
            Map<String, String> copy = new LinkedHashMap<String, String>();
            for (String c : columns) {
                copy.put(c, r.get(c) == null ? "" : r.get(c));
            }
            list.add(copy);
        }
        return list;
    }

    static void save(String table) throws IOException {
        String json = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create().toJson(out(table(table), table(table)));
        Files.write(new File(WORK, table + ".json").toPath(), json.getBytes(UTF8));
    }

    /** A clock that never repeats: a row changed after a SyncedAt was given always has a later stamp. */
    static long tick() {
        return clock = Math.max(System.currentTimeMillis(), clock + 1);
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
    }

    // ---- TLS: a self-signed certificate for all the host names, made with keytool when absent ----

    static SSLContext tls() throws Exception {
        File trust = new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/truststore.p12")).getAbsoluteFile();
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "standin");
        File keys = new File(trust.getParentFile(), "standin.p12");
        File cert = new File(trust.getParentFile(), "standin.crt");
        if (!keys.exists() || !trust.exists()) {
            trust.getParentFile().mkdirs();
            keys.delete();
            trust.delete();
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS) {
                san.append("dns:").append(h).append(',');
            }
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0],
                    "-ext", san + "dns:localhost,ip:127.0.0.1", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", pass);
            keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", keys.getPath(), "-storepass", pass, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore", trust.getPath(),
                    "-storetype", "PKCS12", "-storepass", pass);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keys);
        ks.load(in, pass.toCharArray());
        in.close();
        // the first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS then fails
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(args));
        cmd.add(0, new File(System.getProperty("java.home"), "bin/keytool").getPath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(readAll(p.getInputStream()), UTF8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    // ---- helpers ----

    static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** application/x-www-form-urlencoded text (or a raw query) to a map. */
    static Map<String, String> form(String text) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : (text == null ? "" : text).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.getResponseBody().close();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
