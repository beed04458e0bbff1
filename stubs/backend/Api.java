// Rules and in-memory state behind BackendServer's routes (the app's REST backend, the push
// service's notifications and the attribution service's init). Called under the server's lock.
// Reply shapes follow the app's response model classes: user ids are strings, other ids integers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Api {

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Req {
        final String[] params;
        final JsonObject body;
        final User user;

        Req(String[] params, JsonObject body, User user) {
            this.params = params;
            this.body = body;
            this.user = user;
        }
    }

    static final class User { int id, detailId; String token, email, password, name, avatarUrl, onesignalId; }

    static final class Circle { int id, codeId; String name, code, codeAssignedAt; final List<Member> members = new ArrayList<>(); }

    static final class Member { int id; User user; String type; boolean deleted; }

    static final class Place { int id, type; Circle circle; String name, address; double latitude, longitude, radius; boolean deleted; }

    /** kind "drive" (per circle member) or "place" (per place and circle member), as the viewer set it. */
    static final class Setting { int id; String kind; Circle circle; Place place; User viewer, user; boolean willNotify, notifyOnArrival, notifyOnLeave; }

    static final class Visit { int id; User user; String type, startedAt, finishedAt, highestSpeed; Double latitude, longitude; Place place; }

    private static final String[] PLACE_TYPES = {"house", "work", "other", "school"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, Circle> circles = new LinkedHashMap<>();
    private final Map<Integer, Place> places = new LinkedHashMap<>();
    private final Map<Integer, Setting> settings = new LinkedHashMap<>();
    private final List<Visit> visits = new ArrayList<>();
    private final List<JsonObject> sosRequests = new ArrayList<>();

    User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---- users ----

    JsonElement signup(Req q) {
        String email = str(q.body, "email"), password = str(q.body, "password"), deviceId = str(q.body, "onesignalId");
        User found = null;
        if (email != null || password != null) {
            if (blank(email) || blank(password)) throw new Fail(400, "Email and password are required");
            String key = email.trim().toLowerCase(Locale.ROOT);
            for (User u : users.values()) if (key.equals(u.email)) found = u;
            if (found == null) {
                found = newUser();
                found.email = key;
                found.password = password;
            } else if (!password.equals(found.password)) {
                throw new Fail(401, "Wrong email or password");
            }
        } else if (!blank(deviceId)) {
            for (User u : users.values()) if (deviceId.equals(u.onesignalId)) found = u;
            if (found == null) {
                found = newUser();
                found.onesignalId = deviceId;
            }
        } else {
            throw new Fail(400, "Email and password, or a device id, are required");
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", found.token);
        data.add("user", user(found));
        return data;
    }

    JsonElement myUser(Req q) {
        return wrap("user", user(q.user));
    }

    JsonElement updateUser(Req q) {
        String email = str(q.body, "email");
        if (email != null) {
            email = email.trim().toLowerCase(Locale.ROOT);
            if (blank(email)) throw new Fail(400, "Email must not be empty");
            for (User u : users.values()) if (u != q.user && email.equals(u.email)) throw new Fail(400, "Email already in use");
            q.user.email = email;
        }
        if (str(q.body, "name") != null) q.user.name = str(q.body, "name");
        if (str(q.body, "avatarUrl") != null) q.user.avatarUrl = str(q.body, "avatarUrl");
        return wrap("user", user(q.user));
    }

    JsonElement changePassword(Req q) {
        String old = str(q.body, "oldPassword"), fresh = str(q.body, "newPassword"), confirm = str(q.body, "confirmNewPassword");
        if (old == null || !old.equals(q.user.password)) throw new Fail(400, "The old password is wrong");
        if (blank(fresh) || !fresh.equals(confirm)) throw new Fail(400, "The new password and its confirmation differ");
        q.user.password = fresh;
        return wrap("user", user(q.user));
    }

    JsonElement forgotPassword(Req q) {
        String email = str(q.body, "email");
        User found = null;
        if (email != null) for (User u : users.values()) if (email.trim().equalsIgnoreCase(String.valueOf(u.email))) found = u;
        if (found == null) throw new Fail(404, "No account with this email");
        found.password = randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
        JsonObject data = new JsonObject();
        data.addProperty("password", found.password);
        return data;
    }

    /** The account, its token and its circle memberships go; the same email or device id signs up anew. */
    JsonElement deleteUser(Req q) {
        users.remove(q.user.id);
        tokens.remove(q.user.token);
        for (Circle c : circles.values()) c.members.removeIf(m -> m.user == q.user);
        settings.values().removeIf(s -> s.viewer == q.user || s.user == q.user);
        return wrap("user", user(q.user));
    }

    // ---- circles ----

    JsonElement createCircle(Req q) {
        String name = str(q.body, "name");
        if (blank(name)) throw new Fail(400, "A circle name is required");
        Circle c = new Circle();
        c.id = nextId("circle");
        c.name = name.trim();
        do c.code = randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZ", 6); while (circleByCode(c.code) != null);
        c.codeId = nextId("code");
        c.codeAssignedAt = LocalDateTime.now().format(TIME);
        addMember(c, q.user, "owner");
        circles.put(c.id, c);
        return wrap("circle", circle(c));
    }

    JsonElement joinCircle(Req q) {
        String code = str(q.body, "code");
        Circle c = code == null ? null : circleByCode(code.trim().toUpperCase(Locale.ROOT));
        if (c == null) throw new Fail(404, "No circle has this code");
        if (member(c, q.user) == null) addMember(c, q.user, "member");
        return wrap("circle", circle(c));
    }

    JsonElement listCircles(Req q) {
        JsonArray list = new JsonArray();
        for (Circle c : circles.values()) if (member(c, q.user) != null) list.add(circle(c));
        return wrap("circles", list);
    }

    JsonElement circleDetail(Req q) {
        return wrap("circle", circle(myCircle(q, q.params[0])));
    }

    JsonElement updateCircle(Req q) {
        Circle c = myCircle(q, q.params[0]);
        String name = str(q.body, "name");
        if (blank(name)) throw new Fail(400, "A circle name is required");
        c.name = name.trim();
        return wrap("circle", circle(c));
    }

    JsonElement deleteCircle(Req q) {
        Circle c = myCircle(q, q.params[0]);
        if (!"owner".equals(member(c, q.user).type)) throw new Fail(403, "Only the circle's owner can delete it");
        circles.remove(c.id);
        places.values().removeIf(p -> p.circle == c);
        settings.values().removeIf(s -> s.circle == c);
        return wrap("circle", circle(c));
    }

    JsonElement deleteMember(Req q) {
        int memberId = id(q.params[0]);
        for (Circle c : circles.values()) {
            for (Member m : c.members) {
                if (m.id != memberId) continue;
                Member me = member(c, q.user);
                if (me == null || (me != m && !"owner".equals(me.type))) throw new Fail(403, "Only the owner can remove other members");
                if ("owner".equals(m.type)) throw new Fail(400, "The owner cannot be removed from the circle");
                c.members.remove(m);
                m.deleted = true;
                return wrap("circlePeople", member(m));
            }
        }
        throw new Fail(404, "No such circle member");
    }

    JsonElement requestSos(Req q) {
        Circle c = myCircle(q, q.params[0]);
        String ids = str(q.body, "peopleList");
        if (blank(ids)) throw new Fail(400, "No recipients given");
        JsonObject sos = new JsonObject();
        sos.addProperty("id", nextId("sos"));
        sos.addProperty("circleId", c.id);
        sos.addProperty("peopleList", ids);
        sos.add("createdBy", user(q.user));
        sosRequests.add(sos);
        return wrap("sosMessage", sos);
    }

    // ---- drive settings ----

    JsonElement driveSettings(Req q) {
        Circle c = myCircle(q, q.params[0]);
        JsonArray list = new JsonArray();
        for (Member m : c.members) list.add(setting(settingFor("drive", c, null, q.user, m.user)));
        return wrap("settings", list);
    }

    JsonElement updateDriveSetting(Req q) {
        Setting s = settings.get(id(q.params[0]));
        if (s == null || !s.kind.equals("drive")) throw new Fail(404, "No such setting");
        if (s.viewer != q.user || member(s.circle, q.user) == null) throw new Fail(403, "Not your setting");
        Boolean willNotify = flag(q.body, "willNotify");
        if (willNotify == null) throw new Fail(400, "willNotify is required");
        s.willNotify = willNotify;
        return wrap("setting", setting(s));
    }

    // ---- places ----

    JsonElement createPlace(Req q) {
        String circleId = str(q.body, "circleId");
        if (circleId == null) throw new Fail(400, "circleId is required");
        Circle c = myCircle(q, circleId);
        Double type = num(q.body, "placeType"), lat = num(q.body, "latitude"), lng = num(q.body, "longitude"),
                radius = num(q.body, "radiusInMeters");
        String name = str(q.body, "name");
        if (blank(name)) throw new Fail(400, "A place name is required");
        if (type == null || type < 1 || type > PLACE_TYPES.length) throw new Fail(400, "placeType must be 1 to 4");
        if (lat == null || lng == null) throw new Fail(400, "latitude and longitude are required");
        if (radius == null || radius <= 0) throw new Fail(400, "radiusInMeters must be positive");
        Place p = new Place();
        p.id = nextId("place");
        p.circle = c;
        p.type = type.intValue();
        p.name = name.trim();
        p.address = str(q.body, "address");
        p.latitude = lat;
        p.longitude = lng;
        p.radius = radius;
        places.put(p.id, p);
        return wrap("place", place(p));
    }

    JsonElement circlePlaces(Req q) {
        Circle c = myCircle(q, q.params[0]);
        JsonArray list = new JsonArray();
        for (Place p : places.values()) if (p.circle == c) list.add(place(p));
        return wrap("places", list);
    }

    JsonElement placeDetail(Req q) {
        Place p = myPlace(q);
        JsonArray list = new JsonArray();
        for (Member m : p.circle.members) list.add(setting(settingFor("place", p.circle, p, q.user, m.user)));
        JsonObject data = wrap("placeSettings", list);
        data.add("place", place(p));
        return data;
    }

    JsonElement updatePlaceSetting(Req q) {
        Setting s = settings.get(id(q.params[0]));
        if (s == null || !s.kind.equals("place")) throw new Fail(404, "No such place setting");
        if (s.viewer != q.user || member(s.circle, q.user) == null) throw new Fail(403, "Not your setting");
        Boolean arrival = flag(q.body, "notifyOnArrival"), leave = flag(q.body, "notifyOnLeave");
        if (arrival != null) s.notifyOnArrival = arrival;
        if (leave != null) s.notifyOnLeave = leave;
        return wrap("circlePlaceSetting", setting(s));
    }

    JsonElement updatePlace(Req q) {
        Place p = myPlace(q);
        String name = str(q.body, "name");
        Double radius = num(q.body, "radiusInMeters");
        if (name != null && blank(name)) throw new Fail(400, "A place name must not be empty");
        if (radius != null && radius <= 0) throw new Fail(400, "radiusInMeters must be positive");
        if (name != null) p.name = name.trim();
        if (radius != null) p.radius = radius;
        return wrap("place", place(p));
    }

    JsonElement deletePlace(Req q) {
        Place p = myPlace(q);
        places.remove(p.id);
        settings.values().removeIf(s -> s.place == p);
        p.deleted = true;
        return wrap("place", place(p));
    }

    // ---- place history ----

    JsonElement saveHistory(Req q) {
        Visit v = new Visit();
        v.type = str(q.body, "type");
        if (blank(v.type)) throw new Fail(400, "type is required");
        v.id = nextId("visit");
        v.user = q.user;
        v.startedAt = str(q.body, "startedAt");
        v.finishedAt = str(q.body, "finishedAt");
        v.highestSpeed = str(q.body, "highestSpeed");
        v.latitude = num(q.body, "latitude");
        v.longitude = num(q.body, "longitude");
        if (v.latitude != null && v.longitude != null) {
            for (Place p : places.values()) {
                if (member(p.circle, q.user) != null && metres(p.latitude, p.longitude, v.latitude, v.longitude) <= p.radius) {
                    v.place = p;
                    break;
                }
            }
        }
        visits.add(v);
        return wrap("circlePlaceHistory", visit(v));
    }

    JsonElement listHistory(Req q) {
        User u = users.get(id(q.params[0]));
        if (u == null) throw new Fail(404, "No such user");
        boolean shared = u == q.user;
        for (Circle c : circles.values()) shared |= member(c, u) != null && member(c, q.user) != null;
        if (!shared) throw new Fail(403, "This user shares no circle with you");
        JsonArray list = new JsonArray();
        for (Visit v : visits) if (v.user == u) list.add(visit(v));
        return wrap("placeList", list);
    }

    // ---- push service and attribution service ----

    JsonElement sendNotification(Req q) {
        // Unlike the push service, this sends nothing to any device. It checks only app_id, and it
        // replies with a random id and a recipients count that is simply the length of
        // include_player_ids, without checking those ids.
        if (blank(str(q.body, "app_id"))) throw new Fail(400, "app_id is required");
        JsonElement ids = q.body.get("include_player_ids");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", UUID.randomUUID().toString());
        reply.addProperty("recipients", ids != null && ids.isJsonArray() ? ids.getAsJsonArray().size() : 0);
        reply.add("external_id", null);
        return reply;
    }

    JsonElement attributionInit(Req q) {
        if (blank(str(q.body, "user_id"))) throw new Fail(400, "user_id is required");
        return q.body.deepCopy();
    }

    // ---- reply shapes ----

    private static JsonObject user(User u) {
        JsonObject detail = new JsonObject();
        detail.addProperty("id", u.detailId);
        detail.addProperty("locationEnabled", true);
        detail.addProperty("onesignalId", u.onesignalId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("avatarUrl", u.avatarUrl);
        o.addProperty("premiumStatus", false);
        o.add("premiumExpire", null);
        o.add("userDetail", detail);
        return o;
    }

    private static JsonObject member(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("isDeleted", m.deleted);
        o.addProperty("userType", m.type);
        o.add("user", user(m.user));
        return o;
    }

    private static JsonObject circle(Circle c) {
        JsonObject pool = new JsonObject();
        pool.addProperty("id", c.codeId);
        pool.addProperty("code", c.code);
        pool.addProperty("assignedAt", c.codeAssignedAt);
        pool.add("expiresAt", null);
        JsonArray people = new JsonArray();
        for (Member m : c.members) people.add(member(m));
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("peopleCount", c.members.size());
        o.add("circleCodePool", pool);
        o.add("circlePeople", people);
        return o;
    }

    private static JsonObject placeType(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", PLACE_TYPES[id - 1]);
        return o;
    }

    private static JsonObject place(Place p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("address", p.address);
        o.addProperty("latitude", p.latitude);
        o.addProperty("longitude", p.longitude);
        o.addProperty("radiusInMeters", p.radius);
        o.addProperty("isDeleted", p.deleted);
        o.add("placeType", placeType(p.type));
        o.add("circle", circle(p.circle));
        return o;
    }

    private static JsonObject setting(Setting s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        if (s.place == null) {
            o.addProperty("willNotify", s.willNotify);
        } else {
            o.addProperty("notifyOnArrival", s.notifyOnArrival);
            o.addProperty("notifyOnLeave", s.notifyOnLeave);
        }
        o.add("relatedUser", user(s.user));
        return o;
    }

    private static JsonObject visit(Visit v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("type", v.type);
        o.addProperty("startedAt", v.startedAt);
        o.addProperty("finishedAt", v.finishedAt);
        o.addProperty("latitude", v.latitude);
        o.addProperty("longitude", v.longitude);
        o.addProperty("highestSpeed", v.highestSpeed);
        o.add("relatedPlace", v.place == null ? null : place(v.place));
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ---- helpers ----

    private User newUser() {
        User u = new User();
        u.id = nextId("user");
        u.detailId = nextId("userDetail");
        u.token = UUID.randomUUID().toString();
        users.put(u.id, u);
        tokens.put(u.token, u);
        return u;
    }

    private void addMember(Circle c, User u, String type) {
        Member m = new Member();
        m.id = nextId("member");
        m.user = u;
        m.type = type;
        c.members.add(m);
    }

    private static Member member(Circle c, User u) {
        for (Member m : c.members) if (m.user == u) return m;
        return null;
    }

    private Circle circleByCode(String code) {
        for (Circle c : circles.values()) if (c.code.equals(code)) return c;
        return null;
    }

    /** The circle with this id, which the caller must belong to. */
    private Circle myCircle(Req q, String circleId) {
        Circle c = circles.get(id(circleId));
        if (c == null) throw new Fail(404, "No such circle");
        if (member(c, q.user) == null) throw new Fail(403, "Not a member of this circle");
        return c;
    }

    private Place myPlace(Req q) {
        Place p = places.get(id(q.params[0]));
        if (p == null) throw new Fail(404, "No such place");
        if (member(p.circle, q.user) == null) throw new Fail(403, "Not a member of this place's circle");
        return p;
    }

    /** The viewer's setting of this kind about member u, made (notifications off) the first time it is asked for. */
    private Setting settingFor(String kind, Circle c, Place p, User viewer, User u) {
        for (Setting s : settings.values()) {
            if (s.kind.equals(kind) && s.circle == c && s.place == p && s.viewer == viewer && s.user == u) return s;
        }
        Setting s = new Setting();
        s.id = nextId("setting");
        s.kind = kind;
        s.circle = c;
        s.place = p;
        s.viewer = viewer;
        s.user = u;
        settings.put(s.id, s);
        return s;
    }

    private int nextId(String kind) {
        return lastIds.merge(kind, 1, Integer::sum);
    }

    private String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static int id(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw new Fail(404, "No such id: " + text);
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new Fail(400, key + " must be a plain value");
        return e.getAsString();
    }

    private static Double num(JsonObject body, String key) {
        String s = str(body, key);
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " must be a number");
        }
    }

    /** A flag sent as 0/1 (as the app's request bodies do) or as a JSON boolean. */
    private static Boolean flag(JsonObject body, String key) {
        String s = str(body, key);
        if (s == null) return null;
        if (s.equals("true") || s.equals("false")) return Boolean.valueOf(s);
        return num(body, key) != 0;
    }
}
