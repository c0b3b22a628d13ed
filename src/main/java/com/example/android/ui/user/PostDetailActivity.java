/*
 * Shows one community post with its author, text, praise and favorite toggles, picture grid and
 * comment list, and lets the user comment on, praise, favorite, delete or report it. onCreate
 * binds the views and builds a main-looper handler, then initData draws the post passed in the
 * intent (if any) and fetches a fresh copy on a network pool thread, signalling the handler with
 * message 0 (redraw everything) or -1 (pictures only). Toggles, comment submission and deletion
 * all send their request on the same pool and apply the result through runOnUiThread. The shared
 * post field is therefore read on worker threads and written on the UI thread. A response code of
 * 202 is treated as the post being removed and ends the activity.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import c.a.a.a_2;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.android.view.EpinActionPostSheet;
import com.example.android.view.EpinPostInformPopWindow;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.StatusRequest;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sackcentury.shinebuttonlib.ShineButton;

import de.hdodenhof.circleimageview.CircleImageView;

import f.d0.a.b.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostDetailActivity extends EpinBaseActivity {
    public static final String TAG = "PostDetailActivity";
    /**
     * The post on screen: first taken from the intent extra, then replaced by the fetched copy,
     * and updated in place by praise, favorite and comment results; back returns it to the caller.
     */
    public Post post;
    public TextView tv_name;
    public TextView tv_info;
    public TextView tv_name_small;

    public TextView tv_content;

    public TextView tv_like_num;
    public TextView tv_comment_num;

    public LinearLayout ll_pic_list;
    public LinearLayout ll_pic_list2;
    public LinearLayout ll_pic_list3;

    public LinearLayout ll_comments_list;
    public CircleImageView iv_head;
    public CircleImageView iv_head_small;

    public ShineButton iv_like;
    public ShineButton iv_collect;

    /**
     * Set by a successful delete or by a post returned through onActivityResult; sent back under
     * the "change" extra.
     */
    public boolean changed;

    public LinearLayout ll_operation;
    public LinearLayout ll_empty;
    public LinearLayout ll_top;
    public Handler handler;
    public ScrollView sv_content;
    /**
     * Read from the allowScroll extra; when true, message 0 scrolls to the splitter view 300 ms
     * after the fetched post is drawn.
     */
    public boolean allowScroll;

    /**
     * Inclusive bounds on Utility.getCount of the comment text: the post button turns green and
     * clickable only for counts 1 to 500.
     */
    public int min = 1;
    public int max = 500;

    public View mPopViewComment;
    public PopupWindow mPopWindowComment;
    public EditText et_comment;
    public TextView tv_comment_post;
    public EpinPostInformPopWindow epinPostInformPopWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited isResuming flag is set, onCreate stops here, leaving every view
        // field, the handler and the comment popup unset.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_post_detail);
        tv_name = findViewById(R.id.tv_name);
        tv_name_small = findViewById(R.id.tv_name_small);
        tv_info = findViewById(R.id.tv_info);

        tv_content = findViewById(R.id.tv_content);

        tv_like_num = findViewById(R.id.tv_like_num);
        tv_comment_num = findViewById(R.id.tv_comment_num);

        ll_pic_list = findViewById(R.id.ll_pic_list);
        ll_pic_list2 = findViewById(R.id.ll_pic_list2);
        ll_pic_list3 = findViewById(R.id.ll_pic_list3);

        ll_comments_list = findViewById(R.id.ll_comments_list);

        ll_operation = findViewById(R.id.ll_operation);
        ll_empty = findViewById(R.id.ll_empty);

        ll_top = findViewById(com.hyphenate.easeui.R.id.ll_top);
        iv_head = findViewById(R.id.iv_head);
        iv_head_small = findViewById(R.id.iv_head_small);
        iv_like = findViewById(R.id.iv_like);
        iv_collect = findViewById(R.id.iv_collect);
        sv_content = findViewById(R.id.sv_content);
        // Bound to the main looper so network threads can hand results back by message. A what of
        // 0 means a fresh post has been stored; any other value, such as the -1 sent after a
        // failed fetch, only loads pictures from whatever post is held.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        //1.刷新信息
                        refreshInfo();
                        //2.评论列表
                        addCommentList();
                        //3.图片列表
                        loadPicture();
                        if (allowScroll) {
                            scrollToPosition(findViewById(com.hyphenate.easeui.R.id.splitter), 300);
                        }
                        break;
                    default:
                        loadPicture();
                        break;
                }

            }
        };
        initData();

    }

    /**
     * Posts the scroll on sv_content so it runs after delayMillis, letting newly added rows be
     * laid out first; the view's top is read when the runnable runs, not when it is posted.
     */
    private void scrollToPosition(final View view, long delayMillis) {
        // 延时一下再刷新，动画效果
        sv_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取每条item离竖直方向最顶部的距离 Y 坐标
                int top = view.getTop();
                // 滚动到那条Item
                sv_content.scrollTo(0, top);
            }
        }, delayMillis);
    }

    /**
     * Adds one row per comment in list order by calling the appending overload; a null or empty
     * list shows the ll_empty placeholder instead.
     */
    private void addCommentList() {
        if (post.getCommentList() == null || post.getCommentList().size() <= 0) {
            ll_empty.setVisibility(View.VISIBLE);
            return;
        }
        ll_empty.setVisibility(View.GONE);
        for (int i = 0; i < post.getCommentList().size(); i++) {
            addComment(post.getCommentList().get(i));
        }
    }

    private void initData() {
        epinPostInformPopWindow = new EpinPostInformPopWindow(this);
        if (getIntent() != null) {
            // The post extra may be absent when the caller passes only an id; then the id extra
            // (default 0) is fetched and nothing is drawn until the response arrives.
            post = (Post) getIntent().getSerializableExtra("post");
            int id = post == null ? getIntent().getIntExtra("id", 0) : post.getId();
            allowScroll = getIntent().getBooleanExtra("allowScroll", false);
            if (post != null) {
                refreshInfo();
            }

            // Fetches the post by id with the cached token on the network pool, so the request
            // never runs on the UI thread.
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                ResponseBody<Post> postById = CommunityApiImpl.INSTANCE.getPostById(id, IdentityCache.INSTANCE.getToken(this));
                // A non-null response whose code fails Utility.authenticationValid ends the task
                // without touching the UI.
                if (postById != null && !Utility.authenticationValid(this,postById.getCode())) {
                    return;
                }

                if (postById == null || postById.getCode() != 200) {
                    // Code 202 shows the server message, then finishes on the main thread through
                    // the handler with RESULT_OK and an empty intent.
                    if (postById != null && postById.getCode() == 202) {
                        Utility.showErrorMsgByResponse(postById, this);
                        handler.postDelayed(() -> {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }, 0);
                        return;
                    }
                    // Any other failure, including a null response, sends -1, which only tries to
                    // load pictures from the post already held.
                    handler.sendEmptyMessage(-1);
                } else {
                    // The field is replaced on the worker thread before the message is sent, so
                    // the handler draws the fresh copy.
                    post = postById.getData();
                    handler.sendEmptyMessage(0);
                }
            });
        }

        // Each change of iv_like sends status 1 (checked) or 0 to postPraise for this post on a
        // pool thread, with the cached token and uuid.
        iv_like.setOnCheckStateChangeListener((v, checked) -> ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            StatusRequest statusRequest = new StatusRequest();
            statusRequest.setStatus(checked ? 1 : 0);
            RequestInfo<StatusRequest> info = new RequestInfo<>();
            info.setToken(IdentityCache.INSTANCE.getToken(this));
            info.setUuid(IdentityCache.INSTANCE.getUuid(this));
            info.setRequestBody(statusRequest);

            // Before any post is known (an id-only launch whose fetch has not returned) the change
            // is dropped without a request and the button keeps its new state.
            if (post == null) {
                return;
            }
            ResponseBody responseBody = CommunityApiImpl.INSTANCE.postPraise(post.getId(), info);

            runOnUiThread(() -> {
                if (responseBody.getCode() == 200) {
                    int praiseCount;
                    if (checked) {
                        post.setIsPraise(1);
                        // The new count is derived from the number shown in tv_like_num, not from
                        // the post field: a shown 7 becomes 8 on praise or 6 on unpraise, and a
                        // shown 0 on unpraise would give -1, which is clamped to 0.
                        praiseCount = Integer.valueOf(tv_like_num.getText().toString()) + 1;
                    } else {
                        post.setIsPraise(0);
                        praiseCount = Integer.valueOf(tv_like_num.getText().toString()) - 1;
                        praiseCount = Math.max(0, praiseCount);
                    }
                    post.setPraiseCount(praiseCount);
                    tv_like_num.setText(String.valueOf(praiseCount));
                } else {
                    // Code 202 marks the post removed, shows the server message and closes the
                    // screen after one second with RESULT_OK and an empty intent.
                    if (responseBody.getCode() == 202) {
                        //帖子删除
                        post.setRemoved(true);
                        Utility.showErrorMsgByResponse(responseBody, this);
                        handler.postDelayed(() -> {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }, 1000);
                    } else {
                        // Any other failure flips the button back to the state it had before the
                        // tap.
                        iv_like.setChecked(!checked);
                    }
                }
            });
        }));
        // Same request flow as the praise toggle but against postFavorite; success only records
        // isFavorite, since no favorite count is shown.
        iv_collect.setOnCheckStateChangeListener((v, checked) -> ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            StatusRequest statusRequest = new StatusRequest();
            statusRequest.setStatus(checked ? 1 : 0);
            RequestInfo<StatusRequest> info = new RequestInfo<>();
            info.setToken(IdentityCache.INSTANCE.getToken(this));
            info.setUuid(IdentityCache.INSTANCE.getUuid(this));
            info.setRequestBody(statusRequest);

            if (post == null) {
                return;
            }
            ResponseBody responseBody = CommunityApiImpl.INSTANCE.postFavorite(post.getId(), info);

            runOnUiThread(() -> {
                if (responseBody.getCode() == 200) {
                    if (checked) {
                        post.setIsFavorite(1);
                    } else {
                        post.setIsFavorite(0);
                    }
                } else {
                    if (responseBody.getCode() == 202) {
                        post.setRemoved(true);
                        Utility.showErrorMsgByResponse(responseBody, this);
                        //帖子删除
                        handler.postDelayed(() -> {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }, 1000);
                    } else {
                        iv_collect.setChecked(!checked);
                    }
                }
            });
        }));

        sv_content.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY is in pixels; the top bar appears once the content is scrolled 50 px or
                // more and hides again above that.
                if (scrollY >= 50) {
                    ll_top.setVisibility(View.VISIBLE);
                } else {
                    ll_top.setVisibility(View.GONE);
                }
            }
        });
        // Built last so the popup and its EditText exist before jumpToComment can show them.
        intPop();
    }

    /**
     * Builds the bottom comment popup. It is focusable so the EditText can take input, closes on
     * outside touch, and asks for the keyboard to stay visible while resizing, so the popup sits
     * above it.
     */
    private void intPop() {
        // 自定义界面
        mPopViewComment = getLayoutInflater().inflate(R.layout.post_comment_view_pop, null);
        mPopWindowComment = new PopupWindow(mPopViewComment, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindowComment.setOutsideTouchable(true);// 设置点击外部取消
        mPopWindowComment.setFocusable(true);// 设置可以响应点击事件
        mPopWindowComment.setAnimationStyle(R.style.bottomSheet_animation);
        mPopWindowComment.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
        mPopWindowComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        et_comment = mPopViewComment.findViewById(R.id.et_comment);
        tv_comment_post = mPopViewComment.findViewById(R.id.tv_comment_post);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int count = Utility.getCount(et_comment);
                // Recomputed on every text change, so the button colour and clickability track the
                // current text length.
                if (count >= min && count <= max) {

                    tv_comment_post.setTextColor(getColor(R.color.colorGreen));
                    tv_comment_post.setClickable(true);
                } else {

                    tv_comment_post.setTextColor(getColor(R.color.colorGrey));
                    tv_comment_post.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // setOnClickListener makes the view clickable, so before the first text change an empty
        // comment can still reach this handler; the bounds are checked again here with a toast for
        // each side.
        tv_comment_post.setOnClickListener(view -> {
            int count = Utility.getCount(et_comment);
            if (count < min) {
                Utility.showToastMsg("内容不能为空", this);
            } else if (count > max) {
                Utility.showToastMsg("不能超过" + max + "个字", this);
            } else {
                submit();
            }
        });
    }

    /**
     * Inflates one comment row, binds author, text and praise count, and gives it its own praise
     * toggle. An index of 0 or more inserts the row at that position and hides the empty
     * placeholder, which is how a just-posted comment goes to the top; -1 appends.
     */
    private void addComment(Post commentPost, int index) {
        View inflate = getLayoutInflater().inflate(R.layout.comment_item_view, null);
        TextView tv_name = inflate.findViewById(R.id.tv_name);
        TextView tv_info = inflate.findViewById(R.id.tv_info);
        TextView tv_content = inflate.findViewById(R.id.tv_content);
        TextView tv_like_num = inflate.findViewById(R.id.tv_like_num);
        CircleImageView iv_head = inflate.findViewById(R.id.iv_head);


        ShineButton iv_like = inflate.findViewById(R.id.iv_like);
        iv_like.init(this);
        if (commentPost.getIsPraise() == 1) {
            iv_like.setChecked(true);
        } else {
            iv_like.setChecked(false);
        }
        // Unlike the post-level toggle, this one counts from commentPost's own praise field, and
        // any failure code, including 202, just flips the button back.
        iv_like.setOnCheckStateChangeListener((v, checked) -> ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            StatusRequest statusRequest = new StatusRequest();
            statusRequest.setStatus(checked ? 1 : 0);
            RequestInfo<StatusRequest> info = new RequestInfo<>();
            info.setToken(IdentityCache.INSTANCE.getToken(this));
            info.setUuid(IdentityCache.INSTANCE.getUuid(this));
            info.setRequestBody(statusRequest);

            ResponseBody responseBody = CommunityApiImpl.INSTANCE.postPraise(commentPost.getId(), info);

            runOnUiThread(() -> {
                if (responseBody.getCode() == 200) {
                    // A zero count leaves the label empty: a count of 1 unpraised becomes 0 and
                    // clears the label, while 2 unpraised shows "1".
                    String praiseNum = "";
                    if (checked) {
                        int praiseCount1 = commentPost.getPraiseCount() + 1;
                        commentPost.setPraiseCount(praiseCount1);
                        praiseNum = praiseCount1 + "";
                    } else {
                        int praiseCount1 = Math.max(0, commentPost.getPraiseCount() - 1);
                        commentPost.setPraiseCount(praiseCount1);
                        if (praiseCount1 > 0) {
                            praiseNum = praiseCount1 + "";
                        }
                    }
                    tv_like_num.setText(praiseNum);
                } else {
                    iv_like.setChecked(!checked);
                }
            });
        }));
        // Tapping anywhere on the ll_like area flips this row's praise button.
        inflate.findViewById(R.id.ll_like).setOnClickListener(view -> {
            iv_like.setChecked(!iv_like.isChecked(), true);
        });
        tv_name.setText(commentPost.getAuthorName());
        tv_info.setText(commentPost.getAuthorTag());
        tv_content.setText(commentPost.getContent());
        // At bind time a zero count shows two spaces rather than "0".
        tv_like_num.setText(commentPost.getPraiseCount() == 0 ? "  " : String.valueOf(commentPost.getPraiseCount()));

        ImageLoaderUtils.loadImage(commentPost.getAuthorHeadImg(), iv_head);

        if (index >= 0) {
            ll_comments_list.addView(inflate, index);
            ll_empty.setVisibility(View.GONE);
        } else {
            ll_comments_list.addView(inflate);
        }

    }

    /**
     * Appends at the end of the comment list; used when drawing the comments that came with the
     * post.
     */
    private void addComment(Post commentPost) {
        addComment(commentPost, -1);
    }

    /**
     * Sends the trimmed comment text as a new Post whose parent_id is the current post's id. On
     * success the new comment is filled in locally, put at the top of both the post's comment list
     * and the screen, and the count is raised. The input is then cleared, the popup closed and the
     * view scrolled to the splitter.
     */
    private void submit() {


        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            Post newPost = new Post();
            newPost.setParent_id(post.getId());
            newPost.setContent(et_comment.getText().toString().trim());

            RequestInfo<Post> requestInfo = new RequestInfo<>();
            requestInfo.setRequestBody(newPost);
            requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
            ResponseBody responseBody = CommunityApiImpl.INSTANCE.postPost(requestInfo);
            // The auth check reads the code of a non-null response before the failure check below.
            if (responseBody != null && !Utility.authenticationValid(this,responseBody.getCode())) {
                return;
            }

            // A null or non-200 response shows the server message; only code 202 also finishes the
            // screen, after one second and without setting a result.
            if (responseBody == null || responseBody.getCode() != 200) {
                Log.e(TAG, "api请求失败" + responseBody);
                runOnUiThread(() -> {
                    Utility.showErrorMsgByResponse(responseBody, this);
                    NormalProgressDialog.stopLoading();
                    if (responseBody != null && responseBody.getCode() == 202) {
                        handler.postDelayed(() -> finish(), 1000);
                    }
                });
            } else {
                // The author fields are copied from the cached user so the new row shows who wrote
                // it without another fetch; with no cached user they stay unset.
                User user = UserData.INSTANCE.getUser(this);
                if (user != null) {
                    newPost.setAuthorHeadImg(user.getUserInfo().getHeadImg());
                    newPost.setAuthorTag(CommonUtil.getTitle(user));
                    newPost.setAuthorUuid(user.getUserInfo().getUuid());
                    newPost.setAuthorName(user.getUserInfo().getName());
                }
                // The id of the created comment comes back as a ResponseId and is stored so later
                // praise requests on this row target it.
                newPost.setId(((ResponseId) responseBody.getData()).getId());
                runOnUiThread(() -> {
                    NormalProgressDialog.stopLoading();
                    // With no comment list on the post, only the screen row and the count are
                    // updated.
                    if (post.getCommentList() != null) {
                        post.getCommentList().add(0, newPost);
                    }
                    post.setCommentCount(post.getCommentCount() + 1);
                    tv_comment_num.setText("" + post.getCommentCount());
                    addComment(newPost, 0);
                    Utility.showToastMsg("评论成功", this);
                    et_comment.setText("");
                    mPopWindowComment.dismiss();
                    //定位到评论
                    scrollToPosition(findViewById(com.hyphenate.easeui.R.id.splitter), 1);

                });

            }
        });
    }

    /**
     * Lays out images in rows of three: indexes 0-2 go in ll_pic_list, 3-5 in ll_pic_list2, and 6
     * and above in ll_pic_list3. Widths come from the screen width minus the outer padding and
     * gaps in dp, converted with Utility.dip2px.
     */
    private void loadPicture() {
        List<String> image = post == null ? null : post.getImage();

        // With no post or no images only the first row is hidden; the second and third rows are
        // left as they are.
        if (image == null || image.isEmpty()) {
            ll_pic_list.setVisibility(View.GONE);
            return;
        }
        int pictureNum1 = Math.min(image.size(), 3);
        int pictureNum2 = Math.min(image.size(), 6);

        //pictureNum个图片，4个间隔（左右填充15dp，中间3个间隔2dp）

        int popWidth = getWindowManager().getDefaultDisplay().getWidth();
        // 30 dp of side padding plus 2 dp between pictures in the first row: 3 pictures give 34
        // dp, 2 give 32 dp, 1 gives 30 dp.
        int space = (pictureNum1 - 1) * 2 + 30;
        int realCanUseWidth = popWidth - Utility.dip2px(this, space);
        int realPictureWidth = 0;
        // Three or more images split the width in three, fewer split it in two. If 34 dp converts
        // to 102 px on a 1080 px screen, each picture is 978 / 3 = 326 px wide and 326 * 3 / 4 =
        // 244 px high.
        if (image.size() >= 3) {
            realPictureWidth = realCanUseWidth / 3;
        } else {
            realPictureWidth = realCanUseWidth / 2;
        }

        int realPictureHeight = realPictureWidth * 3 / 4;

        for (int i = 0; i < pictureNum1; i++) {
            addPicView(realPictureHeight, realPictureWidth, image.get(i), ll_pic_list, i);
        }

        for (int i = 3; i < pictureNum2; i++) {
            addPicView(realPictureHeight, realPictureWidth, image.get(i), ll_pic_list2, i);
        }

        for (int i = 6; i < image.size(); i++) {
            addPicView(realPictureHeight, realPictureWidth, image.get(i), ll_pic_list3, i);
        }
    }

    /**
     * finalI is the picture's index in the post's image list, kept by the click listener so the
     * viewer opens at the tapped picture; the image view's layout params must be LinearLayout
     * params for the cast.
     */
    private void addPicView(int height, int width, String obj, LinearLayout linearLayout, int finalI) {
        View inflate = getLayoutInflater().inflate(R.layout.post_image_item_view, null);
        RoundedImageView post_view_iv_pic1 = inflate.findViewById(R.id.iv_pic);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) post_view_iv_pic1.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        post_view_iv_pic1.setLayoutParams(layoutParams);
        post_view_iv_pic1.setOnClickListener(view -> {
            viewBigPicture(finalI);
        });
        ImageLoaderUtils.loadImage(obj, post_view_iv_pic1);
        linearLayout.addView(inflate);
    }

    /**
     * Builds a list the same size and order as post.getImage(), so the position from addPicView
     * still points at the tapped picture, then hands the list and position on.
     */
    private void viewBigPicture(int position) {
        List<String> urlList = new ArrayList<>(post.getImage().size());

        // prefer the locally cached file when one exists
        for (String str : post.getImage()) {
            File file = d_2.c().b().a(str);
            if (file != null) {
                urlList.add(file.getAbsolutePath());
            } else {
                urlList.add(str);
            }
        }
        a_2 go = a_2.A();
        go.a(this);
        go.b(position);
        go.a(urlList);
        go.a(false);
        go.z();
    }

    /**
     * Copies the post's author, counts and content into the header views and sets both toggles
     * from isFavorite and isPraise, where 1 means checked. It dereferences post from the first
     * line, so callers must hold a post.
     */
    private void refreshInfo() {
        tv_name.setText(post.getAuthorName());
        tv_info.setText(post.getAuthorTag());

        tv_name_small.setText(post.getAuthorName());

        ImageLoaderUtils.loadLogo(post.getAuthorHeadImg(), iv_head_small);
        ImageLoaderUtils.loadLogo(post.getAuthorHeadImg(), iv_head);

        tv_like_num.setText("" + post.getPraiseCount());
        tv_comment_num.setText("" + post.getCommentCount());

        tv_content.setText(post.getContent());
        // Empty content hides the text view instead of leaving a blank gap.
        tv_content.setVisibility(TextUtils.isEmpty(post.getContent()) ? View.GONE : View.VISIBLE);
        if (post != null) {
            if (post.getIsFavorite() == 1) {
                iv_collect.setChecked(true);
            } else {
                iv_collect.setChecked(false);
            }
            if (post.getIsPraise() == 1) {
                iv_like.setChecked(true);
            } else {
                iv_like.setChecked(false);
            }
        }

    }

    @Override
    public void back(View view) {
        Intent intent = new Intent();
        intent.putExtra("post", post);
        intent.putExtra("change", changed);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the comment popup at the bottom of rl_root, focuses the input, then asks
     * Utility.showSoftBoard to bring up the keyboard.
     */
    public void jumpToComment(View view) {
        //底部弹出
        mPopWindowComment.showAtLocation((View) findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
        et_comment.requestFocus();
        Utility.showSoftBoard(PostDetailActivity.this, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK for request code 902 ends this screen through back; a returned post
        // replaces the current one and sets changed.
        if (requestCode == 902 && resultCode == RESULT_OK) {
            //修改了状态
            Post post = (Post) data.getSerializableExtra("post");
            if (post != null) {
                changed = true;
                this.post = post;

            }
            back(null);
        }
    }

    public void onMoreClick(View view) {


        // Compares the post's author uuid with the cached user uuid: the author gets the action
        // sheet with delete, anyone else gets the report popup.
        if (post.getAuthorUuid().equals(IdentityCache.INSTANCE.getUuid(this))) {
            EpinActionPostSheet.showSheet(this, post, () -> {

                // The loading dialog is shown before the delete request and stopped after the
                // result, on both branches.
                NormalProgressDialog.showLoading(this, "正在删除..");
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    ResponseBody listResponseBody = CommunityApiImpl.INSTANCE.deletePost(IdentityCache.INSTANCE.getToken(this), post.getId());
                    runOnUiThread(() -> {
                        if (listResponseBody.getCode() == 200) {
                            Utility.showToastMsg("删除成功", this);
                            post.setRemoved(true);
                            // Marks the post removed and changed before back, so the caller
                            // receives the removed post.
                            changed = true;
                            back(view);
                        } else {
                            Utility.showErrorMsgByResponse(listResponseBody, this);
                        }
                        NormalProgressDialog.stopLoading();

                    });
                });
            });
        } else {
            // The report popup needs the post id set before it is shown.
            epinPostInformPopWindow.postId = post.getId();
            epinPostInformPopWindow.showAtBottom(findViewById(R.id.rl_root));
        }
    }
}
