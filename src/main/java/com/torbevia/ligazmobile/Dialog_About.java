/*
 * Shows an about dialog with the application version taken from the package manager, and offers a
 * static helper that reads a raw text resource into one string.
 */
package com.torbevia.ligazmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Dialog_About extends Dialog {

    /**
     * Must be assigned by the caller before the dialog is shown, since onCreate reads the package
     * manager, package name and strings from it.
     */
    public LigazMobileApp myApp = null;
    private static Context mContext;

    public Dialog_About(Context ctx){
        super(ctx);
        // Stored statically so readRawTextFile can reach resources; a Dialog_About must be
        // constructed before that method is called.
        mContext = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_about);
        PackageManager packageManager = myApp.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // Flag 0 asks for basic package info, which includes versionName; a
            // NameNotFoundException leaves the version text unset.
            packageInfo = packageManager.getPackageInfo(myApp.getPackageName(), 0);
            TextView tv_version = (TextView)findViewById(R.id.txt_version_about);
            tv_version.setText(myApp.getString(R.string.txt_version) + " " + packageInfo.versionName);
            if ("VendorOne".equals("VendorTwo"))
            	((TextView)findViewById(R.id.textView5)).setText(R.string.dalkia_app_name);
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    public static String readRawTextFile(int id)
    {
        InputStream inputStream = mContext.getResources().openRawResource(id);

        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            while (( line = buf.readLine()) != null) text.append(line);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                buf.close();
            } catch (IOException e) {
            }
        }
        return text.toString();
    }

}
