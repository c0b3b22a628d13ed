/*
 * Collects a feedback message of up to 300 characters plus up to three photos, then posts them as
 * a Customer record. onCreate wires the views, a live character counter and a drag-flow adapter
 * whose null-path item is the add tile, which runs permission checks and hands the free slot count
 * to the picker. onActivityResult turns picked paths into beans, and the close button on each
 * photo takes its path back out. chosenLocalPaths mirrors the local photos so repeats are skipped.
 * submit validates on the UI thread, then uploads each local image on a network pool thread, swaps
 * its path for the returned URL and posts the record.
 */
package com.example.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.hyphenate.common.api.CommonApiImpl;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Customer;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.permission.UsesPermission;
import com.hyphenate.common.permission.com_hjq_permissions.Permission;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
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

public class CustomerActivity  extends EpinBaseActivity{

    public static final String TAG = "CustomerActivity";
    public TextView bt_done;
    public EditText et_content;
    public TextView tv_count;
    public Button bt_return;
    public TextView tv_total;
    public TextView tv_phone;
    public DragFlowLayout mDragflowLayout;
    /**
     * Local paths already shown, used to skip duplicate picks and to work out the free slots; it
     * is created at the end of onCreate, after the adapter is set.
     */
    public List<String> chosenLocalPaths;
    /**
     * First view bound as the add tile; dynamicSetDefaultView does nothing until this is set.
     */
    public View defaultImageView;
    /**
     * Read from the "role" extra, defaulting to 1, and not read anywhere else in this class.
     */
    public int cRole;
    /**
     * When false, an empty message shows the counter in red.
     */
    public boolean allowEmpty = false;
    public String token;
    public String uuid;
    /**
     * Maximum photo slots, used for the layout limit, the picker's free count and the overflow
     * checks.
     */
    public int MaxChose = 3;
    /**
     * Character limit checked by both the live counter and submit.
     */
    public int limit = 300;
    /**
     * Item model for the drag layout: a photo bean carries a path and stays draggable, while the
     * add tile is built with draggable false and a null path, which onBindData and submit both
     * rely on to tell them apart.
     */
    public static class IDraggableBean implements f_2 {

        public String path;

        public boolean draggable = true;
        private IDraggableBean(String path) {
            this.path = path;
        }

        /**
         * Leaves path null; every call in this class passes false, which gives the add tile.
         */
        private IDraggableBean(boolean draggable) {
            this.draggable = draggable;
        }

        @Override
        public boolean isDraggable() {
            return draggable;
        }

        @Override
        public String toString() {
            return path;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class sets isResuming when it relaunches the app and finishes this instance, so
        // the layout and listeners are skipped here.
        if (isResuming.get()) return;
        setContentView(R.layout.activity_customer);
        bt_done = findViewById(R.id.tv_done);
        bt_return = findViewById(R.id.bt_return);
        et_content = findViewById(R.id.et_content);
        tv_count = findViewById(R.id.tv_count);
        tv_total = findViewById(R.id.tv_count_total);
        tv_phone = findViewById(R.id.tv_phone);
        Intent intent = getIntent();
        token = IdentityCache.INSTANCE.getToken(this);
        uuid = IdentityCache.INSTANCE.getUuid(this);
        // The role extra is read only when the intent carries an extras bundle; without one, cRole
        // stays 0, not 1.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                cRole = intent.getIntExtra("role", 1);
            }
        }

        tv_total.setText("/" + limit);
        tv_count.setText("0");
        // With an empty field and allowEmpty false, the counter starts red.
        if (!allowEmpty && et_content.getText().toString().length() == 0) {
            tv_count.setTextColor(Color.RED);

        } else {
            tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
        }
        mDragflowLayout = findViewById(R.id.drag_flow_layout);

