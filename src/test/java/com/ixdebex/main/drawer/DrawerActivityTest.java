/*
 * Checks which drawer entries each role gets and which fragment each entry puts into the
 * container. drawerFor starts the test server and stores a login session with the given role id.
 * It then builds the drawer activity and clicks every adapter row in order. For each row it
 * records the item text with the simple class name of the fragment shown. screen idles the main
 * looper first, because fragment transactions are posted rather than run at once.
 */
package com.ixdebex.main.drawer;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /** Each drawer item of the role, and the screen that opens when it is picked; first the title and screen where the drawer lands. */
    private ArrayList<String> drawerFor(String roleId) throws Exception {
        AppStart.server();
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", roleId, "device");
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ListView list = (ListView) drawer.findViewById(R.id.drawer_list);
        ArrayList<String> screens = new ArrayList<>();
        // The first entry records where the drawer lands before any click. This is why each
        // expected list starts with Home twice: once for landing and once for the Home item
        // itself.
        screens.add(((Toolbar) drawer.findViewById(R.id.toolbar)).getTitle() + " " + screen(drawer));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row view is built with no recycled view and clicked at position i with id i, so
            // the click follows the adapter order.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            screens.add(((DrawerItem) list.getAdapter().getItem(i)).getTextPrimary() + " " + screen(drawer));
        }
        return screens;
    }

    private static String screen(DrawerActivity drawer) {
        shadowOf(Looper.getMainLooper()).idle();
        return drawer.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName();
    }

    @Test
    public void patientAndCaregiverGetTheirRolesItems() throws Exception {
        // Role ids 1 and 2 get the same entries, but My drugs is second for one and fourth for the
        // other, so the order is part of what is checked.
        assertEquals("[Home UserHomeView, Home UserHomeView, My drugs UserDrugListAsync, People LocalUserListView, Calendar MaterialCalendarFragment, "
                + "History DosagesFragmentForUser, Messages MessagesView, Appointments AppointmentsView, Medicines UserDrugsListFragment]",
                drawerFor("1").toString());
        assertEquals("[Home UserHomeView, Home UserHomeView, People LocalUserListView, Calendar MaterialCalendarFragment, "
                + "My drugs UserDrugListAsync, History DosagesFragmentForUser, Messages MessagesView, Appointments AppointmentsView, "
                + "Medicines UserDrugsListFragment]", drawerFor("2").toString());
    }
}
