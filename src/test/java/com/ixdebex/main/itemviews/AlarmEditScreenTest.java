package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TimePicker;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.ixdebex.main.itemviews.Prescriptions.add;
import static com.ixdebex.main.itemviews.Prescriptions.server;
import static com.ixdebex.main.itemviews.Prescriptions.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmEditScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmDBHelper db = new AlarmDBHelper(context);

    @Before
    public void logIn() throws Exception {
        Prescriptions.logIn();
    }

    private AlarmEditScreen open(Store.Rx rx) throws Exception {
        Intent intent = new Intent(context, AlarmEditScreen.class).putExtra("RX_ID", (long) rx.id);
        final AlarmEditScreen screen = Robolectric.buildActivity(AlarmEditScreen.class, intent).setup().get();
        until(() -> screen.findViewById(R.id.scrollView2).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void addsADoseToAnOnDatePrescription() throws Exception {
        final Store.Rx rx = add("Amoxicillin", 2, 8, 0);
        AlarmEditScreen screen = open(rx);
        screen.findViewById(R.id.dsg_add).performClick();
        click(dialog(), R.id.hour_plus);
        click(dialog(), R.id.input_alarm_taken_btn_ok);

        // the new local row takes the id of the alarm time the server added
        until(() -> rx.date.times.size() == 2 && db.getAlarmsRx((long) rx.id).get(1).remoteRxId == rx.date.times.get(1).id);
        assertEquals("09:00:00", rx.date.times.get(1).time);
        assertEquals(9, db.getAlarmsRx((long) rx.id).get(1).timeHour);
    }
}
