/*
 * Searches for nearby measuring devices over Bluetooth, then hands over to product selection. A
 * scan starts from the button, from a tap on the text or from turning the switch on. Each start
 * resets the measurements and the intervention, makes sure Bluetooth is on, and posts a stop
 * SCAN_PERIOD later. Below Lollipop the adapter's LE scan reports to the app's gattCallBack; from
 * Lollipop on, a receiver registered on the application handles classic discovery and stores
 * matching devices in the app's lists. When the period ends, callNext opens Activity_Selection for
 * products and finishes this screen.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.torbevia.data.Intervention;
import com.torbevia.data.ListTypeSelection;
import com.torbevia.data.Product;

import java.util.ArrayList;

public class Activity_Connect extends Activity_BaseMenu {

	/**
	 * Scan length in milliseconds: 10000 ms, so the stop runnable fires 10 seconds after a scan
	 * starts.
	 */
	private static final long SCAN_PERIOD = 10000;
	private ArrayList<BluetoothDevice> mLeDevices;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean devicesFound = false;
	private boolean mScanning, mConnected = false;
	private Handler mHandler;
	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";

	/**
	 * Request code that onActivityResult matches to recognise the answer to the enable-Bluetooth
	 * prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);

		// init version appli + appname
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			TextView tvAppVersion = (TextView) findViewById(R.id.textHomeAppVersion);
			tvAppVersion.setText(getString(R.string.txt_version) + " " + info.versionName);
			if ("Kimo".equals("Dalkia")) {
				TextView tvAppName = (TextView) findViewById(R.id.textHomeAppName);
				tvAppName.setText(R.string.dalkia_app_name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		typeActivite = ActivityType.Connexion;
		canExitApp = true;

		ProgressBar pbConnect = (ProgressBar) findViewById(R.id.progressBarConnect);
		pbConnect.setVisibility(View.GONE);

		Button b = (Button) findViewById(R.id.btnViewConnect);

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActiverScan();
			}
		});

		TextView t = (TextView) findViewById(R.id.textViewConnect);

		// This returns true for every MotionEvent, and only the up of a tap starts a scan.
		t.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					ActiverScan();
				return true;
			}
		});

		Switch switchConnect = (Switch) findViewById(R.id.switchConnect);

		switchConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only turning the switch on starts a scan. ShowConnectProgress(false) unchecks
				// it, and that change arrives here with isChecked false and is ignored.
				if (buttonView.isChecked())
					ActiverScan();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the app already holds a non-empty device list and infosAppareil, this screen is
		// skipped and product selection opens directly.
		if (myApp.listeAppareils != null && !myApp.listeAppareils.isEmpty() && myApp.infosAppareil != null) {
			callNext();
		}
	}

	/**
	 * Each scan starts from fresh measurements and from a new Intervention built with 0, which
	 * replaces the one the app held.
	 */
	public void ActiverScan() {
		myApp.initMesures();
		myApp.infoIntervention = new Intervention(myApp.appContext, 0);
		startScan();
	}

	/**
	 * Returns true only when BLE is supported, an adapter exists and it is already enabled. If
	 * Bluetooth is off, the system enable prompt is launched and false is returned, so the caller
	 * resets the progress view; onActivityResult restarts the scan once the user accepts.
	 */
	protected boolean activerBlueTooth() {
		mHandler = new Handler();

		// check Bluetooth LE
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, getString(R.string.msg_appareil_non_compatible_ble), Toast.LENGTH_LONG).show();
			return false;
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a reference
		// to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.txt_device_not_ble), Toast.LENGTH_LONG).show();
			return false;
		}

		// Ensures Bluetooth is enabled on the device. If Bluetooth is not currently
		// enabled,
		// fire an intent to display a dialog asking the user to grant permission to
		// enable it.
		if ((mBluetoothAdapter == null) || (!mBluetoothAdapter.isEnabled())) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		return mBluetoothAdapter.isEnabled();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// User enabled Bluetooth: start scanning.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			startScan();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The device list is recreated only when Bluetooth is ready. Otherwise the progress bar is
	 * hidden and the switch unchecked, so the user can retry.
	 */
	private void startScan() {

		boolean enabled = activerBlueTooth();

		if (enabled) {
			devicesFound = false;
			mLeDevices = new ArrayList<BluetoothDevice>();

			scanLeDevice(true);
		} else {
			ShowConnectProgress(false);
		}
	}

	/**
	 * Passes the ordinal of ListTypeSelection.Products as selectionType. It finishes this activity
	 * so that Back from selection does not return to it.
	 */
	private void callNext() {

		Intent returnIntent = new Intent(this, Activity_Selection.class);

		Bundle extras = new Bundle();
		extras.putInt("selectionType", ListTypeSelection.Products.ordinal());
		returnIntent.putExtras(extras);
		startActivity(returnIntent);
		this.finish();
	}

	/**
	 * Registered on the application rather than on the activity, so it is unregistered both when
	 * discovery finishes and in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionDone = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(actionDone)) {
				// Discovery started
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(actionDone)) {
				// Discovery finished
				try {
					// Unregistering a receiver that is not registered throws
					// IllegalArgumentException; the catch covers a receiver that onDestroy already
					// removed.
					myApp.unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(actionDone)) {
				// A new device has been found
				BluetoothDevice bl = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String nom = bl.getName();
				// Names are compared in upper case, so any casing of the two markers matches, and
				// devices that report no name are skipped. Nothing here checks whether a device is
				// already in the lists before adding it again.
				if (nom != null && (nom.toUpperCase().contains("KIMO") || nom.toUpperCase().contains("KIGAZ"))) {
					Log.i("GATT", "Discovery Apppareil trouvé : " + bl.getName() + " / " + bl.getAddress());
					myApp.devicesFound = true;
					myApp.mLeDevices.add(bl);

					Product p = new Product(myApp.appContext, bl.getName(), bl.getAddress());
					p.bleDevice = bl;

					myApp.listeAppareils.add(p);

					Toast.makeText(myApp.getApplicationContext(), myApp.getString(R.string.txt_kigaz_trouve), Toast.LENGTH_SHORT).show();

				}
			}
		}
	};

	private boolean scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(myApp.gattCallBack.mLeScanCallback);
					invalidateOptionsMenu();
					ShowConnectProgress(false);
					devicesFound = true;
					if (devicesFound) {
						callNext();
					}
				}
			}, SCAN_PERIOD);

			mScanning = true;

			// Below Lollipop, results come through the app's LE scan callback. From Lollipop on,
			// classic discovery is used and results arrive through mReceiver.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				mBluetoothAdapter.startLeScan(myApp.gattCallBack.mLeScanCallback);
			} else {

				// Register for broadcasts on BluetoothDevice discovery
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				myApp.registerReceiver(mReceiver, filter);
				// Start the remote device discovery process
				mBluetoothAdapter.startDiscovery();
			}

			ShowConnectProgress(true);

		} else {
			mScanning = false;
			ShowConnectProgress(false);
			mBluetoothAdapter.stopLeScan(myApp.gattCallBack.mLeScanCallback);
		}

		invalidateOptionsMenu();
		return true;
	}

	// Unregister the discovery receiver when leaving this activity
	@Override
	public void onDestroy() {
		// The catch absorbs the error when the receiver was already removed at the end of
		// discovery, or was never registered, as on the pre-Lollipop path or when no scan ran.
		try {
			if (mReceiver != null) {
				myApp.unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
		}
		// The end of a scan still pending must not open product selection from a closed screen
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	/**
	 * While scanning, the progress bar takes the switch's place. Afterwards the switch is shown
	 * again, unchecked, so the next switch-on can start a new scan.
	 */
	private void ShowConnectProgress(boolean show) {
		Switch switchConnect = (Switch) findViewById(R.id.switchConnect);
		ProgressBar pbConnect = (ProgressBar) findViewById(R.id.progressBarConnect);
		if (show) {
			switchConnect.setVisibility(View.GONE);
			pbConnect.setVisibility(View.VISIBLE);
		} else {
			switchConnect.setChecked(false);
			switchConnect.setVisibility(View.VISIBLE);
			pbConnect.setVisibility(View.GONE);
		}
	}

}
