// Part of the backend stand-in (stubs/server): SMS login and device id.
package stubserver;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.row;
import static stubserver.State.str;

class AuthApi {
    static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, StubServer.H> m) {
        m.put("parker/prepareSms.json", AuthApi::prepareSms);
        m.put("parker/getSmsValicationCode.json", AuthApi::smsCode);
        m.put("parker/doLogin.json", AuthApi::login);
        m.put("parker/user/updateDeviceId.json", AuthApi::updateDeviceId);
    }

    /** Marks the device as prepared: the precondition for sending it an SMS code. */
    static Object prepareSms(Req r) {
        if (r.s("deviceId").isEmpty()) {
            throw new Biz("设备标识为空");
        }
        r.st.map("devices").put(r.s("deviceId"), System.currentTimeMillis());
        return "prepared";
    }

    /** Issues a fresh 4-digit code for the phone and "sends" it (prints it, as the SMS gateway would). */
    static Object smsCode(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) {
            // 2021: the app toasts it and re-enables the button (a 2000 would reach it silently)
            throw new Biz(2021, "请输入正确的手机号");
        }
        if (!r.st.map("devices").containsKey(r.s("deviceId"))) {
            throw new Biz(2020, "请求已失效，请重试");
        }
        Map<String, Object> last = row(r.st.map("sms").get(phone));
        long now = System.currentTimeMillis();
        if (last != null && now - num(last.get("time")) < num(r.st.map("smsRules").get("intervalMs"))) {
            throw new Biz(2021, "验证码发送过于频繁，请稍后再试");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        r.st.map("sms").put(phone, m("code", code, "time", now, "used", false, "deviceId", r.s("deviceId")));
        System.out.println("SMS " + phone + ": " + code);
        return "验证码已发送";
    }

    /** Accepts only the last code issued for the phone, once; creates the user on first login. */
    static Object login(Req r) {
        String phone = r.s("phone");
        Map<String, Object> sms = row(r.st.map("sms").get(phone));
        if (sms == null || !r.s("code").equals(sms.get("code"))) {
            throw new Biz("验证码错误");
        }
        if (Boolean.TRUE.equals(sms.get("used"))) {
            throw new Biz("验证码已使用，请重新获取");
        }
        if (System.currentTimeMillis() - num(sms.get("time")) > num(r.st.map("smsRules").get("ttlMs"))) {
            throw new Biz("验证码已过期，请重新获取");
        }
        sms.put("used", true);
        Map<String, Object> u = r.st.userByPhone(phone);
        if (u == null) {
            u = r.st.newUser(phone);
        }
        String previousDevice = str(u.get("deviceId"));
        u.put("deviceId", r.s("deviceId"));
        // one session per user: the new token replaces the old ones
        long uid = num(u.get("id"));
        for (Iterator<Object> it = r.st.map("tokens").values().iterator(); it.hasNext(); ) {
            if (num(it.next()) == uid) {
                it.remove();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        r.st.map("tokens").put(token, uid);
        return m("token", token, "id", uid, "user", m("deviceId", previousDevice));
    }

    static Object updateDeviceId(Req r) {
        Map<String, Object> u = r.user();
        if (r.s("deviceId").isEmpty()) {
            throw new Biz("设备标识为空");
        }
        u.put("deviceId", r.s("deviceId"));
        r.st.list("deviceReports").add(m("time", System.currentTimeMillis(), "uid", r.s("uid"), "deviceId", r.s("deviceId")));
        return true;
    }
}
