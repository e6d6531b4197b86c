package com.qzonex.widget.emon.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Stand-in for the host's emoticon images: emoticon number index is a plain solid circle, 24dp
 * wide, whose colour tells the emoticons apart.
 */
public class EmoWindow {

    public static Drawable getLocalEmoDrawable(int index, float density, Context context, Object callback) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(0xFF000000 | (0xF0A000 + index * 0x0B1F37 & 0xFFFFFF));
        int size = (int) (24 * density + 0.5f);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
