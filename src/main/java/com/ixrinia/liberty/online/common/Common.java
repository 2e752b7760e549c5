package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.common.AESEncryptor;
import com.ixrinia.liberty.online.commsLibrary.connection.BLEConnection;
import com.ixrinia.liberty.online.commsLibrary.connection.ConnectionErrorReason;
import com.ixrinia.liberty.online.commsLibrary.connection.FourPassHandler;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IBleConnectionCallBack;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IDLMSConfigProvider;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WanCommissioningConfigParameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSLevel;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.SmapSendTokenResponse;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

/**
 * Entry points that the screens use to reach a meter over BLE, and the small helpers that go with
 * them.
 */
public class Common {

    /**
     * The progress dialog a payment screen shows while it waits.
     */
    public ProgressDialog mProgressDlg;

    /**
     * True while a GATT link is up; screens clear it when the user cancels a connection attempt.
     */
    public static boolean is_Gatt_connected = false;

    /**
     * The meter's BLE service, the prefixes of its notify and write characteristics, and the
     * characteristic prefixes (characters 2-3 of the UUID) that mark a secure channel. An in-home
     * display offers the same characteristics under its own service.
     */
    static final String METER_SERVICE_UUID = "0000ff00-0000-1000-8000-00805f9b34fb";
    static final String IHD_SERVICE_UUID = "0000fe00-0000-1000-8000-00805f9b34fb";
    static final ArrayList<String> AVAILABLE_CHARACTERISTICS = new ArrayList<>(Arrays.asList("0000ff01", "0000ff02"));
    static final ArrayList<String> SECURED_CHARACTERISTICS = new ArrayList<>(Arrays.asList("01"));
    static final ArrayList<String> NON_SECURED_CHARACTERISTICS = new ArrayList<>(Arrays.asList("00"));

    /**
     * Key of the four-pass exchange on a channel without security (FourPassHandler switches to
     * it); a secure channel uses the meter's own BLE key.
     */
    static final byte[] DEFAULT_BLE_KEY = new byte[16];

    /**
     * WAN commissioning timing: retries of the module-ready and network-parameter polls and the
     * waits between them.
     */
    private static final int WAN_RETRY_COUNT = 3;
    private static final int WAN_POLL_DELAY_SECONDS = 5;
    private static final int WAN_INSTALLATION_INACTIVITY_TIMEOUT_SECONDS = 900;

    /**
     * A gas meter answers one favourite-session read per this many minutes.
     */
    private static final int GAS_METER_READING_INTERVAL_MINUTES = 60;

    /**
     * Connects to the device and hands a CommunicationHelper, ready for the meter's protocol and
     * for token transaction mechanismId, to responseCallback on the main thread (null when the
     * link could not be set up, after an OnNotify with the reason).
     */
    public static void GetCommunicationHelper(BluetoothDevice device, Context context, long appRequestId, String bleKey,
                                              ApiEnums.BluetoothProtocol bluetoothProtocol, long mechanismId, Activity activity,
                                              IResponseCallback responseCallback, boolean isIHD) {
        connect(device, context, appRequestId, bleKey, bluetoothProtocol, activity, responseCallback, isIHD, mechanismId, true);
    }

    /**
     * Like GetCommunicationHelper, but the helper is handed over without a protocol stack: the
     * caller runs InitConfiguration with its own transaction.
     */
    public static void GetBleConnection(BluetoothDevice device, Context context, long appRequestId, String bleKey,
                                        ApiEnums.BluetoothProtocol bluetoothProtocol, Activity activity,
                                        IResponseCallback responseCallback, boolean isIHD) {
        connect(device, context, appRequestId, bleKey, bluetoothProtocol, activity, responseCallback, isIHD, 0, false);
    }

