/*
 * Tests the allergy picker screen. A seeded drug database and a logged-in user come first.
 * Substances are then picked as chips in a NachoTextView and saved through the toolbar menu and a
 * confirmation dialog. They are read back both from AlarmDBHelper and through AllergyDetector.
 * pick feeds the adapter's filter by hand and polls the main looper until the first suggestion
 * starts with the typed prefix. Filtering does not finish at once, and picking earlier would take
 * a stale item.
 */
package com.ixdebex.main.itemviews;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.Chip;
import com.ixdebex.library.models.ActiveSubstancesModel;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.database.StarterDb;
import com.ixdebex.main.helpers.AllergyDetector;
import com.ixdebex.main.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllergiesPickerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInWithDrugDatabase() throws Exception {
        // get() blocks until StarterDb has run, so the drug database exists before any picker
        // opens; the callback does nothing here.
        new StarterDb(app, "us", () -> { }).execute().get();
        // The session user id 7 is the id later used by stored() and by AllergyDetector.
        new SessionManager(app).createLoginSession("7", "anna", "1", "device");
    }

    private AllergiesPicker open() {
        return Robolectric.buildActivity(AllergiesPicker.class).setup().get();
    }

    /** Types the start of a name and picks the first suggestion, as from the drop-down. */
    private static void pick(NachoTextView nacho, String typed) throws Exception {
        Editable text = nacho.getText();
        text.append(typed);
        nacho.setSelection(text.length());
        ((Filterable) nacho.getAdapter()).getFilter().filter(typed);
        // The loop stops after 100 rounds of about 20 ms, roughly two seconds. If no match has
        // appeared by then, the click below takes item 0 as it stands.
        for (int i = 0; i < 100 && !((ActiveSubstancesModel) nacho.getAdapter().getItem(0)).ActiveSubstance.startsWith(typed); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The item listener is called directly with row 0's adapter id, as a tap on the drop-down
        // would.
        nacho.getOnItemClickListener().onItemClick(null, null, 0, nacho.getAdapter().getItemId(0));
    }

    private static List<String> chips(NachoTextView nacho) {
        List<String> names = new ArrayList<>();
        for (Chip chip : nacho.getAllChips()) {
            names.add(((ActiveSubstancesModel) chip.getData()).ActiveSubstance);
        }
        return names;
    }

    private static void save(AllergiesPicker picker) {
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        // Saving asks for confirmation, and the picker must be finishing once confirm_button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(picker.isFinishing());
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        List<ActiveSubstancesModel> allergies = new AlarmDBHelper(app).getAllergiesForUserId("7");
        // A null result is read as no stored allergies.
        for (ActiveSubstancesModel model : allergies == null ? new ArrayList<ActiveSubstancesModel>() : allergies) {
            // Stored ids are turned back into names through the drug database, so the comparison
            // is by substance name in the order AlarmDBHelper returns.
            names.add(new DrugDatabase(app, "us").getActiveSubstanceToString(model.ActiveSubstanceId, model.SubstanceType));
        }
        return names;
    }

    @Test
    public void switchOnAddTwoSaveWarnsThenRemoveOne() throws Exception {
        AllergiesPicker picker = open();
        ((Switch) picker.findViewById(R.id.switchForActionBar)).performClick();
        assertTrue(new SessionManager(app).getAllergyInfo());
        assertEquals(picker.getString(R.string.poket_allergies_hint_long_description),
                ((TextView) picker.findViewById(R.id.txt_allergy_desc)).getText().toString());
        NachoTextView nacho = (NachoTextView) picker.findViewById(R.id.nacho_text_view);
        pick(nacho, "Ibu");
        pick(nacho, "Diaz");
        assertEquals(Arrays.asList("Ibuprofen", "Diazepam"), chips(nacho));
        save(picker);
        assertEquals(Arrays.asList("Ibuprofen", "Diazepam"), stored());

        // a drug holding one of them now warns (Ibuprofen, drug 2), one without does not (Paracetamol, drug 1)
        DrugDatabase drugs = new DrugDatabase(app, "us");
        // The detector returns only the names that overlap the stored allergies, so Ibuprofen
        // comes back and Diazepam does not.
        assertEquals(Arrays.asList("Ibuprofen"), new AllergyDetector().AllergyDetectorActiveSubstance(app, drugs.getActiveSubstances(2), "7"));
        assertTrue(new AllergyDetector().AllergyDetectorActiveSubstance(app, drugs.getActiveSubstances(1), "7").isEmpty());

        picker = open();
        nacho = (NachoTextView) picker.findViewById(R.id.nacho_text_view);
        assertEquals(Arrays.asList("Ibuprofen", "Diazepam"), chips(nacho));
        Chip ibuprofen = nacho.getAllChips().get(0);
        // Deletes the last character of the Ibuprofen chip's span, as a backspace would, which
        // must remove the whole chip and leave Diazepam.
        nacho.getText().delete(nacho.getText().getSpanEnd(ibuprofen) - 1, nacho.getText().getSpanEnd(ibuprofen));
        assertEquals(Arrays.asList("Diazepam"), chips(nacho));
        save(picker);
        assertEquals(Arrays.asList("Diazepam"), stored());
    }

    @Test
    public void leavingWithUnsavedChipAsks() throws Exception {
        // Allergy info is turned on in the session directly rather than through the switch.
        new SessionManager(app).updateAllergyInfo(true);
        AllergiesPicker picker = open();
        pick((NachoTextView) picker.findViewById(R.id.nacho_text_view), "Ome");
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Back with an unsaved chip keeps the activity open and shows the exit-without-saving
        // dialog instead.
        assertFalse(picker.isFinishing());
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
        assertEquals(picker.getString(R.string.poket_exit_without_saving_title), title.getText().toString());
    }
}
