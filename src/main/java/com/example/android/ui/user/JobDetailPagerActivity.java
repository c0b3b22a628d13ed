/*
 * Shows position details as a swipeable pager whose pages are embedded JobDetailActivity instances
 * run by a LocalActivityManager. Only a window of up to three pages is kept, starting one before
 * the current index. Selecting a page rebuilds that window after a delay, destroys pages more than
 * three away, and calls loadAllData on the current page and its neighbours. Reaching the last list
 * item fetches the next recommend or search page on the network pool. The fetched items are
 * appended, and one page is added on the UI thread. back returns the final index to the caller.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ActivityViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.example.android.data.JobDetailDataCache;
import com.example.android.ui.EpinBaseActivity;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CityAreaDataHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionRequest;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class JobDetailPagerActivity extends EpinBaseActivity {
    public ActivityViewPager job_vp;
    public LocalActivityManager manager;
    /**
     * Holds the decor views of the current window; pager position p is list index startIndex + p,
     * and the adapter's count is this list's size.
     */
    public List<View> views = new ArrayList<>(); // 将ViewPager中view对应保存到集合中管理
    public PagerAdapter pagerAdapter;
    /**
     * Always currentIndex - 1, but never below 0.
     */
    public int startIndex = 0;   // 当前ViewPager显示的岗位详情页集合开始下标
    public int currentIndex;     // 当前ViewPager显示的岗位详情页
    public List<PositionSummaryInfo> positionSummaryInfos;
    /**
     * 1 selects the recommend list and API, 2 the search list and API.
     */
    public int type;
    /**
     * Guards a next-page fetch from its check until the request finishes; it is released at once
     * when no fetch is queued.
     */
    public final AtomicBoolean lock = new AtomicBoolean(false); // 异步加载岗位信息锁
    public final Handler handler = new Handler();
    /**
     * Rebuilds are posted DURATION + 100, i.e. 900 ms, after a page is selected.
     */
    public static final int DURATION = 800;  // 滑动间隔
    /**
     * A child's id in the manager is this prefix plus its list index, e.g. "jobDetailActivity_5".
     */
    public static final String PREFIX = "jobDetailActivity_";
    /**
     * List indexes with a started child, used by tryDestroyUnusedData to find pages to destroy.
     */
    public final Set<Integer> loadIdSet = new HashSet<>(); // 已加载的岗位下标

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail_pager);
        job_vp = findViewById(R.id.view_pager);
        manager = new LocalActivityManager(this, true);
        // The manager must receive dispatchCreate before initData starts any child through it.
        manager.dispatchCreate(savedInstanceState);
        // Built before initData, which attaches it to the pager.
        pagerAdapter = new JobDetailPagerActivity.MyAdapter();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (manager != null) {
            // The child page is found by its id, so this relies on currentIndex still matching the
            // visible page.
            JobDetailActivity jobDetailView = (JobDetailActivity) manager.getActivity(PREFIX + currentIndex);
            if (jobDetailView != null) {
                jobDetailView.onResume();
            }
        }
    }

    // 初始化ViewPager子岗位详情页数据
    private void initData() {
        if (getIntent() != null) {
            // 获取岗位列表类型及岗位在结果集合中的下标
            type = getIntent().getIntExtra("type", 1);
            positionSummaryInfos = JobDetailDataCache.getInstanceByType(type).getJobList();
            if (positionSummaryInfos == null) {
                positionSummaryInfos = new ArrayList<>();
            }
            // For example, index 5 gives startIndex 4, a window of items 4..6 and pager item 1.
            currentIndex = getIntent().getIntExtra("index", 0);
            refreshStartIndex();
        }

        refreshData();

        System.out.println("startIndex=" + startIndex + ",currentIndex=" + currentIndex + ",total=" + views.size());

        job_vp.setAdapter(pagerAdapter);
        // The pager item is the offset of currentIndex inside the window.
        job_vp.setCurrentItem(currentIndex - startIndex, true);
        job_vp.addOnPageChangeListener(new ActivityViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int curIndex = currentIndex;
                currentIndex = startIndex + position;
                // True when the same index is selected again, e.g. after the relocating
                // setCurrentItem call below.
                boolean isRest = curIndex == currentIndex; // 岗位是否未滑动
                // Looked up before the delayed rebuild and captured by the lambda, so it may be
                // null if the page is not yet started.
                Activity curActivity = manager.getActivity(PREFIX + currentIndex);
                if (!isRest) {
                    // 延迟刷新，防止滑动过快
                    System.out.println("滑动到:" + position + ",curActivity=" + curActivity);
                    // After the delay, the window is moved to start one before the new index,
                    // views are recreated and the adapter is notified. Example: the window is 4..6
                    // with current 5, and a swipe to position 2 makes currentIndex 6. The rebuild
                    // makes startIndex 5, so the page belongs at position 1. position 2 differs
                    // from 1, so setCurrentItem(1) runs, fires onPageSelected again with an
                    // unchanged index, and data loads in the else branch.
                    handler.postDelayed(() -> {
                        refreshStartIndex();
                        views.clear();
                        refreshData();
                        pagerAdapter.notifyDataSetChanged();
                        if (position != currentIndex - startIndex) {
                            // position与当前下标不一致时重新定位
                            job_vp.setCurrentItem(currentIndex - startIndex, false);
                        } else {
                            // 加载岗位Offset数据
                            loadPreAndNextData(curActivity, currentIndex);
                        }
                    }, DURATION + 100);
                    // This runs right away, before the delayed rebuild, so it prints the old
                    // window.
                    System.out.println("startIndex=" + startIndex + ",currentIndex=" + currentIndex + ",total=" + views.size());
                } else {
                    // 加载岗位Offset数据
                    loadPreAndNextData(curActivity, currentIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // 加载当前activity，前、后去activity的详情信息
    private void loadPreAndNextData(Activity curActivity, int curIndex) {
        // A null argument means the caller has no activity at hand, so the page is looked up by
        // index.
        if (curActivity == null) {
            curActivity = manager.getActivity(PREFIX + curIndex);
        }
        if (curActivity instanceof JobDetailActivity) {
            ((JobDetailActivity) curActivity).loadAllData();
        }
        // 指定下标的岗位详情页
        Activity preActivity = manager.getActivity(PREFIX + (curIndex - 1));
        Activity nextActivity = manager.getActivity(PREFIX + (curIndex + 1));
        if (preActivity instanceof JobDetailActivity) {
            ((JobDetailActivity) preActivity).loadAllData();
        }
        if (nextActivity instanceof JobDetailActivity) {
            ((JobDetailActivity) nextActivity).loadAllData();
        }
    }

    // 刷新ViewPager中的页面
    private void refreshData() {
        // Far pages are destroyed first, so only the seven around currentIndex stay alive.
        tryDestroyUnusedData();
        // Starts at most three pages, fewer near the end of the list.
        for (int curIndex = startIndex; curIndex < positionSummaryInfos.size()
                && curIndex < startIndex + 3; curIndex++) {
            PositionSummaryInfo positionSummaryInfo = positionSummaryInfos.get(curIndex);
            Intent intent = new Intent(JobDetailPagerActivity.this, JobDetailActivity.class);
            intent.putExtra("id", positionSummaryInfo.getPosition().getId());
            intent.putExtra("positionShortInfo", positionSummaryInfo.getPosition());
            // Non-current pages start with loadData false; loadPreAndNextData below then loads the
            // current page and both neighbours.
            if (currentIndex != curIndex) {
                intent.putExtra("loadData", false);
            }
            View view = manager.startActivity(PREFIX + curIndex, intent).getDecorView();
            views.add(view);
            loadIdSet.add(curIndex);
        }
        loadPreAndNextData(null, currentIndex);

        // A fetch is considered only when the current item is the last one held.
        if (currentIndex == positionSummaryInfos.size() - 1) {
            System.out.println("已经到了最后一个");
            if (!lock.getAndSet(true)) {
                boolean fetching = false;
                try {
                    Pagination pagination = JobDetailDataCache.getInstanceByType(type).getPagination();
                    // More pages remain while page < pageCount - 1; for page 2 of 5 the next
                    // request is page 3.
                    if (pagination != null && pagination.getPage() < pagination.getPageCount() - 1) {
                        int nextPage = pagination.getPage() + 1;
                        if (nextPage > 0) {
                            fetching = true;
                            // 从后端获取数据
                            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                // Any type other than 1 or 2 fetches nothing.
                                if (type == 1) {
                                    addRecommendResult(nextPage);
                                } else if (type == 2) {
                                    addSearchResult(nextPage);
                                }
                                lock.set(false);
                            });

                        }
                    }
                } finally {
                    if (!fetching) {
                        lock.set(false);
                    }
                }
            }
        }
    }

    // 重新搜索更新搜索结果
    private void addSearchResult(int page) {
        // 保留搜索条件，加载下一页结果
        RequestInfo<PositionRequest> requestRequestInfo = new RequestInfo<>();
        requestRequestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
        PositionRequest positionRequest = new PositionRequest();
        positionRequest.setPage(page);
        // 设置搜索条件
        positionRequest.setKey(JobDetailDataCache.SEARCH_INSTANCE.getSearchKey());
        positionRequest.setCityId(JobDetailDataCache.SEARCH_INSTANCE.getCityCode());
        // 设置filter条件
        addFilterInRequest(positionRequest);
        requestRequestInfo.setRequestBody(positionRequest);
        ResponseBody<PositionSummaryData> responseBody = PositionApiImpl.getInstance().getPositionSearchResult(requestRequestInfo);
        // On a null or non-200 response nothing changes, and the user stays on the last item.
        if (responseBody != null && responseBody.getCode() == 200) {
            JobDetailDataCache.SEARCH_INSTANCE.setPagination(responseBody.getData().getPagination());
            List<PositionSummaryInfo> jobList = responseBody.getData().getPositionLists();
            if (jobList != null && !jobList.isEmpty()) {
                // The items are appended on the worker thread; only the page creation is moved to
                // the UI thread. The first new item's index is taken first, as the user may have
                // swiped away since the fetch began.
                int curIndex = positionSummaryInfos.size();
                positionSummaryInfos.addAll(jobList);
                runOnUiThread(()->{
                    // Only a window that ends just before the new item starts its page; the rest
                    // are built by later window rebuilds.
                    if (curIndex != startIndex + views.size()) {
                        return;
                    }
                    PositionSummaryInfo positionSummaryInfo = positionSummaryInfos.get(curIndex);
                    Intent intent = new Intent(JobDetailPagerActivity.this, JobDetailActivity.class);
                    intent.putExtra("id", positionSummaryInfo.getPosition().getId());
                    intent.putExtra("positionShortInfo", positionSummaryInfo.getPosition());
                    // It starts without loading; its data loads through loadPreAndNextData on a
                    // later selection.
                    intent.putExtra("loadData", false);
                    loadIdSet.add(curIndex);
                    View view = manager.startActivity(PREFIX + (curIndex), intent).getDecorView();
                    views.add(view);
                    pagerAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    // 加载下一页推荐结果
    private void addRecommendResult(int page) {
        RequestInfo<PositionRequest> requestRequestInfo = new RequestInfo<>();
        requestRequestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
        PositionRequest positionRequest = new PositionRequest();
        positionRequest.setPage(page);
        // The job desire filter is optional; without one, only the city, filters and recommend
        // type limit the request.
        if (JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire() != null) {
            // 设置求职意向
            positionRequest.setPositionType(JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire().getPositionType());
            positionRequest.setDesiresId(JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire().getId());
        }
        // Unlike the search fetch, this uses the user's current city, not a cached search city.
        positionRequest.setCityId(UserData.INSTANCE.getCurrentCityCode());
        // 设置filter条件
        addFilterInRequest(positionRequest);

        positionRequest.setType(JobDetailDataCache.RECOMMEND_INSTANCE.getRecommendType().value());
        requestRequestInfo.setRequestBody(positionRequest);
        ResponseBody<PositionSummaryData> responseBody = PositionApiImpl.getInstance().getPositionRecommendResult(requestRequestInfo);
        if (responseBody != null && responseBody.getCode() == 200) {
            // 保存分页信息
            JobDetailDataCache.RECOMMEND_INSTANCE.setPagination(responseBody.getData().getPagination());
            List<PositionSummaryInfo> jobList = responseBody.getData().getPositionLists();
            if (jobList != null && !jobList.isEmpty()) {
                int curIndex = positionSummaryInfos.size();
                positionSummaryInfos.addAll(responseBody.getData().getPositionLists());
                runOnUiThread(()->{
                    if (curIndex != startIndex + views.size()) {
                        return;
                    }
                    PositionSummaryInfo positionSummaryInfo = positionSummaryInfos.get(curIndex);
                    Intent intent = new Intent(JobDetailPagerActivity.this, JobDetailActivity.class);
                    intent.putExtra("id", positionSummaryInfo.getPosition().getId());
                    intent.putExtra("positionShortInfo", positionSummaryInfo.getPosition());
                    intent.putExtra("loadData", false);
                    loadIdSet.add(curIndex);
                    View view = manager.startActivity(PREFIX + curIndex, intent).getDecorView();
                    views.add(view);
                    pagerAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    // ViewPager下标向前移动一个位置
    private void refreshStartIndex() {
        // 向前移动一个位置
        startIndex = currentIndex > 0 ? currentIndex - 1 : 0;
    }

    // 添加filter参数
    private void addFilterInRequest(PositionRequest positionRequest) {
        // 设置filter条件
        JobDetailDataCache positionDataCache = JobDetailDataCache.getInstanceByType(type);
        // Type 1 reads the recommend filters; every other type reads the search filters.
        CommonFilterCache requestFilterCacheInstance = type == 1 ?
                CommonFilterCache.getRecommendJobCacheInstance() : CommonFilterCache.getSearchJobCacheInstance();
        positionRequest.setEducation(
                CommonFilterCache.getFilter(requestFilterCacheInstance.getEduFilterCache()));
        positionRequest.setWorkExperience(
                CommonFilterCache.getFilter(requestFilterCacheInstance.getExpFilterCache()));
        positionRequest.setIndustry(
                CommonFilterCache.getFilter(requestFilterCacheInstance.getIndustryFilterCache()));
        positionRequest.setCompanyScale(
                CommonFilterCache.getFilter(requestFilterCacheInstance.getCompanyScaleCache()));
        positionRequest.setFinancing(
                CommonFilterCache.getFilter(requestFilterCacheInstance.getCompanyStageCache()));
        positionRequest.setSalary(
                CommonFilterCache.getFilter(requestFilterCacheInstance.getSalaryFilterCache()));
        // Work nature goes through getFilterValue, while the other filters use getFilter.
        positionRequest.setWorkNature(
                CommonFilterCache.getFilterValue(requestFilterCacheInstance.getNatureFilterCache()));
        // 设置搜索当前城市内的区域和商圈、或者距离和地址方圆距离的岗位信息
        if (positionDataCache.getAreaSelections() != null) {
            List<GenericType> genericAreaTypeList = (List<GenericType>) CityAreaDataHolder.getInstance(UserData.INSTANCE.getCurrentCityCode()).getData(this);
            // Selection type 0 filters by area and business area; any other type filters by
            // distance and coordinates.
            if (positionDataCache.getAreaSelections().getType() == 0 && genericAreaTypeList != null) {
                // The selected area is picked by its stored index among the children of the first
                // entry in the city's area data.
                GenericType selectedArea = (GenericType) genericAreaTypeList.get(0).getChild().get(positionDataCache.getAreaSelections().getSelectedArea());
                // 解析id
                positionRequest.setAreaId(((GenericType) selectedArea.getChild().get(0)).getId());
                Set<Integer> businessAreas = positionDataCache.getAreaSelections().getSelectedBusinessArea();
                StringBuilder builder = new StringBuilder();
                if (businessAreas != null) {
                    // Business area ids are joined with commas and the trailing comma is cut, so
                    // indexes pointing at ids 11 and 12 give "11,12"; an empty set leaves it
                    // unset.
                    for (int i : businessAreas) {
                        builder.append(((GenericType) selectedArea.getChild().get(i)).getId()).append(",");
                    }
                    if (!builder.toString().isEmpty()) {
                        positionRequest.setBusinessArea(builder.substring(0, builder.length() - 1));
                    }
                }
            } else {
                // 设置经纬度
                String distance = positionDataCache.getAreaSelections().getDistance();
                // "不限" is sent as "0", and a value like "5km" is sent as "5".
                positionRequest.setDistance(
                        distance.equals("不限") ? "0" : distance.replace("km", ""));
                // Coordinates are sent only when an address was chosen.
                if (positionDataCache.getAreaSelections().getAddress() != null) {
                    positionRequest.setLatitude(positionDataCache.getAreaSelections().getAddress().getLatitude());
                    positionRequest.setLongitude(positionDataCache.getAreaSelections().getAddress().getLongitude());
                }
            }
        }
    }

    // 针对已经加载过的数据，生成新的岗位界面时会删除一些界面
    private void tryDestroyUnusedData() {
        System.out.println("已经加载了" + loadIdSet.size() + "个页面");
        Set<Integer> delSet = new HashSet<>();
        for (int curIndex : loadIdSet) {
            // 当前索引左右各保留3个页面
            if (curIndex < currentIndex - 3 || curIndex > currentIndex + 3) {
                manager.destroyActivity(PREFIX + curIndex, true);
                delSet.add(curIndex);
            }
        }
        // Removed after the loop, since removing inside the for-each over the same set would
        // throw.
        loadIdSet.removeAll(delSet);
    }

    @Override
    public void back(View view) {
        Intent intent = new Intent();
        // The caller gets the last shown list index, so it can scroll its own list to match.
        intent.putExtra("index", currentIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // A pending rebuild would start pages after finish; the child pages end with this one.
        handler.removeCallbacksAndMessages(null);
        manager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    public class MyAdapter extends PagerAdapter {
        // 获取当前窗体界面数
        @Override
        public int getCount() {
            // The page count follows the views list, which refreshData clears and refills on each
            // rebuild.
            return views.size();
        }

        // 判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // 初始化position位置的界面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = views.get(position);

            container.addView(view);
            return view;
        }

        // 销毁position位置的界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After a rebuild, views may be shorter than the old position, so the guard avoids an
            // index error; the passed object is removed either way.
            if (position < views.size()) {
                container.removeView(views.get(position));
            }
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager drop and re-create every item on
            // notifyDataSetChanged, which is needed because each rebuild fills views with a new
            // window.
            return POSITION_NONE;
        }
    }
}
