/*
 * Checks the cold start from the launcher: with the phone prepared by rememberAnalyzer, the first
 * screen is SplashScreen, and after the host runs 2.5 seconds the current screen is
 * Activity_Selection with one row, the analyzer named in BLEDevices.xml. rememberAnalyzer is also
 * the setup other tests call before launching.
 */
package com.torbevia.ligazmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.torbevia.stubs.analyzer.Analyzer;
import com.torbevia.stubs.host.Host;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host();
    private final Analyzer analyzer = new Analyzer();

    @After
    public void tearDown() {
        host.close();
        analyzer.close();
    }

    /**
     * The phone before the app starts: Bluetooth on, the analyzer switched on and in range, the
     * app's permissions allowed, and the analyzer remembered in BLEDevices.xml by an earlier scan.
     */
    static void rememberAnalyzer(Host host, Analyzer analyzer) throws Exception {
        host.bluetoothOn();
        host.inRange(analyzer.install());
        host.allowPermissions();
        LigazMobileApp app = (LigazMobileApp) RuntimeEnvironment.getApplication();
        // The XML names the device by the address that install() gave it, so install must come
        // first; device() is null before that.
        try (FileWriter w = new FileWriter(new File(app.getBleListFolderPath(), "BLEDevices.xml"))) {
            w.write("<root><kigaz file_version=\"1.0\"><device mac=\"" + analyzer.device().getAddress()
                    + "\" description=\"Analyseur 210\" serial=\"2C190456\" version=\"1.12\" build=\"0037\"/></kigaz></root>");
        }
    }

    @Test
    public void launcherShowsTheRememberedAnalyzersAfterTheSplash() throws Exception {
        rememberAnalyzer(host, analyzer);

        Activity splash = host.launch();
        assertTrue(splash instanceof SplashScreen);
        // Lets the splash's timed steps run so the next screen becomes current.
        host.run(2500);

        Activity list = host.current();
        assertTrue(list instanceof Activity_Selection);
        ListView rows = list.findViewById(R.id.listViewChoices);
        // One row for the one device written into the file.
        assertEquals(1, rows.getAdapter().getCount());
    }
}
