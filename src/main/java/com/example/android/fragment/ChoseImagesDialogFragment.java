/*
 * Shows a bottom-anchored, full-width dialog that offers the camera or the photo gallery as an
 * image source, then starts the matching system activity. Each choice first makes a permission
 * request. Its completion callback checks the granted list before it calls goCamera or
 * goPhotoAlbum. Both launches go through the activity saved in context during onCreate, so the
 * results reach that activity with request code 102 for the camera and 103 for the gallery, not
 * this fragment. goCamera points the camera at one fixed file in the app cache directory.
 */
package com.example.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.constants.AppConstants;
import com.hyphenate.common.permission.UsesPermission;
import com.hyphenate.common.permission.com_hjq_permissions.Permission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChoseImagesDialogFragment extends DialogFragment {

    /**
     * Set from getActivity() in onCreate. The permission callbacks and both launch methods read
     * it, and the launch methods cast it to Activity, so it must hold the host activity before any
     * button is tapped.
     */
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_chose_image, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView camera = view.findViewById(R.id.camera);
        TextView photos = view.findViewById(R.id.photos);
        TextView cancel = view.findViewById(R.id.cancel);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);

        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity, MATCH_PARENT width and WRAP_CONTENT height make the dialog sit like a
        // bottom sheet. onStart later sets the width to the display width and keeps this height.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.windowAnimations = R.style.bottomSheet_animation;
        window.setAttributes(params);

        dialog.show();

        camera.setOnClickListener(view1 -> {
            // A tap is ignored when Utility.isValidClick() returns false, so nothing is requested
            // and the dialog stays open.
            if (!Utility.isValidClick()) {
                return;
            }
            // CAMERA and WRITE_EXTERNAL_STORAGE are both requested because the capture writes into
            // a file this app creates. The callback checks CAMERA first, so when both are denied
            // only the camera tip is shown.
            new UsesPermission(getActivity(), Permission.CAMERA,Permission.WRITE_EXTERNAL_STORAGE) {
                @Override
                public String onTips(int requestCode, @NonNull ArrayList<String> permission, boolean multiple) {
                    return null;
                }

                @Override
                public void onComplete(@NonNull ArrayList<String> grantedPermissions, @NonNull ArrayList<String> deniedPermissions, @NonNull ArrayList<String> deniedForeverPermissions, @NonNull ArrayList<String> notGrantedPermissions, @NonNull ArrayList<String> illegalPermissions) {
                    if (!grantedPermissions.contains(Permission.CAMERA)){
                        Utility.showToastMsg(context.getString(R.string.permission_camera_tips),context);
                    }
                    else if (!grantedPermissions.contains(Permission.WRITE_EXTERNAL_STORAGE)){
                        Utility.showToastMsg(context.getString(R.string.permission_file_tips),context);
                    }else{
                        goCamera();
                    }
                }
            };

            // The dialog closes right after the request is made, without waiting for onComplete.
            // The callback uses the context field, not the dialog.
            dialog.dismiss();
        });
        photos.setOnClickListener(view1 -> {
            if (!Utility.isValidClick()) {
                return;
            }
            // The gallery needs only storage access. If it is denied, the file tip is shown and
            // nothing is launched.
            new UsesPermission(getActivity(), Permission.WRITE_EXTERNAL_STORAGE) {
                @Override
                public String onTips(int requestCode, @NonNull ArrayList<String> permission, boolean multiple) {
                    return null;
                }

                @Override
                public void onComplete(@NonNull ArrayList<String> grantedPermissions, @NonNull ArrayList<String> deniedPermissions, @NonNull ArrayList<String> deniedForeverPermissions, @NonNull ArrayList<String> notGrantedPermissions, @NonNull ArrayList<String> illegalPermissions) {
                    if (!grantedPermissions.contains(Permission.WRITE_EXTERNAL_STORAGE)){
                        Utility.showToastMsg(context.getString(R.string.permission_file_tips),context);
                    }else{
                        goPhotoAlbum();
                    }
                }
            };

            dialog.dismiss();
        });
        // Cancel only dismisses the dialog and starts no activity.
        cancel.setOnClickListener(view1 -> dialog.dismiss());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width becomes the display width in pixels, and the height stays at the WRAP_CONTENT
        // value set in onCreateDialog.
        getDialog().getWindow().setLayout(dm.widthPixels,
                getDialog().getWindow().getAttributes().height);
    }

    final void goCamera() {
        // The file name is fixed, so every capture targets the same path and replaces the previous
        // photo.
        String imgUrl = AppConstants.getFileCacheDir(context) + File.separator + "job_user_head.jpg";
        File file = new File(imgUrl);
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // createNewFile returns false without error when the file already exists. An
            // IOException is only printed, and the camera is still launched with this path.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File output = new File(imgUrl);
        System.out.println("图片地址：" + imgUrl);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String state = Environment.getExternalStorageState();
        System.out.println("Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);

        // The camera is launched only when external storage reports MEDIA_MOUNTED. Otherwise a
        // toast is shown and nothing starts.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Uri uri = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                System.out.println("FileProvider方式");
                uri = FileProvider.getUriForFile(context, "com.example.jobAndroid.fileProvider", output);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {  //否则使用Uri.fromFile(file)方法获取Uri
                System.out.println("sdk小于24——————————————————————");
                System.out.println("URI = Uri.fromFile方式打开文件——————————");
                uri = Uri.fromFile(output);
            }
            // EXTRA_OUTPUT tells the camera app to write the full image to this URI, so the
            // capture lands in the file prepared above.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            ((Activity) context).startActivityForResult(intent, 102);
        } else {
            Utility.showToastMsg("SD存储卡不可用", context);
        }
    }

    /**
     * Opens the system picker over external image media with ACTION_PICK, but only when storage is
     * mounted. The host activity receives the choice under request code 103.
     */
    final void goPhotoAlbum() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            ((Activity) context).startActivityForResult(intent, 103);
        } else {
            Utility.showToastMsg("SD存储卡不可用", context);
        }
    }

}
