/*
 * Drives the analyzer, measure, fuel and customer lists end to end. A Host launches screens and
 * runs their queued work, and Analyzer objects answer over Bluetooth and can fail on request. Each
 * test seeds BLEDevices.xml with remember, or scans, and then starts from the launcher. Rows are
 * tapped with tap, which waits until a selection screen's progress dialog is gone. Failure tests
 * inject a bad frame, silence or a lost link. They then use toldOnce with the count of dialogs
 * shown before the loss to require exactly one disconnection alert on the screen on top.
 */
package com.torbevia.ligazmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.analyzer.AnalyzerState;
import com.torbevia.stubs.host.Host;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The analyzer's lists against the stand-in, from the launcher: find and remember analyzers (J02),
 * connect (J03), measure and fuel lists (J05), the link's error paths, and the disconnection
 * alert (J30).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerListsTest {
    /**
     * One analyzer row as rows() formats it: the model, " | ", then serial, firmware version and
     * four-digit build.
     */
    private static final String ROW = "Analyseur 210 | 2C190456 (v.1.12 b.0037)";
    /**
     * The default analyzer's fuels in list order, each as name | kind. Row 1 is the fuel tapped in
     * the measurement tests.
     */
    private static final List<String> FUELS = Arrays.asList("Gaz naturel H | Gaz", "Propane | Gaz",
            "Fioul domestique | Liquide", "Granules | Solide");

    private final Host host = new Host();
    private final Analyzer analyzer = new Analyzer();
    /**
     * Extra analyzers that start() puts in range and tearDown closes.
     */
    private final List<Analyzer> others = new ArrayList<>();
    /**
     * Cast so tests can read the state the screens leave on the application: operator, chosen
     * fuel, service state and the Bluetooth link.
     */
    private final LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
        // Every extra analyzer is closed as well, so none is left in range for the next test.
        others.forEach(Analyzer::close);
    }

    @Test
    public void scanIdentifiesListsAndRemembersTheAnalyzer() throws Exception {
        Activity products = start();
        assertEquals(List.of(), rows(products));

        products.findViewById(R.id.btnViewConnect).performClick();
        host.pump();
        // Advancing the main looper clock by 13 s lets the scan's delayed work run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13000));
        assertTrue(loaded(products));
        assertEquals(List.of(ROW), rows(products));
        // After identification, the saved file holds the analyzer's serial, version and build. The
        // file's text is the failure message, so a mismatch shows what was written.
        assertTrue(saved(), saved().contains("<device mac=\"C0:FF:EE:21:04:56\" description=\"Analyseur 210\" serial=\"2C190456\" version=\"1.12\" build=\"0037\" />"));

        // A fresh launch lists the analyzer from the saved file alone, without a scan.
        assertEquals(List.of(ROW), rows(launch()));
    }

    @Test
    public void tapConnectsIdentifiesThenMeasuresOperatorAndFuelsLeadToTheMeasurement() throws Exception {
        // remember writes firmware 1.10 build 0030. The check on the saved file below shows that
        // connecting rewrote it with the analyzer's 1.12 build 0037.
        remember(analyzer);
        Activity measures = tap(start(), 0);
        assertEquals("Analyseur 210", ((TextView) measures.findViewById(R.id.txt_header_device)).getText().toString());
        assertEquals("2C190456", ((TextView) measures.findViewById(R.id.txt_header_serial)).getText().toString());
        assertEquals(app.getString(R.string.msg_selectionner_mesure), title(measures));
        List<String> types = rows(measures);
        // Twelve measure types. Row 0 is the combustion analysis and row 5 the draught pressure,
        // neither with a subtitle.
        assertEquals(12, types.size());
        assertEquals("Analyse de combustion | ", types.get(0));
        assertEquals("Pression de tirage | ", types.get(5));
        // The operator was read from the analyzer during the connection.
        assertEquals("Paul Renaud", app.operateur);
        assertTrue(saved(), saved().contains("version=\"1.12\" build=\"0037\""));

        Activity fuels = tap(measures, 0);
        assertEquals(app.getString(R.string.msg_selectionner_combustible), title(fuels));
        assertEquals(FUELS, rows(fuels));

        // Tapping fuel row 1 opens the measurement directly, and the chosen index 1 matches the
        // tapped row.
        Activity measure = tap(fuels, 1);
        assertTrue(measure instanceof Activity_Mesure);
        assertEquals("Propane", app.infosMesure.getMeasureCombustible().getFuelName());
        assertEquals(1, app.idxCombustible);
    }

    @Test
    public void inTheInterventionsPartTheTapOpensTheCustomers() throws Exception {
        remember(analyzer);
        // From the interventions part, tapping the analyzer opens its customer list instead of the
        // measure list.
        start().findViewById(R.id.button_interventions).performClick();
        host.pump();
        Activity customers = tap(host.current(), 0);
        assertEquals(app.getString(R.string.msh_selectionner_client), title(customers));
        List<String> names = rows(customers);
        assertEquals(2, names.size());
        assertTrue(names.get(0), names.get(0).contains("Durand"));
    }

    /** S3 and S16: a second analyzer, Italian without the UNI 10845 option, picked after the first. */
    @Test
    public void anotherAnalyzerGivesItsOwnOperatorFuelsAndNorm() throws Exception {
        // The second analyzer's own address, model, serial, firmware, operator and single fuel
        // line. norme is 2 and uni10845 is 0.
        Properties p = new Properties();
        p.setProperty("ble.name", "KIGAZ 210 IT");
        p.setProperty("ble.address", "C0:FF:EE:21:07:77");
        p.setProperty("model", "Analizzatore 210");
        p.setProperty("serial", "2C210777");
        p.setProperty("firmware", "1.12");
        p.setProperty("build", "37");
        p.setProperty("product.code", "21004");
        p.setProperty("norme", "2");
        p.setProperty("uni10845", "0");
        p.setProperty("operator", "Lucia Bianchi");
        p.setProperty("fuel.1", "4;3;Metano;11.7;0.66;0.009;0.19");
        Analyzer italian = new Analyzer(new AnalyzerState(p));
        others.add(italian);
        remember(analyzer, italian);
        Activity products = start();

        // Analyzer row 0, then measure row 0, gives the first analyzer's fuels.
        assertEquals(FUELS, rows(tap(tap(products, 0), 0)));
        // Two backs return to the analyzer list, where row 1 is the second analyzer in the order
        // remember wrote them.
        host.back();
        host.back();
        Activity measures = tap(host.current(), 1);
        assertEquals("Analizzatore 210", ((TextView) measures.findViewById(R.id.txt_header_device)).getText().toString());
        assertEquals("Pression de tirage | ", rows(measures).get(5));
        assertEquals("Lucia Bianchi", app.operateur);
        // Only the second analyzer's one fuel is listed, so nothing from the first analyzer
        // carried over.
        assertEquals(List.of("Metano | Gaz"), rows(tap(measures, 0)));
    }

    /** An error frame is not read as the reply, and the exchanges after it are read right. */
    @Test
    public void errorFrameLeavesTheOperatorUnreadAndTheFuelsRight() throws Exception {
        remember(analyzer);
        Activity products = start();
        // click rather than tap, so the failure can be armed before host.pump runs the exchanges.
        click(products, 0);
        analyzer.failNext(AnalyzerState.BAD_DATA);
        host.pump();
        assertTrue(loaded(host.current()));
        // The operator stays empty because the corrupted reply was not taken as its answer, yet
        // the fuel list read afterwards is complete.
        assertEquals("", app.operateur);
        assertEquals(FUELS, rows(tap(host.current(), 0)));
    }

    /** Two timeouts in a row (a command, then its reply) reconnect; the link then works and is watched again. */
    @Test
    public void timeoutReconnectsThenTheLinkWorksAndItsLossIsTold() throws Exception {
        remember(analyzer);
        Activity products = start();
        click(products, 0);
        // The link object is kept so the assertion below can prove that a new one replaced it
        // after the reconnect.
        Object link = app.gattCallBack.myGattDevice;
        // Two exchanges go unanswered in a row, the case that triggers the reconnect.
        analyzer.silence(2);
        host.pump();
        Activity measures = host.current();
        assertTrue(loaded(measures));
        assertNotSame(link, app.gattCallBack.myGattDevice);
        assertEquals("", app.operateur);
        assertEquals(FUELS, rows(tap(measures, 0)));

        // Dialogs shown so far, so toldOnce counts only those that follow the loss.
        int shown = ShadowDialog.getShownDialogs().size();
        analyzer.dropLink(8);
        toldOnce(shown);
    }

    @Test
    public void lostLinkOnAListIsToldOnceThenTheAnalyzerListReopens() throws Exception {
        remember(analyzer);
        Activity fuels = tap(tap(start(), 0), 0);
        int shown = ShadowDialog.getShownDialogs().size();
        analyzer.dropLink(8);
        List<AlertDialog> alerts = toldOnce(shown);
        // The alert belongs to the fuel screen, the one on top when the link dropped.
        assertEquals(fuels, owner(alerts.get(0)));

        // OK leads back to the analyzer list, reloaded with the same single row.
        ok(alerts.get(0));
        Activity products = host.current();
        assertEquals(app.getString(R.string.msg_selectionner_appareil), title(products));
        assertTrue(loaded(products));
        assertEquals(List.of(ROW), rows(products));
    }

    @Test
    public void analyzerSwitchedOffDuringAMeasurementIsToldOnTheMeasurement() throws Exception {
        AlertDialog alert = lostDuringAMeasurement(analyzer::switchOff);
        ok(alert);
        assertEquals(app.getString(R.string.msg_selectionner_appareil), title(host.current()));
    }

    /** Out of range during a measurement (no 0xFB frame): told once, the measurement stopped, the link marked lost. */
    @Test
    public void linkLostDuringAMeasurementIsToldAndStopsIt() throws Exception {
        lostDuringAMeasurement(() -> analyzer.dropLink(8));
        // After the loss the link is no longer marked connected.
        assertFalse(app.gattCallBack.appareilConnected);
    }

    /** A measurement running, the link lost this way: the alert told once on the measurement, which is stopped. */
    private AlertDialog lostDuringAMeasurement(Runnable loss) throws Exception {
        remember(analyzer);
        tap(tap(start(), 0), 1);
        // At least two online points show the measurement is running before the loss is caused.
        assertTrue(host.waitFor(() -> app.listRefreshed && app.onlinePoints > 1, 15000));
        Activity measure = host.current();
        assertTrue(measure instanceof Activity_Mesure);

        int shown = ShadowDialog.getShownDialogs().size();
        loss.run();
        List<AlertDialog> alerts = toldOnce(shown);
        assertEquals(measure, owner(alerts.get(0)));
        // Besides the alert, the measurement service is left stopped.
        assertEquals(EnumServiceState.stopped, app.serviceState);
        return alerts.get(0);
    }

    /** The app from its launcher up to the analyzer list. */
    private Activity start() {
        // Bluetooth on, analyzers in range and permissions granted, in that order, before the
        // launcher runs.
        host.bluetoothOn();
        host.inRange(analyzer.install());
        for (Analyzer other : others)
            host.inRange(other.install());
        host.allowPermissions();
        return launch();
    }

    /** Launches the app, its splash time skipped, up to the analyzer list loaded. */
    private Activity launch() {
        host.launch();
        // Advancing 2 s skips the splash delay before the host runs the analyzer list's load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        host.pump();
        assertTrue(loaded(host.current()));
        return host.current();
    }

    /** OK on an alert, and the host's turns that follow. */
    private void ok(AlertDialog alert) {
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button posted, and the pump then lets the host take
        // the screen change.
        shadowOf(Looper.getMainLooper()).idle();
        host.pump();
    }

    /** BLEDevices.xml as a scan that identified these analyzers leaves it, when their firmware was older. */
    private void remember(Analyzer... analyzers) throws Exception {
        // Each device line takes address, model and serial from the analyzer's state, with version
        // 1.10 and build 0030. Those are older than any analyzer reports, so an update on connect
        // is visible.
        StringBuilder xml = new StringBuilder("<root><kigaz file_version=\"1.0\">");
        for (Analyzer a : analyzers)
            xml.append("<device mac=\"").append(a.state.get("ble.address")).append("\" description=\"")
                    .append(a.state.get("model")).append("\" serial=\"").append(a.state.get("serial"))
                    .append("\" version=\"1.10\" build=\"0030\"/>");
        // Written into the app's BLE list folder under the name the app reads.
        try (FileWriter w = new FileWriter(new File(app.getBleListFolderPath(), "BLEDevices.xml"))) {
            w.write(xml.append("</kigaz></root>").toString());
        }
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(new File(app.getBleListFolderPath(), "BLEDevices.xml").toPath()));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewTitreChoix)).getText().toString();
    }

    /** Each row as the user reads it: name | line below. */
    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.listViewChoices);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Name and subitem joined by " | ". A view built with no recycled view reflects only
            // the adapter's data.
            rows.add(((TextView) row.findViewById(R.id.generic_item_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.generic_subitem)).getText());
        }
        return rows;
    }

    private static void click(Activity a, int position) {
        ListView list = a.findViewById(R.id.listViewChoices);
        // The position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps a row and returns the screen that shows then, once its list is loaded. */
    private Activity tap(Activity a, int position) {
        click(a, position);
        host.pump();
        assertTrue(loaded(host.current()));
        return host.current();
    }

    private boolean loaded(Activity a) {
        // Screens other than Activity_Selection count as loaded at once. A selection screen waits
        // up to 20 s for its myProgressDialog field to become null.
        return !(a instanceof Activity_Selection) || host.waitFor(() -> ((Activity_Selection) a).myProgressDialog == null, 20000);
    }

    private static Activity owner(Dialog d) {
        // The dialog's context wraps the activity that created it, so unwrapping gives the owning
        // screen.
        return (Activity) ((ContextWrapper) d.getContext()).getBaseContext();
    }

    /** Waits for the disconnection alert, then checks that it was shown once. */
    private List<AlertDialog> toldOnce(int shown) {
        // The first new alert must appear within 15 s. One more second then gives a duplicate the
        // time to show, and exactly one alert with the disconnection message must remain.
        assertTrue(host.waitFor(() -> !alerts(shown).isEmpty(), 15000));
        host.run(1000);
        List<AlertDialog> alerts = alerts(shown);
        assertEquals(1, alerts.size());
        assertEquals(app.getString(R.string.msg_appareil_deconnecte), shadowOf(alerts.get(0)).getMessage());
        return alerts;
    }

    /** The alerts this run's screens showed since the first n dialogs (screens of earlier tests still listen). */
    private List<AlertDialog> alerts(int n) {
        List<AlertDialog> alerts = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown.subList(n, shown.size()))
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && owner(d).getApplication() == app)
                alerts.add((AlertDialog) d);
        return alerts;
    }

    /** The archives opened during a scan: the scan's end loads nothing on the closed analyzer list. */
    @Test
    public void listLeftDuringAScanLoadsNothingWhenTheScanEnds() throws Exception {
        remember(analyzer);
        Activity products = start();
        products.findViewById(R.id.btnViewConnect).performClick();
        host.pump();
        products.findViewById(R.id.button_sauvegardes).performClick();
        host.pump();
        // Opening the archives closes the analyzer list while its scan is still pending.
        assertTrue(products.isDestroyed());

        int shown = ShadowDialog.getShownDialogs().size();
        // The clock passes the scan's end. After that, no dialog may belong to the destroyed
        // analyzer list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13000));
        host.run(500);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue(dialogs.subList(shown, dialogs.size()).stream().noneMatch(d -> owner(d) == products));
    }

    /** The screen turned off and on before the list's load has begun (another load still running): one load, its progress closed. */
    @Test
    public void resumeBeforeTheLoadBeginsLoadsTheListOnce() throws Exception {
        remember(analyzer);
        Activity products = start();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        CountDownLatch running = new CountDownLatch(1);
        // The task holds AsyncTask's serial executor until the latch opens, so the loads queued by
        // the resumes cannot begin during the two pause and resume cycles.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                running.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            instrumentation.callActivityOnPause(products);
            instrumentation.callActivityOnResume(products);
            instrumentation.callActivityOnPause(products);
            instrumentation.callActivityOnResume(products);
        } finally {
            // Released in finally so the executor is freed even if a lifecycle call throws.
            running.countDown();
        }
        assertTrue(loaded(products));
        host.run(500);
        // No progress dialog of this screen is left showing, and a single row shows that the list
        // was loaded once, not twice.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing() && owner(d) == products));
        assertEquals(1, rows(products).size());
    }
}
