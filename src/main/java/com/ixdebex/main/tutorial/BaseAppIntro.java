package com.ixdebex.main.tutorial;

import com.github.paolorotolo.appintro.AppIntro;

/**
 * The app's base for intro screens: AppIntro's pager with skip and done buttons.
 */
public abstract class BaseAppIntro extends AppIntro {
}
