/*
 * Replays a recorded analysis as an attestation and checks the resulting list and form. convert
 * runs the shared SectionsAndExitTest helpers in order (start, record, export, open the latest
 * archive) and then taps the converter, so each test begins on an Activity_Selection holding the
 * attestation rows. The fuel row chosen decides between the gas and the liquid attestation.
 * position, tap, setPicker and ok act on that adapter and on the latest dialog, each click
 * followed by host.pump so the looper settles before the next assertion. The form tests go on into
 * Activity_Attestation through openForm, row and enterPowerAndServiceDate.
 */
package com.torbevia.ligazmobile;

import static com.torbevia.ligazmobile.SectionsAndExitTest.exportPdf;
import static com.torbevia.ligazmobile.SectionsAndExitTest.openLatestArchive;
import static com.torbevia.ligazmobile.SectionsAndExitTest.recordCombustion;
import static com.torbevia.ligazmobile.SectionsAndExitTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.torbevia.data.Channel;
import com.torbevia.customui.DecimalPickerDialogEval;
import com.torbevia.data.Liste_Type_Intervention_Kigaz;
import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.host.Host;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An archived combustion analysis turned into an attestation on a French phone, then filled in
 * (J20).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class AttestationTest {
    /**
     * Each test gets its own Host and Analyzer, and tearDown closes both so nothing carries over
     * to the next test.
     */
    final Host host = new Host();
    final Analyzer analyzer = new Analyzer();
    /**
     * This is the same application object the code under test uses, so the assertions read its
     * infoIntervention directly.
     */
    final LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    /** An analysis with the fuel of that row, saved, replayed from the archives and converted. */
    SelectionListAdapter convert(int fuelRow) throws Exception {
        // This is the same sequence as the other test classes: a running analyzer, a combustion on
        // fuelRow, a PDF export named C1, then the newest archive replayed.
        start(host, analyzer, app);
        recordCombustion(host, app, fuelRow);
        exportPdf(host, "C1");
        openLatestArchive(host);
        View converter = host.current().findViewById(R.id.AttestationConverterButtonMesureActivity);
        // performClick would still fire on a hidden view, so this visibility check is what proves
        // the converter is offered on a replayed archive.
        assertEquals(View.VISIBLE, converter.getVisibility());
        converter.performClick();
        host.pump();
        // The wait lasts up to 5 s for both the screen change and a filled list. More than 20 rows
        // means the attestation rows have loaded, not just an empty adapter.
        assertTrue(host.waitFor(() -> host.current() instanceof Activity_Selection
                && ((Activity_Selection) host.current()).mGenericListAdapter.getCount() > 20, 5000));
        return ((Activity_Selection) host.current()).mGenericListAdapter;
    }

    /**
     * Rows are found by item id with a linear scan, since positions depend on the list's content.
     * An absent id fails the test with that id in the message.
     */
    static int position(SelectionListAdapter rows, int id) {
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getGenericItem(i).getItemID() == id)
                return i;
        throw new AssertionError("no row " + id);
    }

    /** A tap on the row with that id, as the list shows it. */
    void tap(SelectionListAdapter rows, int id) {
        // The ListView is passed as parent so the row is inflated as it would be inside the list.
        // Clicking the returned view runs the row's own click handler, not the list's item
        // listener.
        ListView list = host.current().findViewById(R.id.listViewChoices);
        rows.getView(position(rows, id), null, list).performClick();
        host.pump();
    }

    /**
     * The value goes straight to setValue, and NumberPicker adjusts an out-of-range value instead
     * of failing.
     */
    static void setPicker(AlertDialog dialog, int picker, int index) {
        ((NumberPicker) dialog.findViewById(picker)).setValue(index);
    }

    /**
     * It presses OK on whichever dialog is most recent, so it must be called right after the
     * dialog to confirm has appeared.
     */
    static void ok(Host host) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    @Test
    public void gasAnalysisBecomesAnAttestationThatIsFilledIn() throws Exception {
        SelectionListAdapter rows = convert(0);
        // Fuel row 0 gives the gas attestation type, while row 2 in the liquid tests gives the
        // liquid one.
        assertEquals(Liste_Type_Intervention_Kigaz.Attestation_Gaz, app.infoIntervention.getTypeIntervention());

        // A control point and a recommendation toggled
        assertFalse(rows.getGenericItem(position(rows, 5002)).isItemChecked());
        // The assertions around each tap show that the row starts unchecked and that a single tap
        // checks it.
        tap(rows, 5002);
        assertTrue(rows.getGenericItem(position(rows, 5002)).isItemChecked());
        assertFalse(rows.getGenericItem(position(rows, 5202)).isItemChecked());
        tap(rows, 5202);
        assertTrue(rows.getGenericItem(position(rows, 5202)).isItemChecked());

        // The last measure (ambient CO), the only one open to editing; the ambient temperature before it is the analysis's
        int co = position(rows, 5100) - 2;
        assertTrue(rows.getGenericItem(co).IsMutable());
        assertFalse(rows.getGenericItem(co - 1).IsMutable());
        Channel ambient = app.infoIntervention.GetCombustionAnalysis().getVoiesIntervention().stream()
                .filter(c -> c.getChName().equals("TAmbiante")).findFirst().get();
        // The temperature row shows the TAmbiante channel's last value as text, so any change in
        // that formatting breaks this equality.
        assertEquals(ambient.GetLastValueAsString(), rows.getGenericItem(co - 1).getItemVal());
        tap(rows, rows.getGenericItem(co).getItemID());
        // Only the integer picker is set to 12, so the 0.01 tolerance below requires the decimal
        // part to stay at 0.
        setPicker((AlertDialog) ShadowDialog.getLatestDialog(), R.id.numberPickerEntiers, 12);
        ok(host);
        assertEquals(12f, Float.parseFloat(rows.getGenericItem(position(rows, 5100) - 2).getItemVal()), 0.01f);

        // The efficiency evaluation: reference and evaluation; opened again and confirmed as it is, both stay
        tap(rows, 5100);
        // The evaluation dialog has a reference picker and an evaluation split into integer and
        // decimal pickers: 95 and 3 give 95.3, and the reference 90 has no decimal.
        AlertDialog evaluation = (AlertDialog) ShadowDialog.getLatestDialog();
        setPicker(evaluation, R.id.numberPickerEntiers, 90);
        setPicker(evaluation, R.id.numberPickerEntiersEval, 95);
        setPicker(evaluation, R.id.numberPickerDecimalesEval, 3);
        ok(host);
        // The first round checks the values just entered. The second checks them after one reopen
        // confirmed with OK, which must not reset or round reference 90 or evaluation 95.3.
        for (int opened = 0; opened < 2; opened++) {
            assertEquals(90f, Float.parseFloat(rows.getGenericItem(position(rows, 5100)).getItemRefSub()), 0.01f);
            assertEquals(95.3f, Float.parseFloat(rows.getGenericItem(position(rows, 5100)).getItemEvalSub()), 0.01f);
            tap(rows, 5100);
            ok(host);
        }
    }

    @Test
    public void liquidNozzleRowFollowsItsSwitch() throws Exception {
        // Fuel row 2 gives a liquid attestation, which carries the nozzle row 5005.
        SelectionListAdapter rows = convert(2);
        assertEquals(Liste_Type_Intervention_Kigaz.Attestation_Liquide, app.infoIntervention.getTypeIntervention());

        // A pressure entered with the switch left off: the point stays unchecked
        tap(rows, 5005);
        AlertDialog nozzle = (AlertDialog) ShadowDialog.getLatestDialog();
        // The switch starts off. Entering 9 still stores the nozzle pressure on infoIntervention
        // but leaves the row unchecked, so the pressure and the checked state are kept apart.
        assertFalse(((Switch) nozzle.findViewById(R.id.switchActivated)).isChecked());
        setPicker(nozzle, R.id.numberPickerEntiers, 9);
        ok(host);
        assertEquals(9f, app.infoIntervention.getPressionGicleur(), 0.01f);
        assertFalse(rows.getGenericItem(position(rows, 5005)).isItemChecked());

        // Switched on: checked
        tap(rows, 5005);
        ((Switch) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.switchActivated)).setChecked(true);
        ok(host);
        // Only turning the switch on, then confirming, checks the row.
        assertTrue(rows.getGenericItem(position(rows, 5005)).isItemChecked());
    }

    /** The list shows a row in the view of another as it scrolls: a measure kept from the analysis stays closed to editing there. */
    @Test
    public void measureKeptFromTheAnalysisStaysClosedInAReusedView() throws Exception {
        SelectionListAdapter rows = convert(0);
        ListView list = host.current().findViewById(R.id.listViewChoices);
        int co = position(rows, 5100) - 2;
        // The mutable CO row is inflated first, giving a view whose click opens the editor.
        // Reusing it as convertView for the temperature row must replace that behaviour.
        View view = rows.getView(co, null, list);
        // This clears the dialog record, so the null below means the click opened nothing rather
        // than that no earlier dialog existed.
        ShadowDialog.reset();
        rows.getView(co - 1, view, list).performClick();
        host.pump();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The attestation form of the intervention on screen, as just converted (editable) or as saved. */
    void openForm(boolean converted) {
        // The boolean extra selects the mode: true opens the form as just converted, false as
        // saved.
        host.current().startActivity(new Intent(host.current(), Activity_Attestation.class).putExtra("AttestationAsked", converted));
        host.pump();
        assertTrue(host.current() instanceof Activity_Attestation);
    }

    /** The form's row that shows that label. */
    View row(int form, String label) {
        // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, so the
        // exact-equality filter drops longer labels. With no exact match, get() throws
        // NoSuchElementException.
        ArrayList<View> found = new ArrayList<>();
        host.current().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        View v = found.stream().filter(t -> ((TextView) t).getText().toString().equals(label)).findFirst().get();
        // The loop climbs from the label to the ancestor whose parent is the form container, which
        // is the form's direct child holding the label and its value widgets.
        while (((View) v.getParent()).getId() != form)
            v = (View) v.getParent();
        return v;
    }

    /** The boiler's power typed in and its service date picked, which the efficiency is computed from. */
    void enterPowerAndServiceDate(int form, String power) {
        ((EditText) row(form, "Puissance nominale (kW)").findViewById(R.id.FreeTextValue)).setText(power);
        // The date is opened through the row's nomUnite view, whose click shows a
        // DatePickerDialog.
        row(form, "Date de mise en service").findViewById(R.id.nomUnite).performClick();
        host.pump();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 0 here means January.
        picker.updateDate(2020, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    /** An efficiency entered in the picker shown, kept in that channel when the form opens again as saved. */
    void keepsTheEfficiencyEnteredOnceSaved(AlertDialog efficiency, int channel) {
        // Only the integer picker is set, so the stored value is 88 plus whatever decimal the
        // picker already held, hence the tolerance of 1.
        setPicker(efficiency, R.id.numberPickerEntiersEval, 88);
        ok(host);
        // The value read from the given channel is compared after reopening as saved with a tight
        // tolerance, so the saved form must keep what was entered and not recompute it from power
        // and date.
        float entered = app.infoIntervention.getVoiesIntervention().get(channel).GetLastValue();
        assertEquals(88f, entered, 1f);
        openForm(false);
        assertEquals(entered, app.infoIntervention.getVoiesIntervention().get(channel).GetLastValue(), 0.001f);
    }

    @Test
    public void liquidFormEfficiencyPickerStartsFromTheComputedValueAndTheSavedFormKeepsWhatWasEntered() throws Exception {
        convert(2);
        openForm(true);
        enterPowerAndServiceDate(R.id.liquidAttContainer, "24");
        // The expected efficiency is 91 + log10(power): for 24 kW that is 91 + 1.380 = 92.38,
        // written to channel 9 once power and service date are entered.
        float computed = (float) (91 + Math.log10(24));
        assertEquals(computed, app.infoIntervention.getVoiesIntervention().get(9).GetLastValue(), 0.01f);

        // The picker starts from the computed values, shown with a decimal comma
        row(R.id.liquidAttContainer, "Rendement").performClick();
        host.pump();
        DecimalPickerDialogEval efficiency = (DecimalPickerDialogEval) ShadowDialog.getLatestDialog();
        // The picker holds one decimal, so 92.38 shows as 92.4 and the 0.06 tolerance absorbs that
        // rounding. Both the evaluation and the reference parts start from the computed value.
        assertEquals(computed, efficiency.getFloatValueEval(), 0.06f);
        assertEquals(computed, efficiency.getFloatValue(), 0.06f);
        keepsTheEfficiencyEnteredOnceSaved(efficiency, 9);
    }

    @Test
    public void gasFormEfficiencyIsComputedFromAPowerWithDecimalsAndTheSavedFormKeepsWhatWasEntered() throws Exception {
        convert(0);
        openForm(true);
        // The power is typed with a decimal point under the French locale and must still parse,
        // giving 91 + log10(24.5) ≈ 92.39 in channel 7.
        enterPowerAndServiceDate(R.id.gazAttContainer, "24.5");
        assertEquals(91 + Math.log10(24.5), app.infoIntervention.getVoiesIntervention().get(7).GetLastValue(), 0.01);

        row(R.id.gazAttContainer, "Rendement").performClick();
        host.pump();
        DecimalPickerDialogEval efficiency = (DecimalPickerDialogEval) ShadowDialog.getLatestDialog();
        // Only the evaluation part is checked here, with the same rounding tolerance as the liquid
        // test.
        assertEquals(91 + Math.log10(24.5), efficiency.getFloatValueEval(), 0.06);
        keepsTheEfficiencyEnteredOnceSaved(efficiency, 7);
    }
}
