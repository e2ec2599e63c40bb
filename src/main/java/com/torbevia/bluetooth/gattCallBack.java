/*
 * Drives the app's BLE exchange with a measuring device. btleGattCallback receives GATT events on
 * the Bluetooth callback thread. StartReading, ReadSuite and WaiterBLE run on the caller's thread
 * and block by polling the shared IS_SCANNING_SERVICES flag, which the callbacks and the decoder
 * clear. A reply is read in chunks from the response characteristic and gathered in buff until it
 * reaches the length announced by a 0xFE notification; TraitementBufferBluetooth then checks that
 * its first byte echoes myApp.current_cmd and decodes the fields into the lists and objects held
 * by myApp. Live samples arrive separately as 0x53 notifications, and the LE scan callback fills
 * myApp's device lists.
 */
package com.torbevia.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.torbevia.data.Boiler;
import com.torbevia.data.Burner;
import com.torbevia.data.Channel;
import com.torbevia.data.Customer;
import com.torbevia.data.Cycle_Groupe;
import com.torbevia.data.Data_Scanner;
import com.torbevia.data.Etape_Groupe;
import com.torbevia.data.Fuel;
import com.torbevia.data.Groupe_Mesure;
import com.torbevia.data.Helpers;
import com.torbevia.data.Intervention;
import com.torbevia.data.ListCodesMesures;
import com.torbevia.data.ListCodesUnites;
import com.torbevia.data.Liste_Type_Intervention_Kigaz;
import com.torbevia.data.Norme;
import com.torbevia.data.Product;
import com.torbevia.ligazmobile.LigazMobileApp;
import com.torbevia.ligazmobile.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Extends Activity so that runOnUiThread and a Context for LocalBroadcastManager are available to
 * the callbacks; the protocol state lives in the public fields here or in myApp.
 */
public class gattCallBack extends Activity {
	
	/**
	 * Busy flag shared between threads. It is set true before a GATT operation or an awaited reply
	 * and cleared by whichever callback or decoder ends that step. WaiterBLE and ReadSuite loop
	 * while it is true, so a path that never clears it keeps the caller waiting until its tick
	 * limit.
	 */
	public Boolean IS_SCANNING_SERVICES;
	/**
	 * Must be assigned before StartReading or WaiterBLE run, since they call readCharacteristic,
	 * disconnect and close on it.
	 */
	public BluetoothGatt myGattDevice; 
	/**
	 * Holds the reply frame being assembled as unsigned values from 0 to 255, one per byte.
	 * CharacteristicValueToIntTab grows it chunk by chunk, and StartReading empties it only when a
	 * new frame starts.
	 */
	public int[] buff = new int[0]; // trame receptionnée 
	/**
	 * Count of bytes appended to buff for the current frame. StartReading resets it to 0 after
	 * decoding, and a value of 0 is what makes the next read start a fresh buffer.
	 */
	public int nbrOctetsRecu = 0; // nombre d'octet receptionnée en cas de morcellage
	/**
	 * Set from byte 2 of a 0xFE notification. StartReading keeps asking for more chunks while
	 * nbrOctetsRecu is below it, and ReadSuite zeroes it on timeout so that whatever has arrived
	 * gets decoded.
	 */
	public int longueurTrameVoulue = 0; // Longuer totale du buffer pour recevoir tous les octets de la trame
	/**
	 * True only while onCharacteristicChanged is running.
	 */
	public Boolean isEnNotification = false; // notifs en cours
	/**
	 * Result of the last descriptor write, true on success; WaiterBLE also forces it false after
	 * three consecutive timeouts.
	 */
	public boolean NOTIFY_OK; // notifs client
	
	public LigazMobileApp myApp; // application instance
	public BluetoothLeControl bleControl = null; // classe de gestion de la connexion
	
	/**
	 * Tracks the link state. It is set on connect and on a successful descriptor write, and
	 * cleared on disconnect, on a failed descriptor write or after repeated timeouts.
	 */
	public boolean appareilConnected = false;
	
	/**
	 * Set by ForceStopOnline while it runs, and cleared again by the stop paths posted to the UI
	 * thread.
	 */
	public Boolean isStopping = false;
	public Boolean GETTING_DEVICE_INFOS = false;

	/**
	 * Time in ms of the last 0xFE notification that acknowledged command 0x51.
	 */
	public Long lastTick = (long) 0;
	/**
	 * Set when a 0xFB notification reports a disconnect that started on the device side.
	 * onConnectionStateChange reads it to skip its delayed disconnect-and-warn path and then
	 * resets it, so it affects only the next state change.
	 */
	public Boolean decoFromKigaz = false;
	
	/********************************************************************************************************************************/
	/************************************** Envoi message thread principal **********************************************************/
	/********************************************************************************************************************************/
	public void SendRefreshMessage(String action){
		// Posts a local broadcast with action "service-event" and the given text under the extra
		// "message". Only receivers registered with LocalBroadcastManager in this process get it,
		// for example "stop" from ForceStopOnline.
		Intent MessageIntent = new Intent("service-event");
		MessageIntent.putExtra("message", action);    
        LocalBroadcastManager.getInstance(this).sendBroadcast(MessageIntent);
	}
	
	/********************************************************************************************************************************/
	/***************************************************** GATT Handshake ***************************************************************/
	/********************************************************************************************************************************/
	public final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {
		// GATT callbacks run on a Bluetooth binder thread, not the UI thread, which is why UI-side
		// stops are posted with runOnUiThread. The Thread.sleep calls in these callbacks also hold
		// up the callbacks that follow. This handler reacts only to the ATT_NOTIFY characteristic:
		// byte 0 selects the kind of notification, and bytes 1 onward carry its arguments.
		@Override
		/********************************************************************************************************************************/
		/******************************************* On a reçu des notifs ***************************************************************/
		/********************************************************************************************************************************/
		public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
    		Log.i("GATT", "Notify");
    		isEnNotification = true;
    		if(characteristic.getUuid().toString().equals(KigazGattAttributes.ATT_NOTIFY)){
    			switch (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)){
	    			case 0x51 : // Arrêt ONLINE
	    				Log.i("GATT - > Notify","NOTIFY ARRET ONLINE");
	    				break;
	    			case 0x53 : // OnLine notif
	    				Log.i("GATT - > Notify","NOTIFY ONLINE : 0x" + Integer.toHexString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,1)));
	    				Calendar cal = Calendar.getInstance();
	    				Date dt = cal.getTime();
	    				// Samples are ignored while online is paused, while autoZero is still
	    				// above 0, or while channel info is being fetched (is_getting_voie).
	    				if(!myApp.onlinePaused && myApp.autoZero <= 0 && !myApp.is_getting_voie){
		    				// Byte 1 is a 1-based channel number, so 1 maps to listeVoies index 0.
		    				int idx = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1)-1;
		    				Channel chVoie = myApp.listeVoies.get(idx);

		    				// Bytes 2 to 5 are wrapped as a four-byte buffer and read as one
		    				// big-endian float.
		    				ByteBuffer bb = ByteBuffer.wrap(new byte[] {characteristic.getValue()[2],characteristic.getValue()[3],characteristic.getValue()[4],characteristic.getValue()[5]});
		    				bb.order(ByteOrder.BIG_ENDIAN);
		    				float value = bb.getFloat();
		    				
		    				if(myApp.autoZero <= 0){
		    					// Keeps at most one sample per second per channel once more than
		    					// one point exists. A sample 400 ms after the channel's last date
		    					// is dropped, and one 1000 ms after it is kept; while onlinePoints
		    					// is 0 or 1, every sample is kept.
		    					if((dt.getTime()-chVoie.GetLastDate().getTime() >= 1000) || myApp.onlinePoints <= 1){
				    				chVoie.AddNewValue(value, dt);
				    				myApp.listeVoies.set(idx, chVoie);
		    					}
			    			}
			    			
