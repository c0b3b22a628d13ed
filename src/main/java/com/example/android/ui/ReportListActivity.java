/*
 * Shows the user's submitted reports in a pull-to-refresh list, fetched from the server with the
 * role passed in the intent. initData reads the role and the cached identity and starts the first
 * getReportLists fetch. Each fetch runs on the network pool, and then on the UI thread refills the
 * shared list field and attaches a new ReportAdapter. Pulling down waits three seconds before
 * fetching again, and loading more is disabled. Tapping a row opens ReportViewActivity with that
 * Report as the "report" extra.
 */
package com.example.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommonApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Report;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReportListActivity extends EpinBaseActivity {

    public Button bt_return;
    public LinearLayout ll_empty_list;
    public LinearLayout ll_report_list;
    public XRecyclerView recyclerView;
    public ReportAdapter adapter;
    /**
     * One list instance owned by the activity and handed to each new adapter. getReportLists
     * clears and refills it in place on the UI thread.
     */
    public List<Report> list = new ArrayList<Report>();
    public int role = 1;
    public String token;
    public String uuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_report_list);

        ll_empty_list = findViewById(R.id.empty_report_list);
        ll_report_list = findViewById(R.id.report_list);
        recyclerView = findViewById(R.id.report_list_recycleView);
        bt_return = findViewById(R.id.bt_return);
        bt_return.setOnClickListener(v -> {
            finish();
        });
        // The fetch started here is asynchronous. Its adapter is attached in a runnable posted to
        // the UI thread, which runs after onCreate has finished setting up the layout manager.
        initData();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        View.inflate(this, R.layout.refresh_head, null);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);

        recyclerView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is active. If onLoadMore is ever called, it just marks that there
        // is nothing more to load.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a 3000 ms delay on the main thread, a new fetch is queued and the header
                // is closed at once. The list itself updates later, when the fetch's UI runnable
                // runs.
                new Handler().postDelayed(() -> {
                    getReportLists();
                    recyclerView.refreshComplete();
                }, 3000);
            }

            @Override
            public void onLoadMore() {
                recyclerView.setNoMore(true);
            }
        });

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            role = intent.getIntExtra("role", 1);
            token = IdentityCache.INSTANCE.getToken(this);
            uuid = IdentityCache.INSTANCE.getUuid(this);
        }

        getReportLists();
    }

    private void getReportLists() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {

            System.out.println("开始请求举报列表-------------------------：");
            ResponseBody<List<Report>> responseBody = CommonApiImpl.getInstance().getReportLists(uuid, token, role);

            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())){
                return;
            }
            // A 200 response replaces the contents of the list. If the data is null, the list is
            // left empty.
            if (responseBody != null && responseBody.getCode() == 200) {
                ArrayList<Report> lists = (ArrayList<Report>) responseBody.getData();
                runOnUiThread(() -> {
                    list.clear();
                    if (lists != null) {
                        list.addAll(lists);
                    }
                    adapter = new ReportAdapter(list, this);
                    // Visibility changes only when there is at least one report. Otherwise both
                    // containers keep the state they already had.
                    if (list.size() > 0) {
                        ll_empty_list.setVisibility(View.INVISIBLE);
                        ll_report_list.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setAdapter(adapter);
                    adapter.addLists(list);

                });
            }

        });
    }


    /**
     * Holds a reference to the list rather than a copy, so it shows the activity's current
     * contents whenever it is notified.
     */
    public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.MVH> {

        public List<Report> list;
        public Context context;

        public ReportAdapter(List<Report> list, Context context) {
            this.list = list;
            this.context = context;
        }

        /**
         * Swaps in the given list and redraws every row. notifyDataSetChanged carries no position
         * information, so there are no item animations.
         */
        public void addLists(List<Report> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MVH holder, final int position) {
            holder.category_name.setText(list.get(position).getCategoryName());
            holder.time.setText(list.get(position).getCreatedAt());
            holder.title.setText(list.get(position).getTitle());
            holder.desc.setText(list.get(position).getDesc());
            holder.duty.setText(list.get(position).getDuty());

            // A status of 1 shows "replied"; any other value shows "waiting for reply".
            if (list.get(position).getStatus() == 1) {  //处理（回复）
                holder.status.setText("已回复");
            } else {
                holder.status.setText("等待回复");
            }

            ImageLoaderUtils.loadHeadBoss(list.get(position).getHeadImg(), holder.head_image);

            // The click reads list.get(position) using the position captured at bind time, and
            // passes that Report as the "report" extra.
            holder.itemView.setOnClickListener(v -> {
                if (!Utility.isValidClick()) {
                    return;
                }
                Intent intent = new Intent(ReportListActivity.this, ReportViewActivity.class);
                intent.putExtra("report", list.get(position));
                startActivity(intent);
            });
        }

        @Override
        public MVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.recycle_report_view_item, null);
            MVH holder = new MVH(view);
            return holder;
        }


        //获得item的View的控制权限
        public class MVH extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView desc;
            public TextView duty;
            public CircleImageView head_image;
            public TextView category_name;
            public TextView time;
            public TextView status;


            /**
             * Looks up the child views once per holder, so onBindViewHolder only sets their
             * values.
             */
            private MVH(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                desc = view.findViewById(R.id.desc);
                duty = view.findViewById(R.id.duty);
                head_image = view.findViewById(R.id.head_image);
                category_name = view.findViewById(R.id.category_name);
                time = view.findViewById(R.id.time);
                status = view.findViewById(R.id.status);
            }
        }
    }
}
