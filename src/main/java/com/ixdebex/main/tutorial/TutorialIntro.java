/*
 * Shows a nine-slide tutorial with fade transitions and localized skip and done labels, then hands
 * off to the login pager. Skip, done and getStarted all go through loadMainActivity, which starts
 * the login screen and finishes this activity, while the next and slide-change callbacks have
 * empty bodies.
 */
package com.ixdebex.main.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdebex.main.R;
import com.ixdebex.main.usercontroller.LoginViewPager;

public class TutorialIntro extends BaseAppIntro {

    @Override
    public void init(Bundle savedInstanceState) {
        addSlide(IntroSlide.newInstance(R.layout.tutorial1));
        addSlide(IntroSlide.newInstance(R.layout.tutorial2));
        addSlide(IntroSlide.newInstance(R.layout.tutorial3));
        addSlide(IntroSlide.newInstance(R.layout.tutorial4));
        addSlide(IntroSlide.newInstance(R.layout.tutorial5));
        addSlide(IntroSlide.newInstance(R.layout.tutorial6));
        addSlide(IntroSlide.newInstance(R.layout.tutorial7));
        addSlide(IntroSlide.newInstance(R.layout.tutorial8));
        addSlide(IntroSlide.newInstance(R.layout.tutorial9));
        setFadeAnimation();

        setSkipText(getString(R.string.poket_text_skip));
        setDoneText(getString(R.string.poket_text_done));
    }

    private void loadMainActivity() {
        Intent intent = new Intent(this, LoginViewPager.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing login pager on the back stack instead of
        // stacking a second copy on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the tutorial, so pressing back from the login screen does not return
        // here.
        finish();
    }

    @Override
    public void onSkipPressed() {
        loadMainActivity();
    }

    @Override
    public void onNextPressed() {

    }

    @Override
    public void onDonePressed() {
        loadMainActivity();
    }

    @Override
    public void onSlideChanged() {

    }

    public void getStarted(View v) {
        loadMainActivity();
    }

}
