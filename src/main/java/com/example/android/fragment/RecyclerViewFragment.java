/*
 * Shows a fixed, non-scrolling list of category rows that each expand to a tag grid of that
 * category's detail entries, and keeps the tags in step with a label view and counters that live
 * in the host activity. onCreateView looks up the activity's label view, loads DATA and
 * DATA_DETAILS, and maps existing labels to row/position Locations before it builds the adapter.
 * Checking a tag either returns it as the activity result (single pick) or adds a label and a
 * Location. Unchecking a tag, or removing a label from the label view, removes both and updates
 * the counters. mLabelLocations is the shared record that each row reads on bind to restore its
 * checked tags and its count.
 */
package com.example.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.adapter.CommonTagAdapter;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.CertificateDataHolder;
import com.hyphenate.common.data.holder.IndustryDataHolder;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.zhy.view.flowlayout.TagFlowLayout;

import com.dpizarro.autolabel.library.Label;
import f.r0.a.a.TagView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.cachapa.expandablelayout.ExpandableLayout;

public class RecyclerViewFragment extends Fragment {

    /**
     * Row titles: the adapter shows one row per entry, and row i takes its tags from
     * DATA_DETAILS[i].
     */
    public String[] DATA;

    /**
     * Tag texts per row; a Location's x indexes this array and its y indexes the list inside it.
     */
    public List<String>[] DATA_DETAILS;

    /**
     * Records where a selected tag sits: x is the row, y is the tag's position in that row, and
     * name is its text. Equality and hash both use all three fields, so a set finds an entry only
     * when text, row and position all match, and the same text in two rows gives two distinct
     * entries.
     */
    public static class Location implements Serializable {
        public String name;
        public int x, y;

        public Location(String name, int x, int y) {
            this.name = name;
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Location) {
                Location l = (Location) obj;
                return this.x == l.getX() && this.y == l.getY() && this.name.equals(l.getName());
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, x, y);
        }

