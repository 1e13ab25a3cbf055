/*
 * The transform first crops the largest centred square out of the source. It then paints that
 * square through a clamped BitmapShader as an anti-aliased circle on a new bitmap, which leaves
 * the corners empty.
 */
package com.galmebex.jinfm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to a centred circle (avatars).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For example, a 300x200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers the whole bitmap, so the
        // source is recycled only when a new bitmap was made.
        if (squared != source) {
            source.recycle();
        }

        // getConfig can return null; ARGB_8888 is the fallback and keeps an alpha channel for the
        // corners.
        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(size, size, config);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache transformed images.
        return "circle";
    }
}
