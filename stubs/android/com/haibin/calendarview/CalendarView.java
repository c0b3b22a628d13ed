// Stand-in for CalendarView (com.haibin:calendarview, not served by Maven Central): a month grid with previous/next
// buttons; days given to setSchemeDate are marked, a tap on a day in range selects it, one out of range is reported.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final TextView title;
    private final GridLayout grid;
    private int curYear;
    private int curMonth;
    private Calendar minDay;
    private Calendar maxDay;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        // Months change only through these previous and next buttons here, while the library's
        // CalendarView pages months by swiping.
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        TextView prev = new TextView(context);
        prev.setText("<");
        prev.setPadding(40, 20, 40, 20);
        prev.setOnClickListener(v -> moveMonth(-1));
        title = new TextView(context);
        TextView next = new TextView(context);
        next.setText(">");
        next.setPadding(40, 20, 40, 20);
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(prev);
        header.addView(title);
        header.addView(next);
        addView(header);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        selected = day(now.get(java.util.Calendar.YEAR), curMonth, now.get(java.util.Calendar.DAY_OF_MONTH));
        render();
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(dayOfMonth);
        return calendar;
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minDay = day(minYear, minYearMonth, minYearDay);
        maxDay = day(maxYear, maxYearMonth, maxYearDay);
        render();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /**
     * This and getCurMonth give the month on show here, which moves with the buttons, while the
     * library's getCurYear and getCurMonth give today's date.
     */
    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public void setSchemeDate(Map<String, Calendar> mSchemeDates) {
        schemes = mSchemeDates == null ? new HashMap<>() : mSchemeDates;
        render();
    }

    private boolean inRange(Calendar calendar) {
        long time = calendar.getTimeInMillis();
        return (minDay == null || time >= minDay.getTimeInMillis()) && (maxDay == null || time <= maxDay.getTimeInMillis());
    }

    private void moveMonth(int delta) {
        curMonth += delta;
        if (curMonth < 1) {
            curMonth = 12;
            curYear--;
        } else if (curMonth > 12) {
            curMonth = 1;
            curYear++;
        }
        render();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(curYear, curMonth);
        }
    }

    private void render() {
        title.setText(curYear + "年" + curMonth + "月");
        grid.removeAllViews();
        String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
        int cell = getResources().getDisplayMetrics().widthPixels / 7;
        for (String weekDay : weekDays) {
            addCell(weekDay, cell, Color.GRAY, null);
        }
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(curYear, curMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < offset; i++) {
            addCell("", cell, Color.BLACK, null);
        }
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            final Calendar calendar = day(curYear, curMonth, d);
            // Only the map's keys are used here, to colour a day green, while the library also
            // draws the scheme set on each mapped Calendar.
            int color = !inRange(calendar) ? Color.LTGRAY : schemes.containsKey(calendar.toString()) ? 0xFF2BB673 : Color.BLACK;
            TextView view = addCell(String.valueOf(d), cell, color, calendar);
            if (calendar.equals(selected)) {
                view.setBackgroundColor(0x332BB673);
            }
        }
    }

    private TextView addCell(String text, int size, int color, final Calendar calendar) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = size;
        lp.height = size * 3 / 4;
        view.setLayoutParams(lp);
        if (calendar != null) {
            view.setOnClickListener(v -> {
                if (!inRange(calendar)) {
                    if (selectListener != null) {
                        selectListener.onCalendarOutOfRange(calendar);
                    }
                    return;
                }
                selected = calendar;
                render();
                if (selectListener != null) {
                    selectListener.onCalendarSelect(calendar, true);
                }
            });
        }
        grid.addView(view);
        return view;
    }
}
