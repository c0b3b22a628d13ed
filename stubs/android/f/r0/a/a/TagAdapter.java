// Stand-in for the tag flow layout library's (com.zhy:flowlayout-lib, not served by Maven Central) TagAdapter under a
// renamed name (f.r0.a.a.TagAdapter) whose getView takes a FlowLayout; the work is in c_2, the other renamed name.
package f.r0.a.a;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> extends c_2<T> {
    public TagAdapter(List<T> datas) {
        super(datas);
    }

    public TagAdapter(T[] datas) {
        super(datas);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    @Override
    public View getView(a_2 parent, int position, T t) {
        return getView((FlowLayout) parent, position, t);
    }
}
