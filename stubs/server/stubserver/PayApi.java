// Part of the backend stand-in (stubs/server): paying service orders (confirm list, points, red
// packets and coupons per goods line, balance and zero pay, Alipay/WeChat trades) and the mall
// cashier's trades. Online trades stay unpaid unless a test calls StubServer.markTradePaid.
package stubserver;

import static stubserver.State.*;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles paying service orders out of the shared State. orders and line pick the caller's open
 * orders and goods lines, setScore and setCoupon put at most one discount on a line (unbind clears
 * the old one first), and due sums what is left to pay. settle turns orders PAID: it spends
 * points, marks coupons USED, moves vorders to status 9 and adds a payments row. noNeedPay settles
 * at once, while createTrade and createMallTrade only record an unpaid trade, whose service orders
 * markPaid settles later.
 */
class PayApi {
    static final long SCORE_CAP = 1000; // 100 points = 1 yuan, at most 10 yuan a line

    static void register(Map<String, StubServer.H> m) {
        m.put("order/confirmOrderList.json", PayApi::confirmList);
        m.put("order/score/info.json", PayApi::scoreInfo);
        m.put("order/setScoreForOrderGoods.json", PayApi::setScore);
        m.put("order/getAbleCouponByMOrderGoodsId.json", PayApi::ableCoupons);
        m.put("order/setCouponForOrderGoods.json", PayApi::setCoupon);
        m.put("order/orderGoodsDetail.json", PayApi::goodsDetail);
        m.put("order/balancePay.json", r -> noNeedPay(r, "BALANCE"));
        m.put("order/zeroPay.json", r -> noNeedPay(r, "ZERO"));
        m.put("order/payment/createAlipay02.json", r -> createTrade(r, "ALIPAY"));
        m.put("m/2/uc/order/createWxPay02.json", r -> createTrade(r, "WXPAY"));
        m.put("m/2/uc/order/payment/getEPayStatus.json", r -> m("paid", paid(r), "bizorderid", str(trade(r).get("paymentId"))));
        m.put("parker/coupon/createAlipay.json", r -> createMallTrade(r, "ALIPAY"));
        m.put("m/2/mall/coupon/createWxpay.json", r -> createMallTrade(r, "WXPAY"));
        m.put("parker/epayment/checkTradePaid.json", r -> m("tradePaid", paid(r), "url", paid(r)
                ? r.st.h5("H5_MALL_INDEX").replace("index.html", "order.html?orderNo=" + trade(r).get("mallOrderNo")) : ""));
    }

    static boolean open(Map<String, Object> o) {
        return !"PAID".equals(o.get("status")) && !"CANCEL".equals(o.get("status"));
    }

    static boolean payable(Map<String, Object> o) {
        return Boolean.TRUE.equals(o.get("payable"));
    }

