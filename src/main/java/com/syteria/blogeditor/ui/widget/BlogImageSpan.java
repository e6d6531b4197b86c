/*
 * Image span that passes clicks to an optional listener, along with itself. onClick does nothing
 * until setOnImageSpanClickListener has been called; that call also sets the self-reference handed
 * to the listener.
 */
package com.syteria.blogeditor.ui.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public class BlogImageSpan extends ImageSpan
{
	private OnImageSpanClickListener onImageSpanClickListener;
	private BlogImageSpan mBlogImageSpan;

	public BlogImageSpan(Drawable b, String source, int verticalAlignment)
	{
		super(b, source, verticalAlignment);
	}

	public void setOnImageSpanClickListener(OnImageSpanClickListener onImageSpanClickListener)
	{
		this.mBlogImageSpan = this;
		this.onImageSpanClickListener = onImageSpanClickListener;
	}

	public void onClick(View widget)
	{
		if (onImageSpanClickListener != null)
		{
			onImageSpanClickListener.onImageSpanClick(widget, this.mBlogImageSpan);
		}
	}

	public interface OnImageSpanClickListener
	{
		public void onImageSpanClick(View view, BlogImageSpan blogImageSpan);
	}

}
