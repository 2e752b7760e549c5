package com.gartenix.liberty.online.Shared;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.JSFProtocol;
import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CommunicationInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CurrentTask;
import com.gartenix.liberty.online.Comms.Protocol.Pact.PacketInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ProcessMeterData;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Set;

public class Common {

    public  ProgressDialog mProgressDlg;
    public  static BluetoothAdapter bluetoothAdapter;
    public  static BluetoothSocket bluetoothSocket;
    public  static BluetoothDevice bluetoothDevice;
    private boolean auxABCSupported;
    private String finalCode, ABCCode, DG_FinalCode;
    private boolean isForMain;
    public Context globalContext;
    private String meterAccountBalance = "", bluetoothDeviceAddr = "";
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    private IxriniaReissueTable reissueTable;
    private IxriniaRechargeInfoTable rechargeInfoTableItem;
    private static boolean appSwitchedOnBluetooth;
    Encryption encryption;
    IxriniaCustomerInfoTable customerInfoTable;
    /**
     * Created once, with the looper of the thread that loads this class; worker threads post their
     * result runnables here so those runnables run on that thread.
     */
    static final Handler mainHandler = new Handler();
    private Bitmap bitmap;
    private int toDoFlag;
    private MeterCommunication meterCommunication;
    FileOperation fileOperation;

    final Runnable appLaunchRunnable;

    final Runnable accountBalanceCallback;


