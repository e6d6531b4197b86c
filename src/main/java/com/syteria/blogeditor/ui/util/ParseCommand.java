/*
 * Base of a chain of text parsers, each of which turns one kind of marker in an editor slice into
 * spans. A parser takes an iterator over the remaining commands and collects it with getSetItems.
 * It takes that set's first entry as its successor and passes each long unmatched gap to it, along
 * with getNextIterator, which skips that successor. Each command down the chain therefore sees
 * only the commands after it. The shared helpers draw label bitmaps and music badges.
 */
package com.syteria.blogeditor.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.syteria.blogeditor.ui.global.StringUtil;
import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.runtime.utils.QZLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 解析命令抽象类
 */
public abstract class ParseCommand {

	public String KEY;

	/**
	 * @param t
	 *            其余解析命令的迭代器，用于解析本命令未处理的文字段
	 * @param editor 
	 *      编辑器
	 * @param start
	 *      被解析文字段的的起点
	 * @param count
	 *      被解析文字段的的长度
	 */
	public abstract void handle(Iterator<Map.Entry<String, ParseCommand>> t, Context context,
			RichEditText editor, int start, int count);

	/**
	 * 创建文本图片
	 * 
	 * @param atString
	 * @param textSize
	 * @param isBold
	 */
	public static Bitmap createTextBitmap(String atString, float textSize, Boolean isBold) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(textSize);
		if (isBold) {
			p.setFakeBoldText(true);
		}
		p.setColor(0xff246183);
		Rect bounds = new Rect();
		// The measured text bounds decide the bitmap size.
		p.getTextBounds(atString, 0, atString.length(), bounds);

		// Adds 24 pixels of horizontal padding and 10 of vertical padding around the measured
		// text.
		int width = bounds.width() + 24;
		int height = bounds.height() + 10;

		if (width <= 0) {
			width = 24;
		}
		if (height <= 0) {
			height = 10;
		}
		Bitmap bitmap = null;
		try {
			// Uses ARGB_4444, which keeps transparency at two bytes per pixel.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			if (bitmap != null) {
				int textX = 5;
				// ascent() is negative. With height 40, ascent -28 and descent 7, the cast gives
				// 61, integer division gives 30, and the baseline lands at 34.
				int textY = (int) (height - p.ascent() - p.descent()) / 2 + 4;
				Canvas c = new Canvas(bitmap);
				c.drawText(atString, textX, textY, p);
			}
		} catch (Exception e) {
			bitmap = null;
			QZLog.e("blog-parse-error", "createTextBitmap error " + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 将迭代器中的数据转化到set集合
	 * 
	 * @param t
	 */
	public Set<Map.Entry<String, ParseCommand>> getSetItems(
			Iterator<Map.Entry<String, ParseCommand>> t) {
		// Drains t completely. A repeated key keeps the later command, and iteration order is the
		// HashMap's, which decides which command is taken as "first".
		HashMap<String, ParseCommand> h = new HashMap<String, ParseCommand>();
		while (t.hasNext()) {
			Map.Entry<String, ParseCommand> e = t.next();
			h.put(e.getKey(), e.getValue());
		}
		return h.entrySet();
	}

	/**
	 * 得到set中下一个parseCommand的迭代器
	 * 
	 * @param hsm
	 */
	public Iterator<Map.Entry<String, ParseCommand>> getNextIterator(
			Set<Map.Entry<String, ParseCommand>> hsm) {
		Iterator<Map.Entry<String, ParseCommand>> t = hsm.iterator();
		// Skips the first entry, which the caller already holds as its successor. Callers invoke
		// this only when that entry exists, so next() has an element to return.
		t.next();
		return t;
	}
	
	/**
	 * 根据歌名和图片生成ImageSpan
	 * @param context
	 * @param songName
	 * @param id
	 */
	public ImageSpan getAttachmentByName(Context context, String songName, int id) {
		// Names longer than 6 characters go through StringUtil.substring with a limit of 6.
		String s = songName.length() > 6 ? StringUtil.substring(songName, 6) : songName;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inSampleSize = 2;
		// inSampleSize 2 halves each dimension. The mutable RGB_565 copy is needed because a
		// Canvas can draw only into a mutable bitmap.
		Bitmap musicBg = BitmapFactory.decodeResource(context.getResources(), id, ops).copy(Bitmap.Config.RGB_565, true);
		Canvas canvas = new Canvas(musicBg);
		Paint paint = new Paint();
		float mDensity = context.getResources().getDisplayMetrics().density;
		// Sizes are in dp, rounded to pixels. At density 3.0 they give text size 48 at x 150 and
		// baseline y 81.
		int textSize = (int) (16 * mDensity + 0.5f);
		int pos_X = (int) (50 * mDensity + 0.5f);
		int pos_Y = (int) (27 * mDensity + 0.5f);
		paint.setTextSize(textSize);
		canvas.drawText(s, pos_X, pos_Y, paint);
		Drawable d = new BitmapDrawable(musicBg);
		d.setBounds(0, 0, musicBg.getWidth(), musicBg.getHeight());
		return new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
	}
}
