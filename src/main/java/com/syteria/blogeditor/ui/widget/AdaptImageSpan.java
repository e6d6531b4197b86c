/*
 * Image span that shows a loading placeholder, then finds the picture at sourcePath on a
 * background thread started by its constructor. It asks the editor to swap itself for that
 * picture. runTask uses a local path if there is one: the source itself when it is not http, or an
 * existing cached file. Otherwise it starts a download whose listener reports back. Every outcome
 * ends in showImage or showFailImage. Both look up this span's current range in the editor text,
 * because the editor calls take a range rather than the span. Editor and context are held weakly,
 * so a discarded editor just ends the work.
 */
package com.syteria.blogeditor.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.syteria.blogeditor.ui.R;
import com.syteria.runtime.utils.QZLog;
import com.qzonex.utils.image.AlbumPhotoInfo;
import com.tencent.component.media.image.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdaptImageSpan extends ImageSpan
{
	private String sourcePath;
	private WeakReference<Context> globalContext;
	private WeakReference<RichEditText> mEditor;
	private ImageLoader imageLoader;
	private String TAG = "BlogEditor-AdaptImageSpan";

	public AdaptImageSpan(Context context, String path, RichEditText editor)
	{
		super(editor.getContext(), R.drawable.img_on_load);
		this.globalContext = new WeakReference<Context>(context);
		this.mEditor = new WeakReference<RichEditText>(editor);
		this.sourcePath = path;
		this.imageLoader = ImageLoader.getInstance(getGlobalContext());
		// The thread starts before PictureParse calls setImageSpan, so the span may not be in the
		// text yet when a result arrives; showImage handles that.
		Thread mThread = new Thread(new ImageThread());
		mThread.start();
	}
	private Context getGlobalContext()
	{
		return globalContext != null ? globalContext.get() : null;
	}

	private RichEditText getEditText()
	{
		return mEditor != null ? mEditor.get() : null;
	}

	public void runTask()
	{
		String localPath = getLocalPath();
		if (TextUtils.isEmpty(localPath))
		{
			loadImage();
		}
		else
		{
			showImage(localPath);
		}
	}

	private void loadImage()
	{
		imageLoader.clear(sourcePath, null);
		AlbumImageDownloadListener albumImageDownloadListener = new AlbumImageDownloadListener(sourcePath, null);
		// A drawable returned at once is shown directly; otherwise the listener's callbacks decide
		// what appears.
		Drawable drawable = imageLoader.loadImage(sourcePath, albumImageDownloadListener, null);
		if (drawable != null)
		{
			showImage(drawable);
		}
	}

	/**
	 * onImageLoadedListener
	 */
	private class AlbumImageDownloadListener implements ImageLoader.ImageLoadListener
	{
		private String downloadUrl = "";

		public AlbumImageDownloadListener(String url, AlbumPhotoInfo photoInfo)
		{
			this.downloadUrl = url;
		}

		@Override
		public void onImageProgress(String url, float progress, ImageLoader.Options options)
		{
		}

		@Override
		public void onImageCanceled(String url, ImageLoader.Options options)
		{
			// A cancelled load is treated like a failure, so the fail image replaces the
			// placeholder.
			onImageFailed(url, options);
		}

		@Override
		public void onImageFailed(String url, ImageLoader.Options options)
		{
			showFailImage();
		}

		@Override
		public void onImageLoaded(String url, Drawable image, ImageLoader.Options options)
		{
			// Prefers the file the loader keeps for the original URL. The callback's drawable is
			// used only when no file comes back, and nothing is shown if both are missing.
			File file = imageLoader.getImageFile(downloadUrl);
			if (file != null)
			{
				showImage(file.getPath());
			}
			else
			{
				QZLog.d(TAG, "onImageLoad file null");
				if (image != null)
				{
					QZLog.d(TAG, "show from drawable");
					showImage(image);
				}
			}
		}

	}

	private void showImage(String path)
	{
		RichEditText editor = getEditText();
		if (editor != null)
		{
			int st = editor.getText().getSpanStart(AdaptImageSpan.this);
			int en = editor.getText().getSpanEnd(AdaptImageSpan.this);
			// A start below 0 or an end of 0 means the span is not placed yet. The lookup is
			// retried once 1000 ms later on the editor's message queue, and the fail image follows
			// if the span is still missing.
			if (st < 0 || en <= 0)
			{
				final String fp = path;
				final AdaptImageSpan span = this;
				editor.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						int st = editor.getText().getSpanStart(span);
						int en = editor.getText().getSpanEnd(span);
						if (st >= 0 && en > 0)
						{
							editor.showSuccImage(fp, st, en);
						}
						else
						{
							showFailImage();
						}
					}
				}, 1000);
			}
			else
			{
				editor.showSuccImage(path, st, en);
			}
		}
		else
		{
			// With the editor collected, showFailImage finds no editor either, so nothing changes.
			showFailImage();
		}		
	}

	private void showImage(Drawable drawable)
	{
		RichEditText editor = getEditText();
		if (editor != null)
		{
			int st = editor.getText().getSpanStart(AdaptImageSpan.this);
			int en = editor.getText().getSpanEnd(AdaptImageSpan.this);
			if (st < 0 || en <= 0)
			{
				final AdaptImageSpan span = this;
				editor.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						int st = editor.getText().getSpanStart(span);
						int en = editor.getText().getSpanEnd(span);
						if (st >= 0 && en > 0)
						{
							QZLog.d(TAG, "imagetext on runSuc");
							editor.showSuccImage(drawable, st, en, sourcePath);
						}
						else
						{
							showFailImage();
						}
					}
				}, 1000);
			}
			else
			{
				editor.showSuccImage(drawable, st, en, sourcePath);
			}
		}
		else
		{
			showFailImage();
		}
	}

	private void showFailImage()
	{
		QZLog.d(TAG, "imagetext on fail");
		RichEditText editor = getEditText();
		if (editor != null)
		{
			int st = editor.getText().getSpanStart(AdaptImageSpan.this);
			int en = editor.getText().getSpanEnd(AdaptImageSpan.this);
			// If the span was already removed from the text, there is nothing to replace, so the
			// call is skipped.
			if (st >= 0 && en > 0)
			{
				editor.showFailImage(sourcePath, st, en);
			}
		}
	}

	private class ImageThread implements Runnable
	{

		@Override
		public void run()
		{
			runTask();
		}
	}

	private String getLocalPath()
	{
		String localPath = "";
		// Any source not starting with "http" counts as a local path. For URLs, a cached file is
		// used only if it exists on disk; otherwise "" is returned, which triggers a download.
		if (!sourcePath.startsWith("http"))
		{
			localPath = sourcePath;
		}
		else
		{
			File file = imageLoader.getImageFile(sourcePath);
			if (file != null)
			{
				if (file.exists())
				{
					localPath = file.getPath();
				}				
			}
			if (file != null)
			{
				if (!file.exists())
				{
					QZLog.d(TAG, "get file but not exist");
				}
			}
			
		}
		return localPath;
	}

}
