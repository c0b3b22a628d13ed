package com.example.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入联想下拉列表的适配器：按输入过滤、列表项文字和选中后填入输入框的文字都由 OnItemTextListener 决定
 */
public class FilterAdapter<T> extends ArrayAdapter<T> {

    public interface OnItemTextListener<T> {
        /**
         * 列表项显示的文字（可高亮匹配部分）
         */
        CharSequence ListItemText(@Nullable T item, String filterString);

        /**
         * 返回 true 保留该项
         */
        boolean filterItem(@NonNull T item, String filterString);

        /**
         * 选中后填入输入框的文字
         */
        CharSequence selectedItemText(@Nullable T item);
    }

    public List<T> originalItems;
    public List<T> filteredItems;
    public int textViewResourceId;
    public String filterString = "";
    public OnItemTextListener<T> onItemTextListener;
    public ItemFilter itemFilter;

    public FilterAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
        this.originalItems = objects == null ? new ArrayList<>() : new ArrayList<>(objects);
        this.filteredItems = new ArrayList<>(originalItems);
    }

    public void setOnItemTextListener(OnItemTextListener<T> onItemTextListener) {
        this.onItemTextListener = onItemTextListener;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Nullable
    @Override
    public T getItem(int position) {
        return filteredItems.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = view.findViewById(textViewResourceId);
        T item = getItem(position);
        if (tv != null) {
            tv.setText(onItemTextListener != null ? onItemTextListener.ListItemText(item, filterString)
                    : String.valueOf(item));
        }
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (itemFilter == null) {
            itemFilter = new ItemFilter();
        }
        return itemFilter;
    }

    public class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String input = constraint == null ? "" : constraint.toString();
            List<T> result = new ArrayList<>();
            for (T item : originalItems) {
                if (item == null) {
                    continue;
                }
                if (input.isEmpty() || onItemTextListener == null
                        ? String.valueOf(item).toLowerCase().contains(input.toLowerCase())
                        : onItemTextListener.filterItem(item, input)) {
                    result.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filterString = constraint == null ? "" : constraint.toString();
            filteredItems = results.values == null ? new ArrayList<>() : (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            if (onItemTextListener != null) {
                return onItemTextListener.selectedItemText((T) resultValue);
            }
            return String.valueOf(resultValue);
        }
    }
}
