// Part of the backend stand-in (stubs/server): car reference lists and the user's car.
package stubserver;

import java.util.List;
import java.util.Map;

import static stubserver.State.m;
import static stubserver.State.num;
import static stubserver.State.str;

class CarApi {
    static void register(Map<String, StubServer.H> m) {
        m.put("parker/getCarNoAbbreviationList.json", r -> r.st.list("plateAbbreviations"));
        m.put("parker/getAllValidCarBrandList.json", r -> r.st.list("brands"));
        m.put("parker/getUserCar.json", CarApi::getUserCar);
    }

    /** The user's car row, or null. */
    static Map<String, Object> userCar(Req r, Map<String, Object> u) {
        List<Map<String, Object>> cars = r.st.where("userCars", "uid", num(u.get("id")));
        return cars.isEmpty() ? null : cars.get(0);
    }

    /** The car row with its brand and colour names (UserCarInfo); null for none. */
    static Map<String, Object> view(Req r, Map<String, Object> car) {
        if (car == null) {
            return null;
        }
        Map<String, Object> brand = r.st.byId("brands", num(car.get("carBrandId")));
        Map<String, Object> color = r.st.byId("colors", num(car.get("carColorId")));
        Map<String, Object> v = m("carBrand", brand == null ? "" : str(brand.get("name")),
                "carColor", color == null ? "" : str(color.get("name")));
        v.putAll(car);
        return v;
    }

    static Object getUserCar(Req r) {
        return m("userCar", view(r, userCar(r, r.user())), "yearsAago", 10);
    }
}
