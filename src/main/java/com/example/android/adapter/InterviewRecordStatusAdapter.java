package com.example.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.common.model.interview.InterviewStatus;

/**
 * 面试记录页顶部的横向状态标签，选中的标签加粗并变色
 */
public class InterviewRecordStatusAdapter extends RecyclerView.Adapter<InterviewRecordStatusAdapter.ViewHolder> {

    public interface OnStatusClickListener {
        void onClick(int position);
    }

    public static final int COLOR_SELECTED = Color.parseColor("#2fbf84");
    public static final int COLOR_NORMAL = Color.parseColor("#666666");

    public Context context;
    public InterviewStatus[] statuses;
    public int selected;
    public OnStatusClickListener listener;

    public InterviewRecordStatusAdapter(Context context, InterviewStatus[] statuses, int selected, OnStatusClickListener listener) {
        this.context = context;
        this.statuses = statuses;
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * 选中第 position 个标签
     */
    public void onSelect(int position) {
        if (position == selected) {
            return;
        }
        int old = selected;
        selected = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TextView tv = (TextView) holder.itemView;
        tv.setText(statuses[position].getSimpleValue());
        boolean isSelected = position == selected;
        tv.setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
        tv.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return statuses == null ? 0 : statuses.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
