// Part of the backend stand-in (stubs/server): system notices, per-user messages and the latest
// message id.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.State.fmt;
import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.str;

class MessageApi {
    static void register(Map<String, StubServer.H> m) {
        m.put("parker/getValetActivityList.json", r -> page(r, r.st.list("sysMessages")));
        m.put("parker/getUserMessageList.json",
                r -> page(r, r.st.where("userMessages", "uid", num(r.user().get("id")))));
        m.put("parker/getLatestValetActivity.json", MessageApi::latestId);
    }

    /** Newest first, from row start, at most limit rows (10 when not given). */
    static Object page(Req r, List<Map<String, Object>> rows) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((Map<String, Object> x) -> num(x.get("createTime")))
                .thenComparingLong(x -> num(x.get("id"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : r.page(sorted, "limit", 10)) {
            out.add(m("id", x.get("id"), "type", num(x.get("type")), "title", str(x.get("title")),
                    "content", str(x.get("content")), "url", str(x.get("url")),
                    "createTimeDisplay", fmt(num(x.get("createTime")), "yyyy-MM-dd HH:mm")));
        }
        return out;
    }

    /** Id of the newest system message or of the caller's own messages, "0" when there is none. */
    static Object latestId(Req r) {
        List<Map<String, Object>> all = new ArrayList<>(r.st.list("sysMessages"));
        Map<String, Object> u = r.userOrNull();
        if (u != null) {
            all.addAll(r.st.where("userMessages", "uid", num(u.get("id"))));
        }
        long max = 0;
        for (Map<String, Object> msg : all) {
            max = Math.max(max, num(msg.get("id")));
        }
        return String.valueOf(max);
    }
}
