// Stand-in for the badge view library's (QBadgeView-like, not served by Maven Central) badge under a renamed name
// (r.a.a.e_2) with renamed members; the work is in r.a.a.BadgeView.
package r.a.a;

import android.content.Context;
import android.view.View;

public class e_2 extends BadgeView {
    public e_2(Context context) {
        super(context);
    }

    /** setBadgeNumber */
    public e_2 b(int count) {
        setBadgeCount(count);
        return this;
    }

    /** bindTarget */
    public e_2 a(View target) {
        setTargetView(target);
        return this;
    }

    /** setBadgeGravity */
    public e_2 a(int gravity) {
        setBadgeGravity(gravity);
        return this;
    }

    /** setGravityOffset: the margin from the target's edges */
    public e_2 b(float offset, boolean isDpValue) {
        setBadgeMargin(offset, isDpValue);
        return this;
    }

    /** setBadgeTextSize */
    public e_2 a(float size, boolean isDpValue) {
        setBadgeTextSize(size, isDpValue);
        return this;
    }
}
