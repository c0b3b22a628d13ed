// Stand-in for the Xiaomi push SDK's message (not served by Maven Central; no push service here) under a renamed name
// (f.o0.c.a.PushMessage): the extras a pushed notification carries.
package f.o0.c.a;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushMessage implements Serializable {
    private final HashMap<String, String> extra = new HashMap<>();

    /** getExtra */
    public Map<String, String> d() {
        return extra;
    }
}
