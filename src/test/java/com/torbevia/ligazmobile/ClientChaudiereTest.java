/*
 * Checks that the customer and boiler form, opened from the options menu of a replayed archive,
 * either discards or saves what is typed. The saved values must then feed the attestation and the
 * CSV copied to the clipboard. openForm and pickDate wrap the menu and date-dialog steps. The test
 * runs a cancel first, then a full entry, then quitting.
 */
package com.torbevia.ligazmobile;

import static com.torbevia.ligazmobile.SectionsAndExitTest.answer;
import static com.torbevia.ligazmobile.SectionsAndExitTest.exportPdf;
import static com.torbevia.ligazmobile.SectionsAndExitTest.openLatestArchive;
import static com.torbevia.ligazmobile.SectionsAndExitTest.recordCombustion;
import static com.torbevia.ligazmobile.SectionsAndExitTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.torbevia.data.Fuel;
import com.torbevia.data.Liste_Type_Intervention_Kigaz;
import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.host.Host;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The customer and boiler form of a measurement (J19), on a replayed archive. */
@RunWith(RobolectricTestRunner.class)
public class ClientChaudiereTest {
    final Host host = new Host();
    final Analyzer analyzer = new Analyzer();
    final LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    /**
     * Calling both create and prepare on a RoboMenu does what the system does before showing a
     * menu, so the visibility check below reflects onPrepareOptionsMenu.
     */
    Activity openForm() {
        RoboMenu menu = new RoboMenu(host.current());
        host.current().onCreateOptionsMenu(menu);
        host.current().onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_client).isVisible());
        shadowOf(host.current()).clickMenuItem(R.id.menu_client);
        // Running the host for 300 ms lets the new activity start before it is returned.
        host.run(300);
        return host.current();
    }

    /**
     * updateDate takes a zero-based month, so callers pass one less than the calendar month they
     * mean.
     */
    void pickDate(Activity form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        host.pump();
        // The picker confirmed is the latest dialog, so the click on field must be what opened it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    @Test
    public void whatIsEnteredReachesTheAttestationAndItsExport() throws Exception {
        start(host, analyzer, app);
        recordCombustion(host, app, 0);
        exportPdf(host, "F1");
        openLatestArchive(host);

        // Cancel leaves the intervention as it was (the replay, kept out of the history, gave way
        // to the form: back on the archive list)
        Activity form = openForm();
        assertTrue(form instanceof Activity_ClientChaudiere);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ButtonsClientChaudiere).getVisibility());
        ((EditText) form.findViewById(R.id.editNomClient)).setText("Abandon");
        form.findViewById(R.id.button_cancel_step).performClick();
        host.pump();
        // The typed name never reached infosClient, so cancelling discarded the edit.
        assertNotEquals("Abandon", app.infosClient.getCustomerNom());

        // The archive is tapped again from the list to get back to a replay before reopening the
        // form.
        SectionsAndExitTest.tapRow(host, 0);
        form = openForm();
        ((EditText) form.findViewById(R.id.editNomClient)).setText("Martin");
        ((EditText) form.findViewById(R.id.editMarqueChaudiere)).setText("Calora");
        pickDate(form, R.id.editServiceChaudiere, 2024, 2, 15);
        pickDate(form, R.id.editEntretienChaudiere, 2024, 3, 10);
        // The service date is picked twice and the later pick (month index 4) is the one saved,
        // read back below as month 05. The maintenance pick (index 3) reads back as 04.
        pickDate(form, R.id.editServiceChaudiere, 2024, 4, 20);
        pickDate(form, R.id.editRamonageChaudiere, 2024, 5, 1);
        // The erase button empties the sweep field at once, and the saved value asserted below is
        // what an empty field turns into.
        form.findViewById(R.id.BtnEffacerRamonageChaudiere).performClick();
        assertEquals("", ((EditText) form.findViewById(R.id.editRamonageChaudiere)).getText().toString());
        Spinner evacuation = form.findViewById(R.id.spinnerEvacuationChaudiere);
        // The evacuation spinner starts at position 1, and moving it to 0 is exported below as
        // true.
        assertEquals(1, evacuation.getSelectedItemPosition());
        evacuation.setSelection(0);
        Spinner fuels = form.findViewById(R.id.spinnerCombustibleChaudiere);
        // The fuel is chosen by name. The loop does not stop at a match, so the last entry with
        // that name would be kept. The attestation type below follows this liquid fuel, not the
        // fuel recorded.
        for (int i = 0; i < fuels.getCount(); i++)
            if (((Fuel) fuels.getItemAtPosition(i)).getFuelName().equals("Fioul domestique"))
                fuels.setSelection(i);
        // Not quitting keeps the form as it is
        shadowOf(form).clickMenuItem(R.id.menu_quit);
        host.pump();
        // Answering no to the quit prompt leaves the form on screen with its entries.
        answer(host, false);
        assertEquals(form, host.current());
        form.findViewById(R.id.button_valid_step).performClick();
        host.pump();

        // The attestation of the boiler's fuel, editable, with what was entered
        assertTrue(host.current() instanceof Activity_Selection);
        assertTrue(host.waitFor(() -> ((Activity_Selection) host.current()).mGenericListAdapter.getCount() > 20, 5000));
        SelectionListAdapter rows = ((Activity_Selection) host.current()).mGenericListAdapter;
        // Row 5002 is editable, so the attestation opens in its editable mode rather than as
        // saved.
        assertTrue(rows.getGenericItem(AttestationTest.position(rows, 5002)).IsMutable());
        assertEquals(Liste_Type_Intervention_Kigaz.Attestation_Liquide, app.infoIntervention.getTypeIntervention());
        // Locale.ROOT keeps the date format independent of the device locale.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        assertEquals("2024-05-20", day.format(app.infoIntervention.getChaudiereIntervention().getBoilerDateService()));
        assertEquals("2024-04-10", day.format(app.infoIntervention.getChaudiereIntervention().getBoilerDateEntretien()));
        assertEquals("1960-01-01", day.format(app.infoIntervention.getChaudiereIntervention().getBoilerDateRamonage()));

        shadowOf(host.current()).clickMenuItem(R.id.menu_export);
        host.pump();
        AlertDialog export = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) export.findViewById(R.id.radiobutton_copie_csv)).setChecked(true);
        answer(host, true);
        // Copy-as-CSV leaves its text on the system clipboard. Each assertion below prints the
        // whole text if it fails.
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(app.getString(R.string.txt_nom) + ": Martin "));
        assertTrue(copied, copied.contains(app.getString(R.string.txt_marqueChaudiere) + ": Calora;"));
        assertTrue(copied, copied.contains(app.getString(R.string.txt_combustibleChaudiere) + ": Fioul domestique;"));
        assertTrue(copied, copied.contains(app.getString(R.string.txt_evacuationChaudiere) + ": true;"));

        // Back on the form, quitting closes it with the app's other screens (which the host
        // leaves to the system) and drops the analyzer
        host.back();
        // back leaves the attestation and returns to the form, which stayed underneath.
        assertEquals(form, host.current());
        shadowOf(form).clickMenuItem(R.id.menu_quit);
        host.pump();
        answer(host, true);
        // Confirming the quit destroys the form and leaves the analyzer connection flag false.
        assertTrue(form.isDestroyed());
        assertFalse(app.gattCallBack.appareilConnected);
    }
}
