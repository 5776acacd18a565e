// Part of the backend stand-in (stubs/server): splash, config, home and user-info calls.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.State.fmt;
import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.str;
import static stubserver.State.yuan;

/**
 * Answers the splash, config, home and user-info calls from the State tables. nearestCity picks
 * the city with the smallest squared distance, with longitude differences scaled by the cosine of
 * latitude. cityByLonAndLat and baiduAddress both use nearestCity, and itinerary reuses
 * BookingApi.active.
 */
class HomeApi {
    static void register(Map<String, StubServer.H> m) {
        m.put("advice/getActiveAdvice.json", r -> r.st.list("ads"));
        m.put("sys/getAllH5Url.json", HomeApi::h5Urls);
        m.put("parker/user/getVersion.json", r -> r.st.get("appVersion"));
        m.put("parker/user/checkToken.json", HomeApi::checkToken);
        m.put("sys/deviceInfo.json", HomeApi::deviceInfo);
        m.put("parker/user/getHomeBannerList.json", HomeApi::banners);
        m.put("v4/index/getCityByLonAndLat.json", HomeApi::cityByLonAndLat);
        m.put("v4/index/itinerary.json", HomeApi::itinerary);
        m.put("parker/user/info.json", HomeApi::userInfo);
        m.put("v4/index/loadTradeArea.json", HomeApi::tradeAreas);
    }

    static Object h5Urls(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : r.st.map("h5").entrySet()) {
            out.add(m("h5_key", e.getKey(), "h5_url", e.getValue()));
        }
        return out;
    }

    /** checkResult false (not 4000) for a bad token: a 4000 would open login over the splash. */
    static Object checkToken(Req r) {
        Map<String, Object> u = r.userOrNull();
        return m("checkResult", u != null, "deviceId", u == null ? "" : str(u.get("deviceId")));
    }

    static Object deviceInfo(Req r) {
        Map<String, Object> report = m("time", System.currentTimeMillis());
        report.putAll(r.p);
        report.remove("token");
        r.st.list("deviceReports").add(report);
        return true;
    }

    static Object banners(Req r) {
        r.version = (int) num(r.st.get("bannerVersion"));
        return r.st.list("banners");
    }

    /** The data file's city nearest to the posted point. */
    static Object cityByLonAndLat(Req r) {
        Map<String, Object> c = nearestCity(r.st, r.s("lat"), r.s("lon"));
        if (c == null) {
            throw new Biz(r.st.list("cities").isEmpty() ? "暂无开通服务的城市" : "定位信息有误，请重新定位");
        }
        return m("id", c.get("id"), "cityName", c.get("cityName"));
    }

    /** The city's first two trade areas (home has room for two tiles), haveMore when it has others. */
    static Object tradeAreas(Req r) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> all = r.st.where("tradeAreas", "cityId", r.l("cityId"));
        for (Map<String, Object> t : all.subList(0, Math.min(2, all.size()))) {
            out.add(m("logoUrl", t.get("logoUrl"), "pointName", t.get("pointName"), "pointType", str(t.get("pointType")),
                    "activeUrl", t.get("activeUrl")));
        }
        return m("objects", out, "haveMore", all.size() > 2);
    }

    /** Baidu's reverse geocoding (GET api.map.baidu.com/reverse_geocoding/v3/?location=lat,lng): the nearest city. */
    static Object baiduAddress(State st, String location) {
        String[] ll = String.valueOf(location).split(",");
        Map<String, Object> c = ll.length == 2 ? nearestCity(st, ll[0], ll[1]) : null;
        if (c == null) {
            return m("status", 2, "message", "Parameter Invalid");
        }
        return m("status", 0, "result", m("location", m("lat", ll[0], "lng", ll[1]),
                "formatted_address", c.get("cityName"),
                "addressComponent", m("country", "中国", "city", c.get("cityName"))));
    }

    /** Null when the point is not a number or there is no city. */
    static Map<String, Object> nearestCity(State st, String latText, String lonText) {
        double lat, lon;
        try {
            lat = Double.parseDouble(latText);
            lon = Double.parseDouble(lonText);
        } catch (NumberFormatException e) {
            return null;
        }
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (Map<String, Object> c : st.list("cities")) {
            double dy = lat - ((Number) c.get("lat")).doubleValue();
            double dx = (lon - ((Number) c.get("lon")).doubleValue()) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = c;
            }
        }
        return best;
    }

    /** The user's ongoing reservation (BookingApi.active), if any. */
    static Object itinerary(Req r) {
        Map<String, Object> v = BookingApi.active(r, r.user());
        if (v == null) {
            return m("haveRoute", false, "emphasisWord", "", "itinerary", "", "orderId", "", "pointType", "");
        }
        Map<String, Object> point = r.st.byId("valetPoints", num(v.get("inValetId")));
        String status = State.VSTATUS[(int) num(v.get("status")) + 1];
        String text = "您预约的" + (point == null ? "" : str(point.get("pointName")))
                + ("PARK".equals(v.get("orderType")) ? "自助停车" : "代客泊车") + "：" + status
                + "，" + fmt(num(v.get("inPlanTime")), "MM-dd HH:mm") + " 交车";
        return m("haveRoute", true, "emphasisWord", status, "itinerary", text, "orderId", str(v.get("id")),
                "pointType", point == null ? "T" : str(point.get("pointType")));
    }

    static Object userInfo(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> g = r.st.grade(u), next = r.st.nextGrade(u);
        String tip = next == null ? "您已是最高等级会员"
                : "再累计" + (num(next.get("minScore")) - num(u.get("gradeScore"))) + "积分升级为" + next.get("name");
        return m("name", str(u.get("name")), "phone", u.get("phone"), "production", tip,
                "portraitUrl", str(u.get("portraitUrl")), "memberName", g.get("name"), "currentGrade", g.get("code"),
                "enabilescore", num(u.get("points")), "walletBalanceDisplay", yuan(num(u.get("balance"))),
                "memberDetailUrl", r.st.h5("H5_DENGJI_JIESHAO"), "memberplan", r.st.h5("H5_DENGJI_TEQUAN_JIESHAO"),
                "memberwelfare", r.st.h5("H5_MEMBER_WELFARE"), "magicStone", str(g.get("magic")),
                "scoreMultiple", str(g.get("multiple")), "privilege", str(g.get("privilege")));
    }
}
