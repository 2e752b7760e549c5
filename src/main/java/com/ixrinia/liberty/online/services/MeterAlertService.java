/*
 * A sticky foreground Android service that listens over Bluetooth LE for advertisements from a set
 * of meters and turns the event flags they carry into stored event records and user notifications.
 * onStartCommand posts the foreground notification and starts a Timer. On each run, the Timer task
 * merges queued meter numbers, makes sure Bluetooth is on, computes a CRC32 of each meter number,
 * advertises for meters that have an active event record, and starts a filtered scan. Scan
 * callbacks are posted to the main looper and go through processFoundMeter, which uses
 * getMeterCrcFromScanResponse and readIHDEventNotification to map an advertisement to a meter and
 * its events. The per-meter maps are static and are created only by the two-argument constructor,
 * which also sets the meter list, so they are shared across instances and threads. onDestroy
 * clears them and sends a restart broadcast unless the stop was flagged as intentional.
 */
package com.ixrinia.liberty.online.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.common.AESEncryptor;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.Extension;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.ble.advertiser.BleAdvertiser;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.BufferUtils;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.NotificationUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Per-meter state lives in static fields, so whatever the two-argument constructor stores is also
 * seen by the instance the system creates through the no-argument constructor.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class
MeterAlertService extends Service {

    /**
     * Meter numbers queued by modifyPendingMeterList; at the start of each timer run they are
     * moved into mMeterNoList under the class lock and the queue is emptied.
     */
    private static final List<String> meterNoListToBeIncluded = new ArrayList<>();
    /**
     * Active meter list, held by reference to the list passed to the constructor, so later adds
     * and removes here also change that caller's list; its size scales both the scan window and
     * the timer period.
     */
    private static List<String> mMeterNoList;
    /**
     * Events of interest decoded from each meter's latest advertisement; the whole map is emptied
     * on each timer run, so a meter only has an entry once a new frame has been decoded during
     * that run.
     */
    private static HashMap<String, List<Enums.Event>> mEventListMap;
    /**
     * Active event record per meter, reloaded from AppController on each timer run; its sequence
     * number decides whether a received frame is decoded again.
     */
    private static HashMap<String, MeterEventsTable> mLastMeterEventRecordMap;
    /**
     * One advertiser per meter, looked up again when its delayed advertising task fires, so a
     * replacement put here before then is the one used.
     */
    private static HashMap<String, BleAdvertiser> mBLEAdvertiserMap;
    /**
     * CRC32 of each meter number's ASCII bytes; the CRC found in an advertisement is matched
     * against these values to tell which meter sent it.
     */
    private static HashMap<String, Long> mRequiredCRCMap;
    /**
     * Reset to false for every meter at each timer run and set to true on a CRC match; once every
     * entry is true, the scan is stopped early.
     */
    private static HashMap<String, Boolean> mMeterFoundMap;
    // <MeterNumber, SequenceNumber>
    private static HashMap<String, Integer> mCurrentSequenceNoMap;
    /**
     * Scan window per meter; startScan multiplies it by the meter count, so 3 meters give a 60000
     * ms window.
     */
    private static final long SCAN_PERIOD = 20 * 1000;
    /**
     * Timer period per meter; startTimer multiplies it by the meter count, so 3 meters give a run
     * every 180000 ms.
     */
    private static final long TIMER_INTERVAL = 60 * 1000;
    /**
     * Each advertiser runs this long, and successive meters start this far apart, so their
     * advertising runs back to back.
     */
    private static final int ADVERTISE_PERIOD = 20 * 1000;
    /**
     * Bound to the looper of the thread that constructs the service; used only to post the delayed
     * stopScan.
     */
    private final Handler scanHandler = new Handler();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set while a timer run is in progress so that a run does not overlap the one before it; read
     * and written only under timerLocker.
     */
    private Boolean isTimerRunning = false;
    /**
     * Static flag cleared at the start of each timer run and set only when the meter list is
     * empty; onDestroy reads it to decide whether to broadcast a restart.
     */
    public static boolean isServiceStoppedIntentionally = false;

    /**
     * Refreshed from the logged-in session each time an encrypted frame needs a key.
     */
    private AppUserDTO mAppUserDTO;
    private ConsumerAppDTO mConsumerAppDto;
    /**
     * Created once in AssignBleScanner and then reused for every scan.
     */
    private ScanSettings settings = null;
    private BluetoothLeScanner mLEScanner = null;
    private BleAdvertiser mBleAdvertiser = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Addresses already handled during the current timer run; only the keys matter, since the
     * values are always null. It is cleared at each run so every device is processed again once.
     */
    private final HashMap<String, BluetoothDevice> mDeviceMap = new HashMap<>();
    private ArrayList<ScanFilter> filters;
    /**
     * Guards the clear done by the timer thread; processFoundMeter itself is synchronized on the
     * service instance.
     */
    private final Object mDeviceMapLocker = new Object();
    private final Object timerLocker = new Object();

    /**
     * Used when the system instantiates the service; it leaves the static state untouched.
     */
    public MeterAlertService() {
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Below API 26, builds a big-text notification and promotes the service to the foreground with
     * ID 1; the channel ID passed to the builder is ignored at these API levels.
     */
    private void startDeltaForegroundService() {
        Timber.v("Beacon service-Start foreground service.");
        int iconResourceId = R.drawable.notification_icon;
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.ic_about);
        // Wraps an empty Intent with no flags; it is used as the full-screen intent of the
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "securemeters.com.sumoapp");

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle("Ixrinia Liberty is running a foreground service");
        bigText.bigText("This service listens for the meter alert(s). It can be switched off from 'My connections' section inside the app.");

        mBuilder.setStyle(bigText);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(iconResourceId);
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setFullScreenIntent(pendingIntent, true);
        Notification mNotification = mBuilder.build();

        // Running in the foreground keeps the system from treating the scanning service as an idle
        // background service.
        startForeground(1, mNotification);
    }

    /**
     * From API 26, a notification must be posted to an existing channel, so the channel is created
     * first with IMPORTANCE_NONE; the ongoing notification is then shown with ID 2.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startDeltaForegroundServiceNew() {
        String notificationChannelId = "securemeters.com.sumoapp";
        String channelName = "Ixrinia Background Service";
        NotificationChannel channel = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        Notification notification = notificationBuilder.setOngoing(true)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle("Ixrinia App is running in background")
            .setContentText("This service listens for the meter alert(s). It can be switched off from 'My connections' section inside the app.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build();
        startForeground(2, notification);
    }

    /**
     * Teardown order: cancel the timer so no new run starts, stop the scan, stop every advertiser,
     * then empty the per-meter maps. The meter list and the pending queue are kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.v("Beacon service-stopped!");
        stopTimerTask();
        stopScan();
        stopAdvertise(null, true);
        if (mEventListMap != null) {
            mEventListMap.clear();
        }
        if (mLastMeterEventRecordMap != null) {
            mLastMeterEventRecordMap.clear();
        }
        if (mBLEAdvertiserMap != null) {
            mBLEAdvertiserMap.clear();
        }
        if (mRequiredCRCMap != null) {
            mRequiredCRCMap.clear();
        }
        if (mMeterFoundMap != null) {
            mMeterFoundMap.clear();
        }
        if (mCurrentSequenceNoMap != null) {
            mCurrentSequenceNoMap.clear();
        }
        // Only an unflagged stop sends the "RestartMeterAlertService" broadcast; whatever receives
        // it is outside this service.
        if (!isServiceStoppedIntentionally) {
            Timber.v("Beacon service-stopped un-intentionally");
            Intent broadcastIntent = new Intent("RestartMeterAlertService");
            try {
                sendBroadcast(broadcastIntent);
            } catch (Exception ex) {
                Timber.e(ex);
            }
        } else {
            Timber.v("Beacon service-stopped intentionally");
        }
    }

    /**
     * Each start request posts the foreground notification again and restarts the timer, and
     * startTimer cancels any earlier timer first. START_STICKY asks the system to recreate the
     * service after it has been killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Timber.v("Beacon service-onStartCommand");
        if (Build.VERSION.SDK_INT >= 26) {
            this.startDeltaForegroundServiceNew();
        } else {
            this.startDeltaForegroundService();
        }
        this.startTimer();
        return START_STICKY;
    }


    /**
     * Rejects a null or empty list with IllegalArgumentException. Otherwise it stores the list and
     * replaces every static map with a new empty one, which affects all instances.
     */
    public MeterAlertService(Context applicationContext, List<String> meterNosList) {
        if (meterNosList == null || meterNosList.isEmpty()) {
            throw new IllegalArgumentException();
        }

        Timber.v("Beacon service-created");
        mMeterNoList = meterNosList;
        mEventListMap = new HashMap<>();
        mLastMeterEventRecordMap = new HashMap<>();
        mBLEAdvertiserMap = new HashMap<>();
        mRequiredCRCMap = new HashMap<>();
        mMeterFoundMap = new HashMap<>();
        mCurrentSequenceNoMap = new HashMap<>();
    }

    /**
     * Returns the live static list, not a copy, so callers see and share later changes.
     */
    public static List<String> getMeterNumberList() {
        return mMeterNoList;
    }

    public static synchronized void modifyPendingMeterList(String meterNumber, boolean todo) {
        if (todo) {
            if (!Shared.isNullOrEmpty(meterNumber)) {
                if (!meterNoListToBeIncluded.contains(meterNumber)) {
                    if (mMeterNoList != null) {
                        if (!mMeterNoList.contains(meterNumber)) {
                            meterNoListToBeIncluded.add(meterNumber);
                        }
                    }
                }
            }
        } else {
            meterNoListToBeIncluded.remove(meterNumber);
        }
    }

    /**
     * Schedules each meter's advertising on its own Timer, delayed by index times
     * ADVERTISE_PERIOD. With 3 meters they start at 0, 20000 and 40000 ms, each running 20000 ms,
     * so one meter advertises at a time.
     */
    private void startAdvertise(final List<String> macIdList) {
        if (macIdList != null && macIdList.size() > 0) {
            // The loop counts from 1, and time = i - 1 serves both as the zero-based list index
            // and as the delay multiplier.
            for (int i = 1; i <= macIdList.size(); i++) {
                int time = i - 1;
                final String meterNumber = macIdList.get(time);
                if (mBLEAdvertiserMap.get(meterNumber) == null) {
                    mBLEAdvertiserMap.put(meterNumber, new BleAdvertiser(mBluetoothAdapter));
                }
                Timer advertisingTimer = new Timer();
                advertisingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BleAdvertiser advertiser = mBLEAdvertiserMap.get(meterNumber);
                        if (advertiser != null) {
                            advertiser.startAdvertise(AdvertisingType.IHD, ADVERTISE_PERIOD, meterNumber, "", "", true);
                        }
                    }
                }, time * ADVERTISE_PERIOD);
            }
        }
    }


    private void stopAdvertise(String meterNumber, boolean todo) {
        if (todo) {
            if (mBLEAdvertiserMap != null) {
                for (HashMap.Entry<String, BleAdvertiser> entry : mBLEAdvertiserMap.entrySet()) {
                    if (entry.getValue() != null) {
                        String key = entry.getKey();
                        mBLEAdvertiserMap.get(key).stopAdvertising();
                    }
                }
            }
        } else {
            if (mBLEAdvertiserMap != null && mBLEAdvertiserMap.get(meterNumber) != null) {
                mBLEAdvertiserMap.get(meterNumber).stopAdvertising();
            }
        }
    }

    /**
     * The scanner and the low-power, aggressive-match settings are created once. Filters are
     * rebuilt on every call: one device-address filter per MAC, added only when the lookup returns
     * exactly one MAC per meter number, otherwise the filter list stays empty. mBluetoothAdapter
     * must already be set, which the timer run does before it calls startScan.
     */
    private void AssignBleScanner(List<String> meterNoList) {
        if (mLEScanner == null) {
            mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }

        if (settings == null) {
            settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .build();
        }

        filters = new ArrayList<ScanFilter>();
        List<String> macIdList = Shared.GetMacIdListByMeterNumber(meterNoList);
        if (meterNoList != null && macIdList != null && macIdList.size() == meterNoList.size()) {
            for (String macId : macIdList) {
                ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(macId).build();
                filters.add(filter);
            }
        }
    }

    /**
     * Schedules stopScan after SCAN_PERIOD times the meter count (2 meters give 40000 ms) before
     * it tries to start. The stop is therefore posted even when the scan is not started because
     * the adapter is off.
     */
    private void startScan() {
        int listSize = 0;
        if (mMeterNoList != null) {
            listSize = mMeterNoList.size();
        }
        AssignBleScanner(mMeterNoList);
        scanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, SCAN_PERIOD * listSize);
        if (mLEScanner != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mLEScanner.startScan(filters, settings, mScanCallback);
        }
    }

    /**
     * Stops only while the adapter is present and enabled; otherwise the call is skipped.
     */
    private void stopScan() {
        if (mLEScanner != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mLEScanner.stopScan(mScanCallback);
        }
    }

    /**
     * Runs on the main thread, because the scan callbacks post here. A device address is recorded
     * before its record is parsed, so any later results from that device in the same timer run are
     * ignored even when parsing found no meter. On a match, it stops that meter's advertising and
     * stops the scan once every meter is found. With a user logged in, it stores the events and
     * notifies; with no user, it stops the service without setting the intentional flag, so
     * onDestroy broadcasts a restart.
     */
    private synchronized void processFoundMeter(Object result, Object scanRecord) {
        if (result != null) {
            BluetoothDevice device = (BluetoothDevice) result;
            if (mDeviceMap.containsKey(device.getAddress())) {
                return;
            }
            mDeviceMap.put(device.getAddress(), null);
            InternalScanResponse meterData = getMeterCrcFromScanResponse(scanRecord);
            if (meterData != null && meterData.found) {
                stopAdvertise(meterData.meterNumber, false);
                boolean allMetersFound = true;
                for (HashMap.Entry<String, Boolean> entry : mMeterFoundMap.entrySet()) {
                    if (!entry.getValue()) {
                        allMetersFound = false;
                        break;
                    }
                }
                if (allMetersFound) {
                    Timber.v("Beacon : All meter found");
                    stopScan();
                }
                AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
                if (appUserDTO != null) {
                    Date detectedAt = Utils.getDate();
                    // Requires a non-empty decoded event list and a stored sequence number. A
                    // meter whose frame was not decoded this run (for example, an unchanged
                    // sequence number) or whose frame held no events of interest is neither stored
                    // nor notified.
                    if (mEventListMap.get(meterData.meterNumber) != null
                        && mEventListMap.get(meterData.meterNumber).size() > 0 && mCurrentSequenceNoMap != null
                        && !Shared.isNullOrEmpty(meterData.meterNumber)
                        && mCurrentSequenceNoMap.get(meterData.meterNumber) != null) {
                        AppController.InsertUpdateMeterEventRecord(meterData.meterNumber, mCurrentSequenceNoMap.get(meterData.meterNumber), mEventListMap.get(meterData.meterNumber), detectedAt, true);
                        // A registration ID of zero or below removes the meter from the active
                        // list, so later timer runs no longer scan or advertise for it.
                        long appRequestId = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(meterData.meterNumber);
                        if (appRequestId > 0) {
                            // More than 15 events give a count-only message such as "17 event(s)
                            // found"; otherwise the message lists each event numbered from 1, one
                            // per line.
                            if (mEventListMap.get(meterData.meterNumber).size() > 15) {
                                handleDataMessage(meterData.meterNumber, mEventListMap.get(meterData.meterNumber).size() + " event(s) found", detectedAt, appRequestId, true);
                            } else {
                                StringBuilder messageBuilder = new StringBuilder();
                                messageBuilder.append("Present event(s) in your meter : ");
                                messageBuilder.append(System.getProperty("line.separator"));
                                int eventNumber = 1;
                                for (Enums.Event eventType : mEventListMap.get(meterData.meterNumber)) {
                                    messageBuilder.append(eventNumber);
                                    messageBuilder.append(". ");
                                    messageBuilder.append(eventType.toString());
                                    messageBuilder.append(System.getProperty("line.separator"));
                                    eventNumber++;
                                }
                                handleDataMessage(meterData.meterNumber, messageBuilder.toString(), detectedAt, appRequestId, true);
                            }
                        } else {
                            removeMeterFromMeterList(meterData.meterNumber);
                        }
                    }
                } else {
                    stopSelf();
                }
            }
        }
    }

    /**
     * Takes the class lock, the same one used by the timer run's copy and by the queue merge. A
     * null list, or a list that rejects removal, only logs the exception.
     */
    private void removeMeterFromMeterList(String meterNumber) {
        try {
            synchronized (MeterAlertService.class) {
                if (mMeterNoList.contains(meterNumber)) {
                    Timber.v("Beacon : Removing meter from list : %s", meterNumber);
                    mMeterNoList.remove(meterNumber);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Walks the advertising data as length-prefixed structures: at index i, content[i] is the
     * length and content[i+1] the type. A type of 0 ends the walk, and any other type except 0xFF
     * is skipped by length + 1. Only the first 0xFF (manufacturer-specific) block is parsed. If
     * that block's length byte is at index m, the sequence number is in the low nibble of m+4, the
     * little-endian CRC is in m+5..m+8, the status word is in m+9..m+10 with bit 15 marking
     * encryption, and the payload starts at m+11.
     */
    private InternalScanResponse getMeterCrcFromScanResponse(Object result) {
        InternalScanResponse scanResponse = null;
        try {
            if (result instanceof ScanRecord) {
                ScanRecord mScanRecord = (ScanRecord) result;
                byte[] content = mScanRecord.getBytes();
                if (content != null) {
                    boolean keepLooking = true;
                    for (int i = 0; i < content.length - 1 && keepLooking; ) {
                        if (content[i + 1] == (byte) 0xFF) {
                            i = i + 2 + 1 + 1;
                            int currentSequenceNo = (content[i] & 0xff) & 0x0F;
                            i = i + 1;
                            byte[] crcBuffer = new byte[4];
                            System.arraycopy(content, i, crcBuffer, 0, 4);
                            long crc = BufferUtils.ReadUInt32_LE(crcBuffer, 0);
                            i = i + 4;
                            byte[] statusFlag = new byte[2];
                            System.arraycopy(content, i, statusFlag, 0, 2);
                            boolean encryptedFrame = false;
                            if ((BufferUtils.ReadUInt16_LE(statusFlag, 0) & 0x8000L) == 0x8000L) {
                                encryptedFrame = true;
                            }
                            // Only one byte is added here, but offset = i + 1 below, so the
                            // payload still starts right after both status bytes.
                            i = i + 1;
                            boolean crcMatchFound = false;
                            // The first stored CRC equal to the received one decides the meter;
                            // without a match no response object is created, and null is returned.
                            for (HashMap.Entry<String, Long> entry : mRequiredCRCMap.entrySet()) {
                                if (crc == entry.getValue()) {
                                    crcMatchFound = true;
                                    scanResponse = new InternalScanResponse();
                                    scanResponse.meterNumber = entry.getKey();
                                    scanResponse.found = true;
                                    mMeterFoundMap.put(scanResponse.meterNumber, true);
                                    break;
                                }
                            }
                            if (crcMatchFound) {
                                // The sequence number is recorded on every match, even when the
                                // payload is not decoded again below.
                                mCurrentSequenceNoMap.put(scanResponse.meterNumber, currentSequenceNo);
                                byte[] events_frame = null;
                                int length = 0;
                                int offset = i + 1;
                                if (encryptedFrame) {
                                    mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
                                    if (mAppUserDTO != null) {
                                        mConsumerAppDto = mAppUserDTO.getSpecificConsumerSession(mAppUserDTO.getAppRegistrationIdByMeterNumber(scanResponse.meterNumber));
                                        // The key comes from the session of the meter that
                                        // matched. If no plain key is stored, it is fetched by
                                        // app request ID.
                                        String bleKey = Shared.getPlainBleKey(SumoProgram.getContext(), mConsumerAppDto.appRequestId, mConsumerAppDto.encryptedBleKey);
                                        if (Shared.isNullOrEmpty(bleKey)) {
                                            bleKey = AppController.GetEncryptedBleKeyByAppRequestId(mConsumerAppDto.appRequestId, BaseSessionActivity.getAppUserType());
                                        }
                                        if (!Shared.isNullOrEmpty(bleKey)) {
                                            // The key is held as a hex string; exactly 16 bytes
                                            // starting at offset are decrypted as one block.
                                            byte[] key = HexUtils.hexStringToByteArray(bleKey);
                                            AESEncryptor aesEncryptor = new AESEncryptor(key);
                                            byte[] cipherText = Extension.SubArray(content, offset, 16);
                                            events_frame = aesEncryptor.Decrypt(cipherText);
                                        }
                                    }
                                } else {
                                    // Plain frames carry their own length byte, followed by that
                                    // many payload bytes.
                                    length = content[offset];
                                    events_frame = new byte[length];
                                    System.arraycopy(content, offset + 1, events_frame, 0, length);
                                }

                                if (mLastMeterEventRecordMap.get(scanResponse.meterNumber) != null) {
                                    Timber.v("Beacon for meter : " + scanResponse.meterNumber + " : Previous Sequence : " + mLastMeterEventRecordMap.get(scanResponse.meterNumber).getSequenceNumber() + " Current Sequence : " + currentSequenceNo);
                                }

                                // When the sequence number equals that of the stored active
                                // record, nothing is put here. Because the timer run emptied
                                // mEventListMap, the meter then has no entry, and
                                // processFoundMeter neither stores nor notifies.
                                if (mLastMeterEventRecordMap.get(scanResponse.meterNumber) == null || mLastMeterEventRecordMap.get(scanResponse.meterNumber).getSequenceNumber() != currentSequenceNo) {
                                    mEventListMap.put(scanResponse.meterNumber, readIHDEventNotification(events_frame, scanResponse.meterNumber, encryptedFrame));
                                }
                            }
                            // only the first manufacturer data block is evaluated
                            keepLooking = false;
                        } else if (content[i + 1] == 0) {
                            keepLooking = false;
                        } else {
                            i = i + (content[i] & 0xFF) + 1;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return scanResponse;
    }

    /**
     * Decodes only when data[1] is 0x01. It reads 8 bytes (64 event bits) starting at index 3 for
     * decrypted frames or index 2 for plain ones; bit j of byte k is event number k*8+j, lowest
     * bit first. For example, first bytes 0x05, 0x80 give events 0, 2 and 15. Numbers above
     * Reserved's value become Reserved, and only the listed cases are kept. If no bit is set,
     * events are cleared and null is returned; if bits are set but none is of interest, events are
     * cleared and an empty list is returned. Null data, or a data[1] other than 0x01, returns null
     * without clearing.
     */
    private List<Enums.Event> readIHDEventNotification(byte[] data, String meterNumber, boolean isEncrypted) {
        if (data != null) {
            Timber.v("Beacon : Sequence Number : " + String.valueOf(mCurrentSequenceNoMap.get(meterNumber)) + " : Meter No : " + meterNumber);
            List<Enums.Event> eventsOfInterestList = new ArrayList<Enums.Event>();
            List<Integer> listOfBits = new ArrayList<>();
            if (data[1] == 0x01) {
                int length = 8;
                int offset = isEncrypted ? 3 : 2;
                byte[] event_bit_array = new byte[length];
                System.arraycopy(data, offset, event_bit_array, 0, length);
                int pos = 0;
                for (int i = 0; i < event_bit_array.length; i++) {
                    byte oneByte = event_bit_array[i];
                    for (int j = 0; j < 8; j++) {
                        if ((oneByte & (1 << j)) != 0) {
                            listOfBits.add(pos);
                        }
                        pos++;
                    }
                }

                if (listOfBits.size() > 0) {
                    for (Integer eventNo : listOfBits) {
                        Enums.Event event = (eventNo <= Enums.Event.Reserved.getValue()) ? Enums.Event.valueOf(eventNo) : Enums.Event.Reserved;
                        switch (event) {
                            case Voltage_Missing:
                            case Invalid_Voltage:
                            case Low_Power_Factor:
                            case Balance_Nil:
                            case Reconnect:
                            case ARM:
                            case Abnormal_Event:
                            case Magnet_Interference:
                            case Switch_Fail:
                            case Switch_Weld:
                            case Cover_Open:
                            case Low_Voltage_on_any_phase:
                            case High_Voltage__on_any_phase:
                            case Neutral_Disturb_on_any_phase:
                            case Current_Reverse_on_any_phase:
                            case Earth_Load_on_any_phase:
                            case High_Current_on_any_phase:
                            case High_Load_on_any_phase:
                            case Over_Current_on_any_phase:
                            case Over_load_on_any_phase:
                            case Balance_Low:
                            case Balance_Emergency:
                            case Auxiliary_Over_Load_on_any_phase:
                            case Auxiliary_High_Load:
                            case Days_Left:
                            case Auxiliary_Supply_On:
                                eventsOfInterestList.add(event);
                                break;
                            default:
                                break;
                        }
                    }
                    if (eventsOfInterestList.size() == 0) {
                        Timber.v("Beacon : Clearing events for meter : %s", meterNumber);
                        AppController.ClearEvents(meterNumber);
                    }
                    return eventsOfInterestList;
                } else {
                    Timber.v("Beacon : Clearing events for meter : %s", meterNumber);
                    AppController.ClearEvents(meterNumber);
                }
            }
        }
        return null;
    }


    /**
     * Cancels any earlier timer, then schedules the first run after 3000 ms and repeats every
     * TIMER_INTERVAL times the meter count at scheduling time. For example, 2 meters give 120000
     * ms, and a null or empty list gives 60000 ms. Meters added later do not change the period
     * until the timer is restarted.
     */
    private void startTimer() {
        stopTimerTask();
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        // the interval grows with the number of meters
        long length = TIMER_INTERVAL;
        // The size is read once here, so later list changes do not alter the period that is
        // scheduled below.
        int macCount = 0;
        if (mMeterNoList != null && mMeterNoList.size() > 0) {
            macCount = mMeterNoList.size();
            length = length * macCount;
            Timber.v("TIMER INTERVAL in ms: %s", length);
        }
        timer.schedule(timerTask, 3000, length);
    }

    /**
     * The task skips a run while a previous one is still active; the flag is cleared in finally,
     * so an exception does not block later runs.
     */
    private void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            @SuppressLint("WrongConstant")
            public void run() {
                synchronized (timerLocker) {
                    if (isTimerRunning) {
                        return;
                    }
                }
                synchronized (timerLocker) {
                    isTimerRunning = true;
                }
                try {
                    // Cleared on every run, so an unexpected stop after this point leads onDestroy
                    // to broadcast a restart.
                    isServiceStoppedIntentionally = false;
                    StringBuilder sb = new StringBuilder();
                    if (mMeterNoList != null) {
                        List<String> newMeterList = null;
                        // Queued meters are appended to the active list under the class lock;
                        // modifyPendingMeterList also takes that lock and re-enters it on the same
                        // thread.
                        synchronized (MeterAlertService.class) {
                            newMeterList = meterNoListToBeIncluded;
                            if (newMeterList != null && newMeterList.size() > 0) {
                                // iterate over a copy, modifyPendingMeterList removes from the pending list
                                for (String meterNo : new ArrayList<>(newMeterList)) {
                                    mMeterNoList.add(meterNo);
                                    modifyPendingMeterList(meterNo, false);
                                }
                                newMeterList.clear();
                            }
                            for (String meterNumber : mMeterNoList) {
                                sb.append(" :").append(meterNumber);
                            }
                        }
                        Timber.v("Beacon service : Task started!%s", sb.toString());
                    } else {
                        Timber.v("Beacon service : Task started!");
                    }
                    // Emptied so that each device can be processed again once during this run.
                    synchronized (mDeviceMapLocker) {
                        mDeviceMap.clear();
                    }

                    // The adapter is fetched lazily. When Bluetooth is off, it is switched on and
                    // AppSwitchedOnBluetooth is set; onScanFailed reads that flag to decide
                    // whether to switch Bluetooth off again.
                    if (mBluetoothAdapter == null) {
                        mBluetoothAdapter = ((BluetoothManager) Objects.requireNonNull(getSystemService(Context.BLUETOOTH_SERVICE))).getAdapter();
                    }
                    if (!mBluetoothAdapter.isEnabled()) {
                        SumoProgram.AppSwitchedOnBluetooth = true;
                        mBluetoothAdapter.enable();
                    }

                    if (mMeterNoList != null && mMeterNoList.size() > 0) {
                        List<String> newMeterList = new ArrayList<>();
                        List<String> meterNoListCopy;
                        synchronized (MeterAlertService.class) {
                            meterNoListCopy = new ArrayList<>(mMeterNoList);
                        }
                        // Works on a copy so that removals made from the main thread do not
                        // disturb the loop. Clearing mEventListMap on each pass leaves it empty
                        // when the scan starts.
                        for (String meterNumber : meterNoListCopy) {
                            mEventListMap.clear();
                            mMeterFoundMap.put(meterNumber, false);
                            mRequiredCRCMap.put(meterNumber, CrcUtils.Crc32(HexUtils.asciiStringToByteArray(meterNumber)));
                            MeterEventsTable meterEventsTable = AppController.GetActiveMeterEvents(meterNumber);
                            mLastMeterEventRecordMap.put(meterNumber, meterEventsTable);
                            // Only meters with an active event record advertise, but the scan
                            // still covers every meter in the list.
                            if (meterEventsTable != null) {
                                mBLEAdvertiserMap.put(meterNumber, new BleAdvertiser(mBluetoothAdapter));
                                newMeterList.add(meterNumber);
                            } else {
                                Timber.v("Beacon service intentionally not advertising for meter : %s", meterNumber);
                            }
                        }
                        startAdvertise(newMeterList);
                        startScan();
                    } else {
                        // An empty list flags the stop as intentional, so onDestroy does not
                        // broadcast a restart.
                        isServiceStoppedIntentionally = true;
                        stopSelf();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    synchronized (timerLocker) {
                        isTimerRunning = false;
                    }
                }
            }
        };
    }

    /**
     * Cancelling prevents further runs; a run already in progress completes.
     */
    private void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Uses the cached adapter or, when there is none, the default adapter; exceptions are printed
     * and not rethrown.
     */
    private void disablePhoneBluetooth() {
        try {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.disable();
            } else {
                BluetoothAdapter.getDefaultAdapter().disable();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses a fixed title and ID 0, and passes isDeltaMessage as false, so the message is only
     * shown and never saved.
     */
    private void displayPushNotificationForScanFailure(String message) {
        try {
            long id = 0;
            handleDataMessage("Ixrinia Liberty", message, Utils.getDate(), id, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Results are posted to the main looper so that processFoundMeter runs on the main thread and
     * not on the scanner's callback thread.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    processFoundMeter(result.getDevice(), result.getScanRecord());
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (ScanResult sr : results) {
                        processFoundMeter(sr.getDevice(), sr.getScanRecord());
                    }
                }
            });
        }

        // Only SCAN_FAILED_APPLICATION_REGISTRATION_FAILED produces a user notification; the other
        // codes are only logged.
        @Override
        public void onScanFailed(int errorCode) {
            try {
                if (errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                    Timber.v("Beacon service : SCAN_FAILED_ALREADY_STARTED");
                } else if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    Timber.v("Beacon service : SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
                    String manufacturer = Build.MANUFACTURER;
                    Timber.v("Manufacturer name : %s", manufacturer);
                    // A case-insensitive match on one manufacturer name selects a message about
                    // battery settings; every other device gets the generic message.
                    if (!Shared.isNullOrEmpty(manufacturer) && manufacturer.toLowerCase().contains("xiaomi")) {
                        displayPushNotificationForScanFailure("App is unable to listen for meter alerts in background mode. Kindly enable 'No restrictions' for this app under 'Battery saver' or 'Battery and Performance' menu in phone's app settings");
                    } else {
                        displayPushNotificationForScanFailure("App is unable to listen for meter alerts in background mode. Kindly tap on this message to refresh the service.");
                    }
                } else if (errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR) {
                    Timber.v("Beacon service : SCAN_FAILED_INTERNAL_ERROR");
                } else if (errorCode == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED) {
                    Timber.v("Beacon service : SCAN_FAILED_FEATURE_UNSUPPORTED");
                } else {
                    Timber.v("Beacon service : scan failed error code : %d", errorCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A scan failure ends with Bluetooth disabled only when the app switched it on. The
            // next timer run enables it again.
            if (SumoProgram.AppSwitchedOnBluetooth) {
                disablePhoneBluetooth();
            }
        }
    };

    /**
     * Does nothing once the timer is null, that is after stopTimerTask has run, so no
     * notifications follow teardown. A null or one-character title is replaced. Only delta
     * messages are saved through Shared, with the title passed twice. The dashboard intent carries
     * the message under the "message" extra.
     */
    private void handleDataMessage(String title, String message, Date pushDate, long appRequestId, boolean isDeltaMessage) {
        try {
            if (this.timer != null) {
                if (title == null || title.length() <= 1) {
                    // fall back to a default title
                    title = "Beacon Service";
                }
                if (isDeltaMessage) {
                    Shared.saveDataPartOfPushNotification(title, message, pushDate, appRequestId, title);
                }
                Intent intent = new Intent(getApplicationContext(), OnlineConsumerDashboardActivity.class);
                intent.putExtra("message", message);
                showNotificationMessage(getApplicationContext(), title, message, pushDate, intent, appRequestId);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context;
     * FLAG_ACTIVITY_CLEAR_TASK replaces any existing task of the dashboard.
     */
    private void showNotificationMessage(Context context, String title, String message, Date push_notification_date_date, Intent intent, long appRequestId) {
        NotificationUtils notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, push_notification_date_date, intent, appRequestId);
    }

    /**
     * Created only on a CRC match and then marked found, so a non-null response always has found
     * set to true.
     */
    private class InternalScanResponse {
        String meterNumber;
        boolean found;

        public InternalScanResponse() {
        }
    }


}
