// Stand-in for heinrichreimer materialdrawer's RoundedAvatarDrawable (UI library, not served
// here): the bitmap cut to a circle.
package com.heinrichreimersoftware.materialdrawer.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedAvatarDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedAvatarDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    /** The avatar as a bitmap, cut to a circle. */
    public Bitmap getBitmap() {
        // Unlike materialdrawer, whose getBitmap returns the bitmap as given, this draws a new
        // circular copy and resets this drawable's bounds to the bitmap's size.
        Bitmap round = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        draw(new Canvas(round));
        return round;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(new android.graphics.RectF(getBounds()), paint);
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
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
