// Part of the backend stand-in (stubs/server): its in-memory state, seeded from data.json.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One map of plain JDK values (Map, List, String, Long, Double, Boolean, byte[]), so tests in any
 * class loader can read it. Top-level keys of data.json are reference data and seeds; rows are maps
 * with an "id". Money in fen, times in ms. Row conventions ((r) = added at run time, else seeded too):
 * <ul>
 * <li>(r) tokens: token -> uid; sms: phone -> {code, time, used, deviceId}; devices: deviceId -> time;
 *     deviceReports [posted fields, time]; files: path -> byte[] (served by GET)
 * <li>users {id, phone, name, gender 0/1/2, birthday, ageBracket, portraitUrl, deviceId, balance,
 *     points, usedPoints, gradeScore, createTime}; userCars {id, uid, carNoAbbId, carNo, carBrandId,
 *     carColorId, purchaseYear}; grades sorted by minScore
 * <li>(r) vorders {id, uid, orderType VALET/PARK, bizType (1 = PARK), status -1..11 (VSTATUS; -1..8
 *     ongoing, 9 paid, 11 cancelled), in/out + ValetId, MeetingId, FlightNo, FlightTime, PlanTime
 *     (outPlanTime 0 = no return leg), inParkId, carNo, carBrand, createTime, cancelTime,
 *     deliveryChannel, extra1, extra2, designatorId / pickupDesignatorId (drivers ids once assigned),
 *     freeCheck (day of its free check)}
 * <li>serviceOrders {id, uid, serviceType, name, status INIT/PAID/CANCEL, valetOrderId (its vorder,
 *     0 = none), position, createTime, cancelTime, icon, combinePay, payable, detailUrl, paymentId,
 *     news (the in-progress list's new marker), receipt (its part of the confirm list's totalReceipt),
 *     vorderId and carNo (services booked at a reservation's step 4), goods [{orderGoodsId, goodsId,
 *     name, price}], services [{id, name (= its goods line's), type, status INIT/FINISH/CANCEL,
 *     cancelable, planTime, stopTime, fee, steps}]}. A vorder no row links to is listed as its own
 *     order. A discounted goods line has discountType SCORE/REDBAG/SERVICE_COUPON, discount (due =
 *     price - discount), score (points held until paid) or couponId. Cancelling a service drops its
 *     goods line, the last one the order; cancelling a vorder (status below 2) cancels its orders.
 *     Paid: status PAID + paymentId, its vorder 9.
 * <li>coupons, red packets too (couponType REDBAG) {id, ownerId, couponType, couponName, facePrice,
 *     status VALID/BIND/USED/DISABLED (expired), source, bingeValidityTime, endValidityTime,
 *     maxXferTimes, xferTimes, shortCode, description, goodsType (a serviceGoods type),
 *     boundOrderGoodsId or vorderId while BIND, detailUrl, iconUrl}; USED once paid, VALID again when freed
 * <li>payments {id, uid, orderIds "a,b", orderNo, fee, payTime, payType BALANCE/ZERO/ALIPAY/WXPAY,
 *     items [{orderId, name, icon, evaluate}], evaluate NONE/INIT/GOOD/BAD (INIT rated once)}
 * <li>(r) trades (Alipay/WeChat) {tradeNo, uid, payType, amount, paid, orderIds or mallOrderNo,
 *     paymentId once paid, request (what the app got)}; paid only by StubServer.markTradePaid
 * <li>(r) walletLogs {id, uid, amount, fundFlow IN/OUT, type 0-7 (AccountData), description,
 *     createTime, couponId (red-packet magic)}
 * <li>sysMessages {id, type, title, content, url, createTime}; userMessages the same + uid (type
 *     1 = coupons, 7 = personal info, 8 = points, else url)
 * <li>valetPoints {id, cityId, pointName, pointType (T = airport), airportCode, bizTypes "VALET,PARK",
 *     daibo}; meetingPoints {valetId, leg goway/backway, closed}; carParks {valetId, bizType};
 *     tradeAreas {cityId, pointName, pointType, logoUrl, activeUrl}; freeChecks {valetId, shopName,
 *     dayLimit}; serviceGoods {id, name, type, facePrice (charged), costPrice, valetIds}
 * </ul>
 */
