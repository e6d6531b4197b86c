/*
 * Turns height changes of the layout into keyboard shown or hidden calls on a single listener,
 * ignoring the first layout and any change smaller than the keyboard threshold.
 */
package com.syteria.blogeditor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The editor's root layout. With the window resized for the soft keyboard, the keyboard shows
 * as a shrink of this layout's height by at least a keyboard's worth (KEYBOARD_MIN_DP) and hides
 * as the same growth back; each is reported to the listener.
 */
public class KeyboardDetectorLayout extends LinearLayout {

    private static final int KEYBOARD_MIN_DP = 100;

    private Listener mListener;

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    public KeyboardDetectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The threshold is in dp and is converted to pixels here, so at density 2.0 a change of
        // 200 px or more is needed.
        int keyboard = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
        // oldh is 0 on the first layout, which is not a keyboard event; smaller changes, such as a
        // bar appearing, are ignored.
        if (mListener == null || oldh == 0 || Math.abs(oldh - h) < keyboard) {
            return;
        }
        // A shrink reports true and a growth back reports false.
        mListener.onSoftKeyboardShown(h < oldh);
    }
}
