// Stand-in for DragFlowLayout's (heaven7, not served by Maven Central) DragAdapter under a renamed name (f.o.a.a.d_2):
// the layout of an item, binding its data and reading the data back from the view.
package f.o.a.a;

import android.view.View;

public abstract class d_2<T> {
    public abstract int getItemLayoutId();

    public abstract void onBindData(View itemView, int dragState, T data);

    public abstract T getData(View itemView);
}
