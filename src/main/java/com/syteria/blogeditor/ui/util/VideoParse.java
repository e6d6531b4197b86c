/*
 * Works like the picture parser, but for VIDEO_PATTERN. Each match in [start, start + count) is
 * covered by an attachment span built by getAttachmentByName from the video button drawable. Each
 * gap longer than 10 characters before, between or after the matches goes, with absolute offsets,
 * to the first command of the next set.
 */
package com.syteria.blogeditor.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.syteria.blogeditor.ui.R;
import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.runtime.utils.QZLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class VideoParse extends ParseCommand
{
	public static final String TAG = "BlogEditor-VideoParse";
	public static final String KEY = "VideoParse";

	@Override
	public void handle(Iterator<Map.Entry<String, ParseCommand>> commands, Context context, RichEditText editor, int start, int count)
	{
		QZLog.d(TAG, "START: " + start + " COUNT: " + count);
		// There is no guard here, so a start or count outside the text makes substring throw.
		String msg = (editor.getText().toString()).substring(start, start + count);
		if (!TextUtils.isEmpty(msg))
		{
			Set<Map.Entry<String, ParseCommand>> hsm = getSetItems(commands);
			Iterator<Map.Entry<String, ParseCommand>> iterator = hsm.iterator();

			Map.Entry<String, ParseCommand> en = null;
			if (iterator.hasNext()) {
				en = iterator.next();
			}
			int pos = 0;
			Matcher m = RichEditText.VIDEO_PATTERN.matcher(msg);
			while (m.find())
			{
				int pStart = m.start();
				int pEnd = m.end();
				
				// Match offsets are relative to msg, so start is added to place the span in the
				// full text.
				editor.setImageSpan(getAttachmentByName(editor.getContext(), "视频", R.drawable.btn_journal_video), start + pStart, start + pEnd);
				if (en != null)
				{
					if (pStart - pos > 10)
					{
						en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, pStart - pos);
					}
				}
				// pos marks the end of the last match, so the trailing check on count - pos covers
				// the text after it.
				pos = pEnd;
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
