/*
 * Presents a bottom popup that lists report reasons for a post and submits the chosen reason for
 * the post in postId. Picking an item builds a request carrying the user's token on the UI thread
 * and sends it on a network pool thread. The code then returns to the UI thread to report the
 * outcome and close the popup. showAtBottom dims the activity's background and the dismiss
 * listener restores it, so every way of closing undoes the dimming.
 */
package com.example.android.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.android.adapter.InformItemAdapter;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.InformItemHolder;
import com.hyphenate.common.model.InformItem;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.community.PostInformRequest;
import com.hyphenate.common.utils.ThreadPoolUtil;

public class EpinPostInformPopWindow{
    public PopupWindow mPopWindowInform;
    public View mPopViewInform;
    public LayoutInflater mInflater;
    public InformItemAdapter informItemAdapter;
    public Activity activity;
    /**
     * Read when an item is clicked, not at construction, so callers must set it before the user
     * picks a reason.
     */
    public int postId;

    public EpinPostInformPopWindow(Activity activity){
        mInflater = LayoutInflater.from(activity);
        this.activity = activity;
        init();
    }

    private void init(){
        mPopViewInform = mInflater.inflate(R.layout.view_post_inform_pop,null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the popup is full width and as tall as
        // its content.
        mPopWindowInform = new PopupWindow(mPopViewInform, -1,-2);
        mPopWindowInform.setOutsideTouchable(true);
        mPopWindowInform.setFocusable(true);
        mPopWindowInform.setAnimationStyle(R.style.bottomSheet_animation);
        mPopWindowInform.setBackgroundDrawable(activity.getDrawable(R.drawable.bottom_pop_shape));
        ListView listView = (ListView)mPopViewInform.findViewById(R.id.lv_content);
        informItemAdapter =
                new InformItemAdapter(activity, InformItemHolder.getInstance(5).getDataNonNull(activity));
        listView.setAdapter(informItemAdapter);
        ImageView cancel = (ImageView)mPopViewInform.findViewById(R.id.iv_close);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            InformItem informItem = (InformItem)informItemAdapter.getItem(position);
            RequestInfo<PostInformRequest> requestInfo = new RequestInfo<>();
            requestInfo.setToken(IdentityCache.INSTANCE.getToken(activity));
            requestInfo.setRequestBody(PostInformRequest.newInstance(postId,informItem.getId()));
            // The network call blocks, so it runs off the UI thread; the toast and the dismiss go
            // back through runOnUiThread because they touch views.
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                ResponseBody responseBody = CommunityApiImpl.INSTANCE.postInform(requestInfo);
                activity.runOnUiThread(() -> {
                    // Only code 200 counts as success; any other code is reported from the
                    // response's error message, and the popup closes either way.
                    if(responseBody.getCode() == 200){
                        Utility.showToastMsg("举报成功",activity);
                    }else {
                        Utility.showErrorMsgByResponse(responseBody,activity);
                    }
                    mPopWindowInform.dismiss();
                });
            });
        });
        cancel.setOnClickListener(v -> {mPopWindowInform.dismiss();});
        mPopWindowInform.setOnDismissListener(() -> {
            Utility.changeBackgroundAlpha(activity,1f);
        });
    }

    public void showAtBottom(View parent){
        mPopWindowInform.showAtLocation(parent, Gravity.BOTTOM,0,0);
        Utility.changeBackgroundAlpha(activity,0.6f);
    }
}
