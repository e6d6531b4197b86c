/*
 * Touch handling for the editor text view. A tap that ends near where it began and lands on a
 * BlogImageSpan or BrokenImageSpan triggers that span's onClick and is consumed. All other input
 * goes to the arrow-key movement handling.
 */
package com.syteria.blogeditor.ui.global;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.syteria.blogeditor.ui.widget.BlogImageSpan;
import com.syteria.blogeditor.ui.widget.BrokenImageSpan;

public class ImageClickMovementMethod extends ArrowKeyMovementMethod {

	/**
	 * Half-size in pixels of the box around the touch-down point inside which the finger must lift
	 * for the touch to count as a tap.
	 */
	private static final int CHECK_AREA = 5;
	/**
	 * Set on each touch-down and read on touch-up. The single instance shares it across all views
	 * that use this method.
	 */
	private Rect r;

	private static ImageClickMovementMethod sInstance;

	/**
	 * Lazily creates one shared instance without synchronization, so it is meant to be used from
	 * the UI thread.
	 */
	public static MovementMethod getInstance() {
		if (sInstance == null)
			sInstance = new ImageClickMovementMethod();

		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int x, y;
		int areaRect = CHECK_AREA;// 有效点击的范围,上下左右px
		
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = (int) event.getX();
			y = (int) event.getY();
			r = new Rect((x - areaRect), (y - areaRect), (x + areaRect), (y + areaRect));
			
			break;

		case MotionEvent.ACTION_UP:
			x = (int) event.getX();
			y = (int) event.getY();
			
			// Lifting outside the box counts as a drag and returns false without passing the event
			// to the superclass.
			if (!r.contains(x,y))
                return false;
			
			// Converts view coordinates into layout coordinates by removing padding and adding
			// scroll.
			x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            float right = layout.getLineRight(line);
            
            // Ignores taps to the right of a line's text, so empty space does not resolve to the
            // last character's span.
            if (x <= right) {
				int off = layout.getOffsetForHorizontal(line, x);

				BlogImageSpan[] link = buffer.getSpans(off, off, BlogImageSpan.class);
                                
				if (link.length != 0) {
					link[0].onClick(widget);
					return true;
				}
				
				// Broken-image spans are checked only after no normal image span is found at the
				// offset.
				BrokenImageSpan[] bkspan = buffer.getSpans(off, off, BrokenImageSpan.class);
				if (bkspan.length != 0) {
				    bkspan[0].onClick(widget);
                    return true;
				}
			}
			break;
		}

		return super.onTouchEvent(widget, buffer, event);
	}
}
