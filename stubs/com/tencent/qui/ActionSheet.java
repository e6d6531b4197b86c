package com.tencent.qui;

import android.view.View;

/**
 * Stand-in for the host's action-sheet types: a button is a label, a click listener and a style
 * (STYLE_DESTRUCTIVE draws it red).
 */
public class ActionSheet {

    public static final int STYLE_DESTRUCTIVE = 3;

    public static class ButtonInfo {

        public final String text;
        public final View.OnClickListener listener;
        public int style;

        public ButtonInfo(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }

        public void setStyle(int style) {
            this.style = style;
        }
    }
}
