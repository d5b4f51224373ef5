/*
 * Stand-in for the tracking SOAP web service and the Google geocoding JSON API, which cannot be had here.
 * JDK only (com.sun.net.httpserver + DOM). Answers SOAP 1.1 POSTs on any host and any *.asmx path
 * (dispatch on the body element), GET on *.asmx with 200, and GET /maps/api/geocode/json.
 * Data comes from stubs/server/seed.txt; track points are generated at start relative to "now".
 * Shapes: shared/server-protocol.md. Run from the project root:
 *   java stubs/server/stubserver/TrackingServer.java [port] [seedFile]
 * The app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public final class TrackingServer {
    public static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final String IN_MOTION = "In_Motion", DORMANT = "Dormant", STOP = "Stop";
    public static final List<String> TYPES = List.of("IGNITION", "OVERSPEED", "GEOFENCE", "AC", "SOS", "FUEL");

    public record User(String account, String id, String password, String partner, boolean enabled) {}
    public record Point(LocalDateTime time, double lat, double lng, double speed, String status,
                        boolean ignition, boolean ac, double fuel, double odometer) {
        public String ts() { return time.format(TS); }
    }
    public record Device(String account, String imei, String name, String display, String sim, String partner, List<Point> points) {
        /** Latest point at or before t, or null. */
        public Point last(LocalDateTime t) {
            for (int i = points.size() - 1; i >= 0; i--) if (!points.get(i).time.isAfter(t)) return points.get(i);
            return null;
        }
        /** Points with from <= time <= to, ascending. */
        public List<Point> between(LocalDateTime from, LocalDateTime to) {
            return points.stream().filter(p -> !p.time.isBefore(from) && !p.time.isAfter(to)).collect(Collectors.toList());
        }
    }
    /** One alert setting of a device; f holds the record keys of protocol 1.9 (flags "true"/"false"). */
    public record Alert(String id, String imei, String type, Map<String, String> f) {}
    public record Geofence(String id, String account, String place, double lat, double lng, double radius, String address, String device) {}
    public record Place(String formatted, double lat, double lng, String sublocality, String locality, String state,
                        String stateCode, String country, String countryCode) {}
    public record Registration(String name, String subUserName, String mobile, String email, String phoneImei1, String phoneImei2,
                               String deviceImei, String displayName, String simPhoneNumber, String flag, String expiryDays) {}
    public record EmailedReport(String method, String email, String account, String imei, String from, String to, int rows, String json) {}

    @SuppressWarnings("serial") private static final class Fail extends RuntimeException { Fail(String m) { super(m, null, false, false); } }

    private final HttpServer http;
    private final ExecutorService pool;
    private ZoneId zone = ZoneId.systemDefault();
    private LocalDateTime startedAt;
    private String soapUser = "soapAndroid", regAccount = "SELF", regPartner = "P300";
    private final Set<String> soapPasswords = new HashSet<>(), apiKeys = new HashSet<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    /** Ids of geofences the app added without an id of its own: its first update under its own id takes one over. */
    private final Set<String> unnamed = new LinkedHashSet<>();
    private final Map<String, Alert> alerts = new LinkedHashMap<>();
    private final List<Place> places = new ArrayList<>();
    private final Map<String, Set<String>> gcm = new LinkedHashMap<>();
    private final Map<String, Integer> parking = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final List<EmailedReport> emailed = new ArrayList<>();
    private int nextAlertId = 1, nextGeofenceId = 1;
    private final boolean log = Boolean.getBoolean("stubserver.log");

    // ---------------------------------------------------------------- start / stop / public state

    public static TrackingServer start(int port) throws IOException { return start(port, Path.of("stubs/server/seed.txt")); }

    public static TrackingServer start(int port, Path seed) throws IOException {
        TrackingServer s = new TrackingServer(port);
        s.load(Files.readAllLines(seed, StandardCharsets.UTF_8));
        s.http.start();
        return s;
    }

    private TrackingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        TrackingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/server/seed.txt"));
        System.out.println("TrackingServer listening on 127.0.0.1:" + s.port() + " (zone " + s.zone + ")");
    }

    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    public ZoneId zone() { return zone; }
    /** The "now" (whole minute) the track points were generated from. */
    public LocalDateTime startedAt() { return startedAt; }
    public LocalDateTime now() { return LocalDateTime.now(zone); }
    public List<User> users() { return users; }
    /** All devices by IMEI, seed order (plus registered ones). */
    public Map<String, Device> devices() { return devices; }
    public Device device(String imei) { return devices.get(imei); }
    public List<Device> devicesOf(String account) {
        return devices.values().stream().filter(d -> d.account.equals(account)).collect(Collectors.toList());
    }
    /** Alert settings keyed "imei|TYPE". */
    public Map<String, Alert> alerts() { return alerts; }
    public Alert alert(String imei, String type) { return alerts.get(imei + "|" + type); }
    public Alert alertById(String id) { return alerts.values().stream().filter(a -> a.id.equals(id)).findFirst().orElse(null); }
    /** Geofences by id (seeded and stored by geofenceInsertUpdate). */
    public Map<String, Geofence> geofences() { return geofences; }
    /** GCM tokens keyed "account|user|partner". */
    public Map<String, Set<String>> gcmTokens() { return gcm; }
    public Set<String> gcmTokens(String account, String user, String partner) {
        return gcm.getOrDefault(account + "|" + user + "|" + partner, Set.of());
    }
    /** Auto-parking minutes by device IMEI (setParkingAlertEnablingDuration). */
    public Map<String, Integer> parkingMinutes() { return parking; }
    public List<Registration> registrations() { return registrations; }
    public List<EmailedReport> emailedReports() { return emailed; }
    public List<Place> places() { return places; }

    /** Great-circle distance in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0088 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
    /** Sum of km between consecutive points (the distance report). */
    public static double km(List<Point> ps) {
        double s = 0;
        for (int i = 1; i < ps.size(); i++) s += km(ps.get(i - 1).lat, ps.get(i - 1).lng, ps.get(i).lat, ps.get(i).lng);
        return s;
    }

    // ---------------------------------------------------------------- seed

    private void load(List<String> lines) {
        List<String[]> devs = new ArrayList<>(), fuels = new ArrayList<>();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "zone" -> { if (!f[1].isBlank()) zone = ZoneId.of(f[1].trim()); }
                case "soap" -> { soapUser = f[1]; soapPasswords.addAll(List.of(f[2].split(","))); }
                case "apikey" -> Arrays.stream(f[1].split(",")).filter(k -> !k.isBlank()).forEach(apiKeys::add);
                case "register" -> { regAccount = f[1]; regPartner = f[2]; }
                case "user" -> users.add(new User(f[1], f[2], f[3], f[4], f[5].equals("1")));
                case "device" -> devs.add(f);
                case "fuel" -> fuels.add(f);
                case "geofence" -> {
                    geofences.put(f[2], new Geofence(f[2], f[1], f[3], d(f[4]), d(f[5]), d(f[6]), f[3], null));
                    nextGeofenceId = Math.max(nextGeofenceId, Integer.parseInt(f[2]) + 1);
                }
                case "alert" -> {
                    Map<String, String> m = new LinkedHashMap<>();
                    for (String kv : f[4].split(";")) if (kv.contains("=")) m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                    alerts.put(f[2] + "|" + f[3], new Alert(f[1], f[2], f[3], m));
                    nextAlertId = Math.max(nextAlertId, Integer.parseInt(f[1]) + 1);
                }
                case "place" -> places.add(new Place(f[1], d(f[2]), d(f[3]), f[4], f[5], f[6], f[7], f[8], f[9]));
                default -> throw new IllegalArgumentException("seed: unknown line " + line);
            }
        }
        startedAt = LocalDateTime.now(zone).truncatedTo(ChronoUnit.MINUTES);
        for (String[] f : devs) {
            List<String[]> fe = fuels.stream().filter(x -> x[1].equals(f[2])).collect(Collectors.toList());
            devices.put(f[2], new Device(f[1], f[2], f[3], f[4], f[5], f[6], List.copyOf(track(f, fe))));
        }
    }

    /** Generates a device's points: the schedule repeated so that its last segment ends at the last point. */
    private List<Point> track(String[] f, List<String[]> fuelEvents) {
        String[] base = f[7].split(",");
        double lat = d(base[0]), lng = d(base[1]), fuel = d(f[11]), odo = 10000;
        int step = Integer.parseInt(f[10]);
        List<String[]> segs = new ArrayList<>();
        int cycle = 0;
        for (String s : f[12].split(";")) { String[] g = s.split(","); segs.add(g); cycle += Integer.parseInt(g[1]); }
        if (cycle % step != 0) throw new IllegalArgumentException("seed: cycle not a multiple of step for " + f[2]);
        LocalDateTime end = startedAt.minusMinutes(Long.parseLong(f[8]));
        long n = (Long.parseLong(f[9]) * 60 + cycle - 1) / cycle;
        LocalDateTime start = end.minusMinutes(n * cycle);
        List<LocalDateTime> fuelAt = new ArrayList<>();
        for (String[] e : fuelEvents) fuelAt.add(startedAt.minusMinutes(Long.parseLong(e[2])));
        boolean[] fuelDone = new boolean[fuelEvents.size()];
        List<Point> out = new ArrayList<>();
        for (long o = step; o <= n * cycle; o += step) {
            LocalDateTime t = start.plusMinutes(o);
            long m = (o - step) % cycle;
            String[] g = null;
            for (String[] s : segs) { g = s; m -= Integer.parseInt(s[1]); if (m < 0) break; }
            String st = g[0].equals("M") ? IN_MOTION : g[0].equals("D") ? DORMANT : STOP;
            double speed = 0;
            if (st == IN_MOTION) {
                speed = d(g[2]);
                double dist = speed * step / 60, h = Math.toRadians(d(g[3]));
                lat += dist * Math.cos(h) / 111.32;
                lng += dist * Math.sin(h) / (111.32 * Math.cos(Math.toRadians(lat)));
                odo += dist;
                fuel -= dist * 0.06;
            } else if (st == DORMANT) fuel -= 0.01 * step;
            for (int i = 0; i < fuelDone.length; i++)
                if (!fuelDone[i] && st != IN_MOTION && !t.isBefore(fuelAt.get(i))) { fuelDone[i] = true; fuel += d(fuelEvents.get(i)[3]); }
            fuel = Math.max(0, Math.min(60, fuel));
            out.add(new Point(t, round(lat, 6), round(lng, 6), speed, st, st != STOP, st == IN_MOTION, round(fuel, 1), round(odo, 1)));
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        try (x) {
            String path = Objects.toString(x.getRequestURI().getPath(), "");
            if (path.toLowerCase(Locale.ROOT).endsWith(".asmx")) {
                if (x.getRequestMethod().equals("POST")) {
                    String[] r = soap(x.getRequestBody().readAllBytes());
                    x.getResponseHeaders().set("Cache-Control", "private, max-age=0");
                    send(x, Integer.parseInt(r[0]), "text/xml; charset=utf-8", r[1]);
                } else send(x, 200, "text/html; charset=utf-8", "<html><body>Tracking service stand-in</body></html>");
            } else if (path.endsWith("/maps/api/geocode/json") && x.getRequestMethod().equals("GET")) {
                String j;
                synchronized (this) { j = geocode(query(x.getRequestURI().getRawQuery())); }
                send(x, 200, "application/json; charset=UTF-8", j);
            } else send(x, 404, "text/plain", "Not found: " + path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static void send(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        // ksoap2 asks for "Connection: close", which the JDK client drops; answering it here keeps
        // the JDK client from reusing connections, which fails under concurrent calls.
        x.getResponseHeaders().set("Connection", "close");
        if (x.getRequestMethod().equals("HEAD")) { x.sendResponseHeaders(code, -1); return; }
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- SOAP

    /** A parsed call: parameters by local name, null = nil or missing, values trimmed, blank = null. */
    private record Req(String method, Map<String, String> ps) {
        String p(String n) { String v = ps.get(n); return v == null || v.isBlank() ? null : v.trim(); }
        String req(String n) { String v = p(n); if (v == null) throw new Fail("Missing " + n); return v; }
    }

    private String[] soap(byte[] in) {
        String method = "Unknown";
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            Element env = db.parse(new ByteArrayInputStream(in)).getDocumentElement();
            Element body = child(env, "Body"), call = body == null ? null : first(body);
            if (call == null) throw new IllegalArgumentException("no SOAP body");
            method = call.getLocalName();
            Map<String, String> ps = new HashMap<>();
            for (Element c = first(call); c != null; c = next(c)) ps.put(c.getLocalName(), nil(c) ? null : c.getTextContent());
            Element hdr = child(env, "Header");
            Element login = hdr == null ? null : descendant(hdr, "soapLoginHeader");
            Map<String, Object> res;
            synchronized (this) {
                if (login != null && !(soapUser.equals(text(login, "soapUser")) && soapPasswords.contains(text(login, "soapPass"))))
                    res = fail("SOAP header credentials rejected");
                else res = call(new Req(method, ps));
            }
            String json = json(res);
            if (log) System.err.println("stubserver " + method + " " + ps + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
            return new String[]{"200", envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + xml(json) + "</" + method + "Result></" + method + "Response>")};
        } catch (Exception e) {
            if (log) e.printStackTrace();
            return new String[]{"500", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + xml(method + ": " + e) + "</faultstring></soap:Fault>")};
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static Element first(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element e) return e;
        return null;
    }
    private static Element next(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) if (c instanceof Element e) return e;
        return null;
    }
    private static Element child(Node n, String local) {
        for (Element c = first(n); c != null; c = next(c)) if (local.equals(c.getLocalName())) return c;
        return null;
    }
    private static Element descendant(Element n, String local) {
        if (local.equals(n.getLocalName())) return n;
        for (Element c = first(n); c != null; c = next(c)) { Element r = descendant(c, local); if (r != null) return r; }
        return null;
    }
    private static String text(Element n, String local) { Element c = child(n, local); return c == null ? null : c.getTextContent().trim(); }
    private static boolean nil(Element e) {
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) {
            Node n = a.item(i);
            String l = n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
            if ((l.equals("null") || l.equals("nil")) && (n.getNodeValue().equals("true") || n.getNodeValue().equals("1"))) return true;
        }
        return false;
    }

    private static final Pattern ALERT = Pattern.compile("(?:WS_)?(Insert|Get|Update)(Ignition|OverSpeed|Fuel|Geofence|Ac|Sos)Alerts");
    private static final Set<String> GCM = Set.of("WS_InsertGcm", "WS_UpdateGcm", "WS_DeleteGcm");

    private Map<String, Object> call(Req q) {
        try {
            String key = q.p("a_s_apiKeyId");
            if (key != null && !apiKeys.contains(key) && !GCM.contains(q.method)) throw new Fail("Invalid API key");
            switch (q.method) {
                case "WS_Login", "WS_LoginTest": return login(q);
                case "WS_InsertGcm", "WS_UpdateGcm", "WS_DeleteGcm": return gcm(q);
                case "WS_GetDeviceDetailsWithoutAddress": return deviceList(q);
                case "WS_GetLastLocation": return lastLocation(q);
                case "WS_GetHistoryTrackData": return history(q);
                case "WS_GetDetailedReport", "WS_GetDistanceReport", "WS_GetIdlingReport", "WS_GetOverSpeedReport",
                     "WS_GetStoppageReport", "WS_GetFuelReport": return report(q);
                case "WS_ReverseGeocoding": return ok(addressOf(q.p("a_s_latitude"), q.p("a_s_longitude")));
                case "WS_GetGeofenceList": return geofenceList(q);
                case "WS_GetAlertsDeviceWise": { String a = acc(q); user(a, q); return ok(alertRecords(a, dev(a, q.req("a_s_deviceId")).imei)); }
                case "WS_DeleteAlerts": return deleteAlert(q);
                case "UserRegistration": return register(q);
                case "setParkingAlertEnablingDuration": return parking(q);
                case "geofenceInsertUpdate": return geofenceSave(q);
                default:
                    Matcher m = ALERT.matcher(q.method);
                    if (m.matches()) return alertCall(q, m.group(1), m.group(2).toUpperCase(Locale.ROOT));
                    throw new Fail("Unknown method " + q.method);
            }
        } catch (Fail e) {
            return fail(e.getMessage());
        }
    }

    private static Map<String, Object> ok(Object data) {
        return obj("m_s_result", "success", "m_s_errorMessage", "", "m_o_dataForClient", data);
    }
    private static Map<String, Object> fail(String msg) { return obj("m_s_result", "fail", "m_s_errorMessage", msg); }

    // ---------------------------------------------------------------- checks

    private String acc(Req q) {
        String a = q.req("a_s_accountId");
        if (users.stream().noneMatch(u -> u.account.equals(a))) throw new Fail("Unknown account " + a);
        return a;
    }
    private void user(String acc, Req q) {
        String u = q.p("a_s_userId");
        if (u != null && findUser(acc, u) == null) throw new Fail("Unknown user " + u);
    }
    private User findUser(String acc, String id) {
        return users.stream().filter(u -> u.account.equals(acc) && u.id.equals(id)).findFirst().orElse(null);
    }
    private Device dev(String acc, String imei) {
        Device d = imei == null ? null : devices.get(imei);
        if (d == null || (acc != null && !d.account.equals(acc))) throw new Fail("Device " + imei + " not found for this account");
        return d;
    }
    private LocalDateTime time(Req q, String n) {
        try { return LocalDateTime.parse(q.req(n), TS); } catch (Exception e) { throw new Fail("Bad date " + n + ", use yyyy-MM-dd HH:mm:ss"); }
    }
    private static String flag(String v) {
        if (v.equals("1") || v.equalsIgnoreCase("true")) return "true";
        if (v.equals("0") || v.equalsIgnoreCase("false")) return "false";
        throw new Fail("Bad flag value " + v);
    }

    // ---------------------------------------------------------------- session

    private Map<String, Object> login(Req q) {
        User u = findUser(Objects.toString(q.p("a_s_accountId")), Objects.toString(q.p("a_s_userId")));
        if (u == null || !u.password.equals(q.p("a_s_password"))) return ok(obj("currentStatus", "99"));
        if (!u.enabled) return ok(obj("currentStatus", "0"));
        return ok(obj("currentStatus", "1", "partnerID", u.partner));
    }

    private Map<String, Object> gcm(Req q) {
        Set<String> s = gcm.computeIfAbsent(q.p("a_s_accountId") + "|" + q.p("a_s_userId") + "|" + q.p("a_s_partnerId"), k -> new LinkedHashSet<>());
        switch (q.method) {
            case "WS_InsertGcm" -> { if (q.p("a_s_gcm") != null) s.add(q.p("a_s_gcm")); }
            case "WS_UpdateGcm" -> { s.remove(q.p("a_s_oldGcm")); if (q.p("a_s_newGcm") != null) s.add(q.p("a_s_newGcm")); }
            default -> s.remove(q.p("a_s_gcm"));
        }
        return ok("");
    }

    // ---------------------------------------------------------------- vehicles, history, reports

    private Map<String, Object> deviceList(Req q) {
        String a = acc(q), partner = q.p("a_s_partnerId");
        user(a, q);
        LocalDateTime now = now(), midnight = now.toLocalDate().atStartOfDay();
        List<Object> out = new ArrayList<>();
        for (Device d : devicesOf(a)) {
            Point p = d.last(now);
            if (p == null || (partner != null && !partner.equals(d.partner))) continue;
            Map<String, Object> r = location(d, p, d.between(midnight, now));
            r.put("m_s_deviceId", d.imei);
            r.put("m_s_vehicleNumber", d.name);
            r.put("simPhoneNumber", d.sim);
            r.put("m_s_address", r.remove("Address"));
            out.add(r);
        }
        return ok(obj("m_arr_lastDpStatusOfVehicles", out));
    }

    private Map<String, Object> lastLocation(Req q) {
        Device d = dev(acc(q), q.req("a_s_deviceId"));
        LocalDateTime now = now();
        Point p = d.last(now);
        if (p == null) throw new Fail("103 Last location does not exist");
        return ok(location(d, p, d.between(now.toLocalDate().atStartOfDay(), now)));
    }

    /** Position keys of one point plus today's totals. */
    private Map<String, Object> location(Device d, Point p, List<Point> today) {
        long idle = 0, stop = 0;
        for (int i = 1; i < today.size(); i++) {
            long s = Duration.between(today.get(i - 1).time, today.get(i).time).getSeconds();
            if (today.get(i - 1).status.equals(DORMANT)) idle += s;
            if (today.get(i - 1).status.equals(STOP)) stop += s;
        }
        Map<String, Object> r = pointRow(p);
        r.putAll(obj("m_s_displayName", d.display, "m_s_ignition", p.ignition ? "On" : "Off", "m_s_ac", p.ac ? "On" : "Off",
                "m_s_fuel", fuel(p), "m_s_totalDistance", String.format(Locale.ROOT, "%.2f", km(today)),
                "m_s_totalIdling", hms(idle), "m_s_totalStop", hms(stop), "Address", addressOf(p.lat, p.lng)));
        return r;
    }

    private static Map<String, Object> pointRow(Point p) {
        return obj("m_s_latitude", String.format(Locale.ROOT, "%.6f", p.lat), "m_s_longitude", String.format(Locale.ROOT, "%.6f", p.lng),
                "m_s_status", p.status, "m_s_timestamp", p.ts(), "m_s_speed", num(p.speed));
    }

    private Map<String, Object> history(Req q) {
        String a = acc(q);
        user(a, q);
        Device d = dev(a, q.req("a_s_deviceId"));
        LocalDateTime from = time(q, "a_s_fromDateTime"), to = time(q, "a_s_toDateTime"), now = now();
        List<Object> out = new ArrayList<>();
        for (Point p : d.between(from, to.isAfter(now) ? now : to)) out.add(pointRow(p));
        return ok(out);
    }

    private Map<String, Object> report(Req q) {
        String a = acc(q);
        Device d = dev(a, q.req("a_s_deviceId"));
        LocalDateTime from = time(q, "a_s_fromDateTime"), to = time(q, "a_s_toDateTime"), now = now();
        List<Point> ps = d.between(from, to.isAfter(now) ? now : to);
        List<Object> rows = new ArrayList<>();
        switch (q.method) {
            case "WS_GetDetailedReport" -> ps.forEach(p -> rows.add(pointRow(p)));
            case "WS_GetOverSpeedReport" -> {
                double lim;
                try { lim = Double.parseDouble(Objects.toString(q.p("a_s_overSpeedLimit"), "45")); } catch (NumberFormatException e) { throw new Fail("Bad a_s_overSpeedLimit"); }
                for (Point p : ps) if (p.speed > lim) rows.add(pointRow(p));
            }
            case "WS_GetFuelReport" -> ps.forEach(p -> rows.add(obj("m_s_timestamp", p.ts(), "m_s_fuelInLtrs", fuel(p))));
            case "WS_GetDistanceReport" -> {
                if (!ps.isEmpty()) rows.add(obj("m_s_startTimeStamp", ps.get(0).ts(), "m_s_endTimeStamp", ps.get(ps.size() - 1).ts(),
                        "m_s_distanceInKm", String.format(Locale.ROOT, "%.2f", km(ps))));
            }
            case "WS_GetIdlingReport" -> runs(ps, DORMANT, "m_s_idling", "m_s_idlingDuration", rows);
            default -> runs(ps, STOP, "m_s_stop", "m_s_stoppageDuration", rows);
        }
        if (flag(Objects.toString(q.p("a_b_reportByEmail"), "false")).equals("true")) {
            String mail = q.p("a_s_emailId");
            if (mail == null || !mail.contains("@")) throw new Fail("No valid email id for the report");
            emailed.add(new EmailedReport(q.method, mail, a, d.imei, from.format(TS), to.format(TS), rows.size(), json(rows)));
            if (log) System.err.println("stubserver: report " + q.method + " mailed to " + mail);
        }
        return ok(rows);
    }

    /** Maximal runs of points with the status: start = first point, end = last point of the run, lat/lng of the start. */
    private static void runs(List<Point> ps, String status, String prefix, String durKey, List<Object> rows) {
        for (int i = 0; i < ps.size(); i++) {
            if (!ps.get(i).status.equals(status)) continue;
            int j = i;
            while (j + 1 < ps.size() && ps.get(j + 1).status.equals(status)) j++;
            Point s = ps.get(i), e = ps.get(j);
            rows.add(obj(prefix + "StartTime", s.ts(), prefix + "EndTime", e.ts(),
                    durKey, hms(Duration.between(s.time, e.time).getSeconds()),
                    "m_s_latitude", String.format(Locale.ROOT, "%.6f", s.lat), "m_s_longitude", String.format(Locale.ROOT, "%.6f", s.lng)));
            i = j;
        }
    }

    // ---------------------------------------------------------------- geofences

    private Map<String, Object> geofenceList(Req q) {
        String a = acc(q);
        user(a, q);
        List<Object> out = new ArrayList<>();
        for (Geofence g : geofences.values()) if (g.account.equals(a)) out.add(obj("ID", g.id, "place", g.place));
        return ok(out);
    }

    /**
     * Legacy geofenceInsertUpdate: geofenceID present = update that id, else a new one named by its address. The app keeps
     * its own id for a geofence it adds, so an update under an id not known yet moves the device's nearest such geofence to it.
     */
    private Map<String, Object> geofenceSave(Req q) {
        Device d = devices.get(q.req("deviceID"));
        if (d == null) throw new Fail("Unknown device " + q.p("deviceID"));
        double lat, lng;
        try { lat = Double.parseDouble(q.req("lat")); lng = Double.parseDouble(q.req("lng")); } catch (NumberFormatException e) { throw new Fail("Bad position"); }
        if (lat == 0 || lng == 0) throw new Fail("Bad position");
        String id = q.p("geofenceID"), addr = Objects.toString(q.p("geofenceAddress"), addressOf(lat, lng));
        Geofence old = id == null ? null : geofences.get(id);
        if (old == null && id != null) old = unnamed.stream().map(geofences::get).filter(g -> g.device.equals(d.imei))
                .min(Comparator.comparingDouble(g -> km(lat, lng, g.lat, g.lng))).orElse(null);
        if (old != null && !old.account.equals(d.account)) throw new Fail("Unknown geofence " + id);
        if (id == null) unnamed.add(id = String.valueOf(nextGeofenceId++));
        else if (old != null && unnamed.remove(old.id)) geofences.remove(old.id);
        geofences.put(id, new Geofence(id, d.account, old == null ? addr : old.place, lat, lng, old == null ? 100 : old.radius, addr, d.imei));
        return ok(List.of(obj("geofenceID", id))); // an array, like every reply the app's Volley path parses
    }

    // ---------------------------------------------------------------- alerts

    private static final Map<String, String> FIELDS = new LinkedHashMap<>();
    static {
        String[] t = ("a_b_alertByEmail AlertByEmail a_b_alertBySms AlertBySMS a_b_alertByGcm AlertByGcm a_s_emailId EmailID "
                + "a_s_mobileNumber MobileNumbers a_b_alertAtIgnitionOn AlertAtIgnitionOn a_b_alertAtIgnitionOff AlertAtIgnitionOff "
                + "a_b_alertAtOverSpeed AlertAtSpeedMoreThan a_s_overSpeedLimit OverspeedLimit a_b_alertAtGeofenceIn AlertAtGeofenceIn "
                + "a_b_alertAtGeofenceOut AlertAtGeofenceOut a_s_geofenceId GeofenceId a_s_geofenceName GeofenceName "
                + "a_s_overStayDuration OverStayDuration a_b_alertOnOverStay AlertOnOverStay a_b_alertAtAcOn AlertAtAcOn "
                + "a_b_alertAtAcOff AlertAtAcOff sos AlertAtSos a_b_alertAtFuelWithdrawn AlertOnFuelWithdraw "
                + "a_b_alertAtFuelRefilling AlertOnFuelRefilling a_b_alertAtLowFuel AlertOnLowFuel a_s_fuelWithDrawnLimit FuelWithdrawLimit "
                + "a_s_fuelRefillingLimit FuelRefillingLimit a_s_lowFuelLimit LowFuelLimit").split(" ");
        for (int i = 0; i < t.length; i += 2) FIELDS.put(t[i], t[i + 1]);
    }

    /** Copies the request's alert parameters into f (flags as "true"/"false"); returns whether any flag was given. */
    private boolean apply(Req q, Map<String, String> f) {
        boolean any = false;
        for (Map.Entry<String, String> e : FIELDS.entrySet()) {
            String v = q.ps.get(e.getKey());
            if (v == null) continue;
            boolean isFlag = e.getKey().startsWith("a_b_") || e.getKey().equals("sos");
            any |= isFlag;
            f.put(e.getValue(), isFlag ? flag(v.trim()) : v.trim());
        }
        return any;
    }

    /** Devices named by a_s_deviceId (comma-separated IMEIs); a_s_vehicle only carries their names. */
    private List<Device> resolve(String acc, Req q) {
        List<Device> out = new ArrayList<>();
        String ids = q.p("a_s_deviceId");
        if (ids != null) for (String i : ids.split(",")) if (!i.isBlank()) out.add(dev(acc, i.trim()));
        return out;
    }

    private Map<String, Object> alertCall(Req q, String op, String type) {
        String a = acc(q);
        switch (op) {
            case "Insert" -> {
                List<Device> ds = resolve(a, q);
                if (ds.isEmpty()) throw new Fail("No vehicle selected");
                Map<String, String> f = new LinkedHashMap<>();
                apply(q, f);
                if (type.equals("OVERSPEED")) f.putIfAbsent("AlertAtSpeedMoreThan", "true");
                if (type.equals("SOS")) f.putIfAbsent("AlertAtSos", "true");
                if (type.equals("GEOFENCE")) {
                    List<String> gs = new ArrayList<>();
                    String ids = Objects.toString(f.get("GeofenceId"), "");
                    for (String g : ids.isEmpty() ? new String[0] : ids.split(",", -1)) {
                        Geofence gf = geofences.get(g.trim());
                        if (gf == null || !gf.account.equals(a)) throw new Fail("Unknown geofence " + g.trim());
                        gs.add(g.trim());
                    }
                    f.put("GeofenceId", String.join(",", gs));
                }
                List<Object> out = new ArrayList<>();
                for (Device d : ds) {
                    Alert al = new Alert(String.valueOf(nextAlertId++), d.imei, type, new LinkedHashMap<>(f));
                    alerts.put(d.imei + "|" + type, al);
                    out.add(obj("DeviceID", d.imei, "AlertID", al.id));
                }
                return ok(out);
            }
            case "Update" -> {
                Alert al = alertById(Objects.toString(q.p("a_s_alertId")));
                if (al == null || !al.type.equals(type) || !devices.get(al.imei).account.equals(a))
                    throw new Fail("Alert " + q.p("a_s_alertId") + " not found for this account");
                apply(q, al.f);
                return ok(obj("AlertID", al.id));
            }
            default -> {
                user(a, q);
                if (q.ps.keySet().stream().anyMatch(k -> (k.startsWith("a_b_") || k.equals("sos")) && q.p(k) != null)) {
                    List<Device> ds;
                    try { ds = resolve(a, q); } catch (Fail e) { ds = List.of(); }
                    for (Device d : ds) {
                        Alert al = alerts.computeIfAbsent(d.imei + "|" + type, k -> new Alert(String.valueOf(nextAlertId++), d.imei, type, new LinkedHashMap<>()));
                        apply(q, al.f);
                    }
                }
                return ok(alertRecords(a, null));
            }
        }
    }

    private Map<String, Object> deleteAlert(Req q) {
        String a = acc(q);
        Alert al = alertById(Objects.toString(q.p("a_s_alertId")));
        if (al == null || !devices.get(al.imei).account.equals(a)) throw new Fail("Alert " + q.p("a_s_alertId") + " not found for this account");
        alerts.remove(al.imei + "|" + al.type);
        return ok("");
    }

    private static final String[] REC_KEYS = ("AlertAtIgnitionOn AlertAtIgnitionOff AlertAtAcOn AlertAtAcOff AlertAtGeofenceIn AlertAtGeofenceOut "
            + "AlertOnFuelRefilling AlertOnFuelWithdraw AlertOnLowFuel AlertAtSpeedMoreThan OverspeedLimit AlertByEmail AlertBySMS AlertByGcm "
            + "AlertAtSos EmailID MobileNumbers GeofenceId GeofenceName OverStayDuration AlertOnOverStay FuelWithdrawLimit FuelRefillingLimit LowFuelLimit").split(" ");

    /** One record per device of the account: all types merged (a flag is true if any type sets it, strings first non-empty). */
    private List<Object> alertRecords(String acc, String imei) {
        List<Object> out = new ArrayList<>();
        for (Device d : devicesOf(acc)) {
            if (imei != null && !imei.equals(d.imei)) continue;
            Map<String, Object> r = obj("DeviceID", d.imei, "VehicleNumber", d.name);
            for (String k : REC_KEYS) r.put(k, k.startsWith("Alert") ? "false" : "");
            Alert firstAlert = null;
            for (String t : TYPES) {
                Alert al = alert(d.imei, t);
                if (al == null) continue;
                if (firstAlert == null) firstAlert = al;
                al.f.forEach((k, v) -> { Object o = r.get(k); if (o == null || o.equals("false") || o.equals("")) r.put(k, v); });
            }
            r.put("AlertAtOverSpeed", r.get("AlertAtSpeedMoreThan"));
            r.put("OverSpeedValue", r.get("OverspeedLimit"));
            r.put("AlertID", firstAlert == null ? "" : firstAlert.id);
            r.put("AlertType", firstAlert == null ? "" : firstAlert.type);
            out.add(r);
        }
        return out;
    }

    // ---------------------------------------------------------------- legacy (OldSoapPacketBuilder)

    /** UserRegistration: adds user subUserName (password = mob1) and device DeviceImei to the seed's registration account. */
    private Map<String, Object> register(Req q) {
        String user = q.req("subUserName"), imei = q.req("DeviceImei"), mail = q.req("EMailId");
        q.req("Name");
        if (!imei.matches("\\d{15}")) throw new Fail("Device IMEI must have 15 digits");
        if (!mail.contains("@")) throw new Fail("Invalid email id");
        if (devices.containsKey(imei)) throw new Fail("Device " + imei + " is already registered");
        if (findUser(regAccount, user) != null) throw new Fail("User " + user + " already exists");
        registrations.add(new Registration(q.p("Name"), user, q.p("mob1"), mail, q.p("MIemi1"), q.p("MIemi2"), imei,
                q.p("displayName"), q.p("SimPhoneNumber"), q.p("flag"), q.p("ExpiryDays")));
        users.add(new User(regAccount, user, Objects.toString(q.p("mob1"), ""), regPartner, true));
        String name = Objects.toString(q.p("displayName"), imei);
        devices.put(imei, new Device(regAccount, imei, name, name, Objects.toString(q.p("SimPhoneNumber"), ""), regPartner, List.of()));
        return ok(obj("accountId", regAccount, "userId", user, "partnerID", regPartner, "deviceId", imei));
    }

    private Map<String, Object> parking(Req q) {
        Device d = devices.get(q.req("deviceId"));
        if (d == null) throw new Fail("101 Device not registered");
        if (d.points.isEmpty()) throw new Fail("103 Last location does not exist");
        int min;
        try { min = Integer.parseInt(q.req("duration")); } catch (NumberFormatException e) { min = -1; }
        if (min <= 0) throw new Fail("Bad duration " + q.p("duration"));
        parking.put(d.imei, min);
        return ok(obj("deviceId", d.imei, "duration", String.valueOf(min)));
    }

    // ---------------------------------------------------------------- geocoding

    private String addressOf(String lat, String lng) {
        try { return addressOf(Double.parseDouble(lat), Double.parseDouble(lng)); }
        catch (RuntimeException e) { return lat + ", " + lng; }
    }

    /** Nearest seeded place within 5 km, else "lat, lng". */
    private String addressOf(double lat, double lng) {
        List<Place> n = nearest(lat, lng, 5);
        return n.isEmpty() ? String.format(Locale.ROOT, "%.6f, %.6f", lat, lng) : n.get(0).formatted;
    }

    private List<Place> nearest(double lat, double lng, double maxKm) {
        return places.stream().filter(p -> km(lat, lng, p.lat, p.lng) <= maxKm)
                .sorted(Comparator.comparingDouble(p -> km(lat, lng, p.lat, p.lng))).collect(Collectors.toList());
    }

    private static final Pattern LATLNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    /** address = case-insensitive search, every word a substring (or "lat,lng" = reverse); latlng = the places within 50 km, nearest first. */
    private String geocode(Map<String, String> q) {
        // Only the address and latlng parameters are read. The key parameter and any others are
        // ignored, so a request with a missing or wrong key still gets results here, where the
        // Google Geocoding API answers REQUEST_DENIED.
        String addr = q.get("address"), ll = q.get("latlng");
        if (ll == null && addr != null && LATLNG.matcher(addr).matches()) { ll = addr; addr = null; }
        List<Place> found;
        if (ll != null) {
            Matcher m = LATLNG.matcher(ll);
            if (!m.matches()) return json(obj("status", "INVALID_REQUEST", "results", List.of()));
            // Reverse lookup only returns seeded places within 50 km of the point, nearest first.
            // A point far from every seeded place gives ZERO_RESULTS, where the real service
            // answers from its own map data.
            found = nearest(d(m.group(1)), d(m.group(2)), 50);
        } else if (addr != null && !addr.isBlank()) {
            List<String> words = List.of(addr.trim().toLowerCase(Locale.ROOT).split("[\\s,]+"));
            // Forward lookup is a plain substring test over the seeded places, not real geocoding.
            // The query is lowercased and split on spaces and commas, and a place matches only if
            // its lowercased formatted address contains every word, in any order. For example,
            // "Main, city" matches "City Main Road" but not "Main Road".
            found = places.stream().filter(p -> words.stream().allMatch(p.formatted.toLowerCase(Locale.ROOT)::contains)).collect(Collectors.toList());
        } else return json(obj("status", "INVALID_REQUEST", "results", List.of()));
        List<Object> res = new ArrayList<>();
        // Every result gets location_type APPROXIMATE, the types sublocality and political,
        // exactly four address components and a place_id of the form seed-n, with n its position
        // in the seed, whereas the real service varies these for each result.
        for (Place p : found) res.add(obj("formatted_address", p.formatted,
                "geometry", obj("location", obj("lat", p.lat, "lng", p.lng), "location_type", "APPROXIMATE"),
                "address_components", List.of(
                        comp(p.sublocality, p.sublocality, "sublocality", "political"), comp(p.locality, p.locality, "locality", "political"),
                        comp(p.state, p.stateCode, "administrative_area_level_1", "political"), comp(p.country, p.countryCode, "country", "political")),
                "place_id", "seed-" + (places.indexOf(p) + 1), "types", List.of("sublocality", "political")));
        return json(obj("status", res.isEmpty() ? "ZERO_RESULTS" : "OK", "results", res));
    }

    private static Map<String, Object> comp(String l, String s, String... types) {
        return obj("long_name", l, "short_name", s, "types", List.of(types));
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** JSON text; control characters become \\uXXXX escapes, other text stays as it is. */
    static String json(Object o) { StringBuilder b = new StringBuilder(); json(b, o); return b.toString(); }

    private static void json(StringBuilder b, Object o) {
        if (o == null) b.append("null");
        else if (o instanceof Map<?, ?> m) {
            b.append('{');
            int i = 0;
            for (Map.Entry<?, ?> e : m.entrySet()) { if (i++ > 0) b.append(','); json(b, e.getKey().toString()); b.append(':'); json(b, e.getValue()); }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            int i = 0;
            for (Object e : c) { if (i++ > 0) b.append(','); json(b, e); }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else {
            b.append('"');
            for (char ch : o.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            b.append('"');
        }
    }

    private static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
    private static double d(String s) { return Double.parseDouble(s.trim()); }
    private static double round(double v, int places) { double f = Math.pow(10, places); return Math.round(v * f) / f; }
    private static String num(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }
    private static String fuel(Point p) { return String.format(Locale.ROOT, "%.1f", p.fuel); }
    private static String hms(long s) { return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60); }
}
