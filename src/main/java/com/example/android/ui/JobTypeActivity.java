/*
 * Lets the user pick one job type, either by typing into an autocomplete field or from a one-page
 * ViewPager that holds a JobTypeRecyclerViewFragment, and returns the choice to the caller. The
 * starting job type id comes from the intent. It is looked up in JobDataHolder, shown in tv_chosen
 * and handed to the fragment. When the fragment delivers its list, a FilterAdapter with match
 * highlighting is attached to actv_msg. Picking a suggestion sets the "jobItem" result and
 * finishes. A count of the typed characters against lengthLimit is redrawn on each text change,
 * and a tap outside the focused EditText hides the keyboard.
 */
package com.example.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.android.adapter.FilterAdapter;
import com.example.android.fragment.JobTypeRecyclerViewFragment;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.JobDataHolder;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.JobType;
import com.hyphenate.easeui.utils.SpannableUtils;

/**
 * 工作类型
 */
public class JobTypeActivity extends EpinBaseActivity {
	/**
	 * Used only for the counter display: a count above this value turns the number red, but the
	 * shown code does not block further typing.
	 */
	public int                  lengthLimit = 12;
	public AutoCompleteTextView actv_msg;
	public TextView             tv_chosen, tv_count;

	/**
	 * Null when the intent has no matching id. It is passed to each fragment created in getItem.
	 */
	public JobType oldJobType;

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives 0. If the map has no entry for it, oldJobType stays null and
			// tv_chosen is left as it was.
			int jobTypeId = intent.getIntExtra("jobTypeId", 0);
			oldJobType = JobDataHolder.INSTANCE.getAllJobsMap(this).get(jobTypeId);
			
			if (oldJobType != null) {
				tv_chosen.setVisibility(View.VISIBLE);
				tv_chosen.setText(oldJobType.display());
			}
		}
	}

	private void initListener() {
		// The row text is read from tv_simple_item, the view id given to FilterAdapter, and mapped
		// back to a JobType by its text. If no job type matches, the result is still RESULT_OK but
		// the intent has no "jobItem" extra, so callers must allow for that.
		actv_msg.setOnItemClickListener((adapterView, itemView, i, l) -> {
			TextView       itemTv = itemView.findViewById(R.id.tv_simple_item);
			Intent         intent = new Intent();
			CharSequence   name   = itemTv.getText();
			String         text   = name.toString();
			JobType jobType = JobDataHolder.INSTANCE.getJobTypeByText(text);
			
			if (jobType != null) {
				intent.putExtra("jobItem", new Item(jobType.getId(), jobType.getName()));
				actv_msg.setText(jobType.getName());
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
			Utility.switchSoftKeybordStatus(this);
			
		});
		
		actv_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
			
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				refreshCountFormat();
			}
			
			@Override
			public void afterTextChanged(Editable editable) { }
		});
		// Makes the suggestion list as wide as the whole display, not just the input field.
		actv_msg.setDropDownWidth(getWindowManager().getDefaultDisplay().getWidth());
	}
	
	// 刷新数量显示样式
	private void refreshCountFormat() {
		// Example: a count of 13 with a limit of 12 picks red and shows "13/12". A count of 5
		// picks the green resource colour and shows "5/12".
		int count = Utility.getCount(actv_msg);
		
		int color;
		if (count > lengthLimit) {
			//字数超过上限后字体转成红色
			color = Color.RED;
		} else {
			color = getResources().getColor(R.color.colorGreen);
		}

		String format      = count + "/" + lengthLimit;
		SpannableString ss = new SpannableString(format);
		// Only the part before the slash is coloured. For "5/12", indexOf("/") is 1, so only "5"
		// is coloured.
		ss = SpannableUtils.setTextColor(ss, color, 0, format.indexOf("/"));
		
		tv_count.setText(ss);
	}
	
	@Override
	public void back(View view) {
		super.back(view);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard is hidden first and then the event is dispatched as usual.
		// Other actions go to the window and then to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = this.getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context
						.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent( ev);
	}
	
	/**
	 * Returns true when the touch falls outside the focused EditText's rectangle in window
	 * coordinates. The comparisons are strict, so a touch exactly on an edge counts as outside.
	 * Example: for a view at (0,100) that is 200 wide and 50 high, a touch at (50,120) gives false
	 * and a touch at (50,200) gives true.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left   = leftTop[0];
			int top    = leftTop[1];
			int bottom = top + v.getHeight();
			int right  = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right
			         && event.getY() > top && event.getY() < bottom);
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class's isResuming flag is set, all view setup below is skipped.
		if (isResuming.get()) {return;}
		
		setContentView(R.layout.activity_job_type);
		
		actv_msg = findViewById(R.id.actv_msg);
		tv_chosen = findViewById(R.id.tv_chosen);
		tv_count = findViewById(R.id.tv_count);
		ViewPager view_pager = findViewById(R.id.view_pager);
		simpleAdapter adapter = new simpleAdapter(getSupportFragmentManager());
		view_pager.setAdapter(adapter);

		//最大高度
		Utility.initDropDownHeight(this, actv_msg);

		// initData and initListener use the view fields, so they must run after the findViewById
		// calls. refreshCountFormat draws the counter before any typing.
		initData();
		initListener();
		refreshCountFormat();
	}
	
	/**
	 * Pager adapter with exactly one page and an empty title.
	 */
	public class simpleAdapter extends FragmentPagerAdapter {
		
		public simpleAdapter(@NonNull FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return 1;
		}
		
		@NonNull
		@Override
		public Fragment getItem(int position) {
			// Each call creates a new fragment. Its listener replaces actv_msg's adapter whenever
			// a non-null list arrives, and a null list keeps the previous adapter.
			JobTypeRecyclerViewFragment fragment = new JobTypeRecyclerViewFragment();
			fragment.setOldJobType(oldJobType);
			fragment.setOnDataInputListener(data -> {
				if (data != null) {
					FilterAdapter<JobType> adapter = new FilterAdapter<>(JobTypeActivity.this,
							R.layout.auto_list_item_full, R.id.tv_simple_item, data);
					adapter.setOnItemTextListener(new FilterAdapter.OnItemTextListener<JobType>() {
						@Override
						public CharSequence ListItemText(@Nullable JobType data,
						                                 String inputText) {
							CharSequence s;
							String       jobStr;
							if (data == null) {
								jobStr = "";
								s = jobStr;
							} else {
								jobStr = data.toString();
								s = jobStr;
							}
							//让部分匹配的高亮显示
							if (inputText.length() > 0) {
								//区分大小写找不到时,再忽略大小写查找
								int start = jobStr.indexOf(inputText);
								if (start == -1) {
									start = jobStr.toLowerCase().indexOf(inputText.toLowerCase());
								}
								if (start > -1) {
									int    end = start + inputText.length();
									SpannableString ss = new SpannableString(s);
									
									s = SpannableUtils.setTextColor(ss, getResources().getColor(R.color
											.colorGreen), start, end);
								}
							}
							return s;
						}
						
						@Override
						public boolean filterItem(@NonNull JobType data, String inputText) {
							// Keeps an item when its text contains the input, ignoring case, the
							// same way the highlight fallback matches.
							return data.toString().toLowerCase().contains(inputText.toLowerCase());
						}
						
						@Override
						public CharSequence selectedItemText(@Nullable JobType data) {
							// This text is written into the field when a suggestion is chosen. A
							// null item gives an empty string.
							if (data == null) {
								return "";
							}
							return data.toString();
						}
					});
					actv_msg.setAdapter(adapter);
				}
			});
			return fragment;
		}
		
		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}
}
