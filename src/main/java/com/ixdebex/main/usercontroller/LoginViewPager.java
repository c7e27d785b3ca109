/*
 * Hosts the login, sign-up and reset-password fragments as three pages of a ViewPagerActivity,
 * opening on the login page. The navigation helpers switch pages by index, so they depend on the
 * order in which getViewPagerHandler adds the pages. The fragments call back into these helpers;
 * for example, the reset page returns to login after a successful request. askForRegister offers a
 * warning dialog whose confirm button leads to the sign-up page.
 */
package com.ixdebex.main.usercontroller;

import android.annotation.SuppressLint;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blunderer.materialdesignlibrary.activities.ViewPagerActivity;
import com.blunderer.materialdesignlibrary.handlers.ActionBarDefaultHandler;
import com.blunderer.materialdesignlibrary.handlers.ActionBarHandler;
import com.blunderer.materialdesignlibrary.handlers.ViewPagerHandler;
import com.ixdebex.main.R;
import com.ixdebex.main.session.SessionManager;

@SuppressLint("SdCardPath")
public class LoginViewPager extends ViewPagerActivity {

    SessionManager sm;

    @Override
    public ViewPagerHandler getViewPagerHandler() {

        sm = new SessionManager(this);
        if (sm.isLoggedIn()) {

        }


        // Page order sets the indexes used below: 0 is login, 1 is sign-up, 2 is reset.
        return new ViewPagerHandler(this)
                .addPage(getString(R.string.poket_viepager_login), new Fragment_LogIn())
                .addPage(getString(R.string.poket_viepager_create), new Fragment_SignIn())
                .addPage(getString(R.string.poket_viepager_reset), new Fragment_ResetPassword());
    }

    @Override
    public int defaultViewPagerPageSelectedPosition() {
        return 0;
    }

    public void askForRegister() {

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(getString(R.string.no_account_title));
        pDialog.setContentText(getString(R.string.no_account_description));
        pDialog.setCancelable(true);
        pDialog.setCancelText(getString(R.string.poket_text_calnce));
        pDialog.setConfirmText(getString(R.string.no_account_create_account));

        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                pDialog.dismiss();

            }
        });

        // Confirm switches to the sign-up page first, then closes the dialog.
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                goToSignup();
                pDialog.dismiss();
            }
        });
        pDialog.show();

    }

    public void goToSignup() {
        mViewPager.setCurrentItem(1);
    }

    public void goToReset(){
        mViewPager.setCurrentItem(2);
    }

    public void backToLogin(){
        mViewPager.setCurrentItem(0);
    }

    @Override
    public boolean showViewPagerIndicator() {
        // No page indicator is drawn; instead the action bar shows the current page title, as set
        // below.
        return false;
    }

    public void finishAc() {
        finish();
    }

    @Override
    public boolean replaceActionBarTitleByViewPagerPageTitle() {
        return true;
    }

    @Override
    protected ActionBarHandler getActionBarHandler() {
        return new ActionBarDefaultHandler(this);
    }


}
