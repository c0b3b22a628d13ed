// Stand-in for a popup library's (XPopup-like, not served by Maven Central) builder under a renamed package (f.z.c):
// collects the settings of an attached list popup and builds it (f.z.c.i.ListPopupView).
package f.z.c;

import android.content.Context;
import android.view.View;

import f.z.c.i.ListPopupView;
import f.z.c.j.OnSelectListener;
import f.z.c.j.PopupCallback;

public class PopupBuilder {
    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        private boolean centerHorizontal;
        private int width;
        private int offsetY;
        private View anchorView;
        private PopupCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder setCenterHorizontal(boolean center) {
            centerHorizontal = center;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder setCallback(PopupCallback callback) {
            this.callback = callback;
            return this;
        }

        public ListPopupView buildList(String[] data, int[] iconIds, OnSelectListener listener) {
            return new ListPopupView(context, data, iconIds, listener, anchorView, width, offsetY,
                    dismissOnTouchOutside, centerHorizontal, callback);
        }
    }
}
