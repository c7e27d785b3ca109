/*
 * Package-private contract for animating showcase views: fading a view in or out over a duration
 * with start or end callbacks, and moving the showcase target to a point.
 */
package com.ixdebex.main.showcase.showcaseview;

import android.graphics.Point;
import android.view.View;

/**
 * AnimationFactory
 * Animate views in and out
 */
interface AnimationFactory {

    public interface AnimationStartListener {
        public void onAnimationStart();
    }

    public interface AnimationEndListener {
        public void onAnimationEnd();
    }

    public void fadeInView(View view, long duration, AnimationStartListener listener);

    public void fadeOutView(View view, long duration, AnimationEndListener listener);

    public void animateTargetToPoint(ShowcaseView showcaseView, Point point);

}
