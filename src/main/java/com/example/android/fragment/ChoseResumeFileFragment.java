/*
 * Shows a bottom-anchored, full-width dialog with a photo option and a file option. Each option
 * hands off to a_2 and then closes the dialog. No permissions are requested here. A tap proceeds
 * only when Utility.isValidClickWithNetWorkCheck(getContext()) returns true. The two options
 * differ only in the final a_2 call and in the request code passed with the host activity: 107 for
 * photos and 105 for files.
 */
package com.example.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;

import h.a.a_2;

public class ChoseResumeFileFragment extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_chose_resume_file, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView photos = view.findViewById(R.id.photos);
        TextView files = view.findViewById(R.id.file);
        TextView cancel = view.findViewById(R.id.cancel);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.windowAnimations = R.style.bottomSheet_animation;
        window.setAttributes(params);

        dialog.show();

        photos.setOnClickListener(view1 -> {
            // If the check fails, the dialog stays open and nothing is launched.
            if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
                return;
            }
            goPhotoAlbum();
            dialog.dismiss();
        });
        files.setOnClickListener(view1 -> {
            if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
                return;
            }
            goFiles();
            dialog.dismiss();
        });
        // Cancel only dismisses the dialog.
        cancel.setOnClickListener(view1 -> dialog.dismiss());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width becomes the full display width in pixels, and the height keeps the
        // WRAP_CONTENT value set in onCreateDialog.
        getDialog().getWindow().setLayout(dm.widthPixels,
                getDialog().getWindow().getAttributes().height);
    }

    private void goPhotoAlbum() {
        // Both helpers make the same two setup calls on the instance from a_2.a(). Only the last
        // call and its request code differ from goFiles.
        a_2 photoPicker = a_2.a();
        photoPicker.a(false);
        photoPicker.b(1);
        photoPicker.b(getActivity(), 107);
    }

    private void goFiles() {
        a_2 photoPicker = a_2.a();
        photoPicker.a(false);
        photoPicker.b(1);
        photoPicker.a(getActivity(), 105);
    }
}
