package com.ixdebex.main.mdesign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Letter tiles: a coloured square (or circle) with the first letter of a name, the colour picked
 * from the key, for rows that have no picture.
 */
public class LetterTitle {

    private static final int[] COLORS = {0xFF00695C, 0xFFC62828, 0xFF1565C0, 0xFF6A1B9A, 0xFFEF6C00, 0xFF2E7D32};

    public LetterTitle(Context context) {
    }

    public Bitmap getLetterTile(String displayName, String key, int width, int height, boolean round) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[Math.abs((key + displayName).hashCode()) % COLORS.length]);
        if (round) {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        } else {
            canvas.drawRect(0, 0, width, height, paint);
        }
        String letter = displayName == null || displayName.isEmpty() ? "?" : displayName.substring(0, 1).toUpperCase();
        paint.setColor(Color.WHITE);
        paint.setTextSize(height * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(letter, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
