/*
 * Replaces emoticon codes in one slice of the editor text with image spans. It hands the stretches
 * of text between them to the next parse command. Each match of RichEditText.EMO_PATTERN is looked
 * up in Patterns.EMO_FAST_SYMBOL_QZONE, and its position in that array selects the local emoticon
 * drawable. A code not in that list stays as text.
 */
package com.syteria.blogeditor.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.runtime.utils.QZLog;
import com.qzonex.utils.richtext.Patterns;
import com.qzonex.widget.emon.ui.EmoWindow;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * 表情解析
 */
public class EmotionParse extends ParseCommand {

	public static final String KEY = "EmotionParse";
	public static final String TAG = "BlogEditor-EmotionParse";

	@Override
	public void handle(Iterator<Map.Entry<String, ParseCommand>> t, Context context,
			RichEditText editor, int start, int count) {
		QZLog.d(TAG, "START: " + start + " COUNT: " + count);
		String msg = editor.getText().toString().substring(start, start + count);

		if (!TextUtils.isEmpty(msg)) {

			Set<Map.Entry<String, ParseCommand>> hsm = getSetItems(t);
			Iterator<Map.Entry<String, ParseCommand>> iterator = hsm.iterator();
			Map.Entry<String, ParseCommand> en = null;
			if (iterator.hasNext()) {
				en = iterator.next();
			}

			int pos = 0;
			int pStart = 0;
			int pEnd = 0;

			// Match offsets are relative to msg, so start is added before they are applied to the
			// editor.
			Matcher m = RichEditText.EMO_PATTERN.matcher(msg);
			while (m.find()) {
				pStart = m.start();
				pEnd = m.end();

				String linkString = m.group();
				List<String> list = Arrays.asList(Patterns.EMO_FAST_SYMBOL_QZONE);
				int index = list.indexOf(linkString);
				if (index >= 0) {
					Drawable emoDrawable = EmoWindow.getLocalEmoDrawable(index, context.getResources().getDisplayMetrics().density, context, null);
					editor.setImageSpan(new ImageSpan(emoDrawable, ""), start + pStart, start + pEnd);
				}

				// Only gaps longer than 10 characters are handed on. For example, with start 100,
				// a previous match ending at 3 and this one starting at 20, the next command gets
				// start 103 and count 17.
				if (en != null && (pStart - pos) > 10) {
					en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, pStart - pos);
				}

				pos = pEnd;
			}

			// The text after the last match goes through the same length test against the full
			// slice length.
			if (en != null && (count - pos) > 10) {
				en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, count - pos);
			}
		}
	}

}
