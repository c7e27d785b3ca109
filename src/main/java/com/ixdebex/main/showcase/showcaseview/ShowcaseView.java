/*
 * Wraps the library ShowcaseView behind the app's own types. Builder passes each setting on to the
 * library builder. build stores the library view in a wrapper that was created with the Builder.
 * Listener callbacks registered before build therefore already refer to the same wrapper. Every
 * instance method only forwards to that library view. view is set only in build, so an instance
 * made any other way has a null view.
 */
package com.ixdebex.main.showcase.showcaseview;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.ixdebex.main.showcase.showcaseview.targets.ViewTarget;

/**
 * A tip drawn over the activity: a dimmed screen with the target view cut out, a title, a text
 * and a close button. The drawing and touch handling are handed on to the served showcaseview
 * library.
 */
public class ShowcaseView implements ShowcaseViewApi {
    /**
     * The library view; set once, by Builder.build.
     */
    private com.github.amlcurran.showcaseview.ShowcaseView view;

    public static class Builder {
        private final com.github.amlcurran.showcaseview.ShowcaseView.Builder builder;
        /**
         * Created up front so the listener adapter can capture it before build runs.
         */
        private final ShowcaseView showcaseView = new ShowcaseView();

        public Builder(Activity activity, boolean useNewStyle) {
            builder = new com.github.amlcurran.showcaseview.ShowcaseView.Builder(activity, useNewStyle);
        }

        public Builder setTarget(ViewTarget target) {
            builder.setTarget(target.getTarget());
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setStyle(int theme) {
            builder.setStyle(theme);
            return this;
        }

        public Builder setShowcaseEventListener(final OnShowcaseEventListener listener) {
            // Each library callback hands the app listener this wrapper, not the library view.
            // listener must not be null, because it is only dereferenced when a tip event fires.
            builder.setShowcaseEventListener(new com.github.amlcurran.showcaseview.SimpleShowcaseEventListener() {
                @Override
                public void onShowcaseViewHide(com.github.amlcurran.showcaseview.ShowcaseView view) {
                    listener.onShowcaseViewHide(showcaseView);
                }

                @Override
                public void onShowcaseViewDidHide(com.github.amlcurran.showcaseview.ShowcaseView view) {
                    listener.onShowcaseViewDidHide(showcaseView);
                }

                @Override
                public void onShowcaseViewShow(com.github.amlcurran.showcaseview.ShowcaseView view) {
                    listener.onShowcaseViewShow(showcaseView);
                }
            });
            return this;
        }

        public ShowcaseView build() {
            // Fills the wrapper made with this Builder, so calling build again gives the same
            // wrapper holding the newest library view.
            showcaseView.view = builder.build();
            return showcaseView;
        }
    }

    @Override
    public void setContentTitle(CharSequence title) {
        view.setContentTitle(title);
    }

    @Override
    public void setContentText(CharSequence text) {
        view.setContentText(text);
    }

    @Override
    public void hide() {
        view.hide();
    }

    @Override
    public void show() {
        view.show();
    }

    @Override
    public void setStyle(int theme) {
        view.setStyle(theme);
    }

    @Override
    public void setButtonPosition(RelativeLayout.LayoutParams layoutParams) {
        view.setButtonPosition(layoutParams);
    }

    /**
     * Not part of ShowcaseViewApi, so it can be reached only through this class.
     */
    public void setButtonText(CharSequence text) {
        view.setButtonText(text);
    }

    @Override
    public boolean isShowing() {
        return view.isShowing();
    }

    @Override
    public void setHideOnTouchOutside(boolean hideOnTouchOutside) {
        view.setHideOnTouchOutside(hideOnTouchOutside);
    }

    @Override
    public void setBlocksTouches(boolean blocksTouches) {
        view.setBlocksTouches(blocksTouches);
    }
}