    /** The caller's unpaid orders among "12,34" (one id for a single order). */
    static List<Map<String, Object>> orders(Req r, String ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, Object> o = r.st.byId("serviceOrders", num(id));
            if (o != null && num(o.get("uid")) == num(r.user().get("id")) && open(o) && !out.contains(o)) {
                out.add(o);
            }
        }
        if (out.isEmpty()) {
            throw new Biz("订单不存在或已支付");
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> lines(Map<String, Object> o) {
        return (List<Map<String, Object>>) o.get("goods");
    }

    /** The goods line (ids are unique) of an unpaid order of the caller; out[0] = order, out[1] = line. */
    @SuppressWarnings("unchecked")
    static Map<String, Object>[] line(Req r, long goodsId) {
        for (Map<String, Object> o : r.st.where("serviceOrders", "uid", r.user().get("id"))) {
            for (Map<String, Object> g : lines(o)) {
                if (num(g.get("orderGoodsId")) == goodsId && open(o)) {
                    return new Map[] {o, g};
                }
            }
        }
        throw new Biz("订单商品不存在");
    }

    static long pay(Map<String, Object> g) {
        return num(g.get("price")) - num(g.get("discount"));
    }

    /** The line's discount, e.g. 红包抵扣￥5.00, the amount in red when html. */
    static String discountDisplay(Map<String, Object> g, boolean html) {
        String t = str(g.get("discountType")), amount = "￥" + yuan(num(g.get("discount")));
        return t.isEmpty() ? "" : ("SCORE".equals(t) ? "积分抵扣" : "REDBAG".equals(t) ? "红包抵扣" : "卡券抵扣")
                + (html ? "<font color='#f03214'>" + amount + "</font>" : amount);
    }

    /** PayOrderData of a line: its price after the discount. */
    static Map<String, Object> lineOut(Map<String, Object> o, Map<String, Object> g) {
        return m("orderName", g.get("name"), "mOrderId", o.get("id"), "orderGoodsid", g.get("orderGoodsId"),
                "orderGoodsPrice", yuan(pay(g)), "discount", yuan(num(g.get("discount"))),
                "discountDisplay", discountDisplay(g, true), "discountType", str(g.get("discountType")),
                "ableDiscount", payable(o), "usedDiscount", g.get("discountType") != null);
    }

    /** A goods line's coupon is free again. */
    static void release(Req r, Map<String, Object> g) {
        Map<String, Object> c = r.st.byId("coupons", num(g.get("couponId")));
        if (c != null && "BIND".equals(c.get("status"))) {
            c.put("status", "VALID");
            c.remove("boundOrderGoodsId");
        }
    }

    /** Takes the line's discount off; its coupon becomes VALID again. */
    static void unbind(Req r, Map<String, Object> g) {
        release(r, g);
        for (String k : new String[] {"discountType", "discount", "score", "couponId"}) {
            g.remove(k);
        }
    }

    static long due(List<Map<String, Object>> os, boolean afterDiscount) {
        long sum = 0;
        for (Map<String, Object> o : os) {
            for (Map<String, Object> g : lines(o)) {
                sum += afterDiscount ? pay(g) : num(g.get("price"));
            }
        }
        return sum;
    }

    static String ids(List<Map<String, Object>> os) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> o : os) {
            sb.append(sb.length() > 0 ? "," : "").append(num(o.get("id")));
        }
        return sb.toString();
    }

    static Object confirmList(Req r) {
        List<Map<String, Object>> os = orders(r, r.s("orderIdList"));
        List<Object> items = new ArrayList<>();
        boolean payAble = true;
        long receipt = 0;
        for (Map<String, Object> o : os) {
            payAble &= payable(o);
            receipt += num(o.get("receipt"));
            for (Map<String, Object> g : lines(o)) {
                items.add(lineOut(o, g));
            }
        }
        long due = due(os, true);
        return m("totalFee", yuan(due(os, false)), "discountPrice", yuan(due), "paymet", due, "payAble", payAble,
                "balancePayAble", num(r.user().get("balance")) >= due, "orderIds", ids(os), "items", items,
                "totalReceipt", receipt > 0 ? yuan(receipt) : "");
    }

    /** The caller's points not held by other unpaid lines. */
    static long freePoints(Req r, Map<String, Object> except) {
        long free = num(r.user().get("points"));
        for (Map<String, Object> o : r.st.where("serviceOrders", "uid", r.user().get("id"))) {
            for (Map<String, Object> g : lines(o)) {
                free -= g != except && open(o) ? num(g.get("score")) : 0;
            }
        }
        return Math.max(0, free);
    }

    static Object scoreInfo(Req r) {
        Map<String, Object> g = line(r, r.l("orderGoodsId"))[1];
        long free = freePoints(r, g);
        long able = Math.min(Math.min(free, SCORE_CAP), num(g.get("price")));
        return m("scoreAmount", yuan(able), "totalScore", free, "availableScore", able);
    }

    static Object setScore(Req r) {
        Map<String, Object>[] og = line(r, r.l("orderGoodsId"));
        Map<String, Object> g = og[1];
        long score = r.l("score");
        if (score > SCORE_CAP) {
            throw new Biz("每张订单最多使用" + SCORE_CAP + "积分");
        }
        if (score < 0 || score > freePoints(r, g) || score > num(g.get("price")) || score > 0 && !payable(og[0])) {
            throw new Biz("积分不足或不能用于此订单");
        }
        unbind(r, g);
        if (score > 0) {
            g.putAll(m("discountType", "SCORE", "score", score, "discount", score));
        }
        return lineOut(og[0], g);
    }

    /** A red packet fits any line, a service coupon a line of its goods type; VALID or bound here. */
    static boolean usable(Req r, Map<String, Object> c, Map<String, Object> g) {
        Map<String, Object> goods = r.st.byId("serviceGoods", num(g.get("goodsId")));
        boolean fits = "REDBAG".equals(c.get("couponType")) || "SERVICE_COUPON".equals(c.get("couponType"))
                && goods != null && str(goods.get("type")).equals(str(c.get("goodsType")));
        return fits && num(c.get("ownerId")) == num(r.user().get("id")) && num(c.get("endValidityTime")) > System.currentTimeMillis()
                && ("VALID".equals(c.get("status")) || "BIND".equals(c.get("status"))
                && num(c.get("boundOrderGoodsId")) == num(g.get("orderGoodsId")));
    }

    static Object ableCoupons(Req r) {
        Map<String, Object> g = line(r, r.l("mOrderGoodsId"))[1];
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> c : r.st.where("coupons", "couponType", r.s("couponType"))) {
            long days = (num(c.get("endValidityTime")) - System.currentTimeMillis()) / 86400000L;
            if (usable(r, c, g)) {
                all.add(m("couponId", c.get("id"), "couponName", c.get("couponName"), "validDate", "有效期至"
                        + fmt(num(c.get("endValidityTime")), "yyyy-MM-dd"), "remainingDays", days < 30 ? "剩余" + days + "天" : "",
                        "bind", "BIND".equals(c.get("status"))));
            }
        }
        return m("objects", r.page(all, "size", 0), "totalCount", all.size());
    }

    static Object setCoupon(Req r) {
        Map<String, Object>[] og = line(r, r.l("orderGoodsId"));
        Map<String, Object> g = og[1];
        Map<String, Object> c = r.l("couponId") == 0 ? null : r.st.byId("coupons", r.l("couponId"));
        if (r.l("couponId") != 0 && (c == null || !usable(r, c, g) || !payable(og[0]))) {
            throw new Biz("该优惠券不适用于此项服务");
        }
        if (c != null || g.get("couponId") != null) {
            unbind(r, g);
        }
        if (c != null) {
            c.put("status", "BIND");
            c.put("boundOrderGoodsId", g.get("orderGoodsId"));
            g.putAll(m("discountType", c.get("couponType"), "couponId", c.get("id"),
                    "discount", Math.min(num(c.get("facePrice")), num(g.get("price")))));
        }
        return lineOut(og[0], g);
    }

    static Object goodsDetail(Req r) {
        Map<String, Object>[] og = line(r, r.l("orderGoodsId"));
        Map<String, Object> o = og[0], g = og[1];
        return m("goodsName", g.get("name"), "goodsId", g.get("goodsId"), "orderId", o.get("id"), "orderType", o.get("serviceType"),
                "shopName", o.get("position"), "orderNo", "M" + num(o.get("id")), "status", o.get("status"),
                "costPrice", num(g.get("price")), "payment", pay(g), "discount", num(g.get("discount")),
                "discountDisplay", g.get("discountType") == null ? "无" : discountDisplay(g, false),
                "discountable", payable(o));
    }

    /** Turns the orders paid into a new payment row (coupons USED, points spent); returns its id. */
    static long settle(State st, Map<String, Object> user, List<Map<String, Object>> os, String payType) {
        long pid = st.nextId();
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> o : os) {
            for (Map<String, Object> g : lines(o)) {
                Map<String, Object> c = st.byId("coupons", num(g.get("couponId")));
                if (c != null) {
                    c.put("status", "USED");
                }
                user.put("points", num(user.get("points")) - num(g.get("score")));
                user.put("usedPoints", num(user.get("usedPoints")) + num(g.get("score")));
            }
            items.add(m("orderId", o.get("id"), "name", o.get("name"), "icon", o.get("icon"), "evaluate", "INIT"));
            o.put("status", "PAID");
            o.put("paymentId", pid);
            Map<String, Object> v = st.byId("vorders", num(o.get("valetOrderId")));
            if (v != null) {
                v.put("status", 9L);
            }
        }
        st.list("payments").add(m("id", pid, "uid", user.get("id"), "orderIds", ids(os), "orderNo", "P" + pid,
                "fee", due(os, true), "payTime", System.currentTimeMillis(), "payType", payType, "items", items, "evaluate", "INIT"));
        return pid;
    }

    static Object noNeedPay(Req r, String payType) {
        List<Map<String, Object>> os = orders(r, r.s("orderIds"));
        Map<String, Object> u = r.user();
        long due = due(os, true);
        for (Map<String, Object> o : os) {
            if (!payable(o)) {
                throw new Biz("订单尚不能支付");
            }
        }
        if ("ZERO".equals(payType) && due != 0) {
            throw new Biz("订单需支付" + yuan(due) + "元");
        }
        if ("BALANCE".equals(payType)) {
            if (num(u.get("balance")) < due) {
                throw new Biz("钱包余额不足");
            }
            u.put("balance", num(u.get("balance")) - due);
            r.st.list("walletLogs").add(m("id", r.st.nextId(), "uid", u.get("id"), "amount", due, "fundFlow", "OUT",
                    "type", 4L, "description", "订单使用", "createTime", System.currentTimeMillis()));
        }
        return m("bizOrderId", String.valueOf(settle(r.st, u, os, payType)));
    }

    /** A new unpaid trade; the trade row keeps what the app gets under "request". */
    static Map<String, Object> newTrade(Req r, String payType, long amount, String subject) {
        String no = "T" + r.st.nextId();
        Map<String, Object> req = m("tradeNo", no);
        if ("ALIPAY".equals(payType)) { // the order string PayTask.pay takes (unsigned: no merchant key here)
            String biz = "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + yuan(amount) + "\",\"subject\":\"" + subject + "\"}";
            req.put("payInfo", "app_id=2021000000000000&biz_content=" + enc(biz)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + enc(fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")) + "&version=1.0&sign=stub");
        } else { // the fields of WeChat's PayReq
            // The sign is the fixed text STUB, unlike WeChat Pay, which signs these PayReq fields
            // with the merchant's key.
            req.putAll(m("appid", "YOUR_WX_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + no,
                    "noncestr", Integer.toHexString(no.hashCode()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "packageValue", "Sign=WXPay", "sign", "STUB", "extData", no));
        }
        Map<String, Object> t = m("tradeNo", no, "uid", r.user().get("id"), "payType", payType, "amount", amount,
                "paid", false, "request", req);
        r.st.list("trades").add(t);
        return t;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object createTrade(Req r, String payType) {
        List<Map<String, Object>> os = orders(r, r.s("orderIds"));
        long due = due(os, true);
        if (due == 0 || r.l("payment") != due) {
            throw new Biz("订单金额已变化，请刷新后重新支付");
        }
        Map<String, Object> t = newTrade(r, payType, due, str(os.get(0).get("name")));
        t.put("orderIds", ids(os));
        return t.get("request");
    }

    /** The mall page passes {orderNo, fee (fen)}. */
    static Object createMallTrade(Req r, String payType) {
        if (r.s("orderNo").isEmpty() || r.l("fee") <= 0) {
            throw new Biz("商城订单信息不完整");
        }
        Map<String, Object> t = newTrade(r, payType, r.l("fee"), "商城订单" + r.s("orderNo"));
        t.put("mallOrderNo", r.s("orderNo"));
        return t.get("request");
    }

    static Map<String, Object> trade(Req r) {
        for (Map<String, Object> t : r.st.where("trades", "tradeNo", r.s("tradeNo"))) {
            if (num(t.get("uid")) == num(r.user().get("id"))) {
                return t;
            }
        }
        throw new Biz("交易不存在");
    }

    static boolean paid(Req r) {
        return Boolean.TRUE.equals(trade(r).get("paid"));
    }

    /** StubServer.markTradePaid: the trade is paid, as its pay notify would say; its orders settle. */
    static boolean markPaid(State st, String tradeNo) {
        for (Map<String, Object> t : st.where("trades", "tradeNo", tradeNo)) {
            if (!Boolean.TRUE.equals(t.get("paid")) && t.get("orderIds") != null) {
                List<Map<String, Object>> os = new ArrayList<>();
                for (String id : str(t.get("orderIds")).split(",")) {
                    os.add(st.byId("serviceOrders", num(id)));
                }
                t.put("paymentId", settle(st, st.byId("users", num(t.get("uid"))), os, str(t.get("payType"))));
            }
            t.put("paid", true);
            return true;
        }
        return false;
    }
}
