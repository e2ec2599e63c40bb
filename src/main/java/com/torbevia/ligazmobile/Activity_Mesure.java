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
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbevia.data.ListTypeAnalyse;
import com.torbevia.data.ListTypeSelection;
import com.torbevia.data.Liste_Type_Intervention_Kigaz;

import java.util.Locale;

public class Activity_Mesure extends Activity_BaseMenu
	implements IMesureFragCallBack, IFragmentChartCallBack, GenericDialogFragment.DialogYesNoListener
{
	public ChannelListAdapter 			mChannelListAdapter;

    private FragmentChannelList 		fragChannelList;
    private FragmentMultiCharts 		fragChannelDetail;
    private FragmentGestionOnline 		fragGestionOnline;
    private SeekBar 					pointsControl = null;
    private TextView 					txt_parcours_points;
    private int							devOrientation;
    private Dialog_AutoZero				dlgAutoZ;
    private boolean 					mTwoPane 			= false;
    private int 						autoZeroTime 		= 0;
    private TextView 					txt_header_device;
    private TextView 					txt_header_serial;
    private TextView 					txt_header_time;
    private int 						selectionType;
    
    /**
     * onCreate() : Appelée à la création de la classe d'activité
     *    * Détermine s'il s'agit d'un affichage multi-panneaux ou non     
     */    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mesures);
		
		myApp = (LigazMobileApp) this.getApplication();
		
		// Indique que nous sommes en mode réception en live ou non
	   	if (myApp.onlineRecording)
	   	    typeActivite = ActivityType.MesureOnline;
	   	else
	   	{
	   	   // An archive is only replayed, so no autozero is requested for it.
	   	   myApp.autoZeroNeeded = false;
	   	   typeActivite = ActivityType.MesureArchive;
	   	}
	   	try 
		{
	   		// getExtras() returns null when the intent carries no extras. The resulting exception
	   		// falls back to type 0.
	   		selectionType = getIntent().getExtras().getInt("selectionType"); 
		} 
		catch (Exception e) 
		{
			selectionType = 0;
		}
		// This must come after the online or archive choice above, because reviewing an online
		// recording overrides it.
		if(selectionType == ListTypeSelection.RelireOnline.ordinal())
			typeActivite = ActivityType.FormResumeOnline;
	   	
		mTwoPane = false;
		// Mode multi-panneaux en orientation paysage
		devOrientation = getResources().getConfiguration().orientation;
		// Two-pane mode is fixed when the activity is created. fragChannelDetail is only assigned
		// in landscape and stays null otherwise, so each use of it must stay behind mTwoPane.
		if (devOrientation == Configuration.ORIENTATION_LANDSCAPE)
		mTwoPane = true;

		// Récupère les fragments selon le mode d'affichage
		if (mTwoPane) // cas paysage
		{
			// Each fragment is looked up in the manager that hosts it. The charts come from the
			// support manager, the others from the platform manager; the wrong manager would
			// return null.
			fragChannelList = (FragmentChannelList) getFragmentManager().findFragmentById(R.id.fragMesuresLand);
			fragChannelDetail = (FragmentMultiCharts) getSupportFragmentManager().findFragmentById(R.id.fragGraphiquesLand);
			fragGestionOnline = (FragmentGestionOnline)getFragmentManager().findFragmentById(R.id.fragMesuresGestionOnlineLand);
			// Swiping a chart page moves the list selection to the same channel index, so both
			// panes stay in step.
			fragChannelDetail.mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrollStateChanged(int state) 
				{
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
				{
				}
				
				@Override
				public void onPageSelected(int position) 
				{
					fragChannelList.selectChannelItem(position);
					fragChannelDetail.InitPageAffichee();
				}
			});
		}
		else 
		{
			fragChannelList = 
				(FragmentChannelList) getFragmentManager().findFragmentById(R.id.fragMesures);
			fragGestionOnline = (FragmentGestionOnline) getFragmentManager().findFragmentById(R.id.fragMesuresGestionOnline);
		}
		// Choisit d'afficher le bouton  de génération d'attestation ou non
		if (!myApp.onlineRecording)
		{
			//Si on est en archive on cache le bouton de l'activité online
			fragGestionOnline.ChangeVisibility(View.GONE); 
			
			if(myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Analyse)
			{
				if (myApp.infoIntervention.getMesureIntervention().getMeasureType() == ListTypeAnalyse.AnalyseCombustion)
				{
					findViewById(R.id.AttestationConverterButtonMesureActivity).setVisibility(View.VISIBLE);
					findViewById(R.id.AttestationConverterButtonMesureActivity).setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View view) 
						{
							// The conversion replaces infoIntervention with a new object. Any
							// other energy type leaves it unchanged but still opens the summary
							// screen below. The energy is that of the fuel the analysis was made with.
							switch (myApp.infoIntervention.getTypeEnergie())
							{
								case Gaz: myApp.infoIntervention = myApp.infoIntervention.ConvertToGazAttestation(myApp, getApplicationContext());
								myApp.infoIntervention.setNomIntervention(getString(R.string.gaz_attestation));
								break;
								case Solide: myApp.infoIntervention = myApp.infoIntervention.ConvertToSolidAttestation(myApp, getApplicationContext());
								myApp.infoIntervention.setNomIntervention(getString(R.string.solid_attestation));
								break;
								case Liquide: myApp.infoIntervention = myApp.infoIntervention.ConvertToLiquidAttestation(myApp, getApplicationContext());
								myApp.infoIntervention.setNomIntervention(getString(R.string.liquid_attestation));
								break;
								default:
								break;
							}
				            runOnUiThread(new Runnable() 
				 	        {
							public void run() 
							{
				    	        		Intent intent = new Intent(mCtx, Activity_Selection.class);
				    	        		Bundle bundle = new Bundle();
				    					// With NO_HISTORY the selection screen is not kept on the
				    					// back stack once the user leaves it.
				    					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				    	        		bundle.putInt("selectionType", ListTypeSelection.Resume.ordinal());	
				    	        		bundle.putBoolean("AttestationAsked", true);
				    	        		bundle.putInt("PreviousActivityType", ActivityType.MesureOnline.ordinal());	
				    	        		intent.putExtras(bundle);
				    	        		startActivity(intent);				    	        	
				            }
					        });
				            
						}	
					});
				}
				else
				{
					findViewById(R.id.AttestationConverterButtonMesureActivity).setVisibility(View.GONE);
				}
				
			}
			else
			{
				findViewById(R.id.AttestationConverterButtonMesureActivity).setVisibility(View.GONE);
			}
		}
		else
		{
			findViewById(R.id.AttestationConverterButtonMesureActivity).setVisibility(View.GONE);
		}
		//Si le telephone est dans une autre langue que français on n'affiche pas le bouton de génération d'attestation car 
		//il y'a que les attestations en français
		if(!Locale.getDefault().getDisplayLanguage().startsWith("fr"))
		{
			findViewById(R.id.AttestationConverterButtonMesureActivity).setVisibility(View.GONE);
		}
		
		// Bouton masqué selon l'édition de l'application
	      if("VendorEdition".equals("PartnerEdition"))
			{
				findViewById(R.id.AttestationConverterButtonMesureActivity).setVisibility(View.GONE);
			}
	    
		// Affichage du titre type d'appareil & numéro de série
		Typeface typeface= Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		txt_header_device=(TextView) findViewById(R.id.txt_header_device);
		txt_header_serial=(TextView) findViewById(R.id.txt_header_serial);
		txt_header_time=(TextView) findViewById(R.id.txt_header_time);
		txt_header_device.setTypeface(typeface);
		txt_header_serial.setTypeface(typeface);
		txt_header_time.setTypeface(typeface);
		txt_header_device.setText(myApp.infosAppareil.getProductName());
		txt_header_serial.setText(myApp.infosAppareil.getProductSerial());
		
        mChannelListAdapter = new ChannelListAdapter(this);
        fragChannelList.listviewChannels.setAdapter(mChannelListAdapter);
		mChannelListAdapter.notifyDataSetChanged();
        
        // Détermine la liste des voies à afficher
        FillListView();
        
        
        // Initialise le contrôle d'affichage des points de scan
        txt_parcours_points = (TextView)findViewById(R.id.textScanPoints);
        pointsControl = (SeekBar)findViewById(R.id.seekBar_points);
        // The bar indexes scan points from 0, so with 100 recorded points the range is 0 to 99.
        pointsControl.setMax(myApp.onlinePoints-1);
        pointsControl.setProgress(myApp.onlinePointIndex);
        UpdateScan();
        // The progress is set above before this listener exists, so the first refresh comes from
        // the explicit UpdateScan call rather than from onProgressChanged.
        pointsControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
        	@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// The position is kept in the application object so that onResume can restore it
				// after a rotation or on return from another screen.
				myApp.onlinePointIndex = progress; 
				UpdateScan();
			}
		});
        // pas afficher les points de scan en mode online
        if (myApp.onlineRecording)
   	    {
        	txt_parcours_points.setVisibility(View.GONE);
        	pointsControl.setVisibility(View.GONE);
   	    }
     }
    
	 /*
     * Cette méthode actualise l'affichage lié aux points de scan
     */
    private void UpdateScan()
    {
    	mChannelListAdapter.setNeedRefresh(true);
        mChannelListAdapter.notifyDataSetChanged();
		// Scan time and the chart cursor only apply to archive replay. Online mode stops after the
		// list refresh.
		if (myApp.onlineRecording) return;
		fragChannelList.UpdateScanTime();
		if (mTwoPane) fragChannelDetail.RefreshScanPoint();
    }
	   
   /*
 * methode appelée lorsque l'utilisateur clique sur oui
 * dialogTag : string permettant d'identifier la popup de confirmation
 * 	=> "SONDE"  : relancer l'acquisition Online
 * 	=> "CONTINUE" : réponse transmise au fragment footer
 * 	=> "BACK_ONLINE" : Quitter l'acquisition online  
 */
