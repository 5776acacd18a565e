// Part of the backend stand-in (stubs/server): member detail, personal info, avatar and car,
// and the Qiniu calls the upload SDK makes (zone query, form upload, log).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.row;
import static stubserver.State.str;

/**
 * Serves the member, personal-info and car endpoints by reading and writing the caller's user row,
 * and imitates the Qiniu upload round trip. qiniuToken signs a prefix-scoped upload policy with
 * HMAC-SHA1, and qiniuUpload parses the multipart body, checks that token and stores the bytes in
 * the files map. savePortrait accepts only a URL whose path is already stored there, so the calls
 * must go token, then upload, then save.
 */
class ProfileApi {
    static void register(Map<String, StubServer.H> m) {
        m.put("parker/user/member/detail.json", ProfileApi::memberDetail);
        m.put("parker/user/personInfo.json", r -> personInfo(r, r.user()));
        m.put("parker/user/saveUserInfo.json", ProfileApi::saveUserInfo);
        m.put("parker/user/qiniu/token.json", ProfileApi::qiniuToken);
        m.put("parker/user/saveportraitUrl.json", ProfileApi::savePortrait);
        m.put("parker/getCarColorList.json", r -> r.st.list("colors"));
        m.put("parker/saveOrUpdateUserCar.json", ProfileApi::saveCar);
        // Qiniu: zone query (uc.qbox.me), form upload (POST / on the up host), upload log
        m.put("v2/query", ProfileApi::qiniuZone);
        m.put("", ProfileApi::qiniuUpload);
        m.put("log/3", r -> new StubServer.Raw(200, m()));
    }

    static Object memberDetail(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> g = r.st.grade(u), next = r.st.nextGrade(u);
        long score = num(u.get("gradeScore")), live = next == null ? 0 : num(next.get("minScore")) - score;
        Map<String, Object> car = CarApi.view(r, CarApi.userCar(r, u));
        return m("username", str(u.get("name")), "gender", gender(u), "ageGroup", str(u.get("ageBracket")),
                "phone", u.get("phone"), "portraitUrl", str(u.get("portraitUrl")),
                "carinfo", car == null ? "" : str(car.get("carBrand")).isEmpty() ? car.get("carNo") : car.get("carBrand"),
                "currentGrade", g.get("code"), "currentGradeName", g.get("name"),
                "nextGradeName", next == null ? "" : next.get("name"), "liveUpScore", live,
                "nextGradeScore", next == null ? 1 : num(next.get("minScore")) - num(g.get("minScore")),
                "production", next == null ? "" : live + "积分即可升级为" + next.get("name"));
    }

    static String gender(Map<String, Object> u) {
        long g = num(u.get("gender"));
        return g == 1 ? "男" : g == 2 ? "女" : "";
    }

    /** production: a prompt while nickname, gender or birthday is missing ("" when complete). */
    static Object personInfo(Req r, Map<String, Object> u) {
        boolean complete = !str(u.get("name")).isEmpty() && num(u.get("gender")) > 0 && num(u.get("birthday")) != 0;
        return m("name", str(u.get("name")), "gender", num(u.get("gender")), "brithday", num(u.get("birthday")),
                "ageBracket", str(u.get("ageBracket")), "production", complete ? "" : "完善昵称、性别和生日，享受更贴心的服务");
    }

