/*
 * Screen listing the companies the user has blocked, with a delete icon on each row to unblock
 * one. `getCompanyPrivacies` fetches the list on the network pool using the cached user's uuid and
 * token. On the UI thread it refills the shared `list`, builds a new adapter over it, and updates
 * the count text and the empty or list panel. A pull-to-refresh waits 3000 ms and fetches again. A
 * delete sends the company id to the server and, on a 200 code, removes that row from the same
 * shared list. Setting `recyclerView` to null when leaving the screen makes every queued UI
 * callback return without touching the views.
 */
package com.example.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.CompanyPrivacy;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PrivacyCompanyActivity extends EpinBaseActivity {
    public PrivacyCompanyAdapter adapter;
    /**
     * One list instance shared with the adapter: loads clear and refill it in place, and the
     * adapter's deletes remove from it, so the count text and the panels read the same data.
     */
    public List<CompanyPrivacy> list = new ArrayList<>();
    public Button bt_return, bt_add,bt_intro;
    public XRecyclerView recyclerView;
    public TextView total;
    public LinearLayout ll_empty_list, ll_company_list;

    /**
     * Read once in `onCreate`; its uuid goes into both the fetch and the delete requests, so it
     * must be set before `initData`.
     */
    public User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_privacy_company);
        user = UserData.INSTANCE.getUser(this);
        initView();
        initData();
        bt_return.setOnClickListener((v) -> {
            if(!Utility.isValidClick()) {
                return;
            }
            // Destroying and nulling the list makes the delayed refresh and any posted UI updates
            // return early after the screen starts to close.
            if (recyclerView != null) {
                recyclerView.destroy();
                recyclerView = null;
            }
            finish();
        });
        bt_add.setOnClickListener((v) -> {
            if(!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            startActivity(new Intent(PrivacyCompanyActivity.this, SearchPrivacyCompanyActivity.class));
        });
        bt_intro.setOnClickListener((v) -> {
            if(!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            startActivity(new Intent(PrivacyCompanyActivity.this, PrivacyCompanyIntroActivity.class));

        });
    }

    private void initData() {
        getCompanyPrivacies();
    }

    private void initView() {
        total = (TextView) findViewById(R.id.total_count);
        bt_return = (Button) findViewById(R.id.bt_return);
        bt_intro = (Button) findViewById(R.id.bt_intro);
        ll_empty_list = (LinearLayout) findViewById(R.id.privacy_empty_company_list);
        ll_company_list = (LinearLayout) findViewById(R.id.privacy_company_list);
        bt_add = (Button) findViewById(R.id.bt_add_privacy_company);
        recyclerView = (XRecyclerView) findViewById(R.id.privacy_company_recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        View.inflate(this, R.layout.refresh_head, null);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // Pull-to-refresh is on and load-more is off, because the server returns the whole list at
        // once.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The fetch starts after 3000 ms, and the header is closed as soon as the request
                // is handed to the pool; the loading dialog covers the request itself.
                new Handler().postDelayed(() -> {
                    if (recyclerView == null) {
                        return;
                    }
                    getCompanyPrivacies();
                    recyclerView.refreshComplete();
                }, 3000);
            }

            @Override
            public void onLoadMore() {
                //不分页，直接标记没有更多
                recyclerView.setNoMore(true);
            }
        });
    }

    /**
     * The loading dialog is stopped after the call returns, whatever the result. A null response
     * or a code other than 200 leaves the list, adapter and panels as they were.
     */
    private void getCompanyPrivacies() {
        NormalLoadingDialog.showLoading(PrivacyCompanyActivity.this);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            System.out.println("开始请求屏蔽公司列表-------------------------：");
            ResponseBody<List<CompanyPrivacy>> companyPrivacies = CompanyApiImpl.getInstance().getCompanyPrivacies(user.getUserInfo().getUuid(),IdentityCache.INSTANCE.getToken(this));
            NormalLoadingDialog.stopLoading();
            if (companyPrivacies !=null && companyPrivacies.getCode()==200){

                ArrayList<CompanyPrivacy> tempList = (ArrayList<CompanyPrivacy>) companyPrivacies.getData();
                runOnUiThread(() -> {
                    if (recyclerView == null) {
                        return;
                    }
                    // Clearing and refilling keeps the shared list instance, and a null data list
                    // leaves it empty with a count of 0.
                    list.clear();
                    if (tempList != null) {
                        list.addAll(tempList);
                    }
                    // A new adapter is built on every load over the same list, and
                    // `addLists(list)` then passes that same reference back and notifies it.
                    adapter = new PrivacyCompanyAdapter(list,this,user);
                    // A count of zero shows the empty panel and hides the list panel.
                    total.setText("已屏蔽公司（共" + list.size() + "个）");
                    if (list.size() > 0) {
                        ll_empty_list.setVisibility(View.INVISIBLE);
                        ll_company_list.setVisibility(View.VISIBLE);
                    } else {
                        ll_empty_list.setVisibility(View.VISIBLE);
                        ll_company_list.setVisibility(View.INVISIBLE);
                    }
                    recyclerView.setAdapter(adapter);
                    adapter.addLists(list);
                });
            }
        });
    }
    /**
     * Shows one company name per row. Its delete icon unblocks that company on the server, then
     * updates the list, the count and the panels of the enclosing activity.
     */
    public class PrivacyCompanyAdapter extends RecyclerView.Adapter<PrivacyCompanyAdapter.MVH> {
        public List<CompanyPrivacy>  list;
        public Context context;
        public User user ;
        public PrivacyCompanyAdapter(List<CompanyPrivacy> list, Context context,User user) {
            this.list = list;
            this.context = context;
            this.user = user;
        }

        /**
         * Replaces the adapter's list reference and redraws every row.
         */
        public void addLists(List<CompanyPrivacy> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public MVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.recycle_pravicy_company_view_item, null);
            MVH mvh = new MVH(view);
            return mvh;
        }




        @Override
        public void onBindViewHolder(MVH holder, int position) {
            // The click handler captures the `position` from bind time, and both the request id
            // and the later `remove` use that index.
            holder.textView.setText(list.get(position).getName());
            holder.delImageView.setOnClickListener((v) -> {
                if(!Utility.isValidClickWithNetWorkCheck(PrivacyCompanyActivity.this)) {
                    return;
                }
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    System.out.println("删除屏蔽公司id:" + list.get(position).getId());
                    // The form carries one id under the array-style key `companyIds[]`.
                    formBuilder.add("companyIds[]", String.valueOf(list.get(position).getId()));

                    RequestBody requestForm = formBuilder.build();
                    RequestInfo<RequestBody> postListRequestInfo = new RequestInfo<>();
                    postListRequestInfo.setUuid(user.getUserInfo().getUuid());
                    postListRequestInfo.setToken(IdentityCache.INSTANCE.getToken(PrivacyCompanyActivity.this));
                    postListRequestInfo.setRequestBody(requestForm);
                    // The progress dialog covers the blocking delete call and is closed when the
                    // call returns.
                    NormalProgressDialog.showLoading(PrivacyCompanyActivity.this, "正在解除公司...");
                    ResponseBody responseBody = CompanyApiImpl.getInstance().deletePrivacyCompanies(postListRequestInfo);
                    NormalProgressDialog.stopLoading();
                    // Code 200 removes the row locally; any other code shows the server's error on
                    // the UI thread.
                    if (responseBody.getCode() == 200) {

                        runOnUiThread(() -> {
                            if (recyclerView == null) {
                                return;
                            }
                            notifyDataSetChanged();
                            // Removing from the shared list updates the activity's count as well.
                            // Example: with 3 companies, deleting position 1 leaves 2 and the text
                            // shows 2; deleting the last one shows the empty panel.
                            list.remove(position);
                            if (list.size() == 0) {
                                ll_empty_list.setVisibility(View.VISIBLE);
                                ll_company_list.setVisibility(View.INVISIBLE);
                            }
                            total.setText("已屏蔽公司（共" + list.size() + "个）");
                            // Row removal is handed to the list with the updated data and the
                            // removed index.
                            recyclerView.notifyItemRemoved(list,position);
                        });
                    } else {
                        runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody,context));
                    }

                });
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the name text and the delete icon of one row, looked up once when the row view is
         * created.
         */
        public class MVH extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView delImageView;


            private MVH(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.privacy_company_name);
                delImageView = (ImageView) itemView.findViewById(R.id.del_privacy_company);
            }
        }
    }

}
