// Part of the backend stand-in (stubs/server): airport valet / self-park reservations and the car
// reference lists the booking reads.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.str;

/**
 * Serves the reservation calls by reading and writing rows of the shared State tables through
 * handlers that register binds to request paths. A point offers a business when its comma-joined
 * bizTypes contains that type, so "PARK" matches "VALET,PARK" but not "PARKING". Each check in
 * create, update and mechanicOrder throws Biz with a message on failure. create refuses a user who
 * has an ongoing reservation, meaning a vorders row with status -1..8 (the last such row in table
 * order counts). It then adds a vorders row with status -1 and a serviceOrders row linked by
 * valetOrderId. detail, update, freeCheck and mechanicOrder work on the row fetched through
 * Req.own by vOrderId. Plan times are parsed strictly in the default time zone and must be at
 * least 90 minutes ahead.
 */
class BookingApi {
    /** The app asks for 2 h (and accepts 1.6 h); the server refuses under 1.5 h. */
    static final long MIN_AHEAD_MS = 90 * 60 * 1000L;

    static void register(Map<String, StubServer.H> m) {
        m.put("v4/reserve/getAllAirPortValetPointList.json", BookingApi::points);
        m.put("v4/reserve/getValetpointMeetingAddressListByValetId.json", r -> meetings(r, r.l("valetId"), r.s("type")));
        m.put("v4/reserve/getValetParkListByValetIdAndBizType.json", r -> parks(r, r.l("valetId"), r.s("bizType")));
        m.put("v4/reserve/getValetPointInfoByFlightNo.json", BookingApi::byFlight);
        m.put("v4/reserve/createReserveOrder.json", BookingApi::create);
        m.put("v4/reserve/getValetReserveDetail.json", BookingApi::detail);
        m.put("v4/reserve/updatePlantTime.json", BookingApi::update);
        m.put("parker/vorder/service.json", BookingApi::service);
        m.put("v4/reserve/getRecommendMechanicGoodsList.json", BookingApi::goods);
        m.put("v4/reserve/getBeautyCheckCreateResult.json", BookingApi::freeCheck);
        m.put("v4/reserve/createMechanicOrder.json", BookingApi::mechanicOrder);
    }

    static boolean serves(Map<String, Object> point, String bizType) {
        return point != null && ("," + point.get("bizTypes") + ",").contains("," + bizType + ",");
    }

    /** Points of the business: those of the caller's city, and all airports. */
    static Object points(Req r) {
        List<Object> city = new ArrayList<>(), all = new ArrayList<>();
        for (Map<String, Object> p : r.st.list("valetPoints")) {
            if (serves(p, r.s("bizType"))) {
                if (num(p.get("cityId")) == r.l("cityId")) {
                    city.add(p);
                }
                if ("T".equals(p.get("pointType"))) {
                    all.add(p);
                }
            }
        }
        return m("currentCityValetPointList", city, "allAirPortValetPointList", all);
    }