    /** Fields sent empty stay as they were; the age bracket follows the birthday ("80后"). */
    static Object saveUserInfo(Req r) {
        Map<String, Object> u = r.user();
        String name = r.s("userName"), gender = r.s("userGender"), birthday = r.s("brithday");
        long birth = 0;
        if (!birthday.isEmpty()) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
                f.setLenient(false);
                birth = f.parse(birthday).getTime();
            } catch (Exception e) {
                throw new Biz("生日格式有误");
            }
        }
        if (!name.isEmpty()) {
            u.put("name", name);
        }
        if (!gender.isEmpty()) {
            u.put("gender", num(gender));
        }
        if (birth != 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(birth);
            u.put("birthday", birth);
            u.put("ageBracket", String.format("%02d后", c.get(Calendar.YEAR) % 100 / 10 * 10));
        }
        return personInfo(r, u);
    }

    // ---- avatar and Qiniu ----

    static Map<String, Object> qiniu(Req r) {
        return r.st.map("qiniu");
    }

    static String sign(Req r, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(str(qiniu(r).get("secretKey")).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** An upload token for keys under user/<uid>/ in the avatar bucket, valid ttlSeconds. */
    static Object qiniuToken(Req r) {
        Map<String, Object> u = r.user();
        String policy = StubServer.GSON.toJson(m("scope", qiniu(r).get("bucket") + ":user/" + num(u.get("id")) + "/",
                "isPrefixalScope", 1, "deadline", System.currentTimeMillis() / 1000 + num(qiniu(r).get("ttlSeconds"))));
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return qiniu(r).get("accessKey") + ":" + sign(r, encoded) + ":" + encoded;
    }

    static Object qiniuZone(Req r) {
        if (!r.s("ak").equals(qiniu(r).get("accessKey")) || !r.s("bucket").equals(qiniu(r).get("bucket"))) {
            return new StubServer.Raw(631, m("error", "no such bucket"));
        }
        return new StubServer.Raw(200, m("ttl", 86400, "up", m("acc", m("main", new String[] {"upload.qiniup.com"}),
                "src", m("main", new String[] {"up.qiniup.com"}), "old_acc", m("main", new String[] {"upload.qbox.me"}),
                "old_src", m("main", new String[] {"up.qbox.me"}))));
    }

    /** Form upload: checks the token (signature, deadline, key within scope) and keeps the file for GET /<key>. */
    static Object qiniuUpload(Req r) {
        Map<String, String> f = new HashMap<>();
        byte[] file = multipart(r, f);
        String[] t = f.containsKey("token") ? f.get("token").split(":") : new String[0];
        if (t.length != 3 || !t[0].equals(qiniu(r).get("accessKey")) || !t[1].equals(sign(r, t[2]))) {
            return new StubServer.Raw(401, m("error", "bad token"));
        }
        Map<String, Object> policy = row(StubServer.GSON.fromJson(
                new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8), Map.class));
        String key = str(f.get("key")), scope = str(policy.get("scope")).split(":", 2)[1];
        if (num(policy.get("deadline")) < System.currentTimeMillis() / 1000) {
            return new StubServer.Raw(401, m("error", "expired token"));
        }
        if (!key.startsWith(scope) || file == null || file.length == 0) {
            return new StubServer.Raw(403, m("error", "key doesn't match with scope"));
        }
        r.st.map("files").put("/" + key, file);
        // The hash is the hex of Java's Arrays.hashCode of the bytes, unlike Qiniu, which returns
        // the file's etag, a URL-safe Base64 string derived from SHA-1.
        return new StubServer.Raw(200, m("key", key, "hash", Integer.toHexString(java.util.Arrays.hashCode(file))));
    }

    /** The fields of a multipart/form-data body into f; returns the bytes of the file part. */
    static byte[] multipart(Req r, Map<String, String> f) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(str(r.headers.getFirst("Content-Type")));
        if (!b.find()) {
            return null;
        }
        byte[] file = null;
        // ISO-8859-1 keeps one char per byte, so the file part converts back unchanged
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                f.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Only a picture uploaded under the user's own folder becomes the avatar. */
    static Object savePortrait(Req r) {
        Map<String, Object> u = r.user();
        String url = r.s("protrailtUrl"), prefix = str(qiniu(r).get("domain")) + "user/" + num(u.get("id")) + "/";
        if (!url.startsWith(prefix) || !r.st.map("files").containsKey(url.substring(prefix.indexOf("/user/")))) {
            throw new Biz("头像图片不存在，请重新上传");
        }
        u.put("portraitUrl", url);
        return "头像保存成功";
    }

    // ---- car ----

    static final Pattern PLATE = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,6}$");

    /** Adds or updates the user's one car; the plate is the region's character + letter + 5-6 characters. */
    static Object saveCar(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> abb = r.st.byId("plateAbbreviations", r.l("carNoAbbId"));
        String carNo = r.s("carNo").toUpperCase();
        if (abb == null || !carNo.startsWith(str(abb.get("name"))) || !PLATE.matcher(carNo.substring(1)).matches()) {
            throw new Biz("请输入有效的车牌号");
        }
        Map<String, Object> car = CarApi.userCar(r, u);
        if (car == null) {
            car = m("id", r.st.nextId(), "uid", num(u.get("id")));
            r.st.list("userCars").add(car);
        }
        car.put("carNoAbbId", r.l("carNoAbbId"));
        car.put("carNo", carNo);
        for (String k : new String[] {"carBrandId", "carColorId"}) {
            if (!r.s(k).isEmpty()) {
                car.put(k, r.l(k));
            }
        }
        if (r.l("purchaseYear") > 0) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set((int) r.l("purchaseYear"), Calendar.JANUARY, 1);
            car.put("purchaseYear", c.getTimeInMillis());
        }
        return "保存成功";
    }
}
