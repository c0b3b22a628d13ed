package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 承载子Activity页面（LocalActivityManager 启动的详情页 decor view）的 ViewPager，
 * 用于岗位详情、牛人详情的左右滑动切换
 */
public class ActivityViewPager extends ViewPager {

    public ActivityViewPager(Context context) {
        super(context);
    }

    public ActivityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
