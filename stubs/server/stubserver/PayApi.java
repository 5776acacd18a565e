// Part of the backend stand-in (stubs/server): payment of service orders (confirm list, points,
// red packets and coupons per goods line, balance and zero pay, Alipay/WeChat trades) and the
// mall cashier's trades. Online trades stay unpaid unless a test calls StubServer.markTradePaid.
package stubserver;

import static stubserver.State.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        m.put("m/2/uc/order/payment/getEPayStatus.json", PayApi::ePayStatus);
        m.put("parker/coupon/createAlipay.json", r -> createMallTrade(r, "ALIPAY"));
        m.put("m/2/mall/coupon/createWxpay.json", r -> createMallTrade(r, "WXPAY"));
        m.put("parker/epayment/checkTradePaid.json", PayApi::mallStatus);
    }

    // ---- orders and lines ----

    static boolean open(Map<String, Object> o) {
        return !"PAID".equals(o.get("status")) && !"CANCEL".equals(o.get("status"));
    }

    /** The caller's unpaid service order. */
    static Map<String, Object> order(Req r, long id) {
        Map<String, Object> o = r.st.byId("serviceOrders", id);
        if (o == null || num(o.get("uid")) != num(r.user().get("id")) || !open(o)) {
            throw new Biz("订单不存在或已支付");
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> lines(Map<String, Object> o) {
        return (List<Map<String, Object>>) o.get("goods");
    }

    static Map<String, Object> line(Map<String, Object> o, long goodsId) {
        for (Map<String, Object> g : lines(o)) {
            if (num(g.get("orderGoodsId")) == goodsId) {
                return g;
            }
        }
        throw new Biz("订单商品不存在");
    }

    /** The order and line of an unpaid line of the caller, found by the line id alone. */
    static Map<String, Object>[] lineById(Req r, long goodsId) {
        for (Map<String, Object> o : r.st.where("serviceOrders", "uid", r.user().get("id"))) {
            for (Map<String, Object> g : lines(o)) {
                if (num(g.get("orderGoodsId")) == goodsId && open(o)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object>[] out = new Map[] {o, g};
                    return out;
                }
            }
        }
        throw new Biz("订单商品不存在");
    }

    static long pay(Map<String, Object> g) {
        return num(g.get("price")) - num(g.get("discount"));
    }

    static String discountDisplay(Map<String, Object> g) {
        String t = str(g.get("discountType"));
        String what = "SCORE".equals(t) ? "积分抵扣" : "REDBAG".equals(t) ? "红包抵扣" : "卡券抵扣";
        return t.isEmpty() ? "" : what + "<font color='#f03214'>￥" + yuan(num(g.get("discount"))) + "</font>";
    }

    /** PayOrderData of a line. */
    static Map<String, Object> lineOut(Map<String, Object> o, Map<String, Object> g) {
        boolean used = g.get("discountType") != null;
        return m("orderName", g.get("name"), "mOrderId", o.get("id"), "orderGoodsid", g.get("orderGoodsId"),
                "orderGoodsPrice", yuan(pay(g)), "discount", yuan(num(g.get("discount"))),
                "discountDisplay", discountDisplay(g), "discountType", used ? g.get("discountType") : "",
                "ableDiscount", Boolean.TRUE.equals(o.get("payable")), "usedDiscount", used);
    }

    /** Takes the line's discount off; its coupon becomes VALID again. */
    static void unbind(Req r, Map<String, Object> g) {
        Map<String, Object> c = r.st.byId("coupons", num(g.get("couponId")));
        if (c != null && "BIND".equals(c.get("status"))) {
            c.put("status", "VALID");
            c.remove("boundOrderGoodsId");
        }
        for (String k : new String[] {"discountType", "discount", "score", "couponId"}) {
            g.remove(k);
        }
    }

    /** The caller's unpaid orders among "12,34". */
    static List<Map<String, Object>> orders(Req r, String ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, Object> o = r.st.byId("serviceOrders", num(id));
            if (o != null && num(o.get("uid")) == num(r.user().get("id")) && open(o) && !out.contains(o)) {
                out.add(o);
            }
        }
        if (out.isEmpty()) {
            throw new Biz("没有待支付的订单");
        }
        return out;
    }

    static long total(List<Map<String, Object>> orders, boolean afterDiscount) {
        long sum = 0;
        for (Map<String, Object> o : orders) {
            for (Map<String, Object> g : lines(o)) {
                sum += afterDiscount ? pay(g) : num(g.get("price"));
            }
        }
        return sum;
    }

    static String ids(List<Map<String, Object>> orders) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> o : orders) {
            sb.append(sb.length() > 0 ? "," : "").append(num(o.get("id")));
        }
        return sb.toString();
    }

    static Object confirmList(Req r) {
        List<Map<String, Object>> os = orders(r, r.s("orderIdList"));
        List<Object> items = new ArrayList<>();
        boolean payable = true;
        for (Map<String, Object> o : os) {
            payable &= Boolean.TRUE.equals(o.get("payable"));
            for (Map<String, Object> g : lines(o)) {
                items.add(lineOut(o, g));
            }
        }
        long due = total(os, true);
        return m("totalFee", yuan(total(os, false)), "discountPrice", yuan(due), "paymet", due,
                "payAble", payable, "balancePayAble", num(r.user().get("balance")) >= due,
                "orderIds", ids(os), "items", items, "totalReceipt", "");
    }

    // ---- points ----

    /** The caller's points not held by discounts on other unpaid lines. */
    static long freePoints(Req r, Map<String, Object> except) {
        long free = num(r.user().get("points"));
        for (Map<String, Object> o : r.st.where("serviceOrders", "uid", r.user().get("id"))) {
            for (Map<String, Object> g : lines(o)) {
                if (g != except && open(o)) {
                    free -= num(g.get("score"));
                }
            }
        }
        return Math.max(0, free);
    }

    static Object scoreInfo(Req r) {
        Map<String, Object> g = line(order(r, r.l("mOrderId")), r.l("orderGoodsId"));
        long free = freePoints(r, g);
        long able = Math.min(Math.min(free, SCORE_CAP), num(g.get("price")));
        return m("scoreAmount", yuan(able), "totalScore", free, "availableScore", able);
    }

    static Object setScore(Req r) {
        Map<String, Object> o = order(r, r.l("mOrderId"));
        Map<String, Object> g = line(o, r.l("orderGoodsId"));
        long score = r.l("score");
        if (score > SCORE_CAP) {
            throw new Biz("每张订单最多使用" + SCORE_CAP + "积分");
        }
        if (score > freePoints(r, g) || score > num(g.get("price")) || score < 0) {
            throw new Biz("积分不足或超过订单金额");
        }
        if (score > 0 && !Boolean.TRUE.equals(o.get("payable"))) {
            throw new Biz("该订单暂不能使用优惠");
        }
        unbind(r, g);
        if (score > 0) {
            g.put("discountType", "SCORE");
            g.put("score", score);
            g.put("discount", score);
        }
        return lineOut(o, g);
    }

    // ---- red packets and coupons ----

    /** Whether the coupon can discount this line: a red packet any line, a service coupon its goods type. */
    static boolean fits(Req r, Map<String, Object> c, Map<String, Object> g) {
        if ("REDBAG".equals(c.get("couponType"))) {
            return true;
        }
        Map<String, Object> goods = r.st.byId("serviceGoods", num(g.get("goodsId")));
        return "SERVICE_COUPON".equals(c.get("couponType")) && goods != null
                && str(goods.get("type")).equals(str(c.get("goodsType")));
    }

    static boolean usable(Req r, Map<String, Object> c, Map<String, Object> g) {
        return num(c.get("ownerId")) == num(r.user().get("id")) && fits(r, c, g)
                && num(c.get("endValidityTime")) > System.currentTimeMillis()
                && ("VALID".equals(c.get("status")) || "BIND".equals(c.get("status"))
                && num(c.get("boundOrderGoodsId")) == num(g.get("orderGoodsId")));
    }

    static Object ableCoupons(Req r) {
        Map<String, Object> g = lineById(r, r.l("mOrderGoodsId"))[1];
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> c : r.st.where("coupons", "couponType", r.s("couponType"))) {
            if (usable(r, c, g)) {
                long days = (num(c.get("endValidityTime")) - System.currentTimeMillis()) / 86400000L;
                all.add(m("couponId", c.get("id"), "couponName", c.get("couponName"),
                        "validDate", "有效期至" + fmt(num(c.get("endValidityTime")), "yyyy-MM-dd"),
                        "remainingDays", days <= 30 ? "剩余" + days + "天" : "", "bind", "BIND".equals(c.get("status"))));
            }
        }
        int start = (int) Math.min(r.l("start"), all.size());
        int end = (int) Math.min(start + Math.max(r.l("size"), 1), all.size());
        return m("objects", new ArrayList<>(all.subList(start, end)), "totalCount", all.size());
    }

    static Object setCoupon(Req r) {
        Map<String, Object> o = order(r, r.l("mOrderId"));
        Map<String, Object> g = line(o, r.l("orderGoodsId"));
        long id = r.l("couponId");
        Map<String, Object> c = id == 0 ? null : r.st.byId("coupons", id);
        if (id != 0 && (c == null || !usable(r, c, g))) {
            throw new Biz("该优惠券不适用于此项服务");
        }
        if (c != null && !Boolean.TRUE.equals(o.get("payable"))) {
            throw new Biz("该订单暂不能使用优惠");
        }
        if (c != null || g.get("couponId") != null) {
            unbind(r, g);
        }
        if (c != null) {
            c.put("status", "BIND");
            c.put("boundOrderGoodsId", g.get("orderGoodsId"));
            g.put("discountType", c.get("couponType"));
            g.put("couponId", c.get("id"));
            g.put("discount", Math.min(num(c.get("facePrice")), num(g.get("price"))));
        }
        return lineOut(o, g);
    }

    static Object goodsDetail(Req r) {
        Map<String, Object> o = order(r, r.l("mOrderId"));
        Map<String, Object> g = line(o, r.l("orderGoodsId"));
        return m("goodsName", g.get("name"), "goodsId", g.get("goodsId"), "id", g.get("orderGoodsId"),
                "orderId", o.get("id"), "uid", o.get("uid"), "orderType", o.get("serviceType"),
                "shopName", o.get("position"), "orderNo", "M" + num(o.get("id")), "status", o.get("status"),
                "costPrice", num(g.get("price")), "payment", pay(g), "discount", num(g.get("discount")),
                "discountDisplay", g.get("discountType") == null ? "无" : discountDisplay(g),
                "discountable", Boolean.TRUE.equals(o.get("payable")), "createTime", o.get("createTime"),
                "couponId", num(g.get("couponId")), "score", num(g.get("score")));
    }

    // ---- paying ----

    /** Turns the orders paid into one new payment row; coupons USED, points spent. Returns its id. */
    static long settle(State st, Map<String, Object> user, List<Map<String, Object>> os, String payType) {
        long fee = 0;
        List<Object> items = new ArrayList<>();
        long pid = st.nextId();
        for (Map<String, Object> o : os) {
            for (Map<String, Object> g : lines(o)) {
                fee += pay(g);
                Map<String, Object> c = st.byId("coupons", num(g.get("couponId")));
                if (c != null) {
                    c.put("status", "USED");
                }
                long score = num(g.get("score"));
                user.put("points", num(user.get("points")) - score);
                user.put("usedPoints", num(user.get("usedPoints")) + score);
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
                "fee", fee, "payTime", System.currentTimeMillis(), "payType", payType, "items", items, "evaluate", "INIT"));
        return pid;
    }

    static Object noNeedPay(Req r, String payType) {
        List<Map<String, Object>> os = orders(r, r.s("orderIds"));
        Map<String, Object> u = r.user();
        long due = total(os, true);
        for (Map<String, Object> o : os) {
            if (!Boolean.TRUE.equals(o.get("payable"))) {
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

    static Map<String, Object> newTrade(Req r, String payType, long amount, String subject) {
        String no = "T" + r.st.nextId();
        Map<String, Object> t = m("tradeNo", no, "uid", r.user().get("id"), "payType", payType, "amount", amount,
                "paid", false, "createTime", System.currentTimeMillis());
        r.st.list("trades").add(t);
        Map<String, Object> out = m("tradeNo", no);
        if ("ALIPAY".equals(payType)) {
            String biz = "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + yuan(amount)
                    + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            out.put("payInfo", "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&notify_url=" + enc("https://api.valet-service.example/epay/alipayNotify") + "&sign_type=RSA2&timestamp="
                    + enc(fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")) + "&version=1.0&sign=" + enc("stub-unsigned-" + no));
        } else {
            String nonce = Long.toHexString(no.hashCode() * 2654435761L);
            out.putAll(m("appid", "YOUR_WX_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + no,
                    "noncestr", nonce, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "packageValue", "Sign=WXPay", "sign", "STUB" + Integer.toHexString((no + nonce).hashCode()).toUpperCase(),
                    "extData", no));
        }
        t.put("request", out);
        return t;
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    static Object createTrade(Req r, String payType) {
        List<Map<String, Object>> os = orders(r, r.s("orderIds"));
        long due = total(os, true);
        if (due == 0) {
            throw new Biz("0元订单无需支付");
        }
        if (r.l("payment") != due) {
            throw new Biz("订单金额已变化，请刷新后重新支付");
        }
        Map<String, Object> t = newTrade(r, payType, due, str(os.get(0).get("name")));
        t.put("orderIds", ids(os));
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

    static Object ePayStatus(Req r) {
        Map<String, Object> t = trade(r);
        boolean paid = Boolean.TRUE.equals(t.get("paid"));
        return m("paid", paid, "bizorderid", paid ? str(t.get("paymentId")) : "");
    }

    /** Mall pages pass {orderNo, fee (fen)}. */
    static Object createMallTrade(Req r, String payType) {
        if (r.s("orderNo").isEmpty() || r.l("fee") <= 0) {
            throw new Biz("商城订单信息不完整");
        }
        Map<String, Object> t = newTrade(r, payType, r.l("fee"), "商城订单" + r.s("orderNo"));
        t.put("mallOrderNo", r.s("orderNo"));
        return t.get("request");
    }

    static Object mallStatus(Req r) {
        Map<String, Object> t = trade(r);
        boolean paid = Boolean.TRUE.equals(t.get("paid"));
        String url = r.st.h5("H5_MALL_INDEX").replace("index.html", "order.html?orderNo=" + str(t.get("mallOrderNo")));
        return m("tradePaid", paid, "url", paid ? url : "");
    }

    /** Test hook behind StubServer.markTradePaid: the trade is paid (as its notify would say). */
    static boolean markPaid(State st, String tradeNo) {
        for (Map<String, Object> t : st.where("trades", "tradeNo", tradeNo)) {
            if (!Boolean.TRUE.equals(t.get("paid"))) {
                t.put("paid", true);
                if (t.get("orderIds") != null) {
                    List<Map<String, Object>> os = new ArrayList<>();
                    for (String id : str(t.get("orderIds")).split(",")) {
                        os.add(st.byId("serviceOrders", num(id)));
                    }
                    t.put("paymentId", settle(st, st.byId("users", num(t.get("uid"))), os, str(t.get("payType"))));
                }
            }
            return true;
        }
        return false;
    }
}
