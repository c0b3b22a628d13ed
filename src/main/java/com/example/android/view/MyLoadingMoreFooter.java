/*
 * Footer view for RecyclerView lists that switches between three states: loading, with an
 * indicator and text; hidden; and no more, which shows a view supplied by the caller. The
 * constructors add the children in the order progress switcher, text, extra view. They then call
 * setState(STATE_COMPLETE) so the footer starts hidden, and callers drive it through setState from
 * there. destroy releases the progress view and must be the last call.
 */
package com.example.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jobAndroid.R;
import com.jcodecraeer.xrecyclerview.SimpleViewSwitcher;

import f.u.a.k.a_2;

public class MyLoadingMoreFooter extends LinearLayout {
    /**
     * Values accepted by setState; any other value leaves every view as it is.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;
    public a_2 progressView;
    public TextView mText;
    public String loadingHint;
    public String noMoreHint;
    public String loadingDoneHint;
    public SimpleViewSwitcher progressCon;
    public View mView;
    public Context mContext;

    /**
     * Afterwards progressCon is null, so setState with STATE_LOADING or STATE_NOMORE would throw;
     * call this only when the footer is finished with.
     */
    public void destroy(){
        this.progressCon = null;
        if(progressView != null){
            progressView.c();
            progressView = null;
        }
    }

    /**
     * The setters only store text; it appears the next time setState uses that hint.
     */
    public void setLoadingHint(String hint){
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint){
        noMoreHint = hint;
    }

    public void setLoadingDoneHint(String hint){
        loadingDoneHint = hint;
    }

    /**
     * view is the one revealed in STATE_NOMORE; the XML constructor puts an empty View there
     * instead.
     */
    public MyLoadingMoreFooter(Context context, View view) {
        super(context);
        mContext = context;
        mView = view;
        initView();
        setState(STATE_COMPLETE);
    }



    public MyLoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mView = new View(context);
        initView();
        setState(STATE_COMPLETE);
    }


    public void initView(){

        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        progressCon = new SimpleViewSwitcher(getContext());
        progressCon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        progressView = new a_2(this.getContext());
        progressView.setIndicatorColor(mContext.getResources().getColor(R.color.colorGreen));
        progressView.setIndicatorId(22);
        progressCon.setView(progressView);
        addView(progressCon);
        mText = new TextView(getContext());
        mText.setText(getContext().getString(R.string.listview_loading));

        // initView runs from the constructors before any setter can run, so these fields are still
        // null here and the defaults always apply: an empty loading hint and the string resources
        // for the other two.
        if(loadingHint == null || loadingHint.equals("")){
            loadingHint = "";
        }
        if(noMoreHint == null || noMoreHint.equals("")){
            noMoreHint = (String)getContext().getText(R.string.nomore_loading);
        }
        if(loadingDoneHint == null  || loadingDoneHint.equals("")){
            loadingDoneHint = (String)getContext().getText(R.string.loading_done);
        }
        LayoutParams paramsComplete = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The left margin separates the text from the progress switcher added before it.
        paramsComplete.setMargins((int)getResources().getDimension(R.dimen.textandiconmargin),0,0,0);
        mText.setLayoutParams(paramsComplete);
        addView(mText);
        addView(mView);

    }
    public void setState(int state) {
           switch(state){
               case STATE_LOADING:
                  progressCon.setVisibility(View.VISIBLE);
                   mText.setText(loadingHint);
                  this.setVisibility(View.VISIBLE);

                   mView.setVisibility(View.GONE);
                   break;
               case STATE_COMPLETE:
                   mText.setText(loadingDoneHint);
                  // The whole footer goes GONE, so the done hint set on the text is not visible in
                  // this state.
                  this.setVisibility(View.GONE);
                   mView.setVisibility(View.GONE);
                   break;
               case STATE_NOMORE:
                  this.setVisibility(View.VISIBLE);
                  // The progress switcher is hidden and the text cleared, leaving mView as the
                  // visible content; STATE_LOADING turns the switcher back on.
                  progressCon.setVisibility(View.GONE);
                  mText.setText("");
                   mView.setVisibility(View.VISIBLE);
                   break;
               default:
                   break;

           }
    }

}
