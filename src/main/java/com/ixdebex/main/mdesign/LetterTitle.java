package com.ixdebex.main.mdesign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Makes a square tile with the first letter of a name on a colour picked from the key, for lists
 * of people or drugs without a picture. A missing name ("null" or empty) gets a "?".
 */
public class LetterTitle {
    private static final int[] COLORS = {0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFFEF6C00, 0xFF6A1B9A, 0xFF00838F};
    private final Context context;

    public LetterTitle(Context context) {
        this.context = context;
    }

    public Bitmap getLetterTile(String name, String key, int width, int height, boolean round) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[Math.abs(((key == null ? "" : key) + name).hashCode()) % COLORS.length]);
        if (round) {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        } else {
            canvas.drawRect(0, 0, width, height, paint);
        }
        String letter = (name == null || name.isEmpty() || name.equals("null")) ? "?" : name.substring(0, 1).toUpperCase();
        paint.setColor(Color.WHITE);
        paint.setTextSize(height * 0.6f);
        Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, 1, bounds);
        canvas.drawText(letter, (width - bounds.width()) / 2f - bounds.left, (height + bounds.height()) / 2f - bounds.bottom, paint);
        return bitmap;
    }
}
