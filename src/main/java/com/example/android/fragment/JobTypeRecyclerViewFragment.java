/*
 * A tappable three-level list of job types in a RecyclerView. loadData reads the job tree on a
 * background thread and posts it to the main thread. There the first-level group of the previously
 * chosen job is expanded, and the adapter flattens the tree into rows; only expanded groups
 * contribute their second-level rows and jobs. Tapping a group toggles it and rebuilds the rows,
 * while tapping a job returns it to the host activity as a result and finishes that activity.
 * After loading, all jobs are also passed to onDataInputListener.
 */
package com.example.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.android.listener.OnDataInputListener;
import com.example.android.utils.Utility;
import com.hyphenate.common.data.holder.JobDataHolder;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.JobType;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 职位类型的三级列表：点一级类别展开其二级类别和职位，点职位后以 "jobItem"（Item）返回给所在的 Activity。
 * 数据加载后把全部职位交给 OnDataInputListener，供输入框联想。
 */
public class JobTypeRecyclerViewFragment extends Fragment {

    public static final String TAG = "JobTypeFragment";

    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SECOND = 1;
    private static final int TYPE_JOB = 2;

    /**
     * The previously chosen job. Its group starts expanded and its row is drawn in the highlight
     * colour.
     */
    public JobType oldJobType;

    public OnDataInputListener<List<JobType>> onDataInputListener;

    public List<GenericType> jobData = new ArrayList<>();

    /**
     * 展开的一级类别下标
     */
    public Set<Integer> expanded = new HashSet<>();

    public RecyclerView recyclerView;

    public JobTypeAdapter adapter;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setOldJobType(JobType oldJobType) {
        this.oldJobType = oldJobType;
    }

    public void setOnDataInputListener(OnDataInputListener<List<JobType>> onDataInputListener) {
        this.onDataInputListener = onDataInputListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new JobTypeAdapter();
        recyclerView.setAdapter(adapter);
        loadData();
        return recyclerView;
    }

    private void loadData() {
        // getContext must be non-null here, which holds while onCreateView runs.
        final android.content.Context context = getContext().getApplicationContext();
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            List<GenericType> data = JobDataHolder.INSTANCE.getDataNonNull(context);
            // All jobs are fetched only when the tree is non-empty.
            List<JobType> allJobs = data == null || data.isEmpty() ? null : JobDataHolder.INSTANCE.getAllJobs(context);
            handler.post(() -> {
                // The fragment may have been removed while the data loaded; in that case nothing
                // is touched.
                if (!isAdded()) {
                    return;
                }
                if (data == null || data.isEmpty()) {
                    Log.e(TAG, "职位类型数据为空");
                    Utility.showToastMsg("职位类型加载失败，请稍后再试", getContext());
                    // On failure the listener is not called.
                    return;
                }
                jobData = data;
                // 展开原来所选职位所在的一级类别
                if (oldJobType != null) {
                    for (int i = 0; i < jobData.size(); i++) {
                        // Groups are matched to oldJobType.firstName by name, and every group with
                        // that name is expanded.
                        if (jobData.get(i).getName().equals(oldJobType.firstName)) {
                            expanded.add(i);
                        }
                    }
                }
                adapter.refresh();
                if (onDataInputListener != null) {
                    onDataInputListener.onDataInput(allJobs);
                }
            });
        });
    }

    private void onJobPicked(GenericType job) {
        Activity activity = getActivity();
        if (activity == null || !Utility.isValidClick()) {
            return;
        }
        Intent intent = new Intent();
        // job.getId() must be a numeric string, since Integer.valueOf throws otherwise.
        intent.putExtra("jobItem", new Item(Integer.valueOf(job.getId()), job.getName()));
        // The result is set before finish, so the caller receives it with RESULT_OK.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 列表中的一行：一级类别、二级类别或职位
     */
    private static class Row {
        int type;
        /**
         * Index of the first-level group the row belongs to; a group row uses it to toggle itself
         * in expanded.
         */
        int firstIndex;
        GenericType value;

        Row(int type, int firstIndex, GenericType value) {
            this.type = type;
            this.firstIndex = firstIndex;
            this.value = value;
        }
    }

    public class JobTypeAdapter extends RecyclerView.Adapter<JobTypeAdapter.RowHolder> {

        private final List<Row> rows = new ArrayList<>();

        /**
         * Rebuilds the flat row list from jobData and expanded. For groups 0 and 1 where only 1 is
         * expanded, the rows are group 0, group 1, then each second-level type of group 1 followed
         * by its jobs. Null child lists are skipped.
         */
        void refresh() {
            rows.clear();
            for (int i = 0; i < jobData.size(); i++) {
                GenericType first = jobData.get(i);
                rows.add(new Row(TYPE_FIRST, i, first));
                if (!expanded.contains(i) || first.getChild() == null) {
                    continue;
                }
                for (GenericType second : first.getChild()) {
                    rows.add(new Row(TYPE_SECOND, i, second));
                    if (second.getChild() == null) {
                        continue;
                    }
                    for (GenericType job : second.getChild()) {
                        rows.add(new Row(TYPE_JOB, i, job));
                    }
                }
            }
            // The whole list is redrawn, since rows may be inserted or removed anywhere.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            float density = parent.getResources().getDisplayMetrics().density;
            // The indent grows by level: 16, 28 and 40dp, which at density 3.0 is 48, 84 and
            // 120px.
            int left = (int) ((viewType == TYPE_FIRST ? 16 : viewType == TYPE_SECOND ? 28 : 40) * density);
            // The view type decides the style here, so each holder is only ever rebound to rows of
            // the same level.
            int vertical = (int) ((viewType == TYPE_SECOND ? 8 : 12) * density);
            tv.setPadding(left, vertical, (int) (16 * density), vertical);
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewType == TYPE_FIRST ? 16 : 14);
            tv.setTextColor(viewType == TYPE_SECOND ? Color.parseColor("#999999") : Color.parseColor("#333333"));
            if (viewType == TYPE_FIRST) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }
            return new RowHolder(tv);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            Row row = rows.get(position);
            TextView tv = (TextView) holder.itemView;
            tv.setText(row.value.getName());
            if (row.type == TYPE_JOB) {
                // Ids are compared as strings, with the old id converted by String.valueOf. The
                // colour is set on every bind because a recycled job row may still carry the
                // highlight.
                boolean chosen = oldJobType != null && String.valueOf(oldJobType.getId()).equals(row.value.getId());
                tv.setTextColor(chosen ? Color.parseColor("#2fbf84") : Color.parseColor("#333333"));
                tv.setOnClickListener(v -> onJobPicked(row.value));
            } else if (row.type == TYPE_FIRST) {
                tv.setOnClickListener(v -> {
                    // remove returns false when the group was collapsed, so it is added instead;
                    // either way the rows are rebuilt.
                    if (!expanded.remove(row.firstIndex)) {
                        expanded.add(row.firstIndex);
                    }
                    refresh();
                });
            } else {
                // Second-level rows do nothing on tap.
                tv.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class RowHolder extends RecyclerView.ViewHolder {
            RowHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