@Override
public void onDialogYes(String dialogTag) 
{
	if (dialogTag == "SONDE")
	{
		myApp.StartOnline(myApp.appContext);
	}
	else if (dialogTag == "CONTINUE")
	{
		// Transmet la réponse au fragment footer (portrait ou paysage)
		try
		{
			((FragmentFooter)getFragmentManager().findFragmentById(R.id.fragFooterMesures)).onDialogYes("CONTINUE");
		}
		catch (Exception e)
		{
			try
			{
				((FragmentFooter)getFragmentManager().findFragmentById(R.id.fragFooterMesuresLand)).onDialogYes("CONTINUE");
			}
			catch (Exception ex) { }
		}
	}
	else if (dialogTag == "BACK_ONLINE")
	{
		// The recording is marked saved before the activity closes. The device is only stopped if
		// it is still connected, and finish runs in either case.
		myApp.onlineSaved = true;
		
		// Arrête l'acquisition en cours puis ferme l'activité
		if (myApp.gattCallBack.appareilConnected)
		{
		    myApp.stopAsked = true;
		    myApp.StopOnline(null);
		    myApp.WaiterBLE(false);
		}
		finish();
	}		
	else
		super.onDialogYes(dialogTag);
}

/*
 * methode appelée lorsque l'utilisateur clique sur no
 * dialogTag : string permettant d'identifier la popup de confirmation
 * 	=> "SONDE"  : abandonner l'acquisition
 * 	=> "CONTINUE" : réponse transmise au fragment footer
 */