			    			// Only channel index 0 advances the shared point counter, so one point
			    			// equals one notification of the first channel. The first such point
			    			// (onlinePoints 0) stamps acqStartDate.
			    			if(idx == 0 && myApp.autoZero <= 0){
			    				if(myApp.onlinePoints == 0){
									myApp.acqStartDate = cal;
			    				}
			    				
			    				Log.i("ONLINE", "Ajout d'un point : "+myApp.onlinePoints);
			    				myApp.onlinePoints++;

			    				// After the increment, onlinePointIndex points at the newest
			    				// point; for example, 5 points give index 4.
			    				myApp.onlinePointIndex = myApp.onlinePoints-1;
			    			}
    					}
		    			// Clears the busy flag so a waiting caller resumes, except while a stop
		    			// has been requested; that case is handled after the switch.
		    			if(!myApp.stopAsked){
		    				IS_SCANNING_SERVICES = false;
		    			}
	    				break;
	    			case 0x54 : // Arrêt PRINT
	    				Log.i("GATT - > Notify","NOTIFY ARRET PRINT");
	    				break;
	    			case 0xFC : // Demande d'arrêt
	    				Log.i("GATT", "Notify 0xFC");
	    				// For 0xFC, byte 1 names the mode the device wants ended (0x51 online,
	    				// 0x54 print, as commented). For online, byte 2 must equal 1 before
	    				// anything happens.
	    				if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1) == 0x51) // ONLINE
		    			{
		    				if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2) == 1) // Demande d'arret
		    				{
		    					// Posted to the UI thread in this order: StopOnline runs first,
		    					// then isStopping is cleared, then ForceStopOnline writes the stop
		    					// command. ForceStopOnline sleeps, so the UI thread is held for
		    					// that time.
		    					runOnUiThread(new Runnable() {
		    					    public void run() {
		    					    	myApp.StopOnline(null);
		    					    	isStopping = false;
		    				    		ForceStopOnline();
		    					    }
		    				    });
		    				}
		    			}
		    			else if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1) == 0x54) // PRINT
		    			{
		    						myApp.SendPrintStopped();
		    			}
		    			break;
	    			case 0xFE : // Appareil pret pour réponse
	    				Log.i("GATT - > Notify","Appareil pret pour reponse : 0x" + Integer.toHexString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,1)));
	    				// Announced length of the reply in bytes. StartReading compares its
	    				// running byte count with this value to choose between another chunk
	    				// request and decoding.
	    				longueurTrameVoulue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,2);
	    				Log.i("GATT", "Longueur trame voulue : "+longueurTrameVoulue);
	    				// Byte 1 is compared through its hex text, so "51" means the value 0x51
	    				// and "54" means 0x54. For 0x51 the current channel list is attached to
	    				// the intervention and the stop flags are cleared, which starts a fresh
	    				// online session.
	    				if(Integer.toHexString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1)).equals("51")){ // interprétation de la valeur reçue
	    					myApp.infoIntervention.setVoiesIntervention(myApp.listeVoies);
	    					lastTick = System.currentTimeMillis();
	    					isStopping = false;
	    					myApp.stopAsked = false;
	    				}	else if(Integer.toHexString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1)).equals("54")){ // interprétation de la valeur reçue
    						myApp.SendPrintStarted();
	    				}
						// Clearing the flag here is what releases ReadSuite's wait loop after it
						// requests the next chunk.
						if(!myApp.stopAsked){
							IS_SCANNING_SERVICES = false;
						}
						break;
	    			case 0xFB : // Déconnexion depuis le Kigaz
	    				// Marking the disconnect as device-initiated before the UI work keeps
	    				// onConnectionStateChange from also running its own delayed disconnect and
	    				// warning.
	    				decoFromKigaz = true;
	    				// Nothing is posted unless online is running or paused; the flag above is
	    				// set either way.
	    				if(myApp.onlineStarted || myApp.onlinePaused){
	    					runOnUiThread(new Runnable() {
	    					    public void run() {
	    					    	myApp.StopOnline(null);
	    					    	isStopping = false;
	    					    	myApp.BluetoothDeConnexion();
	    					    	myApp.AvertAppareilDeco();
	    					    }
	    				    });
	    				}
	    				break;
					default:
						break;
	    		}
    			
    			// Checked after every notification, whatever its code. The 30 ms pause and
    			// ForceStopOnline run on the callback thread, which delays the next callback until
    			// the stop write and its wait finish.
    			if(myApp.stopAsked){
    				Log.i("GATT notify", "Stop asked");
    				try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    				isEnNotification = false;
    				ForceStopOnline();
    			}
			}
    		isEnNotification = false;
		}

		// Called when the readCharacteristic issued by StartReading completes. By then the stack
		// has stored the read bytes in the characteristic object, which StartReading reads back
		// with getValue.
		@Override
		/********************************************************************************************************************************/
		/*********************************************** Lecture d'une caractéristique **************************************************/
		/********************************************************************************************************************************/
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// On success the error fields are cleared and the busy flag drops in both branches, so
			// an empty read also releases WaiterBLE. On failure the value is replaced by an empty
			// array, so StartReading appends nothing. The flag stays set, so the wait that follows
			// runs until its tick limit.
			if (status == BluetoothGatt.GATT_SUCCESS){
				Log.i("GATT", "Lecture");
				myApp.is_erreur = false;
				myApp.num_erreur = 0;
				myApp.idx_erreur = 0;

				Data_Scanner.getInstance(myApp.appContext).i = 0;

				if(characteristic.getValue().length > 0){ // effectuer le traitement d' UNE réponse BLE
					IS_SCANNING_SERVICES = false;
				} else {
					IS_SCANNING_SERVICES = false; // fini de lire
				}
			} else
				characteristic.setValue(new byte[0]); // lecture échouée : rien n'est ajouté à la trame
		}
		
		// Nothing here clears the busy flag after a write; in this file it is cleared by
		// notifications, reads, discovery or decoding.
		@Override
		/********************************************************************************************************************************/
		/************************************************ Ecriture d'une caractéristique ************************************************/
		/********************************************************************************************************************************/
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.i("GATT", "Ecriture");
		}
		
		@Override
		/********************************************************************************************************************************/
		/******************************************************** RSSI read *************************************************************/
		/********************************************************************************************************************************/
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.i("GATT", "Remote RSSI: " + rssi);
		}

		// Handles three outcomes. A successful connect starts service discovery. A clean
		// disconnect and any failure status both stop online, mark the device disconnected and,
		// unless the user or the device asked for the disconnect, tear down and warn. The
		// device-side disconnect flag is reset at the end in every case.
		@Override
		/********************************************************************************************************************************/
		/************************************************** Connection machine d'état ***************************************************/
		/********************************************************************************************************************************/
		 public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			 Log.i("GATT", "Changement connexion state " + status + " new state : " + newState);
			 if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				 try {
					// On essaye de déclarer la famille des GATTCallbacks
					Log.i("Cherche service", "Device : " + gatt.getDevice().getName() + " " + gatt.getDevice().getAddress());
					
					// Set before discoverServices so that a caller waiting in WaiterBLE blocks
					// until onServicesDiscovered clears it.
					IS_SCANNING_SERVICES = true;
					
					appareilConnected = true;
					
					gatt.discoverServices();
					
					myApp.infosAppareil.setConnected(true);
				} catch (Exception e) {
					// Reached only if a step above throws; the flag is dropped so that waiters are
					// released.
					IS_SCANNING_SERVICES = false;
				}
			 } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
				try {
					// StopOnline touches the UI, so it is posted. The flags below are cleared at
					// once, before the posted stop runs.
					if(myApp.onlineStarted || myApp.onlinePaused ){
						runOnUiThread(new Runnable() {
							public void run() {
								myApp.StopOnline(null);
							}
						});
					}
					
					myApp.infosAppareil.setConnected(false);
					appareilConnected = false;
					myApp.onlineStarted = false;
					myApp.onlinePaused = false;
					
					// Runs only for unexpected drops. After 2 s on the callback thread
					// BluetoothDeConnexion runs, and the warning is shown unless a new connection
					// is already under way (IS_CONNECTING). Any exception in this block is
					// swallowed.
					if(!myApp.manual_deco && !decoFromKigaz){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						myApp.BluetoothDeConnexion();
						
						if(!myApp.IS_CONNECTING){
							myApp.AvertAppareilDeco();
						}
					} 
				} catch (Exception e) {
					
				}
				
				IS_SCANNING_SERVICES = false;
			 } else if(status != BluetoothGatt.GATT_SUCCESS) {
				 try {
					if(myApp.onlineStarted || myApp.onlinePaused ){
						runOnUiThread(new Runnable() {
							public void run() {
								myApp.StopOnline(null);
							}
						});
					}
					
					myApp.onlineStarted = false;
					myApp.onlinePaused = false;
							
					myApp.infosAppareil.setConnected(false);
					appareilConnected = false;

					if(!myApp.manual_deco && !decoFromKigaz){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						myApp.BluetoothDeConnexion();
						
						if(!myApp.IS_CONNECTING ){
							myApp.AvertAppareilDeco();
						}
					} 
				} catch (Exception e) {
					
				}

				IS_SCANNING_SERVICES = false;
			}
			
			// Reset on every path so that a device-initiated disconnect affects only this one
			// state change.
			decoFromKigaz = false;
		}
		
		@Override
		/********************************************************************************************************************************/
		/********************************************************** Ecriture descripteur ************************************************/
		/********************************************************************************************************************************/
		public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor,
                int status){
			// Completes the descriptor write. NOTIFY_OK and appareilConnected record the result,
			// and the busy flag drops either way so the waiting caller can then inspect NOTIFY_OK.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i("Write descriptor", "w");
				NOTIFY_OK = true;
				IS_SCANNING_SERVICES = false;
	        	appareilConnected = true;
			} else {
				NOTIFY_OK = false;
				appareilConnected = false;
				IS_SCANNING_SERVICES = false;
			}
			
		}
		
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor,
                int status){
			Log.i("Read descriptor", "r");
		}
		
		// Flattens the characteristics of every discovered service into a fresh
		// myApp.myCharacteristics list, which StartReading, ReadSuite and ForceStopOnline search
		// by UUID. The status argument is not checked. The busy flag is cleared only when at least
		// one characteristic was found; with none, the waiter runs to its limit.
		@Override
		/********************************************************************************************************************************/
		/********************************************************** Découverte services *************************************************/
		/********************************************************************************************************************************/
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i("Service discovered", "r");
			myApp.myCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
			
			myApp.myServices = gatt.getServices();
			List<BluetoothGattCharacteristic> matchingCharacteristics;
			
			for(BluetoothGattService mService : myApp.myServices){
				matchingCharacteristics = mService.getCharacteristics();
				myApp.myCharacteristics.addAll(matchingCharacteristics);
				Log.i("Service", "info : " + mService.getUuid());
			}

			if(myApp.myCharacteristics.size()>0){
				IS_SCANNING_SERVICES = false;

			}
		}
	};
	
	/********************************************************************************************************************************/
	/************************************************ Stop Online *******************************************************************/
	/********************************************************************************************************************************/
	public void ForceStopOnline(){
		// Setting current_cmd to the stop command lets the reply to this write pass the echo check
		// in TraitementBufferBluetooth.
		myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_stop_online.getValue();
		isStopping = true;

		// Without discovered characteristics nothing is written, and only isStopping is toggled.
		if (myApp.myCharacteristics != null && myApp.myCharacteristics.size() > 0) {
			IS_SCANNING_SERVICES = true;

			myApp.comm.EcrireStopOnline();

			try {
				// Waits five short timeouts on the calling thread, which is the callback thread or
				// the UI thread depending on the caller.
				Thread.sleep(myApp.TIMOUT_COURT_BLE * 5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// A positive autoZero makes onCharacteristicChanged drop further 0x53 samples until
			// autoZero is brought back to 0 or below.
			myApp.autoZero = 30;
			SendRefreshMessage("stop");
		}

		isStopping = false;
	}

	/********************************************************************************************************************************/
	/*********************************************************** traitement trame ***************************************************/
	/********************************************************************************************************************************/
	public void TraitementBufferBluetooth(BluetoothGattCharacteristic characteristic) {
		// Decodes one complete frame from buff; StartReading calls it once nbrOctetsRecu reaches
		// longueurTrameVoulue. The error state is cleared first, so an error remains only if this
		// frame sets one.
		myApp.is_erreur = false;
		myApp.num_erreur = 0;
		myApp.idx_erreur = 0;

		Calendar cal = Calendar.getInstance();
		Date dt = cal.getTime();

		Data_Scanner.getInstance(myApp.appContext).i = 0;

		// With no bytes gathered there is nothing to decode, and the flag is cleared so that
		// waiters resume.
		if (nbrOctetsRecu == 0) { // lecture vide : aucune trame à traiter
			IS_SCANNING_SERVICES = false;
			return;
		}

		// A new characteristic with the same UUID, properties and permissions carries the whole
		// frame, since the live one holds only the last chunk. The first setValue gives it a value
		// array, copyOf sizes that array to nbrOctetsRecu, and the loop copies every byte from
		// buff. For example, a 45-byte frame read as 20, 20 and 5 bytes becomes one 45-byte value.
		BluetoothGattCharacteristic fullCharacteristic = new BluetoothGattCharacteristic(characteristic.getUuid(), characteristic.getProperties(), characteristic.getPermissions());
		fullCharacteristic.setValue(buff[0], BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		fullCharacteristic.setValue(Arrays.copyOf(fullCharacteristic.getValue(), nbrOctetsRecu));
		
        for (int i = 0; i < nbrOctetsRecu; i++) {
        	fullCharacteristic.setValue(buff[i], BluetoothGattCharacteristic.FORMAT_UINT8, i);
        }

        // The first byte must echo the command last sent (myApp.current_cmd). The Get calls that
        // follow in each case read the remaining fields in frame order, so their order must match
        // the device's layout.
        if (Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic) == myApp.current_cmd) {// On a envoyé quelque chose

        	// Stays set during decoding so that waiters do not resume on a half-filled model; it
        	// is cleared after the switch.
        	IS_SCANNING_SERVICES = true;

			// Each case relies on state the caller set before sending its command.
			// numCurrentElement, numCurrentElement2, indexVoieInfos or idxVoieEnCours pick which
			// element the reply fills.
			switch (myApp.current_cmd) {

				// bytes: Reponse de combustibles
				case 0x40:{
					Log.i("GATT -> Lecture", "Nombre Combustibles");

					// A count reply. nombreElementVoulue records how many per-item requests should
					// follow, and placeholders are created so each later 0x41 reply can fill slot
					// numCurrentElement. List.add(index, ...) inserts, so entries already present
					// move back instead of being replaced.
					int nbrFuels = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic); // première valeur est le nombre d'élements
					myApp.nombreElementVoulue = nbrFuels;
					for (int i = 0; i < nbrFuels; i++) {
						myApp.listeCombustibles.add(i, new Fuel(myApp.appContext));
					}
					break;
				}
				// bytes: Reponse des infos des combustibles
				case 0x41:
					Log.i("GATT -> Lecture", "Infos Combustible " + myApp.numCurrentElement);

					// Fills the placeholder at numCurrentElement in place; the set call writes the
					// same object back.
					Fuel monCombustible = myApp.listeCombustibles.get(myApp.numCurrentElement);
					monCombustible.DecodeTrameBluetooth(fullCharacteristic);
					myApp.listeCombustibles.set(myApp.numCurrentElement, monCombustible);
					break;
				
				// OPERATEUR
				// bytes: Operator
				case 0x42:
					Log.i("GATT -> Lecture", "Operateur");
					// One byte before the operator string is read and discarded.
					Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic);
					myApp.operateur = Data_Scanner.getInstance(myApp.appContext).GetString(fullCharacteristic);

					myApp.infoIntervention.SetOperateur(myApp.operateur);
					break;
					
				// ONLINE
				// bytes: Reponse de la liste des voies d'appareil et auto-zero
				case 0x50:
					Log.i("GATT -> Lecture", "Start ONLINE");
					Log.i("GATT", "LISTE VOIES");
					// The channel list is rebuilt, except when resuming from a pause with channels
					// already known. In that case their values and colors are kept across the
					// pause.
					if(!myApp.wasPaused || myApp.listeVoies.size() == 0){
						myApp.listeVoies = new ArrayList<Channel>(0);
					}
				
					int nbVoies = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic); // première valeur est le nombre d'élements dans la liste
					if(!myApp.wasPaused || myApp.listeVoies.size() == 0){
						// Each placeholder channel carries only its number, NO_MEAS, an empty name
						// and an index-based color; 0x52 replies fill in the details later.
						for (int i = 0; i < (nbVoies); i++) {
							Log.i("GATT", "TROUVE V_" + (i + 1));
							Channel v_temp = new Channel(myApp.appContext);
							v_temp.setChNumber(i);
							v_temp.setChMeasureCode(ListCodesMesures.NO_MEAS);
							v_temp.setChName("");
							v_temp.setChannelColorByIndex(i);
							
							myApp.listeVoies.add(v_temp);
						}
					}
					
					myApp.nbrVoieOnline = nbVoies;
				
					// The auto-zero count is read as a short and decremented once here; for
					// example, a reply of 30 leaves autoZero at 29. While it stays above 0, 0x53
					// samples are dropped.
					myApp.autoZero = Data_Scanner.getInstance(myApp.appContext).GetShort(fullCharacteristic);
				
					// decrementation autozero
					myApp.autoZero--;
					myApp.erreur_sonde = false;

					myApp.prechauffage = false;
					myApp.bad_sonde = false;
					// The status byte exists only when the value is longer than 4 bytes (echo,
					// count and the two-byte short). Status 1 with autoZero above 0 sets
					// autoZeroNeeded. Status 2 sets prechauffage and autoZeroNeeded and clears
					// erreur_sonde. Status 3 sets only erreur_sonde. Status 4 sets both
					// erreur_sonde and bad_sonde.
					if(fullCharacteristic.getValue().length > 4){
						int status = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic);

						if(status ==1 && myApp.autoZero > 0){
							myApp.autoZeroNeeded = true;
						}
						if(status > 1)
							myApp.erreur_sonde = true;
						if(status == 2){
							myApp.prechauffage = true;
							myApp.autoZeroNeeded = true;
							myApp.erreur_sonde = false;
						}
						if(status == 4){
							myApp.bad_sonde = true;
						}
					}
					myApp.infoIntervention.setTypeIntervention(Liste_Type_Intervention_Kigaz.Analyse);
					break;
					
				case 0x51:
					Log.i("GATT -> Lecture", "Stop ONLINE");
					// A nonzero state asks for the posted UI stop; 0 leaves online running.
					int etat = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic);
					if(etat != 0)
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myApp.StopOnline(null);
								isStopping = false;
							}
						});
					break;
					
				// bytes: Reponse info d'une voie d'appareil
				case 0x52:
					// A reply for an index outside the list is ignored.
					if(myApp.listeVoies != null && myApp.listeVoies.size() > myApp.indexVoieInfos){
						Log.i("GATT", "REPONSE INFOS V_" + (myApp.indexVoieInfos + 1));
					
						Channel v_this = myApp.listeVoies.get(myApp.indexVoieInfos);
						v_this.setChNumber(myApp.indexVoieInfos);
						// Measure and unit codes are enum ordinals. The measure byte indexes
						// ListCodesMesures directly. The unit byte first goes through
						// ConvertUnite2015VersUnite2012, and the result indexes ListCodesUnites. A
						// value past an enum's size throws.
						v_this.setChMeasureCode(ListCodesMesures.values()[Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic)]);
						v_this.setChName(Data_Scanner.getInstance(myApp.appContext).GetString(fullCharacteristic));
						v_this.setChUnitCode(ListCodesUnites.values()[v_this.ConvertUnite2015VersUnite2012(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic))]);

						v_this.setChDecimals(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));

						myApp.listeVoies.set(myApp.indexVoieInfos, v_this);
					}
					break;
				
				// bytes: Reponse valeur d'une voie
				case 0x53:
					// The GetUInt8 inside this log call is part of the field sequence, so the
					// float below is read after it. The value is stored in channel idxVoieEnCours,
					// which the caller sets.
					Log.i("GATT", "REPONSE VALEURS V_" + Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));
					myApp.listeVoies.get(myApp.idxVoieEnCours).AddNewValue(
							Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);
					break;
		
				// bytes: Nombre d'element d'un groupe de mesure
				case 0x60:
					Log.i("GATT -> Lecture", "Nombre Etapes Groupe");
					// A new group replaces any previous one and is built with numCurrentElement as
					// its constructor argument; the step count is its only field.
					myApp.infoIntervention.setLeGroupeMesure(new Groupe_Mesure(myApp.numCurrentElement, myApp.getBaseContext()));

					Groupe_Mesure g_m = myApp.infoIntervention.getLeGroupeMesure();
					g_m.setNbEtapes(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic)); // première valeur est le nombre d'étapes du groupe
					myApp.infoIntervention.setLeGroupeMesure(g_m);
					break;
		
				// bytes: infos d'une étape de groupe
				case 0x61:
					Log.i("GATT -> Lecture", "Etape du groupe");
					Etape_Groupe e_g = myApp.infoIntervention.getLeGroupeMesure().etapes.get(myApp.numCurrentElement);
					

					// Decides is10845. For the ITA norm, product classes "320" and "80" keep true,
					// and any other class takes the device's getUni10845 value. Any other norm
					// gives false.
					boolean is10845 = true;
					if(myApp.infosAppareil.getNorme() == Norme.ITA_COUNTRY){
						if(!myApp.infosAppareil.getProductClasse().equals("320") && !myApp.infosAppareil.getProductClasse().equals("80"))
							is10845 = myApp.infosAppareil.getUni10845();
					} else {
						is10845 = false;
					}

					// Field order: group measure code, auto-zero byte, interval (short), duration
					// (short), cycle count.
					e_g.setGrpMesure(Helpers.getMesure(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic)), is10845);
					e_g.setAutoZ(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));
					e_g.setInterval(Data_Scanner.getInstance(myApp.appContext).GetShort(fullCharacteristic));
					e_g.setDuree(Data_Scanner.getInstance(myApp.appContext).GetShort(fullCharacteristic));
					e_g.setNb_cycle(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));

					// When getIS_Moyenne_3_Mesure is true, the cycle count sent by the device is
					// overridden to 1.
					if(myApp.infoIntervention.getIS_Moyenne_3_Mesure()){
						e_g.setNb_cycle(1);
					}

					myApp.infoIntervention.getLeGroupeMesure().etapes.set(myApp.numCurrentElement, e_g);
					break;
		
				// bytes: Nombre de mesures d'une étape
				case 0x62:
					Log.i("GATT -> Lecture", "Nombre de mesure d'une etape");

					// Every cycle of step numCurrentElement gets the same measure count, and each
					// cycle gets its own newly built list of that many placeholder channels. After
					// the loop, listeVoies is the last cycle's list.
					int nombre_mesures = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic); // première valeur est le nombre de mesure de l'étape
					for(int i = 0; i < myApp.infoIntervention.getLeGroupeMesure().etapes.get(myApp.numCurrentElement).lesCycles.size(); i++){
						Cycle_Groupe this_cycle = myApp.infoIntervention.getLeGroupeMesure().etapes.get(myApp.numCurrentElement).lesCycles.get(i);
						this_cycle.setNbrMes(nombre_mesures);
						myApp.infoIntervention.getLeGroupeMesure().etapes.get(myApp.numCurrentElement).lesCycles.set(i, this_cycle);
						
						myApp.listeVoies = new ArrayList<Channel>(0);
						for(int j=0; j< this_cycle.getNbrMes(); j++){
							Log.i("GATT", "TROUVE V_" + (j + 1));
							Channel v_temp = new Channel(myApp.appContext);
							v_temp.setChNumber(j);
							v_temp.setChMeasureCode(ListCodesMesures.NO_MEAS);
							v_temp.setChName("");
							v_temp.setChannelColorByIndex(j);
							
							myApp.listeVoies.add(v_temp);
						}
						
						myApp.infoIntervention.getLeGroupeMesure().etapes.get(myApp.numCurrentElement).lesCycles.get(i).setVoiesIntervention(myApp.listeVoies);
					}
					break;
		
				// bytes: analyse: réponse infos mesure par code
				case 0x63:
					Log.i("GATT -> Lecture", "Nombre des infos d'une mesure");

					// Same layout as 0x52 but without the index guard, so indexVoieInfos must be
					// inside listeVoies.
					Channel v_groupe = myApp.listeVoies.get(myApp.indexVoieInfos);
					v_groupe.setChNumber(myApp.indexVoieInfos);
					v_groupe.setChMeasureCode(ListCodesMesures.values()[Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic)]);
					v_groupe.setChName(Data_Scanner.getInstance(myApp.appContext).GetString(fullCharacteristic));
					v_groupe.setChUnitCode(ListCodesUnites.values()[v_groupe.ConvertUnite2015VersUnite2012(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic))]);

					v_groupe.setChDecimals(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));

					myApp.listeVoies.set(myApp.indexVoieInfos, v_groupe);
					break;

				// bytes: Reponse valeur d'une voie
				case 0x64:
					Log.i("GATT -> Lecture", "VALEURS V_" + (myApp.idxVoieEnCours + 1));
					
					// A count followed by one float per channel, stored in channels 0 up to
					// count-1. The list is then attached to cycle numCurrentElement2 of step
					// numCurrentElement. A count above the list size throws.
					int nbValues = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic); // première valeur est le nombre de points de la mesure
					for(int i = 0; i < nbValues; i++){
						Channel temp = myApp.listeVoies.get(i);
						temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);
						myApp.listeVoies.set(i, temp);
					}
					
					myApp.infoIntervention.getLeGroupeMesure().etapes.get(myApp.numCurrentElement).lesCycles.get(myApp.numCurrentElement2).setVoiesIntervention(myApp.listeVoies);
					break;
		
				// bytes: reponse de la liste des clients
				case 0x70:
					Log.i("GATT -> Lecture", "Nombre Clients");

					// Placeholder customers get their index as ID; 0x71 replies later fill slot
					// numCurrentElement.
					int nbrElementsVoulus = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic); // première valeur est le nombre d'élements dans la liste
					myApp.nombreElementVoulue = nbrElementsVoulus;
					for(int i = 0;i< nbrElementsVoulus;i++){
						Customer newClient = new Customer(myApp.appContext);
						newClient.setID(i);
						myApp.listeClients.add(i, newClient);
					}
					break;
				// bytes: reponse du nom d'un client
				case 0x71:
					Log.i("GATT -> Lecture", "Nom Client " + (myApp.numCurrentElement + 1));

					Customer fetchedClient = myApp.listeClients.get(myApp.numCurrentElement);

					// Passes false to the same Customer decoder that 0x72 calls with true.
					fetchedClient.DecodeTrameBluetooth(fullCharacteristic, false); // interprétation de la valeur reçue

					myApp.listeClients.set(myApp.numCurrentElement, fetchedClient);
					break;

				// bytes: Nom/Prenom/ID du client
				case 0x72:
					Log.i("GATT -> Lecture", "Infos Client " + (myApp.numCurrentElement + 1));
					
					// Decodes into the existing myApp.infosClient object, which must already
					// exist.
					Customer this_client = myApp.infosClient;

					this_client.DecodeTrameBluetooth(fullCharacteristic, true); // interprétation de la valeur reçue

					myApp.infosClient = this_client;
					break;
					
				// Nombre d'element d'un Client
				case 0x78:
					Log.i("GATT -> Lecture", "Nombre Chaudieres");
					
					// Placeholder boilers are inserted with their index as ID, ready for the 0x79
					// replies.
					int nbrBoilers = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic); // première valeur est le nombre d'élements pour le client
					myApp.nombreElementVoulue = nbrBoilers;	
					for(int i = 0;i< nbrBoilers;i++){
						Boiler thisBoiler = new Boiler(myApp.appContext);
						thisBoiler.setBoilderID(i);
						myApp.listeChaudieres.add(i,thisBoiler);
					}
					break;
					
				// bytes: reponse modele d'une chaudiere
				case 0x79:
					Log.i("GATT -> Lecture", "Modele Chaudiere " + (myApp.numCurrentElement + 1));

					Boiler thisBoiler = myApp.listeChaudieres.get(myApp.numCurrentElement);
					thisBoiler.DecodeTrameBluetooth(fullCharacteristic, false); // interprétation de la valeur reçue
					myApp.listeChaudieres.set(myApp.numCurrentElement, thisBoiler);
					break;
		
				// bytes: reponse infos d'une chaudiere
				case 0x7A:
					Log.i("GATT -> Lecture", "Infos Chaudiere " + (myApp.numCurrentElement + 1));
					Boiler newBoiler = myApp.infosChaudiere;

					newBoiler.DecodeTrameBluetooth(fullCharacteristic, true); // interprétation de la valeur reçue

					// Links the fuel at the decoded combustible index only when that index is
					// inside listeCombustibles, so fuels must be loaded first for the link to be
					// made.
					if(myApp.listeCombustibles != null && myApp.listeCombustibles.size() > newBoiler.getCombustibleIndex())
						newBoiler.setBoilerCombustible(myApp.listeCombustibles.get(newBoiler.getCombustibleIndex()));
					
					myApp.infosChaudiere = newBoiler;
					myApp.infoIntervention.setChaudiereIntervention(myApp.infosChaudiere);
					break;
					
				// bytes: reponse infos bruleur (bruleur en cours d'utilisation)
				case 0x7B:
					Log.i("GATT -> Lecture", "Infos Bruleur");
					// A fresh Burner replaces the current boiler's burner, and the intervention is
					// refreshed with that boiler.
					Burner newBurner = new Burner(myApp.appContext);
					newBurner.DecodeTrameBluetooth(fullCharacteristic, true); // interprétation de la valeur reçue
					myApp.infosChaudiere.setBoilerBruleur(newBurner);
					myApp.infoIntervention.setChaudiereIntervention(myApp.infosChaudiere);
					break;
					
				// bytes: reponse de la liste des interventions
				case 0x80:
					Log.i("GATT -> Lecture", "Nombre Interventions");
					
					// The layout is two counted lists of one-byte values: [echo][n][n values][m][m
					// values]. For example, n=2 and m=1 give 6 bytes, two entries in
					// listeInterventions and one in listeInterventionsNonEffectuees, each inserted
					// at index i.
					int numElements = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic); // première valeur est le nombre d'élements pour le client
					myApp.nombreElementVoulue = numElements;	
					for(int i = 0;i< numElements;i++){
						myApp.listeInterventions.add(i, new Intervention(myApp.appContext, Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic)));
					}
					
					int numElementsNonEffectuees = Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic);
					for(int i = 0;i< numElementsNonEffectuees;i++){
						myApp.listeInterventionsNonEffectuees.add(i, new Intervention(myApp.appContext, Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic)));
					}
					break;
					
				// bytes: reponse des infos d'une intervention
				case 0x81:
					Log.i("GATT -> Lecture", "Resume Intervention " + (myApp.numCurrentElement + 1));
					
					Intervention tempInter = myApp.listeInterventions.get(myApp.numCurrentElement);
					// The appareil is attached before the frame is decoded, and the intervention
					// object is changed in place, so no set call follows.
					tempInter.setAppareilIntervention(myApp.infosAppareil);
					tempInter.DecodeTrameBluetooth(fullCharacteristic, true, myApp.getApplicationContext()); // interprétation de la valeur reçue
					break;
		
				// bytes: reponse des mesures d'une intervention
				case 0x82:
					Log.i("GATT -> Lecture", "Mesures Intervention " + (myApp.numCurrentElement + 1));
					
					// Fills channel numCurrentElement of the intervention's channel list in this
					// field order: code, name, unit, decimals, then one float value.
					Channel vIntervention = myApp.infoIntervention.getVoiesIntervention().get(myApp.numCurrentElement);

					vIntervention.setChMeasureCode(ListCodesMesures.values()[Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic)]);
					vIntervention.setChNumber(myApp.numCurrentElement);
					vIntervention.setChName(Data_Scanner.getInstance(myApp.appContext).GetString(fullCharacteristic));

					vIntervention.setChUnitCode(ListCodesUnites.values()[vIntervention.ConvertUnite2015VersUnite2012(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic))]);
					
					vIntervention.setChDecimals(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));

					vIntervention.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);
					break;
					
				// bytes: Analyse d'une intervention
				case 0x83:
					Log.i("GATT -> Lecture", "Infos Analyse " + (myApp.numCurrentElement + 1));
					
					Intervention tempInter1 = myApp.listeInterventions.get(myApp.numCurrentElement);
					// Field order: group code, one skipped byte, then a measure count. The count
					// decides how many placeholder channels the intervention gets.
					tempInter1.setGroupeMesure(Helpers.getMesure(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic)));
					
					// octet lu mais non utilisé
					Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic);
					
					tempInter1.setNombreMesures(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));
					
					myApp.listeVoies = new ArrayList<Channel>(0);
					for(int i=0; i< tempInter1.getNombreMesures(); i++){
						Log.i("GATT", "VOIES " + (i + 1));
						Channel v_temp = new Channel(myApp.appContext);
						v_temp.setChNumber(i);
						v_temp.setChMeasureCode(ListCodesMesures.NO_MEAS);
						v_temp.setChName("");
						v_temp.setChannelColorByIndex(i);
						
						myApp.listeVoies.add(v_temp);
					}

					tempInter1.setVoiesIntervention(myApp.listeVoies);
					break;

				// bytes: Attestation Chaudiere
				case 0x84:
					Log.i("GATT -> Lecture", "Infos Attestation Chaudiere");
					
					// Four fields in order, written into infosChaudiere: one byte each for
					// setBoilerTypeRendementID, setTypePolluant and setTypeClasse, then a date for
					// setBoilerDateRamonage.
					Boiler tempBoiler = myApp.infosChaudiere;

					tempBoiler.setBoilerTypeRendementID(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));
					tempBoiler.setTypePolluant(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));
					tempBoiler.setTypeClasse(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));
					tempBoiler.setBoilerDateRamonage(Data_Scanner.getInstance(myApp.appContext).GetDate(fullCharacteristic));
					
					myApp.infosChaudiere = tempBoiler;
					myApp.infoIntervention.setChaudiereIntervention(myApp.infosChaudiere);
					break;
					
				// bytes: Resultat Attestation Chaudiere Fioul
				case 0x87:
					// Cases 0x87, 0x86 and 0x85 each replace listeVoies with a fixed number of
					// placeholders (11, 13 and 11) and fill them from a fixed layout: a short for
					// points, then floats, with an int for recommendations last. The slot index
					// used in each step decides which channel receives each value.
					myApp.listeVoies = new ArrayList<Channel>(0);
					for(int i=0; i< 11; i++){
						Log.i("GATT", "VOIES " + i);
						Channel v_temp = new Channel(myApp.appContext);
						v_temp.setChNumber(i);
						v_temp.setChMeasureCode(ListCodesMesures.NO_MEAS);
						v_temp.setChName("");
						v_temp.setChannelColorByIndex(i);
						
						myApp.listeVoies.add(v_temp);
					}
					
					Channel temp = myApp.listeVoies.get(0); // points

					temp.setChDecimals(0);
					temp.setChMeasureCode(ListCodesMesures.POINTS_CONTROLE);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetShort(fullCharacteristic), dt);
					

					temp = myApp.listeVoies.get(1); // temp fumees
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.TSMOKE_TCK_MEAS);
					temp.setChName("Temp. Fumées");
					temp.setChUnitCode(ListCodesUnites.UNIT_degC);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp = myApp.listeVoies.get(2); // co2
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.TAMB_PROB_MEAS);
					temp.setChName("CO2 Fumées");
					temp.setChUnitCode(ListCodesUnites.UNIT_percent);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp = myApp.listeVoies.get(3); // o2
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.TEMP_CTN_CELLS_MEAS);
					temp.setChName("O2 Fumées");
					temp.setChUnitCode(ListCodesUnites.UNIT_percent);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp = myApp.listeVoies.get(4); // co
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.DELTAT_CALC);
					temp.setChName("CO Ambiant");
					temp.setChUnitCode(ListCodesUnites.UNIT_ppm);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp = myApp.listeVoies.get(5); // tirage
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.PRESS_CHAMBER_MEAS);
					temp.setChName("Tirage");
					temp.setChUnitCode(ListCodesUnites.UNIT_Pa);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp = myApp.listeVoies.get(6); // temp rosée
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.TEMP_DEWPT_CALC);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp = myApp.listeVoies.get(7); // temp alim
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.TEMP_CTN_ALIM_MEAS);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp = myApp.listeVoies.get(8); // t1
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.T1_TCK_MEAS);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);


					temp = myApp.listeVoies.get(9); // t2 (delta t)
					temp.setChDecimals(1);
					temp.setChMeasureCode(ListCodesMesures.T2_TCK_MEAS);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					// Between slot 9 and the recommendations, this layout has three fields that do
					// not go to channels: a string for setGicleur, a float for setPressionGicleur
					// and a byte for setNoircissement.
					myApp.infosChaudiere.setGicleur(Data_Scanner.getInstance(myApp.appContext).GetString(fullCharacteristic));
					myApp.infoIntervention.setPressionGicleur(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic));
					myApp.infoIntervention.setNoircissement(Data_Scanner.getInstance(myApp.appContext).GetUInt8(fullCharacteristic));

					temp = myApp.listeVoies.get(10); // recommendations
					temp.setChDecimals(0);
					temp.setChMeasureCode(ListCodesMesures.RECOMMANDATIONS);
					temp.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetInt(fullCharacteristic), dt);
					
					break;
					
				// bytes: Resultat Attestation Chaudiere Solide
				case 0x86:
					// Same pattern with 13 slots; slots 8 to 11 take four more floats before the
					// closing int.
					myApp.listeVoies = new ArrayList<Channel>(0);
					for(int i=0; i< 13; i++){
						Log.i("GATT", "VOIES " + i);
						Channel v_temp = new Channel(myApp.appContext);
						v_temp.setChNumber(i);
						v_temp.setChMeasureCode(ListCodesMesures.NO_MEAS);
						v_temp.setChName("");
						v_temp.setChannelColorByIndex(i);
						
						myApp.listeVoies.add(v_temp);
					}
					
					Channel temp1 = myApp.listeVoies.get(0); // points

					temp1.setChDecimals(0);
					temp1.setChMeasureCode(ListCodesMesures.POINTS_CONTROLE);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetShort(fullCharacteristic), dt);
					
					
					temp1 = myApp.listeVoies.get(1); // temp fumees
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.TSMOKE_TCK_MEAS);
					temp1.setChName("Temp. Fumées");
					temp1.setChUnitCode(ListCodesUnites.UNIT_degC);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(2); // co2
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.TAMB_PROB_MEAS);
					temp1.setChName("CO2 Fumées");
					temp1.setChUnitCode(ListCodesUnites.UNIT_percent);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(3); // o2
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.TEMP_CTN_CELLS_MEAS);
					temp1.setChName("O2 Fumées");
					temp1.setChUnitCode(ListCodesUnites.UNIT_percent);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(4); // co
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.DELTAT_CALC);
					temp1.setChName("CO Ambiant");
					temp1.setChUnitCode(ListCodesUnites.UNIT_ppm);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(5); // tirage
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.PRESS_CHAMBER_MEAS);
					temp1.setChName("Tirage");
					temp1.setChUnitCode(ListCodesUnites.UNIT_Pa);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(6); // temp rosée
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.TEMP_DEWPT_CALC);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(7); // temp alim
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.TEMP_CTN_ALIM_MEAS);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(8); // opacité (fumées noiraudes)
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.OPACITY_VALUES);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);


					temp1 = myApp.listeVoies.get(9); // opacité moyenne
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.OPACITY_AVG_CALC);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);


					temp1 = myApp.listeVoies.get(10); // t° condensats
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.ION_PROBE_MEAS);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(11); // volt alim appareil
					temp1.setChDecimals(1);
					temp1.setChMeasureCode(ListCodesMesures.DBG_VBAT_MEAS);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp1 = myApp.listeVoies.get(12); // recommendations
					temp1.setChDecimals(0);
					temp1.setChMeasureCode(ListCodesMesures.RECOMMANDATIONS);
					temp1.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetInt(fullCharacteristic), dt);
					break;
					
				// bytes: Resultat Attestation Chaudiere Gaz
				case 0x85:
					// Same 11-slot pattern as 0x87, but without its three extra fields before the
					// closing int.
					myApp.listeVoies = new ArrayList<Channel>(0);
					for(int i=0; i< 11; i++){
						Log.i("GATT", "VOIES " + i);
						Channel v_temp = new Channel(myApp.appContext);
						v_temp.setChNumber(i);
						v_temp.setChMeasureCode(ListCodesMesures.NO_MEAS);
						v_temp.setChName("");
						v_temp.setChannelColorByIndex(i);
						
						myApp.listeVoies.add(v_temp);
					}
					
					Channel temp2 = myApp.listeVoies.get(0); // points

					temp2.setChDecimals(0);
					temp2.setChMeasureCode(ListCodesMesures.POINTS_CONTROLE);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetShort(fullCharacteristic), dt);
					
					
					temp2 = myApp.listeVoies.get(1); // temp fumees
					temp2.setChDecimals(1);
					temp2.setChMeasureCode(ListCodesMesures.TSMOKE_TCK_MEAS);
					temp2.setChName("Temp. Fumées");
					temp2.setChUnitCode(ListCodesUnites.UNIT_degC);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp2 = myApp.listeVoies.get(2); // co2
					temp2.setChDecimals(1);
					temp2.setChMeasureCode(ListCodesMesures.TAMB_PROB_MEAS);
					temp2.setChName("CO2 Fumées");
					temp2.setChUnitCode(ListCodesUnites.UNIT_percent);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp2 = myApp.listeVoies.get(3); // o2
					temp2.setChDecimals(1);
					temp2.setChName("O2 Fumées");
					temp2.setChMeasureCode(ListCodesMesures.TEMP_CTN_CELLS_MEAS);
					temp2.setChUnitCode(ListCodesUnites.UNIT_percent);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp2 = myApp.listeVoies.get(4); // co
					temp2.setChDecimals(1);
					temp2.setChMeasureCode(ListCodesMesures.DELTAT_CALC);
					temp2.setChName("CO Ambiant");
					temp2.setChUnitCode(ListCodesUnites.UNIT_ppm);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp2 = myApp.listeVoies.get(5); // tirage
					temp2.setChDecimals(1);
					temp2.setChMeasureCode(ListCodesMesures.PRESS_CHAMBER_MEAS);
					temp2.setChName("Tirage");
					temp2.setChUnitCode(ListCodesUnites.UNIT_Pa);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp2 = myApp.listeVoies.get(6); // temp rosée
					temp2.setChDecimals(1);
					temp2.setChMeasureCode(ListCodesMesures.TEMP_DEWPT_CALC);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp2 = myApp.listeVoies.get(7); // temp alim
					temp2.setChDecimals(1);
					temp2.setChMeasureCode(ListCodesMesures.TEMP_CTN_ALIM_MEAS);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp2 = myApp.listeVoies.get(8); // t1
					temp2.setChDecimals(1);
					temp2.setChMeasureCode(ListCodesMesures.T1_TCK_MEAS);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);


					temp2 = myApp.listeVoies.get(9); // t2 (delta t)
					temp2.setChDecimals(1);
					temp2.setChMeasureCode(ListCodesMesures.T2_TCK_MEAS);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetFloat(fullCharacteristic), dt);

					temp2 = myApp.listeVoies.get(10); // recommendations
					temp2.setChDecimals(0);
					temp2.setChMeasureCode(ListCodesMesures.RECOMMANDATIONS);
					temp2.AddNewValue(Data_Scanner.getInstance(myApp.appContext).GetInt(fullCharacteristic), dt);

					break;
					
				// bytes: Réponse de l'identification
				case 0xC6:
					Log.i("GATT -> Lecture", "Identification");
					// When decoding returns false, infosAppareil becomes null, so later readers
					// must handle null. Exceptions from the decoder are swallowed.
					try {
						if(!myApp.infosAppareil.DecodeTrameBluetooth(fullCharacteristic))
							myApp.infosAppareil = null;
					} catch (Exception e) {
						
					}
					break;
		
				// bytes: Réponse des infos générales de l'appareil
				case 0xC7:
					Log.i("GATT -> Lecture", "infos appareil");
					// Decodes the general info into the existing infosAppareil object.
					myApp.infosAppareil.DecodeTrameBluetoothInfosApp(fullCharacteristic);
						
					break;
				default:
					break;
			}

        } else { 
        	// A reply that does not echo the command is treated only as a possible error frame:
        	// byte 0 equal to 0xFF, byte 1 stored in idx_erreur, byte 2 in num_erreur. For
        	// example, FF 03 07 gives idx_erreur 3 and num_erreur 7. Any other mismatching frame
        	// is dropped.
        	if(fullCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 0xFF){ // un problème s'est produit
        		myApp.is_erreur = true;
        		myApp.idx_erreur = fullCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        		myApp.num_erreur = fullCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
				Log.i("GATT", "ERREUR "+myApp.idx_erreur+" / "+myApp.num_erreur);
        	}
        }
        
        // Reached on every path past the empty check, which releases the final WaiterBLE in
        // StartReading.
        IS_SCANNING_SERVICES = false;
	}
	
	/********************************************************************************************************************************/
	/*********************************************************** Conversion buffer **************************************************/
	/********************************************************************************************************************************/
	public int[] CharacteristicValueToIntTab(BluetoothGattCharacteristic charac){
		// Appends the latest chunk to buff. tmpLength keeps the old length, buff is resized to
		// nbrOctetsRecu (already increased by StartReading), and each new byte is masked with 0xff
		// and stored after the old ones. For example, with 20 bytes held and a 20-byte chunk,
		// nbrOctetsRecu is 40 and the chunk lands at indexes 20 to 39.
		int tmpLength = buff.length;
		buff = Arrays.copyOf(buff, nbrOctetsRecu);
    	if(nbrOctetsRecu > 0){
	    	for(int i = 0; i < charac.getValue().length; i++){
	    		if(i+tmpLength <= buff.length){
	    			buff[i+tmpLength] = charac.getValue()[i] & 0xff; // on convertit le byte signé en byte non signé 							
	    		}
	    	}
	    		
    	}
    	
    	return buff;
	}
	
	/********************************************************************************************************************************/
	/******************************************************* Commande de lecture ****************************************************/
	/********************************************************************************************************************************/
	public void StartReading(){
		// Reads one chunk of the reply, then either asks for the next chunk or decodes. The caller
		// must already have sent a command and discovered the characteristics. Only the first
		// ATT_REPONSE characteristic is read, and the read blocks in WaiterBLE until
		// onCharacteristicRead clears the flag.
		IS_SCANNING_SERVICES = true;

		for(BluetoothGattCharacteristic charac : myApp.myCharacteristics){
			if(charac.getUuid().toString().equals(KigazGattAttributes.ATT_REPONSE)){
				Log.i("GATT", "START READ");
				
				// The buffer is emptied only at the start of a frame, so continuation reads keep
				// the earlier chunks.
				if(nbrOctetsRecu == 0) buff = new int[0]; // vidage buffer bluetooth
	
				IS_SCANNING_SERVICES = true;
				myGattDevice.readCharacteristic(charac); // commande de lecture sur la characteristic REPONSE
	            
	            WaiterBLE(false); // on attend qu'il autorise a effectuer une autre opération
	            
	            Log.i("GATT", "longueur : " + longueurTrameVoulue); // nombre de byte de la trame completé une fois lu la charactéristic
    			
		    	// After a failed read the value is an empty array, so the count stays the same and
		    	// the comparison below repeats with the same totals.
		    	if(charac.getValue() != null){
		    		nbrOctetsRecu += charac.getValue().length;
		    		Log.i("GATT", "trame : " + nbrOctetsRecu);
		    		
    	    		buff = CharacteristicValueToIntTab(charac);
    	                			    		
		    		// Trace for a 45-byte reply read 20 bytes at a time: 20 and 40 are below 45,
		    		// so ReadSuite is called twice; at 45 the frame is decoded and both counters
		    		// reset. ReadSuite calls StartReading again, so each extra chunk adds one
		    		// level of nested calls.
		    		if(nbrOctetsRecu < longueurTrameVoulue){ // il reste des octets dans cette réponse -> on ne réinit pas nbrOctetsRecu
		    			IS_SCANNING_SERVICES = true;
		    			ReadSuite();
		    			
		    		} else { // tous les octets dans le buffer
		    			IS_SCANNING_SERVICES = true;
						TraitementBufferBluetooth(charac); // traitement de la trame du lecteur BLE
								                			                		
						nbrOctetsRecu = 0; // remise a zero du nombre d'octets
						longueurTrameVoulue = 0;
		    		} 
		    		
		    	}
				
				Log.i("GATT", "STOP READ");
				
			    break;
			}			
		}
		
		// Returns at once when decoding has already cleared the flag. If no response
		// characteristic matched, the flag set at the top stays true and this call waits until the
		// tick limit.
		WaiterBLE(false);
	}
	
	/********************************************************************************************************************************/
	/********************************************************* Demande suite trame **************************************************/
	/********************************************************************************************************************************/
	public void ReadSuite(){
		// Asks the device for the rest of the frame from offset nbrOctetsRecu. The request is
		// written through every ATT_COMMAND characteristic, since the loop does not break, with
		// one short sleep after each write.
		IS_SCANNING_SERVICES = true;

		for(BluetoothGattCharacteristic charac : myApp.myCharacteristics){
			if(charac.getUuid().toString().equals(KigazGattAttributes.ATT_COMMAND)){
				IS_SCANNING_SERVICES = true;
				myApp.comm.DemandeSuiteTrame(charac, nbrOctetsRecu);
				
				try {
					Thread.sleep(myApp.TIMOUT_COURT_BLE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 			
		}

		// Then waits up to 10 short timeouts for the flag to clear, which a 0xFE notification
		// does. If the limit is hit, longueurTrameVoulue is zeroed, so the next StartReading
		// appends its chunk and then decodes whatever has been gathered.
		int cmpt = 0;

		while(IS_SCANNING_SERVICES && cmpt < 10){
			cmpt++;
			try {
				Thread.sleep(myApp.TIMOUT_COURT_BLE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(cmpt >= 10){
			longueurTrameVoulue = 0; // timeout : le restant de la trame sera rejeté
		}
		
		// Reads the next chunk; the recursion with StartReading ends once the count reaches the
		// wanted length.
		StartReading();
	}
	
	/********************************************************************************************************************************/
	/************************************** attente d'une opération BLE (écriture/lecture) ******************************************/
	/********************************************************************************************************************************/
	public int erreur_count = 0;
	/**
	 * Blocks the calling thread, polling IS_SCANNING_SERVICES every TIMOUT_COURT_BLE ms up to
	 * Timer_Commun times, so the longest wait is their product. Consecutive timeouts escalate: the
	 * second calls myApp.Reconnect, and the third and any later one disconnect and close
	 * myGattDevice and clear NOTIFY_OK and appareilConnected. For example, three timeouts in a row
	 * give a Reconnect and then a close; a successful wait in between starts the count over.
	 */
	public void WaiterBLE(boolean exitOnly){
		int cmpt = 0;
		while(IS_SCANNING_SERVICES && cmpt < KigazGattAttributes.Timer_Commun){
			cmpt++;
			try{
				
				Thread.sleep(myApp.TIMOUT_COURT_BLE);
			} catch (InterruptedException e){
				e.printStackTrace();
			}
		}
			
		if(cmpt >= KigazGattAttributes.Timer_Commun){
			erreur_count++;
			
			if(erreur_count == 2)
				myApp.Reconnect(); // reconnexion au deuxième timeout consécutif
		} else {
			erreur_count = 0;
		}
		
		if(erreur_count >= 3){
			NOTIFY_OK = false;	
			myGattDevice.disconnect();
			myGattDevice.close();
			appareilConnected = false;
		}
				
	}
	
	/********************************************************************************************************************************/
	/**************************************** Chercher un voie avec son code mesure et en retourner une récupérée *******************/
	/********************************************************************************************************************************/
	private Channel GetVoieForMeasureCode(ArrayList<Channel> tab, int code){
		// Returns the first channel in tab whose measure code ordinal equals code; it returns that
		// same object, not a copy. For 0xFF (commented as no measure) or when nothing matches, it
		// returns a new Channel whose value list holds a single 0, so a missing measure reads as 0
		// rather than null.
		Channel temp = new Channel();

		ArrayList<Float> temp_values = new ArrayList<>(1);
		temp_values.add(0f);
		temp.setChValues(temp_values);
		
		if(code == 0xFF){ // no meas
			return temp;
		} else {
			for(int i = 0; i < tab.size(); i++){
				if(tab.get(i).getChMeasureCode().ordinal() == code){
					temp = tab.get(i);
					
					return temp;
				}
			}
		}
		
		return temp;
	}
	
	/********************************************************************************************************************************/
	/************************************************ Recherche des appareils BLE ***************************************************/
	/********************************************************************************************************************************/
    public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

    	
        // Called for each advertisement during an LE scan, so the same device repeats; the work is
        // posted to the UI thread, where mLeDevices.contains filters the repeats. Only devices
        // with a non-null name containing either of two fixed markers, compared in upper case, are
        // kept. Each kept device becomes a Product linked to its BluetoothDevice in
        // listeAppareils, and a short toast is shown.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                	if (!myApp.mLeDevices.contains(device)) {
                		if(device.getName() != null && (device.getName().toUpperCase().contains("KIMO") || device.getName().toUpperCase().contains("KIGAZ"))){
							Log.i("GATT","LEScan Apppareil trouvé : " + device.getName() + " / " + device.getAddress());

                            myApp.devicesFound = true;
							myApp.mLeDevices.add(device);
							
	                		// creation d'un élément produit à ajouter dans la liste
							Product prod = new Product(myApp.appContext,device.getName(), device.getAddress());
    						prod.bleDevice = device;
    						myApp.listeAppareils.add(prod);

    						Toast.makeText(myApp.getApplicationContext(), myApp.getString(R.string.txt_kigaz_trouve), Toast.LENGTH_SHORT).show();
                	}
                }
                
                }
            });
        }
    };
}
