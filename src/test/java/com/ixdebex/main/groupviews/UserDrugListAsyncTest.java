/*
 * Drives the drugs screen of the drawer against the test prescription store and checks what each
 * list row shows. Each test logs in, adds two prescriptions through Prescriptions.add, loads the
 * DRUGS fragment and polls until the header progress bar is gone. Rows are read only after that
 * point, once the load has ended. The second test passes an already built row back into getView as
 * convertView. A recycled row must then be rebound for its new position.
 */
package com.ixdebex.main.groupviews;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.itemviews.AlarmEditScreen;
import com.ixdebex.main.itemviews.Prescriptions;
import com.ixdebex.main.settings.DrugCustomHelper;
import com.ixdebex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixdebex.main.itemviews.Prescriptions.add;
import static com.ixdebex.main.itemviews.Prescriptions.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDrugListAsyncTest {

    @Test
    public void listsThePrescriptionsWithTheirDosesAndOpensOneForEditing() throws Exception {
        Prescriptions.logIn();
        // The trailing hour and minute pairs are the doses, 8:00 and 20:00 here, which is why this
        // row's grid later holds two cells.
        Store.Rx warfarin = add("Warfarin", "13", 0, 8, 0, 20, 0);
        // A single 9:30 dose, so this row's grid holds one cell.
        add("Amoxicillin", String.valueOf(DrugCustomHelper.PLDrug), 2, 9, 30);
        final DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.DRUGS);
        until(() -> drawer.findViewById(R.id.pbHeaderProgress) != null && drawer.findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);

        ListView list = (ListView) drawer.findViewById(R.id.rx_list);
        // Two prescriptions give three rows, so the adapter holds one row beyond the
        // prescriptions.
        assertEquals(2 + 1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Warfarin", ((TextView) row.findViewById(R.id.rx_header)).getText().toString());
        assertEquals("Warfarin sodium", ((TextView) row.findViewById(R.id.rx_ac)).getText().toString());
        assertEquals("10 days left", ((TextView) row.findViewById(R.id.rx_occ)).getText().toString());
        assertEquals(2, ((GridView) row.findViewById(R.id.gridView1)).getAdapter().getCount());
        View shift = list.getAdapter().getView(1, null, list);
        assertEquals("Amoxicillin", ((TextView) shift.findViewById(R.id.rx_header)).getText().toString());
        assertEquals("Brak informacji", ((TextView) shift.findViewById(R.id.rx_ac)).getText().toString());
        assertEquals(1, ((GridView) shift.findViewById(R.id.gridView1)).getAdapter().getCount());

        // A view inside the row carries the prescription id as its view id. Clicking it must start
        // AlarmEditScreen with that id as the long extra RX_ID.
        row.findViewById(warfarin.id).performClick();
        Intent edit = shadowOf(drawer).getNextStartedActivity();
        assertEquals(AlarmEditScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(warfarin.id, edit.getLongExtra("RX_ID", 0));
    }

    @Test
    public void aReusedRowShowsItsOwnPrescription() throws Exception {
        Prescriptions.logIn();
        add("Warfarin", "13", 0, 8, 0, 20, 0);
        Store.Rx amoxicillin = add("Amoxicillin", String.valueOf(DrugCustomHelper.PLDrug), 2, 9, 30);
        final DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.loadFragment(DrawerActivity.DRUGS);
        until(() -> drawer.findViewById(R.id.pbHeaderProgress) != null && drawer.findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);

        ListView list = (ListView) drawer.findViewById(R.id.rx_list);
        // Row 0's view is handed in as convertView for position 1, so the header, grid and click
        // target must all be rebound to Amoxicillin rather than keep Warfarin's values.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("Amoxicillin", ((TextView) row.findViewById(R.id.rx_header)).getText().toString());
        assertEquals(1, ((GridView) row.findViewById(R.id.gridView1)).getAdapter().getCount());
        row.findViewById(amoxicillin.id).performClick();
        assertEquals(amoxicillin.id, shadowOf(drawer).getNextStartedActivity().getLongExtra("RX_ID", 0));

        // The Amoxicillin-bound view is now reused for Warfarin. The day icons must show again and
        // the shift text must be hidden, so visibility set for one kind of prescription must not
        // carry over to the other.
        row = list.getAdapter().getView(0, row, list);
        assertEquals("Warfarin", ((TextView) row.findViewById(R.id.rx_header)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.day_icons).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.shift_text_lay).getVisibility());
    }
}
