/*
 * Finds the BLE meter or IHD for a given meter number by advertising and scanning for 65 seconds,
 * then reports the first match or an explanatory message to the listener. init checks GPS and
 * Bluetooth through the hosting activity, preloads the last connected MAC for the same meter,
 * allocates the lists and starts the scan. Each discovered device is passed once per address to a
 * BLECommunicationHandler, whose result reaches meterCrcCallback; a match or a blocked reading
 * mode calls stopScan, which also runs from a 65-second timer. init must run before any scan,
 * because the lists it allocates are cleared and filled later, and the advertise and scan statuses
 * are static, so all instances share them.
 */
package com.telrarex.liberty.online.communication.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.InstallerDashboardActivity;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.BLEScanResponseCallback;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.BLEConnectionTimeouts;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertiseStatus;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.ble.advertiser.BleAdvertiser;
import com.telrarex.liberty.online.communication.ble.scanner.BleProvider;
import com.telrarex.liberty.online.communication.ble.scanner.BleProviderLegacy;
import com.telrarex.liberty.online.communication.ble.scanner.BleScanner;
import com.telrarex.liberty.online.communication.ble.scanner.ScanStatus;
import com.telrarex.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BLEInitializer implements IBleDeviceHandler {
	private final Context context;
	/**
	 * Pairs of (isIHD, device) for matched devices; stopScan reads only index 0. Stays null until
	 * initializeBluetoothAdapter runs.
	 */
	private ArrayList<Pair<Boolean, BluetoothDevice>> availableDeviceList;
	private final IResponseCallback responseCallback;
	/**
	 * Addresses already sent for a CRC check, so repeated advertisements from the same device are
	 * skipped.
	 */
	private List<String> bleScanList;
	private final AdvertisingType advertisingType;
	/**
	 * MAC of the last device connected for this meter, or empty; this address is never
	 * deduplicated and is flagged as the preferred device in the CRC check.
	 */
	private String macId = "";
	private List<String> macIdList = null;
	private final String meterNo;
	private boolean isIHDDeviceFound = false;
	private boolean mScanning = false;
	private BleProvider mBleProvider = null;
	public BleAdvertiser mBleAdvertiser = null;
	/**
	 * Built once with the default constructor, so it posts to the looper of the thread that first
	 * loads this class.
	 */
	private static final Handler taskHandler = new Handler();
	/**
	 * Static, like mScanStatus, so the last value set by any instance is the one every stopScan
	 * reads.
	 */
	private static AdvertiseStatus mAdvertiseStatus;
	private static ScanStatus mScanStatus;
	/**
	 * Set when the matched meter reports full reading or WBR mode; stopScan then sends the
	 * reading-mode message instead of a device.
	 */
	private boolean mIsMeterInFullReadingOrWBRMode = false;
	private final ApiEnums.SupplyType supplyType;
	private String bTCubeNo = "";
	private String bleKey = "";
	public boolean mIHDDeviceFound = false;
	/**
	 * Set only by forceStopScan; afterwards discovered devices and CRC results are ignored and the
	 * not-in-range message is suppressed.
	 */
	private boolean isForcedToStopScan = false;

	/**
	 * Leaves bTCubeNo and bleKey empty; both are passed to the advertiser as they are.
	 */
	public BLEInitializer(AdvertisingType advertisingType,
	                      String meterNo, Context context, Fragment fragment,
	                      IResponseCallback listener,
	                      ApiEnums.SupplyType supplyType) {
		this.advertisingType = advertisingType;
		this.meterNo = meterNo;
		this.context = context;
		this.responseCallback = listener;
		this.supplyType = supplyType;
	}

	public BLEInitializer(AdvertisingType advertisingType,
	                      String meterNo, String bTCubeNo, Context context,
	                      Fragment fragment,
	                      IResponseCallback listener, String bleKey,
	                      ApiEnums.SupplyType supplyType) {
		this.advertisingType = advertisingType;
		this.meterNo = meterNo;
		this.bTCubeNo = bTCubeNo;
		this.context = context;
		this.responseCallback = listener;
		this.bleKey = bleKey;
		this.supplyType = supplyType;
	}

	/**
	 * Returns without scanning or allocating the lists when GPS or Bluetooth cannot be started.
	 */
	public void init() {
		if (!checkGps() || !checkBluetooth())
			return;

		// The MAC is reused only when the stored record has the same serial number; for example, a
		// record for meter "A" with meterNo "B" leaves macId empty.
		if (!Shared.isNullOrEmpty(meterNo)) {
			MeterConnectionInfoTable lastConnectedMeterInformation = AppController.GetLastConnectedMeterInformation();
			if (lastConnectedMeterInformation != null && !Shared.isNullOrEmpty(lastConnectedMeterInformation.getMeterSerialNumber())) {
				if (lastConnectedMeterInformation.getMeterSerialNumber().equals(meterNo)) {
					macId = lastConnectedMeterInformation.getDeviceMacID();
					if (!Shared.isNullOrEmpty(macId)) {
						macIdList = new ArrayList<>();
						macIdList.add(macId);
					}
				}
			}
		}
		// Statuses are static, so they are reset here to keep stale values from an earlier scan
		// out of stopScan.
		setAdvertiseStatus(AdvertiseStatus.Unknown);
		setScanStatus(ScanStatus.Unknown);
		// Must run before initiateDeviceScan, which clears the lists this call allocates.
		initializeBluetoothAdapter();
		initiateDeviceScan(this.advertisingType);
	}

	/**
	 * An installer's context must be an InstallerDashboardActivity; a null context or any other
	 * user type returns false and stops init.
	 */
	private boolean checkGps() {
		if (context != null) {
			if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer)
				return ((InstallerDashboardActivity) context).startGPS();
			else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer)
				return ((BaseSessionActivity) context).startGPS();

		}
		return false;
	}

	private boolean checkBluetooth() {
		if (context != null && context instanceof BaseSessionActivity) {
			return ((BaseSessionActivity) context).startBluetooth();
		}
		return false;
	}

	/**
	 * With no adapter the lists stay null, so the clear in initiateDeviceScan throws and its catch
	 * shows the try-again alert.
	 */
	private void initializeBluetoothAdapter() {
		// making sure bluetooth is on
		if (BluetoothCommunicationHelper.getBluetoothAdapter() != null) {
			if (!BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
				BluetoothCommunicationHelper.bluetoothAdapter.enable();
				SumoProgram.AppSwitchedOnBluetooth = true;
			}
		} else
			return;

		availableDeviceList = new ArrayList<>();

		bleScanList = new ArrayList<>();

		mIsMeterInFullReadingOrWBRMode = false;
	}

	/**
	 * Only the IHD and BTCUBE types start anything; any other type just clears the lists.
	 */
	private void initiateDeviceScan(final AdvertisingType type) {
		try {
			availableDeviceList.clear();
			bleScanList.clear();
			mIHDDeviceFound = false;
			if (type == AdvertisingType.IHD || type == AdvertisingType.BTCUBE) {
				try {
					if (BluetoothCommunicationHelper.bluetoothAdapter == null || !BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
						Shared.showProgressMessage(context, context.getString(R.string.progress_switch_on_bluetooth));
					}
				} catch (Exception ex) {
					Shared.showAlertDialog(context, ex.getMessage());
				}
				// With Bluetooth on, it creates the provider, schedules stopScan, advertises for
				// 65000 ms and then scans; with Bluetooth off it enables it and calls
				// initiateDeviceScan again, which clears the lists and rebuilds this runnable.
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							if (BluetoothCommunicationHelper.bluetoothAdapter != null) {
								if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
									assignBleProvider();

									// Ends the scan even when nothing matches. The timer is not
									// cancelled after a match; mScanning is then false, so its
									// later stopScan only stops advertising again.
									taskHandler.postDelayed(new Runnable() {
										@Override
										public void run()
										{
											stopScan();
										}
									}, 65000);

									AdvertiseStatus status = startAdvertise(65000);
									setAdvertiseStatus(status);
									Timber.v("mAdvertiseStatus after startAdvertise called: %s", mAdvertiseStatus.toString());

									BLECommunicationHandler.targetTimetoWaitForMeter = BLEConnectionTimeouts.waitTimeForPriorityDevice;
									mBleProvider.StartScan(null);
									// Set after StartScan; stopScan reports results only while
									// this is true.
									mScanning = true;
									if (responseCallback != null)
										responseCallback.OnNotify(context.getString(R.string.progress_register_meter_scan),
												true, true);
								} else {
									BluetoothCommunicationHelper.bluetoothAdapter.enable();
									SumoProgram.AppSwitchedOnBluetooth = true;
									initiateDeviceScan(type);
								}
							} else {
								Shared.showProgressMessage(context, context.getString(R.string.progress_switch_on_bluetooth));
							}
						} catch (Exception ex) {
							Shared.showAlertDialog(context, ex.getMessage());
						}
					}
				};

				// A disabled adapter is enabled and the scan retried after 3000 ms; a null adapter
				// throws here and the outer catch shows the try-again alert.
				if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
					runnable.run();
				} else {
					BluetoothCommunicationHelper.bluetoothAdapter.enable();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							runnable.run();
						}
					}, 3000);
				}
			}
		}
		catch (Exception ex) {
			Shared.showAlertDialog(context, context.getString(R.string.error_try_again));
		}
	}

	@Override
	public void OnDeviceDiscovered(Object device, Object scanRecord) {
		// Once this flag is set, later discoveries are ignored; initiateDeviceScan clears it at
		// the start of each scan.
		if (!mIHDDeviceFound) {
			readDeviceResponse(device, scanRecord);
		}
	}

	private void readDeviceResponse(Object device, Object scanRecord) {
		try {
			if (isForcedToStopScan)
				return;

			// A device that is not a BluetoothDevice throws here, and the catch only logs it.
			BluetoothDevice bleDevice = (BluetoothDevice) device;
			final String bleAddress = bleDevice.getAddress();

			// Example: address X is checked once and later sightings return here, while the stored
			// MAC is never added and so is checked every time.
			if (bleScanList.contains(bleAddress) && !bleAddress.equalsIgnoreCase(macId)) {
				return;
			}

			if (!bleAddress.equalsIgnoreCase(macId)) {
				bleScanList.add(bleAddress);
			}
			Timber.v("[Scan Result] : " + bleAddress + " |" + bleDevice.getName());

			// A new handler is made for each address, and its result reaches meterCrcCallback; the
			// last argument marks the stored MAC.
			BLECommunicationHandler commHandler = new BLECommunicationHandler(this);
			BLEScanResponseCallback bleScanResponse = new BLEScanResponseCallback();
			bleScanResponse.handler = commHandler;
			bleScanResponse.bleDevice = bleDevice;
			commHandler.getMeterCrcFromScanResponse(scanRecord, meterNo, bleScanResponse, meterCrcCallback, bleAddress.equalsIgnoreCase(macId));
		} catch (Exception ex) {
			Timber.e(ex);
		}
	}

	/**
	 * Built once and reused by later scans: BleScanner on API 21 and above, BleProviderLegacy
	 * below. If construction fails, the provider stays null and the runnable's StartScan call
	 * throws into its alert.
	 */
	private void assignBleProvider() {
		try {
			if (mBleProvider == null) {
				if (Build.VERSION.SDK_INT >= 21) {
					mBleProvider = new BleScanner(this, BluetoothCommunicationHelper.bluetoothAdapter);
				} else {
					mBleProvider = new BleProviderLegacy(this, BluetoothCommunicationHelper.bluetoothAdapter);
				}
			}
		} catch (Exception ex) {
			Timber.e(ex);
		}
	}

	/**
	 * Without a meter number, nothing is advertised and MeterNumberNotProvided is returned; any
	 * exception becomes Error. The advertiser is reused once created.
	 */
	private AdvertiseStatus startAdvertise(int mScanPeriod) {
		try {
			if (!Shared.isNullOrEmpty(meterNo)) {
				if (mBleAdvertiser == null) {
					mBleAdvertiser = new BleAdvertiser(BluetoothCommunicationHelper.bluetoothAdapter, this);
				}
				return mBleAdvertiser.startAdvertise(advertisingType, mScanPeriod, meterNo, bTCubeNo, bleKey, false);
			}
			return AdvertiseStatus.MeterNumberNotProvided;
		} catch (Exception ex) {
			return AdvertiseStatus.Error;
		}
	}

	/**
	 * The flag is set before stopping, so results still arriving are dropped and no not-in-range
	 * message is sent.
	 */
	public void forceStopScan() {
		isForcedToStopScan = true;
		stopScan();
	}

	/**
	 * Always stops advertising, but reports at most once per scan because mScanning is cleared
	 * before reporting.
	 */
	private void stopScan() {
		if (mBleAdvertiser != null)
			mBleAdvertiser.stopAdvertising();

		if (mScanning && mBleProvider != null) {
			mBleProvider.StopScan();
			mScanning = false;
			int alertMsg;

			// If priority device found
			if (availableDeviceList.size() > 0) {
				BluetoothDevice bleDevice = availableDeviceList.get(0).second;
				boolean isIHD = availableDeviceList.get(0).first;

				if (responseCallback != null) {
					// The reading-mode flag takes priority over a device that was also matched.
					if (mIsMeterInFullReadingOrWBRMode)
						responseCallback.OnNotify(context.getString(R.string.meter_in_other_reading_mode), false, false);
					else {
						responseCallback.OnNotify(context.getString(isIHD ? R.string.progress_authenticating_ble_IHD : R.string.progress_authenticating_ble_meter), true, false);

						// saving Last Connected Radio Device information into DB
						try {
							// Updates the stored record or creates one, so later init calls can
							// reuse this device's MAC for the same meter.
							MeterConnectionInfoTable meterInfo = AppController.GetLastConnectedMeterInformation();
							if (meterInfo == null)
								meterInfo = new MeterConnectionInfoTable();
							meterInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
							meterInfo.setCommunicationMode(Enums.CommunicationType.BLE.getValue());
							meterInfo.setDeviceMacID(bleDevice.getAddress());
							meterInfo.setDeviceName(bleDevice.getName());
							meterInfo.setMeterSerialNumber(meterNo);
							AppController.UpdateLastConnectedMeterInformation(meterInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}

						BLEScanResponse priorityDevice = new BLEScanResponse();
						priorityDevice.device = bleDevice;
						priorityDevice.isIHD = availableDeviceList.get(0).first;
						try {
							// Blocks the calling thread for 500 ms before the device is delivered.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						responseCallback.OnResponseReceived(priorityDevice);
					}
				}
			} else if (responseCallback != null) {
				Timber.v("ADVERTISE STATUS : %s", mAdvertiseStatus.toString());
				// The default is the gas message; Electricity switches to the generic one, Heat
				// and Gas keep it, and any other supply type returns without notifying. A null
				// supply type keeps the gas message.
				if (mAdvertiseStatus == AdvertiseStatus.NotSupported) {
					alertMsg = R.string.advertisement_not_supported_gas_meter;
					if (supplyType != null) {
						switch (supplyType) {
							case Electricity:
								alertMsg = R.string.advertisement_not_supported;
								break;
							case Heat:
							case Gas:
								break;
							default:
								return;
						}
					}
				} else if (mAdvertiseStatus == AdvertiseStatus.Error || mScanStatus == ScanStatus.Error) {
					alertMsg = R.string.restart_ble;
				} else if (mIsMeterInFullReadingOrWBRMode) {
					alertMsg = R.string.meter_in_other_reading_mode;
				} else {
					// A forced stop with no match sends nothing.
					if (isForcedToStopScan)
						return;

					alertMsg = R.string.ble_not_in_range;
					if (supplyType != null) {
						switch (supplyType) {
							case Electricity:
								break;
							case Heat:
							case Gas:
								// Heat and Gas get the gas-specific text only when
								// Common.IsCurrentHourBet7To10 returns true.
								if (Common.IsCurrentHourBet7To10())
									alertMsg = R.string.ble_not_in_range_gas;
								break;
							default:
								return;
						}
					}
				}
				responseCallback.OnNotify(context.getString(alertMsg), false, false);
			}
		}
	}

	/**
	 * Synchronized on this callback object, so results from separate handlers are handled one at a
	 * time. A match or a blocked reading mode ends the scan; any other result is ignored.
	 */
	private final IAnonymousCallback<Void, BLEScanResponseCallback> meterCrcCallback = new IAnonymousCallback<Void, BLEScanResponseCallback>() {
		@Override
		public synchronized Void execute(BLEScanResponseCallback response) {
			try {
				if (response != null && !isForcedToStopScan) {
					if (response.isMatch) {
						if (response.isIHD) {
							Timber.v("[IHD found]");
							availableDeviceList.add(new Pair<>(response.isIHD, response.bleDevice));
						} else {
							Timber.v("[Meter found]");
							availableDeviceList.add(new Pair<>(response.isIHD, response.bleDevice));
						}
						// Only the first match is reported; a later match is added to the list,
						// but mScanning is already false, so stopScan reports nothing more.
						stopScan();
					} else if (response.isMeterInFullReadingOrWBRMode) {
						mIsMeterInFullReadingOrWBRMode = true;
						Timber.v("[Meter found. But it is in full reading or WBR mode]");
						stopScan();
					}
				}
				return null;
			} catch (Exception ex) {
				Timber.e(ex);
			}
			return null;
		}
	};

	/**
	 * Writes the static field, so the value is seen by every instance; a null status throws while
	 * it is being logged.
	 */
	public void setAdvertiseStatus(AdvertiseStatus status) {
		Timber.v("setAdvertiseStatus called : %s", status.toString());
		mAdvertiseStatus = status;
	}

	public void setScanStatus(ScanStatus status) {
		Timber.v("setScanStatus called : %s", status.toString());
		mScanStatus = status;
	}
}