    private static void connect(BluetoothDevice device, final Context context, long appRequestId, String bleKey,
                                ApiEnums.BluetoothProtocol bluetoothProtocol, final Activity activity,
                                final IResponseCallback responseCallback, boolean isIHD,
                                final long mechanismId, final boolean configure) {
        final Enums.ProtocolType protocolType = GetProtocolType(bluetoothProtocol);
        if (protocolType == null) {
            notifyFailure(activity, responseCallback, context.getString(R.string.unableToConnect));
            return;
        }

        String plainKey = Shared.getPlainBleKey(context, appRequestId, bleKey);
        byte[] uniqueKey = Shared.isNullOrEmpty(plainKey) ? DEFAULT_BLE_KEY : HexUtils.hexStringToByteArray(plainKey);

        final CommunicationHelper[] helper = new CommunicationHelper[1];
        IBleConnectionCallBack connectionCallBack = new IBleConnectionCallBack() {
            @Override
            public void onConnected(boolean startWithReconnection, IConnection connection) {
                try {
                    if (configure) {
                        helper[0] = CommunicationHelper.GetInstance(protocolType, GetDefaultDLMSConfigProvider(mechanismId, true), connection, activity);
                    } else {
                        helper[0] = CommunicationHelper.GetInstance(protocolType, connection, activity);
                    }
                    helper[0].setIsBleDeviceConnected(true);
                    respond(activity, responseCallback, helper[0]);
                } catch (Exception e) {
                    Timber.e(e);
                    connection.Disconnect();
                    notifyFailure(activity, responseCallback, context.getString(R.string.unableToConnect));
                }
            }

            @Override
            public void onDisconnected(int activeConnectionCount) {
                Timber.v("BLE disconnected : %s", activeConnectionCount);
                if (helper[0] != null) {
                    helper[0].setIsBleDeviceConnected(false);
                } else {
                    notifyFailure(activity, responseCallback, context.getString(R.string.unableToConnect));
                }
            }

            @Override
            public void onConnectionError(ConnectionErrorReason errorReason) {
                Timber.v("BLE connection error : %s", errorReason);
                notifyFailure(activity, responseCallback, context.getString(R.string.unableToConnect));
            }
        };

        new BLEConnection(context, device, isIHD ? IHD_SERVICE_UUID : METER_SERVICE_UUID,
                AVAILABLE_CHARACTERISTICS, SECURED_CHARACTERISTICS, NON_SECURED_CHARACTERISTICS,
                new AESEncryptor(uniqueKey), BLEConnection.DefaultMTUSize, connectionCallBack,
                new FourPassHandler(uniqueKey, DEFAULT_BLE_KEY), new BLEConnectionTimeouts());
    }

    private static Enums.ProtocolType GetProtocolType(ApiEnums.BluetoothProtocol bluetoothProtocol) {
        if (bluetoothProtocol == null) {
            return null;
        }
        switch (bluetoothProtocol) {
            case DLMS:
                return Enums.ProtocolType.DLMS;
            case SMAP:
                return Enums.ProtocolType.SMAP;
            default:
                return null;
        }
    }

