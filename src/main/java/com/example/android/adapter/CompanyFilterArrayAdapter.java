/*
 * ArrayAdapter that shows each item's toString text in a TextView. The selected index gets the
 * Utility.LIGHT_BOLD typeface and all others get LIGHT_NORMAL.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.android.utils.Utility;

import java.util.List;

public class CompanyFilterArrayAdapter<T> extends ArrayAdapter<T> {

    public Context context;
    public int resource;
    /**
     * A value of -1 or an out-of-range index leaves every row in the normal typeface.
     */
    public int selected = -1;

    public CompanyFilterArrayAdapter(Context context, int resource, int textViewResourceId, List<T> list, int select) {
        super(context, resource, textViewResourceId, list);
        this.resource = resource;
        this.context = context;
        this.selected = select;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, parent, false);
        }

        // The root view of resource is cast to TextView, so that layout must be a single TextView.
        TextView tv = (TextView) convertView;
        tv.setTypeface(selected == position ? Utility.LIGHT_BOLD : Utility.LIGHT_NORMAL);
        tv.setText(getItem(position).toString());
        return convertView;
    }

    /**
     * Only stores the index. Rows show the new typeface only after the caller calls
     * notifyDataSetChanged.
     */
    public void select(int position) {
        this.selected = position;
    }
}
