/*
 * Shows a borderless progress dialog that counts down an auto-zero or preheating period and lets
 * the user cancel it through a local broadcast. Callers set TEMPO_AUTOZ and prechauffage before
 * showing the dialog, because onCreate reads both. After that they pass the elapsed seconds to
 * setAutoZeroProgress.
 */
package com.torbevia.ligazmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Dialog_AutoZero extends Dialog {

    private ProgressBar pbAutoZ;
    private Button btnAnnuler;
    private TextView txtMainAutoZ, txtSubAutoZ, txtTempsAutoZ;
    private Context mCtx;
    /**
     * Countdown length in seconds, used as the progress bar maximum; changing it after onCreate
     * leaves the bar's maximum as it was.
     */
    public int TEMPO_AUTOZ = 2;
    /**
     * When true before onCreate, the main text shows the preheating message instead of the
     * layout's default.
     */
    public boolean prechauffage = false;

    public Dialog_AutoZero(Context context) {
        super(context);

        this.mCtx = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which follows.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_autozero);

        pbAutoZ = (ProgressBar)findViewById(R.id.progressBarAutoZ);

        txtMainAutoZ = (TextView)findViewById(R.id.txtMainAutoZ);
        txtSubAutoZ = (TextView)findViewById(R.id.txtSubAutoZ);
        txtTempsAutoZ = (TextView)findViewById(R.id.txtTempsAutoZ);
        Typeface functionFont = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Sansation_Regular.ttf");
        txtMainAutoZ.setTypeface(functionFont);
        txtSubAutoZ.setTypeface(functionFont);
        txtTempsAutoZ.setTypeface(functionFont);

        btnAnnuler = (Button)findViewById( R.id.btn_annuler_autozero);
        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only broadcasts a request; the dialog does not dismiss itself here.
                SendRefreshMessage("cancel_autozero");
            }
        });

        if (this.prechauffage) {
            txtMainAutoZ.setText(R.string.txt_prechauffage);
        }


        pbAutoZ.setMax(TEMPO_AUTOZ);
        setAutoZeroProgress(0);
    }


    private void SendRefreshMessage(String message) {
        // Diffuse le message en broadcast local ("service-event")
        Intent intent = new Intent("service-event");
        // The payload travels in the "message" extra, e.g. "cancel_autozero" from the cancel
        // button.
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);

    }



    /**
     * Requires onCreate to have run, because the views are looked up there. The label shows the
     * time remaining: with TEMPO_AUTOZ 2 and value 1 it reads "1 " plus the seconds abbreviation.
     */
    public void setAutoZeroProgress(int value) {
        pbAutoZ.setProgress(value);

        txtTempsAutoZ.setText(String.valueOf(TEMPO_AUTOZ - value) + " " + mCtx.getString(R.string.txt_abbrev_seconde));
    }
}
