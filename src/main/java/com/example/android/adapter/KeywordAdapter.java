/*
 * Feeds a list of search keyword suggestions and draws each entry's text with the range from its
 * start index to its end index coloured dark green. changeData swaps the whole list and redraws.
 * getCount treats a null list as empty, so nothing is drawn until data arrives.
 */
package com.example.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jobAndroid.R;
import com.hyphenate.common.model.es.KeywordResponse;
import com.hyphenate.easeui.utils.SpannableUtils;

import java.util.List;

@SuppressLint("ViewHolder")
public class KeywordAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0, so getItem and getView are not asked for rows.
     */
    public List<KeywordResponse> keyword;
        public LayoutInflater inflater;
        public Context mContext;

        public KeywordAdapter(Context context, List<KeywordResponse> keyword){
                this.keyword = keyword;
                inflater = LayoutInflater.from(context);
                mContext = context;
                }

        public void changeData(List<KeywordResponse> keyword){
            this.keyword = keyword;
            notifyDataSetChanged();
            }


        @Override
        public int getCount() {
                return keyword == null ? 0 : keyword.size();
                }

        @Override
        public Object getItem(int position) {
                // Index straight into the list, so it relies on position being below getCount.
                return keyword.get(position);
                }

        @Override
        public long getItemId(int position) {
                return position;
                }

        /**
         * Inflates a new row on every call and does not reuse convertView, which is why the
         * ViewHolder lint check is suppressed on the class. The colour span uses the entry's start
         * and end index, so they must lie within its content.
         */
        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
                View view = inflater.inflate(R.layout.search_list_item_full, null);
                KeywordResponse ky = (KeywordResponse) getItem(position);
                TextView keyTv = view.findViewById(R.id.tv_simple_item);

            SpannableString spannableString = new SpannableString(ky.getContent());
            spannableString = SpannableUtils.setTextColor(spannableString,
                    mContext.getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen),
                    ky.getStartIndex(), ky.getEndIndex());

                keyTv.setText(spannableString);
                return view;
                }


        /**
         * Redraws with the current list, for callers that changed it in place.
         */
        public void refresh(){
                this.notifyDataSetChanged();
                }
        }
