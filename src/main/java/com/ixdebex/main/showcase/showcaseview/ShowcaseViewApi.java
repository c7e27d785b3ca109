/*
 * Public contract for a showcase overlay: title and text, showing and hiding, style and button
 * placement, and whether outside touches hide it or are blocked.
 */
package com.ixdebex.main.showcase.showcaseview;

import android.widget.RelativeLayout;

public interface ShowcaseViewApi {

  public void setContentTitle(CharSequence title);

  public void setContentText(CharSequence text);

  public void hide();

  public void show();

  public void setStyle(int theme);

  public void setButtonPosition(RelativeLayout.LayoutParams layoutParams);

  public boolean isShowing();

  public void setHideOnTouchOutside(boolean hideOnTouchOutside);

  public void setBlocksTouches(boolean blocksTouches);

}
