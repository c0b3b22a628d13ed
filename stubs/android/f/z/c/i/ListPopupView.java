// Stand-in for a popup library's (XPopup-like, not served by Maven Central) attached list popup under a renamed package
// (f.z.c.i): a list of texts shown in a popup window next to its anchor view; a tap on a text dismisses the popup and
// tells the OnSelectListener.
package f.z.c.i;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import f.z.c.SdkUtil;
import f.z.c.j.OnSelectListener;
import f.z.c.j.PopupCallback;

/**
 * The popup is a plain PopupWindow here, so the callback's onBackPressed is never called and the
 * window handles the back press by itself; in the library, a back press reaches that callback.
 */
public class ListPopupView {
    private final PopupWindow window;
    private final View anchor;
    private final int offsetX;
    private final int offsetY;
    private final PopupCallback callback;

    public ListPopupView(Context context, String[] data, int[] iconIds, final OnSelectListener listener, View anchor,
                         int width, int offsetY, boolean dismissOnTouchOutside, boolean centerHorizontal,
                         PopupCallback callback) {
        this.anchor = anchor;
        this.offsetY = offsetY;
        this.callback = callback;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            final TextView item = new TextView(context);
            item.setText(data[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            if (iconIds != null && i < iconIds.length) {
                item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
            }
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onSelect(position, data[position]);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        window = new PopupWindow(list, width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(dismissOnTouchOutside);
        window.setFocusable(dismissOnTouchOutside);
        // The configured animation time only switches the platform dialog animation on or off
        // here; its length is not used, unlike the library, where the time sets how long the popup
        // animates.
        window.setAnimationStyle(SdkUtil.getAnimationDuration() > 0 ? android.R.style.Animation_Dialog : 0);
        window.setOnDismissListener(() -> {
            if (callback != null) {
                callback.onDismiss();
            }
        });
        if (centerHorizontal && anchor != null && width > 0) {
            offsetX = (anchor.getWidth() - width) / 2;
        } else {
            offsetX = 0;
        }
        if (callback != null) {
            callback.onCreated();
        }
    }

    public ListPopupView show() {
        if (callback != null) {
            callback.beforeShow();
        }
        window.showAsDropDown(anchor, offsetX, offsetY);
        if (callback != null) {
            callback.onShow();
        }
        return this;
    }

    /** show */
    public ListPopupView q() {
        return show();
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
