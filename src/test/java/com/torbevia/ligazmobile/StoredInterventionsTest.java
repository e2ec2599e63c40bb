/*
 * Opens records stored in the analyzer stub's data file through the footer's Interventions part
 * and checks what each list shows. The @Before launches with the remembered analyzer, taps the
 * Interventions button and waits for the first list to finish loading. Tests then walk down the
 * lists with open, which taps a row, waits for a new screen and for its progress dialog to go;
 * back walks up the same way. Each list is read with rows as one string per row, built from its
 * visible texts in child order, with checkboxes marked "[x] " or "[ ] ".
 */
package com.torbevia.ligazmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbevia.customui.DecimalPickerDialog;
import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J16-J18: what the analyzer stores (stubs/analyzer/data/analyzer.properties), from the footer's Interventions part. */
@RunWith(RobolectricTestRunner.class)
public class StoredInterventionsTest {
    private final Host host = new Host();
    private final Analyzer analyzer = new Analyzer();

    @Before
    public void interventionsPart() throws Exception {
        StartTest.rememberAnalyzer(host, analyzer);
        host.launch();
        host.run(2500);
        Activity analyzers = host.current();
        analyzers.findViewById(R.id.button_interventions).performClick();
        // The result is not asserted here; loaded then casts the current screen to
        // Activity_Selection and waits, so a screen that never changed fails there.
        host.waitFor(() -> host.current() != analyzers, 5000);
        loaded();
    }

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    @Test
    public void browsesCustomersTheirBoilersAndTheirInterventions() {
        // the counter each list shows while it fills, from the list's start on
        List<String> counter = new ArrayList<>();
        // Registered before any list opens, so each screen started from here on gets a watcher on
        // txt_numelem and counter collects every text that count shows, across all those screens.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity screen) {
                ((TextView) screen.findViewById(R.id.txt_numelem)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    public void afterTextChanged(Editable s) {
                        counter.add(s.toString());
                    }
                });
            }
            public void onActivityCreated(Activity screen, Bundle state) {}
            public void onActivityResumed(Activity screen) {}
            public void onActivityPaused(Activity screen) {}
            public void onActivityStopped(Activity screen) {}
            public void onActivitySaveInstanceState(Activity screen, Bundle state) {}
            public void onActivityDestroyed(Activity screen) {}
        });
        open(0);
        assertEquals(Arrays.asList(" Durand", " Moreau"), rows());
        // Only the customers list has started since registration: the count reads (1/2) and (2/2)
        // as its two rows fill, then is emptied once loading ends.
        assertEquals(Arrays.asList("(1/2)", "(2/2)", ""), counter);

        open(0);
        assertEquals(Arrays.asList("Fioul 30", "Murale 24"), rows());

        Activity interventions = open(1);
        assertEquals(Arrays.asList("(I9045600101) Analyse 12/01/2024 09:30",
                "(I9045600102) Attestation 12/01/2024 10:05",
                "(I9045600103) Groupe 13/01/2024 14:00",
                "(I9045600104) Visite Non effectuée"), rows());
        // One icon per intervention type, compared through the resource id the shadow records for
        // each drawable.
        int[] icons = {R.drawable.combustion, R.drawable.att_gaz, R.drawable.groupes_mesure, R.drawable.temperature};
        for (int i = 0; i < icons.length; i++)
            assertEquals(icons[i], shadowOf(((ImageView) row(interventions, i).findViewById(R.id.generic_item_logo))
                    .getDrawable()).getCreatedFromResId());

        // one not done has no date: a tap opens nothing
        ListView list = interventions.findViewById(R.id.listViewChoices);
        // Row 3 has no date; after two seconds of host time the same screen must still be current.
        list.performItemClick(row(interventions, 3), 3, 3);
        host.run(2000);
        assertEquals(interventions, host.current());
    }

    @Test
    public void opensAStoredAnalysis() {
        // Each number is a row position on the list the tap before it opened.
        open(0, 0, 1, 0); // analyzer, Durand, Murale 24, Analyse
        List<String> rows = rows();
        // channel.128.*: names, units and decimals of the combustion measure
        List<String> shown = Arrays.asList("O2 \\d\\.\\d %", "CO \\d+ ppm", "CO2 \\d+\\.\\d %", "TFumees \\d+\\.\\d °C",
                "TAmbiante \\d+\\.\\d °C", "Pertes \\d+\\.\\d %", "Rendement \\d+\\.\\d %", "Lambda \\d\\.\\d\\d",
                "COref \\d+ ppm", "TRosee \\d+\\.\\d °C", "Tirage -\\d+\\.\\d Pa");
        // Eleven rows, each matching its pattern in order: name, a value with its number of
        // decimals, then its unit.
        assertEquals(shown.size(), rows.size());
        for (int i = 0; i < shown.size(); i++)
            assertTrue(rows.get(i), rows.get(i).matches(shown.get(i)));
        // the analyzer's efficiency is 100 less its losses: each value sits in its own row
        assertEquals(100.0, value(rows.get(5)) + value(rows.get(6)), 0.11);
    }

    @Test
    public void opensAProcedureWithTwoCyclesPerStep() {
        Activity procedure = open(0, 1, 0, 1); // analyzer, Moreau, Pellet 18, Procedure (procedure.2.*)
        List<String> rows = rows();
        // Ten rows: the title of step 1, its two flue temperature cycles, the title of step 2,
        // then two cycles of T1, T2 and DeltaT.
        assertEquals(10, rows.size());
        assertEquals("1 . Température des fumées", rows.get(0));
        assertEquals("2 . Départ / retour", rows.get(3));
        assertTrue(rows.get(1).matches("TFumees \\d+\\.\\d °C") && rows.get(2).startsWith("TFumees "));
        for (int cycle = 0; cycle < 2; cycle++) {
            // Cycle 0 takes rows 4 to 6, cycle 1 rows 7 to 9; the end index is exclusive.
            List<String> t = rows.subList(4 + 3 * cycle, 7 + 3 * cycle);
            assertTrue(t.get(0).startsWith("T1 ") && t.get(1).startsWith("T2 ") && t.get(2).startsWith("DeltaT "));
            // DeltaT must equal T1 minus T2 within 0.16, allowing for each of the three values
            // being rounded.
            assertEquals(value(t.get(0)) - value(t.get(1)), value(t.get(2)), 0.16);
        }
        // each cycle has the values the analyzer took at its own time (S18)
        assertNotEquals(rows.subList(1, 2) + "" + rows.subList(4, 7), rows.subList(2, 3) + "" + rows.subList(7, 10));

        // a stored value opens no editor, whose entry would go nowhere (S19)
        row(procedure, 4).performClick();
        host.run(200);
        Dialog latest = ShadowDialog.getLatestDialog();
        // After the tap, the newest dialog must not be a DecimalPickerDialog that is showing.
        assertFalse(latest instanceof DecimalPickerDialog && latest.isShowing());
    }

    @Test
    public void opensTheGasLiquidAndSolidAttestations() {
        open(0, 0, 1, 1); // analyzer, Durand, Murale 24, Attestation
        List<String> gas = rows();
        assertEquals("Points de contrôle", gas.get(0));
        // control points 5: bits 0 and 2 are subtitles; recommendations 3: bit 1
        assertTrue(gas.subList(1, 12).stream().noneMatch(r -> r.startsWith("[x]")));
        assertMeasures(gas.subList(12, 18));
        // the efficiency evaluated by the analysis (about 94 %), the references and NOx of the record
        assertTrue(gas.get(19), gas.get(19).matches("Rendement % Ref\\. 88\\.0 Eval\\. 9\\d\\.\\d"));
        assertEquals("NOx mg/kWh, 0% d'O2 Ref. 56.0 Eval. 52.0", gas.get(20));
        assertEquals("[x] Améliorer la ventilation du local", gas.get(23));
        // Only one row of the whole attestation is checked.
        assertEquals(1, gas.stream().filter(r -> r.startsWith("[x]")).count());
        // Two steps back leave the boilers list of the first customer, so open(0, 0) takes the
        // first boiler, then its first intervention.
        back();
        back();
        open(0, 0); // Fioul 30, Attestation
        List<String> liquid = rows();
        // control points 7: bits 1 and 2 checked, nozzle 0.60 60S at 10.5 bar, blackening 1
        assertEquals(Arrays.asList("[x] Nettoyage du corps de chauffe", "[x] Nettoyage du brûleur",
                "[ ] Remplacement du filtre", "[ ] Gicleur 0.60 60S pression 10.5 bar"), liquid.subList(2, 6));
        assertEquals("[ ] Indice de noircissement : 1", liquid.get(11));
        assertMeasures(liquid.subList(12, 18));
        // The liquid attestation has 23 rows in all.
        assertEquals(23, liquid.size());
        // Three steps back return to the customers list, where the second customer is opened.
        back();
        back();
        back();
        open(1, 0, 0); // Moreau, Pellet 18, Attestation
        List<String> solid = rows();
        // control points 3: bit 1 checked; three evaluations; recommendations 0
        assertEquals("[x] Ramonage du conduit", solid.get(2));
        assertEquals(1, solid.stream().filter(r -> r.startsWith("[x]")).count());
        // Here the measures begin at row 14, and the efficiency and the two other evaluations
        // follow at rows 21 to 23.
        assertMeasures(solid.subList(14, 20));
        assertTrue(solid.get(21), solid.get(21).matches("Rendement % Ref\\. 78\\.0 Eval\\. 9\\d\\.\\d"));
        assertEquals("Poussières mg/Nm3 à 10% d'O2 Ref. 40.0 Eval. 28.0", solid.get(22));
        assertEquals("COV mgC3H8/Nm3 à 10% d'O2 Ref. 20.0 Eval. 12.0", solid.get(23));
    }

    /**
     * Six rows: the "Mesures" title, then five values whose units come in this order; each value
     * may be negative and has exactly one decimal.
     */
    private void assertMeasures(List<String> rows) {
        assertEquals("Mesures", rows.get(0));
        String[] units = {"°C", "%", "%", "ppm", "Pa"};
        for (int i = 0; i < units.length; i++)
            assertTrue(rows.get(i + 1), rows.get(i + 1).matches(".+ -?\\d+\\.\\d " + units[i]));
    }

    /** Taps these rows in turn, each on the list the tap before opened, and returns the last screen. */
    private Activity open(int... positions) {
        // Each screen must finish loading before the next tap, so a row position always refers to
        // a filled list.
        for (int position : positions) {
            tap(position);
            loaded();
        }
        return host.current();
    }

    private void tap(int position) {
        Activity from = host.current();
        ListView list = from.findViewById(R.id.listViewChoices);
        // The position doubles as the item id; the tap passes a view freshly made by the adapter,
        // not one shown on screen.
        list.performItemClick(row(from, position), position, position);
        // Waits up to 10 seconds for a different screen to become current; a tap that opens
        // nothing fails here.
        assertTrue(host.waitFor(() -> host.current() != from, 10000));
    }

    private void back() {
        host.back();
        // After going back, the list shown again must finish loading before the next step.
        loaded();
    }

    private void loaded() {
        // Waits up to 30 seconds for the screen's progress dialog field to be cleared; the cast
        // fails if the current screen is not Activity_Selection. The pump then runs the UI work
        // queued by the load.
        assertTrue(host.waitFor(() -> ((Activity_Selection) host.current()).myProgressDialog == null, 30000));
        host.pump();
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listViewChoices);
        // Passing null as the recycled view makes the adapter build a new row each call, so clicks
        // on it act on this new view.
        return list.getAdapter().getView(position, null, list);
    }

    /** What each row of the list on screen shows, its texts joined by spaces; "[x] "/"[ ] " for a check. */
    private List<String> rows() {
        ListView list = host.current().findViewById(R.id.listViewChoices);
        List<String> rows = new ArrayList<>();
        // Every adapter position is read, including rows not laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> out) {
        // An invisible view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A CheckBox counts even with an empty label; any other TextView counts only when its text
        // is non-empty.
        if (view instanceof TextView && (view instanceof CheckBox || ((TextView) view).getText().length() > 0))
            out.add((view instanceof CheckBox ? ((CheckBox) view).isChecked() ? "[x] " : "[ ] " : "") + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    private static float value(String row) {
        String[] parts = row.split(" ");
        // The second space-separated word: "O2 4.1 %" gives 4.1, "Lambda 1.20" gives 1.2. A row
        // whose second word is not a number throws NumberFormatException.
        return Float.parseFloat(parts[1]);
    }
}
