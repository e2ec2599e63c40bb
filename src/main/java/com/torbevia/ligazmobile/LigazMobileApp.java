package com.torbevia.ligazmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.torbevia.bluetooth.BluetoothLeControl;
import com.torbevia.bluetooth.KigazGattAttributes;
import com.torbevia.bluetooth.gattCallBack;
import com.torbevia.data.Boiler;
import com.torbevia.data.Channel;
import com.torbevia.data.Customer;
import com.torbevia.data.Fuel;
import com.torbevia.data.Intervention;
import com.torbevia.data.ListCodesMesures;
import com.torbevia.data.ListCodesUnites;
import com.torbevia.data.ListTypeAnalyse;
import com.torbevia.data.Liste_Type_Intervention_Kigaz;
import com.torbevia.data.Measure;
import com.torbevia.data.Product;
import com.torbevia.data.protocol_comm;
import com.torbevia.pdf.ExportPdf;
import com.torbevia.pdf.ExportPdfDalkia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;





/**
 * One instance lives for the whole process, and its public fields are the shared state: whatever
 * one caller changes here is what every other holder of this object reads next, so field changes
 * behave like global variables.
 */
public class LigazMobileApp extends Application {

	/**
	 * Name of the private SharedPreferences file that SendEmail reads to decide whether to add a
	 * copy recipient and which address to use.
	 */
	public static final String PREFS_NAME = "LIGAZ_MOBILE_PREFS";
	public Context appContext;
	public String softVersion = "1.0.0.0";
	/**
	 * Drives where ExportAsXML and ExportAsCSV write: when this is PARTIE_SAUVEGARDES the file
	 * goes into selectedArchiveFolder, next to the loaded archive, otherwise into a folder named
	 * after today's date.
	 */
	public ListMainActivities activityEnCours = ListMainActivities.PARTIE_MESURES;
	/**
	 * Set to null by InitDatabase and replaced by LoadDataFile; SaveDataFile, every export method
	 * and copyToClipboard dereference it, so a valid Intervention has to be assigned before they
	 * run.
	 */
	public Intervention infoIntervention = null;
	public Intervention provAttestation = null;
	/**
	 * These four folder names build the storage layout: the root path ends in the first two joined
	 * by "/", dated archive folders sit below that, and folderBleList is a separate folder below
	 * the same pair in public storage.
	 */
	public String folderKIMO = "KIMO Instruments";
	public String folderLigaz = "KIGAZ Mobile";
	public String folderArchives = "Archives";
	public String folderBleList = "Ble";
	/**
	 * selectedArchiveFolder and selectedArchiveFile together name the archive that LoadDataFile
	 * reads, DeleteDataFile removes and SaveDataFile overwrites when it is not saving an export.
	 */
	public String selectedArchiveFolder = "";
	public String selectedArchiveFile = "";
	/**
	 * Holds the path of the last export; ExportAsXML and ExportAsCSV replace it with the full
	 * written path, ExportAsPDF and SaveDataFile rework it, and SendEmail attaches whatever it
	 * holds.
	 */
	public String exportFilePath = "";
	
	public Boolean reorientationOK = false;
	public int numCurrentElement = 0;
	public int numCurrentElement2 = 0;
	public int nombreElementVoulue = 0;
	/**
	 * Cleared by StartOnline when acquisition begins and set back to true by SaveDataFile and by
	 * each export method, even before their files are actually written.
	 */
	public Boolean onlineSaved = true;

	public int idxClient = 0;
	public int idxChaudiere = 0;
	public int idxCombustible = 0;

	public int idxIntervention = 0;

	/**
	 * Both values are milliseconds used as Thread.sleep multiples on the calling thread:
	 * InitDataset sleeps 20 * 4 = 80 ms, Reconnect sleeps 200 * 3 = 600 ms twice, and the
	 * notification methods sleep 200 ms before writing descriptors.
	 */
	public int TIMOUT_COURT_BLE = 20 ;
	public int TIMOUT_LONG_BLE = 200 ;
	
	public int nbChannels = 0;
	public String operateur = "";
    /**
     * Both are created in onCreate and share one gattCallBack, so commands sent through comm and
     * the waits done by WaiterBLE go through the same callback object.
     */
    public protocol_comm comm;
    public gattCallBack gattCallBack ;

    /**
     * Reflects only the latest LoadDataFile call: true once an archive was read and applied, false
     * when opening, reading or applying it threw.
     */
    public Boolean loadingDone = false;
    
	/**
	 * Used by the scan callback to skip devices that were already reported, which relies on
	 * BluetoothDevice equality by address.
	 */
	public ArrayList<BluetoothDevice> mLeDevices;
	/**
	 * Read by InitCharacteristics, EnableNotifications and DisableNotifications; Reconnect reuses
	 * the list held from before the reconnection instead of fetching a new one.
	 */
	public List<BluetoothGattCharacteristic> myCharacteristics;
	public List<BluetoothGattService> myServices;
	public ArrayList<Product> listeAppareils = new ArrayList<Product>();
	public ArrayList<Customer> listeClients = new ArrayList<Customer>();
	public ArrayList<Boiler> listeChaudieres = new ArrayList<Boiler>();
	/**
	 * Rebuilt from scratch by initMesures; the order of the add calls there is the index order
	 * callers see.
	 */
	public ArrayList<Measure> listeMesures = new ArrayList<Measure>();
	public ArrayList<Fuel> listeCombustibles = new ArrayList<Fuel>();
	/**
	 * Channels of the current record; InitDatabase replaces the list, InitDataset empties it,
	 * LoadDataFile takes the list stored in the archive, and the XML, CSV and clipboard exports
	 * walk it in index order.
	 */
	public ArrayList<Channel> listeVoies = new ArrayList<Channel>();
	public ArrayList<Intervention> listeInterventions = new ArrayList<Intervention>();
	public ArrayList<Intervention> listeInterventionsNonEffectuees = new ArrayList<Intervention>();
	
	/**
	 * State of the acquisition service: StartServiceAcquisition moves it to started,
	 * PauseServiceAcquisition moves started to paused, and StopServiceAcquisition moves started or
	 * paused to stopped.
	 */
	public EnumServiceState serviceState = EnumServiceState.stopped;
	public Intent serviceIntent;
	
	public Measure infosMesure = null;
	public Product infosAppareil;
	public Customer infosClient;
	public Boiler infosChaudiere;
	public Bitmap logoEntreprise = null ;
	public Fuel infosCombustible;
	
	public Boolean interChargee = false;
	
	public boolean autoZeroNeeded = true;
	public int idxVoieEnCours = 0;
	public int firstIndexVoie = 0;
	public int nbrVoieOnline = 3 ;

	public int indexVoieInfos = 0 ;
	
	public boolean onlineRecording = false ;
	public boolean onlineStarted = false ;
	public boolean onlinePaused = false ;
	
	/**
	 * onlinePoints counts recorded points; LoadDataFile sets it to the value count of channel 0
	 * for plain records and to 0 otherwise, and copyToClipboard picks its row source by whether it
	 * is above zero.
	 */
	public int onlinePoints	= 0 ;
	public int onlinePointIndex = 0 ;
	/**
	 * Start time of the current acquisition; StartOnline resets it only on a fresh start, and
	 * LoadDataFile sets it from the first point or from the intervention date.
	 */
	public Calendar acqStartDate = Calendar.getInstance() ;
	
	public int tempsAcquisition = 0 ;
	public int autoZero = 30 ;

    public int num_erreur;

	
	public Boolean is_getting_voie = false ;
	public Boolean erreur_sonde = false ;
	public Boolean prechauffage = false ;
	public Boolean bad_sonde = false ;
	/**
	 * Set by StopOnline and, outside preheating, by PauseOnline, and cleared again by StartOnline
	 * before it tries to start the service.
	 */
	public Boolean stopAsked = false ;
	public Boolean listRefreshed = false ;
	public Boolean wasPaused = false ;
	
	public Activity current_activity = null ;
	
	public boolean IS_CONNECTING = false;
	
	/**
	 * Kept true while Reconnect or BluetoothDeConnexion tears the link down and reset to false
	 * afterwards, even when the teardown threw.
	 */
	public Boolean manual_deco = false ;
	public Boolean forConnect = false ;
	public boolean mesureUnique = false ;

    public int channelDetailIndex = -1 ;

	/**
	 * Reconnect stores the cmd_id command value here right after re-enabling notifications.
	 */
	public int current_cmd = 0 ;

	public boolean devicesFound = false ;

    public Boolean is_erreur = false ;
	public int      idx_erreur = 0 ;

