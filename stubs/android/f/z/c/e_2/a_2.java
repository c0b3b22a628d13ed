// Stand-in for the popup library's builder (f.z.c.PopupBuilder.Builder) under another renamed name (f.z.c.e_2.a_2),
// with renamed members.
package f.z.c.e_2;

import android.content.Context;
import android.view.View;

import f.z.c.PopupBuilder;
import f.z.c.i.ListPopupView;
import f.z.c.j.OnSelectListener;
import f.z.c.j.PopupCallback;

public class a_2 {
    private final PopupBuilder.Builder builder;

    public a_2(Context context) {
        builder = new PopupBuilder.Builder(context);
    }

    /** setDismissOnTouchOutside */
    public a_2 b(boolean dismiss) {
        builder.setDismissOnTouchOutside(dismiss);
        return this;
    }

    /** setWidth (0: as wide as the texts) */
    public a_2 a(int width) {
        builder.setWidth(width);
        return this;
    }

    /** setOffsetY */
    public a_2 b(int offsetY) {
        builder.setOffsetY(offsetY);
        return this;
    }

    /** setAnchorView */
    public a_2 a(View anchor) {
        builder.setAnchorView(anchor);
        return this;
    }

    /** dismissOnBackPressed (the popup window always closes on back) */
    public a_2 a(boolean dismissOnBack) {
        return this;
    }

    /** setCallback */
    public a_2 a(PopupCallback callback) {
        builder.setCallback(callback);
        return this;
    }

    /** setCenterHorizontal */
    public a_2 c(boolean center) {
        builder.setCenterHorizontal(center);
        return this;
    }

    /** buildList */
    public ListPopupView a(String[] data, int[] iconIds, OnSelectListener listener) {
        return builder.buildList(data, iconIds, listener);
    }
}
