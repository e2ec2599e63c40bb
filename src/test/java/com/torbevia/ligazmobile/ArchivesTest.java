/*
 * Exercises the archive screens. A draught measurement is recorded and exported, then date folders
 * and files are browsed, a recording is replayed with the seek bar, archived forms are reviewed,
 * and archives are deleted with and without confirmation. tap, footer and listed wait for
 * host.current() to change and for its list to fill with no progress dialog showing. button
 * presses a dialog button, pumps twice and resets ShadowDialog, so getLatestDialog refers only to
 * the next dialog. The file helper creates archives directly with chosen ages.
 */
package com.torbevia.ligazmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.host.Host;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Archives (J11-J15): save a measurement, browse, replay, review and delete archives. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {
    private static final int DRAUGHT = 5; // row of "Pression de tirage" on the measure list
    private final Host host = new Host();
    private final Analyzer analyzer = new Analyzer();
    private final LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();
    /**
     * Same pattern as the folder name the app gives a day's saved measurements, as the first test
     * asserts.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    @Test
    public void liveMeasurementSavedThroughThePdfExportIsFoundUnderTodaysDate() throws Exception {
        record(3);
        save("T1");

        // The export lands under the archive root, MakeRootDirPath(false), and not under
        // MakeRootDirPath(true).
        assertTrue(new File(archives(), today + "/T1.kml").isFile());
        assertFalse(new File(app.MakeRootDirPath(true), today).exists());
        Activity folders = footerArchives();
        // A folder row reads as the date with its count of measurements in brackets.
        assertEquals(Arrays.asList(today + " (1 mesures)"), rows(folders));
        assertEquals("T1.kml", rows(tap(0)).get(0).split(" ")[0]);
    }

    @Test
    public void archivesAreListedByDateNewestFirstThenByFileNewestFirst() throws Exception {
        // Worked example: the folder holding two .kml files and a .pdf shows "2 mesures", and the
        // folder holding only a .pdf is not listed at all. Folders sort newest first by name.
        // Within a folder, b.kml, 1000 s old, comes before c.kml, 2000 s old.
        file("2020-01-31/a.kml", 0);
        file("2020-02-01/b.kml", 1000);
        file("2020-02-01/c.kml", 2000);
        file("2020-02-01/c.pdf", 3000);
        file("2019-12-24/notes.pdf", 0);
        launch();

        Activity folders = footerArchives();
        assertEquals(Arrays.asList("2020-02-01 (2 mesures)", "2020-01-31 (1 mesures)"), rows(folders));
        List<String> files = rows(tap(0));
        assertEquals(2, files.size());
        assertTrue(files.get(0).startsWith("b.kml ") && files.get(1).startsWith("c.kml "));
    }

    @Test
    public void replayedRecordingFollowsTheSeekBarInTheListAndTheChart() throws Exception {
        record(4);
        // Copies of the channel's values and dates taken before the export, to compare with what
        // the replay shows.
        List<Float> values = new ArrayList<>(app.listeVoies.get(0).getChValues());
        List<Date> dates = new ArrayList<>(app.listeVoies.get(0).getChDates());
        save("R1");
        footerArchives();
        tap(0);
        Activity replay = tap(0);

        assertTrue(replay instanceof Activity_Mesure);
        // A replay hides the online controls.
        assertEquals(View.GONE, replay.findViewById(R.id.layout_gestion_online).getVisibility());
        SeekBar bar = replay.findViewById(R.id.seekBar_points);
        // One seek step per recorded point, so the maximum is the point count minus one.
        assertEquals(values.size() - 1, bar.getMax());
        bar.setProgress(2);
        host.pump();
        ListView channels = replay.findViewById(R.id.listViewChannels);
        View row = channels.getAdapter().getView(0, null, channels);
        // The 0.051 tolerance allows for rounding in the displayed text.
        assertEquals(values.get(2), value(row), 0.051f);
        long seconds = (dates.get(2).getTime() - dates.get(0).getTime()) / 1000;
        // The time header counts from the first point. For example, a point 2 s in shows "00 : 00
        // : 02".
        assertEquals(String.format("00 : 00 : %02d", seconds), text(replay, R.id.txt_header_time));

        channels.performItemClick(row, 0, 0);
        host.pump();
        Activity charts = host.current();
        assertTrue(charts instanceof Activity_MultiChart);
        View root = charts.getWindow().getDecorView();
        // Measures and lays out the window at 480 by 800, so the chart pager has a size before the
        // seek bar moves.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ((SeekBar) charts.findViewById(R.id.seekBar_points)).setProgress(values.size() - 1);
        host.pump();
        View chart = charts.findViewById(R.id.pager_chart);
        // The value shown in the pager for the last point matches the recorded last value.
        assertEquals(values.get(values.size() - 1), value(chart), 0.051f);
    }

    @Test
    public void archivedAttestationAndGroupShowWhatTheAnalyzerGaveReadOnlyUntilDeleted() throws Exception {
        launch();
        footer(R.id.button_interventions);
        tap(0);
        tap(0);
        tap(1);
        // The interventions path goes through successive lists down to the attestation form, whose
        // rows are what the analyzer gave.
        Activity attestation = tap(1);
        List<String> fromAnalyzer = rows(attestation);
        save("A1");
        host.back();
        listed();
        Activity group = tap(2);
        List<String> groupFromAnalyzer = rows(group);
        save("G1");

        footerArchives();
        tap(0);
        // The save order of A1 and G1 is not fixed, so the row is chosen by its file name.
        Activity reviewed = tap(rows(host.current()).get(0).startsWith("A1") ? 0 : 1);
        assertEquals("Attestation (I9045600102)", text(reviewed, R.id.textViewTitreChoix));
        assertEquals(fromAnalyzer, rows(reviewed));
        // Rows with an ID of 5000 or more carry their check state, and at least one of them came
        // back checked.
        assertTrue(fromAnalyzer.stream().anyMatch(row -> row.endsWith(" true")));
        host.back();
        listed();
        reviewed = tap(rows(host.current()).get(0).startsWith("G1") ? 0 : 1);
        assertEquals(groupFromAnalyzer, rows(reviewed));
        ListView list = reviewed.findViewById(R.id.listViewChoices);
        // Clicking a row of the reviewed group opens no dialog, so the archive cannot be edited.
        list.getAdapter().getView(1, null, list).performClick();
        host.pump();
        assertNull(ShadowDialog.getLatestDialog());

        Shadows.shadowOf(reviewed).clickMenuItem(R.id.menu_delete);
        host.pump();
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows(host.current()).size());
        // After confirming the delete, only the attestation's archive is left in the folder.
        assertTrue(rows(host.current()).get(0).startsWith("A1.kml"));
    }

    @Test
    public void checkedFoldersAndFilesAreDeletedOnlyAfterConfirmation() throws Exception {
        file("2020-01-31/a.kml", 0);
        file("2020-02-01/b.kml", 0);
        file("2020-02-01/c.kml", 0);
        launch();
        Activity folders = footerArchives();

        Shadows.shadowOf(folders).clickMenuItem(R.id.menu_delete);
        CheckBox all = folders.findViewById(R.id.checkSelectAll);
        all.performClick();
        folders.findViewById(R.id.btnConfirmerSuppression).performClick();
        // Cancelling the confirmation deletes nothing, and both folders remain.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows(folders).size());

        Activity files = tap(0);
        Shadows.shadowOf(files).clickMenuItem(R.id.menu_delete);
        ListView list = files.findViewById(R.id.listViewChoices);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBoxSelected)).performClick();
        files.findViewById(R.id.btnConfirmerSuppression).performClick();
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows(files).size());
        // Only the checked file is removed from disk, leaving one file in the folder.
        assertEquals(1, new File(archives(), "2020-02-01").list().length);

        host.back();
        folders = host.current();
        Shadows.shadowOf(folders).clickMenuItem(R.id.menu_delete);
        ((CheckBox) folders.findViewById(R.id.checkSelectAll)).performClick();
        folders.findViewById(R.id.btnConfirmerSuppression).performClick();
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows(folders).size());
        // Every remaining folder is checked and confirmed, which leaves the archive root empty.
        assertEquals(0, archives().list().length);
    }

    @Test
    public void openedArchiveIsDeletedAfterConfirmation() throws Exception {
        record(2);
        save("D1");
        save("D2");
        footerArchives();
        tap(0);
        Activity replay = tap(rows(host.current()).get(0).startsWith("D1") ? 0 : 1);

        Shadows.shadowOf(replay).clickMenuItem(R.id.menu_delete);
        host.pump();
        // Cancelling keeps the file. The second delete confirms, removes it and returns to the
        // file list, where only D2 remains.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(archives(), today + "/D1.kml").exists());
        Shadows.shadowOf(replay).clickMenuItem(R.id.menu_delete);
        host.pump();
        button(AlertDialog.BUTTON_POSITIVE);

        assertFalse(new File(archives(), today + "/D1.kml").exists());
        assertTrue(host.current() instanceof Activity_Selection);
        assertEquals(1, rows(host.current()).size());
        assertTrue(rows(host.current()).get(0).startsWith("D2.kml"));
    }

    /** Launches the app with the analyzer remembered and in range, up to the analyzer list. */
    private void launch() throws Exception {
        // Seeds the analyzer list and puts the analyzer in range. The 2.5 s run covers the splash
        // and the list's load.
        StartTest.rememberAnalyzer(host, analyzer);
        host.launch();
        host.run(2500);
    }

    /** Connects, runs a draught measurement until it has the given points, and stops it. */
    private void record(int points) throws Exception {
        launch();
        tap(0);
        tap(DRAUGHT);
        // Waits up to 30 s for the points, then stops the measurement and lets the stop settle.
        assertTrue(host.waitFor(() -> app.onlinePoints >= points, 30000));
        host.current().findViewById(R.id.button_stop_online).performClick();
        host.run(500);
    }

    /** Options menu, Export, PDF under the given name, OK. */
    private void save(String name) {
        // Opens the export dialog, enters the file name and confirms.
        Shadows.shadowOf(host.current()).clickMenuItem(R.id.menu_export);
        host.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_export_filename)).setText(name);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.pump();
        host.pump();
        // Reset so the next getLatestDialog cannot return this dialog.
        ShadowDialog.reset();
    }

    private Activity footerArchives() {
        return footer(R.id.button_sauvegardes);
    }

    private Activity footer(int button) {
        Activity screen = host.current();
        screen.findViewById(button).performClick();
        // The wait's result is not checked, and listed then waits for the list.
        host.waitFor(() -> host.current() != screen, 5000);
        return listed();
    }

    /** Taps a row of the list on screen and returns the next screen once its list is filled. */
    private Activity tap(int position) {
        Activity screen = host.current();
        ListView list = screen.findViewById(R.id.listViewChoices);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.waitFor(() -> host.current() != screen, 30000);
        return listed();
    }

    private Activity listed() {
        host.waitFor(() -> {
            ListView list = host.current().findViewById(R.id.listViewChoices);
            Dialog progress = ShadowDialog.getLatestDialog();
            // Ready when the screen has no list or a non-empty one, and the latest dialog is not
            // showing. A screen whose list stays empty holds the full 30 s.
            return (list == null || list.getAdapter().getCount() > 0) && (progress == null || !progress.isShowing());
        }, 30000);
        host.run(300);
        return host.current();
    }

    /** Each row as the user reads it: name and subtitle, or name, value and unit, or name and check. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listViewChoices);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GenericListItem row = (GenericListItem) list.getAdapter().getItem(i);
            String text = row.getItemName();
            for (String part : new String[] {row.getItemVal(), row.getItemSub(), row.getItemEvalSub(), row.getItemRefSub()})
                if (part != null && !part.isEmpty())
                    text += " " + part;
            // Non-empty parts are joined by spaces. Rows with an ID of 5000 or more get their
            // check state appended, as in "name true".
            rows.add(row.getItemID() >= 5000 ? text + " " + row.isItemChecked() : text);
        }
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static float value(View view) {
        return Float.parseFloat(((TextView) view.findViewById(R.id.ch_txtValeurVoie)).getText().toString());
    }

    private File archives() {
        return new File(app.MakeRootDirPath(false));
    }

    /** An archive file the app saved earlier, its age given in seconds before now. */
    private void file(String path, int age) throws Exception {
        File file = new File(archives(), path);
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(path);
        }
        // Backdates the file by age seconds. For example, age 2000 sets it 2,000,000 ms before
        // now.
        file.setLastModified(System.currentTimeMillis() - age * 1000L);
    }

    /** The archives removed while a day is open (the app's storage cleared): back on the days, the list tells it is empty. */
    @Test
    public void archivesRemovedWhileADayIsOpenLeaveTheDaysEmpty() throws Exception {
        file("2020-01-31/a.kml", 0);
        launch();
        footerArchives();
        tap(0);
        File root = archives();
        // The file, then its folder, then the root: File.delete removes only empty directories,
        // and the root's removal is asserted.
        new File(root, "2020-01-31/a.kml").delete();
        new File(root, "2020-01-31").delete();
        assertTrue(root.delete());

        // Back on the folder list, the title is still the folder prompt, there are no rows and the
        // empty-list text is visible.
        Activity folders = host.back();
        assertEquals(app.getString(R.string.msg_selectionner_dossier), text(folders, R.id.textViewTitreChoix));
        assertEquals(0, rows(folders).size());
        assertEquals(View.VISIBLE, folders.findViewById(R.id.textSelectionVide).getVisibility());
    }
}
