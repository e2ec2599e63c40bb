/*
 * Drives the settings screen, opened from the options menu under Robolectric, and checks what its
 * Valider, Annuler and reset buttons leave in the LIGAZ_MOBILE_PREFS preferences and in a later
 * export. Each test starts on the analyzer list through SectionsAndExitTest.start, opens the
 * screen with openSettings, types into its fields and confirms with the button found by its shown
 * word. A second openSettings shows the stored values again. The mail test then records a
 * combustion measure, exports it as CSV through the send menu, and reads the written file and the
 * last intent handed to another app.
 */
package com.torbevia.ligazmobile;

import static com.torbevia.ligazmobile.SectionsAndExitTest.answer;
import static com.torbevia.ligazmobile.SectionsAndExitTest.recordCombustion;
import static com.torbevia.ligazmobile.SectionsAndExitTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.host.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen (J27): what is set there reaches the exports; reset and cancel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final Host host = new Host();
    final Analyzer analyzer = new Analyzer();
    final LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();
    /**
     * Read directly by the tests to check what the settings screen stored; the keys asserted below
     * are Nom_Entreprise, Save Auto, Logo_Entreprise and incrementMesure.
     */
    final SharedPreferences prefs = app.getSharedPreferences("LIGAZ_MOBILE_PREFS", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    /**
     * Clicks the settings item of the current screen's options menu and lets the host run the
     * start it causes; failing here when the screen is not Activity_Settings keeps later
     * findViewById calls from reading another layout.
     */
    Activity openSettings() {
        shadowOf(host.current()).clickMenuItem(R.id.menu_settings);
        host.pump();
        assertTrue(host.current() instanceof Activity_Settings);
        return host.current();
    }

    /** The button that shows that word. */
    static View button(Activity a, String word) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match in the whole window's view tree; when no view shows that word,
        // get(0) throws, so a renamed button fails the test at this point.
        return found.get(0);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not an EditText.
     */
    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsReachTheExportAndTheMail() throws Exception {
        start(host, analyzer, app);
        Activity settings = openSettings();
        ((EditText) settings.findViewById(R.id.editNomEntreprise)).setText("Chauffage Martin");
        ((EditText) settings.findViewById(R.id.editmailCopie)).setText("copie@example.org");
        ((CheckBox) settings.findViewById(R.id.chkEnvoieCopieMail)).setChecked(true);
        // A click on this label changes the auto-save option; after Valider the stored Save Auto
        // is expected to be false.
        settings.findViewById(R.id.txt_saveAuto).performClick();
        ((EditText) settings.findViewById(R.id.edit_num_inter)).setText("00042");

        // The logo comes from the app that offers pictures
        settings.findViewById(R.id.btnLogoEntreprise).performClick();
        // The logo button hands an intent to another app; the host keeps each such intent in
        // otherApps, and the newest one must ask for content.
        host.pump();
        Intent pick = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 40 x 20 PNG is written and returned as the pick result, so the screen decodes an
        // actual file; the width of 40 checked next shows the bitmap came from it.
        File picture = new File(app.getCacheDir(), "logo.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(40, ((BitmapDrawable) ((ImageButton) settings.findViewById(R.id.btnLogoEntreprise)).getDrawable()).getBitmap().getWidth());

        button(settings, "Valider").performClick();
        host.pump();
        assertFalse(host.current() instanceof Activity_Settings);
        assertEquals("Chauffage Martin", prefs.getString("Nom_Entreprise", ""));
        assertFalse(prefs.getBoolean("Save Auto", true));
        // Only checks that some logo value was stored, not its form.
        assertFalse(prefs.getString("Logo_Entreprise", "").isEmpty());

        // Shown again as saved
        settings = openSettings();
        assertEquals("copie@example.org", text(settings, R.id.editmailCopie));
        assertEquals("00042", text(settings, R.id.edit_num_inter));
        // Annuler leaves without saving, so the values checked above stay as stored.
        button(settings, "Annuler").performClick();
        host.pump();

        // A measurement sent by mail: numbered from the counter, with the copy address
        recordCombustion(host, app, 0);
        shadowOf(host.current()).clickMenuItem(R.id.menu_send);
        host.pump();
        // The send menu opens the same export dialog as the export menu: name, format, then Yes;
        // answer pumps twice so the file is written and the mail intent goes out.
        AlertDialog export = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) export.findViewById(R.id.edit_export_filename)).setText("S1");
        ((RadioButton) export.findViewById(R.id.radiobutton_export_csv)).setChecked(true);
        answer(host, true);
        String csv = new String(Files.readAllBytes(new File(app.exportFilePath).toPath()), "UTF-8");
        // The CSV must hold ": M", then the analyzer's formatted serial, then the counter 00042
        // typed above, all joined with no separator.
        assertTrue(csv, csv.contains(": M" + app.infosAppareil.getProductSerialFormatted() + "00042"));
        // The newest outgoing intent wraps the mail under EXTRA_INTENT, as a chooser intent does;
        // the CC is read from that inner intent.
        Intent mail = host.otherApps.get(host.otherApps.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        Object cc = mail.getExtras().get(Intent.EXTRA_CC);
        // The CC may be stored as a String array or as one String; both are accepted, and for an
        // array its first entry is compared.
        assertEquals("copie@example.org", cc instanceof String[] ? ((String[]) cc)[0] : cc);
    }

    @Test
    public void counterStartsAtOneKeepsItsValueWhenEmptiedAndResetAllClearsEverything() throws Exception {
        start(host, analyzer, app);
        Activity settings = openSettings();
        // On first use the counter shows 1, padded to five digits.
        assertEquals("00001", text(settings, R.id.edit_num_inter));
        ((EditText) settings.findViewById(R.id.editNomEntreprise)).setText("Chauffage Martin");
        ((EditText) settings.findViewById(R.id.edit_num_inter)).setText("");
        button(settings, "Valider").performClick();
        host.pump();
        assertEquals("Chauffage Martin", prefs.getString("Nom_Entreprise", ""));
        // An emptied counter field is not written, while the company name typed with it is saved.
        assertFalse(prefs.contains("incrementMesure"));

        settings = openSettings();
        // Reset asks first; answer(host, true) confirms, after which the screen must close and
        // every key be gone, including the name saved just before.
        settings.findViewById(R.id.btnResetSettings).performClick();
        answer(host, true);
        assertFalse(host.current() instanceof Activity_Settings);
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void aCounterTooLargeKeepsTheStoredOneAndTheOtherSettingsAreSaved() throws Exception {
        start(host, analyzer, app);
        Activity settings = openSettings();
        ((EditText) settings.findViewById(R.id.editNomEntreprise)).setText("Chauffage Martin");
        ((EditText) settings.findViewById(R.id.edit_num_inter)).setText("99999999999");
        button(settings, "Valider").performClick();
        host.pump();
        assertFalse(host.current() instanceof Activity_Settings);
        assertEquals("Chauffage Martin", prefs.getString("Nom_Entreprise", ""));
        assertFalse(prefs.contains("incrementMesure"));
    }
}