	// Adds every newly found KIMO / KIGAZ device to the device lists
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// A device is added only when it is new to mLeDevices and has a non-null name that,
			// upper-cased, contains either checked word, so the match ignores letter case; unnamed
			// devices are skipped on every report.
			if (!mLeDevices.contains(device) && device.getName() != null
					&& (device.getName().toUpperCase().contains("KIMO")
					|| device.getName().toUpperCase().contains("KIGAZ"))) {
				// Set once any matching device appears; nothing in this class resets it to false.
				devicesFound = true ;
				mLeDevices.add(device);
				// The BluetoothDevice is kept on the Product so CreateBluetoothConnexion can later
				// call connectGatt on the device the user picked from listeAppareils.
				Product newProduct = new Product(appContext, device.getName(), device.getAddress());
				newProduct.bleDevice = device ;
				listeAppareils.add(newProduct);
				// The toast fires once per newly added device, since duplicates never pass the
				// check above.
				Toast.makeText(getApplicationContext(), getString(R.string.txt_kigaz_trouve), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The base context is what the data objects and the exports' resource lookups use, so it
		// must be set before anything else in onCreate.
		appContext = this.getBaseContext();
		infosMesure = new Measure() ;
		gattCallBack = new gattCallBack();
		// Back-reference so the callback can read and change this object's shared fields.
		gattCallBack.myApp = this ;
		comm = new protocol_comm();
		comm.gattCallBack = gattCallBack;
		infosAppareil = new Product(appContext);
		infosClient = new Customer(appContext);
		infosChaudiere = new Boiler(appContext);
		infosCombustible = new Fuel(appContext);
		initMesures();
	}
	
	/**
	 * Delegates straight to gattCallBack; callers in this class pass true after connecting or
	 * sending a command and false after descriptor writes and DemandeNombreClients.
	 */
	public void WaiterBLE(boolean kind){
		gattCallBack.WaiterBLE(kind);
	}
	
	/**
	 * Compares each characteristic's UUID string with the command, response and notify constants
	 * and stores matches on comm; UUID.toString yields lower-case hex, so only constants written
	 * in lower case can match.
	 */
	public void InitCharacteristics(){
		// With a null or empty list nothing is assigned and comm keeps whatever characteristics it
		// held before; with duplicate UUIDs the last one in the list wins.
		if (myCharacteristics != null){
			if (myCharacteristics.size() > 0){
				for (BluetoothGattCharacteristic gattChar: myCharacteristics) {  
					if (gattChar.getUuid().toString().equals(KigazGattAttributes.ATT_COMMAND)) { 
						comm.writeCaract = gattChar;	 		    			  	  
					}
					if (gattChar.getUuid().toString().equals(KigazGattAttributes.ATT_REPONSE)) { 
						comm.readCaract = gattChar;
					}
					if (gattChar.getUuid().toString().equals(KigazGattAttributes.ATT_NOTIFY)) { 
							comm.notifyCaract = gattChar;
					}
				}
			}	
		}
	}

	/**
	 * Drops every known device and the current one, then announces "DECO" twice: once on the local
	 * "ble-event" action and once through gattCallBack.
	 */
	public void AvertAppareilDeco( )
	{
			
		listeAppareils.clear();

		// Later code must handle a null infosAppareil; StopOnline, Reconnect and
		// CreateBluetoothConnexion all check it before use.
		this.infosAppareil = null;
		SendRefreshMessage("DECO");	
		gattCallBack.SendRefreshMessage("DECO");

	}
	
	/**
	 * Resets the record with InitDatabase, empties every list, then refills listeMesures with the
	 * fixed set of analyses, each paired with the numeric code passed to the Measure constructor.
	 */
	public void initMesures(){
			    	
		InitDatabase();
		
		listeAppareils.clear();
		listeClients.clear();
		listeChaudieres.clear();
		listeMesures.clear();
		listeCombustibles.clear();
		// InitDatabase has just given listeVoies a new empty list, so this clear has nothing left
		// to remove.
		listeVoies.clear();
		listeInterventions.clear();
		listeInterventionsNonEffectuees.clear();
	    
		// Position in listeMesures follows add order, so index 0 is the combustion analysis and
		// the last index is the maximum CO measure.
		listeMesures.add(new Measure(ListTypeAnalyse.AnalyseCombustion,128, appContext));
		
		listeMesures.add(new Measure(ListTypeAnalyse.TemperatureAmbiante,130, appContext));
		
		listeMesures.add(new Measure(ListTypeAnalyse.TemperatureFumees,131, appContext));
		
		listeMesures.add(new Measure(ListTypeAnalyse.TemperatureInterne,132, appContext));

		listeMesures.add(new Measure(ListTypeAnalyse.DepartRetour, 133, appContext));
		
		listeMesures.add(new Measure(ListTypeAnalyse.PressionTirage,140, appContext));

		listeMesures.add(new Measure(ListTypeAnalyse.PressionDifferentielle,141, appContext));	

		listeMesures.add(new Measure(ListTypeAnalyse.VitesseFumees, 142, appContext));
		
		listeMesures.add(new Measure(ListTypeAnalyse.MesureCO2,151, appContext));
		
		listeMesures.add(new Measure(ListTypeAnalyse.CourantIonisation,152, appContext));
		
		listeMesures.add(new Measure(ListTypeAnalyse.DetectionFuiteCH4,153, appContext));
		
		listeMesures.add(new Measure(ListTypeAnalyse.MesureCOMax,160, appContext));
	}
	
	/**
	 * Empties each channel with ClearData before dropping the list, so any other object still
	 * holding those Channel instances sees them emptied too, then broadcasts "init" and blocks the
	 * caller for 80 ms.
	 */
	public void InitDataset(){
		int i = 0 ;
	
		for ( i = 0 ; i < listeVoies.size(); i++)
			listeVoies.get(i).ClearData();
	
		listeVoies.clear();
		
		// "service-event" is the action for acquisition-side messages; BLE state messages use
		// "ble-event" instead.
		Intent intent = new Intent("service-event");
		intent.putExtra("message", "init");	
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		try {
			Thread.sleep(TIMOUT_COURT_BLE * 4);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Broadcasts "printStarted" on the "service-event" action; SendPrintStopped below does the
	 * same with "printStopped".
	 */
	public void SendPrintStarted(){
		Intent intent = new Intent("service-event");
		intent.putExtra("message", "printStarted");	
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	public void SendPrintStopped(){
		Intent intent = new Intent("service-event");
		intent.putExtra("message", "printStopped");	
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}
	
	/**
	 * Starts or resumes online acquisition and records whether this start is a resume in
	 * wasPaused.
	 */
	public void StartOnline(Context context) {
	
		
		// Only a stopped service with recorded points gets its data cleared; a paused service
		// keeps its channels and start date so acquisition continues where it left off.
		if (serviceState == EnumServiceState.stopped && onlinePoints > 0){
		
            // For example, after StopOnline onlinePaused is false, so a new start resets
            // onlinePoints to 0 and InitDataset empties the channels before the service starts
            // again.
            if ( onlinePaused == false )
            {
                onlinePoints = 0;
            }
			InitDataset();
		}	
		// Cleared whatever happens next, even when the service cannot start because gattCallBack
		// is still stopping.
		stopAsked = false ;
		// While gattCallBack is still stopping, nothing is started and the online flags stay as
		// they were.
		if (gattCallBack.isStopping == false){
			
		
			StartServiceAcquisition( context );
			Toast.makeText(this, this.getString(R.string.msg_demarrage_service) ,Toast.LENGTH_SHORT).show();
			
            // On a resume the original start date is kept, so point times stay measured from the
            // first start.
            if ( onlinePaused == false )
            {
                acqStartDate = Calendar.getInstance();
            }

			// Copied before onlinePaused is cleared, otherwise the resume information would be
			// lost.
			wasPaused = onlinePaused ;
			onlineStarted = true ;
			onlinePaused = false ;
			onlineSaved = false ;
		}
	}
	
	/**
	 * Stops acquisition according to the current state and then, when a context is given and the
	 * device is recent enough, offers to print a ticket.
	 */
	public void StopOnline(Context context)
    {
		if (serviceState != EnumServiceState.stopped){
    		// The paused branch has already had its Android service stopped by
    		// PauseServiceAcquisition, but serviceState still says paused, so
    		// StopServiceAcquisition is called to move it to stopped and broadcast "stop".
    		stopAsked = true ;
    	
    		if (serviceState == EnumServiceState.paused)
    		{
    			gattCallBack.isStopping = false ;
    			StopServiceAcquisition();
  
				// Sets IS_SCANNING_SERVICES, asks the device for its customer count, waits on the
				// BLE reply, sets the flag again and restarts reading through gattCallBack.
				gattCallBack.IS_SCANNING_SERVICES = true ;
    			comm.DemandeNombreClients();
    			WaiterBLE(false);
				gattCallBack.IS_SCANNING_SERVICES = true ;
    			gattCallBack.StartReading();
    			onlineStarted = false ;
    			onlinePaused  = false ; 
                Toast.makeText(this, this.getString(R.string.msg_arret_service) ,Toast.LENGTH_SHORT).show();
    		
    		}
    		else	
    		{
    			// From the started state the callback is forced to stop first, then the service is
    			// stopped; when gattCallBack is already stopping this branch does nothing.
    			if (gattCallBack.isStopping == false){
    			
    				gattCallBack.ForceStopOnline();
					StopServiceAcquisition();
					onlineStarted = false ;
					onlinePaused  = false ; 
					Toast.makeText(this, this.getString(R.string.msg_arret_service),Toast.LENGTH_SHORT).show();
    			
    			}
    		}
		}

        // Runs whether or not anything was stopped above; the context builds an AlertDialog, so it
        // has to be one that can show windows, such as an Activity.
        if (context !=null) {
            // Devices whose raw version is below 1.11, and a null device, get no print offer;
            // choosing yes sends DemandeImpression through comm.
            if (infosAppareil != null && infosAppareil.getProductRawVersion() >= 1.11 ) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setTitle(R.string.app_name);
                alertBuilder.setMessage(R.string.impTicket);
                alertBuilder.setPositiveButton(context.getString(R.string.txt_oui), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        comm.DemandeImpression();
                    }
                });
                alertBuilder.setNegativeButton(context.getString(R.string.txt_non), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alertBuilder.show();
            }
        }
	}
	
	
	/**
	 * Pauses only a started service; onlineStarted stays true and onlinePaused becomes true, which
	 * is how StartOnline later recognises a resume.
	 */
	public void PauseOnline(){
		if (serviceState == EnumServiceState.started)
		{
    		// During preheating stopAsked is left unchanged, so a pause in that phase is not also
    		// flagged as a stop request.
    		if (prechauffage == false)
    		{
    			stopAsked = true ;
    		}
    		
			if (gattCallBack.isStopping == false)
			{	
				PauseServiceAcquisition();
				onlineStarted = true ;
				onlinePaused  = true ; 
				Toast.makeText(this, this.getString(R.string.msg_pause_service),Toast.LENGTH_SHORT).show();
			}
		}
		
	
	}
	
	/**
	 * Guarded so a second call while started neither starts the service again nor broadcasts
	 * "start" again.
	 */
	private void StartServiceAcquisition(Context context){
		if (serviceState != EnumServiceState.started)
		{
            // The intent is kept in serviceIntent because StopServiceAcquisition and
            // PauseServiceAcquisition stop the service with this same intent.
            serviceIntent = new Intent(context, ServiceAcquisition.class);
            startService(serviceIntent);
            
            serviceState = EnumServiceState.started ;
            gattCallBack.SendRefreshMessage("start");
		}
	}
	
	/**
	 * Does nothing when already stopped, so StopOnline can call it from either the started or the
	 * paused branch.
	 */
	private void StopServiceAcquisition(){
		if (serviceState != EnumServiceState.stopped){
			
			stopService(serviceIntent);
			
			serviceState = EnumServiceState.stopped ;
			gattCallBack.SendRefreshMessage("stop");
		}
	}
	
	/**
	 * Stops the Android service but records paused rather than stopped, which keeps StartOnline
	 * from clearing the recorded data on the next start.
	 */
	private void PauseServiceAcquisition(){
		if (serviceState == EnumServiceState.started)
		{
            stopService(serviceIntent);

			serviceState = EnumServiceState.paused ;
			
			gattCallBack.SendRefreshMessage("pause");
		}
	}
	
	/**
	 * Sends the message on the local "ble-event" action; AvertAppareilDeco uses it to report a
	 * lost device.
	 */
	private void SendRefreshMessage(String message) {
		  Intent intent = new Intent("ble-event");
		  intent.putExtra("message", message);
		  LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	
	
	/**
	 * Writes the current channels to an XML file in a folder named by today's date (yyyy-MM-dd)
	 * under the app's external files root, named from the customer's last name plus the hour and
	 * minute.
	 */
	public void SaveOnlineToXml() throws IllegalArgumentException, IllegalStateException, IOException {
	  	Calendar cal = Calendar.getInstance();
	  	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	 
	  	SimpleDateFormat time = new SimpleDateFormat("HH-mm");
	  	String currentDateandTime = sdf.format(cal.getTime());
	  	String currentTime = time.format(cal.getTime());
	  	
	  	// Passing false selects the app-private external files directory rather than the shared
	  	// storage root.
	  	String xmlPath= MakeAppDirPath(false, currentDateandTime);
	  	

	    File folder = new File(xmlPath);
	    
	    if(folder.exists() == false)
	    	folder.mkdirs();
	  	
	      
	    // The file name is the last name, "_", the HH-mm time and ".xml", so a second save for the
	    // same customer within the same minute reopens the same file and FileOutputStream
	    // truncates it.
	    xmlPath= MakeAppFilePath(false, currentDateandTime, infosClient.getCustomerNom() + "_" + currentTime +".xml");
	    
	 	File xmlFile = new File(xmlPath);
		try {
			xmlFile.createNewFile();
		} catch (IOException e1) {
			Log.e("IOException", "Exception in create new File");
		}
		
	  	
	  	FileOutputStream fileos = null;        
	     try {
			fileos = new FileOutputStream(xmlFile);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", e.toString());
		}
	     
	    // Text values go through XmlSerializer, so the file layout is record, then customer,
	    // boiler and dataset elements in that order.
	    XmlSerializer serializer = Xml.newSerializer();	   
	    serializer.setOutput(fileos, "UTF-8");
	    serializer.startDocument(null, Boolean.valueOf(true));
	       
	 	serializer.startTag(null,"record");

	 	serializer.startTag(null,"customer");
	 	serializer.startTag(null,"customerFirstName");
	 	serializer.text(infosClient.getCustomerPrenom());
	 	serializer.endTag(null,"customerFirstName");
	 
	 	serializer.startTag(null,"customerLastName");
	 	serializer.text(infosClient.getCustomerNom());
	 	serializer.endTag(null,"customerLastName");
       
	 	serializer.startTag(null,"customerAddress1");
	 	serializer.text(infosClient.getCustomerAddresse1());
	 	serializer.endTag(null,"customerAddress1");
       
	 	serializer.startTag(null,"customerAddress2");
	 	serializer.text(infosClient.getCustomerAddresse2());
	 	serializer.endTag(null,"customerAddress2");
       
	 	serializer.startTag(null,"customerPostalCode");
	 	serializer.text(infosClient.getCustomerCodePostal());
	 	serializer.endTag(null,"customerPostalCode");
       
	 	serializer.startTag(null,"customerCity");
	 	serializer.text(infosClient.getCustomerVille());
	 	serializer.endTag(null,"customerCity");
       
	 	serializer.startTag(null,"customerPhone");
	 	serializer.text(infosClient.getCustomerTel());
	 	serializer.endTag(null,"customerPhone");
       
	 	serializer.startTag(null,"customerMail");
	 	serializer.text(infosClient.getCustomerMail());
	 	serializer.endTag(null,"customerMail");
	 	serializer.endTag(null,"customer");

	 	serializer.startTag(null,"boiler");
	 	serializer.startTag(null,"boilerName");
	 	serializer.text(infosChaudiere.getBoilerMarque());
	 	serializer.endTag(null,"boilerName");
       	serializer.endTag(null,"boiler");

       	
       	serializer.startTag(null ,"dataset");
       	
       	// nbChannels equals listeVoies.size(), so a reader can check it against the number of
       	// channel elements.
       	serializer.attribute("", "nbChannels", String.valueOf(listeVoies.size()));
       	
       	for ( int idxVoie = 0 ; idxVoie < listeVoies.size(); idxVoie++ ){
  		
         		Channel uneVoieEnCours = listeVoies.get(idxVoie);
         		
         		// Each channel becomes an element named after the channel, and each point an
         		// element named channel name, "_#" and the 1-based index; a channel named CO with
         		// three values gives CO_#1, CO_#2 and CO_#3.
         		serializer.startTag(null, uneVoieEnCours.getChName());
         		serializer.attribute("", "nbPoints", String.valueOf(uneVoieEnCours.getChValues().size()));
         		
         		
         		for ( int ind = 0; ind < uneVoieEnCours.getChValues().size(); ind++ ){	
         			serializer.startTag(null, uneVoieEnCours.getChName() + "_#" + String.valueOf(ind + 1));
         			
         			
         			// Pascal values get their own format: strictly between -10 and 10 one decimal,
         			// otherwise none; with Locale.US 3.456 becomes "3.5", 12.7 becomes "13" and
         			// exactly -10 takes the no-decimal branch as "-10".
         			if (uneVoieEnCours.getChUnitCode() == ListCodesUnites.UNIT_Pa){
					float valeur = uneVoieEnCours.GetValueAt(ind);
					if (valeur < 10 && valeur > -10 )    		
					{
						serializer.text(String.format(java.util.Locale.US, "%.1f", valeur));
					}
					else
					{	
						// NaN, or a value equal to the constant in the comparison, is written as
						// "---" instead of a number.
						serializer.text(Float.isNaN(valeur) || valeur == 4.294967296E9 ? "---" : String.format(java.util.Locale.US, "%.0f", valeur));
					}
         			}
         			else{	
         				// Every unit other than pascal uses the channel's own string formatting.
         				serializer.text(uneVoieEnCours.GetValueAtAsString(ind));
         			}
         			serializer.endTag(null, uneVoieEnCours.getChName() + "_#" + String.valueOf(ind + 1));
         		}
         			
         		serializer.endTag(null, uneVoieEnCours.getChName());	
	 	}
	
       	serializer.endTag(null, "dataset");
 	
 		serializer.endTag(null,"record");

       	// Flushing before close makes sure the serializer's buffered output reaches the file.
       	serializer.flush();
      		fileos.close();          
	 
	}

	/**
	 * Copies the current measure, device, customer, boiler and online flag into infoIntervention
	 * and writes the whole object graph with ObjectOutputStream, so Intervention and everything it
	 * references must be Serializable.
	 */
	public void SaveDataFile(boolean saveExportedFile )
	{
		
		// Set before anything is written, so the record counts as saved even when the write below
		// fails.
		onlineSaved = true ;
		
		infoIntervention.setMesureIntervention(infosMesure);
		infoIntervention.setAppareilIntervention(infosAppareil);
		infoIntervention.setClientIntervention(infosClient);
		infoIntervention.setChaudiereIntervention(infosChaudiere);
		infoIntervention.setIsOnline(this.onlineRecording);
		
		Calendar cal = Calendar.getInstance();
	  	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	 
	  	SimpleDateFormat time = new SimpleDateFormat("HH-mm");
	  	String currentDateandTime = sdf.format(cal.getTime());
	  	String currentTime = time.format(cal.getTime());
	  	
	  	// When saving alongside an export, the archive goes into today's dated folder and its name
	  	// is derived from exportFilePath; otherwise the current selectedArchiveFolder and
	  	// selectedArchiveFile are reused, overwriting the loaded archive.
	  	if ( saveExportedFile )
	  	{
	  		String exportFolder = MakeAppDirPath(false, currentDateandTime );
	  		File folder = new File( exportFolder );
	  		if ( folder.exists() == false )
	  			folder.mkdirs();
	  		
			// The cut keeps the leading slash: ".../dir/Report.pdf" becomes "/Report.pdf", then
			// "/Report.kml", and substring(1) leaves "Report.kml"; without any slash, substring(1)
			// drops the name's first character instead.
			int idx2 = exportFilePath.lastIndexOf("/");
			if (idx2 != -1)
				exportFilePath =  exportFilePath.substring(idx2);
	
			// Updating the selection here makes later LoadDataFile, DeleteDataFile and ExportAsPDF
			// calls act on this new archive.
			selectedArchiveFolder = currentDateandTime;
			selectedArchiveFile = exportFilePath.replace(".pdf", ".kml").substring(1);
	  	}
		
		String archivePath = MakeAppFilePath(false, selectedArchiveFolder, selectedArchiveFile);
		
		
		try{

			FileOutputStream out =   new FileOutputStream(new File(archivePath));
			ObjectOutputStream myOut = new ObjectOutputStream(out);
		  
			myOut.writeObject(infoIntervention);
			myOut.close();
			  
			out.close();
			
			
			// Reached only when both streams closed without an exception; failures are just
			// printed, and the caller gets no signal.
			Toast.makeText(LigazMobileApp.this, this.getString(R.string.msg_fichier_sauvegarde), Toast.LENGTH_LONG).show();
			
		  } catch(FileNotFoundException e) {
		   e.printStackTrace();
		  } catch (IOException e) {
		   e.printStackTrace();
		  }
	}

	
	/**
	 * Shows a yes/no dialog about unsaved online data and returns the flag held in confirmOK.
	 */
	public boolean confirmChangeActivite( )
	{
		// A one-element array is used because the anonymous listeners can only capture effectively
		// final locals, and the array lets them change the flag.
		final boolean [] confirmOK = new boolean[] { true } ;
		
		new AlertDialog.Builder(this)
			.setIcon(R.drawable.warning_icon)
			.setTitle(this.getString(R.string.app_name))
			.setMessage(this.getString(R.string.msg_online_not_saved) + "\r\n" + this.getString(R.string.msg_confirme_continuer ) + this.getString(R.string.txt_confirmer))
			.setPositiveButton(this.getString(R.string.txt_oui), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {              			
					confirmOK[0] = true ;
				}
			})
			.setNegativeButton(this.getString(R.string.txt_non), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	  				
					confirmOK[0] = false ;
				}
			})
			.show();
		
		return confirmOK[0];
	}
	
