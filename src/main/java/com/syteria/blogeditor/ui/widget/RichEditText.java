/*
 * Shows blog text as an editable view in which bracket tags such as [img]path[/img] and
 * [em]..[/em] are drawn as image spans, and counts or trims those tags in plain strings. Each edit
 * goes through EditTextWatcher. It reports the new length to the count listener, hands any
 * inserted range to the parse commands in mParseController, and asks the fragment to save a draft.
 * Images are decoded at a width set by MAX_PIC_W, wrapped in a BlogImageSpan (or a BrokenImageSpan
 * when decoding fails), and posted to mHandler, which puts the span over the given range. Clicks
 * on image spans open the filter activity through the fragment, and clicks on link spans open a
 * view intent. Both reach the editor through a static weak reference.
 */
package com.syteria.blogeditor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.syteria.blogeditor.ui.BlogEditorFragment;
import com.syteria.blogeditor.ui.global.BitmapUtils;
import com.syteria.blogeditor.ui.global.CellToTextConverter;
import com.syteria.blogeditor.ui.global.EditorConstant;
import com.syteria.blogeditor.ui.global.ImageClickMovementMethod;
import com.syteria.blogeditor.ui.global.StringUtil;
import com.syteria.blogeditor.ui.util.AttachmentParse;
import com.syteria.blogeditor.ui.util.EmotionParse;
import com.syteria.blogeditor.ui.util.LinkParse;
import com.syteria.blogeditor.ui.util.MentionParse;
import com.syteria.blogeditor.ui.util.MusicParse;
import com.syteria.blogeditor.ui.util.ParseCommand;
import com.syteria.blogeditor.ui.util.PictureParse;
import com.syteria.blogeditor.ui.util.VideoParse;
import com.syteria.runtime.utils.QZLog;
import com.qzonex.app.QzoneIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichEditText extends EditText {
	private boolean mEmoEnabled = true;
	private boolean mAtEnabled = true;
	private boolean mLinkEnabled = true;
	private boolean mImgEnabled = true;
	private String TAG = "BlogEditor-RichEditText";
	/**
	 * Keyed by each parser's KEY; HashMap iteration order, not the order of the put calls, decides
	 * which command receives an edit first.
	 */
	public HashMap<String, ParseCommand> mParseController = new HashMap<String, ParseCommand>();
	public EditTextWatcher mRichTextWatch = new EditTextWatcher(this);
	/**
	 * Created while the view is built, so it runs on that thread's looper; messages carry the span
	 * in obj and its text range in arg1 and arg2.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Removes only the first ImageSpan overlapping the range, so a placeholder such as a
			// broken-image span is replaced rather than stacked under the new span; this happens
			// for any message code.
			ImageSpan[] oriSpan = getText().getSpans(msg.arg1, msg.arg2, ImageSpan.class);
			if (oriSpan != null && oriSpan.length > 0) {
				getText().removeSpan(oriSpan[0]);
			}
			switch (msg.what) {
				case 1 :
					setImageSpan(msg.obj, msg.arg1, msg.arg2);
					break;
			}
		}
	};

	public WeakReference<BlogEditorFragment> mFragment;
	OnTextCountChangeListener mTextCountChangeListener;
	private static WeakReference<RichEditText> mRichEditText;
	public static int TITLE_LENGTH = 14;
	public static final String TAG_IMG = "[img]";
	public static final String TAG_IMG2 = "[/img]";
	public static final String TAG_EM = "[em]";
	public static final String TAG_EM2 = "[/em]";
	public static final String TAG_URL = "[url]";
	public static final String TAG_URL2 = "[/url]";
	public static final String TAG_FILE = "[file]";
	public static final String TAG_FILE2 = "[/file]";
	public static final String TAG_MUSIC = "[music]";
	public static final String TAG_MUSIC2 = "[/music]";
	public static final String TAG_VIDEO = "[video]";
	public static final String TAG_VIDEO2 = "[/video]";

	public static final String URL_DELIMITER = ":-|^|-:";
	/**
	 * The reluctant .*? makes "[img]a[/img][img]b[/img]" yield two matches, not one; '.' does not
	 * cross line breaks, so only FILE_PATTERN, using [\s\S], matches across lines.
	 */
	public static final Pattern IMG_PATTERN = Pattern.compile("\\" + TAG_IMG + ".*?\\" + TAG_IMG2);
	public static final Pattern EMO_PATTERN = Pattern.compile("\\" + TAG_EM + ".*?\\" + TAG_EM2);
	public static final Pattern URL_PATTERN = Pattern.compile("\\" + TAG_URL + ".*?\\" + TAG_URL2);
	public static final Pattern MUSIC_PATTERN = Pattern.compile("\\" + TAG_MUSIC + ".*?\\" + TAG_MUSIC2);
	public static final Pattern VIDEO_PATTERN = Pattern.compile("\\" + TAG_VIDEO + ".*?\\" + TAG_VIDEO2);
	public static final Pattern FILE_PATTERN = Pattern.compile("\\" + TAG_FILE + "[\\s\\S]*?\\" + TAG_FILE2);

	/**
	 * Static and shared by every instance; it is the target width for resizing and the divisor for
	 * decode sampling.
	 */
	public static int MAX_PIC_W = 150;
	public HashMap<String, Integer> filterPosition;
	public WeakReference<Activity> mEditor;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only ArrayIndexOutOfBoundsException from measuring is swallowed, and the view then takes
		// the default size; any other exception still propagates.
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (ArrayIndexOutOfBoundsException e) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}
	}
	private BlogEditorFragment getFragment(){
		return (mFragment!=null)?mFragment.get():null;
	}

	public RichEditText(Context context) {
		this(context, null);
	}

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(mRichTextWatch);
		this.setMovementMethod(ImageClickMovementMethod.getInstance());
		// Static, so the span click listeners always use the most recently constructed editor;
		// held weakly, so a closed editor and its Activity are not kept.
		mRichEditText = new WeakReference<RichEditText>(this);
		mEditor = new WeakReference<Activity>((Activity) getContext());
		initParseHandler();
	}

	public void initParseHandler() {
		mParseController.put(EmotionParse.KEY, new EmotionParse());
		mParseController.put(MentionParse.KEY, new MentionParse());
		mParseController.put(PictureParse.KEY, new PictureParse());
		mParseController.put(LinkParse.KEY, new LinkParse());
		mParseController.put(MusicParse.KEY, new MusicParse());
		mParseController.put(VideoParse.KEY, new VideoParse());
		mParseController.put(AttachmentParse.KEY, new AttachmentParse());
	}

	public interface OnTextCountChangeListener {
		public void OnTextCountChanged(int textCount);
	}

	public void setOnTextCountChangeListener(OnTextCountChangeListener textCountChangeListener) {
		mTextCountChangeListener = textCountChangeListener;
	}

	/**
	 * A positive argument is used as is; otherwise the content width can only lower the current
	 * value, e.g. 400 wide with 20+20 padding gives min(360, 150) = 150, and before layout (width
	 * 0) nothing changes.
	 */
	public void setImgSize(int max_w) {
		if (max_w > 0) {
			MAX_PIC_W = max_w;
		}
		else {
			int wid = getWidth() - getPaddingLeft() - getPaddingRight();
			MAX_PIC_W = (wid > 0) ? Math.min(wid, MAX_PIC_W) : MAX_PIC_W;
		}
	}

	public void setFragment(BlogEditorFragment fragment) {
		mFragment = new WeakReference<BlogEditorFragment>(fragment);
	}

	public boolean getEmoEnabled() {
		return mEmoEnabled;
	}

	public boolean getAtEnabled() {
		return mAtEnabled;
	}

	public boolean getLinkEnabled() {
		return mLinkEnabled;
	}

	public boolean getImgEnabled() {
		return mImgEnabled;
	}

	/**
	 * Counts tag pairs with non-empty content, so "[img][/img]" is not counted; the substring is
	 * never null, so only the emptiness test matters.
	 */
	public static int getImgsNum(String text) {
		int rtn = 0;
		if (TextUtils.isEmpty(text)) {
			return rtn;
		}
		Matcher m = IMG_PATTERN.matcher(text);
		while (m.find()) {
			String imgString = m.group();
			String imgPath = imgString.substring(TAG_IMG.length(), imgString.length() - TAG_IMG2.length());
			if (imgPath != null && !TextUtils.isEmpty(imgPath)) {
				rtn++;
			}
		}
		return rtn;
	}

	/**
	 * Same counting rule as getImgsNum, applied to [music] pairs.
	 */
	public static int getAudiosNum(String text) {
		int rtn = 0;
		if (TextUtils.isEmpty(text)) {
			return rtn;
		}
		Matcher m = MUSIC_PATTERN.matcher(text);
		while (m.find()) {
			String imgString = m.group();
			String imgPath = imgString.substring(TAG_MUSIC.length(), imgString.length() - TAG_MUSIC2.length());
			if (imgPath != null && !TextUtils.isEmpty(imgPath)) {
				rtn++;
			}
		}
		return rtn;
	}

	/**
	 * Same counting rule as getImgsNum, applied to [video] pairs.
	 */
	public static int getVideosNum(String text) {
		int rtn = 0;
		if (TextUtils.isEmpty(text)) {
			return rtn;
		}
		Matcher m = VIDEO_PATTERN.matcher(text);
		while (m.find()) {
			String imgString = m.group();
			String imgPath = imgString.substring(TAG_VIDEO.length(), imgString.length() - TAG_VIDEO2.length());
			if (imgPath != null && !TextUtils.isEmpty(imgPath)) {
				rtn++;
			}
		}
		return rtn;
	}

	public int getImgsNum() {
		String text = this.getText().toString();
		return getImgsNum(text);
	}

	/**
	 * Counts every AT_PATTERN match in the current text, with no check on the matched content.
	 */
	public int getAtNum() {
		String text = this.getText().toString();
		int rtn = 0;
		Matcher m = StringUtil.AT_PATTERN.matcher(text);
		while (m.find()) {
			rtn++;
		}
		return rtn;
	}

	/**
	 * Returns the first run of text not covered by a match: leading adjacent matches are skipped
	 * by advancing index, and the first gap ends the scan. E.g. "[em]e1[/em]hello[em]x[/em]" gives
	 * index 11, then the next match at 16, so the result is "hello". With no gap, everything after
	 * the last leading match is returned.
	 */
	public static String removeTagText(String text, Pattern pattern) {
		int index = 0;
		Boolean isCuted = false;
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			if (m.start() > index) {
				text = text.substring(index, m.start());
				isCuted = true;
				break;
			}
			else {
				index = m.end();
			}
		}
		if (!isCuted) {
			text = text.substring(index);
		}
		return text;
	}

	/**
	 * Only the first element of sepText is used, and only when getTextType returns 0; emotion tags
	 * and then @ matches are stripped before the text is cut.
	 */
	public String getDefaultTitle(ArrayList<String> sepText, int len) {
		String title = "";
		Iterator<String> iterator = sepText.iterator();
		if (iterator.hasNext()) {
			String text = iterator.next();
			int type = CellToTextConverter.getTextType(text);
			if (type == 0 && !TextUtils.isEmpty(text.trim()) ) {
				text = removeTagText(text, EMO_PATTERN);
				if (!TextUtils.isEmpty(text.trim())) {
					text = removeTagText(text, StringUtil.AT_PATTERN);
				}
				// Inside the class, '.' and '|' are literal, so this keeps the text before the
				// first comma, period, pipe, full-width comma or line break, e.g. "Hi, there"
				// becomes "Hi".
				title = text.trim().replaceAll("[\\,|\\.|.|，|\\n].*", "");
			}
		}
		
		int l = Math.min(title.length(), len);
		title = title.substring(0, l);
		if (title.length() < 1) {
			// The month is zero-based (hence +1); the parts are joined without zero padding.
			title = Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}
		return title;
	}

	/**
	 * True only when the tag starts before the last character, e.g. "ab/" with "/" finds index 2,
	 * equal to length-1, so it returns false.
	 */
	public boolean isIncludeTag(String str, String tag) {
		int slashIndex = str.indexOf(tag);
		if (slashIndex >= 0 && slashIndex < str.length() - 1) {
			return true;
		}
		return false;
	}

	/**
	 * Both success and failure reach the text through mHandler, so the span is set on the
	 * handler's thread; a null bitmap or any exception falls back to a broken-image span over the
	 * same range.
	 */
	public void showSuccImage(String path, int st, int en) {
		try {
			Bitmap bitmap = getImageBitmap(path);
			Message message = new Message();
			if (bitmap != null) {
				BlogImageSpan imgSpan = getImgSpan(bitmap, path);
				message.what = 1;
				message.obj = imgSpan;
				message.arg1 = st;
				message.arg2 = en;
				mHandler.sendMessage(message);
			}
			else {
				showFailImage(path, st, en);
				QZLog.d(TAG, "showSuccImage: file null");
			}
		} catch (Exception e) {
			showFailImage(path, st, en);
			QZLog.e(TAG, "showSuccImage err", e);
		}
	}
	
	/**
	 * A BitmapDrawable gives back its own bitmap; any other drawable is drawn at its intrinsic
	 * size, and Bitmap.createBitmap throws for a non-positive size, which the caller below turns
	 * into a broken image.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
	      Bitmap bitmap = null;
	      if(drawable instanceof BitmapDrawable){
	         BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
	         return bitmapDrawable.getBitmap();
	      }
	      bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),  Bitmap.Config.ARGB_8888);
	      Canvas canvas = new Canvas(bitmap);
	      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	      drawable.draw(canvas);
	      return bitmap;
	}
	
	public void showSuccImage(Drawable drawable, int st, int en, String path) {
		try {
			Bitmap bitmap = drawableToBitmap(drawable);
			Message message = new Message();
			if (bitmap != null) {
				BlogImageSpan imgSpan = getImgSpan(bitmap, path);
				message.what = 1;
				message.obj = imgSpan;
				message.arg1 = st;
				message.arg2 = en;
				mHandler.sendMessage(message);
			}
			else {
				showFailImage(path, st, en);
				QZLog.d(TAG, "showSuccImage: file null");
			}
		} catch (Exception e) {
			showFailImage(path, st, en);
			QZLog.e(TAG, "showSuccImage err", e);
		}
	}

	/**
	 * Needs setFragment to have been called with a fragment that is still alive, since its
	 * globalContext builds the placeholder span.
	 */
	public void showFailImage(String path, int st, int en) {
		BrokenImageSpan imgspan = new BrokenImageSpan(getFragment().globalContext, path, RichEditText.this);
		Message message = new Message();
		message.what = 1;
		message.obj = imgspan;
		message.arg1 = st;
		message.arg2 = en;
		mHandler.sendMessage(message);
	}

	/**
	 * Rejects empty or out-of-range spans, e.g. start 3 and end 3, or an end past a text that
	 * shrank after the message was posted.
	 */
	public void setImageSpan(Object what, int start, int end) {
		int len = getText().length();
		if (start >= 0 && start < end && end <= len && what != null && (what instanceof ImageSpan)) {
			try {
				getText().setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				QZLog.e(TAG, "setImageSpan err", e);
			}
		}
	}

	/**
	 * Reads only the bounds first, then decodes at inSampleSize = width / MAX_PIC_W by integer
	 * division: 1200/150 gives 8, so the result is 150 wide. 1000/150 gives 6, which the decoder
	 * rounds down to 4, giving 250 wide. Values below 1 mean full size.
	 */
	public Bitmap getImageBitmap(String source) {
		Bitmap mBtp = null;
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inJustDecodeBounds = true;
			try{
				BitmapFactory.decodeFile(source, ops);
				ops.inSampleSize = ops.outWidth / MAX_PIC_W;
				ops.inJustDecodeBounds = false;
				ops.inPreferredConfig = Bitmap.Config.RGB_565;
				mBtp = BitmapFactory.decodeFile(source, ops);
			}catch(Throwable e){
				QZLog.e(TAG, "blogInfo add Image: " + e.getMessage(), e);
			}
		return mBtp;
	}

	/**
	 * Local paths are rotated by BitmapUtils before resizing to MAX_PIC_W and rounding the
	 * corners; the drawable bounds match the final bitmap so the span takes exactly its size.
	 */
	public BlogImageSpan getImgSpan(Bitmap bitmap, String source) {
		BlogImageSpan imgSpan = null;
		if (bitmap == null) {
			imgSpan = null;
		}
		else {
			if (!StringUtil.isNetworkUrl(source)) {
				bitmap = BitmapUtils.getRotateBitmap(bitmap, source);
			}
			bitmap = BitmapUtils.getResizeBitmap(bitmap, MAX_PIC_W);
			bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 0, 5, 5, getContext());
			BitmapDrawable bmDrawable = new BitmapDrawable(bitmap);
			bmDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			imgSpan = new BlogImageSpan(bmDrawable, source, ImageSpan.ALIGN_BASELINE);
			imgSpan.setOnImageSpanClickListener(new ImageSpanClickListener());
		}
		return imgSpan;
	}

	/**
	 * filterPosition is replaced on each call so it holds the range of the last clicked image;
	 * starting through the fragment sends the result to the fragment rather than to the activity.
	 */
	public void showFilterActivity(String imageUri, int st, int en) {
		if (mEditor.get() != null) {
			Intent intent = QzoneIntent.newIntent(mEditor.get(), 10);
			intent.putExtra("IMAGE_URI", imageUri);
			filterPosition = new HashMap<String, Integer>();
			filterPosition.put("st", st);
			filterPosition.put("en", en);
			getFragment().startActivityForResult(intent, EditorConstant.REQUEST_PHOTO_FILTER);
		}
	}

	/**
	 * Nothing is started once the activity has been released.
	 */
	public void openLink(String link, int st, int en) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(link));
		if (mEditor.get() != null) {
			mEditor.get().startActivity(i);
		}
	}

	// Keeps the selection bounds from landing inside a span.
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		Boolean isExist = (getText() != null && mFragment != null);
		if (selStart >= 0 && selEnd >= selStart && isExist) {
			int len = getText().length();
			Boolean isMoving = false;
			// Loops one and two shrink a non-empty selection until neither end is at a span; loop
			// three pushes both ends forward. E.g. a caret at 5 with span positions 5 and 6 moves
			// to 7,7. The resulting setSelection re-enters this method, which then finds nothing
			// to move.
			while (selStart < selEnd && getFragment().isPositionAtSpan(selStart)) {
				selStart++;
				isMoving = true;
			}
			while (selStart < selEnd && getFragment().isPositionAtSpan(selEnd)) {
				selEnd--;
				isMoving = true;
			}
			while (len > 0 && selStart < len && getFragment().isPositionAtSpan(selStart)) {
				selStart++;
				selEnd++;
				isMoving = true;
			}

			if (isMoving) {
				setSelection(selStart, selEnd);
			}
		}
	}

	/**
	 * Static, so it reaches the editor only through mRichEditText; a span not attached to that
	 * editor's text yields -1 for start and end.
	 */
	private static class ImageSpanClickListener implements BlogImageSpan.OnImageSpanClickListener {
		@Override
		public void onImageSpanClick(View widget, BlogImageSpan mBlogImageSpan) {
			int st = mRichEditText.get().getEditableText().getSpanStart(mBlogImageSpan);
			int en = mRichEditText.get().getEditableText().getSpanEnd(mBlogImageSpan);
			mRichEditText.get().showFilterActivity(mBlogImageSpan.getSource(), st, en);
		}
	}

	/**
	 * The link opens only when the span is attached, i.e. start at least 0 and end past 0.
	 */
	public static class LinkSpanClickListener implements BlogImageSpan.OnImageSpanClickListener {
		@Override
		public void onImageSpanClick(View widget, BlogImageSpan mBlogImageSpan) {
			int st = mRichEditText.get().getEditableText().getSpanStart(mBlogImageSpan);
			int en = mRichEditText.get().getEditableText().getSpanEnd(mBlogImageSpan);
			if (st >= 0 && en > 0) {
				mRichEditText.get().openLink(mBlogImageSpan.getSource(), st, en);
			}
		}
	}

	/**
	 * Inner class, so it reads the editor's listener and fragment directly; ed is what the parse
	 * commands receive.
	 */
	public class EditTextWatcher implements TextWatcher {
		private RichEditText ed;

		public EditTextWatcher(RichEditText editor) {
			ed = editor;
		}

		/**
		 * A draft save is requested after every change while a fragment is set.
		 */
		public void afterTextChanged(Editable s) {
			if (getFragment() != null) {
				getFragment().saveDraft(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * count > 0 means characters were inserted in [start, start+count); pure deletions only
		 * update the count listener.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null) {
				if (mTextCountChangeListener != null) {
					mTextCountChangeListener.OnTextCountChanged(s.length());
				}
				if (count > 0) {
					Iterator<Map.Entry<String, ParseCommand>> t = getIterator();
					if (t.hasNext()) {
						// Only the first command is called directly; it receives the iterator,
						// already past itself, with the editor and the inserted range.
						Map.Entry<String, ParseCommand> e = t.next();
						if (e.getValue() != null && getFragment() != null) {
							e.getValue().handle(t, getFragment().globalContext,
									ed, start, count);
						}
					}
				}
			}
		}
	}

	/**
	 * A fresh iterator on each call, over the live map entries.
	 */
	public Iterator<Map.Entry<String, ParseCommand>> getIterator() {
		return mParseController.entrySet().iterator();
	}
}
