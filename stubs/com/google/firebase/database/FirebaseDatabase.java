// Stand-in for Firebase Realtime Database (FirebaseDatabase): one in-memory JSON tree per process
// (per running application).
// Values go in and out through Gson (field names, or @PropertyName on a field). Children are kept in
// Firebase key order; child listeners hear every write, and all callbacks run on the main looper.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Keys that are 32-bit integers come first, in numeric order; then the rest, as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                PropertyName name = field.getAnnotation(PropertyName.class);
                return name != null ? name.value() : field.getName();
            })
            .create();

    private static FirebaseDatabase instance;

    /** A child listener attached at a path, with the children it has been told about. */
    private static final class Registration {
        final String path;
        final ChildEventListener listener;
        Map<String, Object> children;
        volatile boolean active = true;

        Registration(String path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private final Object lock = new Object();
    /** null (empty) or an unmodified-after-write TreeMap; writes copy the maps on their path. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    /** The application this tree belongs to: a new application (a new process) starts empty. */
    private final Application app;

    private FirebaseDatabase(Application app) {
        this.app = app;
    }

    /**
     * No FirebaseApp has to be initialized first, unlike in the SDK. The instance is tied to the
     * current Application and starts with an empty tree whenever that changes. Nothing is stored
     * on disk or sent anywhere.
     */
    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    // ---- tree ----

    Object read(String path) {
        synchronized (lock) {
            Object node = root;
            for (String key : segments(path)) {
                if (!(node instanceof Map)) return null;
                node = ((Map<?, ?>) node).get(key);
            }
            return node;
        }
    }

    /** Stores the tree value (null removes) and then, on the main looper, tells listeners and done. */
    void write(String path, Object value, Runnable done) {
        List<Runnable> events = new ArrayList<>();
        synchronized (lock) {
            root = set(root, segments(path), 0, value);
            for (Registration reg : registrations) {
                diffChildren(reg, events);
            }
        }
        post(() -> {
            for (Runnable event : events) event.run();
            if (done != null) done.run();
        });
    }

    private static Object set(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        String key = keys.get(index);
        Object child = set(copy.get(key), keys, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // ---- listeners ----

    void addChildListener(DatabaseReference ref, ChildEventListener listener) {
        Registration reg = new Registration(ref.path, listener);
        List<Runnable> events = new ArrayList<>();
        synchronized (lock) {
            reg.children = Collections.emptyMap();
            diffChildren(reg, events);
            registrations.add(reg);
        }
        post(() -> {
            for (Runnable event : events) event.run();
        });
    }

    void removeChildListener(String path, ChildEventListener listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration reg = registrations.get(i);
                if (reg.listener == listener && reg.path.equals(path)) {
                    reg.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    void readOnce(DatabaseReference ref, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(ref, read(ref.path));
        post(() -> listener.onDataChange(snapshot));
    }

    /** Compares the registration's known children with the tree now; queues the callbacks. */
    private void diffChildren(Registration reg, List<Runnable> events) {
        Object node = read(reg.path);
        Map<String, Object> now = Collections.emptyMap();
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) node;
            now = map;
        }
        Map<String, Object> before = reg.children;
        if (before.equals(now)) return;
        DatabaseReference parent = new DatabaseReference(this, reg.path);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(parent.child(e.getKey()), e.getValue());
                events.add(() -> {
                    if (reg.active) reg.listener.onChildRemoved(s);
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            String prev = previous;
            DataSnapshot s = new DataSnapshot(parent.child(e.getKey()), e.getValue());
            if (!before.containsKey(e.getKey())) {
                events.add(() -> {
                    if (reg.active) reg.listener.onChildAdded(s, prev);
                });
            } else if (!before.get(e.getKey()).equals(e.getValue())) {
                events.add(() -> {
                    if (reg.active) reg.listener.onChildChanged(s, prev);
                });
            }
            previous = e.getKey();
        }
        reg.children = now;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- values: objects <-> tree (TreeMap / String / Long / Double / Boolean) ----

    static Object toTree(Object value) {
        return fromJson(value == null ? JsonNull.INSTANCE : GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal number = p.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException notWhole) {
                return number.doubleValue();
            }
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) map.put(entry.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    static JsonElement toJson(Object tree) {
        if (tree == null) return JsonNull.INSTANCE;
        if (tree instanceof Boolean) return new JsonPrimitive((Boolean) tree);
        if (tree instanceof Number) return new JsonPrimitive((Number) tree);
        if (tree instanceof String) return new JsonPrimitive((String) tree);
        Map<?, ?> map = (Map<?, ?>) tree;
        if (isArray(map)) {
            JsonArray array = new JsonArray();
            for (Object child : map.values()) array.add(toJson(child));
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            object.add((String) entry.getKey(), toJson(entry.getValue()));
        }
        return object;
    }

    /** A map whose keys are exactly 0..n-1 was written as a list and is read back as one. */
    static boolean isArray(Map<?, ?> map) {
        // Unlike the SDK, which reads integer keys as a list when more than half the slots up to
        // the largest key are filled (keys 0, 1, 3 give a list with a null at 2), only keys
        // exactly 0..n-1 count here. A list with a middle element removed therefore comes back as
        // a map.
        int i = 0;
        for (Object key : map.keySet()) {
            if (!String.valueOf(i++).equals(key)) return false;
        }
        return true;
    }

    private static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    private static Integer asInt(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException notAnInt) {
            return null;
        }
    }
}
