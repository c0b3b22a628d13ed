/*
 * Binds a list of short position records to chat-style rows that show the position name plus
 * either a salary line or a detail link, chosen by role. The row whose id equals currentPositionId
 * is drawn bold in dark green and can show a note; every other row uses normal weight in light
 * black. Tapping the detail area opens JobDetailActivity with the position id under the "id"
 * extra. refresh swaps the backing list and redraws. setCurrentPositionId and setHideNote only
 * change fields, so their effect appears on the next getView pass.
 */
package com.example.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.ui.user.JobDetailActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.position.PositionShortInfo;

import java.util.List;

public class PositionBasicInfoAdapter extends BaseAdapter {

    public Context context;
    public List<PositionShortInfo> positionList;
    public LayoutInflater inflater;
    /**
     * Id of the highlighted position; 0 means nothing is highlighted, so a record whose id is 0 is
     * never highlighted.
     */
    public int currentPositionId;
    // role 2 shows the salary instead of the detail link
    public int role = 2;
    /**
     * When true, the note view stays hidden even on the highlighted row.
     */
    public boolean hideNote;

    public PositionBasicInfoAdapter(Context context, List<PositionShortInfo> positionList) {
        this.context = context;
        this.positionList = positionList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The two-argument constructor leaves the id at 0 and role at 2; this one sets both.
     */
    public PositionBasicInfoAdapter(Context context,List<PositionShortInfo> positionList,int linkedPositionId,int role){
        this(context,positionList);
        this.currentPositionId = linkedPositionId;
        this.role = role;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return positionList == null ? 0 : positionList.size();
    }

    @Override
    public Object getItem(int i) {
        return positionList == null ? null : positionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Each call inflates a new row, so every visibility, typeface and color below is set from
        // scratch for this item.
        View row = inflater.inflate(R.layout.chat_position_item, null);
        PositionShortInfo positionInfo = (PositionShortInfo) getItem(i);
        TextView tv_name = row.findViewById(R.id.tv_name);
        TextView tv_note = row.findViewById(R.id.tv_note);
        TextView tv_salary = row.findViewById(R.id.tv_salary);
        LinearLayout ll_detail = (LinearLayout) row.findViewById(R.id.ll_detail);

        if(role == 2){
            ll_detail.setVisibility(View.GONE);
            tv_salary.setVisibility(View.VISIBLE);
        } else {
            ll_detail.setVisibility(View.VISIBLE);
            tv_salary.setVisibility(View.GONE);
        }
        tv_name.setText(positionInfo.getPositionName());
        // Salary text is built only for ids above 0; an id of 0 or -1 shows an empty salary.
        tv_salary.setText(positionInfo.getId() > 0 ? CommonUtil.getSalaryAndMonth(positionInfo.getSalaryDown(), positionInfo.getSalaryUp(), positionInfo.getSalaryMonth()) : "");

        // Both branches set typeface, color and note visibility, so each row ends in a defined
        // state whichever branch runs.
        if (currentPositionId != 0 && currentPositionId == positionInfo.getId()) {
            tv_name.setTypeface(Utility.LIGHT_BOLD);
            tv_name.setTextColor(context.getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
            tv_salary.setTypeface(Utility.LIGHT_BOLD);
            tv_salary.setTextColor(context.getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
            if(!hideNote){
                tv_note.setVisibility(View.VISIBLE);
            } else {
                tv_note.setVisibility(View.GONE);
            }
        } else {
            tv_name.setTypeface(Utility.LIGHT_NORMAL);
            tv_salary.setTypeface(Utility.LIGHT_NORMAL);
            tv_name.setTextColor(context.getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            tv_salary.setTextColor(context.getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            tv_note.setVisibility(View.GONE);
        }

        // The listener captures this row's positionInfo; it is attached in every role, though the
        // detail area is hidden for role 2.
        ll_detail.setOnClickListener(view-> {
            Intent intent = new Intent(context, JobDetailActivity.class);
            intent.putExtra("id", positionInfo.getId());
            context.startActivity(intent);
        });

        return row;
    }


    /**
     * Stores the given list reference itself, then asks the attached view to redraw.
     */
    public void refresh(List<PositionShortInfo> positionList){
        this.positionList = positionList;
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here; the highlight moves only after a refresh or redraw.
     */
    public void setCurrentPositionId(int currentPositionId) {
        this.currentPositionId = currentPositionId;
    }

    public void setHideNote(boolean hideNote){
        this.hideNote = hideNote;
    }
}
