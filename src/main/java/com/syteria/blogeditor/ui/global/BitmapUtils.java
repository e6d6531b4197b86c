/*
 * Static bitmap helpers for the editor: scale down to a size limit, rotate to match EXIF
 * orientation, mask to rounded corners with a coloured border, and decode a file at reduced size.
 * Every method catches its own failures and logs them under one tag. On failure, getResizeBitmap
 * returns its input, while the other methods return null.
 */
package com.syteria.blogeditor.ui.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.TypedValue;

import com.qzonex.utils.log.QZLog;

import java.io.IOException;

public class BitmapUtils {

    public static Bitmap getResizeBitmap(Bitmap image, int reqMaxSize) {
        if (image != null) {
            int w = image.getWidth();
            int h = image.getHeight();
            int max = Math.max(w, h);
            int min = Math.min(w, h);
            Matrix matrix = new Matrix();
            // The scale is 1 when the long side already fits, otherwise reqMaxSize / max, so it
            // never enlarges.
            float scale = (float) (max > reqMaxSize ? reqMaxSize : max) / max;
            // Keeps the short side from shrinking below 50 px. Example: 4000x100 with reqMaxSize
            // 500 gives scale 0.125 and a short side of 12.5, so scale becomes 50/100 = 0.5 and w
            // becomes 500/0.5 = 1000. The source is then read over 1000x100 and comes out as
            // 500x50. If the short side is 50 or less, scale is 1 and the long side is cut to
            // reqMaxSize.
            if (scale < 1.0 && min * scale < 50) {
                scale = min > 50 ? 50.0f / min : 1.0f;
                // For a square image both branches run.
                if (max == w)
                    w = (int) (reqMaxSize / scale);
                if (max == h)
                    h = (int) (reqMaxSize / scale);
            }

            matrix.postScale(scale, scale);

            try {
                // If createBitmap throws, the unscaled input is returned.
                image = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
            } catch (Exception e) {
                QZLog.e("BlogEditor-getImageBitmap", "getResizeBitmap: ", e);
            }
        }

        return image;
    }

    public static Bitmap getRotateBitmap(Bitmap src, String path) {
        
        if (src == null) {
            return null;
        }
        
        // Stays 0 when the file has no orientation tag or cannot be read, so the copy is not
        // rotated.
        int rotate = 0;
        try {
            ExifInterface orientation = new ExifInterface(path);
            switch (orientation.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            QZLog.e("BlogEditor-getImageBitmap", "getRotateBitmap: ", e);
        }

        Matrix matrix = new Matrix();
        matrix.preRotate(rotate);
        Bitmap rotated = null;
        try {
            // Returns a new bitmap even when rotate is 0. Returns null if creation fails.
            rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (Exception e) {
            QZLog.e("BlogEditor-getImageBitmap", "getRotateBitmap create: ", e);
        }

        return rotated;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap image, int color, int corner, int width, Context context) {
        Bitmap rbitmap = null;
        
        try {
            // A null image throws here. The exception is caught, so the method returns null.
            rbitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            QZLog.e("BlogEditor-getImageBitmap", "getImageBitmap: ", e);
        }
        
        if (rbitmap != null && image != null) {
            Canvas canvas = new Canvas(rbitmap);
            // Border width and corner radius arrive in dp and are converted to pixels for the
            // current display.
            int border = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, width, context.getResources()
                            .getDisplayMetrics());
            int roundPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, corner, context.getResources()
                            .getDisplayMetrics());

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // Clears to transparent, draws an opaque rounded rectangle as a mask, then draws the
            // image with SRC_IN so only pixels inside the mask survive. The border stroke is drawn
            // last so it stays on top.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(image, rect, rect, paint);

            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        }
        return rbitmap;
    }

    public static Bitmap getImageBitmap(String path, int sampleSize) {
        Bitmap mBtp = null;
        
        BitmapFactory.Options ops = new BitmapFactory.Options();

        // only get bounds
        ops.inJustDecodeBounds = true;
        
        try {
            BitmapFactory.decodeFile(path, ops);

            // sampleSize acts as a target width. Example: outWidth 3000 and sampleSize 1000 give
            // inSampleSize 3, which the decoder rounds down to 2. A sampleSize of 0 throws, is
            // caught, and the method returns null.
            ops.inSampleSize = ops.outWidth / sampleSize;
            ops.inJustDecodeBounds = false;

            // RGB_565 uses half the memory of ARGB_8888 but keeps no alpha.
            ops.inPreferredConfig = Bitmap.Config.RGB_565;
            mBtp = BitmapFactory.decodeFile(path, ops);

        } catch (Throwable e) {
            QZLog.e("BlogEditor-getImageBitmap", "getImageBitmap: ", e);
        }

        return mBtp;
    }
}
