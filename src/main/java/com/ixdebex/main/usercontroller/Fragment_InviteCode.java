/*
 * A fragment that inflates the invite layout and offers a connectivity check; it also declares a
 * public extras key that nothing in this class reads.
 */
package com.ixdebex.main.usercontroller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdebex.main.R;

public class Fragment_InviteCode extends Fragment {

    public static final String EXTRAS_ENDLESS_MODE = "EXTRAS_ENDLESS_MODE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.final_activity_invite, container, false);
        return rootView;
    }


    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null and the result is false; the
        // fragment must be attached, because getActivity supplies the system service.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


}