        bt_return.setOnClickListener( l ->{
            finish();
        });
        bt_done.setOnClickListener( l ->{
            submit();
        });
        tv_phone.setOnClickListener( l ->{
            // isValidClick gates the dial, as it gates every other click handler here.
            if (!Utility.isValidClick()) {
                return;
            }
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.telephone))));
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counter colour rules: 301 characters, or 0 with allowEmpty false, turns the
                // count red and the done button grey; 1 to 300 turns both green; 0 with allowEmpty
                // true only greys the done button and leaves the counter colour as it was.
                int count = Utility.getCount(et_content);
                tv_count.setText(count+"");
                if(count > limit || (!allowEmpty && count == 0)){
                    tv_count.setTextColor(Color.RED);
                    bt_done.setTextColor(getResources().getColor(R.color.colorGrey));
                } else if(count != 0){
                    tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
                    bt_done.setTextColor(getResources().getColor(R.color.colorGreen));
                } else {
                    bt_done.setTextColor(getResources().getColor(R.color.colorGrey));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mDragflowLayout.setOnDragStateChangeListener((dragFlowLayout, dragState) -> {
            String sb = "on drag state change : " + "dragState = " + dragState;
            System.out.println(sb);
        });
        mDragflowLayout.a(new h_2() {
            @Override
            public void onAddView(View view, int i) {
                Log.i(TAG, "onAddView:idex="+ i);
            }

            @Override
            public void onRemoveView(View view, int i) {
                Log.i(TAG, "onRemoveView:index="+ i);
            }
        });
        // Binds each item view from its bean and stores the bean as the view tag, which getData
        // reads back.
        mDragflowLayout.setDragAdapter(new d_2<IDraggableBean>() {

            @Override
            public int getItemLayoutId() {
                return R.layout.company_image_item;
            }
            @NonNull
            @Override
            public IDraggableBean getData(View view) {
                return (IDraggableBean) view.getTag();
            }

            @Override
            public void onBindData(View view, int pos, IDraggableBean model) {
                view.setTag(model);
                RoundedImageView iv_pic = view.findViewById(R.id.iv_pic);
                CircleImageView iv_close = view.findViewById(R.id.iv_close);
                // An empty path means the add tile: the picture and close button are hidden, the
                // add icon and label are shown, and a click starts the permission request.
                if (TextUtils.isEmpty(model.path)) {
                    iv_pic.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                    view.findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_add).setVisibility(View.VISIBLE);
                    view.setOnClickListener( l ->{
                        if (!Utility.isValidClick()) {
                            return;
                        }
                        // Storage is checked before camera, so if both are missing only the
                        // storage tip appears.
                        new UsesPermission(CustomerActivity.this, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE) {
                            @Override
                            public void onComplete(@NonNull ArrayList<String> all, @NonNull ArrayList<String> granted, @NonNull ArrayList<String> denied, @NonNull ArrayList<String> longDenied, @NonNull ArrayList<String> notGroup) {
                                // 获取权限失败，
                                if (!all.contains(Permission.WRITE_EXTERNAL_STORAGE)) {
                                    Utility.showToastMsgCenter(getString(R.string.permission_file_tips), CustomerActivity.this);
                                    return;
                                }
                                // 未获取相机权限
                                if (!all.contains(Permission.CAMERA)) {
                                    Utility.showToastMsgCenter(getString(R.string.permission_camera_tips), CustomerActivity.this);
                                    return;
                                }
                                // The free slot count passed here is MaxChose minus the photos
                                // already chosen, e.g. 3 minus 1 gives 2.
                                a_2 picker = a_2.a();
                                picker.b(MaxChose - chosenLocalPaths.size());
                                picker.a(R.style.LibAppTheme);
                                picker.a(CustomerActivity.this);
                            }

                            @Nullable
                            @Override
                            public String onTips(int mode, @NonNull ArrayList<String> Infos, boolean enabled) {
                                return null;
                            }

                        };
                    });
                    // Only the first add-tile view is remembered.
                    if (defaultImageView == null) {
                        defaultImageView = view;
                    }
                    System.out.println("图片地址："+String.valueOf(chosenLocalPaths));
                } else {
                    iv_pic.setVisibility(View.VISIBLE);
                    iv_close.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.iv_add).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_add).setVisibility(View.GONE);
                    // Closing drops the item view and removes its path from chosenLocalPaths, so
                    // the same photo can be picked again.
                    iv_close.setOnClickListener( l ->{
                        if (!Utility.isValidClick()) {
                            return;
                        }
                        mDragflowLayout.getDragItemManager().a(view);
                        chosenLocalPaths.remove(model.path);
                        int count = mDragflowLayout.getDragItemManager().a();
                        // If the last remaining item has a non-null path there is no add tile at
                        // the end, so a new null-path bean is passed in; with no items left,
                        // nothing is added.
                        if(count > 0){
                            List<? extends f_2> extras = mDragflowLayout.getDragItemManager().b();
                            IDraggableBean bean = (IDraggableBean) extras.get(count - 1);
                            if(bean.path != null){
                                mDragflowLayout.getDragItemManager().a(new IDraggableBean(false));
                            }
                        }
                    });
                    // Paths starting with http are remote and loaded by URL; anything else is a
                    // local file decoded at a sampled 100 by 100 size.
                    if (model.path.startsWith("http")) {
                        //是链接
                        ImageLoaderUtils.loadImage(model.path, iv_pic);
                    } else {
                        iv_pic.setImageBitmap(Utility.decodeSampledBitmapFromResource(model.path, 100, 100));
                    }
                }
            }
        });
        // MaxChose is passed to the layout before the initial add-tile bean is handed over.
        mDragflowLayout.c(MaxChose);
        mDragflowLayout.getDragItemManager().a(new IDraggableBean(false));
        chosenLocalPaths = new ArrayList<>();
    }

    /**
     * Validates the text on the UI thread, then does all network work on a pool thread; every UI
     * update from there goes back through runOnUiThread.
     */
    private void submit() {
        if (!Utility.isValidClick()) {
            return;
        }
        // Whitespace-only input counts as empty here, while the live counter uses Utility.getCount
        // instead.
        if(et_content.getText().toString().trim().length() == 0){
            Utility.showToastMsgCenter("请输入反馈信息", this);
            return;
        }

        if(Utility.getCount(et_content) > limit){
            Utility.showToastMsg("最多不能超过" + limit + "个字", this);
            return;
        }
        NormalLoadingDialog.showLoading(this);
        // Keeps only draggable beans, which drops the add tile and its null path; two photos plus
        // the tile give two paths.
        List<? extends f_2> extras = mDragflowLayout.getDragItemManager().b();
        List<String> filteredPaths = new ArrayList<>();
        extras.forEach(item ->{
            IDraggableBean bean = (IDraggableBean) item;
            if(bean.draggable){
                filteredPaths.add(bean.path);
            }
        });
        Customer customer = new Customer();
        List<String> paths = new ArrayList<>();
        // paths collects the final URLs in the same order as filteredPaths.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() ->{
            for (String path : filteredPaths) {
                System.out.println("图片上传：" + path);
                // Local files are compressed as JPEG, sent as the multipart part "file" and
                // replaced by the URL in the reply; http paths were uploaded earlier and pass
                // through unchanged.
                if (!path.startsWith("http")) {
                    System.out.println("开始压缩图片，地址：" + path);
                    b_2.b_3 builder = new b_2.b_3(this);
                    builder.a(Bitmap.CompressFormat.JPEG);
                    builder.a(100);
                    File file = builder.a().a(new File(path));
                    System.out.println("上传压缩之后的图片路径：" + file.getPath());
                    RequestBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                            .build();
                    RequestInfo<RequestBody> request = new RequestInfo<>();
                    request.setUuid(uuid);
                    request.setToken(token);
                    request.setRequestBody(body);
                    ResponseBody<Image> rBody = UploadFileApiImpl.getInstance().uploadImage(request);
                    // A failed authentication check stops the whole submission before the record
                    // is posted.
                    if(!Utility.authenticationValid(this, rBody.getCode())){
                        return;
                    }
                    // Any other code than 200 shows the server error, closes the dialog and
                    // abandons the remaining images and the post.
                    if (rBody.getCode() != 200) {
                        runOnUiThread(() ->{
                            Utility.showErrorMsgByResponse(rBody,this);
                            NormalLoadingDialog.stopLoading();
                        });
                        return;
                    }
                    Image data = rBody.getData();
                    path = data.getUrl();
                }
                paths.add(path);
            }
            // The message text is read from the worker thread, after all the uploads have
            // finished.
            customer.setImages(paths);
            customer.setContent(et_content.getText().toString());
            RequestInfo<Customer> requestInfo = new RequestInfo<>();
            requestInfo.setRequestBody(customer);
            // Unlike the uploads, this request carries only the token and no uuid.
            requestInfo.setToken(token);
            ResponseBody<ResponseId> responseBody = CommonApiImpl.getInstance().postCustomer(requestInfo);
            if(!Utility.authenticationValid(this, responseBody.getCode())){
                return;
            }
            Runnable runnable;
            if(responseBody.getCode() != 200){
                runnable = () ->{
                    Utility.showToastMsgCenter("提交失败", this);
                    NormalLoadingDialog.stopLoading();
                };
            }else {
                // The result is set before finish runs, so the caller receives RESULT_OK.
                setResult(RESULT_OK, new Intent());
                runnable = () -> {
                    NormalLoadingDialog.stopLoading();
                    Utility.showToastMsgCenter(getResources().getString(R.string.customer_tips), this);
                    finish();
                };
            }
            runOnUiThread(runnable);
        });

    }

    /**
     * Turns picked photos into beans; paths already in chosenLocalPaths are skipped, so picking
     * the same photo again adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 233 && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos == null || photos.isEmpty()) {
                    return;
                }
                List<IDraggableBean> beans = new ArrayList<>();
                for (String p : photos) {
                    if (!chosenLocalPaths.contains(p)) {
                        beans.add(new IDraggableBean(p));
                        chosenLocalPaths.add(p);
                    }
                }
                // When the layout already holds MaxChose children and the last one is the
                // null-path add tile, only the first new bean is passed for that last index;
                // otherwise all new beans are passed with index childCount - 1. With one photo
                // plus the tile, childCount is 2, so the new beans go in at index 1.
                if (mDragflowLayout.getChildCount() == MaxChose) {
                    IDraggableBean bean = (IDraggableBean) mDragflowLayout.getDragItemManager().b().get(mDragflowLayout.getChildCount() - 1);
                    if(bean.path == null && beans.size() > 0){
                        mDragflowLayout.getDragItemManager().b(mDragflowLayout.getChildCount() - 1, beans.get(0));
                    }
                } else {
                    mDragflowLayout.getDragItemManager().a(mDragflowLayout.getChildCount() - 1, beans);
                }
                // Afterwards the item count is checked against MaxChose.
                dynamicSetDefaultView();
            }
        }
    }

    /**
     * With 4 items and MaxChose 3, index 3, the last position, is passed to the drag item manager;
     * nothing happens before an add tile has been bound.
     */
    private void dynamicSetDefaultView() {
        if (defaultImageView == null) return;
        int count = mDragflowLayout.getDragItemManager().a();
        if (count > MaxChose) {
            mDragflowLayout.getDragItemManager().a(count - 1);
        }

    }
}
