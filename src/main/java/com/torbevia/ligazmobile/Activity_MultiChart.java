/*
 * Shows the chart pages of a measurement, one swipeable page per channel, under a header with the
 * device's product name and serial. In archive mode a seek bar steps through the recorded points:
 * each move writes the app-wide point index and asks the chart fragment to redraw. In online mode
 * the seek bar is hidden and the online-control fragment is shown instead. While the screen is
 * resumed, a local "service-event" broadcast of "DECO" stops any online run and sends the user
 * back to product selection. Turning to landscape saves the current page and closes the screen
 * unless the measurement is single.
 */
package com.torbevia.ligazmobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbevia.data.ListTypeSelection;

public class Activity_MultiChart extends Activity_BaseMenu implements IFragmentChartCallBack {

    private TextView txt_parcours_points;
    private FragmentMultiCharts fragChannelDetail;
    private FragmentGestionOnline fragGestionOnline;
    private SeekBar pointsControl = null;
    private TextView txt_header_device;
    private TextView txt_header_serial;
    private int channelIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multicharts);

        channelIndex = getIntent().getIntExtra("channelIndex", 0);

        // The mode follows the app-wide recording flag and decides below which controls are shown.
        if (myApp.onlineRecording)
            typeActivite = ActivityType.MesureOnline;
        else
            typeActivite = ActivityType.MesureArchive;

        // The chart fragment comes from the support fragment manager and the online fragment from
        // the framework one, so each lookup must use the manager that matches its fragment's
        // class.
        fragChannelDetail = (FragmentMultiCharts) getSupportFragmentManager().findFragmentById(R.id.fragChartSwipeView);
        fragGestionOnline = (FragmentGestionOnline) getFragmentManager().findFragmentById(R.id.fragChartGestionOnline);

        fragChannelDetail.mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The app-wide index is updated before InitPageAffichee so that the fragment
                // builds the newly selected page.
                myApp.channelDetailIndex = position;
                fragChannelDetail.InitPageAffichee();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");

        txt_header_device = (TextView)findViewById(R.id.txt_header_device);
        txt_header_serial = (TextView)findViewById(R.id.txt_header_serial);
        txt_header_device.setTypeface(font);
        txt_header_serial.setTypeface(font);


        txt_header_device.setText(myApp.infosAppareil.getProductName());
        txt_header_serial.setText(myApp.infosAppareil.getProductSerial());

        txt_parcours_points = (TextView)findViewById(R.id.textScanPoints);

        pointsControl = (SeekBar)findViewById(R.id.seekBar_points);
        // Progress runs from 0 to onlinePoints - 1, one step per recorded point; with 100 points
        // the bar covers indexes 0 to 99.
        pointsControl.setMax(myApp.onlinePoints -1);
        pointsControl.setProgress(myApp.onlinePointIndex);
        // The change listener is attached only below, so setting the progress here does not
        // redraw, and the chart is refreshed explicitly.
        fragChannelDetail.RefreshScanPoint();

        pointsControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChanged = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                progressChanged = progress;
                // Both user drags and programmatic setProgress calls land here, and each one
                // writes the shared index and redraws.
                myApp.onlinePointIndex = progress;
                fragChannelDetail.RefreshScanPoint();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        if (myApp.onlineRecording) {
            txt_parcours_points.setVisibility(View.GONE);
            pointsControl.setVisibility(View.GONE);
        }
        if (!myApp.onlineRecording)
            fragGestionOnline.ChangeVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means disconnect messages are handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("service-event"));
        // The point index is app-wide state, so the bar and the chart are brought back in line
        // with it on every resume.
        pointsControl.setProgress(myApp.onlinePointIndex);
        fragChannelDetail.RefreshScanPoint();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // Every message other than "DECO" is ignored.
            if ("DECO".equals(message))
            {
                // Any exception from stopping the run or building the dialog is swallowed, and the
                // screen then stays open with no dialog.
                try {
                    if (myApp.onlineStarted || myApp.onlinePaused)
                        myApp.StopOnline(null);
                    new AlertDialog.Builder(mCtx)
                            .setTitle(R.string.txt_attention)
                            .setMessage(R.string.msg_appareil_deconnecte)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                    Intent intentSelection = new Intent(mCtx, Activity_Selection.class);
                                    Bundle bundle = new Bundle();
                                    // The selection screen is told to list products, which is
                                    // passed as the enum ordinal.
                                    bundle.putInt("selectionType", ListTypeSelection.Products.ordinal());
                                    intentSelection.putExtras(bundle);
                                    startActivity(intentSelection);
                                }}).setIcon(android.R.drawable.ic_dialog_alert).show();
                } catch (Exception ex) {

                }

            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // The page is saved before finishing so that another screen can reopen on the same
            // channel; portrait changes do nothing.
            myApp.channelDetailIndex = fragChannelDetail.mViewPager.getCurrentItem();
            if (!myApp.mesureUnique)
                finish();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        }
    }

    /**
     * Required by the chart callback interface; colour changes have no effect on this screen.
     */
    public void onColorChanged(int pos, int color) {
    }

    public void swipeLeft(View v)
    {
        // Both swipe buttons stop at the ends: with 3 pages, swipeLeft on page 0 and swipeRight on
        // page 2 do nothing.
        if (fragChannelDetail.mViewPager.getCurrentItem() > 0)
            fragChannelDetail.selectPage(fragChannelDetail.mViewPager.getCurrentItem() - 1);
    }
    public void swipeRight(View v)
    {
        if (fragChannelDetail.mViewPager.getCurrentItem() < fragChannelDetail.getPageCount() -1)
            fragChannelDetail.selectPage(fragChannelDetail.mViewPager.getCurrentItem() + 1);
    }
}
