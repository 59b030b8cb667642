/*
 * Checks VerticalSelectView, a picker whose rows are TextViews in a LinearLayout and which scrolls
 * one row per item. setCurrentItem scrolls the item into the middle row and colours it white. A
 * drag stopping past half a row snaps to the lower item, under half to the upper one. The listener
 * gets the index and text of the centred item, and setItems replaces earlier rows. Rows are 30 dp
 * and the view is three rows high.
 */
package com.lorratec.gamesdk.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratec.gamesdk.AppTest;
import com.lorratec.gamesdk.activity.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import common.DisplayUtil;

public class VerticalSelectViewTest extends AppTest {

    /**
     * Row height in pixels at the test density; every scroll position below is counted in rows.
     */
    private final int row = DisplayUtil.dpToPx(30);
    private final ArrayList<String> picked = new ArrayList<>();
    private VerticalSelectView picker;

    /** A screen showing the picker three rows high, over twenty items. */
    @Before
    public void layOut() {
        final Activity screen = Robolectric.buildActivity(GameActivity.class).setup().get();
        picker = new VerticalSelectView(screen);
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add("item " + i);
        }
        picker.setItems(items);
        picker.setOnSelectListener((index, text) -> picked.add(index + " " + text));
        // Three rows high, so the item one row below the top of the scroll sits in the middle.
        screen.setContentView(picker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3 * row));
        idle();
    }

    /** Drags the list up until it has scrolled to scrollY, lifts the finger slowly, and lets it settle. */
    private void dragTo(int scrollY) {
        final long t = SystemClock.uptimeMillis();
        // Touches down two rows from the top, then a first move one row up drags the list.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2 * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, row, 0));
        // Puts the finger so the total scroll reaches scrollY, one pixel of scroll per pixel
        // moved; e.g. after scrolling 30 px, a target of 170 puts y at 30 - 140 = -110.
        final float y = row - (scrollY - picker.getScrollY());
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10, y, 0));
        // Confirms the list follows the finger exactly before it is lifted.
        assertEquals(scrollY, picker.getScrollY());
        // Lifting a second after the last move keeps the velocity low; the two-second idle lets
        // the snap finish.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private LinearLayout rows() {
        return (LinearLayout) picker.getChildAt(0);
    }

    @Test
    public void setCurrentItemAndTouchScrollSelectRows() {
        picker.setCurrentItem("item 5");
        // Item 5 in the middle row means scrollY = (5 - 1) rows.
        assertEquals(4 * row, picker.getScrollY());
        assertEquals(Color.WHITE, ((TextView) rows().getChildAt(5)).getCurrentTextColor());
        picker.setCurrentItem("item 15");
        assertEquals(14 * row, picker.getScrollY());
        assertEquals(Color.WHITE, ((TextView) rows().getChildAt(15)).getCurrentTextColor());

        // 5 2/3 rows is past half a row beyond 5, so it snaps to 6 rows, putting item 7 in the
        // middle.
        dragTo(5 * row + row * 2 / 3);
        assertEquals(6 * row, picker.getScrollY());
        // Only the drag reported a pick; the setCurrentItem calls added nothing.
        assertEquals(Arrays.asList("7 item 7"), picked);
        assertEquals("item 7", picker.getText());
    }

    @Test
    public void scrollUnderHalfRowSnapsToUpperRow() {
        // 5 1/3 rows snaps back to 5, leaving item 6 in the middle.
        dragTo(5 * row + row / 3);
        assertEquals(5 * row, picker.getScrollY());
        assertEquals(Arrays.asList("6 item 6"), picked);
    }

    @Test
    public void secondSetItemsLeavesOnlyNewRows() {
        picker.setItems(new ArrayList<>(Arrays.asList("a", "b", "c")));
        // Three rows, not 23, so the old rows were removed.
        assertEquals(3, rows().getChildCount());
        assertEquals("a", ((TextView) rows().getChildAt(0)).getText().toString());
    }
}