    private static void respond(Activity activity, final IResponseCallback callback, final Object result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.OnResponseReceived(result);
            }
        };
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    private static void notifyFailure(Activity activity, final IResponseCallback callback, final String message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.OnNotify(message, false, false);
                callback.OnResponseReceived(null);
            }
        };
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Settings of a DLMS session for one token transaction: sub-token results are kept in the
     * database under that transaction, so a resent token skips the parts already accepted.
     */
    public static IDLMSConfigProvider GetDefaultDLMSConfigProvider(final long mechanismId, final boolean disconnectBlePostOperation) {
        return new IDLMSConfigProvider() {
            private int subTokenSequence;

            @Override
            public DLMSLevel GetDLMSLevel() {
                return DLMSLevel.PC;
            }

            @Override
            public ArrayList<String> GetOBISCodeListForReading() {
                return new ArrayList<>();
            }

            @Override
            public long GetTokenTransactionId() {
                return mechanismId;
            }

            @Override
            public void SetSubTokenTransactionStatus(int subTokenID, Enums.TokenTransactionStatus amountCharge) {
                subTokenSequence = subTokenID;
            }

            @Override
            public boolean IsSubTokenTokenAccepted(String subTokenId, long sub_token_serial_no) {
                return AppController.IsSubTokenTokenAccepted(subTokenId, sub_token_serial_no);
            }

            @Override
            public void SetSubTokenTransactionStatus(String sourceSubTokenId, SendTokenStatus status) {
                boolean accepted = status != null && status.StatusDescriptionList != null
                        && status.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful);
                ConsumerMultipleTokenInfoTable subToken = new ConsumerMultipleTokenInfoTable();
                subToken.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                subToken.setTransactionNo(mechanismId);
                subToken.setSingleToken(sourceSubTokenId);
                subToken.setSequenceNumber(subTokenSequence);
                subToken.setTransactionStatus(accepted ? Enums.TokenTransactionStatus.Accepted.getValue()
                        : Enums.TokenTransactionStatus.Rejected.getValue());
                AppController.InsertUpdateConsumerSubTokenInfo(subToken);
            }

            @Override
            public WanCommissioningConfigParameters GetWanCommissioningParameters() {
                WanCommissioningConfigParameters parameters = new WanCommissioningConfigParameters();
                parameters.RetryCountForIsModuleReadyForCommissioning = WAN_RETRY_COUNT;
                parameters.RetryCountForGetNetworkParameterCall = WAN_RETRY_COUNT;
                parameters.DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds = WAN_POLL_DELAY_SECONDS;
                parameters.DelayBeforeNextGetNetworkParameterCallInSeconds = WAN_POLL_DELAY_SECONDS;
                parameters.InstallationInactivityTimeoutInSeconds = WAN_INSTALLATION_INACTIVITY_TIMEOUT_SECONDS;
                return parameters;
            }

            @Override
            public boolean IsDisconnectBlePostOperation() {
                return disconnectBlePostOperation;
            }

            @Override
            public boolean DefaultReadABC() {
                return true;
            }

            @Override
            public CommonEnum.MeterType GetMeterType() {
                return CommonEnum.MeterType.UnknownElectricityMeter;
            }
        };
    }

    /**
     * Gas meters are in reach of the phone from 7 to 10 in the morning.
     */
    public static boolean IsCurrentHourBet7To10() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 7 && hour < 10;
    }

    /**
     * Turns the reply to a gas (SMAP) token, the pair of the token response and the favourite
     * session read after it, into the status the electricity screens show, and stores the reading
     * and its billing history for the registration.
     */
    public static MultipleTokenSendStatusDTO createMultiSendTokenStatusDTO(Object result, long appRegistrationId, String meterNo) {
        if (!(result instanceof Pair)) {
            return null;
        }
        Pair<?, ?> pair = (Pair<?, ?>) result;
        MultipleTokenSendStatusDTO dto = new MultipleTokenSendStatusDTO();
        dto.AreAllTokensAttempted = true;
        dto.TotalTokenCount = 1;
        dto.CurrentPendingTokenSequence = 1;
        dto.SendTokenStatus = new SendTokenStatus();
        dto.SendTokenStatus.StatusDescriptionList = new ArrayList<>();

        if (pair.first instanceof SmapSendTokenResponse && ((SmapSendTokenResponse) pair.first).UtrnStatus != null) {
            CommonEnum.UTRNStatus utrnStatus = ((SmapSendTokenResponse) pair.first).UtrnStatus;
            dto.SendTokenStatus.TokenTransactionStatusCode = utrnStatus == CommonEnum.UTRNStatus.Accepted
                    ? DataEnums.TokenTransactionStatusCode.TokenExecutionOk
                    : (utrnStatus == CommonEnum.UTRNStatus.AuthFailed
                    ? DataEnums.TokenTransactionStatusCode.AuthenticationFail
                    : DataEnums.TokenTransactionStatusCode.TokenFormatFail);
            dto.SendTokenStatus.StatusDescriptionList.add(GetTokenTransferBitMask(utrnStatus));
        } else {
            dto.SendTokenStatus.ErrorMessage = "Communication error";
        }

        if (pair.second instanceof FavSessionResponse) {
            FavSessionResponse favSessionResponse = (FavSessionResponse) pair.second;
            if (favSessionResponse.currentSnapshot != null) {
                dto.SendTokenStatus.NewAccountBalance = String.valueOf(favSessionResponse.currentSnapshot.meterBalance);
            }
            AppController.InsertGasMeterReading(favSessionResponse);
            if (favSessionResponse.historicalSnapshots != null) {
                AppController.InsertGasMeterBillingHistory(Arrays.asList(favSessionResponse.historicalSnapshots), meterNo, appRegistrationId);
            }
        }
        return dto;
    }

    private static TokenTransferBitMask GetTokenTransferBitMask(CommonEnum.UTRNStatus utrnStatus) {
        switch (utrnStatus) {
            case Accepted:
                return TokenTransferBitMask.Transaction_Successful;
            case AuthFailed:
                return TokenTransferBitMask.Authentication_Fail;
            case Duplicate:
                return TokenTransferBitMask.Duplicate_Transaction_Non_Engineering;
            case OuOfWindow:
                return TokenTransferBitMask.Invalid_Parameter_Value;
            case InvalidTransactionClass:
                return TokenTransferBitMask.Invalid_Tariff_Class;
            case InvalidTransactionType:
                return TokenTransferBitMask.Invalid_Transaction_Type;
            case AmountOverMaxCreditLimit:
            case VendOverLimit:
                return TokenTransferBitMask.Max_Credit_Limit_Exceeded;
            case NotEnoughInAccountToSubtract:
                return TokenTransferBitMask.In_Sufficient_Balance_for_Refund;
            case OverDebt:
                return TokenTransferBitMask.Over_Debt;
            case InvalidMeterMode:
                return TokenTransferBitMask.Invalid_Meter_Mode;
            default:
                return TokenTransferBitMask.Reserved_by_IPD00102;
        }
    }

    /**
     * Null when the gas meter may be read now; otherwise the time it may be read again and the
     * message that goes before that time.
     */
    public static Pair<Date, Integer> getNextReadingTime(Date lastUpdatedOn, long appRegistrationId) {
        if (lastUpdatedOn == null) {
            FavSessionResponse lastReading = AppController.GetLastMeterReading(appRegistrationId);
            lastUpdatedOn = lastReading == null ? null : lastReading.LastUpdatedOn;
        }
        if (lastUpdatedOn == null) {
            return null;
        }
        Calendar next = Calendar.getInstance();
        next.setTime(lastUpdatedOn);
        next.add(Calendar.MINUTE, GAS_METER_READING_INTERVAL_MINUTES);
        if (next.getTime().after(new Date())) {
            return new Pair<>(next.getTime(), R.string.next_reading_allowed_after);
        }
        return null;
    }

    /**
     * The number in a load limit shown as "value kW or KVA".
     */
    public static double getValueWithoutUnit(TextView textView) {
        String text = textView.getText().toString().replace("kW or KVA", "").trim();
        return Double.parseDouble(text);
    }

    /**
     * The load limit settings as four sub-tokens separated by ";", each a whole number as the
     * meter keeps it: reduced mains limit and reduced DG limit in W (the meter data's load limit
     * divider), start and end
     * of the reduced-supply period as the half-hour of the day (shown as "HH : MM").
     */
    public static String getLoadLimitToken(TextView mainsReducedLoadLimit, TextView dgReducedLoadLimit,
                                           TextView reducedLoadLimitStartTime, TextView reducedLoadLimitEndTime) {
        return Math.round(getValueWithoutUnit(mainsReducedLoadLimit) * MeterDataGeneralInformation.Load_Limit_PARAM_DIVIDER) + ";"
                + Math.round(getValueWithoutUnit(dgReducedLoadLimit) * MeterDataGeneralInformation.Load_Limit_PARAM_DIVIDER) + ";"
                + getHalfHourOfDay(reducedLoadLimitStartTime) + ";"
                + getHalfHourOfDay(reducedLoadLimitEndTime);
    }

    private static int getHalfHourOfDay(TextView textView) {
        String[] parts = textView.getText().toString().split(":");
        return Integer.parseInt(parts[0].trim()) * 2 + Integer.parseInt(parts[1].trim()) / 30;
    }
}
