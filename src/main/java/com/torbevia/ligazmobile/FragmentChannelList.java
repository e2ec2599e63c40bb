/*
 * Shows the channel list of the current measure with a title and a header clock, and passes taps
 * on list rows to the hosting activity. The host must implement IMesureFragCallBack. onAttach
 * casts it, and onItemSelected relays each tapped index to it. In the other direction,
 * selectChannelItem lets the host check a row. The clock depends on shared application state:
 * while online recording, a Timer refreshes it once a second through the UI thread; otherwise it
 * shows how far the scanned point lies from the acquisition start.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentChannelList  extends Fragment {

	private LigazMobileApp myApp = null;
	public ListView listviewChannels;
	public ImageView iconDown;
	public ImageView iconUp;
	private TextView textChannelListTitre;
	
	private IMesureFragCallBack parent;
	private TextView txt_header_time;
	public Timer onlineTimer;
	/**
	 * Index of the last tapped row, -1 until a row is tapped; it is only written here and passed
	 * on to the host.
	 */
	private int selectedIndex=-1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.frag_channel_list, container, false);
		myApp = (LigazMobileApp)getActivity().getApplication();
		 // A new timer is built with each view, and onDestroy cancels it, which also stops the
		 // task scheduled below.
		 onlineTimer= new Timer();
		 
		 listviewChannels = (ListView)rootView.findViewById(R.id.listViewChannels);
		 iconDown = (ImageView)rootView.findViewById(R.id.icon_go_down_mesures);
		 iconUp = (ImageView)rootView.findViewById(R.id.icon_go_up_mesures);
		 textChannelListTitre = (TextView)rootView.findViewById(R.id.textChannelListTitre);
		 txt_header_time  = (TextView)rootView.findViewById(R.id.txt_header_time);
		 // Single choice mode keeps only one row checked when selectChannelItem marks another.
		 listviewChannels.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/Sansation_Regular.ttf" ); 
        textChannelListTitre.setTypeface(font);
        txt_header_time.setTypeface(font);
        textChannelListTitre.setText(myApp.infosMesure.FindMesureName(myApp.appContext, myApp));
        listviewChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int index , long id) {
				v.setSelected(true);
				selectedIndex=index;
				onItemSelected(selectedIndex);
				
			}
		});
		 // Refreshes the elapsed acquisition time every second while recording
		 final TimerTask onlineTimerTask = new TimerTask()
		 {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the TextView update is posted to
				// the UI thread.
				getActivity().runOnUiThread(new Runnable(){ public void run(){UpdateAcquisitionTime();}});
			}
	        };
	        // The mode is read once, when the view is built. Recording starts the one-second
	        // refresh with no initial delay; replay shows the scanned point's time once.
	        if(myApp.onlineRecording)
	        {	        
	        	onlineTimer.scheduleAtFixedRate(onlineTimerTask, 0, 1000); 
	        	UpdateAcquisitionTime();	
	        }
	        else
	        {   	        
	        	UpdateScanTime();  	
	        }
        
		return rootView;
	}
	private void UpdateAcquisitionTime()
	{
	
	if(myApp.onlineRecording)
    {   	        
    	// The clock only advances once acquisition has started, the auto-zero count is at or below
    	// zero, it is not paused and more than one point exists; otherwise the previous text
    	// stays.
    	if(myApp.onlineStarted && myApp.autoZero<=0 && !myApp.onlinePaused && myApp.onlinePoints>1)
    	{
            Calendar calendar=Calendar.getInstance();  	                  		
    		// Elapsed milliseconds since acqStartDate are split into hh : mm : ss, with hours
    		// wrapping at 24. For example, 3,725,000 ms is 3725 s, giving 01 : 02 : 05.
    		long diff = calendar.getTimeInMillis() - myApp.acqStartDate.getTimeInMillis();

    		long diffSeconds=diff / 1000 % 60;
    		long diffMinutes=diff / (60 * 1000) % 60;
    		long diffHours=diff / (60 * 60 * 1000) % 24;

    		String acqTimeHour= String.format("%02d",diffHours)+ " : ";
    		String acqTimeMin=acqTimeHour+ String.format("%02d",diffMinutes)+ " : ";
    		String acqTimeSec=acqTimeMin+ String.format("%02d",diffSeconds);
    		txt_header_time.setText(acqTimeSec);
    	}
    }
	
	}
	
	/**
	 * Shows the date of the point at onlinePointIndex relative to acqStartDate, in the same hh :
	 * mm : ss form, or "---" when GetDateOfPoint returns null.
	 */
	public void UpdateScanTime()
	{
		
		String acqTimeSec="---";
		Date d = myApp.infoIntervention.GetDateOfPoint(myApp.onlinePointIndex);
		if(d!=null)
		{
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(d);
			long diff = calendar.getTimeInMillis() - myApp.acqStartDate.getTimeInMillis();

    		long diffSeconds=diff / 1000 % 60;
    		long diffMinutes=diff / (60 * 1000) % 60;
    		long diffHours=diff / (60 * 60 * 1000) % 24;

    		String acqTimeHour= String.format("%02d",diffHours)+ " : ";
    		String acqTimeMin=acqTimeHour+ String.format("%02d",diffMinutes)+ " : ";
    	    acqTimeSec=acqTimeMin+ String.format("%02d",diffSeconds);

		}
		txt_header_time.setText(acqTimeSec);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement IMesureFragCallBack fails here with
		// ClassCastException.
		parent=(IMesureFragCallBack)activity;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		onlineTimer.cancel();
	}
	
	public void onItemSelected(int index)
	{
		parent.onItemSelected(index);
	}
	

	/**
	 * setItemChecked does not fire the item click listener, so selecting a row from the host does
	 * not call the host back.
	 */
	public void selectChannelItem(int index) {
		listviewChannels.setItemChecked(index, true);
	}
}
