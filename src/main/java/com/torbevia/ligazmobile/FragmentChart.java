/*
 * Displays one channel as a page: its number, name, unit, colour swatch, current value and a line
 * graph of its values. The section-number argument picks the channel from the shared list. While
 * resumed, the page follows local "service-event" broadcasts. In recording mode it appends new
 * values; in replay mode it moves a cursor to the scanned point. Tapping the swatch opens a colour
 * picker. The chosen colour is stored on the channel, repainted and reported to the host activity,
 * which must implement IFragmentChartCallBack.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbevia.charting.InteractiveLineGraphView;
import com.torbevia.customui.ColorPickerDialog;
import com.torbevia.data.Channel;
import com.torbevia.data.ListCodesUnites;

public class FragmentChart extends Fragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	private LigazMobileApp myApp = null;
	private IFragmentChartCallBack parent;
	/**
	 * Stays null when the shared list is null. In that case no views are bound, and every later
	 * handler checks for null and skips its work.
	 */
	private Channel chartChannel=null;
	private LinearLayout mLayoutVoie;
	private ImageView mImgNext;
	private ImageView mImgPrevious;
	private InteractiveLineGraphView mGraphView;
	private TextView mTextMesure;
	private TextView mTextUnite;
	private TextView mTextNumero;
	private TextView mTextValeur;
	private ImageView mImgCouleur;
	private ImageView mIconDetail;
	/**
	 * Zero-based position in myApp.listeVoies. The number shown on screen comes from the channel
	 * itself as getChNumber()+1.
	 */
	private int channelIndex=0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_chart_base, container, false);
		myApp = (LigazMobileApp)getActivity().getApplication();
		// The creator must supply arguments holding ARG_SECTION_NUMBER; with no arguments bundle
		// this call throws.
		channelIndex=getArguments().getInt(ARG_SECTION_NUMBER);
		
		 if(myApp.listeVoies!= null)
		 {
			 if(myApp.listeVoies.size()>channelIndex )
			 {
				 //Give channel to FragChart
				 chartChannel=myApp.listeVoies.get(channelIndex);
			 }
			 else
			 {
				 // An index past the end of the list gets a new blank Channel, so the page still
				 // lays out.
				 chartChannel= new Channel(myApp.getBaseContext());
			 }
		 }

		 if(chartChannel!=null)
		 {
			 mGraphView = (InteractiveLineGraphView)rootView.findViewById(R.id.channeldetailChart);
			 // The point size is 4 dp converted to pixels through the screen density; for example,
			 // a density of 2 gives 8 px.
			 float scale=   getResources().getDisplayMetrics().density;
			 mGraphView.pointSize=4*scale;
			 mLayoutVoie = (LinearLayout)rootView.findViewById(R.id.channelDetailMeasure);
			 mLayoutVoie.setBackgroundColor(getResources().getColor(R.color.whitesnow));
			 mTextMesure = (TextView) rootView.findViewById(R.id.ch_txtMesureVoie);
			 mTextUnite = (TextView) rootView.findViewById(R.id.ch_txtUniteVoie);
			 mTextNumero = (TextView) rootView.findViewById(R.id.ch_txtNumeroVoie);
			 mTextValeur = (TextView) rootView.findViewById(R.id.ch_txtValeurVoie);
			 mImgCouleur = (ImageView) rootView.findViewById(R.id.ch_imgCouleurVoie);
			 Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/Eurostile.otf" );
			 mTextMesure.setTypeface(font);
			 mTextUnite.setTypeface(font);
			 mTextNumero.setTypeface(font);
			 mTextValeur.setTypeface(font);
			 mImgPrevious = (ImageView) rootView.findViewById(R.id.arrow_left_valueItem);
			 mImgNext = (ImageView) rootView.findViewById(R.id.arrow_right_valueItem);
			 mIconDetail = (ImageView) rootView.findViewById(R.id.icon_detail_mesure);

			 // Only the low 24 bits of the colour are kept and formatted as #RRGGBB, so parseColor
			 // yields an opaque colour. For example, 0x80FF0000 becomes #FF0000.
			 String hexColor = String.format("#%06X", (0xFFFFFF & chartChannel.getChColor()));
			 mGraphView.setDataColor ( Color.parseColor(hexColor));
			 mImgCouleur.setBackgroundColor(Color.parseColor(hexColor));
			 mTextNumero.setText(String.valueOf(chartChannel.getChNumber()+1));
			 mTextMesure.setText(chartChannel.getChName());
			 mTextUnite.setText(chartChannel.getChUnit());
			 String valueString=chartChannel.GetLastValueAsString();

			 // Pascal values strictly between -10 and 10 get one decimal, others none. For
			 // example, 3.27 is shown with one decimal and 12.4 with none; exactly 10 falls in the
			 // no-decimal branch.
			 if(chartChannel.getChUnitCode()==ListCodesUnites.UNIT_Pa)
			 {
				 if(chartChannel.GetLastValue()<10 && chartChannel.GetLastValue()>-10)
				 {
					 valueString = chartChannel.GetLastValueAsStringWithDecimalNumber(1);
				 }
				 else
				 {
					 valueString = chartChannel.GetLastValueAsStringWithDecimalNumber(0);
				 }
			 }
			 mTextValeur.setText(valueString);

			 mIconDetail.setVisibility(View.GONE);
			 // The first and last pages get greyed-out arrows; a list holding one channel greys
			 // both.
			 if(channelIndex==0)
			 {
				 mImgPrevious.setImageDrawable(getResources().getDrawable(R.drawable.swipe_left_icon_off));
			 }
			 if(channelIndex==myApp.listeVoies.size()-1)
			 {
				 mImgNext.setImageDrawable(getResources().getDrawable(R.drawable.swipe_right_icon_off));
			 }
			 setOnColorClick(mImgCouleur,channelIndex);
			 mGraphView.setFirstDate(chartChannel.GetFirstDate());
			 mGraphView.InitValues(chartChannel.getChValues(), chartChannel.getChDates());
		        		
		 }
		// Called even without a channel, because ScanPoint checks both the mode and the channel
		// itself.
		ScanPoint();
		return rootView;
	}

	 @Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			parent=(IFragmentChartCallBack)activity;
		}

	 @Override
	 public void onResume() {
		 super.onResume();
		 // The receiver is registered only between onResume and onPause, so a paused page ignores
		 // broadcasts.
		 LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				 mMessageReceiver, new IntentFilter("service-event"));
	 }


	 @Override
	 public void onPause() {
		 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				 mMessageReceiver);
		 super.onPause();
	 }

	 private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 // Get extra data included in the Intent
			 String message = intent.getStringExtra("message");
			 // "newValue" refreshes the text with the same pascal rounding used at creation and
			 // appends the latest value and date to the graph.
			 if("newValue".equals(message) && chartChannel!=null)	 
			 {
				 String valueString=chartChannel.GetLastValueAsString();
				 if(chartChannel.getChUnitCode()==ListCodesUnites.UNIT_Pa)
				 {
					 if(chartChannel.GetLastValue()<10 && chartChannel.GetLastValue()>-10)
					 {
						 valueString = chartChannel.GetLastValueAsStringWithDecimalNumber(1);
					 }
					 else
					 {
						 valueString = chartChannel.GetLastValueAsStringWithDecimalNumber(0);
					 }
				 }
				 mTextValeur.setText(valueString);
				 mGraphView.AddValue(chartChannel.GetLastValue(),chartChannel.GetLastDate());
			 }
			 else if("scanValue".equals(message))
			 {
				 // "scanValue" and "relist" both just re-run ScanPoint, which only acts in replay
				 // mode.
				 ScanPoint();
			 }
			 else if("relist".equals(message))
			 {
				 ScanPoint();
			 }
			 else if("init".equals(message) && chartChannel!=null)
			 {
				 // "init" clears both the value text and the plotted values of a bound channel.
				 mTextValeur.setText("---");
				 mGraphView.EraseValues();		 
			 }
			 else if("relist_first".equals(message))
			 {
			 }
		 }
	 };
	 
	 public void setOnColorClick(final ImageView imgColor, final int index)
	 {
		 imgColor.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v) {
				 Drawable source = v.getBackground();
				 int color=0;
				 // The current swatch colour seeds the picker; a background that is not a
				 // ColorDrawable starts it at 0.
				 if(source instanceof ColorDrawable)
					 color=((ColorDrawable)source).getColor();
				 new ColorPickerDialog(getActivity(),color,new ColorPickerDialog.OnColorSelectedListener() {
					 
					 @Override
					 public void onColorSelected(int color) {
						
						 // The colour is stored and repainted through ChangeChannelColor, then
						 // reported to the host with this page's channelIndex.
						 ChangeChannelColor(color);
						 String hexColor = String.format("#%06X", (0xFFFFFF & color));
						 imgColor.setBackgroundColor(Color.parseColor(hexColor));
						 parent.onColorChanged(channelIndex, color);
					 }
				 }).show();
			 }
		 });
	 }
	 
	/**
	 * Stores the colour, masked to 24 bits, on the channel at channelIndex in the shared list, or
	 * on the page's own blank channel. The swatch and graph are repainted via runOnUiThread, which
	 * runs at once when already on the UI thread.
	 */
	public void ChangeChannelColor(int color) {
		
		// A page past the end of the list shows its own blank channel.
		Channel channel = channelIndex < myApp.listeVoies.size() ? myApp.listeVoies.get(channelIndex) : chartChannel;
		int colorValue =color & 0xFFFFFF;
		channel.setChColor(colorValue);
    	final String hexColor = String.format("#%06X", colorValue);
    	
    				getActivity().runOnUiThread(new Runnable()
    			{
    				public void run()
    				{
    					mImgCouleur.setBackgroundColor(Color.parseColor(hexColor));
    					mImgCouleur.invalidate();
    					mGraphView.setDataColor(Color.parseColor(hexColor));
    					mGraphView.invalidate();
    				}
    			});			
		
	}
	/**
	 * Resets the graph zoom. It needs a bound graph, so it is only usable after onCreateView has
	 * found a channel.
	 */
	public void InitZoom()
	{
		mGraphView.InitAllZoom();
	}

	public void ScanPoint()
	{
		
		// Only in replay mode and with a bound channel: shows the value at onlinePointIndex and
		// moves the graph cursor there.
		if(!myApp.onlineRecording && chartChannel!=null)
		{
			// The text comes from the stored value at the scanned index, not from the last value.
			mTextValeur.setText(chartChannel.GetValueAtAsString(myApp.onlinePointIndex));
			mGraphView.ScanValue(myApp.onlinePointIndex);
		}
	}


}
