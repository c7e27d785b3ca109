package com.ixdebex.main.showcase.showcaseview;

/**
 * Told when a tip is shown, starts hiding and has hidden.
 */
public interface OnShowcaseEventListener {
    void onShowcaseViewHide(ShowcaseView showcaseView);

    void onShowcaseViewDidHide(ShowcaseView showcaseView);

    void onShowcaseViewShow(ShowcaseView showcaseView);
}
