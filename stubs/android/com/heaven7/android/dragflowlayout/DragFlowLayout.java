// Stand-in for DragFlowLayout (heaven7, not served by Maven Central; its adapter, draggable and observer types are named
// under f.o.a.a): a flow layout of item views made by a DragAdapter, managed through getDragItemManager() (members as
// the app calls them: a() count, a(int)/a(View) remove, a(T)/a(List)/a(int, List) add, b() items, b(int, T) replace),
// with at most c(int) items. A long press on a draggable item picks it up; moving it over another draggable item swaps
// their places.
package com.heaven7.android.dragflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import f.o.a.a.d_2;
import f.o.a.a.f_2;
import f.o.a.a.h_2;
import f.r0.a.a.a_2;

public class DragFlowLayout extends a_2 {
    public static final int DRAG_STATE_IDLE = 1;
    public static final int DRAG_STATE_DRAGGING = 2;

    public interface OnDragStateChangeListener {
        void onDragStateChange(DragFlowLayout dragFlowLayout, int dragState);
    }

    private d_2 mAdapter;
    private final List<h_2> mObservers = new ArrayList<>();
    private OnDragStateChangeListener mDragStateListener;
    private int mMaxItemCount = Integer.MAX_VALUE;
    private int mDragState = DRAG_STATE_IDLE;
    private View mDragView;
    private final DragItemManager mItemManager = new DragItemManager();

    public DragFlowLayout(Context context) {
        super(context);
    }

    public DragFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragAdapter(d_2 adapter) {
        mAdapter = adapter;
    }

    /** addViewObserver */
    public void a(h_2 observer) {
        mObservers.add(observer);
    }

    /** setMaxItemCount */
    public void c(int max) {
        mMaxItemCount = max;
    }

    public void setOnDragStateChangeListener(OnDragStateChangeListener listener) {
        mDragStateListener = listener;
    }

    public DragItemManager getDragItemManager() {
        return mItemManager;
    }

    @SuppressWarnings("unchecked")
    private View createItemView(Object data) {
        View view = LayoutInflater.from(getContext()).inflate(mAdapter.getItemLayoutId(), this, false);
        mAdapter.onBindData(view, mDragState, data);
        view.setOnLongClickListener(v -> {
            Object item = mAdapter.getData(v);
            if (item instanceof f_2 && ((f_2) item).isDraggable()) {
                mDragView = v;
                setDragState(DRAG_STATE_DRAGGING);
                v.setAlpha(0.6f);
                return true;
            }
            return false;
        });
        return view;
    }

    private void addItemView(Object data, int index) {
        if (getChildCount() >= mMaxItemCount) {
            return;
        }
        View view = createItemView(data);
        addView(view, index);
        for (h_2 observer : mObservers) {
            observer.onAddView(view, index);
        }
    }

    private void removeItemView(int index) {
        View view = getChildAt(index);
        if (view == null) {
            return;
        }
        removeViewAt(index);
        for (h_2 observer : mObservers) {
            observer.onRemoveView(view, index);
        }
    }

    private void setDragState(int state) {
        if (mDragState != state) {
            mDragState = state;
            if (mDragStateListener != null) {
                mDragStateListener.onDragStateChange(this, state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != mDragView && event.getX() >= child.getLeft() && event.getX() < child.getRight()
                            && event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                        Object item = mAdapter.getData(child);
                        if (item instanceof f_2 && ((f_2) item).isDraggable()) {
                            int from = indexOfChild(mDragView);
                            removeViewAt(from);
                            addView(mDragView, i);
                        }
                        break;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragView.setAlpha(1f);
                mDragView = null;
                setDragState(DRAG_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    /** The items of the layout, in the order shown. */
    public class DragItemManager {
        /** getItemCount */
        public int a() {
            return getChildCount();
        }

        /** removeItem(index) */
        public void a(int index) {
            removeItemView(index);
        }

        /** removeItem(view) */
        public void a(View view) {
            int index = indexOfChild(view);
            if (index >= 0) {
                removeItemView(index);
            }
        }

        /** addItem(data) at the end */
        public void a(Object data) {
            addItemView(data, getChildCount());
        }

        /** addItems(list) at the end */
        public void a(List<?> data) {
            for (Object item : data) {
                addItemView(item, getChildCount());
            }
        }

        /** addItems(index, list) */
        public void a(int index, List<?> data) {
            for (Object item : data) {
                addItemView(item, index++);
            }
        }

        /** getItems */
        @SuppressWarnings("unchecked")
        public <T> List<T> b() {
            List<T> items = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                items.add((T) mAdapter.getData(getChildAt(i)));
            }
            return items;
        }

        /** updateItem(index, data): binds the data to the view at index */
        @SuppressWarnings("unchecked")
        public void b(int index, Object data) {
            View view = getChildAt(index);
            if (view != null) {
                mAdapter.onBindData(view, mDragState, data);
            }
        }
    }
}
