/*
 * Runs one measurement session over BLE as an IntentService. onHandleIntent starts a fixed-rate
 * Timer, then keeps its worker thread alive by sleeping in 50 ms steps while timerState is
 * "Starting" or "Running". Each 200 ms tick posts to mTimerHandler, which starts a DownloadTask
 * unless the previous one is still running. In "Starting", a background pass writes the start
 * command, settles the auto-zero path and switches to "Running". Later passes read channel info
 * one channel per tick, then request online measurement. Results reach the UI as local
 * "service-event" broadcasts, and StopTimer ends the loop by setting "Stopped".
 */
package com.torbevia.ligazmobile;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torbevia.bluetooth.KigazGattAttributes;
import com.torbevia.data.ListTypeAnalyse;

import java.math.BigDecimal;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceAcquisition extends IntentService {
	/**
	 * Built with the service, so tick Runnables run on that thread's looper rather than on the
	 * Timer thread; AsyncTask.execute must be called from the UI thread.
	 */
	private Handler mTimerHandler = new Handler();	
    public static final long TIMER_INTERVAL = 200;
    public static final long TIMER_INTERVAL_SHORT = 200;
    public static final long TIMER_INTERVAL_LONG = 200;
    LigazMobileApp myApp;
	/**
	 * Shared by the worker loop and the background task: "Starting" until the first start pass
	 * completes, "Running" afterwards, and "Stopped" once StopTimer runs.
	 */
	String timerState = "Stopped";
	Timer timerMesure = null;
	/**
	 * Counts 50 ms sleeps of the worker loop and wraps to 0 after 9999999.
	 */
	int serviceCounter = 0;
	Random valRnd = new Random();
	/**
	 * Set once the start command has been written, so a later "Starting" pass does not send it
	 * again; StopTimer clears it.
	 */
	public boolean isStarting = false;
	private DownloadTask mTask;
	/**
	 * The start branch runs only while this is positive. It takes the app's autoZero after the
	 * start write, or -1 when no auto-zero is needed, and StopTimer puts it back to 30 for the
	 * next session.
	 */
	private int autoZeroControl = 30;
	/**
	 * Set false in the start phase and true once the online measurement request is sent, so that
	 * request goes out once per session.
	 */
	Boolean isNotifying;
	/**
	 * Raised at the start of a pass and lowered at its end, so a task launched meanwhile returns
	 * without touching the device.
	 */
	public Boolean isBusy = false;

    
public ServiceAcquisition() {
		super(ServiceAcquisition.class.getName());
	}

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public ServiceAcquisition(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
         intent.getDataString();

         // The app object holds the BLE link and measurement state; StartTimer writes into it, so
         // it must be set first.
         this.myApp = ((LigazMobileApp)this.getApplication());

         this.StartTimer();

         // IntentService stops itself when this method returns, and onDestroy calls StopTimer, so
         // the loop holds the session open until another caller sets "Stopped".
         this.serviceCounter = 0;
         while (this.timerState.equals("Running") || this.timerState.equals("Starting"))
         {
        	 try {
				 Thread.sleep(50);
				 this.serviceCounter++;
				 if (this.serviceCounter > 9999999)
					 this.serviceCounter= 0;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
         }
         this.StopTimer();
         this.stopSelf();
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped before its worker began, the service has not taken the app yet
        this.myApp = ((LigazMobileApp)this.getApplication());
        this.StopTimer();
    }

	/**
	 * Cancels any earlier timer and resets the channel indices and probe flags. It then clears the
	 * GATT flag, so the first pass is not skipped, and schedules ticks with no initial delay.
	 */
	public void StartTimer() 
	{
        if ( timerMesure != null) {
        	timerMesure.cancel();
        }
        // A cancelled Timer takes no new task, so each session gets its own.
        timerMesure = new Timer();
        this.myApp.idxVoieEnCours = 0;
		this.myApp.firstIndexVoie = 0;
		this.myApp.indexVoieInfos = 0;
        
        this.myApp.erreur_sonde = false;
		this.myApp.prechauffage = false;
		this.myApp.bad_sonde = false;

		// A flag left true by an interrupted exchange would make every pass skip.
		this.myApp.gattCallBack.IS_SCANNING_SERVICES = false;
		
		if (this.myApp.mesureUnique)
			timerMesure.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, this.TIMER_INTERVAL);
        else	
			if (this.myApp.infosMesure.getMeasureType() == ListTypeAnalyse.AnalyseCombustion )
				timerMesure.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, this.TIMER_INTERVAL );
			else
				timerMesure.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, this.TIMER_INTERVAL );

		// A pass that reads the state before this line still sees "Stopped" and does nothing; the
		// next tick, 200 ms later, begins the session.
		this.timerState = "Starting";
	}
	
	/**
	 * Restarts the ticks like StartTimer but goes straight to "Running", with no start write and
	 * no reset of indices or flags.
	 */
	public void StartTimerValeurs() 
	{
        if ( timerMesure != null) {
        	timerMesure.cancel();
        }
        timerMesure = new Timer();
		timerMesure.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, this.TIMER_INTERVAL);
		this.timerState = "Running";
	}
 
	/**
	 * Ends the worker loop, cancels the timer and interrupts any in-flight task. It also resets
	 * session fields and broadcasts "relist". It dereferences myApp, so it needs the app to be
	 * set.
	 */
	public void StopTimer() 
	{
		this.isStarting = false;
        if ( timerMesure != null) {
    		timerMesure.cancel();
        }
        this.timerState = "Stopped";
        if (this.mTask != null)
            this.mTask.cancel(true);

		// While preheating, stopAsked is left unchanged.
		if (!this.myApp.prechauffage)
			this.myApp.stopAsked = true;

		this.myApp.listRefreshed = false;

		this.autoZeroControl = 30;
        
		this.SendRefreshMessage("relist");
	}
	
	private void SendRefreshMessage( String message)
	{
		// LocalBroadcastManager delivers only inside this app; receivers filter on "service-event"
		// and read the "message" extra.
		Intent intent = new Intent("service-event");
        // add data
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Runs on the Timer thread and posts, so checking and replacing mTask happen one at a time on
	 * the handler's thread.
	 */
	class TimeDisplayTimerTask extends TimerTask {
		
	    @Override
	    public void run() {
	 
       mTimerHandler.post(new Runnable() {	 
        	    @Override
	            public void run() {
        	    	
                	if (mTask == null)
                	{
                		mTask = new DownloadTask();
                		mTask.execute(new String[] { "" });
    	    		}
                	else
                	{
                		// Gets the status of the downloading thread
                		if (mTask.getStatus() != AsyncTask.Status.RUNNING)
                		{
                			// If the thread is not running create a new thread
                			mTask = new DownloadTask();
                			mTask.execute(new String[] { "" });
                		}
    	    		}	
	            }
	        });	        
	    }	
	}
	
	private class DownloadTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected Object doInBackground(String... params) {


			// Skips the tick while a GATT exchange is flagged, a previous pass has not cleared
			// isBusy, or the session is stopped (a tick posted before StopTimer must not set it
			// running again).
			if (!myApp.gattCallBack.IS_SCANNING_SERVICES && !isBusy && !timerState.equals("Stopped"))
			{
				// Cleared on every path below that takes the device, including the start branch.
				isBusy = true;

				// A paused "Running" session falls into the else branch below and gets "relist" on
				// each tick.
				if (timerState.equals("Running") && !myApp.onlinePaused)
				{
					Log.i("AUTOZERO : ", myApp.autoZero+"");


					if (!myApp.erreur_sonde) {
						// Reads one channel per pass. With three channels, passes read indices 0,
						// 1 and 2; at 2 the index is at least size-1, so it wraps to 0 and ends
						// the walk.
						if (myApp.is_getting_voie) {
							isNotifying = false;
							myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_element_online.getValue();
							// Without characteristics nothing is sent and the index stays put, so
							// the same channel is tried on the next tick.
							if (myApp.myCharacteristics != null && myApp.myCharacteristics.size() > 0) {
								Log.i("GATT", "DEMANDE INFOS V_" + (myApp.indexVoieInfos + 1));
								myApp.gattCallBack.IS_SCANNING_SERVICES = true;
								myApp.comm.DemandeInfosElementOnline(myApp.indexVoieInfos);

								// Waiting for the hexa command
								myApp.WaiterBLE(false);

								myApp.gattCallBack.IS_SCANNING_SERVICES = true;
								myApp.gattCallBack.StartReading();
								Log.i("GATT", "READ INFOS V_" + (myApp.indexVoieInfos + 1));
								myApp.gattCallBack.IS_SCANNING_SERVICES = false;
								if (myApp.is_getting_voie && myApp.listeVoies != null) {
									if (myApp.indexVoieInfos >= myApp.listeVoies.size() - 1) {
										myApp.indexVoieInfos = 0;
										myApp.is_getting_voie = false;
									} else
										myApp.indexVoieInfos++;
								}
							}
						} else {
							// Sent only after auto-zero has run down (autoZero <= 0), after a wait
							// of three short BLE timeouts.
							if (!isNotifying && myApp.autoZero <= 0) {
								try {
									Thread.sleep(myApp.TIMOUT_COURT_BLE * 3);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_mes_online.getValue();

								if (myApp.myCharacteristics != null && myApp.myCharacteristics.size() > 0) {
									Log.i("GATT", "DEMARRE NOTIFY ONLINE");
									myApp.gattCallBack.IS_SCANNING_SERVICES = true;
									myApp.comm.DemandeMesureOnline(255);

									// Waiting for the hexa command
									myApp.WaiterBLE(false);

									isNotifying = true;
								}
							}
						}
						Log.i("Service","AUTOZERO " + myApp.autoZero);
						// Repeats on every pass while listRefreshed stays false; StopTimer sets it
						// false.
						if (myApp.autoZero <= 0 && !myApp.listRefreshed)
							SendRefreshMessage("relist_first");
						if (myApp.autoZero <= 0)
							SendRefreshMessage("newValue");
					}
					else {
						SendRefreshMessage("erreur_sonde");
					}
					isBusy = false;
				}
				else // LA MESURE EST EN TRAIN DE DEMARRER
				{
					// Runs once per session, because every path through it ends by setting
					// "Running".
					if (timerState.equals("Starting") && autoZeroControl > 0) {
						isNotifying = false;
						// Channel info is read again unless resuming from a pause with channels
						// already known.
						if (!myApp.wasPaused || myApp.listeVoies.size() == 0)
							myApp.is_getting_voie = true;

						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_start_online.getValue();
						if (!isStarting && myApp.myCharacteristics != null && myApp.myCharacteristics.size() > 0) {
							// Any device index other than 128 clears autoZero here, so the session
							// skips auto-zero.
							if (myApp.infosMesure.getIdxAppareil() != 128)
								myApp.autoZero = 0;

							Log.i("GATT", "WRITE START");
							myApp.gattCallBack.IS_SCANNING_SERVICES = true;
							myApp.comm.EcrireStartOnline(myApp.infosMesure.getIdxAppareil(), myApp.idxCombustible);

							// Waiting for the hexa command
							myApp.WaiterBLE(false);

							myApp.gattCallBack.IS_SCANNING_SERVICES = true;
							myApp.gattCallBack.StartReading();

							myApp.gattCallBack.IS_SCANNING_SERVICES = false;
							isStarting = true;
							// If autoZero is 5 here, the check below sends "relist-autozero"; if
							// it is 0, both fields become -1 and "relist" is sent.
							autoZeroControl = myApp.autoZero; // ON LANCERA UN RELIST UNIQUE EN MODE AUTOZERO

						}

						if (myApp.autoZeroNeeded)
						{
							if (myApp.autoZero > 0 && !myApp.mesureUnique) {
								myApp.infosMesure.getMeasureType();
							}
						} else {
							autoZeroControl = -1;
							myApp.autoZero = -1;
						}

						if (myApp.erreur_sonde)
							SendRefreshMessage("erreur_sonde");
						if (autoZeroControl > 0 && myApp.autoZero > 0) {
							SendRefreshMessage("relist-autozero");
						} else {
							autoZeroControl = -1;
							myApp.autoZero = -1;
							SendRefreshMessage("relist");
						}
						isBusy = false;
						timerState = "Running";
					} else {
						// Reached when paused while running, or in "Starting" with autoZeroControl
						// at 0 or below; the channel walk restarts unless resuming from a pause.
						timerState = "Running";
						SendRefreshMessage("relist");
						if (!myApp.wasPaused)
							myApp.is_getting_voie = true;
						isBusy = false;
					}
				}


			}
            return true;
        }

        @Override
        protected void onPostExecute(Object obj) {
        	super.onPostExecute(obj);
        }
		
	}

	public static float round(float d, int decimalPlace) {
		// Goes through Float.toString so rounding uses the printed digits: round(2.345f, 2) reads
		// "2.345" and gives 2.35.
		return new BigDecimal(Float.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).floatValue();
	}

}
