/*
 * Shows a dialog anchored to the bottom of the screen that displays a phone number and a title,
 * and opens the system dialer with that number when its dial row is tapped. showSheet inflates the
 * layout and wires both rows to one OnDialClick. It then positions the window, shows the dialog
 * and returns it. Each row passes its button code to the listener before dismissing the dialog.
 */
package com.example.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jobAndroid.R;

/**
 * 描述：
 * 拨打电话
 */
public class EpinActionDialSheet {
    /**
     * Button codes handed to OnActionSheetSelected.onClick; OnDialClick acts only on DIAL and
     * ignores CANCEL.
     */
    public static final int DIAL = 100;
    public static final int CANCEL = 300;


    /**
     * 电话
     */
    public static final class OnDialClick implements OnActionSheetSelected {
        public Activity activity;
        public String phone;

        /**
         * Only showSheet creates this listener, binding it to the same activity and number the
         * sheet displays.
         */
        private OnDialClick(Activity activity, String phone) {
            this.activity = activity;
            this.phone = phone;
        }

        @Override
        public void onClick(int which) {
            if(which==DIAL){
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call; for example, phone 12345 gives the URI tel:12345.
                Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 电话
     */
    public static Dialog showSheet(Activity activity,String phone, String titlePhone) {
        // Without an activity there is nothing to host the dialog, so callers get null instead of
        // a shown dialog.
        if (activity == null) {
            return null;
        }
        final Dialog dlg = new Dialog(activity, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_dial_sheet, null);
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);

        RelativeLayout dialLayout = (RelativeLayout) layout.findViewById(R.id.dial);
        TextView tvPhone = (TextView) layout.findViewById(R.id.tv_phone);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        tvPhone.setText(phone);
        tvTitle.setText(titlePhone);

        TextView tvCancel = (TextView) layout.findViewById(R.id.cancelTextView);

        OnActionSheetSelected selected=new OnDialClick(activity, phone);
        dialLayout.setOnClickListener(v -> {
            selected.onClick(DIAL);
            dlg.dismiss();
        });
        tvCancel.setOnClickListener(v -> {
            selected.onClick(CANCEL);
            dlg.dismiss();
        });



        Window w = dlg.getWindow();
        // lp is the window's own attributes object, so these edits are kept when the dialog is
        // shown; BOTTOM gravity with x 0 pins the sheet to the bottom edge.
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        int screenY = 0 - 1000;
        lp.y = screenY;
        lp.gravity = Gravity.BOTTOM;

        dlg.onWindowAttributesChanged(lp);
        // 设置点击外围解散
        dlg.setCanceledOnTouchOutside(true);

        dlg.setContentView(layout);
        dlg.show();

        return dlg;
    }

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }
}
