package com.ixdebex.main.GeneralViews;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.itemviews.AlarmEditScreen;
import com.ixdebex.main.itemviews.Prescriptions;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixdebex.main.itemviews.Prescriptions.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDrugsListFragmentTest {

    @Test
    public void alarmListTogglesVibrationAndOpensAPrescriptionForEditing() throws Exception {
        Prescriptions.logIn();
        Store.Rx rx = add("Ibuprofen", 0, 8, 0, 20, 0);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.ALARMS);
        shadowOf(drawer.getMainLooper()).idle();

        ListView list = (ListView) drawer.findViewById(R.id.rx_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ibuprofen", ((TextView) row.findViewById(R.id.rx_med_name)).getText().toString());

        row.findViewById(R.id.checkbox_vibra).performClick();
        assertFalse(new AlarmDBHelper(drawer).getAlarmsRx((long) rx.id).get(0).isVibra);

        row.findViewById(R.id.edit_rx_button).performClick();
        Intent edit = shadowOf(drawer).getNextStartedActivity();
        assertEquals(AlarmEditScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(rx.id, edit.getLongExtra("RX_ID", 0));
    }
}
