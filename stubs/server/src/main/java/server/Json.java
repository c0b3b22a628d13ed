package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Small helpers over Gson's tree: lenient reads, copies, paging. */
final class Json {
    private Json() {
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) {
            o.remove(k);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else if (v instanceof String) {
            o.addProperty(k, (String) v);
        } else {
            o.add(k, StubServer.GSON.toJsonTree(v));
        }
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String s(JsonObject o, String k) {
        if (!has(o, k)) {
            return null;
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null ? def : v;
    }

    static int i(JsonObject o, String k) {
        return i(o, k, 0);
    }

    static int i(JsonObject o, String k, int def) {
        if (!has(o, k)) {
            return def;
        }
        try {
            return (int) Double.parseDouble(o.get(k).getAsString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double d(JsonObject o, String k, double def) {
        if (!has(o, k)) {
            return def;
        }
        try {
            return Double.parseDouble(o.get(k).getAsString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    static JsonObject o(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonArray a(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null;
    }

    /** Ids from an array of numbers/strings, or from a comma separated string. */
    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        if (!has(o, k)) {
            return out;
        }
        JsonElement e = o.get(k);
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                try {
                    out.add((int) Double.parseDouble(x.getAsString()));
                } catch (Exception ignored) {
                    // skip
                }
            }
        } else {
            for (String p : e.getAsString().split(",")) {
                try {
                    out.add((int) Double.parseDouble(p.trim()));
                } catch (Exception ignored) {
                    // skip
                }
            }
        }
        return out;
    }

    /** Unset text fields of a record answer as empty text, as the server keeps them (the app calls isEmpty/equals on them). */
    static JsonObject texts(JsonObject o, String... keys) {
        for (String k : keys) {
            if (!has(o, k)) {
                o.addProperty(k, "");
            }
        }
        return o;
    }

    /** Copies of the records, each with the given unset text fields as empty text. */
    static JsonArray texts(List<JsonObject> l, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            a.add(texts(o.deepCopy(), keys));
        }
        return a;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    /** Copies the fields of src over dst (a PATCH / partial update). */
    static JsonObject merge(JsonObject dst, JsonObject src) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            dst.add(e.getKey(), e.getValue());
        }
        return dst;
    }

    static JsonArray arr(List<? extends JsonElement> l) {
        return Store.array(l);
    }

    /** Pagination as the app's model reads it: page (0-based), pageCount, totalCount (+ pageSize). */
    static JsonObject pagination(int page, int pageSize, int total) {
        int count = pageSize <= 0 ? 1 : (total + pageSize - 1) / pageSize;
        return obj("page", page, "pageSize", pageSize, "pageCount", count, "totalCount", total);
    }

    /** The page'th slice (0-based) of the list. */
    static <T> List<T> slice(List<T> all, int page, int pageSize) {
        if (pageSize <= 0) {
            return all;
        }
        int from = Math.max(0, page) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
