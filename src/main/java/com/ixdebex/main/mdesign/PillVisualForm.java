/*
 * Builds a coloured pill image from a VisualForm. getShape looks up the shape drawable for the
 * form's Shape. gimmeColor turns a colour string into a filter that paints every pixel one flat
 * colour while keeping its alpha. Each create method draws the shape through one or two such
 * filters onto a new bitmap: one colour tints the whole shape, and two split it into a left half
 * and a right half. The two create methods differ only in the colour used when the form lists
 * none, which is white for createPillBitmap and black for createBlackPillBitmap.
 */
package com.ixdebex.main.mdesign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixdebex.main.models.DatabaseDrugModel;
import com.ixdebex.main.models.VisualForm;

public class PillVisualForm {
    /**
     * Uses white when the form has no colours. Only the first two entries of Colors are read, and
     * any later ones are ignored.
     */
    public static Bitmap createPillBitmap(VisualForm vsForm, Context context) {

        Bitmap res;
        try {
            String color1 = "#FFFFFF";
            String color2 = null;

            Bitmap pillShape;

            // The shape resource must be a BitmapDrawable; any other drawable type makes this cast
            // throw ClassCastException, which the catch below does not handle.
            Bitmap src = ((BitmapDrawable)getShape(vsForm, context)).getBitmap();
            Bitmap dest;
            Rect leftRight;
            pillShape = src;
            int weith = pillShape.getWidth();
            // A new transparent ARGB_8888 bitmap the size of the shape receives the tinted
            // drawing, so the drawable's own bitmap is only read from, never drawn onto.
            dest = Bitmap.createBitmap(weith, pillShape.getHeight(), Bitmap.Config.ARGB_8888);

            if (vsForm.Colors != null && vsForm.Colors.size() != 0) {
                if (vsForm.Colors.size() == 1) {
                    color1 = vsForm.Colors.get(0);
                } else {
                    color1 = vsForm.Colors.get(0);
                    color2 = vsForm.Colors.get(1);
                }
            }
            if (color1 != null) {
                ColorFilter colorFilter = gimmeColor(color1);
                Paint p = new Paint();
                p.setColorFilter(colorFilter);
                Canvas canvas = new Canvas(dest);
                if (color2 != null) {
                    // Two colours: left half gets the first, right half the second
                    ColorFilter colorFilter2 = gimmeColor(color2);
                    Paint p2 = new Paint();
                    p2.setColorFilter(colorFilter2);
                    // Halving uses integer division. A 101-pixel-wide shape takes columns 0 to 49
                    // from the first colour and 50 to 100 from the second, and each rectangle is
                    // both source and destination so the halves stay in place.
                    leftRight = new Rect(0, 0, weith / 2, pillShape.getHeight());
                    canvas.drawBitmap(pillShape, leftRight, leftRight, p);
                    leftRight = new Rect(weith / 2, 0, weith, pillShape.getHeight());
                    canvas.drawBitmap(pillShape, leftRight, leftRight, p2);
                } else {
                    canvas.drawBitmap(pillShape, 0, 0, p);
                }
            }
            res = dest;
        } catch (IllegalArgumentException e) {
            res = ((BitmapDrawable)getShape(vsForm, context)).getBitmap();
        }

        return res;
    }


    /**
     * Same steps as createPillBitmap, but a form without colours is painted black rather than
     * white.
     */
    public static Bitmap createBlackPillBitmap(VisualForm vsForm, Context context) {

        Bitmap res;
        try {
            String color1 = "#000000";
            String color2 = null;

            Bitmap pillShape;

            Bitmap src = ((BitmapDrawable)getShape(vsForm, context)).getBitmap();
            Bitmap dest;
            Rect leftRight;
            pillShape = src;
            int weith = pillShape.getWidth();
            dest = Bitmap.createBitmap(weith, pillShape.getHeight(), Bitmap.Config.ARGB_8888);

            if (vsForm.Colors != null && vsForm.Colors.size() != 0) {
                if (vsForm.Colors.size() == 1) {
                    color1 = vsForm.Colors.get(0);
                } else {
                    color1 = vsForm.Colors.get(0);
                    color2 = vsForm.Colors.get(1);
                }
            }
            if (color1 != null) {
                ColorFilter colorFilter = gimmeColor(color1);
                Paint p = new Paint();
                p.setColorFilter(colorFilter);
                Canvas canvas = new Canvas(dest);
                if (color2 != null) {
                    // Two colours: left half gets the first, right half the second
                    ColorFilter colorFilter2 = gimmeColor(color2);
                    Paint p2 = new Paint();
                    p2.setColorFilter(colorFilter2);
                    leftRight = new Rect(0, 0, weith / 2, pillShape.getHeight());
                    canvas.drawBitmap(pillShape, leftRight, leftRight, p);
                    leftRight = new Rect(weith / 2, 0, weith, pillShape.getHeight());
                    canvas.drawBitmap(pillShape, leftRight, leftRight, p2);
                } else {
                    canvas.drawBitmap(pillShape, 0, 0, p);
                }
            }
            res = dest;
        } catch (IllegalArgumentException e) {
            res = ((BitmapDrawable)getShape(vsForm, context)).getBitmap();
        }

        return res;
    }

    /**
     * Extracts the red and blue channels by masking and dividing: #800040 gives red 0x800000 /
     * 0xFFFF = 128 and blue 64. These become the constant offsets of the matrix's RGB rows, whose
     * multipliers are all zero. Color.parseColor throws IllegalArgumentException on an unparseable
     * string.
     */
    public static ColorFilter gimmeColor(String color) {
        int colour = Color.parseColor(color);
        int redBrightness = (colour & 0x00FF0000) / 0xFFFF;
        int greenBrightness = (colour & 0x0000FF00) / 0x00FF;
        int blueBrightness = colour & 0x000000FF;
        // Replaces RGB with the given colour, keeping the source alpha
        float[] colorMatrix = {0, 0, 0, 0, redBrightness, 0, 0, 0, 0, greenBrightness, 0, 0, 0, 0, blueBrightness, 0, 0, 0, 1, 0};
        return new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Maps the form's Shape value to a drawable resource id through DatabaseDrugModel and loads it
     * from the context's resources. Both create methods call this again in their fallback path.
     */
    public static Drawable getShape(VisualForm shapeString, Context context) {
        DatabaseDrugModel dm = new DatabaseDrugModel();
        int model = dm.getShape(shapeString.Shape);

        return context.getResources().getDrawable(model);
    }
}
