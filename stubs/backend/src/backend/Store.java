// Stand-in for the app's backend, for tests and the start command; not the real server.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in's in-memory state, seeded from data.json, and the rules several endpoints share. */
final class Store {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final int RESERVATION = 1, ORDERING = 0x100, CATERING = 0x200;
    static final String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** A business rule refused the request: the endpoint answers 200 with its own failure status. */
    static final class Reject extends RuntimeException {
        Reject(String message) { super(message); }
    }

    static final class Session {
        String userId;
        String phone;
        Session(String userId, String phone) { this.userId = userId; this.phone = phone; }
    }

    static final class Otp {
        String code;
        long expires;
        int attempts;
        long verifiedAt;
    }

    final ZoneId zone = ZoneId.systemDefault();
    final JSONObject brand;
    final JSONArray outlets, menu, coupons, users, fbTokens, addresses;
    final JSONArray reservations = new JSONArray(), orders = new JSONArray(), feedback = new JSONArray();
    final JSONArray buzzes = new JSONArray(), devices = new JSONArray(), payments = new JSONArray();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> sms = new HashMap<>(), mail = new HashMap<>();
    final Map<String, JSONObject> credimaxSessions = new HashMap<>();
    String base = "";
    private final SecureRandom random = new SecureRandom();
    private long idCounter;
    private int orderSeq = 10000;

