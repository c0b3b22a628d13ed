/*
 * List adapter for resume files shown in chat. Each row shows the file name with its extension,
 * the size with its unit, the upload time and an icon chosen by extension. The list is held by
 * reference, and nothing here replaces it.
 */
package com.example.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.utils.CommonUtil;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.user.Resume;

import java.util.List;

public class ChatResumeAdapter extends BaseAdapter {
    public List<Resume>  resumes;
    public LayoutInflater inflater;
    public Context mContext;

    public ChatResumeAdapter(Context context, List<Resume> resumes){
        this.resumes = resumes;
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return resumes == null ? 0 : resumes.size();
    }

    @Override
    public Object getItem(int position) {
        return resumes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call; convertView is never reused.
        convertView = inflater.inflate(R.layout.chat_resume_item, null);
        Resume resume = (Resume) getItem(position);

        TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
        TextView tvSize = (TextView)convertView.findViewById(R.id.tv_size);
        TextView tvTime = (TextView)convertView.findViewById(R.id.tv_time);
        ImageView ivType = (ImageView)convertView.findViewById(R.id.iv_type);

        // Builds "name.extension", so "cv" and "pdf" give "cv.pdf". Text longer than one line is
        // cut off with an ellipsis at the end.
        tvName.setText(resume.getName() + "." + resume.getExtension());
        tvName.setSingleLine(true);
        tvName.setEllipsize(TextUtils.TruncateAt.END);

        // Size and unit are joined with no space, so 120 and "KB" give "120KB". The time gets the
        // suffix 上传 appended.
        tvSize.setText(resume.getSize() + resume.getSizeUnit());
        tvTime.setText(resume.getCreatedAt() + "上传");

        // The drawable id comes from CommonUtil.RESUME_TYPE, keyed by the extension.
        ivType.setImageDrawable(mContext.getDrawable(CommonUtil.RESUME_TYPE.get(resume.getExtension())));
        return convertView;
    }
}
