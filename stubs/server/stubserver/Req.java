// Part of the backend stand-in (stubs/server): one API request, its form fields and its user.
package stubserver;

import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.List;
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

    /** The caller's row of list k with this id (its uid is the caller's), else "订单不存在". */
    public Map<String, Object> own(String k, long id) {
        Map<String, Object> row = st.byId(k, id);
        if (row == null || State.num(row.get("uid")) != State.num(user().get("id"))) {
            throw new Biz("订单不存在");
        }
        return row;
    }

    /** Rows start..start+size of the list; size is the field sizeKey, dflt when missing or not positive. */
    public <T> List<T> page(List<T> all, String sizeKey, long dflt) {
        int start = (int) Math.min(all.size(), Math.max(0, l("start")));
        long size = l(sizeKey) > 0 ? l(sizeKey) : dflt;
        return new ArrayList<>(all.subList(start, (int) Math.min(all.size(), start + size)));
    }
}
