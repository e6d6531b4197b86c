/*
 * Turns image markup in a slice of the editor text into image spans and hands the plain text
 * between the matches to the next parser in a chain. The slice [start, start + count) is scanned
 * with IMG_PATTERN. Each match with a non-empty path gets an AdaptImageSpan over the same range,
 * and that span starts loading the picture itself. Gaps before, between and after matches go, with
 * absolute offsets, to the first command taken from getSetItems(commands), if there is one.
 */
package com.syteria.blogeditor.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.syteria.blogeditor.ui.widget.AdaptImageSpan;
import com.syteria.blogeditor.ui.widget.RichEditText;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class PictureParse extends ParseCommand
{
	public static final String TAG = "BlogEditor-PictureParse";
	public static final String KEY = "PictureParse";
	
	@Override
	public void handle(Iterator<Map.Entry<String, ParseCommand>> commands, Context context, RichEditText editor, int start, int count)
	{
		String msg = "";
		// Out-of-range bounds leave msg empty, so the whole call does nothing instead of throwing.
		try {
			msg = (editor.getText().toString()).substring(start, start + count);
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(msg))
		{
			Set<Map.Entry<String, ParseCommand>> hsm = getSetItems(commands);
			Iterator<Map.Entry<String, ParseCommand>> iterator = hsm.iterator();

			Map.Entry<String, ParseCommand> en = null;
			if (iterator.hasNext()) {
				en = iterator.next();
			}

			int pos = 0;

			Matcher m = RichEditText.IMG_PATTERN.matcher(msg);
			while (m.find())
			{

				int pStart = m.start();
				int pEnd = m.end();

				String imgString = m.group();
				// Strips the markup around the path: for example, "[img]a.jpg[/img]" (16 chars)
				// gives substring(5, 10) = "a.jpg".
				String imgPath = imgString.substring("[img]".length(), imgString.length() - "[/img]".length());
				if (!TextUtils.isEmpty(imgPath))
				{
					AdaptImageSpan imgspan = new AdaptImageSpan(context, imgPath, editor);

					editor.setImageSpan(imgspan, start + pStart, start + pEnd);
				}
		
				if (en != null)
				{
					// Only gaps longer than 10 characters are passed on; a match at offset 3 after
					// pos 0 leaves a 3-character gap, which is skipped.
					if (pStart - pos > 10)
					{
						en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, pStart - pos);
					}
				}
				pos = pEnd;
				try
				{
					// Pauses 40 ms per match on the calling thread; an interrupt is only logged,
					// and the scan goes on.
					Thread.sleep(40);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			if (en != null)
			{
				if ((count - pos > 10))
				{
					en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, (count - pos));
				}
			}
		}		
	}
}
