/*
 * Turns [url]…[/url] markers in one slice of editor text into clickable images of their label
 * text. It hands text between markers to the next parse command when the gap is longer than 10
 * characters. A marker body is split on a literal separator into a label, a target and an optional
 * query part. The label is drawn by createTextBitmap and wrapped in a BlogImageSpan that carries
 * the target and opens it through RichEditText.LinkSpanClickListener.
 */
package com.syteria.blogeditor.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.syteria.blogeditor.ui.global.StringUtil;
import com.syteria.blogeditor.ui.widget.BlogImageSpan;
import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.runtime.utils.QZLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 特殊链接解析
 */
public class LinkParse extends ParseCommand {

	public static final String KEY = "LinkParse";
	public static final String TAG = "BlogEditor-LinkParse";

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

			Matcher m = RichEditText.URL_PATTERN.matcher(msg);
			while (m.find()) {
				pStart = m.start();
				pEnd = m.end();

				String linkString = m.group();
				String link = linkString.substring(
						"[url]".length(),
						linkString.length() - "[/url]".length());
				String[] words = link.split(Pattern.quote(":-|^|-:"));
				// A label and a target starting with "http" are required. Otherwise the marker
				// stays plain text, but its range is still skipped by the gap logic below.
				if(words.length >= 2 && words[1].startsWith("http")){
					Bitmap bitmap = null;
					try {
						int len = 18;
						// Labels that themselves start like addresses get a 32-character limit
						// instead of 18.
						if(words[0].startsWith("http") || words[0].startsWith("www")){
							len = 32;
						}
						// For example, a text size of 30 and a density of 2.0 give 56.
						float mWordSize = (editor.getTextSize() - 2) * context.getResources().getDisplayMetrics().density;
						bitmap = createTextBitmap(StringUtil.substring(words[0], len), mWordSize, false);
					} catch (OutOfMemoryError e) {
						bitmap = null;
						System.gc();
						System.gc();
					}
					if (bitmap != null) {
						Drawable d = new BitmapDrawable(bitmap);
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
						// A non-empty third part is appended as a query string, so target "T" with
						// part "q" gives "T?q".
						final String s = (words.length > 2 && !TextUtils.isEmpty(words[2])) ? (words[1] + "?" + words[2]) : words[1];
						BlogImageSpan linkSpan = new BlogImageSpan(d, s, DynamicDrawableSpan.ALIGN_BASELINE);
						linkSpan.setOnImageSpanClickListener(new RichEditText.LinkSpanClickListener());
						editor.setImageSpan(linkSpan, start + pStart, start + pEnd);
					}
				}

				// Gaps of 10 characters or fewer between markers are not passed on.
				if (en != null && (pStart - pos) > 10) {
					en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, pStart - pos);
				}

				pos = pEnd;
			}

			if (en != null && (count - pos) > 10) {
				en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, count - pos);
			}
		}
	}
}
