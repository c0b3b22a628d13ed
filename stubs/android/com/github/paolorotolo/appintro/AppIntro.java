// Stand-in for AppIntro's AppIntro (com.github.paolorotolo:appintro; Maven Central serves only 4.1.0, which is built on
// the old support library and lacks showSeparator/showPagerIndicator): an activity that pages through the slides
// added with addSlide, with a Skip button, page dots, and Next/Done; it tells its subclass of skip, done and slide
// changes.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen is built in code with fixed button texts. The pager, adapter and buttons exist only
 * after onCreate, so addSlide, showSeparator, setFlowAnimation and setColorDoneText need
 * super.onCreate to have run first.
 */
public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> fragments = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private View separator;
    private LinearLayout indicator;
    private TextView skipButton;
    private TextView nextButton;
    private TextView doneButton;
    private boolean skipButtonEnabled = true;
    private boolean doneButtonEnabled = true;
    private boolean indicatorEnabled = true;
    private int currentPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager does not call onPageSelected for the first page it shows, so the first
                // slide never reaches onSlideChanged. The old fragment is read before
                // currentPosition moves.
                Fragment old = currentPosition < fragments.size() ? fragments.get(currentPosition) : null;
                currentPosition = position;
                updateControls();
                onSlideChanged(old, fragments.get(position));
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        separator = new View(this);
        separator.setBackgroundColor(0x33000000);
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        FrameLayout bar = new FrameLayout(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        skipButton = button("跳过", v -> onSkipPressed(currentFragment()));
        nextButton = button("下一步", v -> pager.setCurrentItem(currentPosition + 1));
        doneButton = button("完成", v -> onDonePressed(currentFragment()));
        indicator = new LinearLayout(this);
        bar.addView(skipButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        bar.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bar.addView(nextButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        bar.addView(doneButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateControls();
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private Fragment currentFragment() {
        return fragments.isEmpty() ? null : fragments.get(pager.getCurrentItem());
    }

    private void updateControls() {
        // With three slides, position 2 is last: Skip turns invisible, Next is gone, and Done
        // shows unless it is disabled. With no slides, 0 >= -1 also counts as last.
        boolean last = currentPosition >= fragments.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last && doneButtonEnabled ? View.VISIBLE : View.GONE);
        indicator.removeAllViews();
        indicator.setVisibility(indicatorEnabled ? View.VISIBLE : View.GONE);
        for (int i = 0; i < fragments.size(); i++) {
            TextView dot = new TextView(this);
            dot.setText("●");
            dot.setPadding(6, 0, 6, 0);
            dot.setTextColor(i == currentPosition ? Color.DKGRAY : Color.LTGRAY);
            indicator.addView(dot);
        }
    }

    public void addSlide(@NonNull Fragment fragment) {
        fragments.add(fragment);
        adapter.notifyDataSetChanged();
        updateControls();
    }

    public void showSeparator(boolean show) {
        separator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showPagerIndicator(boolean show) {
        indicatorEnabled = show;
        updateControls();
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Slides turn like pages of a flow: the leaving page rotates away as the next one comes in. */
    public void setFlowAnimation() {
        // At position 0.5 a page is turned -15 degrees on Y and drawn at alpha 0.75; beyond one
        // page away the alpha stays at 0.5.
        pager.setPageTransformer(true, (page, position) -> {
            page.setRotationY(position * -30f);
            page.setAlpha(1 - Math.min(1f, Math.abs(position)) * 0.5f);
        });
    }

    public void showSkipButton(boolean show) {
        skipButtonEnabled = show;
        updateControls();
    }

    public void showDoneButton(boolean show) {
        doneButtonEnabled = show;
        updateControls();
    }

    public void setColorDoneText(int color) {
        doneButton.setTextColor(color);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
