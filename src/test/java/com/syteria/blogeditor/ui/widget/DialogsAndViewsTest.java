/*
 * Checks widget behaviour that other code depends on, building each widget on a plain Robolectric
 * activity. It covers the action sheet's button order, text colours and backgrounds, and the
 * alert's message and two listeners. It also covers how SwipeView lays out trailing children past
 * its own width and scrolls them with touches. Finally it checks BlogScrollView, which ignores
 * over-scroll mode changes only for one manufacturer string combined with API 22.
 */
package com.syteria.blogeditor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syteria.blogeditor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The action sheet, the alert dialog, the swipe row and the scroll view that other code uses. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndViewsTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own created and resumed activity
     * for dialogs to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void actionSheetStacksNewButtonsAboveWithCancelLast() {
        EditorActionDialog sheet = new EditorActionDialog(activity, android.R.style.Theme_Holo_Light_Dialog);
        List<String> clicked = new ArrayList<String>();
        Button first = sheet.addButton("first", v -> clicked.add("first"), EditorActionDialog.BUTTON_NORMAL);
        Button delete = sheet.addButton("delete", v -> clicked.add("delete"), EditorActionDialog.BUTTON_DELETE);
        sheet.show();

        LinearLayout container = sheet.findViewById(R.id.btn_container);
        // Each added button is inserted at index 0, so the last one added sits on top and cancel
        // stays at the bottom.
        assertEquals(delete, container.getChildAt(0));
        assertEquals(first, container.getChildAt(1));
        assertEquals(R.id.btn_cancel, container.getChildAt(2).getId());

        // Normal buttons get black text and the normal selector, and delete buttons get white text
        // and the delete selector.
        assertEquals(Color.BLACK, first.getCurrentTextColor());
        assertEquals(Color.WHITE, delete.getCurrentTextColor());
        assertEquals(R.drawable.qz_selector_action_sheet_normal, Shadows.shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.qz_selector_action_sheet_delete, Shadows.shadowOf(delete.getBackground()).getCreatedFromResId());
        Button cancelStyled = new Button(activity);
        container.addView(cancelStyled);
        // initButton with BUTTON_CANCEL gives any button the cancel selector background.
        sheet.initButton(cancelStyled, EditorActionDialog.BUTTON_CANCEL);
        assertEquals(R.drawable.qz_selector_action_sheet_cancel, Shadows.shadowOf(cancelStyled.getBackground()).getCreatedFromResId());

        delete.performClick();
        assertEquals(List.of("delete"), clicked);
        // The bottom child is the cancel button, which dismisses the sheet.
        container.getChildAt(2).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void alertShowsItsMessageAndRunsBothListeners() {
        EditorAlertDialog alert = new EditorAlertDialog(activity, android.R.style.Theme_Holo_Light_Dialog);
        List<String> clicked = new ArrayList<String>();
        alert.setTips("Delete it?");
        alert.setBtnListener(v -> clicked.add("yes"), v -> clicked.add("no"));
        alert.show();
        assertEquals("Delete it?", ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        // Positive and negative each run their own listener, in click order.
        alert.findViewById(R.id.positiveButton).performClick();
        alert.findViewById(R.id.negativeButton).performClick();
        assertEquals(List.of("yes", "no"), clicked);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every event is at y = 10, inside the 50-pixel row, so only x varies.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void swipeRowSizesItselfAndSwipesOverAllItsTrailingChildren() {
        SwipeView row = new SwipeView(activity);
        View content = new View(activity);
        View first = new View(activity);
        View second = new View(activity);
        row.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        row.addView(first, new ViewGroup.LayoutParams(60, 50));
        row.addView(second, new ViewGroup.LayoutParams(40, 50));
        row.setTag(0);
        ListView list = new ListView(activity);
        list.setPadding(30, 0, 0, 0);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return row; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return row; }
        });
        List<Integer> clicks = new ArrayList<Integer>();
        list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
        activity.setContentView(list);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The row takes its height from the 50-pixel children, and the content spans the row's
        // full width. The trailing children sit to its right: first at the row's width and second
        // 60 pixels further.
        assertEquals(50, row.getHeight());
        assertEquals(0, content.getLeft());
        assertEquals(row.getWidth(), content.getRight());
        assertEquals(row.getWidth() + 60, second.getLeft());

        // A down followed by a cancel must not count as an item click.
        touch(row, MotionEvent.ACTION_DOWN, 300);
        touch(row, MotionEvent.ACTION_CANCEL, 300);
        assertEquals(List.of(), clicks);

        // A 100-pixel drag left and a release settle the row at a scroll of 100, the combined 60 +
        // 40 width of the trailing children.
        touch(row, MotionEvent.ACTION_DOWN, 300);
        touch(row, MotionEvent.ACTION_MOVE, 200);
        touch(row, MotionEvent.ACTION_UP, 150);
        // A second of idled looper time followed by computeScroll brings the row to its settled
        // offset.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.computeScroll();
        assertEquals(100, row.getScrollX());
        row.computeScroll();

        // After restore, a 40-pixel drag scrolls the row by exactly 40, following the finger.
        row.restore();
        touch(row, MotionEvent.ACTION_DOWN, 300);
        touch(row, MotionEvent.ACTION_MOVE, 260);
        assertEquals(40, row.getScrollX());
    }

    @Test
    public void scrollViewIgnoresOverScrollModeOnOnePlusApi22Only() {
        BlogScrollView view = new BlogScrollView(activity);
        // Normally the requested mode is applied.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        assertEquals(View.OVER_SCROLL_NEVER, view.getOverScrollMode());

        String maker = Build.MANUFACTURER;
        int sdk = Build.VERSION.SDK_INT;
        try {
            // With only the manufacturer changed the request still applies. Once SDK_INT is also
            // 22, the NEVER request is ignored and ALWAYS remains.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OnePlus");
            view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            assertEquals(View.OVER_SCROLL_ALWAYS, view.getOverScrollMode());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            assertEquals(View.OVER_SCROLL_ALWAYS, view.getOverScrollMode());
        } finally {
            // Restores the static Build fields, so later tests see the real values.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(view.getOverScrollMode() == View.OVER_SCROLL_ALWAYS);
    }
}
