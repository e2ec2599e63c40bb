/*
 * Runs the measure screens of the app under Robolectric against a simulated analyzer, built from
 * the default analyzer data with a few keys changed. Every test goes through start, directly or
 * through measure, which builds the analyzer and taps through three choice lists to the measure
 * screen. Each test then checks one path: channel rows through pause, resume and stop; the wrong
 * or missing probe alerts; the auto-zero and preheating countdowns; charts in portrait and
 * landscape; channel colours; or the ticket. Host, app and analyzer are shared by the tests and
 * helpers, and tearDown relies on start having set analyzer.
 */
package com.torbevia.ligazmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbevia.customui.ColorPickerDialog;
import com.torbevia.customui.ProgressHUD;
import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.analyzer.AnalyzerState;
import com.torbevia.stubs.host.Host;

import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J06 to J10: a live combustion analysis from the start, its auto-zero, charts, channel colours and ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LiveMeasureTest {
    /**
     * Opaque ARGB colours as the picker's swatches carry them; a channel keeps only the low 24
     * bits, so 0xFF0000FF is stored as 0x0000FF.
     */
    private static final int BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;
    /**
     * Used to launch the app, advance time with run and pump, poll conditions with waitFor, read
     * the front activity, rotate and go back; closed after each test.
     */
    private final Host host = new Host();
    /**
     * Tests read the app's public fields directly: onlinePoints, serviceState and listeVoies.
     */
    private final LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();
    /**
     * Null until start builds it, so every test must go through start before tearDown closes it.
     */
    private Analyzer analyzer;

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    /**
     * Natural gas gives 11 channels, whose values hold while the measure is paused and return
     * after a stop and a new start.
     */
    @Test
    public void liveMeasureShowsTheChannelsThroughPauseResumeAndStop() throws Exception {
        ListView list = measure().findViewById(R.id.listViewChannels);
        assertEquals(11, list.getAdapter().getCount());
        assertRow(list, 0, "1", "O2", "4.6", "%");
        assertRow(list, 1, "2", "CO", "38", "ppm");
        assertRow(list, 2, "3", "CO2", "9.1", "%"); // computed by the analyzer from the fuel chosen
        assertRow(list, 10, "11", "Tirage", "-8.5", "Pa"); // Pa between -10 and 10: one decimal
        // Minutes and hours stay at zero, so the clock counts from the start of this measure.
        assertTrue(host.waitFor(() -> text(host.current(), R.id.txt_header_time).matches("00 : 00 : \\d\\d"), 5000));

        // Once streaming stops, 1.5 s of run time must add no point and move no clock; start comes
        // back and pause goes grey.
        host.current().findViewById(R.id.button_pause_online).performClick();
        assertTrue(host.waitFor(() -> !analyzer.isStreaming(), 5000));
        int points = app.onlinePoints;
        String time = text(host.current(), R.id.txt_header_time);
        host.run(1500);
        assertEquals(points, app.onlinePoints);
        assertEquals(time, text(host.current(), R.id.txt_header_time));
        assertTrue(host.current().findViewById(R.id.button_start_online).isEnabled());
        assertFalse(host.current().findViewById(R.id.button_pause_online).isEnabled());

        host.current().findViewById(R.id.button_start_online).performClick(); // resumes
        // Resuming must add at least two points to the count held during the pause.
        assertTrue(host.waitFor(() -> app.onlinePoints >= points + 2, 20000));
        assertEquals(EnumServiceState.started, app.serviceState);

        host.current().findViewById(R.id.button_stop_online).performClick();
        assertTrue(host.waitFor(() -> !analyzer.isStreaming(), 5000));
        assertEquals(EnumServiceState.stopped, app.serviceState);
        assertFalse(host.current().findViewById(R.id.button_stop_online).isEnabled());
        assertRow(host.current().findViewById(R.id.listViewChannels), 0, "1", "O2", "4.6", "%");
        // Stop raises the ticket question, and it must be closed before start can ask its own
        // question.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // no ticket
        host.pump();

        host.current().findViewById(R.id.button_start_online).performClick(); // a new recording, once confirmed
        // Start after a stop first warns that the current points will be erased; confirming
        // empties the count at once, before any new point arrives.
        assertTrue(shadowMessage(alert()).startsWith(app.getString(R.string.msg_points_actuels_effaces_si_relance)));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(0, app.onlinePoints);
        assertTrue(host.waitFor(() -> app.onlinePoints >= 2, 30000));
        assertRow(host.current().findViewById(R.id.listViewChannels), 0, "1", "O2", "4.6", "%");
    }

    @Test
    public void wrongProbeAsksForTheRightOneAndRetryStartsAgain() throws Exception {
        // With probe status 4 the app shows the wrong-probe message and holds the service in the
        // paused state until the alert is answered.
        start("probe.status", "4", "probe.autozero", "0");
        assertTrue(host.waitFor(() -> alert() != null, 15000));
        AlertDialog probe = alert();
        assertTrue(shadowMessage(probe).startsWith(app.getString(R.string.txt_mauvaise_sonde)));
        assertEquals(EnumServiceState.paused, app.serviceState);

        analyzer.setProbe(0, 0); // the right probe is plugged in, which takes the user a moment
        host.run(1000);
        probe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> app.onlinePoints >= 2, 30000));
        assertRow(host.current().findViewById(R.id.listViewChannels), 0, "1", "O2", "4.6", "%");
    }

    @Test
    public void noProbeCancelStopsTheMeasureAndLeavesTheScreen() throws Exception {
        // With probe status 3 the plug-probe message comes up; cancelling it goes back to the
        // selection screen and leaves a command starting with 0x51 in the analyzer's log.
        start("probe.status", "3", "probe.autozero", "0");
        assertTrue(host.waitFor(() -> alert() != null, 15000));
        AlertDialog probe = alert();
        assertTrue(shadowMessage(probe).startsWith(app.getString(R.string.msg_brancher_sonde)));

        probe.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof Activity_Selection, 5000));
        assertEquals(EnumServiceState.stopped, app.serviceState);
        assertTrue(sent(0x51));
        assertFalse(analyzer.isStreaming());
    }

    @Test
    public void autoZeroCountsDownThenValuesCome() throws Exception {
        // An analyzer auto-zero of 4 s opens the countdown dialog, and no point is counted while
        // it shows.
        start("probe.status", "1", "probe.autozero", "4");
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_AutoZero, 15000));
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ProgressBar) countdown.findViewById(R.id.progressBarAutoZ)).getMax()); // the analyzer's 4 s less one
        assertTrue(text(countdown, R.id.txtTempsAutoZ).matches("[1-3] s"));
        assertEquals(0, app.onlinePoints);

        assertTrue(host.waitFor(() -> !countdown.isShowing(), 10000));
        assertTrue(host.waitFor(() -> app.onlinePoints >= 2, 30000));
        assertRow(host.current().findViewById(R.id.listViewChannels), 0, "1", "O2", "4.6", "%");
    }

    @Test
    public void cancellingThePreheatingStopsTheMeasure() throws Exception {
        // Probe status 2 with a preheat time opens the same countdown dialog, titled for
        // preheating.
        start("probe.status", "2", "probe.preheat", "20");
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_AutoZero, 15000));
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.txt_prechauffage), text(countdown, R.id.txtMainAutoZ));

        // Cancel closes the dialog, stops the service, sends the 0x51 command and records no
        // point.
        countdown.findViewById(R.id.btn_annuler_autozero).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof Activity_Selection, 5000));
        assertFalse(countdown.isShowing());
        assertEquals(EnumServiceState.stopped, app.serviceState);
        assertTrue(sent(0x51));
        assertEquals(0, app.onlinePoints);
    }

    @Test
    public void chartsShowOnePagePerChannelInPortraitAndBesideTheListInLandscape() throws Exception {
        Activity screen = measure();
        ListView list = screen.findViewById(R.id.listViewChannels);
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.pump();

        Activity charts = host.current();
        assertTrue(charts instanceof Activity_MultiChart);
        ViewPager pager = charts.findViewById(R.id.pager_chart);
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, charts.findViewById(R.id.page_indicator).getVisibility());
        assertPage(pager, "2", "CO", "38");
        page(pager).findViewById(R.id.arrow_right_valueItem).performClick();
        host.pump();
        assertEquals(2, pager.getCurrentItem());
        assertPage(pager, "3", "CO2", "9.1");

        Activity twoPanes = host.rotate("land");
        assertTrue(twoPanes instanceof Activity_Mesure);
        ViewPager panePager = twoPanes.findViewById(R.id.pager_chart);
        ListView paneList = twoPanes.findViewById(R.id.listViewChannels);
        assertEquals(11, panePager.getAdapter().getCount());
        assertEquals(2, panePager.getCurrentItem());
        assertEquals(2, paneList.getCheckedItemPosition());
        assertEquals(View.GONE, twoPanes.findViewById(R.id.page_indicator).getVisibility());
        ((Activity_Mesure) twoPanes).swipeRight(null);
        host.pump();
        assertEquals(3, paneList.getCheckedItemPosition());
        // Flue temperature keeps one decimal even on a round value.
        assertPage(panePager, "4", "TFumees", "142.0");
    }

    @Test
    public void colourPickedFromTheListThenFromTheChartGoesToTheTappedChannel() throws Exception {
        Activity screen = measure();
        ListView list = screen.findViewById(R.id.listViewChannels);
        scrollTo(list, 10); // the rows scrolled away are used again for the last ones
        list.getChildAt(10 - list.getFirstVisiblePosition()).findViewById(R.id.ch_imgCouleurVoie).performClick();
        pick(BLUE);
        host.run(300);
        assertEquals(BLUE & 0xFFFFFF, app.listeVoies.get(10).getChColor());
        assertEquals(BLUE, swatch(list.getChildAt(10 - list.getFirstVisiblePosition())));

        list.performItemClick(list.getChildAt(10 - list.getFirstVisiblePosition()), 10, 10);
        host.pump();
        ViewPager pager = host.current().findViewById(R.id.pager_chart);
        page(pager).findViewById(R.id.ch_imgCouleurVoie).performClick();
        pick(GREEN);
        host.pump();
        assertEquals(GREEN, swatch(page(pager)));
        assertEquals(GREEN & 0xFFFFFF, app.listeVoies.get(10).getChColor());
        // Going back and scrolling again rebuilds the row, so the swatch shows what the list reads
        // from the channel.
        host.back();
        list = host.current().findViewById(R.id.listViewChannels);
        scrollTo(list, 10);
        assertEquals(GREEN, swatch(list.getChildAt(10 - list.getFirstVisiblePosition())));
    }

    @Test
    public void stopOffersATicketThatTheAnalyzerPrints() throws Exception {
        Activity screen = measure();
        screen.findViewById(R.id.button_stop_online).performClick();
        host.pump();
        AlertDialog ticket = alert();
        assertEquals(app.getString(R.string.impTicket), shadowMessage(ticket));

        ticket.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressHUD, 5000));
        Dialog printing = ShadowDialog.getLatestDialog();
        assertTrue(sent(0x54));
        assertTrue(host.waitFor(() -> !printing.isShowing(), 5000)); // the analyzer says the ticket is out
    }

    // ---------------------------------------------------------------- the run

    /**
     * The analyzer of the default data file with these keys changed, its signals flat (O2 4.6 %,
     * CO 38 ppm, flue 142 degC, ambient 19.5 degC, draught -8.5 Pa); the app launched, the analyzer
     * tapped, then the combustion analysis and the first fuel (natural gas): the measure screen.
     */
    private Activity start(String... keyValues) throws Exception {
        // The default data is read as UTF-8 from the classpath of AnalyzerState.
        Properties data = new Properties();
        try (InputStream in = AnalyzerState.class.getResourceAsStream("/analyzer.properties")) {
            data.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
        }
        // Each pair becomes a key with a fixed suffix, e.g. "O2=4.6" gives signal.O2 =
        // "4.6;0;60;0".
        for (String signal : new String[] {"O2=4.6", "CO=38", "TFLUE=142", "TAMB=19.5", "DRAUGHT=-8.5"})
            data.setProperty("signal." + signal.split("=")[0], signal.split("=")[1] + ";0;60;0");
        // Arguments are read in key, value pairs and override the defaults; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2)
            data.setProperty(keyValues[i], keyValues[i + 1]);
        analyzer = new Analyzer(new AnalyzerState(data));
        StartTest.rememberAnalyzer(host, analyzer);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone used with a finger
        host.launch();
        // Gives the app 2.5 s of run time after launch before the first list is looked for.
        host.run(2500);
        // Each screen's list may fill only after the analyzer answers, so each loop waits for rows
        // and then taps the first one. That picks the first analyzer, the first measure and the
        // first fuel.
        for (int list = 0; list < 3; list++) { // analyzer, measure, fuel
            assertTrue(host.waitFor(() -> ((ListView) host.current().findViewById(R.id.listViewChoices)).getChildCount() > 0, 10000));
            ListView rows = host.current().findViewById(R.id.listViewChoices);
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            host.pump();
        }
        assertTrue(host.current() instanceof Activity_Mesure);
        return host.current();
    }

    /** As start with the probe ready and no auto-zero, then until two points are in. */
    private Activity measure() throws Exception {
        // Probe status 0 with no auto-zero starts streaming at once. The extra 300 ms lets the
        // rows show the latest values after the second point.
        start("probe.status", "0", "probe.autozero", "0");
        assertTrue(host.waitFor(() -> app.onlinePoints >= 2, 30000));
        host.run(300);
        return host.current();
    }

    /**
     * Masks the first byte of each logged command, so a command byte above 0x7F compares right:
     * (byte) 0x90 is -112, and -112 & 0xFF is 144.
     */
    private boolean sent(int command) {
        return analyzer.commands().stream().anyMatch(c -> (c[0] & 0xFF) == command);
    }

    /** Scrolls the list as a finger does, a row at a time, until that position shows. */
    private void scrollTo(ListView list, int position) {
        // Moves by the height of the first child, at most 20 steps, and stops once the last
        // visible position reaches the target. If the target is never reached it returns without
        // failing.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < position; i++) {
            list.scrollListBy(list.getChildAt(0).getHeight());
            host.pump();
        }
    }

    /** A row as the list shows it (after scrolling to it): number, name, value, unit. */
    private void assertRow(ListView list, int position, String number, String name, String value, String unit) {
        // The list only holds views for visible rows, so the child index is the position less the
        // first visible one. E.g. position 10 with row 4 first is child 6.
        list.setSelection(position);
        host.run(300);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals(number + " " + name + " " + value + " " + unit, texts(row));
    }

    private void assertPage(ViewPager pager, String number, String name, String value) {
        View page = page(pager);
        assertEquals(number, text(page, R.id.ch_txtNumeroVoie));
        assertEquals(name, text(page, R.id.ch_txtMesureVoie));
        assertEquals(value, text(page, R.id.ch_txtValeurVoie));
    }

    /** The chart page on show, found as the app finds it. */
    private View page(ViewPager pager) {
        // Finds the FragmentMultiCharts in the front activity and asks its child manager for the
        // "android:switcher:<pager id>:<item>" tag that FragmentPagerAdapter gives each page.
        // Returns null when the front activity holds no such fragment.
        for (Fragment charts : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments())
            if (charts instanceof FragmentMultiCharts)
                return charts.getChildFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.pager_chart + ":" + pager.getCurrentItem()).getView();
        return null;
    }

    /** The yes/no dialog on show, if any (not a progress dialog). */
    private static AlertDialog alert() {
        // Null is also returned for a dismissed dialog, so waitFor(() -> alert() != null) waits
        // for one that is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Touches the swatch of this colour in the colour picker. */
    private void pick(int color) {
        // The latest dialog must be the colour picker; its whole decor view is searched for the
        // swatch.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        View swatch = find(picker.getWindow().getDecorView(), color);
        swatch.performClick();
    }

    private static View find(View view, int color) {
        // A depth-first search that returns the first clickable view whose plain background colour
        // matches all 32 bits, alpha included.
        if (view.hasOnClickListeners() && view.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) view.getBackground()).getColor() == color)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), color);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Reads the swatch's background with its alpha, which is why tests compare it with BLUE and
     * GREEN unmasked.
     */
    private static int swatch(View row) {
        return ((ColorDrawable) row.findViewById(R.id.ch_imgCouleurVoie).getBackground()).getColor();
    }

    /**
     * Joins the four fields with single spaces, the same form assertRow builds from its arguments.
     */
    private static String texts(View row) {
        return text(row, R.id.ch_txtNumeroVoie) + " " + text(row, R.id.ch_txtMesureVoie) + " "
                + text(row, R.id.ch_txtValeurVoie) + " " + text(row, R.id.ch_txtUniteVoie);
    }

    /**
     * Three overloads, since a view, an activity and a dialog each have their own findViewById.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * AlertDialog has no getter for its message, so it is read from the Robolectric shadow.
     */
    private static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }

    /** A tick posted just before a pause does not set the acquisition running again: its worker ends. */
    @Test
    public void pauseEndsTheAcquisitionWorker() throws Exception {
        // Acquisition threads alive before this test are kept aside, so that only the ones it
        // starts have to end.
        Set<Thread> earlier = workers();
        Activity screen = measure();
        // A real sleep, not run time, so the acquisition thread can post its next tick before the
        // tap.
        Thread.sleep(300); // the user taps while the acquisition's next tick waits on the main thread
        screen.findViewById(R.id.button_pause_online).performClick();
        host.pump();
        // Passes once every acquisition thread alive is one seen before the measure began.
        assertTrue(host.waitFor(() -> earlier.containsAll(workers()), 5000));
    }

    /** After a look at the charts, the ticket printed shows one wait dialog. */
    @Test
    public void ticketAfterTheChartsShowsOneWaitDialog() throws Exception {
        // Opening the charts for row 1 and coming back must not add a second wait dialog to the
        // ticket. Only the dialogs shown after the return are counted.
        ListView list = measure().findViewById(R.id.listViewChannels);
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.pump();
        host.back();
        int shown = ShadowDialog.getShownDialogs().size();
        host.current().findViewById(R.id.button_stop_online).performClick();
        host.pump();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1000);
        assertEquals(1, ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())
                .stream().filter(d -> d instanceof ProgressHUD).count());
    }

    /**
     * Acquisition threads are found by name: any live thread whose name contains the
     * ServiceAcquisition class name.
     */
    private static Set<Thread> workers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().contains(ServiceAcquisition.class.getName())).collect(Collectors.toSet());
    }
}
