// Stand-in for the app's backend, for tests and the start command; not the real server.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Store.str;

/**
 * The app's backend as far as the app uses it: every answer is computed from the state seeded from
 * stubs/backend/data.json (relative to the working directory) and from what earlier requests stored.
 */
public final class StandInServer {
    private static final String DATA_FILE = "stubs/backend/data.json";
    private static final long MINUTE = 60000L;

    private final Store st;
    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;

    private static final class Req {
        String method, path, cookie;
        final Map<String, String> q = new HashMap<>();
        JSONObject body = new JSONObject();
        Store.Session session;
        String sid;
    }

    private static final class Fail extends RuntimeException {
        final int code;
        final String body;
        Fail(int code, String body) { super(body); this.code = code; this.body = body; }
    }

    private static final class Picture {
        final byte[] bytes;
        Picture(byte[] bytes) { this.bytes = bytes; }
    }

    private StandInServer(int port) throws Exception {
        st = new Store(Paths.get(DATA_FILE));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // HttpServer's dispatcher thread inherits daemon-ness: started from a daemon thread it never keeps the JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        this.port = http.getAddress().getPort();
        st.base = url();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: any free port) with state fresh from the data file. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend did not start: " + e, e);
        }
    }

    public String url() { return "http://127.0.0.1:" + port; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last OTP text sent to a phone (any form: 10 digits or with country code), or null. */
    public String lastSms(String phone) {
        synchronized (st) { return st.sms.get(Store.phone10(phone)); }
    }

    /** The last mail sent to an address (password reset), or null. */
    public String lastMail(String email) {
        synchronized (st) { return email == null ? null : st.mail.get(email.toLowerCase(Locale.ROOT)); }
    }

    public JSONArray orders() { return snapshot(st.orders); }

    public JSONArray reservations() { return snapshot(st.reservations); }

    public JSONArray feedback() { return snapshot(st.feedback); }

    public JSONArray buzzes() { return snapshot(st.buzzes); }

    public JSONArray notificationIds() { return snapshot(st.devices); }

    public JSONArray payments() { return snapshot(st.payments); }

    public JSONArray addresses() { return snapshot(st.addresses); }

    /** A copy of a stored user (by email or phone), loyalty points included, or null. */
    public JSONObject user(String emailOrPhone) {
        synchronized (st) {
            JSONObject u = emailOrPhone != null && emailOrPhone.contains("@") ? st.userByEmail(emailOrPhone) : st.userByPhone(emailOrPhone);
            try {
                return u == null ? null : Store.copy(u);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The outlet's owner changes one setting of its restaurant config (e.g. "isOffline"), as from the admin site. */
    public void setRestroConfig(String restId, String key, Object value) {
        synchronized (st) {
            try {
                st.outlet(restId).getJSONObject("restroConfig").put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private JSONArray snapshot(JSONArray a) {
        synchronized (st) {
            try {
                return Store.copy(a);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** For the start command: java -cp ... backend.StandInServer [port], run in the project root. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend at " + s.url());
        new CountDownLatch(1).await();
    }

    // HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        Req r = null;
        try {
            r = parse(ex);
            Object res;
            synchronized (st) { res = route(r); }
            if (res instanceof Picture) {
                out = ((Picture) res).bytes;
                type = "image/png";
            } else {
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body.getBytes(StandardCharsets.UTF_8);
        } catch (Store.Reject e) {
            code = 400;
            out = err(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = err("Stand-in error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        if (r != null && r.cookie != null && code == 200) ex.getResponseHeaders().add("Set-Cookie", "connect.sid=" + r.cookie + "; Path=/; HttpOnly");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                r.body = new JSONObject(text);
            } catch (Exception e) {
                throw new Fail(400, err("The body is not a JSON object"));
            }
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? new ArrayList<String>() : cookies)
            for (String part : header.split(";"))
                if (part.trim().startsWith("connect.sid=")) r.sid = part.trim().substring("connect.sid=".length());
        r.session = r.sid == null ? null : st.sessions.get(r.sid);
        return r;
    }

    private static String err(String message) {
        return "{\"status\":0,\"message\":" + JSONObject.quote(message) + "}";
    }

    private static void method(Req r, String m) {
        if (!r.method.equals(m)) throw new Fail(405, err(r.path + " takes " + m));
    }

    /** The signed-in user, or 401 (the app then asks to log in again). */
    private JSONObject needUser(Req r) {
        JSONObject u = r.session == null ? null : st.user(r.session.userId);
        if (u == null) throw new Fail(401, err("Please login again"));
        return u;
    }

    private JSONObject needOutlet(String id) {
        JSONObject o = st.outlet(id);
        if (o == null) throw new Fail(404, err("Unknown outlet " + id));
        return o;
    }

    private void needBrand(String id) {
        if (!st.isBrand(id)) throw new Fail(404, err("Unknown restaurant " + id));
    }

    /** A phone parameter must be the signed-in user's own ("null" or empty means the user's). */
    private String ownPhone(JSONObject me, String phone) {
        String mine = Store.phone10(str(me, "phone"));
        if (phone == null || phone.isEmpty() || phone.equals("null")) return mine;
        if (!Store.phone10(phone).equals(mine)) throw new Fail(403, err("That phone number belongs to another account"));
        return mine;
    }

    private void ownMail(JSONObject me, String mail) {
        JSONObject who = mail == null || mail.isEmpty() ? null : st.userByLogin(mail);
        if (who != null && who != me) throw new Fail(403, err("That account is not yours"));
    }

    private static long now() { return System.currentTimeMillis(); }

    private Object route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/static/")) {
            method(r, "GET");
            String name = p.substring("/static/".length());
            if (!name.matches("[A-Za-z0-9_-]+\\.png")) throw new Fail(404, err("No such picture"));
            return new Picture(Store.png(name, 720, 360));
        }
        if (p.startsWith("/public/widgets/onlineOrdering/getLocalities/")) {
            method(r, "GET");
            return localities(p.substring("/public/widgets/onlineOrdering/getLocalities/".length()));
        }
        if (p.startsWith("/client/verifyCoupon/")) {
            method(r, "POST");
            return verifyCoupon(r, p.substring("/client/verifyCoupon/".length()).split("/", -1));
        }
        switch (p) {
            case "/client": method(r, "POST"); return login(r);
            case "/client/generateOTP": method(r, "POST"); return generateOtp(r);
            case "/client/verifyOTP": method(r, "POST"); return verifyOtp(r);
            case "/client/register": method(r, "POST"); return register(r);
            case "/client/forgotpassword": method(r, "POST"); return forgotPassword(r);
            case "/client/login/facebook": method(r, "GET"); return facebook(r);
            case "/client/getCurrentTime": method(r, "GET"); return new JSONObject().put("time", now());
            case "/client/logout": return logout(r);
            case "/admin/getb2cappconfig": method(r, "GET"); needUser(r); return appConfig(r.q.get("restid"));
            case "/client/getB2cBanners": method(r, "GET"); needUser(r); return banners(r.q.get("restId"));
            case "/client/addWlaNotificationId": method(r, "POST"); return addDevice(r);
            case "/client/removeWlaNotificationId": method(r, "POST"); return removeDevice(r);
            case "/client/getRestroConfig": method(r, "GET"); needUser(r); return st.restroConfigView(needOutlet(r.q.get("restId")));
            case "/admin/getMenutItems": method(r, "GET"); needUser(r); return menu(r);
            case "/client/getValidCoupons": method(r, "GET"); needUser(r); needBrand(r.q.get("restId")); return st.validCoupons(r.q.get("restId"));
            case "/client/getUserLoyalty": method(r, "GET"); return loyalty(r);
            case "/client/getMyClientOrders": method(r, "GET"); return myOrders(r);
            case "/client/getAddress": method(r, "POST"); return getAddresses(r);
            case "/client/addDeliveryAddress": method(r, "POST"); return saveAddress(r, false);
            case "/client/updateDeliveryAddress": method(r, "POST"); return saveAddress(r, true);
            case "/client/deleteAddress": method(r, "POST"); return deleteAddress(r);
            case "/client/applyCoupon": method(r, "POST"); needUser(r); return st.couponCheck(str(r.body, "cc"), str(r.body, "resId"), Double.NaN);
            case "/client/addOrder": method(r, "POST"); return addOrder(r);
            case "/client/generateCheckSum": method(r, "POST"); return paytmChecksum(r);
            case "/client/verifyPaypalPayment": method(r, "POST"); return paypal(r);
            case "/client/crediMaxSessionApp": method(r, "POST"); return credimaxSession(r);
            case "/client/crediMaxSessionSuccess": method(r, "POST"); return credimaxPay(r);
            case "/admin/restosRsrvSlotAvailability": method(r, "GET"); return slots(r);
            case "/admin/reservationcheck": method(r, "POST"); return reserve(r, false);
            case "/admin/addRsrvExt": method(r, "POST"); return reserve(r, true);
            case "/admin/appfuturereservation": method(r, "GET"); return futureReservations(r);
            case "/admin/removefromreservationlistext": method(r, "POST"); return cancelReservation(r);
            case "/admin/alltablesforb2c": method(r, "GET"); return tables(r);
            case "/admin/buzzwaiter_new": method(r, "POST"); return buzz(r);
            case "/admin/addfeedbackexp": method(r, "POST"); return addFeedback(r, false);
            case "/admin/dynamicaddfeedbackext": method(r, "POST"); return addFeedback(r, true);
            case "/admin/feedbacklistbyratingdatelimit": method(r, "GET"); return reviews(r);
            case "/client/updateuserprofile": method(r, "POST"); return updateProfile(r);
            case "/admin/Appusertimelinewithfb": method(r, "GET"); return timeline(r);
            default: throw new Fail(404, err("No such endpoint: " + r.method + " " + p));
        }
    }

    // Account

    private Object login(Req r) throws Exception {
        JSONObject u = st.userByLogin(str(r.body, "username"));
        if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(str(r.body, "password")))
            throw new Fail(401, err("Invalid username or password"));
        r.cookie = st.newSession(u.getString("_id"), str(u, "phone"));
        return st.loginView(u);
    }

    private static String otpErr(String message) {
        return "{\"status\":0,\"Msg\":" + JSONObject.quote(message) + "}";
    }

    private Object generateOtp(Req r) throws Exception {
        String phone = Store.phone10(str(r.body, "phonenumber"));
        if (phone.length() != 10) throw new Fail(400, otpErr("Enter a valid 10-digit phone number"));
        JSONObject owner = st.userByPhone(phone);
        String me = r.session == null ? null : r.session.userId;
        if (owner != null && !owner.getString("_id").equals(me)) throw new Fail(401, otpErr("This phone number is already registered"));
        Store.Otp otp = new Store.Otp();
        otp.code = st.otpCode();
        otp.expires = now() + 10 * MINUTE;
        st.otps.put(phone, otp);
        String hash = str(r.body, "hash");
        st.sms.put(phone, "<#> " + st.brand.getString("name") + ": your verification code is " + otp.code
                + ". It expires in 10 minutes." + (hash.isEmpty() ? "" : "\n" + hash));
        return new JSONObject().put("status", 1).put("Msg", "OTP sent to +91 ******" + phone.substring(6));
    }

    private Object verifyOtp(Req r) throws Exception {
        String phone = Store.phone10(str(r.body, "phonenumber"));
        Store.Otp otp = st.otps.get(phone);
        JSONObject res = new JSONObject();
        if (otp == null || otp.code == null) return res.put("status", 0).put("Msg", "Please request an OTP first");
        if (now() > otp.expires || otp.attempts >= 5) {
            otp.code = null;
            return res.put("status", 0).put("Msg", "The OTP has expired. Please request a new one");
        }
        if (!otp.code.equals(str(r.body, "otp").trim())) {
            otp.attempts++;
            return res.put("status", 0).put("Msg", "Incorrect OTP");
        }
        otp.code = null;
        otp.verifiedAt = now();
        JSONObject me = r.session == null ? null : st.user(r.session.userId);
        JSONObject owner = st.userByPhone(phone);
        if (me != null) {
            if (owner != null && owner != me) throw new Fail(401, otpErr("This phone number is already registered"));
            me.put("phone", "91" + phone);
            r.session.phone = phone;
        } else {
            r.cookie = st.newSession(owner == null ? null : owner.getString("_id"), phone);
        }
        return res.put("status", 1).put("Msg", "Phone number verified");
    }

    private Object register(Req r) throws Exception {
        String prefix = st.brand.getString("uniqueId"), username = str(r.body, "username");
        if (!username.startsWith(prefix)) throw new Fail(400, err("Unknown restaurant"));
        String email = username.substring(prefix.length()).trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, err("Enter a valid email address"));
        if (str(r.body, "password").isEmpty()) throw new Fail(400, err("Enter a password"));
        if (st.userByEmail(email) != null) throw new Fail(401, err("This email is already registered"));
        String phone = Store.phone10(str(r.body, "phno"));
        if (phone.length() != 10) throw new Fail(400, err("Enter a valid 10-digit phone number"));
        if (st.userByPhone(phone) != null) throw new Fail(401, err("This phone number is already registered"));
        Store.Otp otp = st.otps.get(phone);
        boolean verified = otp != null && otp.verifiedAt > now() - 30 * MINUTE || r.session != null && phone.equals(Store.phone10(r.session.phone));
        if (!verified) throw new Fail(400, err("Verify the phone number with an OTP first"));
        JSONObject u = new JSONObject().put("_id", st.newId()).put("name", str(r.body, "customername")).put("email", email)
                .put("password", str(r.body, "password")).put("phone", "91" + phone).put("bdate", 0L).put("adate", 0L).put("points", 0);
        st.users.put(u);
        st.otps.remove(phone);
        r.cookie = st.newSession(u.getString("_id"), phone);
        return st.loginView(u);
    }

    private Object forgotPassword(Req r) throws Exception {
        String login = str(r.body, "email");
        JSONObject u = login.contains("@") ? st.userByLogin(login) : null;
        if (u == null) throw new Fail(404, err("Email ID doesnt exist."));
        String token = st.token(8), email = str(u, "email");
        u.put("resetToken", token);
        String restaurant = str(r.body, "rest_name").isEmpty() ? st.brand.getString("name") : str(r.body, "rest_name");
        st.mail.put(email.toLowerCase(Locale.ROOT), "Hello " + str(u, "name") + ",\nTo reset your " + restaurant + " password open "
                + st.base + "/client/resetpassword?token=" + token + "\n");
        return new JSONObject().put("status", 1).put("message", "We have mailed a link to reset the password to " + email);
    }

    private Object facebook(Req r) throws Exception {
        JSONObject res = new JSONObject();
        if (!st.brand.getString("uniqueId").equals(r.q.get("restUniqueId"))) return res.put("status", 0).put("message", "Unknown restaurant");
        JSONObject token = null;
        for (int i = 0; i < st.fbTokens.length(); i++)
            if (st.fbTokens.getJSONObject(i).getString("token").equals(r.q.get("access_token"))) token = st.fbTokens.getJSONObject(i);
        if (token == null) return res.put("status", 0).put("message", "Facebook login failed");
        JSONObject u = st.userByEmail(token.getString("email"));
        if (u == null) {
            u = new JSONObject().put("_id", st.newId()).put("name", token.getString("name")).put("email", token.getString("email"))
                    .put("password", "").put("phone", "").put("bdate", 0L).put("adate", 0L).put("points", 0).put("facebook", true);
            st.users.put(u);
        }
        r.cookie = st.newSession(u.getString("_id"), str(u, "phone"));
        return res.put("status", 1).put("user", new JSONObject().put("phoneNo", str(u, "phone")).put("customername", str(u, "name"))
                .put("useremail", str(u, "email")).put("_id", u.getString("_id")));
    }

    private Object logout(Req r) throws Exception {
        boolean ended = r.sid != null && st.sessions.remove(r.sid) != null;
        return new JSONObject().put("status", 1).put("message", ended ? "Logged out" : "No session");
    }

    private Object appConfig(String restId) throws Exception {
        needBrand(restId);
        JSONArray confs = new JSONArray();
        for (int i = 0; i < st.outlets.length(); i++) confs.put(st.b2cView(st.outlets.getJSONObject(i)));
        JSONObject fb = st.brand.getJSONObject("feedback");
        JSONObject res = new JSONObject().put("b2cappconf", new JSONObject()
                .put("homebanners", st.absAll(st.brand.getJSONArray("homebanners"))).put("restaurantConf", confs));
        for (Iterator<String> k = fb.keys(); k.hasNext(); ) {
            String key = k.next();
            res.put(key, fb.get(key));
        }
        return res;
    }

    private Object banners(String restId) throws Exception {
        needBrand(restId);
        JSONArray confs = new JSONArray();
        for (int i = 0; i < st.outlets.length(); i++) {
            JSONObject o = st.outlets.getJSONObject(i);
            confs.put(new JSONObject().put("restos", o.getString("restos")).put("banner", st.absAll(o.getJSONArray("banner")))
                    .put("holidays", o.getJSONArray("holidays")));
        }
        return new JSONObject().put("status", 200).put("data", new JSONObject()
                .put("homebanners", st.absAll(st.brand.getJSONArray("homebanners"))).put("restaurantConf", confs));
    }

    private Object addDevice(Req r) throws Exception {
        JSONObject me = needUser(r);
        String id = str(r.body, "notification_id"), device = str(r.body, "device_id");
        if (id.isEmpty()) return new JSONObject().put("resultCode", 0).put("message", "notification_id is missing");
        removeDevices(id, device);
        st.devices.put(new JSONObject().put("notification_id", id).put("device_id", device).put("restaurant_id", str(r.body, "restaurant_id"))
                .put("city", str(r.body, "city")).put("app_platform", r.body.optInt("app_platform")).put("userId", me.getString("_id"))
                .put("time", Store.iso(now())));
        return new JSONObject().put("resultCode", 1);
    }

    private Object removeDevice(Req r) throws Exception {
        needUser(r);
        String id = str(r.body, "notification_id");
        int removed = id.isEmpty() ? 0 : removeDevices(id, null);
        return new JSONObject().put("resultCode", removed > 0 ? 1 : 0);
    }

    private int removeDevices(String id, String device) {
        int removed = 0;
        for (int i = st.devices.length() - 1; i >= 0; i--) {
            JSONObject d = st.devices.optJSONObject(i);
            if (d.optString("notification_id").equals(id) || device != null && !device.isEmpty() && d.optString("device_id").equals(device)) {
                st.devices.remove(i);
                removed++;
            }
        }
        return removed;
    }

    // Ordering

    private Object localities(String restId) throws Exception {
        needBrand(restId);
        JSONArray res = new JSONArray();
        for (int i = 0; i < st.outlets.length(); i++) {
            JSONObject o = st.outlets.getJSONObject(i), d = o.getJSONObject("delivery");
            if ((Store.tabs(o) & (Store.ORDERING | Store.CATERING)) == 0) continue;
            boolean objects = d.optBoolean("mdaCheck") || d.optBoolean("dcCheck");
            List<JSONObject> areas = new ArrayList<>();
            for (int j = 0; j < d.getJSONArray("areas").length(); j++) areas.add(d.getJSONArray("areas").getJSONObject(j));
            areas.sort(Comparator.comparing(a -> a.optString("area")));
            JSONArray out = new JSONArray();
            for (JSONObject a : areas) out.put(objects ? a : a.getString("area"));
            res.put(new JSONObject().put("restroName", o.getString("restonames")).put("restCity", o.getString("restocity"))
                    .put("restId", o.getString("restos")).put("mdaCheck", d.optBoolean("mdaCheck")).put("dcCheck", d.optBoolean("dcCheck"))
                    .put("deliveryAddresses", out));
        }
        return res;
    }

    private Object menu(Req r) throws Exception {
        JSONObject o = needOutlet(r.q.get("restId"));
        String version = r.q.getOrDefault("version", "");
        JSONArray items = new JSONArray();
        for (JSONObject m : st.menuFor(o.getString("restos"), "1".equals(r.q.get("catering")), version)) items.put(st.menuView(m));
        JSONObject res = new JSONObject().put("Menu", new JSONObject().put("menu", items));
        return items.length() == 0 ? res.put("status", 0).put("message", "No items on this menu") : res.put("status", 1);
    }

    private Object loyalty(Req r) throws Exception {
        JSONObject me = needUser(r);
        needBrand(r.q.get("restId"));
        return new JSONObject().put("points", me.optInt("points")).put("status", true);
    }

    private Object myOrders(Req r) throws Exception {
        JSONObject me = needUser(r);
        String cust = r.q.get("custId");
        if (cust != null && !cust.isEmpty() && !cust.equals("null") && !cust.equals(me.getString("_id")))
            throw new Fail(403, err("Those orders belong to another account"));
        List<JSONObject> mine = new ArrayList<>();
        // A PayPal order is placed only once its payment is verified: until then it is not listed.
        for (int i = 0; i < st.orders.length(); i++)
            if (st.orders.getJSONObject(i).getString("userId").equals(me.getString("_id"))
                    && !"awaiting".equals(st.orders.getJSONObject(i).optString("paymentStatus"))) mine.add(st.orders.getJSONObject(i));
        mine.sort(Comparator.comparing(o -> o.optString("time")));
        JSONArray out = new JSONArray();
        // Redeemed loyalty points are listed with the order's charges, as a discount.
        for (JSONObject o : mine) {
            JSONObject v = Store.copy(o);
            if (o.optInt("loyaltyPoints") > 0) v.getJSONArray("taxes").put(new JSONObject().put("name", "Loyalty Points Discount")
                    .put("amount", o.getInt("loyaltyPoints")).put("percent", 0).put("_id", o.getString("_id") + "-points"));
            out.put(v);
        }
        return out;
    }

    private JSONObject addressView(JSONObject a) throws JSONException {
        JSONObject v = Store.copy(a);
        v.remove("userId");
        return v;
    }

    private Object getAddresses(Req r) throws Exception {
        JSONObject me = needUser(r);
        ownMail(me, str(r.body, "mail"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < st.addresses.length(); i++)
            if (st.addresses.getJSONObject(i).getString("userId").equals(me.getString("_id"))) list.put(addressView(st.addresses.getJSONObject(i)));
        return new JSONObject().put("address", list);
    }

    private Object saveAddress(Req r, boolean update) throws Exception {
        JSONObject me = needUser(r), b = r.body;
        ownMail(me, str(b, "mail"));
        String name = str(b, update ? "addrLabel" : "name"), full = str(b, update ? "addrFull" : "address");
        if (name.isEmpty() || full.isEmpty()) throw new Fail(400, err("Name and address are required"));
        JSONObject a;
        if (update) {
            a = st.address(me, str(b, "addrId"));
            if (a == null) throw new Fail(404, err("Unknown address " + str(b, "addrId")));
        } else {
            a = new JSONObject().put("_id", st.newId()).put("userId", me.getString("_id")).put("state", "");
            st.addresses.put(a);
        }
        a.put("name", name).put("address", full).put("pincode", str(b, update ? "pinCode" : "pincode")).put("landmark", str(b, "landmark"))
                .put("city", str(b, "city")).put("phno", str(b, "phno").isEmpty() ? str(me, "phone") : str(b, "phno"));
        return new JSONObject().put("status", 1).put("addressID", a.getString("_id"));
    }

    private Object deleteAddress(Req r) throws Exception {
        JSONObject me = needUser(r);
        ownMail(me, str(r.body, "mail"));
        String id = str(r.body, "addrId");
        for (int i = 0; i < st.addresses.length(); i++) {
            JSONObject a = st.addresses.getJSONObject(i);
            if (a.getString("_id").equals(id) && a.getString("userId").equals(me.getString("_id"))) {
                st.addresses.remove(i);
                return new JSONObject().put("status", 1).put("addressID", id);
            }
        }
        throw new Fail(404, err("Unknown address " + id));
    }

    private Object verifyCoupon(Req r, String[] ids) throws Exception {
        if (ids.length != 2) throw new Fail(404, err("Use /client/verifyCoupon/<orderId>/<restId>"));
        needBrand(ids[1]);
        // The cart compares its sub-total with the minimum bill (mB) itself and says so in its own words.
        return st.couponCheck(str(r.body, "couponCode"), ids[1], Double.NaN);
    }

    private Object addOrder(Req r) throws Exception {
        JSONObject me = needUser(r);
        try {
            JSONObject o = st.buildOrder(r.body, me, now(), false);
            st.orders.put(o);
            return new JSONObject().put("status", "200").put("orderId", o.getString("orderId")).put("_id", o.getString("_id"))
                    .put("totalCost", o.getDouble("totalCost")).put("message", "Order placed");
        } catch (Store.Reject e) {
            return new JSONObject().put("status", "704").put("message", e.getMessage());
        }
    }

    // Payments

    private Object paytmChecksum(Req r) throws Exception {
        JSONObject me = needUser(r), o = needOutlet(str(r.body, "resId"));
        JSONObject pt = o.getJSONObject("restroConfig").optJSONObject("paytm");
        JSONObject res = new JSONObject();
        if (pt == null || pt.optInt("enabled") != 1) return res.put("status", 0).put("message", "Paytm is not enabled for this outlet");
        String orderId = str(r.body, "oId"), amount = str(r.body, "amount");
        if (orderId.isEmpty() || !amount.matches("\\d+(\\.\\d{1,2})?")) return res.put("status", 0).put("message", "oId and amount are required");
        Map<String, String> params = new TreeMap<>();
        params.put("MID", pt.getString("MID"));
        params.put("ORDER_ID", orderId);
        params.put("CUST_ID", me.getString("_id"));
        params.put("INDUSTRY_TYPE_ID", pt.getString("industryTypeId"));
        params.put("CHANNEL_ID", pt.getString("channelIdApp"));
        params.put("TXN_AMOUNT", amount);
        params.put("WEBSITE", pt.getString("websiteApp"));
        params.put("CALLBACK_URL", st.base + "/client/paytmCallback?ORDER_ID=" + orderId);
        String checksum = Store.sha256(String.join("|", params.values()) + "|" + pt.getString("key"));
        JSONObject result = new JSONObject();
        for (Map.Entry<String, String> e : params.entrySet()) result.put(e.getKey(), e.getValue());
        result.put("CHECKSUMHASH", checksum);
        st.payments.put(new JSONObject().put("gateway", "paytm").put("orderId", orderId).put("amount", Double.parseDouble(amount))
                .put("userId", me.getString("_id")).put("restId", o.getString("restos")).put("checksum", checksum).put("time", Store.iso(now())));
        return res.put("status", 1).put("result", result);
    }

    private Object paypal(Req r) throws Exception {
        JSONObject me = needUser(r);
        JSONObject order = null;
        for (int i = 0; i < st.orders.length(); i++) {
            JSONObject o = st.orders.getJSONObject(i);
            if (o.getString("orderId").equals(str(r.body, "orderId")) && o.getString("userId").equals(me.getString("_id"))) order = o;
        }
        JSONObject res = new JSONObject();
        if (order == null) return res.put("status", "704").put("message", "Unknown order " + str(r.body, "orderId"));
        if (order.getInt("payment_mode") != 10 || !"awaiting".equals(order.getString("paymentStatus")))
            return res.put("status", "704").put("message", "The order is not waiting for a PayPal payment");
        JSONObject info = r.body.optJSONObject("paypalPaymentInfo");
        JSONObject conf = info == null ? null : info.optJSONObject("confirmation");
        JSONObject resp = conf == null ? null : conf.optJSONObject("response");
        if (resp == null || !"approved".equals(str(resp, "state"))) return res.put("status", "704").put("message", "The PayPal payment was not approved");
        order.put("payment_details", new JSONObject().put("uId", str(resp, "id")).put("pgType", "paypal").put("state", "approved")
                .put("create_time", str(resp, "create_time"))).put("paymentStatus", "paid").put("modified_time", Store.iso(now()));
        st.payments.put(new JSONObject().put("gateway", "paypal").put("orderId", order.getString("orderId")).put("paymentId", str(resp, "id"))
                .put("amount", order.getDouble("totalCost")).put("userId", me.getString("_id")).put("time", Store.iso(now())));
        return res.put("status", "200").put("orderId", order.getString("orderId"));
    }

    private Object credimaxSession(Req r) throws Exception {
        JSONObject me = needUser(r), o = needOutlet(str(r.body, "restId"));
        JSONObject cm = o.getJSONObject("restroConfig").optJSONObject("credimax");
        JSONObject res = new JSONObject();
        if (cm == null || cm.optInt("enabled") != 1) return res.put("status", 0).put("message", "Credimax is not enabled for this outlet");
        double amount = r.body.optDouble("totalCost", Double.NaN);
        if (str(r.body, "id").isEmpty() || Double.isNaN(amount) || amount <= 0) return res.put("status", 0).put("message", "id and totalCost are required");
        String session = "SESSION0002" + st.token(10).toUpperCase(Locale.ROOT);
        st.credimaxSessions.put(session, new JSONObject().put("id", str(r.body, "id")).put("amount", amount).put("restId", o.getString("restos"))
                .put("userId", me.getString("_id")).put("merchant", cm.getString("merchantID")));
        return res.put("status", 1).put("version", "57").put("data", new JSONObject().put("merchant", cm.getString("merchantID"))
                .put("result", "SUCCESS").put("session", new JSONObject().put("id", session).put("updateStatus", "NO_UPDATE").put("version", "57")));
    }

    private Object credimaxPay(Req r) throws Exception {
        JSONObject me = needUser(r);
        JSONObject s = st.credimaxSessions.get(str(r.body, "sessionId"));
        JSONObject res = new JSONObject().put("status", 1);
        if (s == null || !s.getString("userId").equals(me.getString("_id"))) return new JSONObject().put("status", 0).put("message", "Unknown payment session");
        String problem = null;
        if (s.optBoolean("paid")) problem = "This payment session was already used.";
        else if (!s.getString("id").equals(str(r.body, "id"))) problem = "The order does not match the payment session.";
        else if (Math.abs(s.getDouble("amount") - r.body.optDouble("totalCost", -1)) > 0.001) problem = "The amount does not match the payment session.";
        else if (str(r.body, "transactionId").isEmpty()) problem = "transactionId is missing.";
        if (problem != null) return res.put("data", new JSONObject().put("result", "FAILURE").put("error", new JSONObject().put("explanation", problem)));
        s.put("paid", true);
        st.payments.put(new JSONObject().put("gateway", "credimax").put("transactionId", str(r.body, "transactionId"))
                .put("sessionId", str(r.body, "sessionId")).put("orderId", s.getString("id")).put("amount", s.getDouble("amount"))
                .put("result", "SUCCESS").put("userId", me.getString("_id")).put("restId", s.getString("restId")).put("time", Store.iso(now())));
        return res.put("data", new JSONObject().put("result", "SUCCESS").put("transactionId", str(r.body, "transactionId"))
                .put("amount", s.getDouble("amount")).put("currency", "BHD"));
    }

    // Reservations and staff

    private Object slots(Req r) throws Exception {
        needUser(r);
        String ids = r.q.getOrDefault("resIds", "").trim();
        List<String> list = new ArrayList<>();
        if (ids.startsWith("[")) {
            JSONArray a = new JSONArray(ids);
            for (int i = 0; i < a.length(); i++) list.add(a.getString(i));
        } else {
            for (String id : ids.split(",")) if (!id.trim().isEmpty()) list.add(id.trim());
        }
        LocalDate day;
        try {
            day = LocalDate.parse(r.q.getOrDefault("date", ""), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        } catch (Exception e) {
            throw new Fail(400, err("date must be MM/dd/yyyy"));
        }
        JSONArray res = new JSONArray();
        for (String id : list) {
            JSONObject o = st.outlet(id);
            if (o == null) continue;
            JSONArray slots = st.slotsView(o, day);
            boolean closed = st.isHoliday(o, day);
            for (int i = 0; closed && i < slots.length(); i++) slots.getJSONObject(i).put("maxcovers", 0).put("coversLeft", 0);
            res.put(new JSONObject().put("resName", o.getString("restonames")).put("resid", id).put("closed", closed).put("slots", slots));
        }
        return res;
    }

    private Object reserve(Req r, boolean add) throws Exception {
        JSONObject me = needUser(r), b = r.body, res = new JSONObject();
        JSONObject o = st.outlet(str(b, "restId"));
        if (o == null) return res.put("status", 0).put("Error", "Unknown outlet " + str(b, "restId"));
        String name = o.getString("restonames");
        if ((Store.tabs(o) & Store.RESERVATION) == 0) return res.put("status", 0).put("Error", name + " does not take table reservations.");
        int count = b.optInt("guestcount");
        int min = Math.max(1, o.optInt("minrsrvpax"));
        if (count < min) return res.put("status", 0).put("Error", "Tables at " + name + " are for " + min + " or more guests.");
        long when = b.optLong("reservedTime");
        if (when <= now()) return res.put("status", 0).put("Error", "Please pick a time in the future.");
        LocalDateTime t = Instant.ofEpochMilli(when).atZone(st.zone).toLocalDateTime();
        String date = t.toLocalDate().format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH));
        if (st.isHoliday(o, t.toLocalDate())) return res.put("status", 0).put("Error", name + " is closed on " + date + ".");
        int slot = Store.slotIndex(o, t.toLocalTime());
        if (slot < 0) return res.put("status", 0).put("Error", name + " takes reservations from " + o.getJSONArray("timings").getString(0) + ".");
        String timing = o.getJSONArray("timings").getString(slot);
        String phone = Store.fullPhone(str(b, "guestphoneno").isEmpty() ? str(me, "phone") : str(b, "guestphoneno"));
        if (!b.optBoolean("isForced")) {
            for (JSONObject other : st.activeReservations(o.getString("restos"), t.toLocalDate(), -1)) {
                if (!Store.phone10(other.getString("guestphoneno")).equals(Store.phone10(phone))) continue;
                LocalDateTime ot = st.local(other.getString("reservedTime"));
                return res.put("status", 505).put("Error", "You already have a table for " + other.getInt("guestcount") + " at "
                        + ot.toLocalTime() + " on " + date + " at " + name + ". Book another table?").put("cmt", "Additional booking.");
            }
        }
        int booked = 0;
        for (JSONObject other : st.activeReservations(o.getString("restos"), t.toLocalDate(), slot)) booked += other.getInt("guestcount");
        int left = Math.max(0, o.getJSONArray("bookingcapacity").optInt(slot) - booked);
        if (count > left) return res.put("status", 0).put("Error", "Only " + left + " seats are left at " + timing + " on " + date + ".");
        JSONObject pre = b.optJSONObject("preOrderDetails");
        if (pre != null && o.optInt("payrsrv") != 1) return res.put("status", 0).put("Error", name + " does not take pre-orders with reservations.");
        if (!add) return res.put("status", 1).put("message", left + " seats available");
        JSONObject rv = new JSONObject().put("_id", st.newId()).put("restId", o.getString("restos")).put("userId", me.getString("_id"))
                .put("guestname", str(b, "guestname").isEmpty() ? str(me, "name") : str(b, "guestname")).put("guestphoneno", phone)
                .put("email", str(b, "email")).put("guestcount", count).put("reservedTime", Store.iso(when)).put("slot", timing)
                .put("regTime", Store.iso(now())).put("guestcomment", str(b, "guestcomment")).put("src", b.optInt("src", 3))
                .put("rsrvStatus", b.optInt("rsrvStatus", 0));
        if (b.has("bday")) rv.put("bday", b.optLong("bday"));
        if (b.has("anniv")) rv.put("anniv", b.optLong("anniv"));
        if (b.has("altDisc")) rv.put("altDisc", b.optInt("altDisc"));
        if (pre != null) rv.put("preOrderDetails", pre);
        st.reservations.put(rv);
        return res.put("status", 1).put("_id", rv.getString("_id"));
    }

    private JSONObject reservationById(String id) {
        for (int i = 0; i < st.reservations.length(); i++) if (st.reservations.optJSONObject(i).optString("_id").equals(id)) return st.reservations.optJSONObject(i);
        return null;
    }

    private boolean mine(JSONObject me, JSONObject rv) {
        String p = Store.phone10(str(me, "phone"));
        return rv.optString("userId").equals(me.optString("_id")) || !p.isEmpty() && p.equals(Store.phone10(rv.optString("guestphoneno")));
    }

    private Object futureReservations(Req r) throws Exception {
        JSONObject me = needUser(r);
        ownPhone(me, r.q.get("phoneno"));
        String restId = r.q.getOrDefault("restId", "");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < st.reservations.length(); i++) {
            JSONObject rv = st.reservations.getJSONObject(i);
            if (!mine(me, rv) || rv.getInt("rsrvStatus") == -1 || Store.isoMs(rv.getString("reservedTime")) < now()) continue;
            if (!restId.isEmpty() && !restId.equals(rv.getString("restId"))) continue;
            list.add(rv);
        }
        list.sort(Comparator.comparing(rv -> rv.optString("reservedTime")));
        JSONArray out = new JSONArray();
        for (JSONObject rv : list) {
            JSONObject v = new JSONObject().put("_id", rv.getString("_id")).put("restId", rv.getString("restId")).put("guestcount", rv.getInt("guestcount"))
                    .put("rsrvStatus", rv.getInt("rsrvStatus")).put("reservedTime", rv.getString("reservedTime")).put("guestcomment", rv.getString("guestcomment"));
            if (rv.has("preOrderDetails")) v.put("preOrderDetails", rv.get("preOrderDetails"));
            out.put(v);
        }
        return new JSONObject().put("reservationList", out);
    }

    private Object cancelReservation(Req r) throws Exception {
        JSONObject me = needUser(r), res = new JSONObject();
        JSONObject rv = reservationById(str(r.body, "itemId"));
        if (rv == null || !mine(me, rv)) return res.put("status", 0).put("message", "Unknown reservation " + str(r.body, "itemId"));
        if (rv.getInt("rsrvStatus") == -1) return res.put("status", 0).put("message", "The reservation is already cancelled");
        if (Store.isoMs(rv.getString("reservedTime")) < now()) return res.put("status", 0).put("message", "The reservation time has passed");
        JSONObject pre = rv.optJSONObject("preOrderDetails");
        if (pre != null && !str(pre, "instaMojoPaymentId").isEmpty()) return res.put("status", 0).put("message", "Prepaid reservations are cancelled by the outlet");
        String[] sources = {"rsrvPendCancelSrc", "rsrvCnfCancelSrc", "rsrvWaitCancelSrc"};
        for (String s : sources) if (r.body.has(s)) rv.put(s, r.body.optInt(s));
        String note = str(r.body, "guestcomment");
        rv.put("rsrvStatus", -1).put("cancelledTime", Store.iso(now()))
                .put("guestcomment", rv.getString("guestcomment").isEmpty() ? note : rv.getString("guestcomment") + " | " + note);
        return res.put("status", 1).put("message", "Reservation cancelled");
    }

    private Object tables(Req r) throws Exception {
        needUser(r);
        JSONArray names = needOutlet(r.q.get("restoUqId")).getJSONArray("tables"), out = new JSONArray();
        for (int i = 0; i < names.length(); i++) out.put(new JSONObject().put("name", names.getString(i)));
        return out;
    }

    private Object buzz(Req r) throws Exception {
        JSONObject me = needUser(r), b = r.body, o = needOutlet(str(b, "restId"));
        String table = str(b, "tablename");
        boolean genie = !table.isEmpty() && !table.equals("NA");
        if ((Store.tabs(o) & (genie ? 0x80 : 2)) == 0) throw new Fail(400, err(o.getString("restonames") + " does not take buzz requests"));
        if (genie && !Store.contains(o.getJSONArray("tables"), table)) throw new Fail(400, err("Unknown table " + table));
        // The app sends the outlet's manager numbers to notify (b2cappmgrnums): a Java list that
        // org.json writes as its text, "[n1, n2]"; a JSON list is taken too.
        JSONArray notify = b.has("b2cappmgrnums") ? numbers(b.get("b2cappmgrnums"))
                : o.getJSONArray(genie && o.getJSONArray("geniemgrnums").length() > 0 ? "geniemgrnums" : "mgrnums");
        st.buzzes.put(new JSONObject().put("_id", st.newId()).put("restId", o.getString("restos")).put("tablename", genie ? table : "NA")
                .put("comment", str(b, "comment")).put("name", str(b, "name").isEmpty() ? str(me, "name") : str(b, "name"))
                .put("phoneno", str(b, "phoneno").isEmpty() ? str(me, "phone") : str(b, "phoneno"))
                .put("email", str(b, "email")).put("src", b.optInt("src", 1)).put("userId", me.getString("_id"))
                .put("time", Store.iso(now())).put("notified", notify));
        return new JSONObject().put("status", 1).put("message", "The staff have been told").put("notified", notify.length());
    }

    private static JSONArray numbers(Object given) {
        if (given instanceof JSONArray) return (JSONArray) given;
        String text = given.toString().trim();
        if (!text.startsWith("[") || !text.endsWith("]")) throw new Fail(400, err("b2cappmgrnums must be a list of numbers"));
        JSONArray out = new JSONArray();
        for (String n : text.substring(1, text.length() - 1).split(",")) if (!n.trim().isEmpty()) out.put(n.trim());
        return out;
    }

    // Feedback and profile

    private Object addFeedback(Req r, boolean dynamic) throws Exception {
        JSONObject me = needUser(r), b = r.body;
        JSONObject o = needOutlet(str(b, "restId").isEmpty() ? str(b, "restid") : str(b, "restId"));
        if ((Store.tabs(o) & 4) == 0) throw new Fail(400, err(o.getString("restonames") + " does not take feedback"));
        Map<String, Integer> ratings = new LinkedHashMap<>();
        JSONObject details = new JSONObject();
        if (dynamic) {
            JSONArray groups = b.optJSONArray("group");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                ratings.put(str(g, "key"), g.optInt("value", -1));
                if (g.optJSONArray("sub_cat") != null) details.put(str(g, "key"), g.getJSONArray("sub_cat"));
            }
        } else {
            JSONArray cats = st.brand.getJSONObject("feedback").getJSONArray("feedbackq");
            for (int i = 0; i < cats.length(); i++) {
                for (Iterator<String> k = cats.getJSONObject(i).keys(); k.hasNext(); ) {
                    String key = k.next();
                    JSONObject cat = cats.getJSONObject(i).getJSONObject(key);
                    ratings.put(cat.getString("key"), b.optInt(key, -1));
                    for (Iterator<String> s = cat.keys(); s.hasNext(); ) {
                        String sub = s.next();
                        if (cat.optJSONObject(sub) != null && b.has(key + "_" + sub)) details.put(cat.getString("key") + " / " + cat.getJSONObject(sub).getString("key"), b.optInt(key + "_" + sub));
                    }
                }
            }
        }
        boolean rated = false;
        for (Integer v : ratings.values()) rated |= v != null && v >= 1;
        if (!rated) throw new Fail(400, err("Please rate at least one category"));
        if (b.has("bday")) details.put("bday", b.optLong("bday"));
        if (b.has("anniversary")) details.put("anniversary", b.optLong("anniversary"));
        JSONObject f = st.newFeedback(o.getString("restos"), me, str(b, "name"), str(b, "phNo"), str(b, "email"),
                now(), str(b, "cmt"), ratings, details, b.optInt("type", 2));
        st.feedback.put(f);
        return new JSONObject().put("status", 1).put("_id", f.getString("_id")).put("overallRating", f.getDouble("overallRating"));
    }

    private Object reviews(Req r) throws Exception {
        needUser(r);
        JSONObject o = needOutlet(r.q.get("resId"));
        int skip;
        try {
            skip = Math.max(0, Integer.parseInt(r.q.getOrDefault("skip", "0")));
        } catch (NumberFormatException e) {
            throw new Fail(400, err("skip must be a number"));
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < st.feedback.length(); i++) if (st.feedback.getJSONObject(i).getString("restId").equals(o.getString("restos"))) list.add(st.feedback.getJSONObject(i));
        list.sort(Comparator.comparing((JSONObject f) -> f.optString("regtime")).reversed());
        JSONArray page = new JSONArray();
        for (int i = skip; i < Math.min(list.size(), skip + 10); i++) page.put(st.reviewView(list.get(i)));
        return page;
    }

    private Object updateProfile(Req r) throws Exception {
        JSONObject me = needUser(r), b = r.body;
        ownMail(me, str(b, "username"));
        if (!str(b, "uname").trim().isEmpty()) me.put("name", str(b, "uname").trim());
        if (b.has("bdate")) me.put("bdate", Math.max(0, b.optLong("bdate")));
        if (b.has("adate")) me.put("adate", Math.max(0, b.optLong("adate")));
        return new JSONObject().put("status", 1).put("message", "Profile updated").put("user", st.loginView(me));
    }

    private Object timeline(Req r) throws Exception {
        JSONObject me = needUser(r);
        ownPhone(me, r.q.get("phoneno"));
        if (r.q.containsKey("restId")) needBrand(r.q.get("restId"));
        List<JSONObject> q = new ArrayList<>();
        long now = now();
        for (int i = 0; i < st.reservations.length(); i++) {
            JSONObject rv = st.reservations.getJSONObject(i);
            if (!mine(me, rv)) continue;
            boolean cancelled = rv.getInt("rsrvStatus") == -1, past = Store.isoMs(rv.getString("reservedTime")) < now;
            JSONObject v = new JSONObject().put("_id", rv.getString("_id")).put("type", 1).put("status", cancelled ? 3 : past ? 2 : 1)
                    .put("src", rv.optInt("src", 3)).put("restId", rv.getString("restId")).put("guestcomment", rv.getString("guestcomment"))
                    .put("reservedTime", rv.getString("reservedTime")).put("registerTime", rv.getString("regTime"))
                    .put("guestcount", rv.getInt("guestcount")).put("tableName", new JSONArray());
            if (past && !cancelled) v.put("seatedTime", rv.getString("reservedTime"));
            if (rv.has("preOrderDetails")) v.put("preOrderDetails", rv.get("preOrderDetails"));
            q.add(v);
        }
        for (int i = 0; i < st.orders.length(); i++) {
            JSONObject o = st.orders.getJSONObject(i);
            if (!o.getString("userId").equals(me.getString("_id"))) continue;
            int type = o.getInt("type");
            q.add(new JSONObject().put("_id", o.getString("_id")).put("type", type == 2 ? 3 : type == 3 || type == 5 ? 2 : 4)
                    .put("status", o.getInt("status") == 4 ? 3 : 2).put("src", 3).put("restId", o.getString("resId"))
                    .put("guestcomment", str(o, "comments")).put("reservedTime", o.getString("time")).put("registerTime", o.getString("time"))
                    .put("bill", o.getDouble("totalCost")).put("guestcount", 0).put("tableName", new JSONArray()).put("orderItems", o.getJSONArray("orderItems")));
        }
        q.sort(Comparator.comparing((JSONObject v) -> v.optString("reservedTime")).reversed());
        String phone = Store.phone10(str(me, "phone"));
        List<JSONObject> fb = new ArrayList<>();
        for (int i = 0; i < st.feedback.length(); i++) {
            JSONObject f = st.feedback.getJSONObject(i);
            if (!f.optString("userId").equals(me.getString("_id")) && (phone.isEmpty() || !phone.equals(Store.phone10(f.optString("phNo"))))) continue;
            fb.add(new JSONObject().put("_id", f.getString("_id")).put("cmt", f.getString("cmt")).put("regtime", f.getString("regtime"))
                    .put("type", f.optInt("type", 2)).put("restId", f.getString("restId")).put("overallRating", f.getDouble("overallRating"))
                    .put("tbl", new JSONArray()).put("bill", 0).put("pax", 0));
        }
        fb.sort(Comparator.comparing((JSONObject v) -> v.optString("regtime")).reversed());
        return new JSONObject().put("q", new JSONArray(q)).put("fb", new JSONArray(fb));
    }
}
