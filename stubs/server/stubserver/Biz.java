// Part of the backend stand-in (stubs/server): a refused call. Status 2000 (business rule) by
// default; also 4000 (bad token), 2020/2021 (SMS) and 2100 (version gate, data = update info).
package stubserver;

public class Biz extends RuntimeException {
    public final int status;
    public final Object data;

    public Biz(String message) {
        this(2000, message, null);
    }

    public Biz(int status, String message) {
        this(status, message, null);
    }

    public Biz(int status, String message, Object data) {
        super(message);
        this.status = status;
        this.data = data;
    }
}