    static List<Object> meetings(Req r, long valetId, String leg) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> point = r.st.byId("valetPoints", valetId);
        for (Map<String, Object> mp : r.st.where("meetingPoints", "valetId", valetId)) {
            if (leg.equals(mp.get("leg")) && num(mp.get("closed")) == 0) {
                Map<String, Object> row = new java.util.LinkedHashMap<>(mp);
                row.put("valetName", point == null ? "" : point.get("pointName"));
                out.add(row);
            }
        }
        return out;
    }

    static List<Map<String, Object>> parks(Req r, long valetId, String bizType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : r.st.where("carParks", "valetId", valetId)) {
            if (bizType.equals(p.get("bizType"))) {
                out.add(p);
            }
        }
        return out;
    }

    /** The flight of that number on that day, and the point at its arrival (backway) or departure airport. */
    static Object byFlight(Req r) {
        Map<String, Object> f = null;
        for (Map<String, Object> row : r.st.where("flights", "flightNo", r.s("flightNo").toUpperCase())) {
            f = row;
        }
        long day = time(r.s("depTime"), "yyyy-MM-dd");
        if (f == null || day == 0) {
            throw new Biz("未查询到该航班信息，请核对航班号和日期");
        }
        long dep = time(r.s("depTime") + " " + f.get("dep"), "yyyy-MM-dd HH:mm");
        long arr = time(r.s("depTime") + " " + f.get("arr"), "yyyy-MM-dd HH:mm");
        arr += arr < dep ? 86400000L : 0;
        boolean back = "backway".equals(r.s("type"));
        String code = str(f.get(back ? "arrAirPortCode" : "depAirPortCode"));
        Map<String, Object> point = null;
        for (Map<String, Object> p : r.st.where("valetPoints", "airportCode", code)) {
            point = serves(p, r.s("bizType")) ? p : point;
        }
        if (point == null) {
            throw new Biz("该航班的" + (back ? "到达" : "出发") + "机场暂未开通此服务");
        }
        Map<String, Object> info = new java.util.LinkedHashMap<>(f);
        info.putAll(m("bizDate", day, "deptDateTime", dep, "arrDateTime", arr));
        long id = num(point.get("id"));
        return m("flightInfoVo", info, "valetPoint", point, "meetingAddressList", meetings(r, id, back ? "backway" : "goway"),
                "valetParkList", parks(r, id, r.s("bizType")));
    }

    /** Epoch ms of the text in the pattern (default time zone), 0 when it does not parse. */
    static long time(String text, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            return f.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A plan time at least MIN_AHEAD_MS from now. */
    static long planTime(String text) {
        long t = time(text, "yyyy-MM-dd HH:mm:ss");
        if (t == 0) {
            throw new Biz("请选择预约时间");
        }
        if (t < System.currentTimeMillis() + MIN_AHEAD_MS) {
            throw new Biz("该时间不支持预约，请至少提前两小时预约");
        }
        return t;
    }

    /** The meeting point of that point and leg ("0"/"" = none). */
    static Map<String, Object> meeting(Req r, String id, long valetId, String leg) {
        if (num(id) == 0) {
            return null;
        }
        Map<String, Object> mp = r.st.byId("meetingPoints", num(id));
        if (mp == null || !leg.equals(mp.get("leg")) || (valetId != 0 && num(mp.get("valetId")) != valetId)) {
            throw new Biz("汇合点不存在，请重新选择");
        }
        return mp;
    }

    /** Booked up to the car handed back (status -1..8). */
    static boolean ongoing(Map<String, Object> v) {
        long s = num(v.get("status"));
        return s >= -1 && s <= 8;
    }

    /** The user's (last) ongoing reservation, or null; it blocks new bookings. */
    static Map<String, Object> active(Req r, Map<String, Object> u) {
        Map<String, Object> v = null;
        for (Map<String, Object> o : r.st.where("vorders", "uid", num(u.get("id")))) {
            v = ongoing(o) ? o : v;
        }
        return v;
    }

    static Object create(Req r) {
        Map<String, Object> u = r.user();
        String type = r.s("orderType");
        if (active(r, u) != null) {
            throw new Biz("您尚在行程中，请完成当前行程后再预约");
        }
        Map<String, Object> point = r.st.byId("valetPoints", r.l("inValetId"));
        if (!serves(point, type)) {
            throw new Biz("请选择机场");
        }
        if ("VALET".equals(type) && !Boolean.TRUE.equals(point.get("daibo"))) {
            throw new Biz("车位已满,暂不能预约");
        }
        long inValetId = num(point.get("id"));
        Map<String, Object> inMeeting = meeting(r, r.s("inMeetingId"), inValetId, "goway");
        Map<String, Object> park = r.st.byId("carParks", r.l("inParkId"));
        if ("VALET".equals(type) ? inMeeting == null
                : park == null || num(park.get("valetId")) != inValetId || !type.equals(park.get("bizType"))) {
            throw new Biz("VALET".equals(type) ? "请选择汇合点" : "请选择停车场");
        }
        String carNo = r.s("carNo").toUpperCase();
        if (!carNo.matches("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}$")) {
            throw new Biz("请输入正确的车牌号");
        }
        long inPlan = planTime(r.s("inPlanTime"));
        long outPlan = r.s("outPlanTime").isEmpty() ? 0 : planTime(r.s("outPlanTime"));
        if (outPlan != 0 && outPlan <= inPlan) {
            throw new Biz("回程时间须晚于出发时间");
        }
        Map<String, Object> outMeeting = meeting(r, r.s("outMeetingId"), 0, "backway");
        long now = System.currentTimeMillis(), id = r.st.nextId();
        Map<String, Object> v = m("id", id, "uid", u.get("id"), "orderType", type, "bizType", "PARK".equals(type) ? 1L : 0L,
                "status", -1L, "inValetId", inValetId, "inParkId", park == null ? 0L : park.get("id"),
                "inMeetingId", inMeeting == null ? 0L : inMeeting.get("id"), "inFlightNo", r.s("inFlightNo"), "inFlightTime", 0L,
                "inPlanTime", inPlan, "outValetId", outMeeting == null ? inValetId : outMeeting.get("valetId"),
                "outMeetingId", outMeeting == null ? 0L : outMeeting.get("id"), "outFlightNo", r.s("outFlightNo"),
                "outFlightTime", 0L, "outPlanTime", outPlan, "carNo", carNo, "carBrand", r.s("carBrand"), "createTime", now,
                "deliveryChannel", r.s("deliveryChannel"), "extra1", r.s("extra1"), "extra2", r.s("extra2"));
        r.st.list("vorders").add(v);
        r.st.list("serviceOrders").add(m("id", r.st.nextId(), "uid", u.get("id"), "serviceType", type,
                "name", "PARK".equals(type) ? "自助停车" : "代客泊车", "status", "INIT", "valetOrderId", id,
                "position", point.get("pointName"), "createTime", now, "icon", "http://img-cdn.example/icon/valet.png",
                "combinePay", false, "payable", false, "detailUrl", "", "goods", new ArrayList<Object>(),
                "services", new ArrayList<Object>()));
        return m("id", id, "vorderNo", "V" + id, "status", -1, "statusName", State.VSTATUS[0], "bizType", v.get("bizType"),
                "uid", u.get("id"), "valetid", inValetId, "valetName", point.get("pointName"), "planTime", inPlan,
                "createTime", now, "valetpointMeetingAddress", inMeeting,
                "inReserve", task(id, inPlan, 1), "outReserve", outPlan == 0 ? null : task(id, outPlan, 4));
    }

    static Map<String, Object> task(long vorderId, long plan, int jobType) {
        return m("vorderId", vorderId, "planTime", plan, "planTimeDisplay", State.fmt(plan, "yyyy-MM-dd HH:mm"), "jobType", jobType);
    }

    static Map<String, Object> own(Req r) {
        return r.own("vorders", r.l("vOrderId"));
    }

    /** Both legs of the user's reservation; the back leg is null when it has no plan time. */
    static Object detail(Req r) {
        Map<String, Object> v = own(r);
        return m("goWayReserveDetail", leg(r, v, "in"), "backWayReserveDetail", num(v.get("outPlanTime")) == 0 ? null : leg(r, v, "out"));
    }

    static Map<String, Object> leg(Req r, Map<String, Object> v, String k) {
        return m("flightNo", str(v.get(k + "FlightNo")), "flightTime", v.get(k + "FlightTime"), "planTime", v.get(k + "PlanTime"),
                "valetpointInfo", r.st.byId("valetPoints", num(v.get(k + "ValetId"))),
                "meetingAddress", r.st.byId("meetingPoints", num(v.get(k + "MeetingId"))),
                "parkinfo", "in".equals(k) ? r.st.byId("carParks", num(v.get("inParkId"))) : null);
    }

    /** Changes one leg: the go leg before the car is taken (status < 2), the back leg before it is returned. */
    static Object update(Req r) {
        Map<String, Object> v = own(r);
        boolean go = "goway".equals(r.s("type"));
        long s = num(v.get("status"));
        if (go ? s >= 2 : s >= 5) {
            throw new Biz("当前订单状态不能修改" + (go ? "出行" : "回程") + "信息");
        }
        Map<String, Object> point = r.st.byId("valetPoints", r.l("valetId"));
        if (!serves(point, str(v.get("orderType")))) {
            throw new Biz("请选择机场");
        }
        long plan = planTime(r.s("planTime"));
        String k = go ? "in" : "out";
        if (go ? num(v.get("outPlanTime")) != 0 && plan >= num(v.get("outPlanTime")) : plan <= num(v.get("inPlanTime"))) {
            throw new Biz("回程时间须晚于出发时间");
        }
        Map<String, Object> mp = meeting(r, r.s("meetingId"), num(point.get("id")), r.s("type"));
        if (go && r.l("parkId") != 0) {
            Map<String, Object> park = r.st.byId("carParks", r.l("parkId"));
            if (park == null || num(park.get("valetId")) != num(point.get("id"))) {
                throw new Biz("请选择停车场");
            }
            v.put("inParkId", park.get("id"));
        }
        v.put(k + "ValetId", point.get("id"));
        v.put(k + "MeetingId", mp == null ? 0L : mp.get("id"));
        v.put(k + "PlanTime", plan);
        v.put(k + "FlightNo", r.s("flightNo"));
        v.put(k + "FlightTime", time(r.s("flightTime"), "yyyy-MM-dd HH:mm:ss"));
        return (go ? "出行" : "回程") + "信息已修改";
    }

    /** The point and car park of the user's current reservation. */
    static Object service(Req r) {
        Map<String, Object> v = active(r, r.user());
        if (v == null) {
            throw new Biz("暂无进行中的订单");
        }
        Map<String, Object> p = r.st.byId("valetPoints", num(v.get("inValetId")));
        Map<String, Object> park = r.st.byId("carParks", num(v.get("inParkId")));
        return m("order", m("valetid", p.get("id"), "valetName", p.get("pointName"), "vparkid", park == null ? 0 : park.get("id"),
                "vparkName", park == null ? "" : park.get("name"), "vparkAddress", park == null ? "" : park.get("address")));
    }

    static boolean sells(Map<String, Object> goods, long valetId) {
        for (Object id : (List<?>) goods.get("valetIds")) {
            if (num(id) == valetId) {
                return true;
            }
        }
        return false;
    }

    /** The service goods sold at the point: the price charged (facePrice) first, the list price struck through. */
    static Object goods(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : r.st.list("serviceGoods")) {
            if (sells(g, r.l("valetId"))) {
                out.add(m("id", g.get("id"), "name", g.get("name"), "costPrice", g.get("facePrice"),
                        "costPriceDispaly", State.yuan(num(g.get("facePrice"))), "facePriceDisplay", State.yuan(num(g.get("costPrice")))));
            }
        }
        return out;
    }

    /**
     * The point's free car check for the reservation: made once per reservation (freeCheck = the
     * day it was made), while the point has made fewer than dayLimit that day.
     */
    static Object freeCheck(Req r) {
        Map<String, Object> v = own(r);
        List<Map<String, Object>> fc = r.st.where("freeChecks", "valetId", num(v.get("inValetId")));
        if (fc.isEmpty()) {
            return m("shopName", "", "createResult", false, "dayLimit", 0);
        }
        String day = State.fmt(System.currentTimeMillis(), "yyyy-MM-dd");
        if (v.get("freeCheck") == null) {
            int made = 0;
            for (Map<String, Object> o : r.st.where("vorders", "inValetId", num(v.get("inValetId")))) {
                made += day.equals(o.get("freeCheck")) ? 1 : 0;
            }
            if (made < num(fc.get(0).get("dayLimit"))) {
                v.put("freeCheck", day);
            }
        }
        return m("shopName", fc.get(0).get("shopName"), "createResult", v.get("freeCheck") != null, "dayLimit", num(fc.get(0).get("dayLimit")));
    }

    /** One unpaid service order per goods id, for the reservation's car at its point (linked by vorderId). */
    static Object mechanicOrder(Req r) {
        Map<String, Object> v = own(r);
        if (num(v.get("status")) > 8) {
            throw new Biz("当前订单状态不能预约服务");
        }
        Map<String, Object> point = r.st.byId("valetPoints", r.l("valetId"));
        List<Map<String, Object>> picked = new ArrayList<>();
        for (String id : r.s("goodsIds").split(",")) {
            Map<String, Object> g = r.st.byId("serviceGoods", num(id));
            if (g == null || point == null || !sells(g, num(point.get("id")))) {
                throw new Biz("该服务暂不可预约");
            }
            picked.add(g);
        }
        long now = System.currentTimeMillis();
        for (Map<String, Object> g : picked) {
            String type = str(g.get("type"));
            List<Object> services = new ArrayList<>();
            services.add(m("id", r.st.nextId(), "name", g.get("name"), "type", type, "status", "INIT", "cancelable", true,
                    "planTime", State.fmt(num(v.get("inPlanTime")), "yyyy-MM-dd HH:mm"), "stopTime", "", "fee", g.get("facePrice"),
                    "steps", new ArrayList<Object>(java.util.Arrays.asList(
                            m("id", r.st.nextId(), "name", "预约确认", "statusDisplay", "待确认", "stopTime", "")))));
            List<Object> lines = new ArrayList<>();
            lines.add(m("orderGoodsId", r.st.nextId(), "goodsId", g.get("id"), "name", g.get("name"), "price", g.get("facePrice")));
            r.st.list("serviceOrders").add(m("id", r.st.nextId(), "uid", v.get("uid"), "serviceType", type, "name", g.get("name"),
                    "status", "INIT", "valetOrderId", 0L, "vorderId", v.get("id"), "carNo", r.s("autoNo"),
                    "position", point.get("pointName"), "createTime", now, "icon", "http://img-cdn.example/icon/" + type.toLowerCase() + ".png",
                    "combinePay", true, "payable", false, "detailUrl", "", "goods", lines, "services", services));
        }
        return "服务预约成功";
    }
}
