/*
 * Shows items as two-line rows by splitting each item's toString text at its first newline: the
 * part before it goes into the first TextView and the rest into the second. A row passed in
 * through convertView is reused; otherwise the layout id given to the constructor is inflated. The
 * last row gets more bottom padding than the others.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;

import java.util.List;

public class ResumeArrayAdapter <T> extends ArrayAdapter <T>{
    public int resource;
    public Context context;

    public ResumeArrayAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        // Layout id kept so getView can inflate it for rows the list does not pass back for reuse.
        this.resource = resource;
        this.context = context;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view;
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
        TextView tv_first_line = (TextView) view.findViewById(R.id.tv_item_first_line);
        TextView tv_second_line = (TextView) view.findViewById(R.id.tv_item_second_line);
        T item = getItem(position);
        // Each item's toString must contain a newline: with none, indexOf gives -1 and
        // substring(0, -1) throws. For "Engineer\nBeijing", end is 8, so the lines are "Engineer"
        // and "Beijing".
        int end = item.toString().indexOf("\n");
        tv_first_line.setText(item.toString().substring(0, end));
        tv_second_line.setText(item.toString().substring(end + 1));
        // Padding is set on both branches so that a reused row that was last keeps 14dp, not 16dp,
        // once it shows another position.
        if(position== getCount() -1){
            tv_second_line.setPaddingRelative(0, Utility.dip2px(tv_second_line.getContext(), 12),0, Utility.dip2px(tv_second_line.getContext(), 16));
        }else{
            tv_second_line.setPaddingRelative(0, Utility.dip2px(tv_second_line.getContext(), 12),0, Utility.dip2px(tv_second_line.getContext(), 14));

        }
        return view;
    }
}
