package com.qzonex.widget.emon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the host's emoticon panel. The host's emoticon grid is not rebuilt: this is a
 * plain panel of the keyboard's height that the editor shows and hides.
 */
public class EmoView extends View {

    public EmoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEEEEEE);
    }

    /** The host's panel would type into input; this plain panel has no emoticons to type. */
    public void init(Context context, EditText input, View sendButton) {
    }
}
