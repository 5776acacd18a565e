// Part of the backend stand-in (stubs/server): wallet, points, red packets, exchange codes, red-packet
// magic and coupons. Coupons and red packets (couponType REDBAG) share "coupons".
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static stubserver.State.fmt;
import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.str;
import static stubserver.State.yuan;

class WalletApi {
    static final long DAY = 24 * 3600 * 1000L;

    static void register(Map<String, StubServer.H> m) {
        m.put("wallet/info.json", WalletApi::walletInfo);
        m.put("wallet/balance/info.json", WalletApi::balanceInfo);
        m.put("parker/user/score/info.json", WalletApi::scoreInfo);
        m.put("wallet/redbag/list.json", WalletApi::redbagList);
        m.put("parker/activateValetCouPon2.json", WalletApi::activate);
        m.put("wallet/redbag/magic.json", WalletApi::magicInfo);
        m.put("wallet/redbag/magic/converter.json", WalletApi::magicConvert);
        m.put("uc/coupon/listCoupons.json", WalletApi::couponList);
        m.put("uc/coupon/xferOut.json", WalletApi::xferOut);
    }

    /** The user's coupons (red packets when redbag) in the given states, newest first; expired ones become DISABLED. */
    static List<Map<String, Object>> coupons(Req r, Map<String, Object> u, boolean redbag, List<String> states) {
        List<Map<String, Object>> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Object> c : r.st.where("coupons", "ownerId", num(u.get("id")))) {
            if ("VALID".equals(c.get("status")) && num(c.get("endValidityTime")) < now) {
                c.put("status", "DISABLED");
            }
            if ("REDBAG".equals(c.get("couponType")) == redbag && (states == null || states.contains(str(c.get("status"))))) {
                out.add(0, c);
            }
        }
        return out;
    }

    static Object walletInfo(Req r) {
        Map<String, Object> u = r.user();
        return m("balance", yuan(num(u.get("balance"))), "score", num(u.get("points")),
                "redbagNum", coupons(r, u, true, Arrays.asList("VALID")).size(),
                "couponNum", coupons(r, u, false, Arrays.asList("VALID", "BIND")).size());
    }

    static Object balanceInfo(Req r) {
        Map<String, Object> u = r.user();
        return m("availableBanace", yuan(num(u.get("balance"))), "balanceDetailUrl", r.st.h5("H5_YUE_MINGXI"),
                "qandaUrl", r.st.h5("H5_YUE_JIESHAO"));
    }

    static Object scoreInfo(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> g = r.st.grade(u);
        return m("iconUrl", "http://img-cdn.example/score/bg.png",
                "production", "您是<b>" + g.get("name") + "</b>，消费可获" + g.get("multiple") + "倍积分",
                "scoreDetailUrl", r.st.h5("H5_JIFEN_MINGXI"), "welfareUrl", r.st.h5("H5_JIFEN_FULI"),
                "scorerulUrl", r.st.h5("H5_JIFEN_GUIZE"), "currentScore", num(u.get("points")),
                "usedScore", num(u.get("usedPoints")));
    }

    /** orderBy "valid": usable packets; otherwise ("receiving") every packet received. */
    static Object redbagList(Req r) {
        Map<String, Object> u = r.user();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : r.page(coupons(r, u, true, "valid".equals(r.s("orderBy")) ? Arrays.asList("VALID") : null), "size", 10)) {
            String status = str(c.get("status"));
            out.add(m("id", num(c.get("id")), "facePrice", yuan(num(c.get("facePrice"))), "comment", str(c.get("description")),
                    "showCornerMark", System.currentTimeMillis() - num(c.get("bingeValidityTime")) < 3 * DAY,
                    "validUntil", "USED".equals(status) ? "已使用" : "DISABLED".equals(status) ? "已过期"
                            : "有效期至" + fmt(num(c.get("endValidityTime")), "yyyy-MM-dd")));
        }
        return m("objects", out);
    }

    /** An activation code of the data file adds its coupon or red packet, once. */
    static Object activate(Req r) {
        Map<String, Object> u = r.user();
        String code = r.s("shortCode");
        if (!code.matches("[A-Za-z0-9]{3,}")) {
            throw new Biz("请输入正确的兑换码");
        }
        Map<String, Object> t = null;
        for (Map<String, Object> row : r.st.list("activationCodes")) {
            if (code.equalsIgnoreCase(str(row.get("shortCode")))) {
                t = row;
            }
        }
        if (t == null) {
            throw new Biz("兑换码" + code + "不存在");
        }
        if (Boolean.TRUE.equals(t.get("used"))) {
            throw new Biz("兑换码" + code + "已被使用");
        }
        long now = System.currentTimeMillis();
        t.put("used", true);
        t.put("usedBy", num(u.get("id")));
        Map<String, Object> c = m("id", r.st.nextId(), "ownerId", num(u.get("id")), "couponType", t.get("couponType"),
                "couponName", t.get("couponName"), "facePrice", num(t.get("facePrice")), "status", "VALID",
                "source", "HASSIGN", "bingeValidityTime", now, "endValidityTime", now + num(t.get("days")) * DAY,
                "maxXferTimes", num(t.get("maxXferTimes")), "xferTimes", 0L, "shortCode", str(t.get("shortCode")),
                "description", "兑换码" + t.get("shortCode") + "兑换");
        if (t.get("goodsType") != null) {
            c.put("goodsType", t.get("goodsType"));
        }
        r.st.list("coupons").add(c);
        return view(c);
    }

    /** The month's conversions left: the grade's quota minus this month's magic log rows. */
    static long residue(Req r, Map<String, Object> u) {
        Calendar month = Calendar.getInstance();
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        long used = 0;
        for (Map<String, Object> log : r.st.where("walletLogs", "uid", num(u.get("id")))) {
            if (num(log.get("couponId")) > 0 && num(log.get("createTime")) >= month.getTimeInMillis()) {
                used++;
            }
        }
        return Math.max(0, num(r.st.grade(u).get("magic")) - used);
    }

    static Object magicInfo(Req r) {
        Map<String, Object> u = r.user();
        return m("residue", residue(r, u), "gradeName", str(r.st.grade(u).get("name")).replace("会员", ""));
    }

    /** A valid red packet becomes half its value of balance, within the month's quota. */
    static Object magicConvert(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> c = null;
        for (Map<String, Object> row : coupons(r, u, true, Arrays.asList("VALID"))) {
            if (num(row.get("id")) == r.l("couponId")) {
                c = row;
            }
        }
        if (c == null) {
            throw new Biz("该红包不可转换");
        }
        if (residue(r, u) <= 0) {
            throw new Biz("本月红包魔法次数已用完");
        }
        long amount = num(c.get("facePrice")) / 2, now = System.currentTimeMillis();
        c.put("status", "USED");
        c.put("updateTime", now);
        u.put("balance", num(u.get("balance")) + amount);
        r.st.list("walletLogs").add(m("id", r.st.nextId(), "uid", num(u.get("id")), "type", 2L, "amount", amount,
                "fundFlow", "IN", "couponId", num(c.get("id")), "description", "红包魔法：" + c.get("couponName"),
                "createTime", now));
        return yuan(num(c.get("facePrice"))) + "元红包已转换为" + yuan(amount) + "元余额";
    }

    static final Map<String, Object> TYPES = m("GOODS", "商品券", "PARKER", "代泊券", "TRANSFER", "接送券",
            "LOUNGE", "贵宾厅券", "VOUCHER", "代金券", "SERVICE_COUPON", "服务券", "REDBAG", "红包");

    /** A coupon row as the app's CouponListData. */
    static Map<String, Object> view(Map<String, Object> c) {
        long end = num(c.get("endValidityTime")), days = (end - System.currentTimeMillis()) / DAY;
        return m("id", num(c.get("id")), "ownerId", num(c.get("ownerId")), "couponType", c.get("couponType"),
                "couponTypeDisplay", str(TYPES.get(str(c.get("couponType")))), "couponName", str(c.get("couponName")),
                "couponNameExtra", "", "facePrice", num(c.get("facePrice")), "status", c.get("status"),
                "nameColor", "REDBAG".equals(c.get("couponType")) ? "#E5412F" : "#2E7BD6",
                "detailUrl", str(c.get("detailUrl")), "iconUrl", str(c.get("iconUrl")),
                "bingeValidityTime", num(c.get("bingeValidityTime")), "endValidityTime", end,
                "bingeValidityTimeDisplay", fmt(num(c.get("bingeValidityTime")), "yyyy.MM.dd"),
                "endValidityTimeDisplay", fmt(end, "yyyy.MM.dd"), "description", str(c.get("description")),
                "shortCode", str(c.get("shortCode")), "pointType", str(c.get("pointType")),
                "remainingDays", "VALID".equals(c.get("status")) && days >= 0 ? "还剩" + days + "天" : "",
                "maxXferTimes", num(c.get("maxXferTimes")), "xferTimes", num(c.get("xferTimes")),
                "vorderId", str(c.get("vorderId")));
    }

    static Object couponList(Req r) {
        Map<String, Object> u = r.user();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : r.page(coupons(r, u, false, Arrays.asList(r.s("statusList").split(","))), "size", 8)) {
            out.add(view(c));
        }
        return m("objects", out);
    }

    /** Moves a valid, transferable coupon to the user of another phone. */
    static Object xferOut(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> c = r.st.byId("coupons", r.l("couponId"));
        if (c == null || num(c.get("ownerId")) != num(u.get("id")) || !"VALID".equals(c.get("status"))
                || num(c.get("xferTimes")) >= num(c.get("maxXferTimes"))) {
            throw new Biz("该券不可转赠");
        }
        Map<String, Object> to = r.st.userByPhone(r.s("targetPhone"));
        if (to == null) {
            throw new Biz("手机号" + r.s("targetPhone") + "尚未注册");
        }
        if (to == u) {
            throw new Biz("不能转赠给自己");
        }
        c.put("ownerId", num(to.get("id")));
        c.put("xferTimes", num(c.get("xferTimes")) + 1);
        return "已转赠给" + r.s("targetPhone");
    }
}
