// Stand-in for DragFlowLayout's (heaven7, not served by Maven Central) IViewObserver under a renamed name
// (f.o.a.a.h_2): told of each item view added or removed.
package f.o.a.a;

import android.view.View;

public interface h_2 {
    void onAddView(View view, int index);

    void onRemoveView(View view, int index);
}
