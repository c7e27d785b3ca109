/*
 * Shows a drag handle and a bubble, built in code, on the right of a RecyclerView. The field
 * height, set in onSizeChanged, is used for both directions of the mapping. When the list scrolls,
 * its offset within its scroll range becomes a y between 0 and height for setPosition. When the
 * handle is dragged, the touch y becomes a share of the item count for scrollList. While the
 * handle is selected during a drag, list scroll callbacks are ignored so the handle follows the
 * finger. setRecyclerView must run before any drag, because scrollList reads recyclerView
 * directly.
 */
package com.ixdebex.main.mdesign.scrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.interfaces.BubbleTextGetter;

/**
 * A handle along the right edge of a RecyclerView: dragging it scrolls the list to the same
 * share of its length, and a bubble beside it shows the adapter's BubbleTextGetter text for the
 * row reached. Scrolling the list moves the handle along.
 */
public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    /**
     * This view's height in pixels, 0 until the first layout; setPosition and scrollList treat 0
     * as having no room.
     */
    private int height;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The children are moved with setY, and turning clipping off keeps them drawn where they
        // are moved to.
        setClipChildren(false);
        float dp = getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setBackgroundColor(getResources().getColor(R.color.poket_primary));
        bubble.setTextColor(getResources().getColor(R.color.poket_text_white));
        bubble.setTextSize(32);
        bubble.setGravity(Gravity.CENTER);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams((int) (64 * dp), (int) (64 * dp)));
        handle = new View(context);
        handle.setBackgroundColor(getResources().getColor(R.color.poket_accent));
        addView(handle, new LayoutParams((int) (8 * dp), (int) (48 * dp)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // A selected handle means a drag is moving the list, so this callback must not
                // move the handle again.
                if (handle.isSelected()) {
                    return;
                }
                // With scroll range 2000 and extent 500, range is 1500; offset 750 with height
                // 1000 gives y 500, halfway. A list that fits on screen has range 0 and puts the
                // handle at the top.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setPosition(range > 0 ? height * rv.computeVerticalScrollOffset() / (float) range : 0);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the handle's strip takes touches; the rest reaches the list below.
                if (event.getX() < handle.getX()) {
                    return false;
                }
                handle.setSelected(true);
            // ACTION_DOWN has no break, so a press inside the strip falls through and moves the
            // handle and the list at once.
            case MotionEvent.ACTION_MOVE:
                setPosition(event.getY());
                scrollList(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                // The bubble is shown only while dragging.
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setPosition(float y) {
        // The share is clamped to 0..1: y 1200 with height 1000 gives 1, and a negative y gives 0.
        float share = height == 0 ? 0 : Math.max(0, Math.min(1, y / height));
        // The top of the handle moves from 0 to height minus its own height, so the handle stays
        // fully inside the view.
        handle.setY(share * (height - handle.getHeight()));
        bubble.setY(share * (height - bubble.getHeight()));
    }

    private void scrollList(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0 || height == 0) {
            return;
        }
        // With height 1000 and 50 items, y 500 gives position 25. y 1000 gives 50, which is
        // clamped to 49.
        int position = Math.max(0, Math.min(count - 1, (int) (y / height * count)));
        recyclerView.scrollToPosition(position);
        // The bubble appears only when the adapter implements BubbleTextGetter; otherwise it stays
        // invisible.
        if (adapter instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
            bubble.setVisibility(VISIBLE);
        }
    }
}
