/*
 * A vertical picker built on ScrollView. setItems fills an inner vertical LinearLayout with one
 * fixed-height TextView per string. The selected item is the row one below the top visible row
 * (scrollY / itemHeight + 1). When a touch ends, a runnable polls the scroll position every 50 ms
 * until it stops changing, then snaps to the nearest row boundary, stores currentIndex and tells
 * the OnSelectListener. onScrollChanged recolours rows on every scroll so the row in the selection
 * slot is white and the rest grey.
 */
package com.lorratec.gamesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import common.AppContext;
import common.DisplayUtil;

public class VerticalSelectView extends ScrollView {
    private ArrayList<String> items;
    private LinearLayout container;
    /**
     * Index into items of the selected row. It starts at 1, the row in the selection slot at
     * scroll 0, and only the snap in scrollChecker changes it.
     */
    private int currentIndex = 1;
    private OnSelectListener listener;
    /**
     * Parallel to items and to the container's children, in the same order; rows are looked up
     * here by index.
     */
    private ArrayList<TextView> itemViews;

    public void setItems(ArrayList<String> list) {
        // Cleared here because createTextView appends to it. Without this, a second call would
        // shift every row index.
        itemViews.clear();
        container.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            container.addView(createTextView(list.get(i)));
        }
        items = list;
    }

    private TextView createTextView(String text) {
        TextView tv = new TextView(AppContext.get());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, itemHeight);
        tv.setLayoutParams(params);
        tv.setSingleLine(true);
        tv.setTextSize(16f);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        itemViews.add(tv);
        return tv;
    }

    /**
     * Row height in pixels, computed once for the class and shared by the layout params, the
     * snapping and the highlight math.
     */
    private static final int itemHeight = DisplayUtil.dpToPx(30.0F);

    public VerticalSelectView(Context context) {
        this(context, null);
    }

    public VerticalSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        itemViews = new ArrayList<TextView>();

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only finger lift starts the check, because a fling keeps scrolling afterwards and the
        // runnable waits for it to stop.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            postDelayed(scrollChecker, 50);
        }
        return super.onTouchEvent(ev);
    }

    private int scrollDirection = -1;
    private static final int up = 0;
    private static final int down = 1;
    // 滚动停止后对齐到最近的条目并通知选中项
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            // Two reads 50 ms apart that agree mean the scroll has settled.
            if (lastScrollY == newY) {
                // Example with itemHeight 90: scrollY 200 gives top row 2 and remainder 20 ≤ 45, so
                // it snaps to 180 and index 3. scrollY 250 gives remainder 70 > 45, so it snaps to
                // 270 and index 4.
                int remainder = lastScrollY % itemHeight;
                int topRow = lastScrollY / itemHeight;
                if (remainder == 0) {
                    currentIndex = topRow + 1;
                    notifySelected();
                } else {
                    if (remainder > itemHeight / 2) {
                        // smoothScrollTo animates, and its onScrollChanged calls recolour rows
                        // along the way. No new check is posted, since checks start only from a
                        // touch.
                        smoothScrollTo(0, lastScrollY - remainder + itemHeight);
                        currentIndex = topRow + 2;
                        notifySelected();
                    } else {
                        smoothScrollTo(0, lastScrollY - remainder);
                        currentIndex = topRow + 1;
                        notifySelected();
                    }
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(scrollChecker, 50);
            }
        }
    };

    private int lastScrollY;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t > oldt) {
            scrollDirection = down;
        } else {
            scrollDirection = up;
        }
        // Same row rule as the snap: with itemHeight 90 and scrollY 200, topRow is 2 and row 3
        // turns white.
        int topRow = getScrollY() / itemHeight;
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == topRow + 1) {
                itemViews.get(i).setTextColor(Color.WHITE);
            } else {
                itemViews.get(i).setTextColor(Color.parseColor("#a4aaba"));
            }
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(String text) {
        int currentItemIndex = 0;
        // The first match wins. With no match, or a match at row 0, the index becomes -1,
        // ScrollView clamps the scroll to 0, and row 0 is highlighted.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(text)) {
                currentItemIndex = i;
                break;
            }
        }
        currentItemIndex -= 1;
        // Places the match one row below the top, e.g. a match at index 3 scrolls to 2 *
        // itemHeight. currentIndex is left as it was, so getText keeps returning the last snapped
        // item.
        scrollTo(0, currentItemIndex * itemHeight);
        itemViews.get(currentItemIndex + 1).setTextColor(Color.WHITE);
    }

    private void notifySelected() {
        if (listener != null) {
            // items must already be set. currentIndex is topRow + 1 or topRow + 2 from the snap.
            listener.onItemSelected(currentIndex, items.get(currentIndex));
        }
    }

    public String getText() {
        // Returns the last snapped item, or index 1 before any snap, so at least two items must
        // have been set.
        return items.get(currentIndex);
    }

    public interface OnSelectListener {
        void onItemSelected(int index, String text);
    }
}
