/*
 * Shows greeting phrases in a BaseAdapter and marks the row at index selected. An item with id 999
 * is the user's own custom greeting: it gets edit and delete buttons, or, when its content is
 * empty, reveals the Activity's add button. Editing validates text in a dialog and deleting asks
 * for confirmation; both call changeSelfGreeting. That method sends the new content from a network
 * pool thread as a profile patch, choosing the API by role. On success it updates the cached
 * profile and swaps or removes the last list item on the UI thread, while select moves the marked
 * row.
 */
package com.example.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import org.json.JSONObject;

import java.util.List;

public class GreetingAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<GreetingItem> data;
    /**
     * getView shows the select indicator only on the row at this index.
     */
    public int selected = 0;
    public Activity context;
    /**
     * 1 patches through the job-seeker API and 2 through the recruiter API; any other value makes
     * changeSelfGreeting send nothing.
     */
    public int role;

    public GreetingAdapter(Activity context, List<GreetingItem> data,int selected, int role) {
        super();
        this.data = data;
        this.context = context;
        this.selected = selected;
        this.role = role;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public List<GreetingItem> getData(){
        return data;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GreetingItem item=(GreetingItem) getItem(position);
        // Rows are recycled through convertView, so each visibility shared by both kinds of row is
        // set on every path below.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.greeting_item,null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_content);
        View select = convertView.findViewById(R.id.select);
        if(selected==position){
            select.setVisibility(View.VISIBLE);
        }else{
            select.setVisibility(View.INVISIBLE);
        }
        tv.setText(item.getContent());
        LinearLayout ll_self = (LinearLayout) convertView.findViewById(R.id.ll_self);
        RelativeLayout rl_content = convertView.findViewById(R.id.rl_content);
        View splitter = convertView.findViewById(com.hyphenate.easeui.R.id.splitter);
        // bottom_splitter, and bt_add below, are looked up in the hosting Activity rather than the
        // row, so binding the custom row toggles views outside the list.
        View bottomSplitter = context.findViewById(R.id.bottom_splitter);
        if(item.getId() == 999){//代表自定义
            ll_self.setVisibility(View.VISIBLE);
            View greetingAdd = context.findViewById(R.id.bt_add);
            View ivDelete = convertView.findViewById(R.id.iv_delete);
            View ivEdit = convertView.findViewById(R.id.iv_edit);
            // An empty custom greeting hides the row content and shows the Activity's add button
            // in its place.
            if(TextUtils.isEmpty(item.getContent())){
                splitter.setVisibility(View.GONE);
                bottomSplitter.setVisibility(View.VISIBLE);
                rl_content.setVisibility(View.GONE);
                greetingAdd.setVisibility(View.VISIBLE);
            }else{
                splitter.setVisibility(View.VISIBLE);
                bottomSplitter.setVisibility(View.GONE);
                rl_content.setVisibility(View.VISIBLE);
                greetingAdd.setVisibility(View.GONE);
                ivEdit.setOnClickListener(v->{
                    // The edit dialog is pre-filled with the current text and keeps the soft
                    // keyboard visible.
                    View dialogView = View.inflate(context, R.layout.greeting_dialog, null);
                    View ok = dialogView.findViewById(R.id.tv_ok);
                    View cancel = dialogView.findViewById(R.id.tv_cancel);
                    EditText et_input = dialogView.findViewById(R.id.et_input);
                    et_input.setText(item.getContent());
                    et_input.requestFocus();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    AlertDialog dialog = builder.setView(dialogView).create();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    dialog.show();
                    cancel.setOnClickListener(view->{
                        dialog.dismiss();
                    });
                    ok.setOnClickListener(view->{
                        // Text is trimmed before the newline check, so only inner line breaks are
                        // rejected. The length is measured by Utility.getCount on the field and
                        // must be from 2 to 30 inclusive.
                        String string = et_input.getText().toString().trim();
                        if(string.contains("\n")){
                            Utility.showToastMsg("自定义招呼语不能包含换行符",context);
                            return;
                        }
                        int length = Utility.getCount(et_input);
                        if(length<2 || length >30){
                            Utility.showToastMsg("自定义招呼语应在2-30个汉字之间",context);
                        }else {
                            // This check runs only after validation passes. The dialog closes as
                            // soon as the request is queued, before its result is known.
                            if(!Utility.isValidClickWithNetWorkCheck(context)){
                                return;
                            }
                            changeSelfGreeting(et_input.getText().toString().trim());
                            dialog.dismiss();
                        }
                    });
                });
                ivDelete.setOnClickListener(view->{
                    // Confirming deletes by sending an empty greeting, and the add button is shown
                    // at once, before the request completes.
                    Dialog deleteDialog = new EaseAlertDialog(context, null, "确认删除自定义招呼语吗？", null, (confirm, bundle) -> {
                        if (confirm) {
                            if(!Utility.isValidClickWithNetWorkCheck(context)){
                                return;
                            }
                            changeSelfGreeting("");
                            greetingAdd.setVisibility(View.VISIBLE);
                        }
                    }, true);
                    deleteDialog.show();
                    deleteDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
                });
            }
        }else {
            splitter.setVisibility(View.GONE);
            bottomSplitter.setVisibility(View.VISIBLE);
            rl_content.setVisibility(View.VISIBLE);
            ll_self.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * An empty msg means delete. The list size and the first item's id are read on the worker
     * thread before the request is sent.
     */
    private void changeSelfGreeting(String msg){
        boolean delete = TextUtils.isEmpty(msg);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
            RequestInfo<String> requestInfo = new RequestInfo<>();
            int count = data.size();
            int id = data.get(0).getId();
            // greetingContent is always sent, quoted by JSONObject.quote. greetingId, set to the
            // first item's id, is added only when deleting while the last row is selected.
            // Example: 4 items, selected 3 and msg empty give {"greetingId":<first
            // id>,"greetingContent":""}, while editing sends only greetingContent.
            requestInfo.setRequestBody(delete && selected == count -1 ? ("{\"greetingId\":" + id + ",\"greetingContent\":"+JSONObject.quote(msg)+"}") : "{\"greetingContent\":"+JSONObject.quote(msg)+"}");
            if (role == 1) {//求职者
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(context));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(context));
                // The loading dialog brackets the blocking API call made on this worker thread.
                NormalProgressDialog.showLoading(context);
                ResponseBody response = UserApiImpl.getInstance().patchUserInfo(requestInfo,context);
                NormalProgressDialog.stopLoading();
                // The response code is read here only when a response exists; a null response
                // falls through to the error branch below.
                if(response!=null && !Utility.authenticationValid(context, response.getCode()))
                    return;
                // No response or any code other than 200 shows the error on the UI thread and
                // leaves the list unchanged.
                if(response==null||response.getCode()!=200){
                    context.runOnUiThread(() -> Utility.showErrorMsgByResponse(response,context));
                }else{
                    // The custom item is taken to be the last one. Delete removes index count-1,
                    // and edit replaces it with a new 999 item holding msg.
                    context.runOnUiThread(()-> {
                        UserData.INSTANCE.getUser(context).getUserInfo().setGreetingContent(msg);
                        if(count>0) {
                            if(delete) {
                                data.remove(count - 1);
                                setData(data);
                                // If the removed greeting was selected, selection moves to row 0
                                // and the cached greeting id becomes the first item's id. select
                                // already calls notifyDataSetChanged, hence the early return.
                                if (selected == count -1) {//当前选择的就是自定义要删除的
                                    select(0);
                                    UserData.INSTANCE.getUser(context).getUserInfo().setGreetingId(id);
                                    return;
                                }
                            }else {
                                data.remove(count-1);
                                // Removing then re-adding keeps the custom item at the end with
                                // its new content.
                                data.add(GreetingItem.newInstance(999, msg));
                                setData(data);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            // Same flow as the job-seeker branch, but it patches through RecruiterApiImpl and
            // updates RecruiterData.
            if (role == 2) {//招聘者
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(context));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(context));
                NormalProgressDialog.showLoading(context);
                ResponseBody response = RecruiterApiImpl.getInstance().patchRecruiterInfo(requestInfo);
                NormalProgressDialog.stopLoading();
                if(response!=null && !Utility.authenticationValid(context, response.getCode()))
                    return;
                if(response==null||response.getCode()!=200){
                    context.runOnUiThread(() -> Utility.showErrorMsgByResponse(response,context));
                }else{
                    context.runOnUiThread(()-> {
                        RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().setGreetingContent(msg);
                        if(delete) {
                            data.remove(count - 1);
                            setData(data);
                            if (selected == count -1) {//当前选择的就是自定义要删除的
                                select(0);
                                RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().setGreetingId(id);
                                return;
                            }
                        }else {
                            data.remove(count-1);
                            data.add(GreetingItem.newInstance(999, msg));
                            setData(data);
                        }
                        notifyDataSetChanged();
                    });
                }
            }
        });
    }

    /**
     * Moves the indicator and redraws every row.
     */
    public void select(int selected){
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the reference and does not notify; changeSelfGreeting calls
     * notifyDataSetChanged or select itself.
     */
    public void setData(List<GreetingItem> data){
        this.data = data;
    }
}
