// Stand-in for XRecyclerView's (com.jcodecraeer:xrecyclerview, not served by Maven Central) SimpleViewSwitcher:
// a frame that shows the one view last given to setView.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SimpleViewSwitcher extends FrameLayout {
    public SimpleViewSwitcher(Context context) {
        super(context);
    }

    public void setView(View view) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        addView(view);
    }
}
