/*
 * Shows one status tab of a recruiter's interview records in a ListView. Every tab fills its list
 * from the shared local interview cache on resume. Only the ALL tab also fetches interviews from
 * the server when its view is created and stores them in that cache. It then asks every
 * BossInterviewRecordFragment in the same fragment manager to reload from the cache, so the tabs
 * stay in step. Tapping a row opens BossInterviewActivity with that interview.
 */
package com.example.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.android.adapter.BossInterviewRecordAdapter;
import com.example.android.ui.boss.BossInterviewActivity;
import com.example.android.utils.Utility;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 招聘者面试记录中某一状态的面试列表。"全部" 页打开时从服务器刷新面试，刷新后同一页面中的各状态页一起更新。
 * 同一简称的状态归为一类（如 "待反馈"、"已取消"）。
 */
public class BossInterviewRecordFragment extends Fragment {

    public static final String TAG = "BossInterviewRecord";

    /**
     * Set with setInterviewStatus before the view is created, since onCreateView uses it to decide
     * whether to fetch from the server.
     */
    public InterviewStatus interviewStatus = InterviewStatus.ALL;

    /**
     * Replaced by refreshFromCache; the click handler reads this field, so positions match the
     * adapter's current list.
     */
    public List<Interview> interviews = new ArrayList<>();

    public ListView listView;

    public TextView tv_empty;

    public BossInterviewRecordAdapter adapter;

    /**
     * Posts results from the network thread back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setInterviewStatus(InterviewStatus interviewStatus) {
        this.interviewStatus = interviewStatus;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv_empty = new TextView(inflater.getContext());
        tv_empty.setText("暂无面试记录");
        tv_empty.setTextColor(Color.parseColor("#999999"));
        tv_empty.setGravity(Gravity.CENTER);
        root.addView(tv_empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ListView shows tv_empty instead of rows whenever the adapter is empty.
        listView.setEmptyView(tv_empty);

        adapter = new BossInterviewRecordAdapter(requireActivity(), interviews);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(getActivity(), BossInterviewActivity.class);
            intent.putExtra("interview", interviews.get(position));
            startActivity(intent);
        });
        if (interviewStatus == InterviewStatus.ALL) {
            refreshFromServer();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFromCache();
    }

    /**
     * 从本地面试缓存中取出本页状态的面试，按创建时间倒序
     */
    public void refreshFromCache() {
        // Returns early when onCreateView has not run yet, for example when the ALL tab refreshes
        // every tab before this one has a view.
        if (adapter == null) {
            return;
        }
        List<Interview> result = new ArrayList<>();
        for (Interview interview : InterviewData.getRecruiterInterface().getInterviews().values()) {
            // Statuses are compared by their simple value, so several status codes that share one
            // short label land in the same tab.
            if (interviewStatus == InterviewStatus.ALL || InterviewStatus.fromCode(interview.getStatus())
                    .getSimpleValue().equals(interviewStatus.getSimpleValue())) {
                result.add(interview);
            }
        }
        // The order comes from Interview's own compareTo.
        Collections.sort(result);
        interviews = result;
        adapter.changeData(interviews);
    }

    private void refreshFromServer() {
        if (getContext() == null) {
            return;
        }
        // The application context is kept for the background task so the task does not depend on
        // the fragment staying attached.
        final android.content.Context context = getContext().getApplicationContext();
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<Interview>> response = RecruiterApiImpl.getInstance().getInterviews(
                    IdentityCache.INSTANCE.getUuid(context), IdentityCache.INSTANCE.getToken(context));
            // A null response or any code other than 200 counts as a failure. The error is shown
            // only if the fragment is still added and Utility.authenticationValid accepts the
            // code.
            if (response == null || response.getCode() != 200) {
                Log.e(TAG, "获取面试记录失败");
                handler.post(() -> {
                    if (isAdded() && response != null && Utility.authenticationValid(getActivity(), response.getCode())) {
                        Utility.showErrorMsgByResponse(response, getActivity());
                    }
                });
                return;
            }
            // The cache is written on the worker thread before switching to the main thread, so
            // the tabs' refreshFromCache calls read the new data.
            InterviewData.getRecruiterInterface().setInterviews(response.getData(), 2, false, context);
            handler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                // This loop includes this fragment itself. Tabs that have no view yet return early
                // and load from the cache in their own onResume.
                for (Fragment fragment : getParentFragmentManager().getFragments()) {
                    if (fragment instanceof BossInterviewRecordFragment) {
                        ((BossInterviewRecordFragment) fragment).refreshFromCache();
                    }
                }
            });
        });
    }
}
