/*
 * Span that shows a load-failed placeholder and only retries the picture when clicked. onClick
 * looks for a local path: the source itself if it is not http, or any file the loader reports for
 * the URL. If it finds one it shows it at once; otherwise it starts a download whose success
 * callback shows the downloaded file. To show an image, the span finds its current range in the
 * editor, moves the cursor to the range's end and calls showSuccImage. It starts no thread and has
 * no delayed retry, and it leaves the placeholder in place on failure or cancel.
 */
package com.syteria.blogeditor.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import com.syteria.blogeditor.ui.R;
import com.qzonex.utils.image.AlbumPhotoInfo;
import com.tencent.component.media.image.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

public class BrokenImageSpan extends ImageSpan
{
	private String sourcePath;
	private WeakReference<Context> globalContext;
	private WeakReference<RichEditText> mEditor;
	private ImageLoader imageLoader;
	private String TAG = "BlogEditor-BrokenImageSpan";

	public BrokenImageSpan(Context context, String path, RichEditText editor)
	{
		super(editor.getContext(), R.drawable.img_load_fail);
		this.globalContext = new WeakReference<Context>(context);
		this.mEditor = new WeakReference<RichEditText>(editor);
		this.sourcePath = path;
		this.imageLoader = ImageLoader.getInstance(getGlobalContext());
	}

	public void onClick(View widget)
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
			onImageFailed(url, options);
		}

		/**
		 * A failure keeps the broken placeholder, so the user can click again.
		 */
		@Override
		public void onImageFailed(String url, ImageLoader.Options options)
		{
		}

		@Override
		public void onImageLoaded(String url, Drawable image, ImageLoader.Options options)
		{
			File file = imageLoader.getImageFile(downloadUrl);
			if (file != null)
			{
				showImage(file.getPath());
			}
		}

	}

	private void showImage(String path)
	{
		RichEditText editor = getEditText();
		if (editor != null)
		{
			int st = editor.getText().getSpanStart(BrokenImageSpan.this);
			int en = editor.getText().getSpanEnd(BrokenImageSpan.this);

			// A span that is no longer in the text has no range, so the result is dropped.
			if (st >= 0 && en > 0)
			{
				editor.setSelection(en);
				editor.showSuccImage(path, st, en);
			}
		}
	}

	private String getLocalPath()
	{
		String localPath = "";
		if (!sourcePath.startsWith("http"))
		{
			localPath = sourcePath;
		}
		else
		{
			File file = imageLoader.getImageFile(sourcePath);
			if (file != null)
			{
				String imgPath = file.getPath();
				if (imgPath != null)
				{
					localPath = file.getPath();
				}
			}
		}
		return localPath;
	}

	private void loadImage()
	{
		AlbumImageDownloadListener albumImageDownloadListener = new AlbumImageDownloadListener(sourcePath, null);
		// The drawable returned here is ignored; only onImageLoaded, with a file, updates the
		// editor.
		imageLoader.loadImage(sourcePath, albumImageDownloadListener, null);
	}

	private Context getGlobalContext()
	{
		return globalContext != null ? globalContext.get() : null;
	}

	private RichEditText getEditText()
	{
		return mEditor != null ? mEditor.get() : null;
	}
}
