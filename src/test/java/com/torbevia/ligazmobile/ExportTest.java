/*
 * Runs each export from a live screen of the app and reads the output back. PDF files are scanned
 * as raw bytes with two regular expressions, XML is parsed with DOM, and CSV is read line by line.
 * Clipboard, mail intent and dialogs are inspected through the host and Robolectric shadows. setUp
 * stores the company preferences before launch, so every export sees them. Each test then gets its
 * data by recording live points or by opening an intervention stored in the analyzer, and export
 * drives the options-menu dialog.
 */
package com.torbevia.ligazmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torbevia.data.Channel;
import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The exports from the options menu (J21-J26): PDF, XML, CSV, clipboard, e-mail and signature. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Matches a literal string followed by the Tj text operator. Inside the parentheses each item
     * is either a backslash plus the next character, or any character except a backslash or
     * closing parenthesis, so escaped parentheses do not end the match.
     */
    private static final Pattern PDF_TEXT = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\) Tj");
    /**
     * Matches an image drawn inside q/Q whose cm matrix is a 0 0 d e f, meaning scale and
     * translate only, then Do. The groups give width a, height d and position e, f, and a rotated
     * or skewed image would not match.
     */
    private static final Pattern PDF_IMAGE = Pattern.compile("q ([-\\d.]+) 0 0 ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) cm /\\w+ Do Q");

    private final Host host = new Host();
    private final Analyzer analyzer = new Analyzer();
    private final LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartTest.rememberAnalyzer(host, analyzer);
        // These preferences are committed synchronously before the app launches: the company name
        // printed in reports, the send-copy flag and the address put in the CC of mails.
        app.getSharedPreferences("LIGAZ_MOBILE_PREFS", 0).edit().putString("Nom_Entreprise", "Chauffage Martin")
                .putBoolean("Envoie Copie", true).putString("Mail_Copie", "copie@example.org").commit();
        host.launch();
        // Running the host for 2500 ms lets start-up finish before the test acts.
        host.run(2500);
    }

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    @Test
    public void pdfReportOfALiveMeasurementHoldsItsValuesAndTheCompanyName() throws Exception {
        recordLiveCombustionAnalysis();

        export(R.id.radiobutton_export_pdf, "R1");

        File pdf = new File(app.MakeAppFilePath(false, today(), "R1.pdf"));
        List<String> texts = pdfTexts(pdf);
        assertTrue(texts.contains("Chauffage Martin"));
        assertTrue(texts.contains(app.infoIntervention.GetNumIntervention()));
        Channel o2 = app.listeVoies.get(0);
        // The report prints the first channel's value and unit separated by one space.
        assertTrue(texts.contains(o2.GetLastValueAsString() + " " + o2.getChUnit()));
        assertTrue(texts.contains("Page 1/1"));
        // The live export also writes a KML file of the same name beside the PDF.
        assertTrue(new File(app.MakeAppFilePath(false, today(), "R1.kml")).exists());
    }

    /** Android 4.3 and older: ExportPDF_old through the DynamicPDF stand-in, with the same template. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void olderPdfPathWritesTheAttestationFromItsTemplate() throws Exception {
        openStoredIntervention(1, 1);
        File pdf = new File(app.MakeAppFilePath(false, today(), "old.pdf"));

        // As LigazMobileApp.ExportAsPDF does before either exporter
        app.infoIntervention.CreateListOfTaggedFields();
        // The exporter is called directly rather than through the menu, so this older path runs
        // whatever the platform version.
        new ExportPDF_old().CreateDynamicPdf(app, pdf.getPath(), app.infoIntervention);

        List<String> texts = pdfTexts(pdf);
        assertTrue(texts.contains("Attestation gaz"));
        assertTrue(texts.contains("Chauffage Martin"));
        assertTrue(texts.contains(app.infoIntervention.GetNumIntervention()));
        assertTrue(texts.contains(app.getString(R.string.CTRL_GAZ_4)));
        assertTrue(texts.contains(app.infoIntervention.getVoiesIntervention().get(1).GetLastValueAsString()));
        // Without a company logo the default one shows in both logo boxes; the stand-in's
        // recommendations (bits 0 and 1) tick one box, a 5-point square
        List<float[]> images = pdfImages(pdf);
        // Images wider than 100 points are the two logos, and width exactly 5 picks out the
        // tick-box square.
        assertEquals(2, images.stream().filter(i -> i[0] > 100).count());
        assertEquals(1, images.stream().filter(i -> i[0] == 5).count());
    }

    @Test
    public void xmlExportOfALiveMeasurementReadsBackEachPoint() throws Exception {
        recordLiveCombustionAnalysis();

        export(R.id.radiobutton_export_xml, "X1");

        // The XML is located through exportFilePath, which the export sets, and its parent folder
        // must be named with today's date.
        File xml = new File(app.exportFilePath);
        assertEquals(today(), xml.getParentFile().getName());
        // There is one Mesures element per recorded point, so the count equals the number of
        // values in channel 0.
        NodeList points = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("Mesures");
        int count = app.listeVoies.get(0).getChValues().size();
        assertEquals(count, points.getLength());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < count; i++) {
            Element point = (Element) points.item(i);
            // The element's first child is a text node that carries the point's date as
            // Date="...", to the second.
            assertEquals("Date=\"" + sdf.format(app.listeVoies.get(0).getChDates().get(i)) + "\"", point.getFirstChild().getNodeValue());
            for (Channel channel : app.listeVoies) {
                String text = point.getElementsByTagName(channel.getChName()).item(0).getTextContent();
                // Each channel has a child element named after it whose text ends with
                // Valeur="..." holding the value at i, formatted as the app formats it.
                assertTrue(text, text.endsWith("Valeur=\"" + channel.GetValueAtAsString(i) + "\""));
            }
        }
        // The first and last points carry different timestamps, so each point is dated on its own.
        assertNotEquals(((Element) points.item(0)).getFirstChild().getNodeValue(),
                ((Element) points.item(count - 1)).getFirstChild().getNodeValue());
    }

    @Test
    public void csvExportOfAnAnalysisStoredInTheAnalyzerHoldsItsValues() throws Exception {
        openStoredIntervention(1, 0);

        export(R.id.radiobutton_export_csv, "C1");

        List<String> lines = Files.readAllLines(new File(app.MakeAppFilePath(false, today(), "C1.csv")).toPath());
        // The CSV ends with a header line and one data line, so the header is taken as the
        // second-to-last line and anything before it is ignored.
        String header = lines.get(lines.size() - 2);
        // The expected data line is point 0's date, then each channel's value at 0, all joined
        // with ';'.
        StringBuilder row = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(app.infoIntervention.GetDateOfPoint(0)));
        for (Channel channel : app.listeVoies)
            row.append(';').append(channel.GetValueAtAsString(0));
        assertTrue(header, header.startsWith(app.getString(R.string.txt_date) + ";O2 [%];CO [ppm]"));
        assertEquals(row.toString(), lines.get(lines.size() - 1));
    }

    @Test
    public void copyPutsTheAnalysisOnTheClipboard() throws Exception {
        openStoredIntervention(1, 0);

        export(R.id.radiobutton_copie_csv, null);

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog with the copy-done message appears after copying.
        assertEquals(app.getString(R.string.txt_copieTermine), shadowOf(done).getMessage().toString());
        String clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(clip.contains(app.infoIntervention.GetNumIntervention()));
        assertTrue(clip.contains("Thermia"));
        // The raw values of the first two channels at point 0 must sit side by side between
        // semicolons. getChValues entries are used here, not the formatted text.
        assertTrue(clip.contains(";" + app.listeVoies.get(0).getChValues().get(0) + ";" + app.listeVoies.get(1).getChValues().get(0) + ";"));
    }

    @Test
    public void sendMailsTheExportedFileWithTheCopyAddress() throws Exception {
        openStoredIntervention(1, 0);

        shadowOf(host.current()).clickMenuItem(R.id.menu_send);
        host.pump();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radiobutton_export_csv)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitFor polls up to 5 s until the host has recorded an intent handed on to another app.
        assertTrue(host.waitFor(() -> !host.otherApps.isEmpty(), 5000));

        Intent chooser = host.otherApps.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // With no name typed, the CSV is named from the customer followed by a fixed suffix.
        File csv = new File(app.MakeAppFilePath(false, today(), "Durand - Analyse.csv"));
        assertTrue(csv.exists());
        // The attachment is a file URI of that very path, and the CC holds only the copy address
        // set in setUp.
        assertEquals(Uri.parse("file://" + csv.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new String[] {"copie@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureAppearsInTheAttestationPdf() throws Exception {
        openStoredIntervention(1, 1);

        shadowOf(host.current()).clickMenuItem(R.id.menu_sign);
        host.pump();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View pad = dialog.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // The touch events make one stroke: down at (20,20), nine moves stepping 15 right and 8
        // down every 20 ms, then up at (170,100), so the pad has a path to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int k = 1; k < 10; k++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 20 + 15 * k, 20 + 8 * k, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 170, 100, 0));
        // OK stores the drawn signature, which the PDF export then picks up.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();

        export(R.id.radiobutton_export_pdf, null);

        // The signature is the template's second logo, at the foot of the page
        File pdf = new File(app.MakeAppFilePath(false, today(), "Durand - Attestation.pdf"));
        assertTrue(pdfTexts(pdf).contains(app.getString(R.string.pdf_signature)));
        // PDF y grows upward from the page bottom, so an image wider than 100 with y under 120 is
        // a large image near the foot of the page. NATIVE graphics mode lets the drawn bitmap
        // render.
        assertEquals(1, pdfImages(pdf).stream().filter(i -> i[0] > 100 && i[3] < 120).count());
    }

    /** Measurements: the analyzer, a combustion analysis on its first fuel, a few points, then Stop. */
    private void recordLiveCombustionAnalysis() {
        // Two levels of lists are tapped, each waited for, then a plain tap on the first row opens
        // Activity_Mesure instead of another list.
        tapAndWait(0);
        tapAndWait(0);
        tapRow(0);
        assertTrue(host.waitFor(() -> host.current() instanceof Activity_Mesure, 10000));
        host.current().findViewById(R.id.button_start_online).performClick();
        // The test waits up to 30 s for at least three online points before Stop, then until the
        // service reports stopped, so exports read a finished recording.
        assertTrue(host.waitFor(() -> app.onlinePoints >= 3, 30000));
        host.current().findViewById(R.id.button_stop_online).performClick();
        assertTrue(host.waitFor(() -> app.serviceState == EnumServiceState.stopped, 5000));
    }

    /** Interventions: the analyzer, customer Durand, the given boiler (sorted by model) and intervention. */
    private void openStoredIntervention(int boiler, int intervention) {
        host.current().findViewById(R.id.button_interventions).performClick();
        host.pump();
        tapAndWait(0);
        tapAndWait(0);
        tapAndWait(boiler);
        tapRow(intervention);
        // The intervention is ready when the list has more than five rows and channel 0 holds
        // values, meaning the stored points were loaded.
        assertTrue(host.waitFor(() -> rows().getAdapter().getCount() > 5 && !app.listeVoies.isEmpty()
                && !app.listeVoies.get(0).getChValues().isEmpty(), 15000));
    }

    private ListView rows() {
        return host.current().findViewById(R.id.listViewChoices);
    }

    private void tapRow(int position) {
        ListView rows = rows();
        // performItemClick goes through the list's item-click listener, unlike
        // AttestationTest.tap, which clicks the row view itself.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
        host.pump();
    }

    /** Taps a row of the list on screen and waits for the next list to fill. */
    private void tapAndWait(int position) {
        Activity before = host.current();
        tapRow(position);
        // The activity before the tap is kept to tell screens apart. The wait needs a new screen
        // whose list has more rows than position, so that index exists for the next tap.
        assertTrue(host.waitFor(() -> host.current() != before && rows().getAdapter().getCount() > position, 15000));
    }

    /** Options menu, Export, the format, an optional new name (OK and the warning follow its clearing), OK. */
    private void export(int format, String name) {
        shadowOf(host.current()).clickMenuItem(R.id.menu_export);
        host.pump();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // null keeps the file name the dialog proposes.
        if (name != null) {
            EditText field = dialog.findViewById(R.id.edit_export_filename);
            View warning = dialog.findViewById(R.id.text_export_warning);
            // An empty name disables OK and shows the warning, and typing a name reverses both.
            field.setText("");
            assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            assertEquals(View.VISIBLE, warning.getVisibility());
            field.setText(name);
            assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            assertEquals(View.GONE, warning.getVisibility());
        }
        ((RadioButton) dialog.findViewById(format)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    private static String today() {
        // This yields the same yyyy-MM-dd form as the folders the exports are written to.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The text shown by the PDF's text operators, escapes decoded. */
    private static List<String> pdfTexts(File pdf) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the regex sees the raw PDF bytes and octal
        // escapes can be rebuilt exactly.
        Matcher m = PDF_TEXT.matcher(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1"));
        List<String> texts = new ArrayList<>();
        while (m.find()) {
            // An escape is a backslash followed by either three octal digits or one character.
            Matcher escape = Pattern.compile("\\\\([0-7]{3}|.)").matcher(m.group(1));
            StringBuffer text = new StringBuffer();
            while (escape.find()) {
                String e = escape.group(1);
                // Three octal digits become one byte read as windows-1252, so \351 is 233, which
                // is é. Any other escape yields the escaped character itself, so \( gives (.
                // quoteReplacement stops $ or \ in the result from acting as group references.
                escape.appendReplacement(text, Matcher.quoteReplacement(e.length() == 3
                        ? new String(new byte[] {(byte) Integer.parseInt(e, 8)}, "windows-1252") : e));
            }
            escape.appendTail(text);
            texts.add(text.toString());
        }
        return texts;
    }

    /** The images the PDF places: width, height, x and y of each, in points. */
    private static List<float[]> pdfImages(File pdf) throws Exception {
        // The file is read byte for byte as in pdfTexts, and each match yields width, height, x
        // and y.
        Matcher m = PDF_IMAGE.matcher(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1"));
        List<float[]> images = new ArrayList<>();
        while (m.find())
            images.add(new float[] {Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)),
                    Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4))});
        return images;
    }

    @Test
    public void promptedExportDialogOffersCancelBesideOk() {
        // The dialog is built directly on the current activity. PromptForResult with a runnable is
        // the path whose dialog must show cancel next to OK.
        Dialog_Export dialog = new Dialog_Export(host.current());
        dialog.PromptForResult(new PromptRunnable());
        assertEquals(app.getString(R.string.txt_OK), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.txt_annuler), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /** The company name typed with a final backquote (the mark of an index): each exporter ends, the name on the line of a plain one. */
    @Test
    public void companyNameEndingInABackquoteIsWrittenLikeAPlainOne() throws Exception {
        openStoredIntervention(1, 0);
        // The pattern captures the vertical offset of the Td just before the company name, so the
        // plain and marked exports can be compared line for line.
        Pattern name = Pattern.compile("[-\\d.]+ ([-\\d.]+) Td \\(Chauffage Martin\\) Tj");
        export(R.id.radiobutton_export_pdf, "N1");
        Matcher plain = name.matcher(new String(Files.readAllBytes(new File(app.MakeAppFilePath(false, today(), "N1.pdf")).toPath()), "ISO-8859-1"));
        assertTrue(plain.find());
        // The trailing backquote is written straight into the preferences the exporters read.
        app.getSharedPreferences("LIGAZ_MOBILE_PREFS", 0).edit().putString("Nom_Entreprise", "Chauffage Martin`").commit();

        export(R.id.radiobutton_export_pdf, "N2");
        // The older exporter gets the same marked name and must finish, printing the name without
        // the backquote.
        new ExportPDF_old().CreateDynamicPdf(app, app.MakeAppFilePath(false, today(), "N3.pdf"), app.infoIntervention);

        Matcher marked = name.matcher(new String(Files.readAllBytes(new File(app.MakeAppFilePath(false, today(), "N2.pdf")).toPath()), "ISO-8859-1"));
        assertTrue(marked.find());
        // The same offset as the plain export shows the marked name is printed, backquote dropped,
        // on the same line.
        assertEquals(plain.group(1), marked.group(1));
        assertTrue(pdfTexts(new File(app.MakeAppFilePath(false, today(), "N3.pdf"))).contains("Chauffage Martin"));
    }
}