    Store(Path file) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        brand = data.getJSONObject("restaurant");
        outlets = data.getJSONArray("outlets");
        menu = data.getJSONArray("menu");
        coupons = data.getJSONArray("coupons");
        users = data.getJSONArray("users");
        fbTokens = data.getJSONArray("facebookTokens");
        addresses = data.getJSONArray("addresses");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            u.put("bdate", dayMs(str(u, "bdate")));
            u.put("adate", dayMs(str(u, "adate")));
            u.put("phone", str(u, "phone"));
        }
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject a = addresses.getJSONObject(i);
            a.put("userId", userByEmail(a.getString("user")).getString("_id"));
            a.remove("user");
        }
        for (int i = 0; i < outlets.length(); i++) {
            JSONObject o = outlets.getJSONObject(i);
            JSONArray iso = new JSONArray();
            JSONArray days = o.optJSONArray("holidays");
            for (int j = 0; days != null && j < days.length(); j++) {
                LocalDate d = relDate(days.getString(j));
                iso.put(ISO.format(d.atTime(12, 0).toInstant(ZoneOffset.UTC)));
            }
            o.put("holidays", iso);
        }
        seed(data);
    }

    private void seed(JSONObject data) throws Exception {
        long now = System.currentTimeMillis();
        JSONArray rs = data.optJSONArray("reservations");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            JSONObject s = rs.getJSONObject(i);
            JSONObject u = s.has("user") ? userByEmail(s.getString("user")) : null;
            LocalDate day = LocalDate.now(zone).plusDays(s.optInt("daysFromNow") - s.optInt("daysAgo"));
            long at = day.atTime(LocalTime.parse(s.getString("time"))).atZone(zone).toInstant().toEpochMilli();
            JSONObject r = new JSONObject();
            r.put("_id", newId());
            r.put("restId", s.getString("restId"));
            r.put("userId", u == null ? "" : u.getString("_id"));
            r.put("guestname", u == null ? s.getString("guestname") : u.getString("name"));
            r.put("guestphoneno", u == null ? s.getString("guestphoneno") : u.getString("phone"));
            r.put("email", u == null ? "" : u.getString("email"));
            r.put("guestcount", s.getInt("guestcount"));
            r.put("reservedTime", iso(at));
            r.put("regTime", iso(Math.min(now, at) - 3 * 86400000L));
            r.put("guestcomment", s.optString("guestcomment"));
            r.put("src", 3);
            r.put("rsrvStatus", s.optInt("rsrvStatus"));
            reservations.put(r);
        }
        JSONArray os = data.optJSONArray("orders");
        for (int i = 0; os != null && i < os.length(); i++) {
            JSONObject s = os.getJSONObject(i);
            JSONObject u = userByEmail(s.getString("user"));
            JSONObject body = new JSONObject();
            body.put("restId", s.getString("restId"));
            body.put("type", s.getInt("type"));
            body.put("payment_mode", s.optInt("payment_mode"));
            JSONArray lines = new JSONArray();
            JSONArray items = s.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                JSONObject m = menuItem(it.getString("id"));
                JSONObject line = new JSONObject().put("vID", it.getString("id")).put("iQuantity", it.getInt("qty")).put("vTitle", m.getString("title"));
                JSONArray cust = it.optJSONArray("cust");
                if (cust != null) {
                    JSONArray ci = new JSONArray();
                    for (int k = 0; k < cust.length(); k++) ci.put(new JSONObject().put("menuId", cust.getString(k)).put("quantity", 1));
                    line.put("customization", new JSONArray().put(new JSONObject().put("custItems", ci)));
                }
                JSONArray ad = it.optJSONArray("addons");
                if (ad != null) {
                    JSONArray a = new JSONArray();
                    for (int k = 0; k < ad.length(); k++) a.put(new JSONObject().put("menuId", ad.getJSONObject(k).getString("id")).put("quantity", ad.getJSONObject(k).getInt("qty")));
                    line.put("addons", a);
                }
                lines.put(line);
            }
            body.put("menuItems", lines);
            if (s.has("couponCode")) body.put("couponCode", s.getString("couponCode")).put("discount", 1);
            if (s.has("address")) {
                JSONObject a = address(u, s.getString("address"));
                body.put("addr", new JSONObject().put("name", a.getString("name")).put("address", a.getString("address"))
                        .put("landmark", a.getString("landmark")).put("locality", a.getString("landmark")).put("city", a.getString("city"))
                        .put("state", a.getString("state")).put("pincode", a.getString("pincode")));
                body.put("addr_id", a.getString("_id"));
            }
            long at = now - s.optInt("daysAgo") * 86400000L;
            JSONObject order = buildOrder(body, u, at, true);
            int status = s.optInt("status");
            order.put("status", status);
            if (status >= 1) order.put("acceptedtime", iso(at + 120000));
            if (status >= 2) order.put("dispatchedTime", iso(at + 1500000));
            if (status == 3) order.put("deliveredtime", iso(at + 2700000));
            orders.put(order);
        }
        JSONArray fs = data.optJSONArray("feedback");
        for (int i = 0; fs != null && i < fs.length(); i++) {
            JSONObject s = fs.getJSONObject(i);
            Map<String, Integer> ratings = new LinkedHashMap<>();
            JSONObject r = s.getJSONObject("ratings");
            for (Iterator<String> k = r.keys(); k.hasNext(); ) {
                String key = k.next();
                ratings.put(key, r.getInt(key));
            }
            JSONObject u = s.has("email") ? userByEmail(s.getString("email")) : null;
            long at = now - s.optInt("daysAgo") * 86400000L - 3600000L * (i + 1);
            feedback.put(newFeedback(s.getString("restId"), u, s.getString("name"), s.getString("phNo"), s.optString("email"),
                    at, s.optString("cmt"), ratings, new JSONObject(), 1));
        }
    }

    // Small helpers

    static String str(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : o.optString(key, "");
    }

    static String iso(long ms) { return ISO.format(Instant.ofEpochMilli(ms)); }

    static long isoMs(String s) { return Instant.from(ISO.parse(s)).toEpochMilli(); }

    static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    static String phone10(String s) {
        String d = digits(s);
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static String fullPhone(String s) {
        String p = phone10(s);
        return p.length() == 10 ? "91" + p : p;
    }

    /** "yyyy-MM-dd" or "+N" (N days from today). */
    LocalDate relDate(String s) {
        return s.startsWith("+") ? LocalDate.now(zone).plusDays(Integer.parseInt(s.substring(1))) : LocalDate.parse(s);
    }

    long dayMs(String s) { return s.isEmpty() ? 0 : relDate(s).atStartOfDay(zone).toInstant().toEpochMilli(); }

    String newId() { return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++idCounter); }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String otpCode() { return String.valueOf(1000 + random.nextInt(9000)); }

    String abs(String path) { return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : base + path; }

    static String sha256(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        return java.util.Base64.getEncoder().encodeToString(h);
    }

    static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    static JSONArray copy(JSONArray a) throws JSONException { return new JSONArray(a.toString()); }

    static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (v.equals(a.optString(i))) return true;
        return false;
    }

    // Users and sessions

    JSONObject user(String id) {
        for (int i = 0; id != null && i < users.length(); i++) if (id.equals(users.optJSONObject(i).optString("_id"))) return users.optJSONObject(i);
        return null;
    }

    JSONObject userByEmail(String email) {
        for (int i = 0; email != null && i < users.length(); i++) if (email.equalsIgnoreCase(str(users.optJSONObject(i), "email"))) return users.optJSONObject(i);
        return null;
    }

    JSONObject userByPhone(String phone) {
        String p = phone10(phone);
        for (int i = 0; p.length() == 10 && i < users.length(); i++) if (p.equals(phone10(str(users.optJSONObject(i), "phone")))) return users.optJSONObject(i);
        return null;
    }

    /** Login names are the restaurant's unique id followed by an email or a phone number. */
    JSONObject userByLogin(String username) {
        String prefix = brand.optString("uniqueId");
        if (username == null || !username.startsWith(prefix)) return null;
        String name = username.substring(prefix.length()).trim();
        return name.contains("@") ? userByEmail(name) : userByPhone(name);
    }

    String newSession(String userId, String phone) {
        String sid = token(16);
        sessions.put(sid, new Session(userId, phone));
        return sid;
    }

    String birthday(long ms) {
        return ms == 0 ? "" : DateTimeFormatter.ofPattern("EEE MMM d yyyy", Locale.ENGLISH).format(Instant.ofEpochMilli(ms).atZone(zone));
    }

    JSONObject loginView(JSONObject u) throws JSONException {
        return new JSONObject().put("status", 1).put("_id", u.getString("_id")).put("name", str(u, "name"))
                .put("phno", str(u, "phone")).put("email", str(u, "email"))
                .put("username", brand.getString("uniqueId") + (str(u, "email").isEmpty() ? phone10(str(u, "phone")) : str(u, "email")))
                .put("bdate", birthday(u.optLong("bdate"))).put("adate", birthday(u.optLong("adate")));
    }

    JSONObject address(JSONObject u, String id) {
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject a = addresses.optJSONObject(i);
            if (a.optString("_id").equals(id) && a.optString("userId").equals(u.optString("_id"))) return a;
        }
        return null;
    }

    // Outlets

    JSONObject outlet(String id) {
        for (int i = 0; id != null && i < outlets.length(); i++) if (id.equals(outlets.optJSONObject(i).optString("restos"))) return outlets.optJSONObject(i);
        return null;
    }

    /** The brand is known by its own id and by each of its outlets' ids. */
    boolean isBrand(String id) { return brand.optString("id").equals(id) || outlet(id) != null; }

    static int tabs(JSONObject o) { return o.optInt("b2cTabs") == 0 ? 7 : o.optInt("b2cTabs"); }

    static final String[] B2C_FIELDS = {"restos", "restonames", "restocity", "locality", "fb", "ta", "tw", "ins", "wapp", "contactnos",
            "timings", "location", "mgrnums", "geniemgrnums", "payrsrv", "payrsrvpax", "minrsrvpax", "discountpayrsrv", "bookingcapacity",
            "b2cTabs", "b2cSocial", "holidays", "menuVersion"};

    JSONObject b2cView(JSONObject o) throws JSONException {
        JSONObject v = new JSONObject();
        for (String f : B2C_FIELDS) if (o.has(f)) v.put(f, o.get(f));
        JSONArray tables = new JSONArray();
        JSONArray names = o.getJSONArray("tables");
        for (int i = 0; i < names.length(); i++) tables.put(new JSONObject().put("name", names.getString(i)));
        v.put("table", tables);
        v.put("banner", absAll(o.getJSONArray("banner")));
        return v;
    }

    JSONArray absAll(JSONArray paths) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < paths.length(); i++) a.put(abs(paths.optString(i)));
        return a;
    }

    boolean isHoliday(JSONObject o, LocalDate d) {
        JSONArray h = o.optJSONArray("holidays");
        for (int i = 0; h != null && i < h.length(); i++) if (isoMsDate(h.optString(i)).equals(d)) return true;
        return false;
    }

    private static LocalDate isoMsDate(String iso) { return Instant.from(ISO.parse(iso)).atZone(ZoneOffset.UTC).toLocalDate(); }

    /** The restaurant config of an outlet, with the order-for-later slots as the app's parser reads them. */
    JSONObject restroConfigView(JSONObject o) throws JSONException {
        JSONObject rc = copy(o.getJSONObject("restroConfig"));
        JSONObject slots = (JSONObject) rc.remove("orderSlots");
        rc.put("customizedImgUrl", abs(str(rc, "customizedImgUrl")));
        rc.put("restId", o.getString("restos")).put("restName", o.getString("restonames"));
        JSONObject out = new JSONObject();
        LocalDate today = LocalDate.now(zone);
        for (int d = 0; d < 7; d++) {
            LocalDate day = today.plusDays(d);
            String name = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            JSONArray ranges = new JSONArray();
            JSONArray src = slots == null ? null : slots.optJSONArray(name);
            for (int i = 0; src != null && i < src.length(); i++) {
                JSONArray r = src.getJSONArray(i);
                ranges.put(new JSONObject().put("from", iso(at(day, r.getString(0)))).put("to", iso(at(day, r.getString(1)))));
            }
            out.put(name, new JSONArray().put(new JSONObject().put("range", ranges)));
        }
        rc.put("timeSlots", out);
        return rc;
    }

    long at(LocalDate day, String hhmm) { return day.atTime(LocalTime.parse(hhmm)).atZone(zone).toInstant().toEpochMilli(); }

    // Menu

    JSONObject menuItem(String id) {
        for (int i = 0; i < menu.length(); i++) if (menu.optJSONObject(i).optString("_id").equals(id)) return menu.optJSONObject(i);
        return null;
    }

    /** Items of an outlet's ordering or catering menu; a numeric version keeps the items of that version. */
    List<JSONObject> menuFor(String restId, boolean catering, String version) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < menu.length(); i++) {
            JSONObject m = menu.optJSONObject(i);
            JSONArray menus = m.optJSONArray("menus");
            boolean inMenu = menus == null ? !catering : contains(menus, catering ? "catering" : "order");
            boolean atOutlet = m.optJSONArray("outlets") == null || contains(m.optJSONArray("outlets"), restId);
            boolean inVersion = !version.matches("\\d+") || m.optJSONArray("versions") == null || contains(m.optJSONArray("versions"), version);
            if (inMenu && atOutlet && inVersion) list.add(m);
        }
        return list;
    }

    JSONObject menuView(JSONObject m) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("_id", m.getString("_id")).put("title", m.getString("title")).put("description", str(m, "description"))
                .put("is_avail", m.optInt("is_avail", 1)).put("categoryName", m.getString("categoryName"))
                .put("categoryRating", m.optInt("categoryRating", 9999)).put("cuisine", m.optInt("cuisine")).put("menu_type", m.optInt("menu_type"))
                .put("food_type", m.optInt("food_type")).put("spicy_index", m.optInt("spicy_index")).put("avail_time", m.optInt("avail_time"))
                .put("quantity", m.optInt("quantity", 1)).put("cost", m.getDouble("cost")).put("pos_itemId", str(m, "pos_itemId"))
                .put("pos_idine_sitemCode", m.optInt("pos_idine_sitemCode")).put("pos_idine_uom", str(m, "pos_idine_uom"))
                .put("discount", m.optInt("discount")).put("image", abs(str(m, "image"))).put("featured_item", m.optInt("featured_item"))
                .put("index", m.optInt("index")).put("priceFlag", m.optInt("priceFlag")).put("isCombo", m.optInt("isCombo"));
        JSONArray cust = new JSONArray();
        JSONArray src = m.optJSONArray("customization");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject c = copy(src.getJSONObject(i));
            JSONArray items = c.getJSONArray("custItems");
            for (int j = 0; j < items.length(); j++) defaults(items.getJSONObject(j));
            cust.put(c);
        }
        JSONArray addons = new JSONArray();
        src = m.optJSONArray("addons");
        for (int i = 0; src != null && i < src.length(); i++) addons.put(defaults(copy(src.getJSONObject(i))));
        v.put("customization", cust).put("addons", addons);
        v.put("taxes", m.optJSONArray("taxes") == null ? new JSONArray() : m.getJSONArray("taxes"));
        return v;
    }

    private static JSONObject defaults(JSONObject o) throws JSONException {
        if (!o.has("priceFlag")) o.put("priceFlag", 0);
        if (!o.has("isCombo")) o.put("isCombo", 0);
        if (!o.has("quantity")) o.put("quantity", 1);
        return o;
    }

    // Coupons

    JSONObject coupon(String code) {
        for (int i = 0; code != null && i < coupons.length(); i++) if (coupons.optJSONObject(i).optString("code").equalsIgnoreCase(code.trim())) return coupons.optJSONObject(i);
        return null;
    }

    boolean couponExpired(JSONObject c) {
        return !str(c, "validTo").isEmpty() && LocalDate.parse(c.optString("validTo")).isBefore(LocalDate.now(zone));
    }

    boolean couponAt(JSONObject c, String restId) {
        return c.optJSONArray("outlets") == null || contains(c.optJSONArray("outlets"), restId);
    }

    static double couponAmount(JSONObject c, double subTotal) {
        double d = "percent".equals(c.optString("type")) ? subTotal * c.optDouble("value") / 100 : c.optDouble("value");
        if (c.optDouble("maxDiscount", 0) > 0) d = Math.min(d, c.optDouble("maxDiscount"));
        return round2(Math.min(d, subTotal));
    }

    /** The answer the app's coupon parser reads; subTotal NaN when the caller sent none. */
    JSONObject couponCheck(String code, String restId, double subTotal) throws JSONException {
        JSONObject c = coupon(code);
        JSONObject r = new JSONObject();
        if (c == null) return r.put("status", 404).put("message", "Offer code " + code + " does not exist.");
        r.put("type", c.getString("type")).put("d", c.getInt("value")).put("mB", c.optInt("minBill")).put("maxB", c.optInt("maxDiscount"));
        if (couponExpired(c)) return r.put("status", 201).put("message", "This offer has expired.");
        if (!couponAt(c, restId)) return r.put("status", 202).put("message", "This offer is not valid at this outlet.");
        if (!Double.isNaN(subTotal) && subTotal < c.optDouble("minBill")) return r.put("status", 203).put("message", "Add items worth Rs " + c.optInt("minBill") + " to use this offer.");
        r.put("status", 200).put("message", "Offer applied");
        if (!Double.isNaN(subTotal)) r.put("discount", couponAmount(c, subTotal));
        return r;
    }

    JSONArray validCoupons(String restId) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            if (couponExpired(c) || !couponAt(c, restId)) continue;
            JSONObject v = new JSONObject().put("couponCode", c.getString("code"));
            v.put("percent".equals(c.getString("type")) ? "discountPercent" : "discountAmount", String.valueOf(c.optInt("value")));
            if (c.optInt("minBill") > 0) v.put("minBillAmount", String.valueOf(c.optInt("minBill")));
            a.put(v);
        }
        return a;
    }

    // Orders

    /** Prices an addOrder body from the menu and the outlet's billing rules; Reject when a rule refuses it. */
    JSONObject buildOrder(JSONObject b, JSONObject u, long now, boolean seed) throws Exception {
        JSONObject o = outlet(str(b, "restId"));
        if (o == null) throw new Reject("Unknown outlet " + str(b, "restId"));
        JSONObject rc = o.getJSONObject("restroConfig");
        int type = b.optInt("type", 2);
        boolean catering = type >= 4;
        if ((tabs(o) & (catering ? CATERING : ORDERING)) == 0) throw new Reject(o.getString("restonames") + " does not take " + (catering ? "catering" : "online") + " orders.");
        boolean delivery = type == 2 || type == 4;
        int expedition = rc.optInt("expedition", 2);
        if (delivery && expedition == 0 || !delivery && type != 6 && expedition == 1) throw new Reject(o.getString("restonames") + " does not offer " + (delivery ? "delivery" : "pickup") + ".");
        Long later = laterTime(b.opt("orderForLaterTime"));
        if (later != null) {
            if (rc.optInt("orderForLater") != 1) throw new Reject("This outlet does not take orders for later.");
            if (later < now + rc.optInt("blankettime", 30) * 60000L) throw new Reject("Please pick a later time.");
            if (!inOrderSlots(rc, later)) throw new Reject("The outlet does not take orders for that time.");
        } else if (rc.optBoolean("isOffline") && !seed) throw new Reject("The outlet is not taking orders right now.");

        JSONArray lines = b.optJSONArray("menuItems");
        if (lines == null || lines.length() == 0) throw new Reject("The cart is empty.");
        List<String> allowed = new ArrayList<>();
        for (JSONObject m : menuFor(o.getString("restos"), catering, "")) allowed.add(m.getString("_id"));
        JSONArray orderItems = new JSONArray();
        double subTotal = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String id = str(line, "vID");
            JSONObject m = menuItem(id);
            if (m == null || !allowed.contains(id)) throw new Reject("Item " + str(line, "vTitle") + " is not on this menu.");
            if (m.optInt("is_avail", 1) != 1) throw new Reject(m.getString("title") + " is out of stock.");
            int qty = line.optInt("iQuantity");
            if (qty < Math.max(1, m.optInt("quantity", 1))) throw new Reject("Order at least " + Math.max(1, m.optInt("quantity", 1)) + " of " + m.getString("title") + ".");
            double unit = m.getDouble("cost");
            JSONArray custOut = new JSONArray();
            Map<String, JSONArray> chosen = new LinkedHashMap<>();
            JSONArray cl = line.optJSONArray("customization");
            for (int j = 0; cl != null && j < cl.length(); j++) {
                JSONArray items = cl.getJSONObject(j).optJSONArray("custItems");
                for (int k = 0; items != null && k < items.length(); k++) {
                    JSONObject sel = items.getJSONObject(k);
                    JSONObject[] found = custItem(m, str(sel, "menuId"));
                    if (found == null) throw new Reject("Unknown option for " + m.getString("title") + ".");
                    int q = Math.max(1, sel.optInt("quantity", 1));
                    unit += found[1].getDouble("cost") * q;
                    String cid = found[0].getString("_id");
                    if (!chosen.containsKey(cid)) chosen.put(cid, new JSONArray());
                    chosen.get(cid).put(new JSONObject().put("_id", found[1].getString("_id")).put("menuitem", found[1].getString("menuitem"))
                            .put("cost", found[1].getDouble("cost")).put("quantity", q).put("torqusPriceFlag", found[1].optInt("priceFlag")).put("isCombo", found[1].optInt("isCombo")));
                }
            }
            JSONArray groups = m.optJSONArray("customization");
            for (int j = 0; groups != null && j < groups.length(); j++) {
                JSONObject g = groups.getJSONObject(j);
                JSONArray sel = chosen.get(g.getString("_id"));
                String gname = g.getJSONObject("itemType").getString("name");
                if (sel == null && g.optInt("isMandatory") == 1) throw new Reject("Please choose " + gname + " for " + m.getString("title") + ".");
                if (sel != null && sel.length() > 1 && g.getJSONObject("itemType").optInt("select") != 1) throw new Reject("Choose one " + gname + " for " + m.getString("title") + ".");
                if (sel != null) custOut.put(new JSONObject().put("_id", g.getString("_id")).put("name", gname).put("select", g.getJSONObject("itemType").optInt("select"))
                        .put("isMandatory", g.optInt("isMandatory")).put("custItems", sel));
            }
            JSONArray addOut = new JSONArray();
            Map<String, Integer> perCategory = new HashMap<>();
            JSONArray al = line.optJSONArray("addons");
            for (int j = 0; al != null && j < al.length(); j++) {
                JSONObject sel = al.getJSONObject(j);
                JSONObject a = addon(m, str(sel, "menuId"));
                if (a == null) throw new Reject("Unknown add-on for " + m.getString("title") + ".");
                int q = Math.max(1, sel.optInt("quantity", 1));
                unit += a.getDouble("cost") * q;
                perCategory.merge(a.getString("categoryName"), 1, Integer::sum);
                addOut.put(new JSONObject().put("_id", a.getString("_id")).put("menuitem", a.getString("menuitem")).put("cost", a.getDouble("cost"))
                        .put("quantity", q).put("categoryName", a.getString("categoryName")).put("addonsMin", a.optInt("addonsMin"))
                        .put("addonsMax", a.optInt("addonsMax")).put("torqusPriceFlag", a.optInt("priceFlag")).put("isCombo", a.optInt("isCombo")));
            }
            JSONArray all = m.optJSONArray("addons");
            for (int j = 0; all != null && j < all.length(); j++) {
                JSONObject a = all.getJSONObject(j);
                int n = perCategory.getOrDefault(a.getString("categoryName"), 0);
                if (n < a.optInt("addonsMin") || a.optInt("addonsMax") > 0 && n > a.optInt("addonsMax"))
                    throw new Reject(a.getString("categoryName") + " for " + m.getString("title") + " takes " + a.optInt("addonsMin") + " to " + a.optInt("addonsMax") + " choices.");
            }
            subTotal += unit * qty;
            JSONObject oi = new JSONObject().put("_id", id).put("menuitem", m.getString("title")).put("cost", m.getDouble("cost")).put("quantity", qty).put("itemId", i + 1);
            if (custOut.length() > 0) oi.put("customization", custOut);
            if (addOut.length() > 0) oi.put("addons", addOut);
            orderItems.put(oi);
        }
        subTotal = round2(subTotal);

        String couponCode = null;
        double discount = 0;
        if (!str(b, "couponCode").isEmpty() && b.optDouble("discount", 0) > 0) {
            JSONObject check = couponCheck(str(b, "couponCode"), o.getString("restos"), subTotal);
            if (check.getInt("status") != 200) throw new Reject(check.getString("message"));
            couponCode = coupon(str(b, "couponCode")).getString("code");
            discount = check.getDouble("discount");
        }
        int points = b.optInt("loyaltyPoints");
        JSONObject loyalty = rc.optJSONObject("loyaltyInfo");
        if (points > 0) {
            if (loyalty == null || !loyalty.optBoolean("status")) throw new Reject("Loyalty points can't be used here.");
            if (couponCode != null && loyalty.optInt("couponClubbed") == 0) throw new Reject("Loyalty points can't be combined with an offer.");
            if (subTotal < loyalty.optDouble("minAmt")) throw new Reject("Points can be used on bills of Rs " + loyalty.optInt("minAmt") + " or more.");
            JSONObject max = loyalty.optJSONObject("maxRedeem");
            int cap = max == null ? Integer.MAX_VALUE : "percentage".equals(max.optString("mode")) ? (int) (subTotal * max.optInt("value") / 100) : max.optInt("value");
            int allowed2 = Math.min(Math.min(u.optInt("points"), cap), (int) Math.ceil(subTotal - discount));
            if (points > allowed2) throw new Reject("Only " + allowed2 + " points can be used on this order.");
        }
        double base = subTotal - discount - points;

        JSONObject bill = rc.getJSONObject("billingInfo");
        JSONArray taxes = new JSONArray();
        String[][] rates = {{"VAT", "vat"}, {"Service Tax", "serviceTax"}, {"Service Charge", "serviceCharge"}, {"Packaging Charge", "packagingCharge"}};
        double taxTotal = 0;
        for (String[] r : rates) {
            double pct = bill.optDouble(r[1], 0) * ("serviceTax".equals(r[1]) ? 0.4 : 1);
            if (pct <= 0 || catering && "packagingCharge".equals(r[1])) continue;
            double amt = round2(base * pct / 100);
            taxTotal += amt;
            taxes.put(new JSONObject().put("name", r[0]).put("percent", pct).put("amount", amt).put("_id", newId()));
        }
        JSONObject extra = bill.optJSONObject("extraTax");
        if (extra != null && extra.optDouble("value", 0) > 0) {
            double amt = round2(base * extra.getDouble("value") / 100);
            taxTotal += amt;
            taxes.put(new JSONObject().put("name", extra.getString("name")).put("percent", extra.getDouble("value")).put("amount", amt).put("_id", newId()));
        }
        JSONObject addr = b.optJSONObject("addr");
        if (delivery && addr == null) throw new Reject("Please add a delivery address.");
        double deliveryCharge = 0;
        double mda = 0;
        DayOfWeek dow = Instant.ofEpochMilli(later != null ? later : now).atZone(zone).getDayOfWeek();
        JSONArray mdaRules = bill.optJSONArray("mda");
        for (int i = 0; mdaRules != null && i < mdaRules.length(); i++)
            if (contains(mdaRules.getJSONObject(i).getJSONArray("days"), String.valueOf(dow.getValue() % 7))) mda = mdaRules.getJSONObject(i).optDouble("value");
        if (type == 2) {
            double charge = bill.optDouble("deliveryCharge", 0), threshold = bill.optDouble("deliveryChargeThreshold", 0);
            JSONObject area = area(o, addr);
            if (area != null && o.getJSONObject("delivery").optBoolean("dcCheck")) {
                charge = area.optDouble("cost", 0);
                threshold = area.optDouble("deliveryThreshold", 0);
            }
            if (area != null && o.getJSONObject("delivery").optBoolean("mdaCheck")) mda = area.optDouble("mda", 0);
            deliveryCharge = threshold != 0 && subTotal >= threshold ? 0 : charge;
        } else if (type == 4) {
            deliveryCharge = rc.optDouble("cateringDeliveryCharge", 0);
        } else if (type == 6 && rc.optDouble("buffetCharge", 0) > 0) {
            taxTotal += rc.getDouble("buffetCharge");
            taxes.put(new JSONObject().put("name", "Buffet Charge").put("percent", 0).put("amount", rc.getDouble("buffetCharge")).put("_id", newId()));
        }
        double total = round2(base + taxTotal + deliveryCharge);
        if (delivery && mda > 0 && (bill.optInt("mdaApplyOn") == 1 ? total : subTotal) < mda) throw new Reject("We don't accept orders below Rs " + (int) mda);

        int mode = b.optInt("payment_mode");
        int support = rc.optInt("paymentSupport", 2);
        if (!seed && (mode == 0 && support == 1 || mode != 0 && support == 0)) throw new Reject(support == 1 ? "This outlet takes online payments only." : "This outlet takes cash only.");
        JSONObject pay = b.optJSONObject("payment_details");
        if (mode != 0 && mode != 10 && pay == null) throw new Reject("Payment details are missing.");
        if (pay != null) {
            pay = copy(pay);
            if (!pay.has("uId")) pay.put("uId", str(pay, "id").isEmpty() ? (str(pay, "txnid").isEmpty() ? str(pay, "TXNID") : str(pay, "txnid")) : str(pay, "id"));
            if (mode == 6 && !paidCredimax(str(pay, "uId"))) throw new Reject("Credimax transaction " + str(pay, "uId") + " was not completed.");
        }

        JSONObject order = new JSONObject();
        order.put("_id", newId()).put("orderId", "FZ" + (++orderSeq)).put("userId", u.getString("_id")).put("username", str(u, "name"))
                .put("useremail", str(u, "email")).put("userphoneno", str(u, "phone").isEmpty() ? fullPhone(str(b, "phno")) : str(u, "phone"))
                .put("resId", o.getString("restos")).put("mrestId", brand.getString("id")).put("type", type).put("status", 0).put("oldStatus", 0)
                .put("cancel_reason", 0).put("source", b.optInt("source", 1)).put("orderItems", orderItems).put("taxes", taxes)
                .put("subTotal", subTotal).put("discount", discount).put("loyaltyPoints", points).put("deliveryCharge", deliveryCharge)
                .put("totalCost", total).put("payment_mode", mode)
                .put("paymentStatus", mode == 0 ? "cash" : mode == 10 ? "awaiting" : "paid")
                .put("time", iso(now)).put("modified_time", iso(now))
                .put("vendor_details", new JSONObject().put("delivery_id", "").put("driver_name", "").put("driver_phone", "")
                        .put("order_id", "").put("tracking_link", "").put("billPndg", 0).put("state", 0).put("vendor", 0));
        if (couponCode != null) order.put("couponCode", couponCode);
        if (pay != null) order.put("payment_details", pay);
        if (later != null) order.put("orderForLaterTime", iso(later));
        if (delivery) order.put("address_json", addr).put("addr_id", str(b, "addr_id"));
        if (!str(b, "comments").isEmpty()) order.put("comments", str(b, "comments"));
        if (b.has("totalCost")) order.put("clientTotalCost", b.optDouble("totalCost"));
        int earned = 0;
        if (!seed && loyalty != null && loyalty.optBoolean("status")) earned = (int) (total * loyalty.optInt("earnPoints") / 100);
        order.put("loyaltyEarned", earned);
        if (!seed) u.put("points", u.optInt("points") - points + earned);
        return order;
    }

    private static JSONObject[] custItem(JSONObject m, String id) throws JSONException {
        JSONArray groups = m.optJSONArray("customization");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray items = groups.getJSONObject(i).getJSONArray("custItems");
            for (int j = 0; j < items.length(); j++) if (items.getJSONObject(j).getString("_id").equals(id)) return new JSONObject[]{groups.getJSONObject(i), items.getJSONObject(j)};
        }
        return null;
    }

    private static JSONObject addon(JSONObject m, String id) {
        JSONArray a = m.optJSONArray("addons");
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i).optString("_id").equals(id)) return a.optJSONObject(i);
        return null;
    }

    private static JSONObject area(JSONObject o, JSONObject addr) {
        JSONArray areas = o.optJSONObject("delivery") == null ? null : o.optJSONObject("delivery").optJSONArray("areas");
        for (int i = 0; addr != null && areas != null && i < areas.length(); i++) {
            String a = areas.optJSONObject(i).optString("area");
            if (a.equalsIgnoreCase(str(addr, "locality")) || a.equalsIgnoreCase(str(addr, "landmark"))) return areas.optJSONObject(i);
        }
        return null;
    }

    private boolean paidCredimax(String transactionId) {
        for (int i = 0; i < payments.length(); i++) {
            JSONObject p = payments.optJSONObject(i);
            if ("credimax".equals(p.optString("gateway")) && transactionId.equals(p.optString("transactionId")) && "SUCCESS".equals(p.optString("result"))) return true;
        }
        return false;
    }

    /** The app sends java.util.Date as its toString() text; ISO text and epoch millis are taken too. */
    Long laterTime(Object v) {
        if (v == null || JSONObject.NULL.equals(v) || v.toString().isEmpty()) return null;
        String s = v.toString();
        if (s.matches("\\d{10,}")) return Long.parseLong(s);
        try {
            return isoMs(s);
        } catch (Exception ignored) {
        }
        try {
            return ZonedDateTime.parse(s, DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)).toInstant().toEpochMilli();
        } catch (Exception e) {
            throw new Reject("Unreadable order-for-later time: " + s);
        }
    }

    private boolean inOrderSlots(JSONObject rc, long when) {
        LocalDateTime t = Instant.ofEpochMilli(when).atZone(zone).toLocalDateTime();
        JSONArray ranges = rc.optJSONObject("orderSlots") == null ? null : rc.optJSONObject("orderSlots").optJSONArray(WEEK[t.getDayOfWeek().getValue() % 7]);
        for (int i = 0; ranges != null && i < ranges.length(); i++) {
            JSONArray r = ranges.optJSONArray(i);
            LocalTime from = LocalTime.parse(r.optString(0)), to = LocalTime.parse(r.optString(1));
            if (!t.toLocalTime().isBefore(from) && !t.toLocalTime().isAfter(to)) return true;
        }
        return false;
    }

    // Reservations

    static LocalTime slotTime(String timing) { return LocalTime.parse(timing.trim().split(" ")[0]); }

    /** The slot a time of day falls in: the last slot starting at or before it, or -1. */
    static int slotIndex(JSONObject o, LocalTime t) {
        JSONArray timings = o.optJSONArray("timings");
        int found = -1;
        for (int i = 0; timings != null && i < timings.length(); i++) if (!slotTime(timings.optString(i)).isAfter(t)) found = i;
        return found;
    }

    LocalDateTime local(String iso) { return Instant.from(ISO.parse(iso)).atZone(zone).toLocalDateTime(); }

    List<JSONObject> activeReservations(String restId, LocalDate day, int slot) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject o = outlet(restId);
        for (int i = 0; i < reservations.length(); i++) {
            JSONObject r = reservations.optJSONObject(i);
            if (!r.optString("restId").equals(restId) || r.optInt("rsrvStatus") == -1) continue;
            LocalDateTime t = local(r.optString("reservedTime"));
            if (t.toLocalDate().equals(day) && (slot < 0 || slotIndex(o, t.toLocalTime()) == slot)) list.add(r);
        }
        return list;
    }

    JSONArray slotsView(JSONObject o, LocalDate day) throws JSONException {
        JSONArray slots = new JSONArray();
        JSONArray timings = o.getJSONArray("timings"), capacity = o.getJSONArray("bookingcapacity");
        String[] names = {"pending", "confirmed", "waitlisted"};
        for (int i = 0; i < timings.length(); i++) {
            int[] count = new int[3], covers = new int[3];
            for (JSONObject r : activeReservations(o.getString("restos"), day, i)) {
                int s = Math.max(0, Math.min(2, r.optInt("rsrvStatus")));
                count[s]++;
                covers[s] += r.optInt("guestcount");
            }
            JSONArray info = new JSONArray();
            for (int s = 0; s < 3; s++) if (count[s] > 0) info.put(new JSONObject().put("_id", names[s]).put("count", count[s]).put("covers", covers[s]));
            int booked = covers[0] + covers[1] + covers[2];
            slots.put(new JSONObject().put("timing", timings.getString(i)).put("maxcovers", capacity.optInt(i))
                    .put("info", info).put("coversLeft", Math.max(0, capacity.optInt(i) - booked)));
        }
        return slots;
    }

    // Feedback

    JSONObject newFeedback(String restId, JSONObject u, String name, String phone, String email, long at, String cmt,
                           Map<String, Integer> ratings, JSONObject extra, int source) throws JSONException {
        JSONArray dyn = brand.getJSONObject("feedback").getJSONArray("dynamicfeedbackq");
        double sum = 0, weights = 0;
        JSONArray values = new JSONArray();
        for (Map.Entry<String, Integer> e : ratings.entrySet()) {
            if (e.getValue() == null || e.getValue() < 1) continue;
            int w = 1;
            for (int i = 0; i < dyn.length(); i++) if (dyn.getJSONObject(i).getString("key").equalsIgnoreCase(e.getKey())) w = dyn.getJSONObject(i).optInt("wgt", 1);
            sum += e.getValue() * w;
            weights += w;
            values.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
        }
        JSONObject f = new JSONObject();
        f.put("_id", newId()).put("restId", restId).put("userId", u == null ? "" : u.getString("_id")).put("name", name)
                .put("phNo", digits(phone)).put("email", email == null ? "" : email).put("regtime", iso(at)).put("cmt", cmt)
                .put("overallRating", weights == 0 ? 0 : Math.round(sum / weights * 10) / 10.0).put("_v", 1).put("dynamicfeedbackq", values)
                .put("type", source).put("details", extra);
        return f;
    }

    JSONObject reviewView(JSONObject f) throws JSONException {
        String phone = f.optString("phNo");
        return new JSONObject().put("_id", f.getString("_id")).put("name", f.getString("name"))
                .put("phNo", phone.isEmpty() ? "0" : phone).put("email", f.optString("email"))
                .put("regtime", f.getString("regtime")).put("cmt", f.getString("cmt")).put("overallRating", f.getDouble("overallRating"))
                .put("_v", 1).put("dynamicfeedbackq", f.getJSONArray("dynamicfeedbackq"));
    }

    // Pictures

    /** A plain PNG (colour band from the name) so banner and dish URLs load. */
    static byte[] png(String name, int w, int h) throws Exception {
        int hash = name.hashCode();
        int r0 = 90 + (hash & 0x7f), g0 = 60 + ((hash >> 7) & 0x7f), b0 = 40 + ((hash >> 14) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            double shade = 0.7 + 0.3 * y / h;
            boolean band = y > h * 2 / 3 && y < h * 2 / 3 + h / 10;
            for (int x = 0; x < w; x++) {
                raw.write(band ? 255 : (int) (r0 * shade));
                raw.write(band ? 255 : (int) (g0 * shade));
                raw.write(band ? 255 : (int) (b0 * shade));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
