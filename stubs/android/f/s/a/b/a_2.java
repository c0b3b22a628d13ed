// Stand-in for Huawei's AGConnect services config under a renamed name (f.s.a.b.a_2): reads a value of the app's
// agconnect-services.json from its assets (null when the file or the key is missing). Keys are paths like
// "client/app_id".
package f.s.a.b;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class a_2 {
    private final JSONObject config;

    private a_2(JSONObject config) {
        this.config = config;
    }

    /** fromContext */
    public static a_2 a(Context context) {
        JSONObject json = null;
        try (InputStream in = context.getAssets().open("agconnect-services.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            json = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } catch (Exception e) {
            json = new JSONObject();
        }
        return new a_2(json);
    }

    /** getString */
    public String a(String path) {
        Object node = config;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        return node == null ? null : String.valueOf(node);
    }
}
