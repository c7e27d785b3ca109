/*
 * Robolectric tests that drive the drug screens end to end: searching the drawer's drug list,
 * opening a drug page from a scanned EAN-13 barcode, checking an interaction between two drugs,
 * starting the alarm wizard, sending a pharmacy report and looking up an EAN by name. A barcode is
 * fed in by drawing it into a synthetic camera frame and handing that frame to the camera's
 * preview callback. installDrugDatabase runs before every test. Tests that need a server start one
 * through AppStart.server(), and waitFor pumps the main looper while background work finishes.
 */
package com.ixdebex.main.itemviews;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.ixdebex.main.AppStart;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.camera.CameraPreview;
import com.ixdebex.main.camera.ScannerActivity;
import com.ixdebex.main.createdrugwizard.CreateAlarmWizard;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.splashscreen.SplashScreen;
import com.ixdebex.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrugInfoTest {
    /**
     * Test EAN for the ibuprofen entry; the page and scanner tests expect the name "Ibuprofen" for
     * it.
     */
    static final String IBUPROFEN_EAN = "2900200000030";

    @Before
    public void installDrugDatabase() throws Exception {
        // Sets up the splash screen before every test and waits, through
        // AppStart.nextStartedActivity with 10000, for the activity it starts next; the returned
        // intent is dropped, since only what happened on the way there is wanted.
        AppStart.nextStartedActivity(Robolectric.buildActivity(SplashScreen.class).setup().get(), 10000);
    }

    /** A 640x480 NV21 preview frame whose luminance plane shows the EAN-13 barcode. */
    static byte[] frame(String ean) {
        // The matrix is asked for at 400x120; the loops below take its actual size from getWidth
        // and getHeight.
        BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 120);
        // NV21 size: a full 640x480 luminance plane (307200 bytes) followed by chroma at half
        // that, 460800 bytes in all.
        byte[] data = new byte[640 * 480 * 3 / 2];
        // 0xFF makes the whole luminance plane white, so only the bars written below are dark; the
        // chroma half is filled as well, but the code is drawn only into the first 640*480 bytes.
        Arrays.fill(data, (byte) 0xFF);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) data[(180 + y) * 640 + 120 + x] = 0;
        return data;
    }

    /** Starts the scanner, lets its preview surface come up and shows the camera one frame. */
    static ScannerActivity scan(Intent intent, String ean) {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        // The preview view is taken as the first child of the cameraPreview frame and cast to
        // CameraPreview.
        CameraPreview preview = (CameraPreview) ((FrameLayout) scanner.findViewById(R.id.cameraPreview)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // The surface callbacks are called by hand, created and then changed to the 640x480 size
        // that frame() builds, so the preview is set up before a frame is delivered.
        preview.surfaceCreated(holder);
        preview.surfaceChanged(holder, 0, 640, 480);
        // The scanner's camera is read from its private mCamera field so its shadow can deliver
        // the frame as if the hardware had produced it.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(ean));
        // Gives the main looper 100 ms so the scanner can act on the frame before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return scanner;
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 100 ms looper time plus a 20 ms real sleep, so background threads
        // also get time: about 10 s of looper time before giving up.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checks once more, so a condition still false after the last round fails the test instead
        // of returning silently.
        assertTrue(condition.call());
    }

    @Test
    public void homeMenuSearchesTheListAndOpensADrugsPage() throws Exception {
        AppStart.server();
        // The session must exist before DrawerActivity is built; the tests here all use user id
        // "7".
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        final DrawerActivity list = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The floating menu's own button is private, so it is fetched by reflection from the menu
        // view and clicked.
        ReflectionHelpers.<View>getField(list.findViewById(R.id.menu), "mMenuButton").performClick();
        // A full second of looper time lets the menu open, so fab4 is visible when checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View listButton = list.findViewById(R.id.fab4);
        assertEquals(View.VISIBLE, listButton.getVisibility());
        listButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        // Expands the search action so its SearchView exists; setQuery with false changes the text
        // without submitting, and the list is expected to filter as the text changes.
        menu.performIdentifierAction(R.id.menu_search, 0);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("amox", false);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // The filtered list must hold exactly two matches for "amox"; position 1 below is the
        // second of them.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // RecyclerView creates view holders only on layout, so without measuring and laying out at
        // 720x1280, findViewHolderForAdapterPosition would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits up to 5000 for the intent the row click starts, then launches that drug page.
        Intent next = AppStart.nextStartedActivity(list, 5000);
        final Activity page = AppStart.launch(next);
        // The page loads its data in the background; the loader being hidden marks it as done.
        waitFor(() -> page.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("Amoxicillin + Clavulanic acid", ((TextView) page.findViewById(R.id.dv_name)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.dv_sub_ac)).getText().toString().contains("Clavulan"));
        assertTrue(((TextView) page.findViewById(R.id.dv_dosagges)).getText().toString().contains("film-coated"));
    }

    @Test
    public void scannedBarcodeOpensItsDrug() throws Exception {
        // No AppStart.server() call here; the page must find the drug's name without one.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // startSC with a null view starts the scanner; its intent is taken from the drawer's
        // started activities and passed to scan().
        drawer.startSC(null);
        ScannerActivity scanner = scan(shadowOf(drawer).getNextStartedActivity(), IBUPROFEN_EAN);
        // A known code makes the scanner start DrugView and finish itself.
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DrugView.class.getName(), next.getComponent().getClassName());
        assertTrue(scanner.isFinishing());
        Activity view = AppStart.launch(next);
        assertEquals("Ibuprofen", ((TextView) view.findViewById(R.id.dv_name)).getText().toString());
    }

    static final String WARFARIN_EAN = "2900700000134";

    /** DrugView as the scanner opens it, for a known EAN. */
    static Activity drugPage(String ean) throws Exception {
        // Opens DrugView straight from an intent carrying the EAN under DRUG_EAN, without
        // scanning.
        return AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), DrugView.class).putExtra("DRUG_EAN", ean));
    }

    /** Taps the page's interaction button, scans the second drug and hands the scanner's answer back. */
    static void interactionWith(Activity page, String ean) {
        page.findViewById(R.id.fab1).performClick();
        // fab1 starts the scanner for a result; the recorded request is reused so the result is
        // matched to it.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        ScannerActivity scanner = scan(request, ean);
        // The scanner's result code and intent are passed back to the page, as onActivityResult
        // would deliver them.
        shadowOf(page).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void interactionWithScannedDrugShowsServersAnswer() throws Exception {
        AppStart.server();
        // CAMERA is granted before the page's scan button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        interactionWith(drugPage(WARFARIN_EAN), IBUPROFEN_EAN);
        // The answer is the most recent dialog; the expected names list the page's drug first,
        // then the scanned one.
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) answer.findViewById(R.id.SeverityDescription)).getText().toString().contains("bleeding"));
        assertEquals("Warfarin sodium, Ibuprofen", ((TextView) answer.findViewById(R.id.substances_interaction)).getText().toString());
    }

    @Test
    public void addOpensTheWizardWithThisDrug() throws Exception {
        AppStart.server();
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("7", "anna", "1", "device");
        // A local user row matching session id "7" is stored before the page opens the wizard.
        LocalUserModel anna = new LocalUserModel();
        anna.UserId = "7";
        anna.Name = "Anna";
        new AlarmDBHelper(RuntimeEnvironment.getApplication()).createUserLocal(anna);
        Activity page = drugPage(IBUPROFEN_EAN);
        page.findViewById(R.id.fab2).performClick();
        Intent wizard = shadowOf(page).getNextStartedActivity();
        // The wizard must come up with the page's drug already filled in.
        assertEquals("Ibuprofen", ((CreateAlarmWizard) AppStart.launch(wizard)).getDrugName());
    }

    @Test
    public void pharmacySendsTheReport() throws Exception {
        final ApiServer server = AppStart.server();
        // fab3 sends the report; waitFor polls the server's stored reports until one message names
        // the drug.
        drugPage(IBUPROFEN_EAN).findViewById(R.id.fab3).performClick();
        waitFor(() -> server.store.reports.stream().anyMatch(r -> r.get("msg").contains("Ibuprofen")));
    }

    @Test
    public void unknownCodeOffersScanAgainOrTheListAndTheSameDrugChecksNothing() throws Exception {
        // An empty intent starts the scanner on its own, not for a result, with a code the test
        // treats as unknown.
        ScannerActivity scanner = scan(new Intent(), "5901234123457");
        // For an unknown code the scan-again button is shown; pressing it hides the button and
        // opens the offer dialog.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.btn_scan).getVisibility());
        scanner.findViewById(R.id.btn_scan).performClick();
        assertEquals(View.GONE, scanner.findViewById(R.id.btn_scan).getVisibility());
        Dialog offer = ShadowDialog.getLatestDialog();
        // Declining the offer through the SweetAlert dialog's cancel button finishes the scanner.
        offer.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(scanner.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Counts the dialogs shown so far; scanning the page's own drug must add none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        interactionWith(drugPage(IBUPROFEN_EAN), IBUPROFEN_EAN);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interactionCheckWithoutServerShowsNoAnswer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity page = drugPage(WARFARIN_EAN);
        int dialogs = ShadowDialog.getShownDialogs().size();
        String api = System.getProperty(Urls.SERVER_PROPERTY);
        System.setProperty(Urls.SERVER_PROPERTY, "http://127.0.0.1:1/");
        try {
            interactionWith(page, IBUPROFEN_EAN);
        } finally {
            System.setProperty(Urls.SERVER_PROPERTY, api);
        }
        // No answer dialog is added; the page shows its poket_text_error toast instead.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(page.getString(R.string.poket_text_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eanCodeOfANamedDrugIsReadWhole() {
        Context app = RuntimeEnvironment.getApplication();
        // The 13-digit code must come back whole, not cut short.
        assertEquals("2900100000017", new DrugDatabase(app, new SessionManager(app).databaseSelector()).getEanFromName("Paracetamol"));
    }
}
