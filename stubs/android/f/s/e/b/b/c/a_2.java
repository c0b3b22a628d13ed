// Stand-in for Huawei's safe-intent wrapper under a renamed name (f.s.e.b.b.c.a_2): an Intent whose extras are read
// without throwing on bad parcels.
package f.s.e.b.b.c;

import android.content.Intent;

public class a_2 extends Intent {
    private a_2(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    public static a_2 a(Intent intent) {
        return new a_2(intent);
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
