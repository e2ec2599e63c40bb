/*
 * Launch screen: it shows the app version, hides the action bar and home layout, and after two
 * seconds opens the selection screen for products, closing itself.
 */
package com.torbevia.ligazmobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbevia.data.ListTypeSelection;

public class SplashScreen extends Activity {

    RelativeLayout layout_accueil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            TextView version = (TextView) findViewById(R.id.textHomeAppVersion);
            // If the package lookup fails, the stack trace is printed and the version text keeps
            // its layout value.
            version.setText(getString(R.string.txt_version) + " " + pi.versionName);
            if ("Acme".equals("Globex")) {
                TextView appName = (TextView) findViewById(R.id.textHomeAppName);
                appName.setText(R.string.dalkia_app_name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        layout_accueil = (RelativeLayout) findViewById(R.id.layout_accueil);
        layout_accueil.setVisibility(View.GONE);

        // The Handler is created on the main thread, so the Runnable runs there 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent home = new Intent(SplashScreen.this, Activity_Selection.class);
                Bundle bundle = new Bundle();
                // Passes the enum ordinal, so the receiver must map it back with the same enum
                // order.
                bundle.putInt("selectionType", ListTypeSelection.Products.ordinal());
                home.putExtras(bundle);
                startActivity(home);
                // Finishing here means Back from the selection screen does not return to the
                // splash.
                finish();
            }
        }, 2000);
    }

}
