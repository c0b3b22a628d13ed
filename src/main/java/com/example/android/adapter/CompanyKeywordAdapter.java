package com.example.android.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jobAndroid.R;
import com.hyphenate.common.model.es.KeywordResponse;
import com.hyphenate.easeui.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司名称联想列表，高亮公司名称中与输入相同的部分
 */
public class CompanyKeywordAdapter extends BaseAdapter {

    public List<KeywordResponse> keywords;
    public String key;
    public Context context;
    public LayoutInflater inflater;

    public CompanyKeywordAdapter(Context context, List<KeywordResponse> keywords, String key) {
        this.context = context;
        this.keywords = keywords == null ? new ArrayList<>() : keywords;
        this.key = key == null ? "" : key;
        this.inflater = LayoutInflater.from(context);
    }

    public void changeData(List<KeywordResponse> keywords, String key) {
        this.keywords = keywords == null ? new ArrayList<>() : keywords;
        this.key = key == null ? "" : key;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_list_item_full, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.tv_simple_item);
        String content = keywords.get(position).getContent();
        if (content == null) {
            content = "";
        }
        SpannableString spannable = new SpannableString(content);
        if (!TextUtils.isEmpty(key)) {
            int start = content.toLowerCase().indexOf(key.toLowerCase());
            if (start > -1) {
                spannable = SpannableUtils.setTextColor(spannable,
                        context.getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen), start, start + key.length());
            }
        }
        tv.setText(spannable);
        return convertView;
    }
}
