/*
 * Wraps the view in the library's ViewTarget once, at construction; ShowcaseView.Builder.setTarget
 * unwraps it through getTarget.
 */
package com.ixdebex.main.showcase.showcaseview.targets;

import android.view.View;

/**
 * The view a tip points at.
 */
public class ViewTarget {
    private final com.github.amlcurran.showcaseview.targets.ViewTarget target;

    public ViewTarget(View view) {
        target = new com.github.amlcurran.showcaseview.targets.ViewTarget(view);
    }

    public com.github.amlcurran.showcaseview.targets.ViewTarget getTarget() {
        return target;
    }
}
