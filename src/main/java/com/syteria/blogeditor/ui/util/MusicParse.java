/*
 * Replaces [music]…[/music] markers in one slice of editor text with a music badge image showing
 * the song name. It hands the text between markers, when longer than 10 characters, to the next
 * parse command. The badge comes from ParseCommand.getAttachmentByName, drawn over
 * R.drawable.btn_journal_music.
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
import java.util.regex.Pattern;

/**
 * 音乐链接解析
 */
public class MusicParse extends ParseCommand {
	public static final String KEY = "MusicParse";
	public static final String TAG = "BlogEditor-MusicParse";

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

			Matcher m = RichEditText.MUSIC_PATTERN.matcher(msg);
			String songName = null;
			while (m.find()) {
				pStart = m.start();
				pEnd = m.end();

				String linkString = m.group();
				String link = linkString.substring(
						"[music]".length(),
						linkString.length() - "[/music]".length());
				String[] words = link.split(Pattern.quote(":-|^|-:"));
				// Exactly two parts are required, and the second is the song name. Any other count
				// leaves the marker as plain text.
				if (words.length == 2) {
					songName = words[1];
					editor.setImageSpan(
							getAttachmentByName(editor.getContext(), songName, R.drawable.btn_journal_music),
							start + pStart, start + pEnd);
				}
				
				// Short gaps of 10 characters or fewer are not parsed further.
				if (en != null && (pStart - pos) > 10) {
					en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, pStart - pos);
				}
				
				pos = pEnd;
				
			}
			
			// The trailing text after the last marker is checked the same way.
			if (en != null && (count - pos) > 10) {
				en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, count - pos);
			}
			
			
		}
	}

}
