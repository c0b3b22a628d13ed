// Stand-in for the tag flow layout library's (com.zhy:flowlayout-lib, not served by Maven Central) TagView under a
// renamed name (f.r0.a.a.TagView); the work is in d_2, the other renamed name of the same class.
package f.r0.a.a;

import android.content.Context;

public class TagView extends d_2 {
    public TagView(Context context) {
        super(context);
    }
}
