package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reference data read from the JSON files in resources/server/ (class path first, then the
 * source tree, so the stand-in also runs from plain javac output).
 */
final class Ref {
    final JsonObject common = load("common.json").getAsJsonObject();
    /** Provinces/groups with their cities (CityResponse list). */
    final JsonArray cities = load("cities.json").getAsJsonArray();
    /** City code -> districts, each with its business areas. */
    final JsonObject areas = load("areas.json").getAsJsonObject();
    /** The job-type tree (3 levels) and skills per job type. */
    final JsonObject jobs = load("jobs.json").getAsJsonObject();

    JsonElement list(String key) {
        JsonElement e = common.get(key);
        return e == null ? new JsonArray() : e.deepCopy();
    }

    static JsonElement load(String name) {
        try (InputStream in = Ref.class.getResourceAsStream("/server/" + name)) {
            if (in != null) {
                return JsonParser.parseString(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad reference file " + name, e);
        }
        for (String dir : new String[]{"stubs/server/src/main/resources/server/", "src/main/resources/server/",
                "../stubs/server/src/main/resources/server/"}) {
            File f = new File(dir + name);
            if (f.isFile()) {
                try {
                    return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new IllegalStateException("bad reference file " + f, e);
                }
            }
        }
        throw new IllegalStateException("reference file not found: server/" + name);
    }

    /** City item (code, name, shortName ...) by code, or null. */
    JsonObject city(String code) {
        if (code == null) {
            return null;
        }
        for (JsonElement g : cities) {
            JsonArray child = g.getAsJsonObject().getAsJsonArray("child");
            for (JsonElement c : child) {
                JsonObject o = c.getAsJsonObject();
                if (code.equals(Json.s(o, "code")) || code.equals(Json.s(o, "name"))
                        || code.equals(Json.s(o, "shortName"))) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The city code that a district or business-area id belongs to, or null. */
    String cityOfArea(String areaId) {
        for (String code : areas.keySet()) {
            for (JsonElement d : areas.getAsJsonArray(code)) {
                JsonObject dist = d.getAsJsonObject();
                if (areaId.equals(Json.s(dist, "id"))) {
                    return code;
                }
                for (JsonElement b : dist.getAsJsonArray("child")) {
                    if (areaId.equals(Json.s(b.getAsJsonObject(), "id"))) {
                        return code;
                    }
                }
            }
        }
        return null;
    }

    /** Name of a district / business area id in any city, or null. */
    JsonObject area(String id) {
        if (id == null) {
            return null;
        }
        for (String code : areas.keySet()) {
            for (JsonElement d : areas.getAsJsonArray(code)) {
                JsonObject dist = d.getAsJsonObject();
                if (id.equals(Json.s(dist, "id"))) {
                    return dist;
                }
                for (JsonElement b : dist.getAsJsonArray("child")) {
                    if (id.equals(Json.s(b.getAsJsonObject(), "id"))) {
                        return b.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** Name of an item with this id in a common list (education, salary ...), or "". */
    String name(String list, int id) {
        for (JsonElement e : common.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (Json.i(o, "id", Integer.MIN_VALUE) == id) {
                return Json.s(o, "name", "");
            }
        }
        return "";
    }

    /** Job type node by id at any level, or null. */
    JsonObject jobType(int id) {
        return findNode(jobs.getAsJsonArray("types"), String.valueOf(id));
    }

    private static JsonObject findNode(JsonArray arr, String id) {
        if (arr == null) {
            return null;
        }
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(Json.s(o, "id"))) {
                return o;
            }
            JsonObject found = findNode(Json.a(o, "child"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
