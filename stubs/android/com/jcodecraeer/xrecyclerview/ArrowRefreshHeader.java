// Stand-in for XRecyclerView's (com.jcodecraeer:xrecyclerview, not served by Maven Central) pull-to-refresh header:
// grows while the list is pulled down, tells when it was released far enough, and shows the last refresh time.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private final TextView statusText;
    private final TextView timeText;
    private final int triggerHeight;
    private int state = STATE_NORMAL;
    private long lastRefreshTime;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        statusText = new TextView(context);
        timeText = new TextView(context);
        timeText.setVisibility(GONE);
        addView(statusText);
        addView(timeText);
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        setState(STATE_NORMAL);
    }

    public void setRefreshTimeVisible(boolean show) {
        timeText.setVisibility(show ? VISIBLE : GONE);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                statusText.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                statusText.setText("正在刷新...");
                break;
            case STATE_DONE:
                statusText.setText("刷新完成");
                break;
            default:
                statusText.setText("下拉刷新");
                break;
        }
        if (lastRefreshTime > 0) {
            timeText.setText("上次更新时间：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(lastRefreshTime)));
        }
    }

    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /** Pulled by delta pixels. */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > triggerHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** Released: true when this starts a refresh. */
    public boolean releaseAction() {
        boolean refreshing = false;
        if (getVisibleHeight() > triggerHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refreshing = true;
        }
        // The height jumps straight to the trigger height or to zero, whereas XRecyclerView's
        // header animates this move.
        setVisibleHeight(state == STATE_REFRESHING ? triggerHeight : 0);
        return refreshing;
    }

    public void setRefreshing() {
        setState(STATE_REFRESHING);
        setVisibleHeight(triggerHeight);
    }

    /**
     * The done text is set and the header hides at once, ending in STATE_NORMAL, whereas
     * XRecyclerView's header keeps showing the done state briefly and resets after a short delay.
     */
    public void refreshComplete() {
        lastRefreshTime = System.currentTimeMillis();
        setState(STATE_DONE);
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }
}
