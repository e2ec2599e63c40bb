/*
 * Shows one channel of the app's channel list as a line graph, with a header giving its color, its
 * number, name, unit and latest value; the channel is picked by the "channelIndex" intent extra.
 * onCreate fills the header and seeds the graph with the channel's stored values and dates. After
 * that, a local broadcast receiver runs only between onResume and onPause. On ordinary events it
 * updates the value text and appends the channel's newest value to the graph. On a "DECO" message
 * it stops the online acquisition and sends the user back to product selection.
 */
package com.torbevia.ligazmobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbevia.charting.InteractiveLineGraphView;
import com.torbevia.data.Channel;
import com.torbevia.data.ListCodesUnites;
import com.torbevia.data.ListTypeSelection;

public class Activity_SingleChart extends Activity_BaseMenu {

    private InteractiveLineGraphView mGraphView;
    private RelativeLayout mLayoutVoie;
    private TextView mTextMesure;
    private TextView mTextUnite;
    private TextView mTextNumero;
    private TextView mTextValeur;
    private ImageView mImgCouleur;

    /**
     * Position of the shown channel in myApp.listeVoies, read once in onCreate and reused by the
     * receiver on every update.
     */
    private int channelIndex = 0;

    /**
     * Initial creation of the activity.
     *
     * @param icicle If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_singlechart);

        // When the extra is missing, the default 0 selects the first channel.
        channelIndex = getIntent().getIntExtra("channelIndex", 0);

        myApp = (LigazMobileApp) getApplication();

        Channel currentChannel = myApp.listeVoies.get(channelIndex);

        mGraphView = (InteractiveLineGraphView) findViewById(R.id.singleChart);

        mLayoutVoie = (RelativeLayout) this.findViewById(R.id.layoutLastMeasureChart);
        mLayoutVoie.setBackgroundColor(getResources().getColor(R.color.whitesnow));
        mTextMesure = (TextView) this.findViewById(R.id.ch_txtMesureVoie);
        mTextUnite = (TextView) this.findViewById(R.id.ch_txtUniteVoie);
        mTextNumero = (TextView) this.findViewById(R.id.ch_txtNumeroVoie);
        mTextValeur = (TextView) this.findViewById(R.id.ch_txtValeurVoie);
        mImgCouleur = (ImageView) this.findViewById(R.id.ch_imgCouleurVoie);

        // Masking with 0xFFFFFF drops the alpha byte, so the six-digit hex string always parses to
        // an opaque color; e.g. 0x80FF0000 becomes "#FF0000", which parses to 0xFFFF0000.
        String converted = String.format("#%06X", (0xFFFFFF & currentChannel.getChColor()));
        mGraphView.setDataColor(Color.parseColor(converted));
        mImgCouleur.setBackgroundColor(Color.parseColor(converted));

        // Channel numbers are stored from 0 and shown from 1, as in the channel list.
        mTextNumero.setText(String.valueOf(currentChannel.getChNumber() + 1));
        mTextMesure.setText(currentChannel.getChName());
        mTextUnite.setText(currentChannel.getChUnit());
        String sValeur = currentChannel.GetLastValueAsString();

        // For pressure in Pa, values strictly between -10 and 10 pass 1 to the formatter and all
        // others pass 0; e.g. 9.5 passes 1, while 10 or -12 pass 0.
        if (currentChannel.getChUnitCode() == ListCodesUnites.UNIT_Pa) {
            if (currentChannel.GetLastValue() < 10 && currentChannel.GetLastValue() > -10)
                sValeur = currentChannel.GetLastValueAsStringWithDecimalNumber(1);
            else
                sValeur = currentChannel.GetLastValueAsStringWithDecimalNumber(0);
        }

        mTextValeur.setText(sValeur);
        // The first date is set before InitValues, which receives the value and date series
        // together.
        mGraphView.setFirstDate(currentChannel.GetFirstDate());
        mGraphView.InitValues(currentChannel.getChValues(), currentChannel.getChDates());
    }

    /**
     * Handles every "service-event" local broadcast while registered. The "message" extra selects
     * either the disconnect path or a live value update.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            String message = intent.getStringExtra("message");

            if ("DECO".equals(message)) {
                try {
                    // Acquisition is stopped only when it is started or paused, and this happens
                    // before the dialog is shown.
                    if (myApp.onlineStarted || myApp.onlinePaused)
                        myApp.StopOnline(null);

                    new AlertDialog.Builder(mCtx).setTitle(R.string.txt_attention)
                            .setMessage(R.string.msg_appareil_deconnecte)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Back to the product selection
                                    Activity_SingleChart.this.finish();

                                    Intent intent = new Intent(mCtx, Activity_Selection.class);
                                    Bundle bundle = new Bundle();
                                    // The selection screen receives the enum's ordinal rather than
                                    // the enum itself.
                                    bundle.putInt("selectionType", ListTypeSelection.Products.ordinal());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                } catch (Exception ex) {

                }
            } else {
                // The channel is read again on each event so that its newest last value is used.
                Channel currentChannel = myApp.listeVoies.get(channelIndex);
                String sValeur = Float.toString(currentChannel.GetLastValue());

                // NaN and this fixed constant are shown as "---", but they are still passed to the
                // graph below.
                if (Float.isNaN(currentChannel.GetLastValue()) || currentChannel.GetLastValue() == 4294967296f)
                    mTextValeur.setText("---");
                else
                    mTextValeur.setText(sValeur);

                mGraphView.AddValue(currentChannel.GetLastValue(), currentChannel.GetLastDate());
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause limits updates and the disconnect dialog
        // to the time the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mMessageReceiver, new IntentFilter("service-event"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}
