// Part of the backend stand-in (stubs/server): order lists, care detail, cancel and rating.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stubserver.State.fmt;
import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.row;
import static stubserver.State.str;
import static stubserver.State.yuan;

/**
 * Serves the order endpoints from the in-memory State. orders merges the caller's serviceOrders
 * rows with one made-up row for each vorder that no serviceOrders row links to, and the active,
 * cancelled and payment lists filter, sort and format that data. Cancelling a service line, a
 * whole service order or a vorder changes the same rows in place and frees their bound coupons, so
 * the next list call shows the change at once. Rating sets every still-INIT item of a payment.
 */
class OrderApi {
    static final String TIME = "yyyy-MM-dd HH:mm";

    static void register(Map<String, StubServer.H> m) {
        m.put("order/listActive.json", OrderApi::listActive);
        m.put("order/listCancel.json", OrderApi::listCancel);
        m.put("order/listPayment.json", OrderApi::listPayment);
        m.put("order/careDetail.json", OrderApi::careDetail);
        m.put("order/cancelService.json", OrderApi::cancelService);
        m.put("parker/vorder/cancel.json", OrderApi::cancelVorder);
        m.put("parker/vorder/doevaluate.json", OrderApi::evaluate);
    }

    /**
     * The user's orders, newest first: serviceOrders rows, plus one row standing for each vorder
     * that no serviceOrders row links to (id = vorder id; status CANCEL once the vorder is closed).
     */
    static List<Map<String, Object>> orders(Req r, long uid) {
        List<Map<String, Object>> out = new ArrayList<>(r.st.where("serviceOrders", "uid", uid));
        for (Map<String, Object> v : r.st.where("vorders", "uid", uid)) {
            if (r.st.where("serviceOrders", "valetOrderId", num(v.get("id"))).isEmpty()) {
                boolean park = "PARK".equals(v.get("orderType"));
                out.add(m("id", v.get("id"), "uid", uid, "serviceType", park ? "PARK" : "VALET",
                        "name", park ? "自助停车" : "代客泊车", "status", num(v.get("status")) == 11 ? "CANCEL" : "INIT",
                        "valetOrderId", v.get("id"), "createTime", v.get("createTime"), "cancelTime", v.get("cancelTime"),
                        "icon", "http://img-cdn.example/icon/valet.png", "detailUrl", "", "goods", new ArrayList<>()));
            }
        }
        out.sort((a, b) -> Long.compare(num(b.get("createTime")), num(a.get("createTime"))));
        return out;
    }

    /** Where the order is: its seeded position, else its vorder's valet point. */
    static String position(Map<String, Object> o, Map<String, Object> point) {
        return o.get("position") != null ? str(o.get("position")) : point == null ? "" : str(point.get("pointName"));
    }

