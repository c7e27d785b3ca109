/*
 * Wraps a bitmap as a Drawable that is stretched to whatever bounds its host gives it. Its
 * intrinsic size is the bitmap's pixel size. When the form has at least one colour, the first one
 * becomes an SRC_IN filter, which keeps the icon's alpha shape and replaces its colours.
 * setColorFilter replaces that tint later, and setAlpha changes the same paint.
 */
package com.ixdebex.main.mdesign.visualformdrawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.ixdebex.main.models.VisualForm;

/**
 * Draws a pharmaceutical form icon, tinted in the first colour of the drug's visual form when it
 * has one; with no visual form the icon is drawn as it is.
 */
public class VisualFormDrawer extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public VisualFormDrawer(Bitmap bitmap, VisualForm form) {
        this.bitmap = bitmap;
        if (form != null && form.Colors != null && form.Colors.size() != 0) {
            // Color.parseColor throws IllegalArgumentException on a string it can't read, so such
            // a colour makes the constructor fail.
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(form.Colors.get(0)), PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rectangle takes the whole bitmap and scales it into the bounds;
        // FILTER_BITMAP_FLAG smooths that scaling.
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT because the icon can have transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