	/**
	 * Resets the current record: no intervention, fresh device, customer and boiler objects and a
	 * new empty channel list; infosMesure and infosCombustible are left untouched.
	 */
	public void InitDatabase(){
		infoIntervention = null;
		infosAppareil = new Product(appContext);
		infosClient = new Customer(appContext);
		infosChaudiere = new Boiler(appContext);
		listeVoies = new ArrayList<Channel>();
	}

	
	/**
	 * Builds the root folder, creating it if needed: with true it sits under the shared external
	 * storage root, with false under the app's own external files directory, followed by the two
	 * fixed folder names.
	 */
	public String MakeRootDirPath( boolean isPublicStorage )
	{
		String rootPath = "" ;
		
		if ( isPublicStorage )
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		else 
			rootPath = "" + this.getExternalFilesDir(null);
		
		rootPath = rootPath + "/" + folderKIMO + "/" + folderLigaz ;
  		
  		File folder = new File(rootPath);  		
  		if(folder.exists() == false)
  			folder.mkdirs();
  		
  		return rootPath ;
	}
	
	/**
	 * Appends customPath to the root without creating it; MakeAppFilePath is the variant that
	 * creates the folder.
	 */
	public String MakeAppDirPath( boolean isPublicStorage, String customPath )
	{
		String rootPath = MakeRootDirPath( isPublicStorage );
		
  		rootPath = rootPath + "/" + customPath ;
 
  		return rootPath ;
	}
	
