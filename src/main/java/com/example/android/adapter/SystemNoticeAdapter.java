/*
 * Shows chat messages as system notices in a RecyclerView. Each row shows the content, an optional
 * title and the time. A detail link appears only when the message has a non-blank "url" and its
 * "showType" is not 1. With showType 2, the url holds a JSON action that names an activity to open
 * with extras. With showType 3, the url opens in CommonWebActivity. The adapter keeps the message
 * list by reference, and setData swaps it without refreshing the view.
 */
package com.example.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.android.ui.CommonWebActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.common.model.EpinNotificationAction;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.utils.EaseDateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.ViewHolder> {

    public List<EMMessage> data;
    public Context context;
    /**
     * Overwritten with each holder made in onCreateViewHolder; binding uses the holder passed to
     * onBindViewHolder instead.
     */
    public ViewHolder holder;

    public SystemNoticeAdapter(Context context, List<EMMessage> data){
        this.data = data;
        this.context = context;
    }

    public List<EMMessage> getData(){
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so a message that moves in the list gets a different id.
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_notice_item, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final EMMessage message = data.get(position);
        //内容(兼容环信原生消息)
        String contentAttribute = message.getStringAttribute("content", "");
        // When the "content" attribute is missing or empty, falls back to the text body, so the
        // body is expected to be an EMTextMessageBody in that case.
        String content = TextUtils.isEmpty(contentAttribute) ? ((EMTextMessageBody) message.getBody()).getMessage() : contentAttribute;
        holder.tv_content.setText(content);
        //标题
        String title = message.getStringAttribute("title", "");
        holder.tv_title.setText(title);
        //根据情况显示标题
        if(holder.tv_title.getText().toString().trim().isEmpty()){
            holder.tv_title.setVisibility(View.GONE);
        }else {
            holder.tv_title.setVisibility(View.VISIBLE);
        }
        //链接
        final String url = message.getStringAttribute("url", "");
        //展示类型
        final int type = message.getIntAttribute("showType", 1);
        //详情
        if(type != 1 && !url.trim().isEmpty()){
            holder.ll_detail.setVisibility(View.VISIBLE);
            EpinNotificationAction temp = null;
            // Resets the label first so a recycled holder never keeps another row's custom label.
            holder.tv_detail.setText("查看详情");
            if(type == 2){
                try {
                    // For showType 2 the url field carries JSON, not a link. Any exception while
                    // parsing or reading the label is logged. The default label then stays, and
                    // the click does nothing because temp stays null.
                    temp = JsonUtil.getEntity(url, EpinNotificationAction.class);
                    if(!TextUtils.isEmpty(temp.getLinkDisplay())){
                        holder.tv_detail.setText(temp.getLinkDisplay());
                    }
                }catch (Exception e){
                    Log.e("SystemNoticeAdapter", e.getMessage(), e);
                }
            }else {
                holder.tv_detail.setText("查看详情");
            }
            // Copied into a final local so the anonymous listener below can capture it.
            final EpinNotificationAction finalTemp = temp;
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //android端直接打开内部页面
                    if(type == 2){
                        if(finalTemp != null){
                            try {
                                // The activity class is loaded by name from the action's Android
                                // section. Any failure, such as an unknown class name, is logged
                                // and no screen opens.
                                Class targetClass = Class.forName(finalTemp.getAndroid().getTargetUri());
                                Intent intent = new Intent(context, targetClass);
                                //数据传递
                                Map<String, Object> dataMap = finalTemp.getAndroid().getDataMap();
                                if(dataMap != null){
                                    // Each entry goes into its own Bundle, which is merged into
                                    // the intent. A value that is not Serializable makes the cast
                                    // throw, and the catch below then skips startActivity.
                                    for(String key : dataMap.keySet()){
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(key, (Serializable)dataMap.get(key));
                                        intent.putExtras(bundle);
                                    }
                                }
                                context.startActivity(intent);
                            }catch (Exception e){
                                Log.e("SystemNoticeAdapter", e.getMessage(), e);
                            }
                        }
                    }else if(type == 3){
                        // Returns without opening the page when
                        // Utility.isValidClickWithNetWorkCheck reports false.
                        if(!Utility.isValidClickWithNetWorkCheck(context, true)){
                            return;
                        }
                        Intent intent = new Intent(context, CommonWebActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                }
            });
        }else {
            // Clears the listener so a recycled row cannot keep the click handler of a previous
            // notice.
            holder.ll_detail.setVisibility(View.GONE);
            holder.ll_item.setOnClickListener(null);
        }
        //时间
        holder.tv_time.setText(EaseDateUtils.getTimestampStringDetail(new Date(message.getMsgTime())));
    }

    /**
     * Looks up the six row views once for each inflated row, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_content;
        public TextView tv_title;
        public TextView tv_time;
        public LinearLayout ll_detail;
        public TextView tv_detail;
        public LinearLayout ll_item;

        private ViewHolder(View itemView){
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            ll_detail = itemView.findViewById(R.id.ll_detail);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    /**
     * Replaces the list without notifying, so the caller must call a notify method afterwards.
     */
    public void setData(List<EMMessage> data){
        this.data = data;
    }
}