    /** Orders neither paid nor cancelled (a vorder up to 8, the car handed back). */
    static Object listActive(Req r) {
        long uid = num(r.user().get("id"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> o : orders(r, uid)) {
            Map<String, Object> v = r.st.byId("vorders", num(o.get("valetOrderId")));
            long vs = v == null ? -1 : num(v.get("status"));
            if (!PayApi.open(o) || vs > 8) {
                continue;
            }
            Map<String, Object> point = v == null ? null : r.st.byId("valetPoints", num(v.get("inValetId")));
            boolean payable = PayApi.payable(o);
            long due = PayApi.due(Collections.singletonList(o), true);
            list.add(m("id", o.get("id"), "name", o.get("name"), "serviceType", o.get("serviceType"),
                    "status", o.get("status"), "valetOrderId", num(o.get("valetOrderId")), "valetOrderStatus", vs,
                    "valetPointType", point == null ? "" : str(point.get("pointType")),
                    "statusDisplay", v != null ? State.VSTATUS[(int) vs + 1] : payable ? "待支付" : "服务中",
                    "position", position(o, point), "createTime", fmt(num(o.get("createTime")), TIME),
                    "payment", due, "paymentDisplay", yuan(due), "icon", str(o.get("icon")),
                    "combinePay", Boolean.TRUE.equals(o.get("combinePay")), "payable", payable,
                    "news", Boolean.TRUE.equals(o.get("news")), "detailUrl", str(o.get("detailUrl"))));
        }
        return m("orderList", list);
    }

    static Object listCancel(Req r) {
        long uid = num(r.user().get("id"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : orders(r, uid)) {
            if ("CANCEL".equals(o.get("status"))) {
                rows.add(o);
            }
        }
        rows.sort((a, b) -> Long.compare(num(b.get("cancelTime")), num(a.get("cancelTime"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : rows) {
            Map<String, Object> v = r.st.byId("vorders", num(o.get("valetOrderId")));
            Map<String, Object> point = v == null ? null : r.st.byId("valetPoints", num(v.get("inValetId")));
            out.add(m("name", o.get("name"), "position", position(o, point), "icon", str(o.get("icon")),
                    "createTime", fmt(num(o.get("createTime")), TIME), "cancelTime", fmt(num(o.get("cancelTime")), TIME)));
        }
        return m("objects", r.page(out, "size", 8));
    }

    /** The user's payments, newest first. */
    static Object listPayment(Req r) {
        long uid = num(r.user().get("id"));
        List<Map<String, Object>> rows = r.st.where("payments", "uid", uid);
        rows.sort((a, b) -> Long.compare(num(b.get("payTime")), num(a.get("payTime"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : rows) {
            List<Object> items = new ArrayList<>();
            for (Object i : (List<?>) p.get("items")) {
                items.add(m("name", row(i).get("name"), "icon", str(row(i).get("icon")), "evaluate", row(i).get("evaluate")));
            }
            out.add(m("id", p.get("id"), "orderNo", str(p.get("orderNo")), "feeDisplay", yuan(num(p.get("fee"))),
                    "payTime", fmt(num(p.get("payTime")), TIME), "items", items));
        }
        return m("objects", r.page(out, "size", 8));
    }

    static Object careDetail(Req r) {
        Map<String, Object> o = r.own("serviceOrders", r.l("orderId"));
        List<Object> list = new ArrayList<>();
        for (Object x : (List<?>) o.get("services")) {
            Map<String, Object> s = row(x);
            list.add(m("id", s.get("id"), "iconUrl", str(o.get("icon")), "name", s.get("name"),
                    "feeDisplay", yuan(num(s.get("fee"))), "position", str(o.get("position")),
                    "planTime", str(s.get("planTime")), "status", s.get("status"), "stopTime", str(s.get("stopTime")),
                    "cancelable", Boolean.TRUE.equals(s.get("cancelable")), "type", s.get("type"), "steps", s.get("steps")));
        }
        return m("serviceVoList", list);
    }

    /** Cancels one service line: its goods line (same name) leaves the price; the last one cancels the order. */
    static Object cancelService(Req r) {
        Map<String, Object> o = r.own("serviceOrders", r.l("orderId"));
        Map<String, Object> s = null;
        boolean allCancelled = true;
        for (Object x : (List<?>) o.get("services")) {
            if (num(row(x).get("id")) == r.l("serviceId")) {
                s = row(x);
            } else {
                allCancelled &= "CANCEL".equals(row(x).get("status"));
            }
        }
        if (s == null || !Boolean.TRUE.equals(s.get("cancelable")) || "CANCEL".equals(s.get("status"))
                || "PAID".equals(o.get("status"))) {
            throw new Biz("该服务项目不能取消");
        }
        s.put("status", "CANCEL");
        s.put("cancelable", false);
        for (Iterator<?> it = ((List<?>) o.get("goods")).iterator(); it.hasNext(); ) {
            Map<String, Object> g = row(it.next());
            if (str(g.get("name")).equals(str(s.get("name")))) {
                PayApi.release(r, g);
                it.remove();
                break;
            }
        }
        if (allCancelled) {
            cancel(r, o, System.currentTimeMillis());
        }
        return "取消成功";
    }

    static void cancel(Req r, Map<String, Object> o, long now) {
        o.put("status", "CANCEL");
        o.put("cancelTime", now);
        o.put("payable", false);
        for (Object g : (List<?>) o.get("goods")) {
            PayApi.release(r, row(g));
        }
    }

    /** Cancels a reservation while no valet has the car (status below 2). */
    static Object cancelVorder(Req r) {
        Map<String, Object> v = BoschApi.order(r);
        if (num(v.get("status")) == 11) {
            throw new Biz("订单已取消");
        }
        if (num(v.get("status")) >= 2) {
            throw new Biz("泊车员已接车，订单不能取消");
        }
        long now = System.currentTimeMillis();
        v.put("status", 11L);
        v.put("cancelTime", now);
        for (Map<String, Object> o : r.st.where("serviceOrders", "valetOrderId", num(v.get("id")))) {
            cancel(r, o, now);
        }
        for (Map<String, Object> c : r.st.where("coupons", "vorderId", num(v.get("id")))) {
            if ("BIND".equals(c.get("status"))) {
                c.put("status", "VALID");
                c.put("vorderId", "");
            }
        }
        return "取消成功";
    }

    /** Rates a payment's items once: evaluation 1 = good, 2 = bad. */
    static Object evaluate(Req r) {
        Map<String, Object> p = r.own("payments", r.l("paymentId"));
        if (r.l("evaluation") != 1 && r.l("evaluation") != 2) {
            throw new Biz("请选择评价");
        }
        String rating = r.l("evaluation") == 1 ? "GOOD" : "BAD";
        boolean rated = false;
        for (Object i : (List<?>) p.get("items")) {
            if ("INIT".equals(row(i).get("evaluate"))) {
                row(i).put("evaluate", rating);
                rated = true;
            }
        }
        if (!rated) {
            throw new Biz("该订单已评价");
        }
        p.put("evaluate", rating);
        return true;
    }
}