	/**
	 * Creates the custom folder if needed and returns the file path without creating the file, so
	 * callers create or open it themselves.
	 */
	public String MakeAppFilePath( boolean isPublicStorage, String customPath, String file )
	{
		String filePath = "";
		String rootPath = MakeAppDirPath( isPublicStorage, customPath );
				
  		File folder = new File(rootPath);  		
  		if(folder.exists() == false)
  			folder.mkdirs();

  		filePath = rootPath + "/" + file ;
  		
  		return filePath ;
	}
	
	/**
	 * Replaces the current record with the archive named by selectedArchiveFolder and
	 * selectedArchiveFile and reports the outcome in loadingDone.
	 */
	public void LoadDataFile()
	{
		String file = "";
		
		// Reset first, so a failed load leaves an empty record with infoIntervention null rather
		// than half of the previous one.
		InitDatabase();

		file = MakeAppFilePath(false, selectedArchiveFolder, selectedArchiveFile);
		
		File kmlFile = new File(file);

		try
		{
	
			  ObjectInputStream input = new ObjectInputStream(new FileInputStream(kmlFile));
			  
			  try
			  {
				  infoIntervention = (Intervention)input.readObject();
				  infosMesure = infoIntervention.getMesureIntervention();		    			    		  
				  infosAppareil = infoIntervention.getAppareilIntervention();
				  // The stored device is marked not connected, since the link it was saved with
				  // does not exist after loading.
				  infosAppareil.setConnected(false);
				  infosClient = infoIntervention.getClientIntervention();
				  infosChaudiere = infoIntervention.getChaudiereIntervention();
				  
				  listeVoies = infoIntervention.getVoiesIntervention();
				  acqStartDate = Calendar.getInstance();
				  
				  // Only plain online records (not a group, not a custom procedure, not a
				  // 3-measure average, not one of the three attestation types) take their start
				  // date from point 0 and their point count from channel 0.
				  if ( infoIntervention.getIs_Groupe() == false && infoIntervention.getIs_Proc_Perso() == false
					   && infoIntervention.getIS_Moyenne_3_Mesure() == false 
					   && infoIntervention.getTypeIntervention() != Liste_Type_Intervention_Kigaz.Attestation_Gaz
					   && infoIntervention.getTypeIntervention() != Liste_Type_Intervention_Kigaz.Attestation_Liquide
					   && infoIntervention.getTypeIntervention() != Liste_Type_Intervention_Kigaz.Attestation_Solide)
				  {  				  
					  acqStartDate.setTime(infoIntervention.GetDateOfPoint( 0 ));
					  // For example, a plain record whose channel 0 holds 120 values gets
					  // onlinePoints = 120, which makes copyToClipboard walk the points by
					  // GetDateOfPoint.
					  onlinePoints = listeVoies.get( 0 ).getChValues().size() ;
					  onlinePointIndex = 0 ;
				  }
				  else
				  {
					  acqStartDate.setTime(infoIntervention.getDateIntervention());

					  // With zero points, copyToClipboard falls back to the dates stored on
					  // channel 0.
					  onlinePoints = 0 ;
					  onlinePointIndex = 0 ;
				  }
				  
				  // A loaded archive is never treated as a recording in progress.
				  onlineRecording = false ;

				  input.close();
				  
				  loadingDone = true ;
			  }
			  catch ( Exception e )
			  {
				  // The stream is closed on both the success and the failure path of reading; if
				  // opening the stream throws, the outer catch handles it instead.
				  input.close();
				  e.printStackTrace();
				  loadingDone = false ;
			  }
		}
		catch ( Exception e )
		{
			loadingDone = false ;
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the selected archive file, then removes its dated folder once that folder has no
	 * files left.
	 */
	public void DeleteDataFile() {
		
		String file = "";
		
		file = MakeAppFilePath(false, selectedArchiveFolder, selectedArchiveFile);
		
		File kmlFile = new File(file);
		
		kmlFile.delete();
		

		String dossier = MakeAppDirPath(false, selectedArchiveFolder);
		
		File folder = new File(dossier);
		// File.delete does not remove a non-empty directory, so the check only spares the extra
		// call when other archives remain.
		if (folder.listFiles().length == 0)
			folder.delete();
	
	}

    /**
     * numAtt only gates the export; the PDF file name comes from exportFilePath and the folder
     * from selectedArchiveFolder.
     */
    public void ExportAsPDF(final String numAtt) {

        int currentapiVersion = Build.VERSION.SDK_INT;

        if(numAtt != null && !(numAtt.isEmpty()))
        {

			onlineSaved = true ;

			String Image =  "";

			// Only the three attestation types get a signature image, read from a fixed folder in
			// shared storage.
			if (infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Gaz ||
				infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Solide ||
				infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Liquide){


				// The image name is the archive name with the "@[" and "]@" markers and ".kml"
				// removed, its first character dropped, plus "Signature.png"; "X@[A12]@.kml" gives
				// "A12Signature.png".
				Image =  MakeAppFilePath(true, "DalkiaSignature", selectedArchiveFile.replace("@[","").replace("]@","").replace(".kml","").substring(1)+"Signature.png");

			}
			
            // Unlike SaveDataFile, the cut skips the slash, so "/x/y/Report.pdf" becomes
            // "Report.pdf" before being rebuilt under the selected archive folder.
            int idx = exportFilePath.lastIndexOf("/");
            if (idx != -1)
                exportFilePath = exportFilePath.substring(idx + 1);

            exportFilePath = MakeAppFilePath(false, selectedArchiveFolder, exportFilePath);

			infoIntervention.CreateListOfTaggedFields();

            // API level 19 (KITKAT) and above use the ExportPdf exporters; older devices use
            // ExportPDF_old.
            if(currentapiVersion >= Build.VERSION_CODES.KITKAT){
				// Build flavour check
				if ("Kimo".equals("Dalkia"))
				{
					new ExportPdfDalkia(getBaseContext(), infoIntervention).export(exportFilePath,Image);
				}
				else{
                    new ExportPdf(getBaseContext(), infoIntervention).export(exportFilePath,Image);
                }
            } else{
             		new ExportPDF_old().CreateDynamicPdf(getBaseContext(), exportFilePath,infoIntervention);
            }
        }
    }

    /**
     * Writes the current intervention as XML named after the sanitised numAtt; element names come
     * from localized string resources, and each field is written as text in the form label="value"
     * inside its element.
     */
    public void ExportAsXML(String numAtt) {

        if(numAtt != null && !(numAtt.isEmpty()))
        {
            // Every character listed in the bracketed class, including slashes, colons, quotes and
            // square brackets, becomes an underscore, so "A/B:1" turns into "A_B_1".
            numAtt = numAtt.replaceAll("[|Â°?*<\":>+\\[\\]/']", "_");
            onlineSaved = true ;
            // Outside the archives screen the export goes into a folder named after today's date
            // (yyyy-MM-dd), which is where SaveOnlineToXml also writes.
            String folder = activityEnCours == ListMainActivities.PARTIE_SAUVEGARDES ? selectedArchiveFolder : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String xmlPath= MakeAppFilePath(false, folder, numAtt + ".xml");

            File xmlFile = new File(xmlPath);

            try {
                // Any existing export of the same name is deleted first, so each call replaces the
                // earlier file.
                if(xmlFile.exists())
                    xmlFile.delete();
                xmlFile.createNewFile();
            } catch (IOException e) {
                Log.e("IOException", "Exception in create new File(");
            }

            FileOutputStream fileos = null;
            try {
                fileos = new FileOutputStream(xmlFile);
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException", e.toString());
            }

            try{
                if (fileos !=null) {
                    XmlSerializer serializer = Xml.newSerializer();
                    serializer.setOutput(fileos, "UTF-8");
                    serializer.startDocument(null, Boolean.valueOf(true));
                    serializer.startTag(null, getString(R.string.txt_Intervention) );
                    serializer.startTag(null, getString(R.string.txt_client) );
                    serializer.text(getString(R.string.txt_nom) + "=\"" + infosClient.getCustomerNom() + " " + infosClient.getCustomerPrenom() + "\"");
                    serializer.text(getString(R.string.txt_adresseClient) + "=\"" + infosClient.getCustomerAddresse1() + " " + infosClient.getCustomerAddresse2() + " " + infosClient.getCustomerVille() + "\"");
                    serializer.text(getString(R.string.txt_telClient) + "=\"" + infosClient.getCustomerTel() + "\"");
                    serializer.endTag(null, getString(R.string.txt_client) );
                    serializer.startTag(null, getString(R.string.txt_chaudiere) );
                    serializer.text(getString(R.string.txt_marqueChaudiere) + "=\"" + infosChaudiere.getBoilerMarque() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_modeleChaudiere) + "=\"" + infosChaudiere.getBoilerModele() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_adresseChaudiere) + "=\"" + infosChaudiere.getBoilerAdresse() + " " + infosChaudiere.getBoilerCodePostal() + " " + infosChaudiere.getBoilerVille() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_combustibleChaudiere) + "=\"" + infoIntervention.getChaudiereIntervention().getBoilerCombustible().getFuelName() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_evacuationChaudiere) + "=\"" + infosChaudiere.getBoilerEtancheite() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_serialChaudiere) + "=\"" + infosChaudiere.getBoilerSerial() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_date_service) + "=\"" + infosChaudiere.getBoilerDateService() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_puissanceChaudiere) + "=\"" + infosChaudiere.getBoilerPuissance() + " Kw\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_localChaudiere) + "=\"" + infosChaudiere.getBoilerLocal() + "\"");
                    serializer.startTag(null, getString(R.string.txt_infosBruleur) );
                    serializer.text(getString(R.string.txt_marqueBruleur) + "=\"" + infosChaudiere.getBoilerBruleur().getBurnerMarque() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_modeleBruleur) + "=\"" + infosChaudiere.getBoilerBruleur().getBurnerModele() + "\"");
                    serializer.text(" ");
                    serializer.text(getString(R.string.txt_date_service) + "=\"" + infosChaudiere.getBoilerBruleur().getBurnerDateService() + "\"");
                    serializer.text(" ");
                    serializer.endTag(null, getString(R.string.txt_infosBruleur) );
                    serializer.endTag(null, getString(R.string.txt_chaudiere) );
                    serializer.startTag(null, getString(R.string.txt_groupe) );
                    serializer.text(getString(R.string.txt_type) + "=\"" + infoIntervention.getNomIntervention() + "\"");
                    serializer.text(" ");
                    // Plain records report their measure count; group and 3-measure-average
                    // records report their step count instead.
                    if (infoIntervention.getIs_Groupe() == false && infoIntervention.getIS_Moyenne_3_Mesure() == false)
                        serializer.text(getString(R.string.txt_nombre) + "=\"" + String.valueOf(infoIntervention.getNombreMesures()) + "\"");
                    else
                        serializer.text(getString(R.string.txt_nombre) + "=\"" + String.valueOf(infoIntervention.getLeGroupeMesure().getNbEtapes()) + "\"");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Plain records produce one Mesures element per value of channel 0, with a
                    // 1-based idx attribute and that point's date, so channel 0 sets the point
                    // count for every channel.
                    if (infoIntervention.getIs_Groupe() == false && infoIntervention.getIS_Moyenne_3_Mesure() == false) {

                        if (!listeVoies.isEmpty()) {

                            for (int ind = 0; ind < listeVoies.get(0).getChValues().size(); ind++) {
                                serializer.startTag(null, getString(R.string.txt_Mesures) );

                                serializer.attribute("", "idx", String.valueOf(ind + 1));
                                serializer.text(getString(R.string.txt_date) + "=\"" + sdf.format(infoIntervention.GetDateOfPoint(ind)) + "\"");

                                for (int idxVoie = 0; idxVoie < listeVoies.size(); idxVoie++) {
                                    Channel uneVoieEnCours = listeVoies.get(idxVoie);
                                    // Only channels flagged as value channels are written; the
                                    // rest are skipped on every point.
                                    if (uneVoieEnCours.getIsTypeValeur() == true) {

                                        if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_10845_INTERPRETATION) {
                                            serializer.startTag(null, uneVoieEnCours.getChName());
                                            serializer.text(getString(R.string.txt_unite) + "=\"" + uneVoieEnCours.getChUnit() + "\"");
                                            serializer.text(" ");
                                            // For the interpretation channel the value is turned
                                            // into a label: 0 gives the not-appropriate text and
                                            // any other value the appropriate text.
                                            if (uneVoieEnCours.GetValueAt(ind) == 0)
                                            {
                                                serializer.text(getString(R.string.txt_valeur) + "=\"" + getString(R.string.PressionNonApproprie) + "\"");
                                            } else {
                                                serializer.text(getString(R.string.txt_valeur) + "=\"" + getString(R.string.PressionApproprie) + "\"");
                                            }
                                            serializer.endTag(null, uneVoieEnCours.getChName());
                                        } else {
                                            serializer.startTag(null, uneVoieEnCours.getChName());
                                            serializer.text(getString(R.string.txt_unite) + "=\"" + uneVoieEnCours.getChUnit() + "\"");
                                            serializer.text(" ");
                                            serializer.text(getString(R.string.txt_valeur) + "=\"" + uneVoieEnCours.GetValueAtAsString(ind) + "\"");
                                            serializer.endTag(null, uneVoieEnCours.getChName());
                                        }
                                    }
                                }
                                serializer.endTag(null, getString(R.string.txt_Mesures) );
                            }
                        }
                    } else
                    {
                        // Group records produce one Mesures element per step, all stamped with the
                        // intervention date, and list each cycle's value channels using their last
                        // value.
                        if (infoIntervention.getLeGroupeMesure().getNbEtapes() > 0) {
                            for (int etape = 0; etape < infoIntervention.getLeGroupeMesure().getNbEtapes(); etape++) {
                                serializer.startTag(null, getString(R.string.txt_Mesures) );
                                serializer.attribute("", "idx", String.valueOf(etape + 1));
                                serializer.text(getString(R.string.txt_date) + "=\"" + sdf.format(infoIntervention.getDateIntervention().getTime()) + "\"");
                                for (int cycle = 0; cycle < infoIntervention.getLeGroupeMesure().etapes.get(etape).getNb_cycle(); cycle++) {
                                    for (int idxVoie = 0; idxVoie < infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getNbrMes(); idxVoie++) {
                                        Channel uneVoieEnCours = infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getVoiesIntervention().get(idxVoie);
                                        if (uneVoieEnCours.getIsTypeValeur() == true) {
                                            serializer.startTag(null, uneVoieEnCours.getChName());
                                            serializer.text(getString(R.string.txt_unite) + "=\"" + uneVoieEnCours.getChUnit() + "\"");
                                            serializer.text(" ");
                                            // Pascal values follow the same rule as
                                            // SaveOnlineToXml: one decimal strictly between -10
                                            // and 10, none otherwise.
                                            if (uneVoieEnCours.getChUnitCode() == ListCodesUnites.UNIT_Pa) {
                                                if (uneVoieEnCours.GetLastValue() < 10 && uneVoieEnCours.GetLastValue() > -10) {
                                                    serializer.text(getString(R.string.txt_valeur) + "=\"" + uneVoieEnCours.GetLastValueAsStringWithDecimalNumber(1) + "\"");
                                                } else {
                                                    serializer.text(getString(R.string.txt_valeur) + "=\"" + uneVoieEnCours.GetLastValueAsStringWithDecimalNumber(0) + "\"");
                                                }
                                            } else {
                                                serializer.text(getString(R.string.txt_valeur) + "=\"" + uneVoieEnCours.GetLastValueAsString() + "\"");
                                            }
                                            serializer.endTag(null, uneVoieEnCours.getChName());
                                        }
                                    }
                                }
                                serializer.endTag(null, getString(R.string.txt_Mesures) );
                            }
                        }
                    }

                    serializer.endTag(null, getString(R.string.txt_groupe) );
                    serializer.endTag(null, getString(R.string.txt_Intervention) );
                    serializer.flush();

                }
                fileos.close();
                // Set only after the file has been closed, so SendEmail attaches this XML from now
                // on.
                exportFilePath = xmlPath;

            }catch (IOException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the same intervention as a semicolon-separated file with CRLF line ends: header
     * sections for the intervention, device, customer, boiler, burner and group, then a
     * measurements table.
     */
    public void ExportAsCSV(String numAtt) {

        if (numAtt != null && !(numAtt.isEmpty()))
        {		
        	numAtt = numAtt.replaceAll("[|Â°?*<\":>+\\[\\]/']", "_");
            // Sanitised the same way as ExportAsXML, then given the .csv extension, so "A/B"
            // becomes "A_B.csv".
            numAtt = numAtt + ".csv";
            onlineSaved = true;
            String folder = activityEnCours == ListMainActivities.PARTIE_SAUVEGARDES ? selectedArchiveFolder : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String csvPath = MakeAppFilePath(false, folder, numAtt);

            File csvFile = new File(csvPath);

            try {
                if(csvFile.exists())
                    csvFile.delete();
                csvFile.createNewFile();

            } catch (IOException e) {

                Log.e("IOException", "Exception in create new File(");
            }

            FileOutputStream fileos = null;
            try {
                fileos = new FileOutputStream(csvFile);
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException", e.toString());
            }

            try {


                if (fileos != null) {
                    // No charset is given, so the writer uses the platform default encoding.
                    OutputStreamWriter out = new OutputStreamWriter(fileos);
                    String ligne = "";


                    out.write(getString(R.string.txt_Intervention) );
                    out.write("\r\n");
                    out.write(getString(R.string.txt_numero_abbreg) + ": " + infoIntervention.GetNumIntervention());
                    out.write("\r\n");

                    ligne = "";

                    out.write(getString(R.string.txt_appareil));
                    out.write("\r\n");
                    ligne += getString(R.string.txt_marqueBruleur) + ": " + infosAppareil.getProductName() + ";";
                    ligne += getString(R.string.txt_reference) + ": " + infosAppareil.getProductSerial() + ";";
                    ligne += getString(R.string.txt_operateur) + ": " + infoIntervention.GetOperateur();
                    out.write(ligne);
                    out.write("\r\n");

                    ligne = getString(R.string.txt_client);
                    out.write(ligne);
                    out.write("\r\n");

                    ligne = getString(R.string.txt_nom) + ": " + infosClient.getCustomerNom() + " " + infosClient.getCustomerPrenom() + ";";
                    ligne += getString(R.string.txt_adresseClient) + ": " + infosClient.getCustomerAddresse1() + ";";
                    ligne += infosClient.getCustomerAddresse2() + ";";
                    ligne += infosClient.getCustomerVille() + ";";
                    ligne += getString(R.string.txt_telClient) + ": " + infosClient.getCustomerTel();
                    out.write(ligne);
                    out.write("\r\n");

                    ligne = getString(R.string.txt_chaudiere);
                    out.write(ligne);
                    out.write("\r\n");

                    ligne = getString(R.string.txt_marqueChaudiere) + ": " + infosChaudiere.getBoilerMarque() + ";";
                    ligne += getString(R.string.txt_modeleChaudiere) + ": " + infosChaudiere.getBoilerModele() + ";";
                    ligne += getString(R.string.txt_adresseClient) + ": " + infosChaudiere.getBoilerAdresse() + ";";
                    ligne += infosChaudiere.getBoilerCodePostal() + ";";
                    ligne += infosChaudiere.getBoilerVille() + ";";

                    ligne += getString(R.string.txt_combustibleChaudiere) + ": " + infoIntervention.getChaudiereIntervention().getBoilerCombustible().getFuelName() + ";";
                    ligne += getString(R.string.txt_evacuationChaudiere) + ": " + infosChaudiere.getBoilerEtancheite() + ";";
                    ligne += getString(R.string.txt_serialChaudiere) + ": " + infosChaudiere.getBoilerSerial() + ";";
                    ligne += getString(R.string.txt_date) + ": " + infosChaudiere.getBoilerDateService() + ";";
                    ligne += getString(R.string.txt_puissanceChaudiere) + ": " + infosChaudiere.getBoilerPuissance() + " [Kw];";
                    ligne += getString(R.string.txt_localChaudiere) + ": " + infosChaudiere.getBoilerLocal();
                    out.write(ligne);
                    out.write("\r\n");

                    ligne = getString(R.string.txt_bruleur_min);
                    out.write(ligne);
                    out.write("\r\n");

                    ligne = getString(R.string.txt_marqueBruleur) + ": " + infosChaudiere.getBoilerBruleur().getBurnerMarque() + ";";
                    ligne += getString(R.string.txt_modeleBruleur) + ": " + infosChaudiere.getBoilerBruleur().getBurnerModele() + ";";
                    ligne += getString(R.string.txt_date) + ": " + infosChaudiere.getBoilerBruleur().getBurnerDateService();
                    out.write(ligne);
                    out.write("\r\n");

                    ligne = getString(R.string.txt_groupe);
                    out.write(ligne);
                    out.write("\r\n");

                    ligne = getString(R.string.txt_type) + ": " + infoIntervention.getNomIntervention() + ";";
                    if (infoIntervention.getIs_Groupe() == false && infoIntervention.getIS_Moyenne_3_Mesure() == false)
                        ligne += getString(R.string.txt_nombre) + ": " + infoIntervention.getNombreMesures();
                    else
                        ligne += getString(R.string.txt_nombre) + ": " + infoIntervention.getLeGroupeMesure().getNbEtapes();
                    out.write(ligne);
                    out.write("\r\n");

                    out.write(getString(R.string.txt_Mesures));
                    out.write("\r\n");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date;

                    if (infoIntervention.getIs_Groupe() == false && infoIntervention.getIS_Moyenne_3_Mesure() == false) {
                        // The header row starts with the date label and adds name [unit] for every
                        // channel, without the value-type filter used by the XML export.
                        ligne = getString(R.string.txt_date);

                        for (int idxVoie = 0; idxVoie < listeVoies.size(); idxVoie++) {
                            ligne += ";";
                            Channel uneVoieEnCours = listeVoies.get(idxVoie);
                            ligne += uneVoieEnCours.getChName() + " [" + uneVoieEnCours.getChUnit() + "]";
                        }

                        out.write(ligne);
                        out.write("\r\n");


                        if (!listeVoies.isEmpty()) {

                            // One row per value of channel 0; the loop stops at the first point
                            // whose date is null, so later points are dropped.
                            for (int ind = 0; ind < listeVoies.get(0).getChValues().size(); ind++) {

                                date = infoIntervention.GetDateOfPoint(ind);

                                if (date == null) break;

                                ligne = sdf.format(date);

                                for (int idxVoie = 0; idxVoie < listeVoies.size(); idxVoie++) {
                                    ligne += ";";
                                    Channel uneVoieEnCours = listeVoies.get(idxVoie);
                                    // Fuel channels are written as labels: 0 natural gas, 1 the
                                    // COMBUSTIBLE_4 label, 2 air; any other value leaves an empty
                                    // cell between the semicolons.
                                    if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_10845_COMBUSTIBLE || uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_11137_COMBUSTIBLE) {
                                        if (uneVoieEnCours.GetValueAt(ind) == 0)
                                        {
                                            ligne += appContext.getString(R.string.GazNat);
                                        } else if (uneVoieEnCours.GetValueAt(ind) == 1)
                                        {
                                            ligne += appContext.getString(R.string.COMBUSTIBLE_4);

                                        } else if (uneVoieEnCours.GetValueAt(ind) == 2)
                                        {
                                            ligne += appContext.getString(R.string.Air);
                                        }
                                    } else {

                                        if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_10845_INTERPRETATION) {
                                            if (uneVoieEnCours.GetValueAt(ind) == 0)
                                            {
                                                ligne += appContext.getString(R.string.PressionNonApproprie);
                                            } else {
                                                ligne += appContext.getString(R.string.PressionApproprie);
                                            }
                                        } else if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_11137_STATE) {
                                            if (uneVoieEnCours.GetValueAt(ind) == 1)
                                            {
                                                ligne += appContext.getString(R.string.InstallationTempApproprie);
                                            }
                                            else if (uneVoieEnCours.GetValueAt(ind) == 2)
                                            {
                                                ligne += appContext.getString(R.string.InstallationNonApproprie);
                                            } else {
                                                ligne += appContext.getString(R.string.InstallationApproprie);
                                            }
                                        } else {
                                            ligne += uneVoieEnCours.GetValueAtAsString(ind);
                                        }
                                    }
                                }
                                out.write(ligne);
                                out.write("\r\n");
                            }
                        }
                    } else
                    {
                        // For groups, each step writes its name line, a header built from the
                        // value channels of all its cycles, then one row per cycle stamped with
                        // the intervention date.
                        if (infoIntervention.getLeGroupeMesure().getNbEtapes() > 0) {
                            for (int etape = 0; etape < infoIntervention.getLeGroupeMesure().getNbEtapes(); etape++) {
                                out.write(infoIntervention.getLeGroupeMesure().etapes.get(etape).getNomEtape());
                                out.write("\r\n");

                                ligne = getString(R.string.txt_date);

                                for (int cycle = 0; cycle < infoIntervention.getLeGroupeMesure().etapes.get(etape).getNb_cycle(); cycle++) {
                                    for (int idxVoie = 0; idxVoie < infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getNbrMes(); idxVoie++) {
                                        Channel uneVoieEnCours = infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getVoiesIntervention().get(idxVoie);
                                        if (uneVoieEnCours.getIsTypeValeur() == true) {
                                            ligne += ";";
                                            ligne += uneVoieEnCours.getChName() + " [" + uneVoieEnCours.getChUnit() + "]";
                                        }
                                    }
                                }

                                out.write(ligne);
                                out.write("\r\n");

                                for (int cycle = 0; cycle < infoIntervention.getLeGroupeMesure().etapes.get(etape).getNb_cycle(); cycle++) {
                                    ligne = sdf.format(infoIntervention.getDateIntervention());

                                    for (int idxVoie = 0; idxVoie < infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getNbrMes(); idxVoie++) {
                                        Channel uneVoieEnCours = infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getVoiesIntervention().get(idxVoie);

                                        if (uneVoieEnCours.getIsTypeValeur() == true) {
                                            ligne += ";";

                                            // Pascal cells use one decimal strictly between -10
                                            // and 10 and none otherwise, as in the XML export.
                                            if (uneVoieEnCours.getChUnitCode() == ListCodesUnites.UNIT_Pa) {
                                                if (uneVoieEnCours.GetLastValue() < 10 && uneVoieEnCours.GetLastValue() > -10) {
                                                    ligne += uneVoieEnCours.GetLastValueAsStringWithDecimalNumber(1);
                                                } else {
                                                    ligne += uneVoieEnCours.GetLastValueAsStringWithDecimalNumber(0);
                                                }
                                            } else {
                                                ligne += uneVoieEnCours.GetLastValueAsString();
                                            }
                                        }
                                    }
                                    out.write(ligne);
                                    out.write("\r\n");
                                }
                            }
                        }
                    }
                    out.close();
                }
                fileos.close();

                // Set after both closes succeeded, so SendEmail attaches this CSV next; write
                // errors leave the previous path in place.
                exportFilePath = csvPath;

            } catch (IOException e) {
                // write errors are ignored
            }
        }
    }

    /**
     * Builds the same report as ExportAsCSV as one string with "\n\r" line breaks and the
     * formatted device serial, then puts it on the clipboard as plain text labelled "data".
     */
    public void copyToClipboard(){

        String clientMesureStr = getString(R.string.txt_Intervention) + "\n\r";
        clientMesureStr += getString(R.string.txt_numero_abbreg) + ": " + infoIntervention.GetNumIntervention() + "\n\r";

        clientMesureStr += getString(R.string.txt_appareil) + "\n\r";
        clientMesureStr += getString(R.string.txt_marqueBruleur) + ": " + infosAppareil.getProductName() + ";";
        clientMesureStr += getString(R.string.txt_reference) + ": " + infosAppareil.getProductSerialFormatted() + ";";
        clientMesureStr += getString(R.string.txt_operateur) + ": " + infoIntervention.GetOperateur() + "\n\r";
        clientMesureStr += getString(R.string.txt_client) + "\n\r";
        clientMesureStr += getString(R.string.txt_nom) + ": " + infosClient.getCustomerNom() + " " + infosClient.getCustomerPrenom() + ";";
        clientMesureStr += getString(R.string.txt_adresseClient) + ": " + infosClient.getCustomerAddresse1() + ";";
        clientMesureStr += infosClient.getCustomerAddresse2() + ";;";
        clientMesureStr += getString(R.string.txt_telClient) + ": " + infosClient.getCustomerTel() + "\n\r";

        clientMesureStr += getString(R.string.txt_chaudiere) + "\n\r";

        clientMesureStr += getString(R.string.txt_marqueChaudiere) + ": " + infosChaudiere.getBoilerMarque() + ";";
        clientMesureStr += getString(R.string.txt_modeleChaudiere) + ": " + infosChaudiere.getBoilerModele() + ";";
        clientMesureStr += getString(R.string.txt_adresseClient) + ": " + infosChaudiere.getBoilerAdresse() + ";;";
        clientMesureStr += ";";

        clientMesureStr += getString(R.string.txt_combustibleChaudiere) + ": " + infosChaudiere.getBoilerCombustible().getFuelName() + ";";
        clientMesureStr += getString(R.string.txt_evacuationChaudiere) + ": " + infosChaudiere.getBoilerEtancheite().toString() + ";";
        clientMesureStr += getString(R.string.txt_serialChaudiere) + ": " + infosChaudiere.getBoilerSerial() + ";";
        clientMesureStr += getString(R.string.txt_date) + ": " + infosChaudiere.getBoilerDateService().toString() + ";";
        clientMesureStr += getString(R.string.txt_puissanceChaudiere) + ": " + infosChaudiere.getBoilerPuissance() + " [KW];";
        clientMesureStr += getString(R.string.txt_localChaudiere) + ": " + infosChaudiere.getBoilerLocal() + "\n\r";

        clientMesureStr += getString(R.string.txt_bruleur_min) + "\n\r";
        clientMesureStr += getString(R.string.txt_marqueBruleur) + ": " + infosChaudiere.getBoilerBruleur().getBurnerMarque() + ";";
        clientMesureStr += getString(R.string.txt_modeleBruleur) + ": " + infosChaudiere.getBoilerBruleur().getBurnerModele() + ";";
        clientMesureStr += getString(R.string.txt_date) + ": " + infosChaudiere.getBoilerBruleur().getBurnerDateService().toString() + "\n\r";

        clientMesureStr += getString(R.string.txt_groupe) + "\n\r";
        clientMesureStr += getString(R.string.txt_type) + ": " + infoIntervention.getNomIntervention() + ";";
        if (infoIntervention.getIs_Groupe() == false && infoIntervention.getIS_Moyenne_3_Mesure() == false)
            clientMesureStr += getString(R.string.txt_nombre) + ": " + infoIntervention.getNombreMesures();
        else
            clientMesureStr += getString(R.string.txt_nombre) + ": " + infoIntervention.getLeGroupeMesure().getNbEtapes();

        clientMesureStr += getString(R.string.txt_Mesures) + "\n\r";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;

        if (infoIntervention.getIs_Groupe() == false && infoIntervention.getIS_Moyenne_3_Mesure() == false) {
            clientMesureStr += getString(R.string.txt_date);

            for (int idxVoie = 0; idxVoie < listeVoies.size(); idxVoie++) {
                clientMesureStr += ";";
                Channel uneVoieEnCours = listeVoies.get(idxVoie);

                clientMesureStr += uneVoieEnCours.getChName() + " [" + uneVoieEnCours.getChUnit() + "]";
            }
            clientMesureStr += "\n\r";

            int longueur = 0;

            // With recorded points, rows are read through GetDateOfPoint up to onlinePoints and
            // stop at the first null date.
            if (onlinePoints > 0) {
                for (int ind = 0; ind < onlinePoints; ind++) {
                    date = infoIntervention.GetDateOfPoint(ind);
                    if (date == null) break;

                    clientMesureStr += sdf.format(date);
                    for (int idxVoie = 0; idxVoie < listeVoies.size(); idxVoie++) {
                        clientMesureStr += ";";
                        Channel uneVoieEnCours = listeVoies.get(idxVoie);

                        if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_10845_COMBUSTIBLE || uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_11137_COMBUSTIBLE) {

                            if (uneVoieEnCours.GetValueAt(ind) == 0)
                            {
                                clientMesureStr += appContext.getString(R.string.GazNat);
                            } else if (uneVoieEnCours.GetValueAt(ind) == 1)
                            {
                                clientMesureStr += appContext.getString(R.string.COMBUSTIBLE_4);
                            } else if (uneVoieEnCours.GetValueAt(ind) == 2)
                            {
                                clientMesureStr += appContext.getString(R.string.Air);
                            }
                        } else if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_10845_INTERPRETATION) {
                            if (uneVoieEnCours.GetValueAt(ind) == 0)
                            {
                                clientMesureStr += appContext.getString(R.string.PressionNonApproprie);
                            } else {
                                clientMesureStr += appContext.getString(R.string.PressionApproprie);
                            }
                        } else if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_11137_STATE) {
                            if (uneVoieEnCours.GetValueAt(ind) == 1)
                            {
                                clientMesureStr += appContext.getString(R.string.InstallationTempApproprie);
                            }
                            else if (uneVoieEnCours.GetValueAt(ind) == 2)
                            {
                                clientMesureStr += appContext.getString(R.string.InstallationNonApproprie);
                            } else {
                                clientMesureStr += appContext.getString(R.string.InstallationApproprie);
                            }
                        } else
                            clientMesureStr += uneVoieEnCours.GetValueAtAsString(ind);

                    }
                    clientMesureStr += "\n\r";
                }
            } else {

                for (int idxVoie = 0; idxVoie < listeVoies.size(); idxVoie++)
                    longueur = Math.max(longueur, listeVoies.get(idxVoie).getChValues().size());

                // Without recorded points, rows follow the dates held on channel 0, and each
                // channel's raw value at that index is used, so every channel needs at least as
                // many values as channel 0 has dates or get throws IndexOutOfBoundsException.
                if (!listeVoies.isEmpty())
                for (int ind = 0; ind < listeVoies.get(0).getChDates().size(); ind++) {
                    clientMesureStr += listeVoies.get(0).getChDates().get(ind).toString();
                    for (int idxVoie = 0; idxVoie < listeVoies.size(); idxVoie++) {
                        clientMesureStr += ";";
                        Channel uneVoieEnCours = listeVoies.get(idxVoie);

                        if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_10845_COMBUSTIBLE || uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_11137_COMBUSTIBLE) {

                            // The stored Float is unboxed for the comparison, so only exactly 0, 1
                            // or 2 produce a fuel label; any other value adds nothing.
                            if (uneVoieEnCours.getChValues().get(ind) == 0)
                            {
                                clientMesureStr += appContext.getString(R.string.GazNat);
                            } else if (uneVoieEnCours.getChValues().get(ind) == 1)
                            {
                                clientMesureStr += appContext.getString(R.string.COMBUSTIBLE_4);
                            } else if (uneVoieEnCours.getChValues().get(ind) == 2)
                            {
                                clientMesureStr += "Air";
                            }
                        } else {
                            if (uneVoieEnCours.getChMeasureCode() == ListCodesMesures.UNI_10845_INTERPRETATION) {
                                if (uneVoieEnCours.getChValues().get(ind) == 0)
                                {
                                    clientMesureStr += appContext.getString(R.string.PressionNonApproprie);
                                } else {
                                    clientMesureStr += appContext.getString(R.string.PressionApproprie);
                                }
                            } else {
                                // NaN values are shown as "---"; others use Float.toString, so
                                // 12.5 appears as "12.5" without the channel's own formatting.
                                if (Float.isNaN(uneVoieEnCours.getChValues().get(ind)))
                                    clientMesureStr += "---";
                                else
                                    clientMesureStr += uneVoieEnCours.getChValues().get(ind).toString();
                            }
                        }
                    }
                    clientMesureStr += "\n\r";
                }
            }

        } else
        {
            // The group branch matches the CSV export: per step a name line, a header line, then
            // one line per cycle.
            if (infoIntervention.getLeGroupeMesure().getNbEtapes() > 0) {
                for (int etape = 0; etape < infoIntervention.getLeGroupeMesure().getNbEtapes(); etape++) {
                    clientMesureStr += infoIntervention.getLeGroupeMesure().etapes.get(etape).getNomEtape() + "\n\r";

                    clientMesureStr += getString(R.string.txt_date);

                    for (int cycle = 0; cycle < infoIntervention.getLeGroupeMesure().etapes.get(etape).getNb_cycle(); cycle++) {
                        for (int idxVoie = 0; idxVoie < infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getNbrMes(); idxVoie++) {
                            Channel uneVoieEnCours = infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getVoiesIntervention().get(idxVoie);
                            if (uneVoieEnCours.getIsTypeValeur() == true) {
                                clientMesureStr += ";";
                                clientMesureStr += uneVoieEnCours.getChName() + " [" + uneVoieEnCours.getChUnit() + "]";
                            }
                        }
                    }
                    clientMesureStr += "\n\r";

                    for (int cycle = 0; cycle < infoIntervention.getLeGroupeMesure().etapes.get(etape).getNb_cycle(); cycle++) {
                        clientMesureStr += sdf.format(infoIntervention.getDateIntervention());

                        for (int idxVoie = 0; idxVoie < infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getNbrMes(); idxVoie++) {
                            Channel uneVoieEnCours = infoIntervention.getLeGroupeMesure().etapes.get(etape).lesCycles.get(cycle).getVoiesIntervention().get(idxVoie);

                            if (uneVoieEnCours.getIsTypeValeur() == true) {
                                clientMesureStr += ";";

                                if (uneVoieEnCours.getChUnitCode() == ListCodesUnites.UNIT_Pa) {
                                    if (uneVoieEnCours.GetLastValue() < 10 && uneVoieEnCours.GetLastValue() > -10) {
                                        clientMesureStr += uneVoieEnCours.GetLastValueAsStringWithDecimalNumber(1);
                                    } else {
                                        clientMesureStr += uneVoieEnCours.GetLastValueAsStringWithDecimalNumber(0);
                                    }
                                } else {
                                    clientMesureStr += uneVoieEnCours.GetLastValueAsString();
                                }
                            }
                        }
                        clientMesureStr += "\n\r";
                    }
                }
            }
        }


        ClipboardManager  clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData  clip =
                ClipData.newPlainText("data", clientMesureStr);
        // Replaces whatever was on the system clipboard.
        clipboard.setPrimaryClip(clip);

    }
    
	/**
	 * Returns to the measurement screen: NEW_TASK is required because the activity is started from
	 * the Application context, and CLEAR_TOP removes the activities stacked above an existing
	 * measurement screen before the source finishes.
	 */
	public void GoBackToMesureActivity(Activity source) {
		Intent mesureIntent = new Intent(source, Activity_Mesure.class);				
		mesureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mesureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		startActivity(mesureIntent);
		source.finish();
		
	}
	
    protected void SendEmail(Activity activity, boolean isPdf) {
    	Log.i("Send email", "");
    	      
    	String attachmentFile = exportFilePath;
    	String[] TO = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("vnd.android.cursor.item/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME,     
        Context.MODE_PRIVATE);	
        // The copy address is added only when the "Envoie Copie" preference is true, using
        // "Mail_Copie" with an empty default.
        if (settings.getBoolean("Envoie Copie" , false ) ) {
			String mailCopy = settings.getString("Mail_Copie", "");
			emailIntent.putExtra(Intent.EXTRA_CC, new String[] {mailCopy});
		}
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.msg_corps_email));
        
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// Default VM policy so that file:// attachments can be shared
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		
		if (attachmentFile != "")
		{
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachmentFile));
		}
        try {
        	
        	activity.startActivityForResult(Intent.createChooser(emailIntent, this.getString(R.string.msg_envoyer_message)), 64 );
        	Log.i("Finished send email", "");
        }
        catch (ActivityNotFoundException ex){
        	// When no app can handle the intent, a toast is shown instead of throwing.
        	Toast.makeText(activity, R.string.msg_erreur_no_mail_app, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Opens a GATT connection to the device stored on infosAppareil and sets appareilConnected
	 * according to fromStart and the device's connected flag; without a selected device with a
	 * BluetoothDevice, nothing happens.
	 */
	public void CreateBluetoothConnexion(Boolean fromStart){
		BluetoothLeControl bleController = gattCallBack.bleControl;				
		
			String deviceName;
			String deviceAdresse;

			if (this.infosAppareil != null && this.infosAppareil.bleDevice != null){
				
				try {
					// GETTING_DEVICE_INFOS stays true for the whole attempt and is reset after the
					// try block, so it is cleared on success and on failure.
					gattCallBack.GETTING_DEVICE_INFOS = true;
					deviceName = this.infosAppareil.bleDevice.getName();
					deviceAdresse = this.infosAppareil.bleDevice.getAddress();
					Log.i("SCAN", "Device : " + deviceName + " " + deviceAdresse);
					// A new BluetoothLeControl for this name and address replaces the one held by
					// gattCallBack before connecting.
					gattCallBack.bleControl = new BluetoothLeControl(deviceName, deviceAdresse);
					// autoConnect is false, so Android tries a direct connection; the callback
					// object inside gattCallBack receives the connection and service events.
					gattCallBack.myGattDevice=	this.infosAppareil.bleDevice.connectGatt(this, false, gattCallBack.btleGattCallback);
					

					gattCallBack.IS_SCANNING_SERVICES = true ;

					gattCallBack.myGattDevice.connect() ;
					
					WaiterBLE(true);
					
					gattCallBack.NOTIFY_OK = false ;
					gattCallBack.IS_SCANNING_SERVICES = true ;
					// Only a call from start on a device already marked connected sets
					// appareilConnected and ends the scanning phase; a call with fromStart false
					// always ends with appareilConnected false.
					if (fromStart == true && this.infosAppareil.isConnected()){	
						gattCallBack.NOTIFY_OK = false ;
						gattCallBack.appareilConnected = true ;
						gattCallBack.IS_SCANNING_SERVICES = false ;
					}
					
					if (fromStart == false )
					    gattCallBack.appareilConnected = false;

					
				} catch (Exception e) {
					// Any exception during the attempt leaves the device counted as not connected.
					gattCallBack.appareilConnected = false;
					
				}
				
				gattCallBack.GETTING_DEVICE_INFOS = false;
					
			}
	}
	
	/**
	 * Tears down the current GATT link and builds a new one, then re-enables notifications on the
	 * known characteristics; teardown errors, such as a missing GATT object, are swallowed.
	 */
	public void Reconnect() {
		
		try
		{
			manual_deco = true ;
			
			// Notifications are disabled only while NOTIFY_OK says they are on, before the link
			// goes down.
			if (gattCallBack.NOTIFY_OK)
				DisableNotifications();
			gattCallBack.NOTIFY_OK = false ;
	
			// disconnect and close are each followed by a 600 ms pause (200 * 3), so a reconnect
			// blocks its thread for at least 1.2 s before connecting again.
			gattCallBack.myGattDevice.disconnect();	        
			try {
				Thread.sleep( TIMOUT_LONG_BLE * 3 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	
			gattCallBack.myGattDevice.close();
			try {
				Thread.sleep( TIMOUT_LONG_BLE * 3 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
			gattCallBack.NOTIFY_OK = false ;

		}
		catch ( Exception e )
		{


		}
		manual_deco = false ;

		if (this.infosAppareil != null)
			this.infosAppareil.setConnected(false);
		gattCallBack.NOTIFY_OK = false ;
		gattCallBack.appareilConnected = false;
        // Passing true lets CreateBluetoothConnexion mark the link connected only if the device
        // reports itself connected; since setConnected(false) was called just above,
        // appareilConnected stays false unless something changes the device's flag during the
        // wait.
        CreateBluetoothConnexion(true);
        

        if (gattCallBack.appareilConnected){
        	
		    // Notifications are re-enabled only when characteristics are known from the earlier
		    // connection.
		    if (myCharacteristics != null){
		    	
		    	gattCallBack.IS_SCANNING_SERVICES = true ;
		    	
		    	EnableNotifications();
		    	Log.i("PRODUITS", "apres notify");
				
	    		current_cmd = KigazGattAttributes.liste_commande.cmd_id.getValue() ;
				   
				WaiterBLE(true);
		    }
	    }
        
	}
	
	/**
	 * Closes the GATT link without a separate disconnect call, waits 200 ms twice, then forgets
	 * the current device so later code sees infosAppareil as null.
	 */
	public void BluetoothDeConnexion() {
		
		try
		{
			manual_deco = true ;
			
			if (gattCallBack.NOTIFY_OK)
				DisableNotifications();
			gattCallBack.NOTIFY_OK = false ;
			
	
			if (gattCallBack.myGattDevice != null){
	
				// Skipped when no GATT object exists; the wait below still runs in that case.
				gattCallBack.myGattDevice.close();
			}
			try {
				Thread.sleep(TIMOUT_LONG_BLE * 1 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
			gattCallBack.NOTIFY_OK = false ;

		}
		catch ( Exception e )
		{

		}
		try {
			Thread.sleep(TIMOUT_LONG_BLE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (this.infosAppareil != null){
			this.infosAppareil.setConnected(false);
			infosAppareil = null;
		}
		gattCallBack.NOTIFY_OK = false ;
		gattCallBack.appareilConnected = false;
		
		manual_deco = false ;
        

	}
	
	
	/**
	 * Turns on notifications for characteristics whose property mask is exactly PROPERTY_NOTIFY by
	 * enabling them locally and writing the configuration descriptor, waiting after each write.
	 */
	public void EnableNotifications() 
	{

		gattCallBack.IS_SCANNING_SERVICES = true ;

		
		try {
			// The 200 ms pause blocks the calling thread before the first descriptor write.
			Thread.sleep(TIMOUT_LONG_BLE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
		
		if (myCharacteristics != null)
		{    
			for (BluetoothGattCharacteristic gattChar: myCharacteristics) 
			{  
			    int charaProp = gattChar.getProperties();
			    
			    // The test is equality, not a bit test, so a characteristic with READ and NOTIFY
			    // (0x12) is skipped while one with NOTIFY alone (0x10) is handled.
			    if (charaProp == BluetoothGattCharacteristic.PROPERTY_NOTIFY)
			    { 
			        // Client Characteristic Configuration descriptor
			        BluetoothGattDescriptor descriptor = gattChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			        
				     
					if(descriptor != null)
			        {
					
			         // The descriptor is written only when the local enable succeeded; waiting
			         // after each write keeps writes one at a time, since a GATT client runs one
			         // operation at a time.
			         if(gattCallBack.myGattDevice.setCharacteristicNotification(gattChar, true))
					 {
			                Log.i("Notify","Write start notify");
    						
							gattCallBack.IS_SCANNING_SERVICES = true ;
			                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			                
						gattCallBack.myGattDevice.writeDescriptor(descriptor);
							WaiterBLE(false);
					 }
		        	}
				}
			}    
		}
	}
	
	/**
	 * Mirror of EnableNotifications that writes the disable value; it walks myCharacteristics
	 * without a null check, and both callers in this class run it inside a try block that swallows
	 * exceptions.
	 */
	public void DisableNotifications() 
	{
		
		gattCallBack.IS_SCANNING_SERVICES = true ;
		
		try {
			Thread.sleep(TIMOUT_LONG_BLE);
        }
		catch (InterruptedException e) 
        {
			e.printStackTrace();
        }
			
				
		for (BluetoothGattCharacteristic gattChar: myCharacteristics) 
		{  
					    int charaProp = gattChar.getProperties();
					    
					    if (charaProp == BluetoothGattCharacteristic.PROPERTY_NOTIFY)
					    { 
					        BluetoothGattDescriptor descriptor = gattChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
					        
						     
							if(descriptor != null)
							{
							
					         // Notifications are turned off locally first; the descriptor write
					         // follows only when that succeeded, with the same wait after each
					         // write.
					         if(gattCallBack.myGattDevice.setCharacteristicNotification(gattChar, false))
							 {
					                Log.i("Notify","Write stop notify");
		    						
									gattCallBack.IS_SCANNING_SERVICES = true ;
									descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					                
							gattCallBack.myGattDevice.writeDescriptor(descriptor);
									WaiterBLE(false);
							 }
					        	}
						}
					}
	}

	/**
	 * Returns the BLE list folder under the shared external storage root, creating it if needed;
	 * the path ends with a separator so callers can append a file name directly.
	 */
	public String getBleListFolderPath() {

		String rootPath = Environment.getExternalStorageDirectory() + File.separator + folderKIMO + File.separator + folderLigaz + File.separator + folderBleList + File.separator ;

		File folder = new File(rootPath);
		if(folder.exists() == false)
			folder.mkdirs();

		return rootPath;
	}

	public void TraiterTrameErreur() {


	}



	}
