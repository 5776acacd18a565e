// Part of the backend stand-in (stubs/server): one API request, its form fields and its user.
package stubserver;

import com.sun.net.httpserver.Headers;

import java.util.Map;

public class Req {
    public final State st;
    public final String path;
    /** Query and form fields (the app adds channel, versionCode, uid and token to every call). */
    public final Map<String, String> p;
    public final Headers headers;
    public final byte[] body;
    /** The envelope's "version" (the banner list uses it). */
    public int version;

    Req(State st, String path, Map<String, String> p, Headers headers, byte[] body) {
        this.st = st;
        this.path = path;
        this.p = p;
        this.headers = headers;
        this.body = body;
    }

    /** A field, trimmed; "" when missing. */
    public String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    /** A whole-number field; 0 when missing or not a number. */
    public long l(String k) {
        return State.num(s(k));
    }

    /** The caller's user, or null when the token/uid pair is missing or unknown. */
    public Map<String, Object> userOrNull() {
        String t = s("token");
        Object uid = t.isEmpty() || "null".equals(t) ? null : st.map("tokens").get(t);
        return uid == null || State.num(uid) != l("uid") ? null : st.byId("users", State.num(uid));
    }

    /** The caller's user; status 4000 (app logs out) when not logged in. */
    public Map<String, Object> user() {
        Map<String, Object> u = userOrNull();
        if (u == null) {
            throw new Biz(4000, "登录已失效，请重新登录");
        }
        return u;
    }
}
