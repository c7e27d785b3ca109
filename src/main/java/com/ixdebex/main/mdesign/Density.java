/*
 * Converts density-independent pixels to device pixels using the context's display metrics,
 * rounding to the nearest pixel; 10 dp at density 1.5 gives 15.
 */
package com.ixdebex.main.mdesign;

import android.content.Context;
import android.util.TypedValue;

class Density {
    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return Math.round(px);
    }

}
