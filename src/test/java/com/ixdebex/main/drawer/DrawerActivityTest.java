package com.ixdebex.main.drawer;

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

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    private ArrayList<String> drawerFor(String roleId) throws Exception {
        AppStart.server();
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", roleId, "device");
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ListView list = (ListView) drawer.findViewById(R.id.drawer_list);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((DrawerItem) list.getAdapter().getItem(i)).getTextPrimary());
        }
        return names;
    }

    @Test
    public void patientAndCaregiverGetTheirRolesItems() throws Exception {
        assertEquals("[Home, Drug database, Calendar, History, Messages, Appointments, Medicines]", drawerFor("1").toString());
        assertEquals("[Home, People, Calendar, Drug database, History, Messages, Appointments, Medicines]", drawerFor("2").toString());
    }
}
