// Stand-in for the tag flow layout library's (com.zhy:flowlayout-lib, not served by Maven Central) FlowLayout under a
// renamed name (f.r0.a.a.FlowLayout); the layout work is in a_2, the other renamed name of the same class.
package f.r0.a.a;

import android.content.Context;
import android.util.AttributeSet;

public class FlowLayout extends a_2 {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