        public String getName() {
            return name;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * Holds one Location per label that matches a detail entry. It is filled from existing labels
     * in initStaticData, grows on tag check and shrinks on uncheck or label removal.
     */
    public Set<Location> mLabelLocations;

    public AutoLabelUI mAutoLabel;

    /**
     * These views belong to the host activity, not this fragment's layout; tv_count holds the
     * label count as decimal text and is parsed back when it is decremented.
     */
    public TextView tv_note;
    public TextView tv_count;

    /**
     * Read in onCreateView when the adapter is built, so setSinglePick only takes effect if it is
     * called before the view is created.
     */
    public boolean singlePick;

    /**
     * Caps how many labels multi-pick mode allows. The value 20 also switches initStaticData to
     * certificate data; any other value uses industry data.
     */
    public int maxCount = 3;

    public Activity context;

    /**
     * Loads the row data and rebuilds mLabelLocations from labels already shown. Each label maps
     * to the first row, then the first position in that row, whose text equals it. For example, a
     * label equal to DATA_DETAILS[2].get(5) and to nothing in rows 0–1 yields Location(name, 2,
     * 5). A label that matches no entry gets no Location. mAutoLabel must be set before this runs.
     */
    private void initStaticData() {
        if (maxCount == 20) {
            DATA = CertificateDataHolder.INSTANCE.getTitles(getContext());
            DATA_DETAILS = CertificateDataHolder.INSTANCE.getDetails(getContext());
        } else {
            DATA = IndustryDataHolder.INSTANCE.getIndustryType(getContext());
            DATA_DETAILS = IndustryDataHolder.INSTANCE.getResults(getContext());
        }

        mLabelLocations = new HashSet<>();
        List<Label> labels = mAutoLabel.getLabels();
        for (Label label : labels) {
            String name = label.getText();

            for (int i = 0; i < DATA_DETAILS.length; i++) {
                boolean found = false;
                for (int j = 0; j < DATA_DETAILS[i].size(); j++) {
                    if (name.equals(DATA_DETAILS[i].get(j))) {
                        mLabelLocations.add(new Location(name, i, j));
                        found = true;
                        break;
                    }
                }

                // Stops at the first row that holds the text, so each label maps to at most one
                // Location.
                if (found) {
                    break;
                }
            }
        }
    }

    /**
     * Only takes effect before onCreateView, which reads maxCount for both the data source and the
     * adapter.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSinglePick(boolean singlePick) {
        this.singlePick = singlePick;
    }

    /**
     * 实现多选
     */
    public class SimpleSortAdapter extends RecyclerView.Adapter<SimpleSortAdapter.ViewHolder> {
        /**
         * Adapter positions of rows that are currently expanded; bind reads it to restore
         * expansion when a holder is reused.
         */
        public List<Integer> selectedItems;
        public View itemView;
        public boolean singleValue;

        /**
         * Copied at construction, so later changes to the fragment's fields do not reach an
         * existing adapter.
         */
        public int maxCount;

        public SimpleSortAdapter(final RecyclerView recyclerView, boolean singlePick, int maxCount) {
            selectedItems = new ArrayList<>();
            this.singleValue = singlePick;
            this.maxCount = maxCount;
        }

        /**
         * Clicks on the title or the count view toggle expansion, and expansion updates swap the
         * arrow shown beside the count.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
            public ExpandableLayout expandableLayout;

            public TextView expandButton;
            public Handler handler;
            public TagFlowLayout mFlowLayout;

            /**
             * Number of checked tags in this row, shown in tv_number; it is recomputed from
             * mLabelLocations on every bind.
             */
            public int selected;

            public boolean singleValue;
            public int maxCount;

            /**
             * Also points the fragment's tv_note and tv_count at the activity's views, so each new
             * holder refreshes those references.
             */
            public ViewHolder(View itemView, boolean singleValue, int maxCount) {
                super(itemView);
                this.singleValue = singleValue;
                this.maxCount = maxCount;
                expandableLayout = itemView.findViewById(R.id.expandable_layout);
                expandableLayout.setInterpolator(new OvershootInterpolator());
                expandableLayout.setOnExpansionUpdateListener(this);
                expandButton = itemView.findViewById(R.id.expand_button);
                tv_number = itemView.findViewById(R.id.tv_number);
                expandButton.setOnClickListener(this);
                tv_number.setOnClickListener(this);
                tv_note = context.findViewById(R.id.tv_note);
                tv_count = context.findViewById(R.id.tv_count);
            }

            public TextView tv_number;

            /**
             * Wires tag clicks for row x and restores that row's checked tags. The click listener
             * returns the label view's add or remove result.
             */
            private void bindTagLayout(int x) {
                List<String> datas = DATA_DETAILS[x];
                // A checked TagView is treated as newly selected and an unchecked one as newly
                // deselected; the over-limit branch unchecks it again to undo the selection.
                mFlowLayout.setOnTagClickListener((view, position, parent) -> {
                    TagView tagView = (TagView) view;
                    boolean selected = false;
                    if (tagView.isChecked()) {
                        // 单选
                        if (singleValue) {
                            // Single pick ends the screen at once, returning the tag text under
                            // the extra "name"; no label is added.
                            String name = datas.get(position);
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            context.setResult(Activity.RESULT_OK, intent);
                            context.finish();
                        } else {
                            List<Label> labels = mAutoLabel.getLabels();

                            // The limit counts all labels in the label view across every row. With
                            // maxCount 3 and three labels present, a fourth check is undone and a
                            // toast is shown.
                            if (labels.size() >= maxCount) {
                                Utility.showToastMsg("最多可选" + maxCount + "个", context);
                                tagView.setChecked(false);
                            } else {
                                //多选
                                String value = datas.get(position);
                                // 该item选中了，那就追加一个label
                                // 查重
                                if (!Utility.valueInLabels(value, mAutoLabel)) {
                                    // Text already present as a label is skipped: no new label,
                                    // Location or row-count change.
                                    selected = mAutoLabel.addLabel(value);
                                    mLabelLocations.add(new Location(value, x, position));
                                    this.selected++;
                                    if (tv_note != null) {
                                        tv_note.setVisibility(View.GONE);
                                    }
                                }

                                // The count is re-read from the label view rather than
                                // incremented, so it stays right when a duplicate was skipped.
                                tv_count.setText(mAutoLabel.getLabels().size() + "");
                            }
                        }
                    } else {
                        // 该item失选了，那就删除一个label
                        // Location equality needs this row and position to match, so the entry
                        // added on select is the one removed here.
                        if (!mLabelLocations.remove(new Location(datas.get(position), x, position))) {
                            return false;
                        }
                        // The label is removed by its text; the matching Location was already
                        // removed above.
                        selected = mAutoLabel.removeLabel(datas.get(position));
                        this.selected--;
                        if (mAutoLabel.getLabels().size() == 0) {
                            if (tv_note != null) {
                                tv_note.setVisibility(View.VISIBLE);
                            }
                            tv_count.setText("0");
                        } else {
                            // Decrements the shown count from its own text rather than re-reading
                            // the label view; for example, "3" becomes "2".
                            int count = Integer.valueOf(tv_count.getText().toString());
                            count--;
                            tv_count.setText(String.valueOf(count));
                        }
                    }

                    if (this.selected > 0) {
                        tv_number.setText(this.selected + "");
                    } else {
                        tv_number.setText("");
                    }
                    return selected;
                });

                // Collects this row's checked positions from the shared Locations; the set drops
                // repeats, so the row count equals the number of distinct checked positions.
                Set<Integer> selectPosSet = new HashSet<>();
                for (Location l : mLabelLocations) {
                    if (l.getX() == x) {
                        selectPosSet.add(l.getY());
                    }
                }

                this.selected = selectPosSet.size();
                tv_number.setText(this.selected > 0 ? this.selected + "" : "");

                // The Handler binds to the looper of the thread running bind and installs the tag
                // adapter there when its message arrives, so the tags appear after bind returns.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mFlowLayout.setAdapter(new CommonTagAdapter(datas, mFlowLayout, x)
                        );

                        mFlowLayout.getAdapter().setSelectedList(selectPosSet);
                    }
                };

