/*
 * Builds an AMap marker info window in code: a vertical white box with rounded corners that holds
 * the marker title and, when present, its snippet.
 */
package com.example.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * 地图标记的信息窗：白色圆角底，显示标记的标题和说明
 */
public class EpinInfoWindowAdapter implements AMap.InfoWindowAdapter {

    public Context context;

    public EpinInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Sizes are given in dp and converted with the screen density: 10 dp horizontal padding, 5
        // dp vertical padding and a 6 dp corner radius; text sizes are in sp.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (10 * density);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        layout.setBackground(background);

        TextView tv_title = new TextView(context);
        tv_title.setTextColor(Color.parseColor("#333333"));
        tv_title.setTextSize(14);
        tv_title.setText(marker.getTitle());
        layout.addView(tv_title);

        // The snippet row is added only when it is non-empty, so a marker with only a title gets a
        // single line.
        if (!TextUtils.isEmpty(marker.getSnippet())) {
            TextView tv_snippet = new TextView(context);
            tv_snippet.setTextColor(Color.parseColor("#999999"));
            tv_snippet.setTextSize(12);
            tv_snippet.setText(marker.getSnippet());
            layout.addView(tv_snippet);
        }
        return layout;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The whole window comes from getInfoWindow, which never returns null; this content hook
        // returns null.
        return null;
    }
}
