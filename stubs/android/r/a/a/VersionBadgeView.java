// Stand-in for the badge view library's (QBadgeView-like, not served by Maven Central) badge under another renamed
// name (r.a.a.VersionBadgeView); the work is in r.a.a.BadgeView.
package r.a.a;

import android.content.Context;

public class VersionBadgeView extends e_2 {
    public VersionBadgeView(Context context) {
        super(context);
    }
}
