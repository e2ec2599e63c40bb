/*
 * Lets the user start, pause and stop the online session held by the LigazMobileApp application
 * object, and keeps the three buttons and their icons matched to myApp.serviceState. From attach
 * to detach it listens for local broadcasts on "service-event". State messages re-run
 * switchButtons. "printStarted" and "printStopped" show and dismiss a progress dialog, and a timer
 * closes that dialog after 180 s if no stop arrives. The button handlers call myApp's StartOnline,
 * PauseOnline and StopOnline, and a start first asks for confirmation when points already exist.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbevia.customui.ProgressHUD;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentGestionOnline extends Fragment{

	/**
	 * Set in onCreateView; switchButtons, ConfirmRestart and all handlers read state through it,
	 * so they rely on the view having been created first.
	 */
	private LigazMobileApp myApp=null;
	private Button btnStartOnline=null;
	private Button btnStopOnline=null;
	private Button btnPauseOnline=null;	
	private ImageView imgButtonStart=null;
	private ImageView imgButtonStop=null;
	private ImageView imgButtonPause=null;
	private LinearLayout layoutOnlineButtons;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		 
		View view = inflater.inflate(R.layout.frag_gestion_online, container, false);     	    
	    myApp = (LigazMobileApp)getActivity().getApplication();	    	
	    layoutOnlineButtons=(LinearLayout)view.findViewById(R.id.layout_gestion_online);
		this.btnStartOnline=(Button)view.findViewById(R.id.button_start_online);
		this.btnStopOnline=(Button)view.findViewById(R.id.button_stop_online);
		this.btnPauseOnline=(Button)view.findViewById(R.id.button_pause_online);
		           
		btnStartOnline.setOnClickListener(startOnlineHandler);
		btnStopOnline.setOnClickListener(stopOnlineHandler);
		btnPauseOnline.setOnClickListener(pauseOnlineHandler);
	
		imgButtonPause=(ImageView)view.findViewById(R.id.img_button_pause);
		imgButtonStart=(ImageView)view.findViewById(R.id.img_button_start);
		imgButtonStop=(ImageView)view.findViewById(R.id.img_button_stop);		
		// Trace: when the service is stopped with onlinePoints at 0, ConfirmRestart finds no
		// points and calls StartOnline directly, so opening this fragment on a fresh stopped
		// service starts a session without a dialog.
		if ((myApp.serviceState==EnumServiceState.stopped)&&(myApp.onlinePoints<=0))
			//Confirmer le démarrage
			ConfirmRestart();
		// Runs after the possible start above, so the buttons show whatever serviceState holds at
		// that point.
		switchButtons();
		return view; 
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered in onAttach and removed in onDetach rather than with the view, so the
        // receiver lives across view recreation; getActivity is usable here because super.onAttach
        // has already run.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver),
						new IntentFilter("service-event"));
    }

	@Override
	public void onDetach() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDetach();
	}
	
	/**
	 * A dialog appears only when the service is stopped and points exist, since the message warns
	 * that current points are erased on relaunch; in every other case, including paused,
	 * StartOnline runs at once.
	 */
	private void ConfirmRestart(){		
		if ((myApp.serviceState==EnumServiceState.stopped)&&(myApp.onlinePoints>0))
			new AlertDialog.Builder(this.getActivity())
	        .setIcon(R.drawable.warning_icon)
	        .setTitle(this.getString(R.string.app_name))
	        .setMessage(myApp.getString(R.string.msg_points_actuels_effaces_si_relance) + "\r\n" + myApp.getString(R.string.txt_confirmer))
	        .setPositiveButton(myApp.getString(R.string.txt_oui), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {         
	            	myApp.StartOnline(getActivity());
	            }
	        })
	        .setNegativeButton(myApp.getString(R.string.txt_non), null)
	        .show();
		else
			myApp.StartOnline(getActivity());		
	}
	
    /**
     * Shows or hides the whole button row; the caller passes a View visibility constant.
     */
    public void ChangeVisibility(int visibility){
    	layoutOnlineButtons.setVisibility(visibility);
    }
  
    /**
     * Maps serviceState to controls: started leaves pause and stop active, paused leaves start and
     * stop active, stopped leaves only start. Active buttons get the icon_online_* drawables and
     * inactive ones get ic_action_*, except that paused keeps the ic_action_pause image. Any other
     * state leaves the views as they are.
     */
    public void switchButtons(){
    	switch (myApp.serviceState){
    	case started:
    		btnStartOnline.setEnabled(false);
    		btnPauseOnline.setClickable(true);
    		btnStopOnline.setClickable(true);
    		btnStartOnline.setClickable(false);
    		btnPauseOnline.setEnabled(true);
    		btnStopOnline.setEnabled(true);
    		btnPauseOnline.setClickable(true);
    		btnStopOnline.setClickable(true);
    		imgButtonPause.setImageDrawable(myApp.getResources().getDrawable(R.drawable.icon_online_pause));
    		imgButtonStop.setImageDrawable(myApp.getResources().getDrawable(R.drawable.icon_online_stop));
    		imgButtonStart.setImageDrawable(myApp.getResources().getDrawable(R.drawable.ic_action_play));
    		break;
    	case paused:
    		btnPauseOnline.setEnabled(false);
    		btnStopOnline.setEnabled(true);
    		btnStartOnline.setEnabled(true);    		    
    		btnPauseOnline.setClickable(false);
    		btnStopOnline.setClickable(true);
    		btnStartOnline.setClickable(true);    		    		
    		imgButtonPause.setImageDrawable(myApp.getResources().getDrawable(R.drawable.ic_action_pause));
    		imgButtonStop.setImageDrawable(myApp.getResources().getDrawable(R.drawable.icon_online_stop));
    		imgButtonStart.setImageDrawable(myApp.getResources().getDrawable(R.drawable.icon_online_start));
    		break;
    	case stopped:
    		btnPauseOnline.setEnabled(false);
    		btnStopOnline.setEnabled(false);
    		btnStartOnline.setEnabled(true);    		    
    		btnPauseOnline.setClickable(false);
    		btnStopOnline.setClickable(false);
    		btnStartOnline.setClickable(true);
    		imgButtonPause.setImageDrawable(myApp.getResources().getDrawable(R.drawable.ic_action_pause));
    		imgButtonStop.setImageDrawable(myApp.getResources().getDrawable(R.drawable.ic_action_stop));
    		imgButtonStart.setImageDrawable(myApp.getResources().getDrawable(R.drawable.icon_online_start));
    		break;
    	}

    }
    
	/** Dialogue d'attente pendant l'impression en cours*/
	private ProgressHUD hud=null;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
       	 String message = intent.getStringExtra("message");
            Log.i("broadcast", message);
            // These messages all change or refresh the service state, so the button states are
            // recomputed.
            if (message.equals("start") || message.equals("stop")||
            		message.equals("pause") ||
            		message.equals("newValue")||
            		message.equals("relist")||
            		(message.equals("relist_first"))||
            		(message.equals("relist-autozero"))||
            		(message.equals("erreur_sonde")))
            	switchButtons();

            message.equals("newValue");
            if (message.equals("printStarted"))
            	{              
            	if (hud==null){
                	// Screen orientation stays fixed while the dialog is up; it goes back to full
                	// sensor when "printStopped" or the timer closes the dialog.
                	myApp.current_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	            	hud = ProgressHUD.show(myApp.current_activity,myApp.getString(R.string.msg_impression_en_cours), true,false, null);                    
	            	// 180000 ms is 3 minutes, a fallback close if "printStopped" never arrives.
	            	new java.util.Timer().schedule(new PrintTimerTask(), 180000);
            	}
            	}
            
            // A "printStopped" with no dialog open does nothing.
            if (message.equals("printStopped"))
            if (hud!=null)
            	{
            	myApp.current_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            	hud.dismiss();
            	hud = null;
            	}           
        }
        
        // TimerTask.run executes on the Timer's background thread. The Handler is built when the
        // task is constructed in onReceive, which LocalBroadcastManager calls on the main thread,
        // so the posted Runnable touches the dialog and orientation on the UI thread.
        class PrintTimerTask extends TimerTask {
            private Handler mTimerHandler = new Handler();

            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If "printStopped" already closed the dialog, hud is null and the timer
                        // does nothing.
                        if (hud!=null){
                        myApp.current_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    	hud.dismiss();
                    	hud = null;
                        }
                    }
                });
            }
        }
    };	
    // Bouton démarrer//
 	View.OnClickListener startOnlineHandler = new View.OnClickListener(){   		
         public void onClick(View v) {         	
        	 ConfirmRestart(); 
         }    		
 	};
    // Bouton stop//
 	View.OnClickListener stopOnlineHandler = new View.OnClickListener(){   		
         public void onClick(View v) {      
        	 // Records the host activity in myApp.current_activity, the same field the print
        	 // dialog code uses, before asking the app to stop.
        	 myApp.current_activity=getActivity();
        	 myApp.StopOnline(getActivity());
         }    		
 	};
	// Bouton pause//
 	View.OnClickListener pauseOnlineHandler = new View.OnClickListener(){   		
         public void onClick(View v) {      
        	 myApp.PauseOnline();
         }    		
 	};
 	}
