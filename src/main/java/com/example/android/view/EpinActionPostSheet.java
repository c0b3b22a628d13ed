/*
 * Shows a bottom sheet with edit, delete and cancel actions for a community post. Edit opens
 * PostEditActivity for a result. Delete asks for confirmation and then hands off to the caller's
 * Callback. Cancel only closes the sheet, and every path dismisses the sheet itself.
 */
package com.example.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.ui.user.PostEditActivity;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.easeui.widget.EaseAlertDialog;

public class EpinActionPostSheet {

    /**
     * Invoked only after the user confirms deletion; the delete work itself is left to the
     * implementer.
     */
    public interface Callback{
        void onClick();
    }

    public static Dialog showSheet(Activity activity, Post post, Callback callback){
        if (activity == null)
            return null;
        final Dialog dlg = new Dialog(activity,R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.view_post_bottom_sheet,null);

        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        TextView edit = (TextView)layout.findViewById(R.id.tv_edit);
        TextView delete = (TextView)layout.findViewById(R.id.tv_delete);
        TextView cancel = (TextView)layout.findViewById(R.id.tv_cancel);
        edit.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PostEditActivity.class);
            // The post travels under the extra key oldValue, and request code 902 is what the
            // calling activity's onActivityResult receives when editing ends.
            intent.putExtra("oldValue",post);
            activity.startActivityForResult(intent,902);
            dlg.dismiss();
        });
        delete.setOnClickListener(v -> {
            Dialog dialog = new EaseAlertDialog(activity, null, "确定删除该职言吗？", null, (confirmed, bundle) -> {
                // A null callback is allowed; confirming then triggers nothing.
                if (confirmed&&callback!=null){
                    callback.onClick();
                }
            }, true);
            dialog.show();
            // The rounded background replaces the window's default once the dialog is shown; the
            // sheet closes next while the confirmation dialog stays on screen.
            dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
            dlg.dismiss();
        });
        cancel.setOnClickListener(view -> dlg.dismiss());
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        int screen_y = 0 - 1000; // 设置偏移量，如果要上下边距为0，请设置为0。
        lp.y = screen_y;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // 设置点击外围解散
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();

        return dlg;
    }
}