                // A pool thread posts the empty message, retrying every 5 ms while
                // sendEmptyMessage returns false.
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    while (true) {
                        if (handler.sendEmptyMessage(0)) {
                            break;
                        } else {
                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            /**
             * Runs on every bind or rebind. The flow layout is looked up here because the
             * constructor does not keep it.
             */
            public void bind(int position) {
                mFlowLayout = itemView.findViewById(R.id.id_flowlayout);
                boolean isSelected = selectedItems.contains(position);
                expandButton.setText(DATA[position]);
                expandButton.setSelected(isSelected);
                // Expands or collapses without animation, so a reused holder snaps to its row's
                // state.
                expandableLayout.setExpanded(isSelected, false);

                bindTagLayout(position);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition makes the toggle follow the row the holder currently shows
                // rather than the row it was created for.
                int position = getAdapterPosition();
                if (selectedItems.contains(position)) {
                    expandButton.setSelected(false);
                    expandableLayout.collapse();
                    // The cast to Integer makes List.remove remove the value instead of the
                    // element at that index.
                    selectedItems.remove((Integer) position);

                } else {
                    expandButton.setSelected(true);
                    expandableLayout.expand();
                    selectedItems.add(position);
                }
            }

            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout", "State: " + state);
                if (state == 3) {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.arrow_up);
                // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_number.setCompoundDrawables(null, null, drawable, null);
                }

                if (state == 0) {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.arrow_down);
                    // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_number.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return DATA.length;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.bind(i);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each holder gets the adapter's singleValue and maxCount as fixed at adapter
            // construction.
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_view_item, viewGroup, false);
            return new ViewHolder(itemView, singleValue, maxCount);
        }
    }

    /**
     * Runs after a label is removed from the label view. It updates the counter and drops the
     * first Location whose text matches the label. If that row's holder is attached, it rebinds
     * the row so the tag unchecks and the row count is recomputed; a detached row picks up the
     * change on its next bind. A label with no Location stops after the counter update.
     */
    private void onLabelRemove(Label label, RecyclerView recyclerView) {
        if (mAutoLabel.getLabels().size() == 0) {
            if (tv_note != null) {
                tv_note.setVisibility(View.VISIBLE);
            }
            tv_count.setText("0");
        } else {
            int count = Integer.valueOf(tv_count.getText().toString());
            count--;
            tv_count.setText(String.valueOf(count));
        }

        Location location = null;
        for (Location l : mLabelLocations) {
            // Matching is by text alone, so if two rows share a text, whichever comes first in set
            // order is removed.
            if (label.getText().equals(l.getName())) {
                location = l;
                break;
            }
        }


        if (location == null) {
            return;
        }


        mLabelLocations.remove(location);
        SimpleSortAdapter.ViewHolder holder = (SimpleSortAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(location.getX());

        if (holder == null || holder.tv_number == null) {
            Log.d("luxu", "ViewHolder at position:" + location.getX() + " was removed");
            return;
        }

        // Calls onBindViewHolder directly on the attached holder instead of notifying the adapter,
        // so the row refreshes in place.
        recyclerView.getAdapter().onBindViewHolder(holder, location.getX());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The label, note and count views come from the activity, so its layout must already
        // contain them here; initStaticData needs mAutoLabel set first.
        context = getActivity();

        mAutoLabel = context.findViewById(R.id.label_view);

        initStaticData();

        tv_note = context.findViewById(R.id.tv_note);
        tv_count = context.findViewById(R.id.tv_count);
        tv_count.setText(mAutoLabel.getLabels().size() + "");

        View view = inflater.inflate(R.layout.recycle_view_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(new SimpleSortAdapter(recyclerView, singlePick, maxCount));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Removal from the label view goes through onLabelRemove with this list, so the matching
        // row can be rebound.
        mAutoLabel.setOnRemoveLabelListener((label, position) -> {
            onLabelRemove((Label) label, recyclerView);
        });

        return view;
    }
}
