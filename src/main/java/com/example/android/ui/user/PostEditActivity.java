/*
 * Lets the user write a new community post or edit an existing one, with text and images shown in
 * a draggable grid, then uploads the images and submits the post. onCreate binds the views and
 * calls initData, which fills the form from an optional "oldValue" Post extra, builds the image
 * items on a background pool and adds them to the grid on the UI thread, followed by a
 * non-draggable add tile. The add tile requests storage and camera permissions and opens the
 * picker; onActivityResult merges the selected photos into the grid. commit validates the text
 * length and asks for confirmation, and submit uploads each local image, replaces its path with
 * the returned URL, posts the result and returns it to the caller. chosenLocalPaths mirrors the
 * grid's image paths and feeds the length rules, duplicate filtering and the picker's remaining
 * count.
 */
package com.example.android.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.permission.UsesPermission;
import com.hyphenate.common.permission.com_hjq_permissions.Permission;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import f.c0.a.b_2;
import f.o.a.a.d_2;
import f.o.a.a.f_2;
import f.o.a.a.h_2;

import h.a.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostEditActivity extends EpinBaseActivity {

    public static final String TAG = "PostEditActivity";
    public EditText et_msg;
    /**
     * Lower bound on the character count, but only while no image is chosen; a post with at least
     * one image may have shorter text.
     */
    public final int min = 5;
    /**
     * Upper bound on the character count, enforced whether or not images are chosen.
     */
    public final int max = 1000;
    public TextView tv_count;

    public TextView tv_done;
    /**
     * Paths or URLs of the images currently in the grid. Every insertion adds to it and every
     * close click removes from it, so it is used for duplicate checks and the remaining picker
     * count.
     */
    public final List<String> chosenLocalPaths = new ArrayList<>();

    public DragFlowLayout mDragflowLayout;

    /**
     * Limit on grid items, compared against the manager's item count and the layout's child count,
     * both of which include the add tile when it is present.
     */
    public int maxNumber = 9;
    /**
     * The object that is actually sent; when editing it takes oldValue's values, so oldValue
     * itself stays available for change detection.
     */
    public final Post post = new Post();
    /**
     * The post being edited, read from the launching intent; null means a new post is being
     * written.
     */
    public Post oldValue;

    /**
     * Reports no change only when editing, the trimmed text equals the original content, and the
     * grid's image paths match the original image list in the same order. For example, an original
     * list [a, b] and a grid showing [b, a] count as changed. A new post always counts as changed.
     */
    private boolean contentEquals() {
        if (oldValue == null) {
            return false;
        }
        List<String> orderedPaths = new ArrayList<>();
        // The add tile is non-draggable with a null path, so skipping it keeps it out of the
        // comparison.
        for (IDraggableBean bean : mDragflowLayout.getDragItemManager().<IDraggableBean>b()) {
            if (bean.draggable) {
                orderedPaths.add(bean.path);
            }
        }
        return oldValue.getContent().equals(et_msg.getText().toString().trim()) && orderedPaths.equals(oldValue.getImage());
    }

    /**
     * 超出最大数量时移除末尾一项, 并刷新字数
     */
    private void dynamicSetDefaultView() {
        // The count reported by the manager includes the add tile. For example, 3 images plus the
        // add tile receiving 6 new images gives 10 items, which exceeds 9, so the index of the
        // last position is passed back to the manager.
        int count = mDragflowLayout.getDragItemManager().a();
        if (count > maxNumber) {
            mDragflowLayout.getDragItemManager().a(count - 1);
        }
        refreshCount();
    }

    private void initData() {
        //添加初始值
        if (getIntent() != null) {
            // Callers that edit a post pass it under this key; without it the form starts empty.
            oldValue = (Post) getIntent().getSerializableExtra("oldValue");
            if (oldValue != null) {
                et_msg.setText(oldValue.getContent());
                post.copy(oldValue);
            }
        }

        // The loading dialog is closed in the UI callback below, after the grid has been filled.
        NormalProgressDialog.showLoading(this, "正在加载图片信息..");
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            List<IDraggableBean> data = new ArrayList<>();
            if (post != null && post.getImage() != null) {
                for (String imageUrl : post.getImage()) {
                    data.add(new IDraggableBean(imageUrl));
                }
            }

            // The grid and chosenLocalPaths are changed only on the UI thread, and they are filled
            // together so they stay in step.
            runOnUiThread(() -> {
                for (IDraggableBean bean : data) {
                    chosenLocalPaths.add(bean.path);
                }
                mDragflowLayout.getDragItemManager().a(data);
                NormalProgressDialog.stopLoading();
                // The add tile is appended only when there are fewer than 9 images. A post that
                // already has 9 images shows no add tile.
                if (chosenLocalPaths.size() < 9) {
                    mDragflowLayout.getDragItemManager().a(new IDraggableBean(false));
                }
            });
        });

        refreshCount();

        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshCount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_msg.requestFocus();
        Utility.showSoftBoard(this);

        // The loader's UI callback was posted from another thread, so it runs only after onCreate
        // returns. The adapter set here is therefore in place before any items are added.
        initDragFlow();
    }

    private void initDragFlow() {
        mDragflowLayout.setOnDragStateChangeListener((dragFlowLayout, dragState) -> System.out.println("on drag state change : dragState = " + dragState));

        // Both view callbacks only log the index.
        mDragflowLayout.a(new h_2() {
            @Override
            public void onAddView(View view, int i) {
                Log.i(TAG, "onAddView:idex=" + i);

            }

            @Override
            public void onRemoveView(View view, int i) {
                Log.i(TAG, "onRemoveView:index=" + i);
            }
        });


        mDragflowLayout.setDragAdapter(new d_2<IDraggableBean>() {

            @NonNull
            @Override
            public IDraggableBean getData(View view) {
                // Reads back the item that onBindData stores as the view's tag, so binding must
                // set the tag first.
                return (IDraggableBean) view.getTag();
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.company_image_item;
            }

            @Override
            public void onBindData(View view, int i, IDraggableBean iDraggableBean) {
                view.setTag(iDraggableBean);

                RoundedImageView iv_pic = view.findViewById(R.id.iv_pic);
                CircleImageView iv_close = view.findViewById(R.id.iv_close);

                // A non-draggable item is the add tile: the image and close views are hidden and
                // the add views are shown.
                if (!iDraggableBean.draggable) {
                    iv_pic.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);

                    view.findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_add).setVisibility(View.VISIBLE);

                    view.setOnClickListener(v -> {
                        // Ignores rapid repeated taps as judged by Utility.isValidClick.
                        if (!Utility.isValidClick()) {
                            return;
                        }

                        new UsesPermission(PostEditActivity.this, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA) {
                            @Override
                            public void onComplete(@androidx.annotation.NonNull ArrayList<String> granted, @androidx.annotation.NonNull ArrayList<String> denied, @androidx.annotation.NonNull ArrayList<String> permanentlyDenied, @androidx.annotation.NonNull ArrayList<String> notAsked, @androidx.annotation.NonNull ArrayList<String> notFound) {
                                // The picker opens only when both permissions are granted. Storage
                                // is checked first, so a missing storage permission shows the file
                                // tip even if the camera was also denied.
                                if (granted.contains(Permission.WRITE_EXTERNAL_STORAGE)) {
                                    if (granted.contains((Permission.CAMERA))) {
                                        // The remaining slots are maxNumber minus the chosen
                                        // images; for example, 3 chosen gives 6.
                                        System.out.println("可选张数:" + (maxNumber - chosenLocalPaths.size()));
                                        a_2 picker = a_2.a();
                                        picker.b(maxNumber - chosenLocalPaths.size()); // 最大选择图片数量
                                        picker.a(R.style.LibAppTheme); // 设置主题
                                        picker.a(PostEditActivity.this);
                                    } else {
                                        Utility.showToastMsgCenter(getString(R.string.permission_camera_tips), PostEditActivity.this);
                                    }

                                } else {
                                    Utility.showToastMsgCenter(getString(R.string.permission_file_tips), PostEditActivity.this);
                                }
                            }

                            @Override
                            public String onTips(int type, @androidx.annotation.NonNull ArrayList<String> tips, boolean isNeedToJumpSetting) {
                                // Returning null supplies no custom permission tip text.
                                return null;
                            }
                        };
                    });
                } else {
                    iv_pic.setVisibility(View.VISIBLE);
                    iv_close.setVisibility(View.VISIBLE);

                    view.findViewById(R.id.iv_add).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_add).setVisibility(View.GONE);

                    iv_close.setOnClickListener(v -> {
                        if (!Utility.isValidClick()) {
                            return;
                        }

                        mDragflowLayout.getDragItemManager().a(view);
                        // Only the first equal entry is removed, which is enough because
                        // onActivityResult never adds a path that is already in the list.
                        chosenLocalPaths.remove(iDraggableBean.path);

                        //判断最后一个位置是否存在
                        int count = mDragflowLayout.getDragItemManager().a();
                        // If the last remaining item has a path, no add tile exists, because the
                        // grid was full, so one is appended. For example, 9 images minus one
                        // leaves 8 images plus a new add tile.
                        if (count > 0) {
                            IDraggableBean lastItem = (IDraggableBean) mDragflowLayout.getDragItemManager().b().get(count - 1);
                            if (lastItem.path != null) {
                                mDragflowLayout.getDragItemManager().a(new IDraggableBean(false));
                            }
                        }

                        refreshCount();
                    });

                    // Remote images, recognised by an "http" prefix, go through ImageLoaderUtils.
                    // Local files are decoded through Utility with a 100 by 100 target.
                    if (iDraggableBean.path.startsWith("http")) {
                        ImageLoaderUtils.loadImage(iDraggableBean.path, iv_pic);
                    } else {
                        iv_pic.setImageBitmap(Utility.decodeSampledBitmapFromResource(iDraggableBean.path, 100, 100));
                    }
                }
            }
        });
        //固定最大个数
        mDragflowLayout.c(maxNumber);
    }

    /**
     * 刷新字数
     */
    private void refreshCount() {
        // The counter and the done button follow the same rules that commit enforces. For example,
        // 3 characters and no image is red, 3 characters with one image is green, and 1001
        // characters is red in any case.
        int count = Utility.getCount(et_msg);
        tv_count.setText(count + "");
        if ((count < min && chosenLocalPaths.isEmpty()) || count > max) {
            tv_count.setTextColor(Color.RED);
            tv_done.setTextColor(getColor(R.color.colorGrey));
        } else {
            tv_count.setTextColor(getColor(R.color.colorGreen));
            tv_done.setTextColor(getColor(R.color.colorGreen));
        }
    }

    //上传图片和内容
    private void submit() {
        if (chosenLocalPaths.size() > 9) {
            Utility.showToastMsg("最多添加9张图片", this);
        }

        // 开始加载，显示进度条
        NormalProgressDialog.showLoading(this, "正在提交信息..");

        // Taken on the UI thread in grid order, so the uploaded image list follows the order the
        // user arranged by dragging.
        List<String> list = new ArrayList<>();
        for (IDraggableBean iDraggableBean : mDragflowLayout.getDragItemManager().<IDraggableBean>b()) {
            if (iDraggableBean.draggable) {
                list.add(iDraggableBean.path);
            }
        }

        List<String> imageUrls = new ArrayList<>();//上传之后的网络的图片url
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            for (String imageUrl : list) {
                // Paths already starting with "http" are kept as they are. Local files are
                // compressed through the b_2 builder with JPEG format and sent as a multipart
                // upload carrying the cached uuid and token.
                if (!imageUrl.startsWith("http")) {
                    //压缩图片
                    b_2.b_3 builder = new b_2.b_3(this);
                    builder.a(Bitmap.CompressFormat.JPEG);
                    builder.a(80);
                    b_2 bgeRxFile = builder.a();
                    File compressedImageFile = bgeRxFile.a(new File(imageUrl));
                    MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("default_avatar", "123")
                            .addFormDataPart("file", compressedImageFile.getName(), RequestBody.create(MediaType.parse("image/*"), compressedImageFile))
                            .build();

                    RequestInfo<RequestBody> requestInfo = new RequestInfo<>();
                    requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(this));
                    requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                    requestInfo.setRequestBody(multipartBody);
                    ResponseBody<Image> res = UploadFileApiImpl.getInstance().uploadImage(requestInfo);

                    if (!Utility.authenticationValid(this, res.getCode())) {
                        return;
                    }
                    // 上传失败
                    if (res.getCode() != 200) {
                        runOnUiThread(() -> {
                            Utility.showErrorMsgByResponse(res, this);
                            NormalProgressDialog.stopLoading();
                        });
                        return;
                    } else {
                        // The returned URL is stored at the local path's position, so imageUrls
                        // keeps the grid order.
                        imageUrl = res.getData().getUrl();//保存网络图片
                    }

                }
                imageUrls.add(imageUrl);
            }

            post.setImage(imageUrls);
            post.setContent(et_msg.getText().toString());
            // The post request carries only the token, unlike the upload requests, which also set
            // the uuid.
            RequestInfo<Post> postRequest = new RequestInfo<>();
            postRequest.setRequestBody(post);
            postRequest.setToken(IdentityCache.INSTANCE.getToken(this));

            ResponseBody<ResponseId> responseBody = CommunityApiImpl.INSTANCE.postPost(postRequest);

            if (!Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }

            //保存信息成功
            if (null != responseBody && responseBody.getCode() == 200) {
                // Only a new post gets the author fields from the cached user and the id assigned
                // by the server, so the caller can show it directly. Edited posts keep the values
                // copied from oldValue.
                if (oldValue == null) {
                    User user = UserData.INSTANCE.getUser(this);
                    if (user != null) {
                        post.setAuthorHeadImg(user.getUserInfo().getHeadImg());
                        post.setAuthorTag(CommonUtil.getTitle(user));
                        post.setAuthorUuid(user.getUserInfo().getUuid());
                        post.setAuthorName(user.getUserInfo().getName());
                    }
                    post.setId((responseBody.getData()).getId());
                }

                Utility.showToastMsg("发布成功", this);
                Intent intent = new Intent();
                // The caller receives the submitted post under the "post" key with RESULT_OK.
                intent.putExtra("post", post);
                setResult(RESULT_OK, intent);
                finish();
                runOnUiThread(NormalProgressDialog::stopLoading);
            } else {//保存失败
                Log.e(TAG, "api请求失败" + responseBody);
                runOnUiThread(() -> {
                    Utility.showErrorMsgByResponse(responseBody, this);
                    NormalProgressDialog.stopLoading();

                    // For code 202, the error is shown and the screen closes after a one-second
                    // delay.
                    if (responseBody.getCode() == 202) {
                        new Handler().postDelayed(() -> {
                            finish();
                        }, 1000);
                    }
                });
            }
        });

    }

    @Override
    public void back(View view) {
        if (!Utility.isValidClick()) {
            return;
        }

        // The discard prompt appears only when there is text and it differs from the original.
        // Since a new post always counts as changed, any typed text triggers the prompt, while
        // images alone with empty text exit directly.
        if (et_msg.getText().toString().length() > 0 && !contentEquals()) {
            Dialog dialog = new EaseAlertDialog(this, null, "内容尚未保存,确定退出？", null, (confirmed, bundle) -> {
                if (confirmed) {
                    finish();
                }
            }, true);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
        } else {
            finish();
        }
    }

    public void commit(View view) {
        int count = Utility.getCount(et_msg);
        // Short text is rejected only when no image is chosen, matching the red state in
        // refreshCount.
        if ((count < min && chosenLocalPaths.isEmpty())) {
            Utility.showToastMsg("不能少于" + min + "个字", this);
            return;
        }

        if (count > max) {
            Utility.showToastMsg("不能超过" + max + "个字", this);
            return;
        }

        // An edit with nothing changed simply closes without submitting. Every other case asks for
        // confirmation before submit runs.
        if (!contentEquals()) {
            Dialog dialog = new EaseAlertDialog(this, null, "确定要发布吗？", null, (confirmed, bundle) -> {
                if (confirmed) {
                    submit();
                }
            }, true);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 233 are handled, and the selected paths are read from the
        // "SELECTED_PHOTOS" list.
        if (requestCode == 233) {
            if (resultCode == RESULT_OK && data != null) {
                List<String> imageUrls = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (imageUrls != null && !imageUrls.isEmpty()) {
                    List<IDraggableBean> data2 = new ArrayList<>();
                    for (String imageUrl : imageUrls) {
                        // Paths already in the grid are skipped, so choosing the same photo twice
                        // adds it once.
                        if (!chosenLocalPaths.contains(imageUrl)) {
                            data2.add(new IDraggableBean(imageUrl));
                            chosenLocalPaths.add(imageUrl);
                        }
                    }

                    //判断是否达到最大数量，达到直接替换最后一个
                    if (mDragflowLayout.getChildCount() == maxNumber) {
                        IDraggableBean lastItem = (IDraggableBean) mDragflowLayout.getDragItemManager().b().get(maxNumber - 1);
                        // When the grid is full and its last item is the add tile, that tile's
                        // position receives the first new item, giving 9 images.
                        if (lastItem.path == null) {
                            if (data2.size() > 0) {
                                mDragflowLayout.getDragItemManager().b(maxNumber - 1, data2.get(0));
                            }
                        }
                    } else {
                        //从当前childCount开始添加,减去1
                        int currentChildCount = mDragflowLayout.getChildCount() - 1;
                        mDragflowLayout.getDragItemManager().a(currentChildCount, data2);
                    }
                    dynamicSetDefaultView();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 正在恢复状态时不再初始化
        if (isResuming.get()) {
            return;
        }

        setContentView(R.layout.activity_post_edit);

        et_msg = (EditText) findViewById(R.id.et_msg);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_done = (TextView) findViewById(R.id.tv_done);
        mDragflowLayout = (DragFlowLayout) findViewById(R.id.drag_flowLayout);

        // 初始化布局
        initData();
    }

    /**
     * A grid item: the path constructor makes a draggable image item, and the boolean constructor
     * with false makes the add tile, whose path stays null.
     */
    public static class IDraggableBean implements f_2 {
        public boolean draggable = true;
        public String path;

        public IDraggableBean(String path) {
            this.path = path;
        }

        public IDraggableBean(boolean draggable) {
            this.draggable = draggable;
        }

        @Override
        public boolean isDraggable() {
            return draggable;
        }
    }


}
