// Part of the backend stand-in (stubs/server): the in-car (Bosch mySPIN) screens' calls: cities,
// a reservation's detail and assigning its pick-up driver.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.State.fmt;
import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.str;

/**
 * Handles the in-car calls: the city list, an order's detail and assigning a driver. designate
 * moves a status -1 order to 0 by taking the first driver in list order who is not closed, shares
 * the city of the order's pick-up point and is on no ongoing order. detail builds the response map
 * and, for a leg with no chosen meeting point, falls back to that point's first one.
 */
class BoschApi {
    static void register(Map<String, StubServer.H> m) {
        m.put("parker/getCityList.json", BoschApi::cities);
        m.put("parker/vorder/getOrderDetail.json", r -> detail(r.st, order(r)));
        m.put("parker/vorder/designateParkerNew.json", BoschApi::designate);
    }

    static Object cities(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : r.st.list("cities")) {
            out.add(m("id", c.get("id"), "cityName", c.get("cityName")));
        }
        return out;
    }

    /** The caller's reservation named by vorderid; not logged in is 4000 even for an unknown id. */
    static Map<String, Object> order(Req r) {
        r.user();
        return r.own("vorders", r.l("vorderid"));
    }

    /** A free driver of the order's city takes the pick-up: status -1 -> 0. */
    static Object designate(Req r) {
        Map<String, Object> v = order(r);
        if (num(v.get("status")) != -1) {
            throw new Biz("订单已分配代泊员");
        }
        Map<String, Object> point = r.st.byId("valetPoints", num(v.get("inValetId")));
        for (Map<String, Object> d : r.st.list("drivers")) {
            if (num(d.get("closed")) == 0 && point != null && num(d.get("cityid")) == num(point.get("cityId"))
                    && !busy(r.st, num(d.get("id")))) {
                v.put("designatorId", d.get("id"));
                v.put("status", 0L);
                return detail(r.st, v);
            }
        }
        throw new Biz("泊哥已忙翻，请稍后再试");
    }

    static boolean busy(State st, long driver) {
        for (Map<String, Object> o : st.list("vorders")) {
            if (BookingApi.ongoing(o) && (num(o.get("designatorId")) == driver || num(o.get("pickupDesignatorId")) == driver)) {
                return true;
            }
        }
        return false;
    }

    /** DetailData of a vorders row (the fields the app reads, and their neighbours). */
    static Map<String, Object> detail(State st, Map<String, Object> v) {
        long status = num(v.get("status")), out = num(v.get("outPlanTime"));
        Map<String, Object> point = st.byId("valetPoints", num(v.get("inValetId")));
        Map<String, Object> park = st.byId("carParks", num(v.get("inParkId")));
        Map<String, Object> d = m("id", v.get("id"), "uid", v.get("uid"), "vorderNo", "V" + v.get("id"),
                "status", status, "statusName", State.VSTATUS[(int) status + 1], "bizType", num(v.get("bizType")),
                "orderType", num(v.get("bizType")), "autoNo", str(v.get("carNo")), "createTime", v.get("createTime"),
                "planTime", num(v.get("inPlanTime")), "valetid", num(v.get("inValetId")),
                "vparkid", num(v.get("inParkId")), "vparkName", park == null ? "" : park.get("name"),
                "fromtime", num(v.get("fromtime")), "fromtimeDisplay", fmt(num(v.get("fromtime")), "MM-dd HH:mm"),
                "pickupcardNo", str(v.get("pickupcardNo")), "meetingId", num(v.get("inMeetingId")),
                "pickupMeetingId", num(v.get("outMeetingId")),
                "valetpointMeetingAddress", meeting(st, v.get("inMeetingId"), v.get("inValetId"), "goway"),
                "pickupValetpointMeetingAddress", meeting(st, v.get("outMeetingId"), v.get("outValetId"), "backway"),
                "inReserve", task(v, num(v.get("inPlanTime")), 1),
                "designator", st.byId("drivers", num(v.get("designatorId"))),
                "pickupDesignator", st.byId("drivers", num(v.get("pickupDesignatorId"))));
        if (point != null) {
            d.put("valetName", point.get("pointName"));
            d.put("pointType", point.get("pointType"));
            d.put("cityid", point.get("cityId"));
        }
        if (out > 0) {
            d.put("outReserve", task(v, out, 4));
        }
        return d;
    }

    /** The chosen meeting point, else the point's first one for that leg. */
    static Map<String, Object> meeting(State st, Object id, Object valetId, String leg) {
        Map<String, Object> mp = st.byId("meetingPoints", num(id));
        for (Map<String, Object> p : st.where("meetingPoints", "valetId", num(valetId))) {
            if (mp == null && leg.equals(p.get("leg"))) {
                mp = p;
            }
        }
        return mp;
    }

    static Map<String, Object> task(Map<String, Object> v, long planTime, int jobType) {
        return m("vorderId", v.get("id"), "vorderNo", "V" + v.get("id"), "planTime", planTime,
                "planTimeDisplay", fmt(planTime, "MM-dd HH:mm"), "jobType", jobType, "closed", 0);
    }
}
