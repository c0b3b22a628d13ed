// Stand-in for an image preview library (BigImageViewPager-like, not served by Maven Central) under a renamed package
// (c.a.a): shows the given images full screen in a dialog, one page each, loaded by Universal-Image-Loader; a tap
// closes it.
package c.a.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewBuilder {
    private Context context;
    private final List<String> images = new ArrayList<>();
    private int index;
    private boolean showIndicator = true;

    public static ImagePreviewBuilder create() {
        return new ImagePreviewBuilder();
    }

    public ImagePreviewBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreviewBuilder setImage(String image) {
        images.clear();
        images.add(image);
        return this;
    }

    public ImagePreviewBuilder setImagePath(String image) {
        return setImage(image);
    }

    public ImagePreviewBuilder setImageList(List<String> list) {
        images.clear();
        images.addAll(list);
        return this;
    }

    public ImagePreviewBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreviewBuilder setShowIndicator(boolean show) {
        showIndicator = show;
        return this;
    }

    /** The preview offers no saving here; kept for the callers' setting. */
    public ImagePreviewBuilder setShowSave(boolean show) {
        return this;
    }

    public void start() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        final TextView indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> dialog.dismiss());
                String image = images.get(position);
                if (image.startsWith("/")) {
                    image = "file://" + image;
                }
                ImageLoader.getInstance().displayImage(image, imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + images.size());
            }
        });
        int start = Math.max(0, Math.min(index, images.size() - 1));
        pager.setCurrentItem(start);
        indicator.setText((start + 1) + "/" + images.size());
        indicator.setVisibility(showIndicator && images.size() > 1 ? View.VISIBLE : View.GONE);
        root.addView(pager);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        dialog.setContentView(root);
        dialog.show();
    }

    public void show() {
        start();
    }
}
