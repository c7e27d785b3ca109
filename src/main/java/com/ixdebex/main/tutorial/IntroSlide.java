/*
 * newInstance stores the layout resource id in the fragment's arguments, and onCreateView inflates
 * that id. Because the id lives in the arguments rather than a field, the system can recreate the
 * fragment with the same page. An instance made with the plain constructor has no arguments, so
 * onCreateView would fail.
 */
package com.ixdebex.main.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One tutorial page showing the given layout.
 */
public class IntroSlide extends Fragment {
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    public static Fragment newInstance(int layoutResId) {
        IntroSlide slide = new IntroSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_RES_ID), container, false);
    }
}
