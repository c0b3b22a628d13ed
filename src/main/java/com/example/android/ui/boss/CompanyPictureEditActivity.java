/*
 * Edits the company photo list, shown as draggable tiles in a DragFlowLayout and capped at
 * maxNumber. initData turns the company's image URLs into beans and into chosenLocalPaths. When
 * fewer than 9 exist, it appends a non-draggable "add" tile. That tile checks permissions and
 * calls a_2 with the number of free slots. For request 233, onActivityResult inserts the new paths
 * before the tile and drops the tile once the list is full. submit walks the beans in layout
 * order, uploads each local path on a network thread, swaps it for the returned URL and posts the
 * full list.
 */
package com.example.android.ui.boss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyResponse;
import com.hyphenate.common.permission.UsesPermission;
import com.hyphenate.common.permission.com_hjq_permissions.Permission;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.utils.SpannableUtils;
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

public class CompanyPictureEditActivity extends EpinBaseActivity {
    public static final String TAG = "CompanyPictureEdit";
    public Button bt_back;
    public TextView tv_done;
    public TextView tv_change_order;
    public DragFlowLayout mDragflowLayout;
    public TextView tv_desc;
    public Company company;
    /**
     * The cap counts image beans only; while there is room, the add tile is one more item in the
     * layout.
     */
    public int maxNumber = 9;
    /**
     * Mirrors the path of every image bean, both URLs and local files; it gives the count of free
     * slots and is used to skip duplicate picks.
     */
    public List<String> chosenLocalPaths;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) return;
        setContentView(R.layout.activity_company_pic);

        bt_back = findViewById(R.id.bt_back);
        tv_done = findViewById(R.id.tv_done);
        tv_change_order = findViewById(R.id.tv_change_order);
        tv_desc = findViewById(R.id.tv_desc);
        mDragflowLayout = findViewById(R.id.drag_flowLayout);
        tv_done = findViewById(R.id.tv_done);

        tv_done.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            submit();
        });

        mDragflowLayout.setOnDragStateChangeListener((dragView, dragState) -> {
            System.out.println("on drag state change : dragState = " + dragState);
        });
        // Both callbacks registered here only log the index.
        mDragflowLayout.a(new h_2() {
            @Override
            public void onAddView(View view, int index) {
                Log.i(TAG, "onAddView:idex=" + index);
            }

            @Override
            public void onRemoveView(View view, int index) {
                Log.i(TAG, "onRemoveView:index=" + index);
            }
        });
        // Each item view carries its bean as its tag; getData reads back the tag that onBindData
        // sets.
        mDragflowLayout.setDragAdapter(new d_2<IDraggableBean>() {
            @NonNull
            @Override
            public IDraggableBean getData(View view) {
                return (IDraggableBean) view.getTag();
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.company_image_item;
            }

            @Override
            public void onBindData(View itemView, int index, IDraggableBean bean) {
                View view = itemView;
                itemView.setTag(bean);
                RoundedImageView image = itemView.findViewById(R.id.iv_pic);
                CircleImageView icon = itemView.findViewById(R.id.iv_close);
                // The add tile is the bean built with false, so its path is null.
                if (!bean.isDraggable()) {//显示添加图片按钮
                    image.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    itemView.findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.tv_add).setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(v -> {
                        if (!Utility.isValidClick()) return;
                        // Storage is checked before camera, and the picker starts only when both
                        // are granted.
                        new UsesPermission(CompanyPictureEditActivity.this,
                                Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA) {
                            @Override
                            public void onComplete(@NonNull ArrayList<String> granted, @NonNull ArrayList<String> denied,
                                                   @NonNull ArrayList<String> doNotAskAgain, @NonNull ArrayList<String> replyDenied,
                                                   @NonNull ArrayList<String> denied750) {
                                if (!granted.contains(Permission.WRITE_EXTERNAL_STORAGE)) {
                                    Utility.showToastMsgCenter(getString(R.string.permission_file_tips), CompanyPictureEditActivity.this);
                                    return;
                                }
                                if (!granted.contains(Permission.CAMERA)) {
                                    Utility.showToastMsgCenter(getString(R.string.permission_camera_tips), CompanyPictureEditActivity.this);
                                    return;
                                }
                                System.out.println("可选张数:" + (maxNumber - chosenLocalPaths.size()));
                                a_2 mima = a_2.a();//初始化单例
                                // The limit passed is the number of free slots: with 3 images
                                // already listed, maxNumber minus 3 gives 6.
                                mima.b(maxNumber - chosenLocalPaths.size());// 最大可选数量
                                mima.a(R.style.LibAppTheme); // 主题
                                mima.a(CompanyPictureEditActivity.this);
                            }

                            @Override
                            public String onTips(int requestCode, @NonNull ArrayList<String> permissions, boolean backPressCancel) {
                                return null;
                            }
                        };

                    });
                } else {//显示图片
                    image.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.iv_add).setVisibility(View.GONE);
                    itemView.findViewById(R.id.tv_add).setVisibility(View.GONE);
                    icon.setOnClickListener(v -> {
                        if (!Utility.isValidClick()) return;
                        // Removes the tile's view from the layout, then removes its path from
                        // chosenLocalPaths by value so the free-slot count matches.
                        mDragflowLayout.getDragItemManager().a(view);
                        chosenLocalPaths.remove(bean.path);
                        //若最后一项不是添加按钮，则补上添加按钮
                        int viewCount = mDragflowLayout.getDragItemManager().a();
                        // If the last bean has a path, the add tile was removed when the list
                        // filled up, so a new one is appended. Example: 9 images, delete one, 8
                        // images plus the tile.
                        if (viewCount > 0) {
                            List<IDraggableBean> data = mDragflowLayout.getDragItemManager().b();
                            IDraggableBean lastBean = data.get(viewCount - 1);
                            if (lastBean.path != null) {
                                mDragflowLayout.getDragItemManager().a(new IDraggableBean(false));
                            }
                        }
                    });

                    // URLs starting with "http" are loaded remotely; any other path is read as a
                    // local file with a 100 by 100 sample target.
                    if (bean.path.startsWith("http")) {
                        ImageLoaderUtils.loadImage(bean.path, image);
                    } else {
                        Bitmap bitmap = Utility.decodeSampledBitmapFromResource(bean.path, 100, 100);
                        image.setImageBitmap(bitmap);

                    }

                }
            }
        });
        mDragflowLayout.c(maxNumber);

        initData();
    }

    private void initData() {
        SpannableString string = new SpannableString(getString(R.string.company_pic_desc));
        // The green span runs from the first occurrence of that literal to the end of the
        // description.
        tv_desc.setText(SpannableUtils.setTextColor(string, getResources().getColor(R.color.colorGreen), string.toString().indexOf("点击"), string.length()));
        company = RecruiterData.INSTANCE.getRecruiterCompany(this);
        chosenLocalPaths = new ArrayList<>();
        NormalProgressDialog.showLoading(CompanyPictureEditActivity.this, "正在加载公司照片信息..");
        // The beans and chosenLocalPaths are filled on the pool thread; the layout is updated only
        // in the runOnUiThread block.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {

            List<IDraggableBean> initBeans = new ArrayList<>();
            for (String url : company.getImages()) {
                initBeans.add(new IDraggableBean(url));
                chosenLocalPaths.add(url);
            }

            runOnUiThread(() -> {
                mDragflowLayout.getDragItemManager().a(initBeans);
                NormalProgressDialog.stopLoading();
                // The add tile is appended only with fewer than 9 images; at 9 the list starts
                // full with no tile.
                if (chosenLocalPaths.size() < 9) {
                    mDragflowLayout.getDragItemManager().a(new IDraggableBean(false));
                }
            });
        });

    }

    private void submit() {
        if (chosenLocalPaths.size() > 9) {
            Utility.showToastMsg("最多添加9张公司照片", this);
        }
        NormalProgressDialog.showLoading(CompanyPictureEditActivity.this, "正在保存公司照片信息..");
        List<String> paths = new ArrayList<>();
        // The saved order is the current layout order, so dragging tiles changes the order sent to
        // the server; the add tile is skipped as non-draggable.
        List<IDraggableBean> data = mDragflowLayout.getDragItemManager().b();
        for (IDraggableBean bean : data) {
            if (!bean.isDraggable()) continue;
            paths.add(bean.path);
        }
        List<String> companyImages = new ArrayList<String>();
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            for (String path : paths) {
                // Paths that are already URLs are kept as they are; only local files are uploaded.
                if (!path.startsWith("http")) {
                    b_2.b_3 compressBuilder = new b_2.b_3(CompanyPictureEditActivity.this);
                    compressBuilder.a(Bitmap.CompressFormat.JPEG);
                    compressBuilder.a(80);
                    b_2 compressor = compressBuilder.a();
                    File compressedFile = compressor.a(new File(path));

                    RequestBody requestFile = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("default_avatar", "123")
                            .addFormDataPart("file", compressedFile.getName(),
                                    RequestBody.create(MediaType.parse("image/*"), compressedFile))
                            .build();

                    RequestInfo<RequestBody> requestInfo = new RequestInfo<>();

                    requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(CompanyPictureEditActivity.this));
                    requestInfo.setToken(IdentityCache.INSTANCE.getToken(CompanyPictureEditActivity.this));
                    requestInfo.setRequestBody(requestFile);
                    ResponseBody responseBody = UploadFileApiImpl.getInstance().uploadImage(requestInfo);
                    if (!Utility.authenticationValid(this,responseBody.getCode())) {
                        return;
                    }
                    // Any upload that does not return 200 shows the error and ends the task, so
                    // the company is not posted.
                    if (responseBody.getCode() != 200) {
                        runOnUiThread(() -> {
                            Utility.showErrorMsgByResponse(responseBody, CompanyPictureEditActivity.this);
                            NormalProgressDialog.stopLoading();
                        });
                        return;
                    }
                    Image image = (Image) responseBody.getData();
                    // The local path is replaced by the server URL, so companyImages holds URLs
                    // only, in layout order.
                    path = image.getUrl();
                }
                companyImages.add(path);
            }
            // The whole image list is replaced by the rebuilt list.
            company.setImages(companyImages);
            RequestInfo<Company> companyRequestInfo = new RequestInfo<>();
            companyRequestInfo.setRequestBody(company);
            companyRequestInfo.setToken(IdentityCache.INSTANCE.getToken(CompanyPictureEditActivity.this));
            ResponseBody<CompanyResponse> companyResponse = CompanyApiImpl.getInstance().postCompany(companyRequestInfo);
            if (companyResponse != null && !Utility.authenticationValid(this,companyResponse.getCode())) {
                return ;
            }
            // On success the completion rate is copied in, the company is cached in RecruiterData
            // and the screen closes with RESULT_OK.
            if (companyResponse != null && companyResponse.getCode() == 200) {
                company.setCompletionRate(companyResponse.getData().getCompletionRate());
                RecruiterData.INSTANCE.setRecruiterCompany(company, this);
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
                runOnUiThread(() -> {
                    NormalProgressDialog.stopLoading();
                });
                return;
            }
            Log.e(TAG, "api请求失败" + companyResponse);

            // Reached when the company response is null or its code is not 200.
            runOnUiThread(() -> {
                Utility.showErrorMsgByResponse(companyResponse, CompanyPictureEditActivity.this);
                NormalProgressDialog.stopLoading();
            });
        });

    }

    //如果已添加的图片个数达到maxNumber，则需要将最后一个“添加按钮”去除
    private void dynamicSetDefaultView() {
        // The count includes the add tile. Example: 8 images plus the tile, plus one new image,
        // gives 10 items, which is more than 9, so the last item (the tile) is removed.
        int beanSize = mDragflowLayout.getDragItemManager().a();
        if (beanSize > maxNumber) {
            mDragflowLayout.getDragItemManager().a(beanSize - 1);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 233 with RESULT_OK and non-null data is handled.
        if ((requestCode != 233) || (resultCode != Activity.RESULT_OK) || data == null) return;
        ArrayList<String> photoUrisList = data.getStringArrayListExtra("SELECTED_PHOTOS");

        if (photoUrisList == null || photoUrisList.isEmpty())
            return;

        List<IDraggableBean> chosenBeans = new ArrayList<>();

        for (String path : photoUrisList) {
            // Paths already in chosenLocalPaths are skipped, so the same photo is never added
            // twice.
            if (!chosenLocalPaths.contains(path)) {
                chosenBeans.add(new IDraggableBean(path));
                chosenLocalPaths.add(path);
            }
        }
        // With exactly maxNumber items and the add tile in the last slot, the tile is replaced by
        // the first new bean only. Example: 8 images plus the tile is 9 items, and the 9th becomes
        // the new photo.
        if (mDragflowLayout.getChildCount() == maxNumber) {
            List<IDraggableBean> data1 = mDragflowLayout.getDragItemManager().b();
            IDraggableBean beforeLastBean = data1.get(maxNumber - 1);
            if (beforeLastBean.path == null && chosenBeans.size() > 0) {
                mDragflowLayout.getDragItemManager().b(maxNumber - 1, chosenBeans.get(0));
            }
        } else {
            // Otherwise the new beans go in just before the last item, which keeps the add tile at
            // the end.
            int index = mDragflowLayout.getChildCount() - 1;
            mDragflowLayout.getDragItemManager().a(index, chosenBeans);
        }

        dynamicSetDefaultView();

    }


    /**
     * A bean built from a path is a draggable image; one built from a boolean has a null path and,
     * with false, serves as the add tile.
     */
    public static class IDraggableBean implements f_2 {
        public String path;
        public boolean draggable = true;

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
