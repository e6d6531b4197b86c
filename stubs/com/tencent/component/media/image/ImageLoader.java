package com.tencent.component.media.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the host's image loader: an http(s) image is downloaded on a thread of its own
 * into a cache file named after its URL, and the listener is told when it is there or when the
 * download failed; the listener is told on the main thread.
 */
public class ImageLoader {

    private static ImageLoader sInstance;

    private final File mCacheDir;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        mCacheDir = new File(context.getCacheDir(), "images");
        mCacheDir.mkdirs();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader(context);
        }
        return sInstance;
    }

    private File cacheFile(String url) {
        return new File(mCacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /** The cached file of this URL, or null when it has not been downloaded. */
    public File getImageFile(String url) {
        if (url == null) {
            return null;
        }
        File file = cacheFile(url);
        return file.isFile() ? file : null;
    }

    /** Removes this URL's cached file. */
    public void clear(String url, Options options) {
        cacheFile(url).delete();
    }

    /**
     * Returns the image at once when it is cached; otherwise downloads it and returns null, and
     * the listener hears the outcome.
     */
    public Drawable loadImage(final String url, final ImageLoadListener listener, final Options options) {
        File cached = getImageFile(url);
        if (cached != null) {
            return Drawable.createFromPath(cached.getPath());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = cacheFile(url);
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot cache " + url);
                    }
                } catch (IOException e) {
                    part.delete();
                }
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (file.isFile()) {
                                listener.onImageLoaded(url, Drawable.createFromPath(file.getPath()), options);
                            } else {
                                listener.onImageFailed(url, options);
                            }
                        }
                    });
                }
            }
        }).start();
        return null;
    }

    public interface ImageLoadListener {
        void onImageLoaded(String url, Drawable image, Options options);

        void onImageProgress(String url, float progress, Options options);

        void onImageFailed(String url, Options options);

        void onImageCanceled(String url, Options options);
    }

    public static class Options {
    }
}
