/*
 * Scans the text range [start, start+count) of the editor for tags matched by
 * RichEditText.FILE_PATTERN, in the form [file]name[/file], and turns each one into an image span
 * showing the file drawable. The gaps of plain text between and after the tags go to the handler
 * in the first entry of the set built by getSetItems, together with the iterator from
 * getNextIterator. That lets the other parse commands handle the untagged text.
 */
package com.syteria.blogeditor.ui.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syteria.blogeditor.ui.R;
import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.runtime.utils.QZLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * 附件解析
 */
public class AttachmentParse extends ParseCommand {
	public static final String TAG = "BlogEditor-VideoParse";
	public static final String KEY = "AttachmentParse";

	@Override
	public void handle(Iterator<Map.Entry<String, ParseCommand>> commands,
			Context context, RichEditText editor, int start, int count) {
		QZLog.d(TAG, "START: " + start + " COUNT: " + count);
		String msg = editor.getText().toString().substring(start, start+count);
		if(!TextUtils.isEmpty(msg)){
			Set<Map.Entry<String, ParseCommand>> hsm = getSetItems(commands);
			Iterator<Map.Entry<String, ParseCommand>> iterator = hsm.iterator();
			Map.Entry<String, ParseCommand> en = null;
			if (iterator.hasNext()) {
				en = iterator.next();
			}
			int pos = 0;
			Matcher m = RichEditText.FILE_PATTERN.matcher(msg);
			while(m.find()){
				int pStart = m.start();
				int pEnd = m.end();
				String fileString = m.group();
				// Strip the tag: [file]fileName[/file]
				String fileName = fileString.substring("[file]".length(), 
						fileString.length()-"[/file]".length());
				// An empty tag such as [file][/file] gives an empty name, so no span is set, but
				// its range still counts as consumed.
				if (fileName!=null && fileName.length() >0) {
					editor.setImageSpan(getAttachmentByName(editor.getContext(), Uri.decode(fileName), R.drawable.btn_journal_file),
							start+pStart, start+pEnd);
				}
				// Gaps of 10 characters or fewer are not passed on. For example, with pos 0 and a
				// match at 15, chars 0–14 go on as (start+0, 15).
				if (en!=null && pStart-pos > 10) {
					en.getValue().handle(getNextIterator(hsm), context, editor, start+pos, pStart-pos);
				}
				// Move past this match so that the next gap begins after it.
				pos = pEnd;
			}
			// Text after the last match is passed on under the same rule of more than 10
			// characters.
			if (en!=null && count-pos > 10) {
				en.getValue().handle(getNextIterator(hsm), context, editor, start+pos, count-pos);
			}
		}
	}
}