    /**
     * Fetches the logo on a background thread. An empty URL skips the download, and a failed
     * download is only logged, so bitmap keeps its previous value. downloadLogoCallback is posted
     * in every case.
     */
    public  void downloadUtilityLogo(final String imgURL) {
        Thread downloadLogoThread = new Thread() {
            public void run() {
                try {
                    if (!imgURL.equals("")) {
                        URL url = new URL(imgURL);
                        InputStream in;
                        in = url.openStream();
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(downloadLogoCallback);
            }
        };
        downloadLogoThread.start();
    }

    private final Runnable downloadLogoCallback;

    /**
     * Reads the ABC code from the meter on a worker thread. isForMain selects the main or
     * auxiliary request. The result goes to getABCResult for main and getDGABCResult otherwise.
     * With ConnectDevice, mProgressDlg must already exist, as makeConnection creates it.
     */
    public  void getABC(Context context, int toDoFlagInfo, boolean isForMain) {
        toDoFlag = toDoFlagInfo;
        globalContext = context;
        if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingABC));
            mProgressDlg.show();
        }
        MeterCommunication.brokenPipe = false;
        this.isForMain = isForMain;
        Thread getTokenCreditThread = new Thread() {
            public void run() {
                try {
                    String commandABC;
                    String dataFrame;
                    MeterCommunication.clearBuffer();
                    // Each request string is paired with the data frame prefix expected in its
                    // reply, so the two must be changed together.
                    if (isForMain) {
                        dataFrame = "C84";
                        commandABC = "E5FF40CD0D";
                    } else {
                        dataFrame = "C88";
                        commandABC = "E5FF80CD0D";
                    }
                    CommunicationInfo commInfo = new CommunicationInfo();
                    int maxNumOfABCRetries = 3;
                    int packetRemaining = -1;
                    int lastPacket = 0;
                    // Allows up to 3 attempts. Reading stops early once the count of verified
                    // packets equals the expected total. packetRemaining starts at -1 so the first
                    // pass always runs.
                    while (maxNumOfABCRetries > 0 && !commInfo.isValidResponseReceived && packetRemaining != lastPacket) {
                        // ABCCode and lastPacket are reset on every attempt, so a partial read is
                        // never joined to the next attempt.
                        ABCCode = "";
                        MeterCommunication.sendMessage(bluetoothSocket, commandABC, 200);
                        ProcessMeterData process = new ProcessMeterData();
                        PacketInfo packet = new PacketInfo();
                        packet.dataFrame = dataFrame;
                        boolean firstTimeCmd = true;
                        int crc16Res = 0;
                        lastPacket = 0;
                        do {
                            commInfo = process.getValidResponse(new PacketInfo[]{packet}, false);
                            if (commInfo.isValidResponseReceived) {
                                // The CRC is chained: each packet's first 14 characters are
                                // checksummed with the previous packet's result as the seed. Only
                                // the low byte is sent in characters 14-16. For example, 0x1A2B
                                // gives "1A2B", and "2B" is compared.
                                int crc16Obtained = Common.GenerateChecksumCRC16(commInfo.dataFrame.substring(0, 14), crc16Res);
                                crc16Res = crc16Obtained;
                                String crc16HexObtained = String.format("%04X", crc16Obtained & 0xffff);
                                String crcStrObtained = crc16HexObtained.substring(2, 4);
                                if (crcStrObtained.equals(commInfo.dataFrame.substring(14, 16))) {
                                    // The acknowledgement carries the full 4-digit CRC, not just
                                    // the byte that was compared.
                                    String cmdE5 = JSFProtocol.generateE5Packet(crc16HexObtained);
                                    // Each verified packet adds 10 hex characters (positions 4-14)
                                    // to ABCCode.
                                    ABCCode = String.format("%s%s", ABCCode, commInfo.dataFrame.substring(4, 14));
                                    MeterCommunication.clearBuffer();
                                    MeterCommunication.sendMessage(bluetoothSocket, cmdE5, 200);
                                    lastPacket++;
                                    if (firstTimeCmd) {
                                        if (!isForMain)
                                            auxABCSupported = true;
                                        // The first verified packet fixes the expected total. If
                                        // it reports 2 packets remaining, 3 are expected.
                                        packetRemaining = commInfo.numberOfPacketRemaining + 1;
                                        firstTimeCmd = false;
                                    } else
                                        firstTimeCmd = false;
                                }
                            }
                        } while (commInfo.numberOfPacketRemaining > 0);
                        maxNumOfABCRetries--;
                    }
                    // Only a complete read is used. A complete read of all zeros is reported the
                    // same way as an incomplete one.
                    if (packetRemaining == lastPacket) {
                        if (ABCCode.trim().matches("[0]+"))
                            finalCode = "No ABC generated for this month.";
                        else
                            finalCode = Common.ReverseByteWise(ABCCode);
                    } else
                        finalCode = "No ABC generated for this month.";

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isForMain)
                    mainHandler.post(getABCResult);
                else {
                    // The support flag is written only while it is still NO_RESULT, so an earlier
                    // decision is never overwritten. auxABCSupported becomes true only after a
                    // verified auxiliary packet.
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    if (customerInfoTable.getIsDGSupport() == Enumerators.DgSupport.NO_RESULT.getValue()) {
                        Enumerators.DgSupport isDGSupport;
                        if (auxABCSupported)
                            isDGSupport = Enumerators.DgSupport.SUPPORTED;
                        else
                            isDGSupport = Enumerators.DgSupport.NOT_SUPPORTED;
                        customerInfoTable.setIsDGSupport(isDGSupport.getValue());
                        DBHelper.SaveCustomerInfo(customerInfoTable);
                    }
                    DG_FinalCode = finalCode;
                    mainHandler.post(getDGABCResult);
                }
            }
        };
        getTokenCreditThread.start();
    }

    private final Runnable getABCResult;

    private final Runnable getDGABCResult;

    /**
     * Reads the balance with a single-packet request and posts accountBalanceCallback even on
     * failure, in which case meterAccountBalance stays "".
     */
    public  void getAccountBalance(Context context, int toDoFlagInfo) {
        toDoFlag = toDoFlagInfo;
        globalContext = context;
        MeterCommunication.brokenPipe = false;
        if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingBalance));

            mProgressDlg.show();
        }
        meterAccountBalance = "";
        Thread getTokenCreditThread = new Thread() {
            public void run() {
                try {
                    MeterCommunication.clearBuffer();

                    try {
                        // A failure to start MeterCommunication is only logged, and the read is
                        // still attempted.
                        meterCommunication = new MeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    String commandABC = "E5FF70CD0D";
                    String dataFrame = "C87";

                    CommunicationInfo commInfo = new CommunicationInfo();
                    int maxNumOfABCRetries = 3;
                    // Retries continue only while no valid response has arrived. A valid response
                    // whose CRC does not match also ends the loop, without adding data.
                    while (maxNumOfABCRetries > 0 && !commInfo.isValidResponseReceived) {
                        MeterCommunication.sendMessage(bluetoothSocket, commandABC, 200);

                        ProcessMeterData process = new ProcessMeterData();
                        PacketInfo packet = new PacketInfo();
                        packet.dataFrame = dataFrame;

                        commInfo = process.getValidResponse(new PacketInfo[]{packet}, false);
                        if (commInfo.isValidResponseReceived) {
                            // Single packet, so the CRC is seeded with 0 and not chained.
                            // Characters 6-14 hold the 8 hex balance characters.
                            int crc16Res = 0;
                            int crc16Obtained = Common.GenerateChecksumCRC16(commInfo.dataFrame.substring(0, 14), crc16Res);
                            String crc16HexObtained = String.format("%04X", crc16Obtained & 0xffff);
                            String crcStrObtained = crc16HexObtained.substring(2, 4);
                            if (crcStrObtained.equals(commInfo.dataFrame.substring(14, 16))) {
                                String cmdE5 = JSFProtocol.generateE5Packet(crc16HexObtained);
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, commInfo.dataFrame.substring(6, 14));
                                MeterCommunication.clearBuffer();
                                MeterCommunication.sendMessage(bluetoothSocket, cmdE5, 200);
                            }
                        }

                        maxNumOfABCRetries--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(accountBalanceCallback);
            }
        };
        getTokenCreditThread.start();
    }

    public  void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            // Pick the paired device whose address matches the stored one.
            for (BluetoothDevice device : pairedDevices) {
                // With no match, bluetoothDevice keeps its previous value. If several devices
                // match, the last one wins.
                if (device.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
                    bluetoothDevice = device;
                }
            }
        }
    }

    /**
     * Builds "E5D0", then the token CRC (seeded with legacy) in low-byte, high-byte order, then
     * the low byte of a CRC over that prefix. For example, 0x1A2B gives "E5D02B1A" followed by one
     * checksum byte.
     */
    public  String getExpectedResponseOfMeter(String recToken, int legacy) {
        String expectedResponse ;
        int crc16Obtained = Common.GenerateChecksumCRC16(recToken, legacy);
        String crc16HexObtained = String.format("%04X", crc16Obtained);
        expectedResponse = String.format("%s%s%s", "E5D0", crc16HexObtained.substring(2, 4), crc16HexObtained.substring(0, 2));

        crc16Obtained = Common.GenerateChecksumCRC16(expectedResponse, 0);
        crc16HexObtained = String.format("%02X", crc16Obtained & 0xff);
        expectedResponse = String.format("%s%s", expectedResponse, crc16HexObtained);


        return expectedResponse;
    }

    public  List<IxriniaRechargeInfoTable> getHistoryTokensModel() {
        return DBHelper.GetHistoryTokensModel();
    }

    /**
     * Uses the same chained-CRC, multi-packet scheme as getABC, taking characters 6-14 of each
     * packet. The result is converted to ASCII and stored only when complete and not all zeros.
     * Otherwise the raw hex collected by the last attempt is returned.
     */
    public  String getMeterSerialNo(boolean isAppAlreadyInFreedomMode) {
        String deviceSerialNumber = "";
        MeterCommunication.brokenPipe = false;
        try {
            MeterCommunication.clearBuffer();
            if (!isAppAlreadyInFreedomMode)
                sendFreedomInTransparentMode();
            CommunicationInfo commInfo = new CommunicationInfo();
            int maxNumOfSerialReadRetries = 3;
            int packetRemaining = -1;
            int lastPacket = 0;
            while (maxNumOfSerialReadRetries > 0 && !commInfo.isValidResponseReceived && packetRemaining != lastPacket) {
                String meterSerial = "";
                MeterCommunication.sendMessage(bluetoothSocket, "E5FF10CD0D", 200);
                ProcessMeterData process = new ProcessMeterData();
                PacketInfo packet = new PacketInfo();
                packet.dataFrame = "C81";
                boolean firstTimeCmd = true;
                int crc16Res = 0;
                lastPacket = 0;
                do {
                    commInfo = process.getValidResponse(new PacketInfo[]{packet}, false);
                    if (commInfo.isValidResponseReceived) {
                        int crc16Obtained = Common.GenerateChecksumCRC16(commInfo.dataFrame.substring(0, 14), crc16Res);
                        crc16Res = crc16Obtained;
                        String crc16HexObtained = String.format("%04X", crc16Obtained & 0xffff);
                        String crcStrObtained = crc16HexObtained.substring(2, 4);
                        if (crcStrObtained.equals(commInfo.dataFrame.substring(14, 16))) {
                            String cmdE5 = JSFProtocol.generateE5Packet(crc16HexObtained);

                            meterSerial = String.format("%s%s", meterSerial, commInfo.dataFrame.substring(6, 14));
                            MeterCommunication.clearBuffer();
                            MeterCommunication.sendMessage(bluetoothSocket, cmdE5, 200);
                            lastPacket++;
                            if (firstTimeCmd) {
                                packetRemaining = commInfo.numberOfPacketRemaining + 1;
                                firstTimeCmd = false;
                            } else
                                firstTimeCmd = false;
                        }
                    }
                } while (commInfo.numberOfPacketRemaining > 0);

                maxNumOfSerialReadRetries--;
                deviceSerialNumber = meterSerial;
            }
            if (packetRemaining == lastPacket) {
                if (!deviceSerialNumber.trim().matches("[0]+")) {
                    deviceSerialNumber = hexToAscii(deviceSerialNumber);

                    pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
                    // A new pairing row takes its name and address from bluetoothDevice, so that
                    // must have been set by getBluetoothDeviceFromAddress first.
                    if (pairConnectInfoTable == null) {
                        pairConnectInfoTable = new IxriniaPairConnectInfoTable();
                        pairConnectInfoTable.setConnectedDeviceName(bluetoothDevice.getName());
                        pairConnectInfoTable.setBluetoothDeviceAddress(bluetoothDevice.getAddress());
                    }

                    pairConnectInfoTable.setConnectedMeterSerialNumber(deviceSerialNumber);
                    DBHelper.SavePairConnectInfoModel(pairConnectInfoTable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceSerialNumber;
    }

    /**
     * The codes match getStatus: "4" is credit card, "7" netbanking, "3" debit card and "8"
     * wallet. Any other mode gives "0", which getStatus reads as cash.
     */
    public  String getPaymentMode(String modeofPayment) {

        switch (modeofPayment) {
            case "CC":
            case "CREDIT_CARD":
            case "Credit Card":
                return "4";
            case "NB":
            case "NET_BANKING":
            case "Net Banking":
                return "7";
            case "DC":
            case "DEBIT_CARD":
            case "Debit Card":
                return "3";
            case "WALLET":
                return "8";
            default:
                return "0";
        }
    }

    public  IxriniaRechargeInfoTable getPendingTokenFromTokenStr(Context context, String tokenStr) {
        return DBHelper.GetPendingTokenFromTokenStr(tokenStr);
    }

    public  List<IxriniaRechargeInfoTable> getPendingTokensModel(Context context) {
        return DBHelper.GetPendingTokensModel();
    }

    /**
     * Unknown codes return the text "null", not a null reference.
     */
    public  String getStatus(String result) {
        switch (result) {
            case "0":
                return "cash";
            case "1":
                return "cheque";
            case "2":
                return "demand draft";
            case "3":
                return "debit card";
            case "4":
                return "credit card";
            case "5":
                return "statement";
            case "6":
                return "not applicable";
            case "7":
                return "netbanking";
            case "8":
                return "wallet";
            case "9":
                return "non payment";
            case "10":
                return "offline EFT";
            case "11":
                return "token";
            case "12":
                return "direct debit";
            case "13":
                return "credit account";
            case "14":
                return "mobile app";
            case "15":
                return "RNSP";
            case "16":
                return "API";
        }
        return "null";
    }

    /**
     * Tries the auxiliary request at most twice and stops early on SUPPORTED. COMMS_FAIL maps to
     * NO_RESULT, so the last attempt decides. The flag is saved even after an exception, as
     * NO_RESULT if no attempt finished.
     */
    public  void isDGABCSupport(boolean isAppAlreadyInFreedomMode) {
        int dgSupportFlag = Enumerators.DgSupport.NO_RESULT.getValue();
        try {
            if (!isAppAlreadyInFreedomMode)
                sendFreedomInTransparentMode();
            encryption = new Encryption();
            int counter = 2;
            while (counter > 0) {
                if (dgSupportFlag == Enumerators.DgSupport.SUPPORTED.getValue())
                    break;

                MeterCommunication.clearBuffer();
                PacketInfo commSendPacket = new PacketInfo();
                MeterCommunication.sendMessage(bluetoothSocket, "E5FF80CD0D", 200);
                commSendPacket.dataFrame = "C88";
                ProcessMeterData process = new ProcessMeterData();
                CommunicationInfo commInfoResult = process.getValidResponse(new PacketInfo[]{commSendPacket}, false, 4);

                if (commInfoResult.state == ResultState.COMMS_FAIL) {
                    dgSupportFlag = Enumerators.DgSupport.NO_RESULT.getValue();
                } else {
                    if (commInfoResult.isValidResponseReceived)
                        dgSupportFlag = Enumerators.DgSupport.SUPPORTED.getValue();
                    else
                        dgSupportFlag = Enumerators.DgSupport.NOT_SUPPORTED.getValue();
                }

                counter--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        customerInfoTable = DBHelper.GetDBCostumerModel();
        customerInfoTable.setIsDGSupport(dgSupportFlag);
        DBHelper.SaveCustomerInfo(customerInfoTable);
    }

    public  boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for all running services and compares class names. A null manager or list means
        // false.
        if (manager != null && manager.getRunningServices(Integer.MAX_VALUE) != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service != null && service.service != null) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public  boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // Only checks that some network is active, not that it reaches the internet.
        return activeNetworkInfo != null; // an active network exists
    }

    public  boolean isVendAlreadyAcceptOrDuplicate(String tokenStr, Context context) {
        return DBHelper.GetIxriniaRechargeInfoModelByTokenStatus(tokenStr) != null;
    }

    public  void makeConnection(IxriniaRechargeInfoTable prechargeInfoTableItem, IxriniaReissueTable preissueTable, final String deviceAddress, final Context context, int toDoFlagInfo, String msg) {
        try {
            toDoFlag = toDoFlagInfo;
            // A retry keeps the recharge and reissue items stored by the earlier call.
            if (toDoFlag != CurrentTask.RetryToken.ordinal()) {
                rechargeInfoTableItem = prechargeInfoTableItem;
                reissueTable = preissueTable;
            }

            // A device without Bluetooth makes this method do nothing.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                appSwitchedOnBluetooth = true;
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();

                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(msg);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    // Waits 3500 ms after enable() before looking up bonded devices, so that the
                    // adapter has time to come up.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothDeviceAddr = deviceAddress;
                            // An empty address asks the user to pick a device instead of
                            // connecting.
                            if (bluetoothDeviceAddr.equals(""))
                                Shared.showAlertDialogWithConnectDevice(context);
                            else {
                                getBluetoothDeviceFromAddress();
                                waitForBluetoothAdapterToBeEnabled();
                                connectDevice(context);
                            }
                        }
                    }, 3500);
                } else {
                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(msg);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    bluetoothDeviceAddr = deviceAddress;
                    if (bluetoothDeviceAddr.equals(""))
                        Shared.showAlertDialogWithConnectDevice(context);
                    else {
                        getBluetoothDeviceFromAddress();
                        waitForBluetoothAdapterToBeEnabled();
                        connectDevice(context);
                    }
                }
            }
        } catch (Exception e) {
            // The alert uses globalContext, which is set by the read methods, not the context
            // passed in here.
            showAlertDialog(context.getString(R.string.unableToConnect), globalContext);
            e.printStackTrace();
            mProgressDlg.dismiss();
            bluetoothAdapter.disable();
        }
    }

}
