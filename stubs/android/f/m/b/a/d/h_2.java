// Stand-in for a chart library's (MPAndroidChart, not served by Maven Central) marker view under a renamed name
// (f.m.b.a.d.h_2, MarkerView): a view made from a layout, shown at a highlighted value moved by getOffset().
package f.m.b.a.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import f.m.b.a.e.i_2;
import f.m.b.a.g.c_2;
import f.m.b.a.l.d_2;

public class h_2 extends RelativeLayout {
    public h_2(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public d_2 getOffset() {
        return new d_2(0, 0);
    }

    /** Called with the entry and highlight before the marker is drawn. */
    public void refreshContent(i_2 e, c_2 highlight) {
    }
}
