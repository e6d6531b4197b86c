/*
 * Replaces mention markers in a slice of editor text with bold images of the mentioned nickname.
 * It passes text between mentions, when longer than 10 characters, to the next parse command.
 * getNickName pulls the nickname out of the marker between ",nick:" and ",who" and decodes it with
 * StringUtil.decode. The result is limited through StringUtil.substring and drawn by
 * createTextBitmap.
 */
package com.syteria.blogeditor.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.syteria.blogeditor.ui.global.StringUtil;
import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.runtime.utils.QZLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * @ 提及解析
 */
public class MentionParse extends ParseCommand {

	public static final String KEY = "MentionParse";
	public static final String TAG = "BlogEditor-MentionParse";

	@Override
	public void handle(Iterator<Map.Entry<String, ParseCommand>> t, Context context,
			RichEditText editor, int start, int count) {
		QZLog.d(TAG, "START: " + start + " COUNT: " + count);
		String msg = editor.getText().toString().substring(start, start + count);

		Editable content = editor.getText();
		if (!TextUtils.isEmpty(content)) {

			Set<Map.Entry<String, ParseCommand>> hsm = getSetItems(t);
			Iterator<Map.Entry<String, ParseCommand>> iterator = hsm.iterator();
			Map.Entry<String, ParseCommand> en = null;
			if (iterator.hasNext()) {
				en = iterator.next();
			}

			int pos = 0;
			int pStart = 0;
			int pEnd = 0;

			// Matches are found in the slice only, and their offsets are shifted by start before
			// spans are set.
			Matcher m = StringUtil.AT_PATTERN.matcher(msg);
			while (m.find()) {
				pStart = m.start();
				pEnd = m.end();

				String atString = m.group();
				String nickName = getNickName(atString);
				// The nickname, "@" included, goes through StringUtil.substring with a limit of
				// 10.
				nickName = StringUtil.substring(nickName, 10);
				Bitmap bitmap = null;
				try {
					float mWordSize = (editor.getTextSize() - 2) * context.getResources().getDisplayMetrics().density;
					bitmap = createTextBitmap(nickName, mWordSize, true);
				} catch (OutOfMemoryError e) {
					QZLog.d(TAG, e.toString());
					bitmap = null;
					System.gc();
					System.gc();
				}
				if (bitmap != null) {
					Drawable d = new BitmapDrawable(bitmap);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					editor.setImageSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), start + pStart, start + pEnd);
				}

				// Only gaps of more than 10 characters before this mention are handed to the next
				// command.
				if (en != null && (pStart - pos) > 10) {
					en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, pStart - pos);
				}

				pos = pEnd;
			}

			// The tail after the last mention uses the same threshold.
			if (en != null && (count - pos) > 10) {
				en.getValue().handle(getNextIterator(hsm), context, editor, start + pos, count - pos);
			}
		}

	}

	/**
	 * 根据替换规则得到昵称
	 * 
	 * @param atString
	 *            原始的昵称，id串
	 */
	public String getNickName(String atString) {
		// For "x,nick:abc,who:1", iNick is 1 and ",who" is at 10, so characters 7 to 9 give "abc"
		// and the result is "@abc". Without ",nick:" only "@" is returned.
		String nickName = "@";
		int iNick = atString.indexOf(",nick:");
		int iWho = atString.indexOf(",who");
		if (iWho == -1) {
			// With no ",who", the end defaults to the last character, which is excluded, so
			// "x,nick:abc}" also yields "abc".
			iWho = atString.length() - 1;
		}
		if (iNick != -1) {
			String encodeNick = atString.substring(iNick + 6, iWho);
			String nick = StringUtil.decode(encodeNick);
			nickName += nick;
		}
		return nickName;
	}

}