public class State extends LinkedHashMap<String, Object> {
    /** Valet order status names, index = status + 1. */
    public static final String[] VSTATUS = {"代泊预约", "接车代泊员已分配", "接车中", "已接车", "已停车", "取车预约",
            "取车代泊员已分配", "取车中", "车辆已到达交车点", "已取车", "已付款", "已完成", "已关闭"};

    @SuppressWarnings("unchecked")
    static State load(File f) throws Exception {
        State st = new State();
        try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            st.putAll(StubServer.GSON.fromJson(in, LinkedHashMap.class));
        }
        return st;
    }

    /** The list under k (created empty when missing). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String k) {
        Object v = get(k);
        if (v == null) {
            put(k, v = new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) v;
    }

    /** The map under k (created empty when missing). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String k) {
        Object v = get(k);
        if (v == null) {
            put(k, v = new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) v;
    }

    /** The row of list k with this id, or null. */
    public Map<String, Object> byId(String k, long id) {
        for (Map<String, Object> row : list(k)) {
            if (num(row.get("id")) == id) {
                return row;
            }
        }
        return null;
    }

    /** The rows of list k whose field equals value (numbers compared as numbers). */
    public List<Map<String, Object>> where(String k, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : list(k)) {
            Object v = row.get(field);
            if (value instanceof Number ? v != null && num(v) == num(value) : String.valueOf(value).equals(str(v))) {
                out.add(row);
            }
        }
        return out;
    }

    /** A fresh id for a new row. */
    public long nextId() {
        long n = num(get("nextId")) + 1;
        put("nextId", n);
        return n;
    }

    public Map<String, Object> userByPhone(String phone) {
        List<Map<String, Object>> u = where("users", "phone", phone);
        return u.isEmpty() ? null : u.get(0);
    }

    /** Creates a user with an empty wallet. */
    public Map<String, Object> newUser(String phone) {
        Map<String, Object> u = m("id", nextId(), "phone", phone, "name", "", "gender", 0, "birthday", 0L,
                "ageBracket", "", "portraitUrl", "http://cdn.example/app_res_logo_default_user.png", "deviceId", "",
                "balance", 0L, "points", 0L, "usedPoints", 0L, "gradeScore", 0L, "createTime", System.currentTimeMillis());
        list("users").add(u);
        return u;
    }

    /** The user's grade row of "grades" (sorted by minScore), from the points earned in total. */
    public Map<String, Object> grade(Map<String, Object> user) {
        Map<String, Object> g = null;
        for (Map<String, Object> row : list("grades")) {
            if (num(user.get("gradeScore")) >= num(row.get("minScore"))) {
                g = row;
            }
        }
        return g;
    }

    /** The next grade row above the user's, or null at the top. */
    public Map<String, Object> nextGrade(Map<String, Object> user) {
        List<Map<String, Object>> gs = list("grades");
        int i = gs.indexOf(grade(user));
        return i + 1 < gs.size() ? gs.get(i + 1) : null;
    }

    /** The H5 URL for a key of "h5", "" when missing. */
    public String h5(String key) {
        return str(map("h5").get(key));
    }

    // ---- small helpers (import static stubserver.State.*) ----

    /** A map from key, value pairs. */
    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> row(Object o) {
        return (Map<String, Object>) o;
    }

    /** A whole number from a Number or a numeric string; 0 otherwise. */
    public static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return (long) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Fen as a yuan string with two decimals, e.g. 1250 -> "12.50". */
    public static String yuan(long fen) {
        return (fen < 0 ? "-" : "") + Math.abs(fen) / 100 + "." + String.format("%02d", Math.abs(fen) % 100);
    }

    /** Epoch ms formatted, e.g. fmt(t, "yyyy-MM-dd HH:mm"); "" for 0. */
    public static String fmt(long ms, String pattern) {
        return ms == 0 ? "" : new SimpleDateFormat(pattern).format(new Date(ms));
    }
}
