package com.torbevia.ligazmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.host.Host;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leaving a screen: the footer's sections with the "unsaved measurement" confirmation (J04), the
 * About dialog (J28), quitting, leaving an unsaved recording and deleting an archive (J29).
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsAndExitTest {
    final Host host = new Host();
    final Analyzer analyzer = new Analyzer();
    final LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    /** The app from its launcher, with the analyzer remembered from an earlier scan: the analyzer list. */
    static Activity start(Host host, Analyzer analyzer, LigazMobileApp app) throws Exception {
        StartTest.rememberAnalyzer(host, analyzer);
        host.launch();
        host.run(2500);
        return host.current();
    }

    static void tapRow(Host host, int position) {
        ListView rows = host.current().findViewById(R.id.listViewChoices);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
        host.pump();
    }

    /** From the analyzer list: a combustion analysis with the fuel of that row, running with some points. */
    static void startCombustion(Host host, LigazMobileApp app, int fuelRow) {
        tapRow(host, 0);
        tapRow(host, 0);
        assertTrue(host.waitFor(() -> ((ListView) host.current().findViewById(R.id.listViewChoices)).getAdapter().getCount() > fuelRow, 5000));
        tapRow(host, fuelRow);
        assertTrue(host.waitFor(() -> app.onlinePoints >= 2, 20000));
    }

    /** From the analyzer list: a combustion analysis with the fuel of that row, stopped after some points. */
    static void recordCombustion(Host host, LigazMobileApp app, int fuelRow) {
        startCombustion(host, app, fuelRow);
        assertTrue(host.waitFor(() -> app.onlinePoints >= 3, 20000));
        host.current().findViewById(R.id.button_stop_online).performClick();
        host.pump();
    }

    /** Export, PDF, under that name: the recording is saved as an archive of today. */
    static void exportPdf(Host host, String name) {
        shadowOf(host.current()).clickMenuItem(R.id.menu_export);
        host.pump();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_export_filename)).setText(name);
        ((RadioButton) dialog.findViewById(R.id.radiobutton_export_pdf)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    /** Footer "Archives", the newest day, the newest file: an archived recording is replayed. */
    static void openLatestArchive(Host host) {
        host.current().findViewById(R.id.button_sauvegardes).performClick();
        host.pump();
        tapRow(host, 0);
        tapRow(host, 0);
    }

    /** Yes or No on the dialog shown, then the host's turns that run the answer and show its result. */
    static void answer(Host host, boolean yes) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        host.pump();
        host.pump();
    }

    @Test
    public void leavingAnUnsavedMeasurementForAnotherSectionAsksFirst() throws Exception {
        start(host, analyzer, app);
        recordCombustion(host, app, 0);
        Activity mesure = host.current();

        mesure.findViewById(R.id.button_sauvegardes).performClick();
        host.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        answer(host, false);
        assertEquals(mesure, host.current());
        assertFalse(app.onlineSaved);

        // The same question from a chart (the base screen hands the answer to its footer)
        ListView channels = mesure.findViewById(R.id.listViewChannels);
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        host.pump();
        assertTrue(host.current() instanceof Activity_MultiChart);
        host.current().findViewById(R.id.button_sauvegardes).performClick();
        host.pump();
        answer(host, true);

        Activity folders = host.current();
        assertTrue(folders instanceof Activity_Selection);
        assertEquals(getString(R.string.msg_selectionner_dossier), ((TextView) folders.findViewById(R.id.textViewTitreChoix)).getText());
        assertEquals(View.VISIBLE, folders.findViewById(R.id.indicateur_sauvegardes).getVisibility());
        assertEquals(View.INVISIBLE, folders.findViewById(R.id.indicateur_mesures).getVisibility());
        assertEquals(ListMainActivities.PARTIE_SAUVEGARDES, app.activityEnCours);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity list = start(host, analyzer, app);
        shadowOf(list).clickMenuItem(R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof Dialog_About);
        assertEquals(getString(R.string.txt_version) + " 1.9", ((TextView) about.findViewById(R.id.txt_version_about)).getText().toString());
    }

    @Test
    public void unsavedRecordingArchiveAndAppAreLeftOnlyAfterConfirmation() throws Exception {
        start(host, analyzer, app);
        startCombustion(host, app, 0);

        // Back during the recording: asked, then the recording stops and the fuel list shows again
        Activity mesure = host.current();
        host.back();
        assertEquals(mesure, host.current());
        answer(host, true);
        assertTrue(host.current() instanceof Activity_Selection);
        assertEquals(EnumServiceState.stopped, app.serviceState);
        assertTrue(app.onlineSaved);

        // An archived recording deleted from its replay screen
        host.back();
        tapRow(host, 0);
        tapRow(host, 0);
        assertTrue(host.waitFor(() -> app.onlinePoints >= 3, 20000));
        host.current().findViewById(R.id.button_stop_online).performClick();
        host.pump();
        exportPdf(host, "D1");
        File archive = new File(app.MakeAppFilePath(false, app.selectedArchiveFolder, "D1.kml"));
        assertTrue(archive.exists());
        openLatestArchive(host);
        assertTrue(host.current() instanceof Activity_Mesure);
        shadowOf(host.current()).clickMenuItem(R.id.menu_delete);
        host.pump();
        answer(host, true);
        assertFalse(archive.exists());

        // Back on the root screen of the archives asks before quitting
        host.current().findViewById(R.id.button_sauvegardes).performClick();
        host.pump();
        Activity root = host.current();
        host.back();
        assertEquals(root, host.current());
        answer(host, false);
        assertEquals(root, host.current());

        // Quit during a recording: the recording stops, the screens close (the others the host
        // leaves to the system), the analyzer is dropped
        root.findViewById(R.id.button_mesures).performClick();
        host.pump();
        startCombustion(host, app, 0);
        mesure = host.current();
        shadowOf(mesure).clickMenuItem(R.id.menu_quit);
        host.pump();
        answer(host, true);
        assertTrue(mesure.isDestroyed());
        host.run(3000);
        assertEquals(EnumServiceState.stopped, app.serviceState);
        assertFalse(app.onlineStarted || app.onlinePaused);
        assertFalse(app.gattCallBack.appareilConnected);
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
