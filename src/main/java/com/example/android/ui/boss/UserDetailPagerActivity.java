/*
 * Shows a swipeable pager of user detail screens, each a UserDetailActivity embedded through a
 * LocalActivityManager and displayed by its window's decor view. The user list comes from
 * UserDetailDataCache for the type passed in the intent. Only a window of up to three pages around
 * currentIndex is built, and startIndex maps pager positions back to list indices. After each
 * swipe, a delayed rebuild recenters that window, destroys embedded activities far from the
 * current one, and tells the current and neighbouring pages to load. On reaching the last loaded
 * user, the next result page is fetched on a network thread and appended as one more pager page.
 */
package com.example.android.ui.boss;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ActivityViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.example.android.data.UserDetailDataCache;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.UserRecommendRequest;
import com.hyphenate.common.model.user.UserSearchRequest;
import com.hyphenate.common.model.user.UserSummaryData;
import com.hyphenate.common.model.user.UserSummaryInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserDetailPagerActivity extends EpinBaseActivity {
    public ActivityViewPager user_vp;
    /**
     * Decor views of the embedded activities in pager order; index 0 is the user at startIndex.
     */
    public List<View> views = new ArrayList<>();
    /**
     * Users shown by the pager, taken from the cache for this type; the background fetch appends
     * to it.
     */
    public List<UserSummaryInfo> userSummaryInfos;
    /**
     * Absolute index into userSummaryInfos of the page on screen, not a pager position.
     */
    public int currentIndex;
    /**
     * List index of pager position 0, so pager position = currentIndex - startIndex.
     */
    public int startIndex = 0;
    public LocalActivityManager manager;
    public PagerAdapter pagerAdapter;
    /**
     * Embedded activity ids are this prefix plus the list index, so a given user index always maps
     * to the same id in manager and loadIdSet.
     */
    public static final String PREFIX = "userDetailActivity_";
    /**
     * Held from the next-page check until the fetch finishes, or released at once when no fetch
     * is queued.
     */
    public final AtomicBoolean lock = new AtomicBoolean(false);
    /**
     * List indices whose embedded activity has been started and not yet destroyed by
     * tryDestroyUnusedData.
     */
    public final Set<Integer> loadIdSet = new HashSet<>();
    public final Handler handler = new Handler();
    /**
     * The post-swipe rebuild waits DURATION + 100, i.e. 900 ms, before running.
     */
    public static final int DURATION = 800;
    public boolean allowChangePosition;

    /**
     * 1 fetches more recommend results and 2 fetches more search results; any other value never
     * loads further pages.
     */
    public int type;

    /**
     * Copies the recommend-list filter selections onto the request; age is set only when an age
     * map exists, as a list of its values.
     */
    private void addFilterInRecommendRequest(UserRecommendRequest request) {
        request.setEducation(CommonFilterCache.getFilter(CommonFilterCache.getRecommendUserCacheInstance().getEduFilterCache()));
        request.setWorkExperience(CommonFilterCache.getFilter(CommonFilterCache.getRecommendUserCacheInstance().getExpFilterCache()));
        request.setWorkStatus(CommonFilterCache.getFilter(CommonFilterCache.getRecommendUserCacheInstance().getWorkStatusCache()));
        request.setSalary(CommonFilterCache.getFilter(CommonFilterCache.getRecommendUserCacheInstance().getSalaryFilterCache()));
        Map<Integer,Integer> ageCache = CommonFilterCache.getRecommendUserCacheInstance().getAgeCache();
        if (ageCache != null) {
            request.setAge(new ArrayList<>(ageCache.values()));
        }
        request.setGender(CommonFilterCache.getRecommendUserCacheInstance().getGenderCache());

    }

    /**
     * Same as the recommend variant but reads the search filter cache.
     */
    private void addFilterInSearchRequest(UserSearchRequest request) {
        request.setEducation(CommonFilterCache.getFilter(CommonFilterCache.getSearchUserCacheInstance().getEduFilterCache()));
        request.setWorkExperience(CommonFilterCache.getFilter(CommonFilterCache.getSearchUserCacheInstance().getExpFilterCache()));
        request.setWorkStatus(CommonFilterCache.getFilter(CommonFilterCache.getSearchUserCacheInstance().getWorkStatusCache()));
        request.setSalary(CommonFilterCache.getFilter(CommonFilterCache.getSearchUserCacheInstance().getSalaryFilterCache()));
        if (CommonFilterCache.getSearchUserCacheInstance().getAgeCache() != null) {
            request.setAge(new ArrayList<>(CommonFilterCache.getSearchUserCacheInstance().getAgeCache().values()));
        }
        request.setGender(CommonFilterCache.getSearchUserCacheInstance().getGenderCache());
    }

    /**
     * Runs on a network pool thread, started from refreshData, and makes a blocking request for
     * the given page. Any code other than 200 leaves the list and pagination unchanged.
     */
    private void addRecommendResult(final int nextPage) {
        UserRecommendRequest requestBody = new UserRecommendRequest();
        addFilterInRecommendRequest(requestBody);
        requestBody.setPage(nextPage);
        requestBody.setPositionId(UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getId());
        requestBody.setOrderBy(UserDetailDataCache.RECOMMEND_INSTANCE.getRecommendType().value());
        RequestInfo<UserRecommendRequest> requestInfo = new RequestInfo<>();
        requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
        requestInfo.setRequestBody(requestBody);
        ResponseBody<UserSummaryData> responseBody = UserApiImpl.getInstance().postUserRecommend(requestInfo);
        if (responseBody.getCode() == 200) {
            // Storing the new pagination lets the next refreshData check at the end of the list
            // request the page after this one.
            UserDetailDataCache.RECOMMEND_INSTANCE.setPagination(responseBody.getData().getPagination());
            List<UserSummaryInfo> loadedItems = responseBody.getData().getUserLists();
            if (loadedItems != null && !loadedItems.isEmpty()) {
                // The first newly loaded user; the user may have swiped away since the fetch began.
                final int newIndex = userSummaryInfos.size();
                userSummaryInfos.addAll(loadedItems);
                // The list is grown on the background thread, but the embedded activity, views and
                // adapter are touched only on the UI thread.
                runOnUiThread(() -> {
                    // Only a window that ends just before the new user takes its page; any other
                    // window builds it on a later rebuild.
                    if (newIndex != startIndex + views.size()) {
                        return;
                    }
                    UserSummaryInfo userSummaryInfo = userSummaryInfos.get(newIndex);
                    Intent intent = new Intent(this, UserDetailActivity.class);
                    intent.putExtra("uuid", userSummaryInfo.getUserInfo().getUuid());
                    intent.putExtra("workYear", CommonUtil.getWorkYearDisplay(userSummaryInfo.getUserInfo().getGraduateYear(), userSummaryInfo.getUserInfo().getWorkYear()));
                    intent.putExtra("desireId", userSummaryInfo.getWorkInfo().getDesireId());
                    intent.putExtra("summary", userSummaryInfo);
                    // Created without loading; loadPreAndNextData calls loadAllData when it
                    // becomes current or a neighbour.
                    intent.putExtra("loadData", false);
                    intent.putExtra("allowChangePosition", allowChangePosition);
                    int positionId = UserDetailDataCache.getInstanceByType(type).getPositionId();
                    if (positionId > 0) {
                        intent.putExtra("positionId", positionId);
                    }
                    String key = UserDetailDataCache.getInstanceByType(type).getSearchKey();
                    if (!TextUtils.isEmpty(key)) {
                        intent.putExtra("key", key);
                    }
                    // The new page is appended at the end of views, matching its list index
                    // newIndex relative to startIndex.
                    final Window window = manager.startActivity(PREFIX + newIndex, intent);
                    views.add(window.getDecorView());
                    loadIdSet.add(newIndex);
                    pagerAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    /**
     * Search counterpart of addRecommendResult, run on the network thread; it builds the request
     * from the cached search key, city and position type and tolerates a null response.
     */
    private void addSearchResult(final int nextPage) {
        RequestInfo<UserSearchRequest> requestInfo = new RequestInfo<>();
        requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
        UserSearchRequest requestBody = new UserSearchRequest();
        requestBody.setPage(nextPage);
        requestBody.setKey(UserDetailDataCache.SEARCH_INSTANCE.getSearchKey());
        // City id is sent only when a city code is cached; it is parsed from the cached string.
        if (!TextUtils.isEmpty(UserDetailDataCache.SEARCH_INSTANCE.getCityCode())) {
            requestBody.setCityId(Integer.valueOf(UserDetailDataCache.SEARCH_INSTANCE.getCityCode()));
        }
        // Position type is sent only when it is positive.
        if (UserDetailDataCache.SEARCH_INSTANCE.getSearchPositionType() > 0) {
            requestBody.setPositionType(UserDetailDataCache.SEARCH_INSTANCE.getSearchPositionType());
        }
        addFilterInSearchRequest(requestBody);
        requestInfo.setRequestBody(requestBody);
        ResponseBody<UserSummaryData> resp = UserApiImpl.getInstance().postUserSearch(requestInfo);
        if (resp != null && resp.getCode() == 200) {
            UserDetailDataCache.SEARCH_INSTANCE.setPagination(resp.getData().getPagination());
            final List<UserSummaryInfo> loadedItems = resp.getData().getUserLists();
            if (loadedItems != null && !loadedItems.isEmpty()) {
                final int newIndex = userSummaryInfos.size();
                userSummaryInfos.addAll(loadedItems);
                // Appends one page for newIndex, like the recommend path, but without the
                // positionId, key and allowChangePosition extras.
                runOnUiThread(() -> {
                    if (newIndex != startIndex + views.size()) {
                        return;
                    }
                    UserSummaryInfo userSummaryInfo = userSummaryInfos.get(newIndex);
                    Intent intent = new Intent(this, UserDetailActivity.class);
                    intent.putExtra("uuid", userSummaryInfo.getUserInfo().getUuid());
                    intent.putExtra("workYear", CommonUtil.getWorkYearDisplay(userSummaryInfo.getUserInfo().getGraduateYear(), userSummaryInfo.getUserInfo().getWorkYear()));
                    intent.putExtra("desireId", userSummaryInfo.getWorkInfo().getDesireId());
                    intent.putExtra("summary", userSummaryInfo);
                    intent.putExtra("loadData", false);
                    final Window window = manager.startActivity(PREFIX + newIndex, intent);
                    views.add(window.getDecorView());
                    loadIdSet.add(newIndex);
                    pagerAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    /**
     * Reads the launch extras, builds the first page window, attaches the adapter and installs the
     * swipe handler that recenters the window.
     */
    private void initData() {
        if (getIntent() != null) {
            // Defaults to 1, the recommend list, when the extra is absent.
            type = getIntent().getIntExtra("type", 1);
            allowChangePosition = getIntent().getBooleanExtra("allowChangePosition", false);
            userSummaryInfos = UserDetailDataCache.getInstanceByType(type).getUserList();
            // A missing cache list becomes empty, so the loops below simply build no pages.
            if (userSummaryInfos == null) {
                userSummaryInfos = new ArrayList<>();
            }
            currentIndex = getIntent().getIntExtra("index", 0);
            // Example: index 5 gives startIndex 4, so pages for users 4, 5 and 6 are built with
            // the current one at pager position 1.
            refreshStartIndex();
        }
        // Views must be built before setAdapter, because the adapter's count is views.size().
        refreshData();
        System.out.println("startIndex=" + startIndex + "," + "currentIndex=" + currentIndex + ",total=" + views.size());
        user_vp.setAdapter(pagerAdapter);
        // Position is 1 normally, or 0 when the list starts at index 0.
        user_vp.setCurrentItem(currentIndex - startIndex, true);
        user_vp.addOnPageChangeListener(new ActivityViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                int oldIndex = currentIndex;
                // Example: startIndex 4 and position 2 give currentIndex 6.
                currentIndex = startIndex + position;
                boolean equal = oldIndex == currentIndex;
                Activity curActivity = manager.getActivity(PREFIX + (startIndex + position));
                // Current and neighbouring pages are told to load right away, before the delayed
                // rebuild recenters the window.
                loadPreAndNextData(curActivity, currentIndex);
                if (!equal) {
                    System.out.println("滑动到:" + position + ",curActivity=" + curActivity);
                    currentIndex = startIndex + position;

                    // After the swipe animation, the window is rebuilt around the new index. From
                    // the example, startIndex becomes 5 and pages 5, 6 and 7 are built, putting
                    // the current page at position 1.
                    handler.postDelayed(() -> {
                        refreshStartIndex();
                        // refreshData appends to views, so the old entries are cleared first to
                        // keep views aligned with startIndex.
                        views.clear();
                        refreshData();
                        pagerAdapter.notifyDataSetChanged();
                        // The jump happens without animation and only when the position changed.
                        // For example, swiping from index 1 back to 0 leaves startIndex 0 and
                        // position 0, so no jump is needed.
                        if (position != currentIndex - startIndex) {
                            user_vp.setCurrentItem(currentIndex - startIndex, false);
                        }
                    }, DURATION + 100);

                    System.out.println("startIndex=" + startIndex + "," + "currentIndex=" + currentIndex + ",total=" + views.size());
                }
            }
        });
    }

    /**
     * Calls loadAllData on the page at currentIndex and on those at currentIndex - 1 and
     * currentIndex + 1. instanceof is false for null, so indices without an embedded activity are
     * skipped.
     */
    private void loadPreAndNextData(Activity activity, int currentIndex) {
        UserDetailActivity detailActivity = null;
        Activity preActivity;
        Activity nextActivity;
        if (activity == null) {
            activity = manager.getActivity(PREFIX + currentIndex);
        }
        if (activity instanceof UserDetailActivity) {
            detailActivity = (UserDetailActivity) activity;
            detailActivity.loadAllData();
        }

        preActivity = manager.getActivity(PREFIX + (currentIndex - 1));
        nextActivity = manager.getActivity(PREFIX + (currentIndex + 1));

        if (preActivity instanceof UserDetailActivity) {
            ((UserDetailActivity) preActivity).loadAllData();
        }

        if (nextActivity instanceof UserDetailActivity) {
            ((UserDetailActivity) nextActivity).loadAllData();
        }

    }

    /**
     * Destroys distant pages, then starts embedded activities for up to three users from
     * startIndex and appends their views. When the current user is the last one loaded, it queues
     * a fetch of the next result page.
     */
    private void refreshData() {
        tryDestroyUnusedData();
        // Bounded by both the window and the list. Example: size 5 and startIndex 3 build only
        // indices 3 and 4.
        for (int i = startIndex; i < userSummaryInfos.size() && i < (startIndex + 3); i++) {
            final UserSummaryInfo userSummaryInfo = userSummaryInfos.get(i);
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("uuid", userSummaryInfo.getUserInfo().getUuid());
            intent.putExtra("workYear", CommonUtil.getWorkYearDisplay(userSummaryInfo.getUserInfo().getGraduateYear(), userSummaryInfo.getUserInfo().getWorkYear()));
            intent.putExtra("desireId", userSummaryInfo.getWorkInfo().getDesireId());
            intent.putExtra("summary", userSummaryInfo);
            intent.putExtra("allowChangePosition", allowChangePosition);
            // Only the current page loads on creation; neighbours wait for loadPreAndNextData.
            if (currentIndex != i) {
                intent.putExtra("loadData", false);
            }
            int positionId = UserDetailDataCache.getInstanceByType(type).getPositionId();
            if (positionId > 0) {
                intent.putExtra("positionId", positionId);
            }
            String key = UserDetailDataCache.getInstanceByType(type).getSearchKey();
            if (!TextUtils.isEmpty(key)) {
                intent.putExtra("key", key);
            }
            final Window window = manager.startActivity(PREFIX + i, intent);
            views.add(window.getDecorView());
            loadIdSet.add(i);
        }

        loadPreAndNextData(null, currentIndex);

        // Reaching the last loaded user is the trigger for fetching more.
        if (currentIndex == userSummaryInfos.size() - 1) {
            System.out.println("已经到了最后一个");
            if (!lock.getAndSet(true)) {
                boolean fetching = false;
                try {
                    final Pagination pagination = UserDetailDataCache.getInstanceByType(type).getPagination();
                    // Fetches only when another page exists. Example: page 2 of pageCount 4 passes
                    // and requests page 3, while page 3 of 4 stops.
                    if (pagination != null && pagination.getPage() < pagination.getPageCount() - 1) {
                        final int nextPage = pagination.getPage() + 1;
                        if (nextPage > 0) {
                            fetching = true;
                            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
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

    /**
     * One page of history before the current one, clamped at 0; currentIndex 0 gives startIndex 0.
     */
    private void refreshStartIndex() {
        startIndex = currentIndex > 0 ? currentIndex - 1 : 0;
    }

    /**
     * Destroys embedded activities more than three indices from currentIndex. Example: current 10
     * keeps 7 through 13.
     */
    private void tryDestroyUnusedData() {
        System.out.println("已经加载了" + loadIdSet.size() + "个页面");
        Set<Integer> destroyedIds = new HashSet<>();
        for (int id : loadIdSet) {
            if (id < currentIndex - 3 || id > currentIndex + 3) {
                manager.destroyActivity(PREFIX + id, true);
                destroyedIds.add(id);
            }
        }
        // Ids are removed after the loop, because removing inside the for-each over loadIdSet
        // would break its iteration.
        loadIdSet.removeAll(destroyedIds);
    }

    /**
     * 后退
     *
     * @param view view
     */
    @Override
    public void back(View view) {
        // Returns the index the user ended on, so the caller can sync its own list position.
        Intent intent = new Intent();
        intent.putExtra("index", currentIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail_pager);
        user_vp = findViewById(R.id.view_pager);
        // The manager must exist before initData, because every page is an activity it starts.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        // Created before initData, which attaches it to the pager.
        pagerAdapter = new MyAdapter();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (manager != null) {
            // Only the embedded activity for currentIndex is forwarded onResume; the others stay
            // as they are.
            UserDetailActivity userDetailActivity = (UserDetailActivity) manager.getActivity(PREFIX + currentIndex);
            if (userDetailActivity != null) {
                userDetailActivity.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        // A pending rebuild would start pages after finish; the embedded pages end with this one.
        handler.removeCallbacksAndMessages(null);
        manager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    /**
     * Serves the views list directly; pager position i is views.get(i).
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The views list may already have been cleared or rebuilt, so the index is checked
            // before removing by position, and the passed object is removed as well.
            if (position < views.size()) {
                container.removeView(views.get(position));
            }
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every notifyDataSetChanged drops and re-instantiates all pages, because views is
            // rebuilt wholesale after each swipe.
            return POSITION_NONE;
        }
    }
}
