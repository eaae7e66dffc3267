/*
 * A Picasso transformation that draws the source through a clamped BitmapShader into a square
 * whose side is the shorter source side. A 100x80 icon becomes an 80x80 output of its top-left
 * area, with a corner radius of 80 / 5 = 16.
 */
package com.quavizo.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an app icon to a square with rounded corners.
 */
public class IconTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 5f;
        new Canvas(output).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache the result; with no parameters, one fixed string is
        // enough.
        return "IconTransform";
    }
}
