/*
 * ScrollView that ignores every setOverScrollMode call on devices whose manufacturer is exactly
 * "OnePlus" and that run API level 22. On all other devices the call goes to ScrollView unchanged.
 */
package com.syteria.blogeditor.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BlogScrollView extends ScrollView
{
	public BlogScrollView(Context context)
	{
		super(context);
	}

	public BlogScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BlogScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void setOverScrollMode(int mode) {
		if (!isOnePlus51()) {
			super.setOverScrollMode(mode);
		}
	}

    private boolean isOnePlus51() {
        // The manufacturer match is case-sensitive, and both conditions must hold.
        return Build.MANUFACTURER.equals("OnePlus") && Build.VERSION.SDK_INT == 22;
    }
}
