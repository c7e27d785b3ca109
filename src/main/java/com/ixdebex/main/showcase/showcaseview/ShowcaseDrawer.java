/*
 * Package-private contract for colours, drawing into an offscreen bitmap at a point and scale,
 * copying a bitmap to a canvas, erasing, and reporting size and blocked radius.
 */
package com.ixdebex.main.showcase.showcaseview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Drawing API implemented by all drawing strategies
 */
interface ShowcaseDrawer {
    void setShowcaseColour(int color);
    void setBackgroundColour(int backgroundColor);
    void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier);
    void drawToCanvas(Canvas canvas, Bitmap bitmap);
    void erase(Bitmap bitmap);
    int getShowcaseWidth();
    int getShowcaseHeight();
    float getBlockedRadius();
}
