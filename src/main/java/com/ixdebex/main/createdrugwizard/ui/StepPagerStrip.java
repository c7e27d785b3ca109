/*
 * Draws one bar per wizard step across the view's width and turns a touch's x position into a step
 * index. The owner sets the page count and the current page, and each setter triggers a redraw. A
 * down touch is reported to the listener as a step index that is always kept within range.
 */
package com.ixdebex.main.createdrugwizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdebex.main.R;

/**
 * A row of step marks above the wizard's pager: steps done and the current one in the accent
 * colour, the rest grey. A tap on a mark asks the listener for that step.
 */
public class StepPagerStrip extends View {
    private int mPageCount;
    private int mCurrentPage;
    private OnPageSelectedListener mOnPageSelectedListener;
    private Paint mDonePaint = new Paint();
    private Paint mNextPaint = new Paint();

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDonePaint.setColor(getResources().getColor(R.color.poket_accent));
        mNextPaint.setColor(getResources().getColor(R.color.poket_text_secondary));
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    private float tabWidth() {
        // With a width of 300 px and 3 pages, each tab is 100 px wide; with zero pages the result
        // is 0 rather than a division by zero.
        return mPageCount == 0 ? 0 : (float) getWidth() / mPageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = tabWidth();
        // Leaves a tenth of the tab empty on each side, so a 100 px tab draws its bar from 10 to
        // 90.
        float gap = width / 10;
        for (int i = 0; i < mPageCount; i++) {
            // The current step and every step before it use the accent paint.
            canvas.drawRect(i * width + gap, 0, (i + 1) * width - gap, getHeight(),
                    i <= mCurrentPage ? mDonePaint : mNextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mOnPageSelectedListener != null
                && mPageCount > 0) {
            // An x of 250 over 100 px tabs gives step 2. The clamp keeps a touch at or past the
            // right edge on the last step, and mPageCount > 0 is checked above.
            int position = (int) (event.getX() / tabWidth());
            mOnPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(mPageCount - 1, position)));
        }
        // Only the down event is used, so the strip does not need the rest of the gesture,
        // whatever the base result is.
        return super.onTouchEvent(event);
    }
}