@Override
public void onDialogNo(String dialogTag) 
{
	if (dialogTag == "SONDE")
	{
		// Refusing to restart after a probe error stops the acquisition completely, clears the
		// pause flag and leaves the screen.
		myApp.stopAsked = true;
		myApp.onlinePaused = false;
		myApp.StopOnline(null);
		myApp.gattCallBack.ForceStopOnline();
		this.finish();
	}
	else if (dialogTag == "CONTINUE")
	{
		try
		{
			((FragmentFooter)getFragmentManager().findFragmentById(R.id.fragFooterMesures)).onDialogNo("CONTINUE");
		}
		catch (Exception e)
		{
			try
			{
				((FragmentFooter)getFragmentManager().findFragmentById(R.id.fragFooterMesuresLand)).onDialogNo("CONTINUE");
			}
			catch (Exception ex) { }
		}
	}
}

	
    @Override
	public void onResume() 
    {
    	super.onResume();
    	// Enregistre le BroadcastReceiver pour intercepter les évènements "service-event"
	    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("service-event"));
	    
	    // Resélectionne la voie affichée en mode multi-panneaux
	    if (mTwoPane && myApp.channelDetailIndex >= 0)
	    {
	    	fragChannelList.selectChannelItem(myApp.channelDetailIndex);
	    	fragChannelDetail.selectPage(myApp.channelDetailIndex);
	    }
    	// Force le recalcul des points de scan à afficher et de l'index scanné
    	pointsControl.setProgress(myApp.onlinePointIndex);
    	UpdateScan();
	}

	@Override
    protected void onPause()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	 
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	 
	/*
     * Renvoie l'orientation de l'écran (carré, portrait ou paysage)
     */
	 public int getScreenOrientation() 
	  	{
	  	    Display getOrient = getWindowManager().getDefaultDisplay();
	  	    int orientation = Configuration.ORIENTATION_UNDEFINED;
	  	    // Equal sides count as square; 1080x1920 gives portrait and 1920x1080 gives landscape.
	  	    if (getOrient.getWidth() == getOrient.getHeight())
	  	        orientation = Configuration.ORIENTATION_SQUARE;
	  	    else if (getOrient.getWidth() < getOrient.getHeight())
	  	        orientation = Configuration.ORIENTATION_PORTRAIT;
	  	    else
	  	        orientation = Configuration.ORIENTATION_LANDSCAPE;
	  	    
	  	    return orientation;
	  	}
	 
   /*
     * Lance l'autozéro si nécessaire
     */   
   private void launchAutoZero() 
     {
    	 if (myApp.autoZeroNeeded)
    	 {
    		 // Ouvre la popup d'autozéro et lance le compte à rebours
    		 dlgAutoZ = new Dialog_AutoZero(this);
    		 // These fields must be set before WaitAutoZero, which reads TEMPO_AUTOZ to size the
    		 // countdown.
    		 dlgAutoZ.prechauffage = myApp.prechauffage;
    		 dlgAutoZ.TEMPO_AUTOZ = myApp.autoZero;
    		 WaitAutoZero();
    		 // The flag is cleared once the countdown thread has started, so a later
    		 // "relist-autozero" message does not open a second dialog.
    		 myApp.autoZeroNeeded = false;
    	 }
     }

   /*
    * Charge la liste des voies dont la mesure doit être affichée 
    */
   private void FillListView()
   {
	   if (myApp.listeVoies!=null)
	   {
		   // On an empty list the adapter keeps its previous content, and only the scroll arrows
		   // are hidden.
		   if (myApp.listeVoies.isEmpty())
		   {
			   fragChannelList.iconUp.setVisibility(View.GONE);
			   fragChannelList.iconDown.setVisibility(View.GONE);	   
		   }
		   else
		   {
			   // Cleared first so that repeated "relist" messages do not add the channels twice.
			   mChannelListAdapter.clear();
			   for (int i=0; i<myApp.listeVoies.size(); i++)
			   {
		               mChannelListAdapter.addChannel(myApp.listeVoies.get(i));
		       }
			   // Masque les flèches de défilement si toute la liste est visible
			   fragChannelList.listviewChannels.post(new Runnable() 
			   { 
		           public void run() 
		           { 
		        	   int bottom = fragChannelList.listviewChannels.getLastVisiblePosition(); 
		        	   View child = fragChannelList.listviewChannels.getChildAt(bottom); 
		        	   if (child != null)
		        	   {
			        	   int bottomPos = fragChannelList.listviewChannels.getLastVisiblePosition();  
			        	   if(bottomPos == (fragChannelList.listviewChannels.getCount()-1))
			        	   {
			        		   // The arrows are hidden only when the last item is fully inside the
			        		   // list's height.
			        		   if(child.getBottom()<=fragChannelList.listviewChannels.getHeight() )
			        		   {
			        			   fragChannelList.iconUp.setVisibility(View.GONE);
			        			   fragChannelList.iconDown.setVisibility(View.GONE);
			        		   }
			        	   }
		        	   }
		           }
		       });
		   }
		}
   }

	/*
	 * Actions à réaliser lors de la sélection d'une voie (ouvre directement le graphique de la voie en mode panneau unique)
	 */
  @Override
  public void onItemSelected(int i) 
  {
      // In two-pane mode the chart is shown beside the list. Otherwise a separate chart screen
      // opens on the same channel index.
      if (mTwoPane)
      {
    	  fragChannelDetail.selectPage(i);
    	  UpdateScan();
      }
      else
      {
    	  Intent graphIntent = new Intent(this, Activity_MultiChart.class);
    	  graphIntent.putExtra("channelIndex", i);
    	  startActivity(graphIntent);
      }
  }

  /*
   * Actions à réaliser lors du changement de la couleur d'une voie
   * (doit être propagée aux écrans de détail des voies ouverts
   */
  @Override
	public void onColorChanged(int i, int newColor) 
  {
	  mChannelListAdapter.setNeedRefresh(true);
      mChannelListAdapter.notifyDataSetChanged();
      // Propage l'information aux écrans Channel Detail si nécessaire
      if (mTwoPane)
    	  fragChannelDetail.RefreshPageColor(i, newColor);		
  }
  
  // Déplace à gauche sur le ViewPager
  public void swipeLeft(View v)
  {
	  // The page only moves while a neighbouring page exists, which keeps the index between 0 and
	  // getPageCount()-1.
	  if (fragChannelDetail.mViewPager.getCurrentItem() > 0)
	  {
		  fragChannelDetail.selectPage((fragChannelDetail.mViewPager.getCurrentItem()-1));
	  }
  }

  // Déplace à droite sur le ViewPager
  public void swipeRight(View v)
  {
	  if (fragChannelDetail.mViewPager.getCurrentItem() < fragChannelDetail.getPageCount()-1)
	  {
		  fragChannelDetail.selectPage((fragChannelDetail.mViewPager.getCurrentItem()+1));
	  }
  }
  
  /*
   * Affiche la popup d'autozéro et décompte le temps dans un thread séparé
   */
  public void WaitAutoZero()
  {
     dlgAutoZ.show();
     // The countdown runs one step per second. With TEMPO_AUTOZ at 30 it takes about 30 seconds,
     // plus one extra second so the full bar stays visible.
     final int totalProgressTime = dlgAutoZ.TEMPO_AUTOZ;
     
     final Thread t = new Thread()
     {
          @Override
          public void run() 
          {
               while (autoZeroTime < totalProgressTime)
               {
                    try 
                    {
                    	// If no acquisition is running or paused, the counter jumps straight to
                    	// the end and the dialog closes.
                    	if (!myApp.onlineStarted && !myApp.onlinePaused)
                    	{
                    		try
                    		{
	                    		autoZeroTime = dlgAutoZ.TEMPO_AUTOZ; 
	                          dlgAutoZ.setAutoZeroProgress(dlgAutoZ.TEMPO_AUTOZ);
	                          dlgAutoZ.cancel(); 
	                    		}
                    		catch (Exception e){}
                    	}
                    	sleep(1000);
                    	autoZeroTime +=1;
                    	// The dialog may only be touched from the UI thread, so each progress
                    	// update is posted there.
                    	runOnUiThread(new Runnable() 
                    	{
                    		public void run() 
                    		{
                    			dlgAutoZ.setAutoZeroProgress(autoZeroTime);
                    		}
                    	});
                    	if (autoZeroTime==totalProgressTime)
                        	{
                        		sleep(1000);
                        	}
                    } 
                    catch (InterruptedException e) 
                    {
                         e.printStackTrace();
                    }
               }
               runOnUiThread(new Runnable() 
               {
		            public void run() 
		            {
		                // Réinitialise le compteur d'autozero
		                myApp.autoZero = -1;
		            }    	    	
               });
	           try
               {
	           	dlgAutoZ.cancel();
	           	// When the countdown ends with no acquisition running or paused, there is nothing
	           	// to display, so the screen is closed.
	           	if (!myApp.onlineStarted && !myApp.onlinePaused)
	              	{
	              		((Activity_Mesure)mCtx).finish();
              		}
               }
               catch(Exception e)
               {
               }
          }
     };
     t.start();
  }
  
  /**
   * Réception des évènements de type broadcast ("service-event")
   * Ces évènements permettent d'indiquer à l'utilisateur les évènement utiles relatifs à
   * la connexion de l'appareil, selon le champ "message" de l'intent
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // Récupère le message contenu dans l'intention
	    	String message = intent.getStringExtra("message");
		    Log.i("broadcast", message);
		    if ("relist".equals(message))
		    	runOnUiThread(new Runnable() 
		        {
				    public void run()
				    {FillListView();}    	    	
		        });
		    if ("relist_first".equals(message))
		    	runOnUiThread(new Runnable() 
		        {
				    public void run()
				    {
				    	FillListView();
				    	myApp.listRefreshed = true;	
				    	
				    	// After the first list, the activity restarts with its own intent so the
				    	// layout is rebuilt for the new channels.
				    	Activity_Mesure.this.finish();
 					    startActivity(Activity_Mesure.this.getIntent());
				    }    	    	
		        });
		    if ("relist-autozero".equals(message))
		        launchAutoZero();
	        // On a probe error the acquisition is paused. The confirmation dialog tagged "SONDE"
	        // is answered in onDialogYes or onDialogNo and is not shown during preheating.
	        if ("erreur_sonde".equals(message))
			{
	        	myApp.PauseOnline();
				myApp.wasPaused = false;
				if (myApp.prechauffage == false)
				{	
	 	        	GenericDialogFragment newFragment = new GenericDialogFragment();
	 	        	newFragment.typeSonde = myApp.infosMesure.FindMesureName(myApp.appContext, myApp);
	 	        	newFragment.myApp 	  = myApp;
	 	        	newFragment.show(getFragmentManager(),"SONDE");
				}
			}
			if ("init".equals(message))
		    	runOnUiThread(new Runnable() 
				{
				    public void run()
				    {
				    	// Relance une actualisation de la liste des voies
				    		 FillListView();
				    }    	    	
				});
			// Cancelling the autozero stops the acquisition only if one is running or paused.
			if (message.equals("cancel_autozero") && (myApp.onlineStarted || myApp.onlinePaused))    
			{
				myApp.gattCallBack.isStopping = false; 
				myApp.StopOnline(null);
			}
			if ("DECO".equals(message))
		    {
				try 
				{
					// Arrête l'acquisition si la connexion est perdue
						if (myApp.onlineStarted || myApp.onlinePaused)
						{	
							myApp.StopOnline(null);
						}	
							
						// Informe l'utilisateur du problème rencontré
						AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
						// On disconnection the user must acknowledge; OK closes this screen and
						// returns to product selection.
						builder.setTitle(R.string.txt_attention).setMessage(R.string.msg_appareil_deconnecte).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
						{
				                public void onClick(DialogInterface dialog, int which) 
				                {
				        	    	 Activity_Mesure.this.finish();
				        	    	 Intent intent = new Intent(mCtx, Activity_Selection.class);
				        			 Bundle bundle = new Bundle();
				        			 bundle.putInt("selectionType", ListTypeSelection.Products.ordinal());	
				        	 		 intent.putExtras(bundle);
				        			 startActivity(intent);	
				      
				        	 	 }}).setIcon(android.R.drawable.ic_dialog_alert).show();
				} 
				catch (Exception e) 
				{
				}
		    }
			// Every message, whatever its kind, ends with a refresh of the channel list on the UI
			// thread.
			runOnUiThread(new Runnable() 
	        {
			    public void run() 
			    {
			        // update the data on the UI thread
			    	mChannelListAdapter.setNeedRefresh(true);
			        mChannelListAdapter.notifyDataSetChanged();
			    }    	    	
	        });
	    }
	  };
}
