/*
 * Runs one DLMS session with a meter on a background thread: doInBackground opens the link with a
 * disconnect, SNRM and AARQ exchange, performs the single requested action (a meter read, sending
 * a multi-part token, connecting the supply, acknowledging an alert, or WAN or NoWAN
 * commissioning), and onPostExecute passes the result or an error to the communication callback.
 * The Dlms client builds and parses every frame on the UI thread: the worker fills a CustomObject,
 * posts it with publishProgress under a sub-action type, and blocks in locker.wait until
 * onProgressUpdate has run the matching client call and notified. Bytes cross the IConnection only
 * in sendToMeter, submitResponseToLibrary and getAcknowledgement, and frames travel between the
 * two threads as Base64 strings. The shared isContinue flag carries the outcome of the latest step
 * and most steps check it before going on, while mIsDeviceConnected can be cleared from outside to
 * stop further traffic.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningNextStep;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningResponse;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningStatus;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataUtrnHistory;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;
import com.ixrinia.liberty.online.appDTO.ihd.StartCommissioningVO;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleOutAcknowledgement;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleRequestId;
import com.ixrinia.liberty.online.common.CommissioningRuleEngine;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommissioningCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IDLMSConfigProvider;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AcknowledgeEventInformation;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AcknowledgeEventResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.EndCommissioning;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataDlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.StartCommissioning;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SwitchInformation;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenDlmsReq;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenRes;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WANModuleMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WanCommissioningConfigParameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSActionType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSLevel;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSSubActionType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * The type arguments say what moves where: the input pair is an action with its argument (a
 * DLMSReadType, the token text, an alert bit or a StartCommissioningVO), each progress item is a
 * sub-action with the CustomObject it works on, and the result pair is a success flag with the
 * object handed to the callback.
 */
public class DLMSAgent extends AsyncTask<Pair<DLMSActionType, Object>, Pair<DLMSSubActionType, DLMSAgent.CustomObject>, Pair<Boolean, Object>> {
    /**
     * Attribute ids of the meter data class object; readMeter stores one in
     * CustomObject.attributeId and onProgressUpdate narrows it to a byte when building the read
     * request, so values above 127 would wrap.
     */
    private static final long SEND_TOKEN_ATTRIBUTE = 1;
    private static final long ELECTRICAL_PARAM_ATTRIBUTE = 3;
    private static final long ACCOUNT_INFO_ATTRIBUTE = 4;
    private static final long UTRN_HISTORY_ATTRIBUTE = 5;
    private static final long SUPPLY_SWITCH_ATTRIBUTE = 6;
    private static final long METER_GEN_UTRN_ATTRIBUTE = 7;
    private static final long HAN_DIAG_ATTRIBUTE = 8;
    private static final long ACCOUNT_BALANCE = 9;
    private static final long OUTSTANDING_DEBT = 10;
    private static final long ACCOUNTING_ENERGY_CONSUMPTION_DATA_ATTRIBUTE = 11;
    private static final long COST_OF_CONSUMPTION_INFO_ATTRIBUTE = 12;
    private static final long GENERAL_INFO_ATTRIBUTE = 2;
    private static final long MANUFACTURING_SERIAL_NUMBER = 13;
    private static final long COUNTER_INFORMATION = 14;
    private static final long AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA = 15;
    private static final long AUXILIARY_COST_OF_CONSUMPTION_INFORMATION = 16;
    private static final long CONSUMER_LOAD_LIMIT_CONFIGURATION = 17;

    /**
     * OBIS code of the token gateway object that InitializeSendTokenRequest addresses for every
     * sub-token.
     */
    private static final String SEND_TOKEN_OBIS = "0.0.19.40.0.255";
    /**
     * OBIS code of the meter data class object; attribute reads, the acknowledge and connect
     * supply requests and every WAN module method request go to this object.
     */
    private static final String METER_DATA_CLASS_OBIS = "0.0.96.80.0.255";
    /**
     * Date pattern used by the Gson instance in parseUTRNHistory; the constructor builds its own
     * Gson with the same pattern written inline.
     */
    private static final String SPOT_DLMS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Both callbacks are public and must be assigned before the task runs, because
     * onProgressUpdate and onPostExecute call them directly on the UI thread.
     */
    public ICommunicationCallback communicationCallback;
    public ICommissioningCallback commissioningCallback;
    /**
     * Holds the same DTO that doInBackground returns for a token send, so the IHDData attached to
     * it afterwards is visible through this field too.
     */
    public MultipleTokenSendStatusDTO tempResult;
    private final IConnection connection;
    /**
     * Set to null in onPostExecute once the result has been delivered.
     */
    private IDLMSConfigProvider configProvider;
    /**
     * Created on the UI thread by the Init sub-action; doInBackground does nothing else when it is
     * still null after the Init wait.
     */
    private Dlms dlmsClient;
    /**
     * Holders for the three link-setup exchanges, kept in fields and rebuilt under locker each
     * time the matching perform method runs.
     */
    private CustomObject dlmsDisconnectObject;
    private CustomObject dlmsAARQObject;
    private CustomObject dlmsSNRMObject;
    /**
     * Volatile because setIsDeviceConnected may be called from another thread while the worker
     * reads the flag before each send.
     */
    private volatile boolean mIsDeviceConnected = true;
    /**
     * Flipped to true in onPreExecute and exposed through getIsDlmsAgentStarted.
     */
    private boolean mIsDlmsAgentStarted = false;
    /**
     * 1-based position of the sub-token being sent, with tokenCount as the number of sub-tokens;
     * both stay -1 until sendToken runs and are also read on the UI thread for the log line in
     * GetSendTokenRequest.
     */
    private int tokenSequence;
    private int tokenCount;
    /**
     * Monitor for the hand-off: the worker waits on it after each publishProgress, and
     * onProgressUpdate notifies it once the requested client call has finished.
     */
    private final Object locker = new Object();
    /**
     * Longest wait in milliseconds for one UI-thread step: 180000 ms is three minutes. When it
     * passes without a notify, wait simply returns and the worker goes on with whatever the
     * CustomObject holds at that moment.
     */
    private final long dlmsWaitTimeout = 180000;
    /**
     * Result of the most recent step, written by both threads: isValid results on the UI thread
     * and send outcomes on the worker; a false value makes later steps skip their work.
     */
    private boolean isContinue;
    /**
     * Text for the next NotifyOnly update; set on the worker just before publishing and read by
     * onProgressUpdate when it logs through the callback.
     */
    private String messageToNotify = "";
    /**
     * Retries after the first attempt, so sendRequestToMeter sends at most 3 + 1 = 4 times and
     * submitResponseToLibrary lets its counter reach 4.
     */
    private final Integer DLMS_RETRY_COUNT = 3;
    /**
     * Read once from the provider in the constructor; the commissioning loops take retry counts
     * and delays from it and GetStartCommissioningRequest takes the inactivity timeout.
     */
    private final WanCommissioningConfigParameters wanCommissioningConfigParameters;
    /**
     * Used by onProgressUpdate to turn the library's JSON output into token and meter data
     * objects; set to null in onPostExecute.
     */
    private Gson gson;

    /**
     * tokenSequence and tokenCount start at -1, and the agent counts as not started until
     * onPreExecute runs.
     */
    public DLMSAgent(IConnection connection, IDLMSConfigProvider configProvider) {
        this.tokenSequence = -1;
        this.tokenCount = -1;
        setIsDlmsAgentStarted(false);
        this.connection = connection;
        this.configProvider = configProvider;
        // Dates use the same pattern as SPOT_DLMS_DATE_FORMAT, and every byte[] field is read and
        // written as a Base64 string through ByteArrayToBase64TypeAdapter.
        this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();
        this.wanCommissioningConfigParameters = configProvider.GetWanCommissioningParameters();
    }

    /**
     * Tells submitResponseToLibrary whether the frame just received is a receive-ready frame: it
     * picks one control byte and tests whether its low four bits equal 1. The frame must be long
     * enough for the chosen byte, up to index 8. Example: byte 3 = 0x10 and byte 4 = 0x03 select
     * index 6, and byte 6 = 0x51 gives 0x51 & 0x0F = 1, so true.
     */
    private boolean CheckForRRFrame(byte[] buffer) {
        // The position of the checked byte depends on which of bytes 3, 4 or 6 has its low bit set
        int bufferIndex;
        if ((buffer[3] & 1) == 1) {
            bufferIndex = 5;
        } else if ((buffer[4] & 1) == 1) {
            bufferIndex = 6;
        } else if ((buffer[6] & 1) == 1) {
            bufferIndex = 8;
        } else {
            bufferIndex = 4;
        }

        // Only the low nibble counts, so 0x21 and 0x01 both return true while 0x13 gives 3 and
        // returns false.
        return (buffer[bufferIndex] & 0x0F) == 1;
    }

    /**
     * Acknowledges one alert in three hand-offs: the UI thread builds an acknowledge-event
     * request, the worker sends it through sendRequestToMeter, and the UI thread deserializes the
     * reply into MeterDataOut. Returns the reported status, Failure when the send left isContinue
     * false, and null when no request was built or no MeterDataOut came back.
     */
    private DataEnums.AcknowledgeEventStatus acknowledgeAlert(int invocationId, Object alertBit) throws Exception {
        DataEnums.AcknowledgeEventStatus acknowledgeEventStatus = null;
        if (mIsDeviceConnected) {
            CustomObject customObject = new CustomObject();
            customObject.invocationId = invocationId;
            // The argument must be a Number; any other object throws ClassCastException, which
            // doInBackground turns into a (false, null) result. onProgressUpdate later narrows the
            // long to a short for the event identifier.
            customObject.alertBit = ((Number) alertBit).longValue();
            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            // publishProgress is called while holding locker, and onProgressUpdate takes locker
            // before notifying, so the notify can only happen after this thread has released the
            // monitor inside wait and cannot be missed.
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetAcknowledgeAlertRequest, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            // requestData.argValue is the Base64 frame the library wrote on the UI thread; null
            // means the request could not be built or the wait timed out first.
            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);

                if (request != null) {
                    // Retries and receive-ready handling happen inside sendRequestToMeter, which
                    // also sets isContinue to whether any reply arrived.
                    customObject.meterResponse = sendRequestToMeter(request, customObject);
                    if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeAcknowledgeAlertResponse, customObject));
                            locker.wait(dlmsWaitTimeout);
                        }

                        // meterDataOut stays null when Gson produced nothing, which leaves the
                        // returned status null.
                        if (customObject.meterDataOut != null) {
                            acknowledgeEventStatus = customObject.meterDataOut.acknowledgeEventStatus;
                        }
                    } else if (!isContinue) {
                        acknowledgeEventStatus = DataEnums.AcknowledgeEventStatus.Failure;
                    }
                }
            }
        } else {
            isContinue = false;
        }

        return acknowledgeEventStatus;
    }

    /**
     * Decides whether sendToken may move on after a sub-token: there must be no error message and
     * the status list must hold a success bit or either duplicate bit. A duplicate counts as
     * progress, so a sub-token the meter already took does not stop the rest; a null status or
     * empty list returns false.
     */
    private boolean allowNextToken(SendTokenStatus status) {
        if (status != null && Shared.isNullOrEmpty(status.ErrorMessage)
                && status.StatusDescriptionList != null
                && status.StatusDescriptionList.size() > 0
                && (status.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)
                || status.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering)
                || status.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering))) {
            return true;
        }
        return false;
    }

    /**
     * Recognises an authentication failure by the same rules: no error message and an
     * Authentication_Fail bit in a non-empty list. sendToken only acts on it when the token has
     * more than one part.
     */
    private boolean checkIfAuthFailure(SendTokenStatus status) {
        if (status != null && Shared.isNullOrEmpty(status.ErrorMessage)
                && status.StatusDescriptionList != null
                && status.StatusDescriptionList.size() > 0
                && status.StatusDescriptionList.contains(TokenTransferBitMask.Authentication_Fail)) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive match through List.contains, while processAuthFailToken's own loop
     * compares with equalsIgnoreCase. A null array makes Arrays.asList throw, which is logged and
     * read as false.
     */
    private boolean checkIfLastAcceptedTokenIsPartOfCurrentToken(String[] tokenArray, String lastAcceptedToken) {
        try {
            List<String> tokensList = Arrays.asList(tokenArray);
            return tokensList.contains(lastAcceptedToken);
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return false;
    }

    /**
     * Asks the meter to close the main supply switch, using the same build, send and deserialize
     * hand-offs as acknowledgeAlert. Returns the reported status, or null when any step gives
     * nothing; unlike acknowledgeAlert, a failed send also gives null.
     */
    private DataEnums.ConnectSupplyStatus connectSupply(int invocationId) throws Exception {
        DataEnums.ConnectSupplyStatus connectSupplyStatus = null;
        if (mIsDeviceConnected) {
            CustomObject customObject = new CustomObject();
            customObject.invocationId = invocationId;
            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetConnectSupplyRequest, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            // An empty request is only logged; isContinue keeps the value isValid gave it.
            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);

                if (request != null) {
                    customObject.meterResponse = sendRequestToMeter(request, customObject);
                    if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeConnectSupplyResponse, customObject));
                            locker.wait(dlmsWaitTimeout);
                        }

                        if (customObject.meterDataOut != null) {
                            connectSupplyStatus = customObject.meterDataOut.connectSupplyStatus;
                        }
                    }
                }
            } else {
                Timber.v("Empty connect supply request");
            }
        } else {
            isContinue = false;
        }

        return connectSupplyStatus;
    }

    /**
     * Sends the end-commissioning WAN module method with the given installation status and returns
     * true only when the meter's acknowledgement decodes to Successful. Every other outcome,
     * including a missing reply, returns false, and a disconnected device also clears isContinue.
     */
    private boolean endCommissioning(int invocationId, DataEnums.WANMeterInstallationStatus meterInstallationStatus) throws Exception {
        if (mIsDeviceConnected) {
            if (meterInstallationStatus != null) {
                Timber.v("Initiate End commissioning : %s", meterInstallationStatus);
            } else {
                Timber.v("Initiate End commissioning : NULL");
            }

            CustomObject customObject = new CustomObject();
            customObject.invocationId = invocationId;
            // May be null; the EndCommissioning sub-action sends InstallationnotOver for anything
            // other than InstallationOver.
            customObject.installationStatus = meterInstallationStatus;
            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.EndCommissioning, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);

                if (request != null) {
                    customObject.meterResponse = sendRequestToMeter(request, customObject);
                    if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeEndCommissioningResponse, customObject));
                            locker.wait(dlmsWaitTimeout);
                        }

                        if (customObject.meterDataOut != null && customObject.meterDataOut.wANModuleMethodOut != null
                                && customObject.meterDataOut.wANModuleMethodOut.acknowledgement != null) {
                            // The acknowledgement number is narrowed to its low eight bits with
                            // byteValue before valueOf maps it to an enum constant.
                            boolean status = WanModuleOutAcknowledgement.valueOf(Byte.valueOf(customObject.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue())) == WanModuleOutAcknowledgement.Successful;

                            if (status) {
                                Timber.v("End commissioning : Success");
                            } else {
                                Timber.v("End commissioning : Failure");
                            }

                            return status;
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }

        return false;
    }

    /**
     * Runs the WAN commissioning steps after the session is open and returns the final status with
     * the last invocation id used, so doInBackground keeps numbering from there. Order: start
     * commissioning, poll until the module is ready, move away from the internal antenna when an
     * external one is expected, then poll network parameters and let CommissioningRuleEngine
     * choose each next step. Any exception ends with Unknown and the id reached so far.
     */
    private Pair<CommissioningStatus, Integer> executeCommissioningFlow(int invocationId, StartCommissioningVO startCommissioningVO) {
        try {
            messageToNotify = "Starting meter commissioning. Please wait...";
            // NotifyOnly is published without a wait, because onProgressUpdate only logs
            // messageToNotify for it and sends no notify.
            publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));

            // Each request gets a new id; the parameter is a local copy, which is why the id is
            // handed back in the result pair.
            invocationId = invocationId + 1;
            WanModuleOutAcknowledgement acknowledgement = startCommissioning(invocationId, startCommissioningVO);
            Timber.v("startcomissioningstatus status  %s", acknowledgement.toString());

            boolean status = acknowledgement == WanModuleOutAcknowledgement.Successful;
            Timber.v("startcomissioningstatus status flag %s", status);
            // Cancellation right after a successful start also lands here and, with a Successful
            // acknowledgement, is reported as UnableToStartCommissioning; only the two named
            // acknowledgements get their own statuses.
            if (!status || isCancelled()) {
                if (acknowledgement == WanModuleOutAcknowledgement.MeterWaitingResetUTRN) {
                    return new Pair<>(CommissioningStatus.MeterResestTokenRequired, invocationId);
                } else if (acknowledgement == WanModuleOutAcknowledgement.DeviceAlreadyCommissioned) {
                    return new Pair<>(CommissioningStatus.DeviceAlreadyCommissioned, invocationId);
                }
                return new Pair<>(CommissioningStatus.UnableToStartCommissioning, invocationId);
            } else {
                messageToNotify = "Meter preparing to commission...";
                publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));

                status = false;

                // Attempts are the configured retry count plus one, each preceded by the delay.
                // Example: a retry count of 2 with a 5-second delay gives attempts 1 to 3 at about
                // 5, 10 and 15 seconds after the start, not counting request time.
                for (int i = 1, isModuleReadyForCommissioningRetryAttempts = wanCommissioningConfigParameters.RetryCountForIsModuleReadyForCommissioning + 1; i <= isModuleReadyForCommissioningRetryAttempts; i++) {
                    if (!isCancelled()) {
                        Thread.sleep(wanCommissioningConfigParameters.DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds * 1000);
                        Timber.v("Is Module ready for commissioning : Attempt : %s", i);
                        invocationId = invocationId + 1;
                        // Any status other than ReadyForCommissioning counts as not ready,
                        // including the OutOfCommissioningMode default returned on a failed
                        // request.
                        status = isModuleReadyForCommissioning(invocationId) == WANGatewayCommissioningStatus.ReadyForCommissioning;
                        if (status) {
                            break;
                        }
                    } else {
                        Timber.v("Task has been cancelled");
                        return new Pair<>(CommissioningStatus.CancelledByUser, invocationId);
                    }
                }

                // Still false here means every attempt reported not ready.
                if (!status) {
                    return new Pair<>(CommissioningStatus.ModuleNotReadyForCommissioning, invocationId);
                }

                // Like NotifyOnly, this sub-action is handled without a notify, so no wait follows
                // it.
                publishProgress(new Pair<>(DLMSSubActionType.ModuleIsReadyForCommissioning, null));
                messageToNotify = "Commissioning is in process. Please wait...";
                publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));
                Timber.v("Expected WAN Antenna Type : " + startCommissioningVO.wanAntennaType);

                // One extra network parameter read checks the current antenna before the main
                // loop. If the module reports a type other than ExternalAntenna,
                // executeSwitchAntennaFlow is asked to move away from InternalAntenna: it waits
                // until the reported type differs from that value.
                if (startCommissioningVO.wanAntennaType == DataEnums.WANAntennaType.ExternalAntenna) {
                    invocationId = invocationId + 1;
                    NetworkParameters networkParameters = getNetworkParameters(invocationId);

                    if (networkParameters != null && networkParameters.getWan_Antenna_Type() != null
                            && networkParameters.getWan_Antenna_Type() != DataEnums.WANAntennaType.ExternalAntenna) {
                        Timber.v("executeSwitchAntennaFlow : ");
                        invocationId = invocationId + 1;
                        Pair<CommissioningStatus, Integer> commissioningStatusIntegerPair = executeSwitchAntennaFlow(invocationId, DataEnums.WANAntennaType.InternalAntenna, false);

                        // Any status but AntennaChanged, including CancelledByUser, ends the flow
                        // as UnableToSwitchAntenna with the id from before the switch.
                        if (commissioningStatusIntegerPair.first != CommissioningStatus.AntennaChanged) {
                            Timber.v("Not able to switch to external Anntena : " + commissioningStatusIntegerPair.first.toString()
                                    + " --" + commissioningStatusIntegerPair.second.toString());
                            return new Pair<>(CommissioningStatus.UnableToSwitchAntenna, invocationId);
                        }

                        // Takes over the id the switch flow reached so the main loop continues
                        // after it.
                        invocationId = commissioningStatusIntegerPair.second;
                    }
                }

                // consecutiveNullNetworkParamsCount is declared in the loop header so it survives
                // from one attempt to the next. Example: a retry count of 4 gives 5 attempts, and
                // isLastAttempt becomes true only on attempt 5.
                for (int i = 1, getNetworkParametersRetryAttempts = wanCommissioningConfigParameters.RetryCountForGetNetworkParameterCall + 1, consecutiveNullNetworkParamsCount = 0; i <= getNetworkParametersRetryAttempts; i++) {
                    if (!isCancelled()) {
                        Thread.sleep(wanCommissioningConfigParameters.DelayBeforeNextGetNetworkParameterCallInSeconds * 1000);
                        Timber.v("Get Network Parameters : Attempt : " + i + " of " + getNetworkParametersRetryAttempts);
                        invocationId = invocationId + 1;
                        NetworkParameters networkParameters = getNetworkParameters(invocationId);

                        // A successful read resets the run of nulls, so only reads that fail back
                        // to back count toward the limit below.
                        if (networkParameters == null) {
                            Timber.v("networkParameters null count : %s", consecutiveNullNetworkParamsCount);
                            consecutiveNullNetworkParamsCount += 1;
                        } else {
                            consecutiveNullNetworkParamsCount = 0;
                        }

                        boolean isLastAttempt = i == getNetworkParametersRetryAttempts;
                        // The rule engine gets the read parameters, which may be null, the
                        // expected antenna and whether this is the final attempt, and returns the
                        // next step; only the cases listed in the switch are acted on.
                        CommissioningNextStep commissioningNextStep = CommissioningRuleEngine.GetNextStep(networkParameters, startCommissioningVO.wanAntennaType, isLastAttempt);

                        Timber.v("CommissioningNextStep : %s", commissioningNextStep.toString());
                        switch (commissioningNextStep) {
                            case InvalidAntennaType:
                                return new Pair<>(CommissioningStatus.InvalidAntennaType, invocationId);
                            case EndCommissioningWithFailure:
                                return new Pair<>(CommissioningStatus.Unknown, invocationId);
                            case AskForNoWanInstallation:
                                return new Pair<>(CommissioningStatus.AskForNoWanInstallation, invocationId);
                            case GetNetworkParams:
                                // Three null reads in a row end the flow early even when attempts
                                // remain: nulls on attempts 1, 2 and 3 make the count 3 on attempt
                                // 3 and return Unknown.
                                if (consecutiveNullNetworkParamsCount >= 3) {
                                    return new Pair<>(CommissioningStatus.Unknown, invocationId);
                                }
                                break;
                            case EndCommissioningWithSuccess:
                                return new Pair<>(CommissioningStatus.Success, invocationId);
                            case SwitchToExternalAntennaWithUserInteraction:
                                // No switch is made here; the status goes back to doInBackground,
                                // which ends commissioning as not over for every status except
                                // Success.
                                return new Pair<>(CommissioningStatus.AntennaChanged, invocationId);
                            case SwitchToInternalAntennaWithoutUserInteraction:
                                // The current type, or null when the read failed, is the value the
                                // switch flow waits to see replaced.
                                invocationId = invocationId + 1;
                                Pair<CommissioningStatus, Integer> switchAntennaStatus = executeSwitchAntennaFlow(invocationId,
                                        networkParameters == null ? null : networkParameters.getWan_Antenna_Type(), false);

                                if (switchAntennaStatus.first == CommissioningStatus.AntennaChanged) {
                                    invocationId = switchAntennaStatus.second;
                                    // This break only leaves the switch statement, so polling goes
                                    // on with the updated id.
                                    break;
                                } else {
                                    return switchAntennaStatus;
                                }
                        }
                    } else {
                        Timber.v("Task has been cancelled");
                        return new Pair<>(CommissioningStatus.CancelledByUser, invocationId);
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
            return new Pair<>(CommissioningStatus.Unknown, invocationId);
        }

        // Reached when the last attempt still ends in GetNetworkParams or a successful internal
        // switch, so no final decision was made.
        return new Pair<>(CommissioningStatus.Unknown, invocationId);
    }

    /**
     * Same start and readiness polling as executeCommissioningFlow but without the antenna and
     * network parameter stages: the flow succeeds as soon as the module reports
     * ReadyForCommissioning. Exceptions give Unknown with the id reached.
     */
    private Pair<CommissioningStatus, Integer> executeNoWANCommissioningFlow(int invocationId, StartCommissioningVO startCommissioningVO) {
        try {
            messageToNotify = "Starting meter NoWAN commissioning. Please wait...";
            publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));

            invocationId = invocationId + 1;
            WanModuleOutAcknowledgement startCommisioningStatus = startCommissioning(invocationId, startCommissioningVO);
            Timber.v("startcomissioningstatus NoWAN status  %s", startCommisioningStatus.toString());
            boolean status = startCommisioningStatus == WanModuleOutAcknowledgement.Successful;
            Timber.v("startcomissioningstatus NoWAN status flag %s", status);

            // Cancellation before polling takes the else branch, which reports
            // UnableToStartCommissioning unless the acknowledgement was one of the two named
            // cases.
            if (status && !isCancelled()) {
                messageToNotify = "Waiting for meter to be ready for NoWAN commissioning. Please wait...";
                publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));

                status = false;

                for (int i = 1, isModuleReadyForCommissioningnoWANRetryAttempts = wanCommissioningConfigParameters.RetryCountForIsModuleReadyForCommissioning + 1; i <= isModuleReadyForCommissioningnoWANRetryAttempts; i++) {
                    if (!isCancelled()) {
                        Thread.sleep(wanCommissioningConfigParameters.DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds * 1000);
                        Timber.v("Is Module ready for NoWAN commissioning : Attempt : " + i);
                        invocationId = invocationId + 1;
                        status = isModuleReadyForCommissioning(invocationId) == WANGatewayCommissioningStatus.ReadyForCommissioning;
                        if (status) {
                            break;
                        }
                    } else {
                        Timber.v("Task has been cancelled");
                        return new Pair<>(CommissioningStatus.CancelledByUser, invocationId);
                    }
                }

                // True here means one poll succeeded, so the module-ready callback fires before
                // Success is returned.
                if (status) {
                    publishProgress(new Pair<>(DLMSSubActionType.ModuleIsReadyForCommissioning, null));
                    messageToNotify = "NoWAN Commissioning is in process. Please wait...";
                    publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));

                    return new Pair<>(CommissioningStatus.Success, invocationId);
                } else {
                    return new Pair<>(CommissioningStatus.ModuleNotReadyForCommissioning, invocationId);
                }
            } else {
                if (startCommisioningStatus == WanModuleOutAcknowledgement.MeterWaitingResetUTRN) {
                    return new Pair<>(CommissioningStatus.MeterResestTokenRequired, invocationId);
                } else if (startCommisioningStatus == WanModuleOutAcknowledgement.DeviceAlreadyCommissioned) {
                    return new Pair<>(CommissioningStatus.DeviceAlreadyCommissioned, invocationId);
                }
                return new Pair<>(CommissioningStatus.UnableToStartCommissioning, invocationId);
            }
        } catch (Exception ex) {
            Timber.e(ex);
            return new Pair<>(CommissioningStatus.Unknown, invocationId);
        }
    }

    /**
     * Reads the meter data attribute set in customObject.attributeId: the UI thread builds the
     * read request, and the worker sends it through sendRequestToMeter and returns the holder the
     * library fills with the parsed reply. Returns null when the device is disconnected or no
     * request was built. The method is synchronized on the agent as well as using locker.
     */
    private synchronized RefObjectDLMS<String> executeRead(CustomObject customObject) throws Exception {
        if (mIsDeviceConnected) {
            synchronized (locker) {
                // The holders are replaced inside the lock so a value left from an earlier use of
                // the object cannot be taken for the new request.
                customObject.rrFrame = new RefObjectDLMS<String>(null);
                customObject.requestData = new RefObjectDLMS<String>(null);
                publishProgress(new Pair<>(DLMSSubActionType.InitializeReadMeterDataRequest, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);

                if (request != null) {
                    return sendRequestToMeter(request, customObject);
                }
            } else {
                Timber.v("Empty read request");
            }
        }

        return null;
    }

    /**
     * Sends the switch-antenna command, then polls network parameters until the module reports a
     * non-null type that differs from wanAntennaType; with a null wanAntennaType any reported type
     * ends the wait. When invokeEndCommissioning is set, a successful switch is followed by end
     * commissioning as not over. Returns AntennaChanged, UnableToEndCommissioning,
     * UnableToSwitchAntenna or CancelledByUser with the last id used.
     */
    private Pair<CommissioningStatus, Integer> executeSwitchAntennaFlow(int invocationId, DataEnums.WANAntennaType wanAntennaType, boolean invokeEndCommissioning) throws Exception {
        boolean isExpectedStatusReceived = false;
        // The switch command uses the id as given; each poll below increments it before its read.
        boolean switchWanAntennaStatus = switchWanAntenna(invocationId);
        if (switchWanAntennaStatus) {
            // Poll count and delay come from the same settings as the main network parameter loop.
            for (int i = 1, getNetworkParametersRetryAttempts = wanCommissioningConfigParameters.RetryCountForGetNetworkParameterCall + 1; i <= getNetworkParametersRetryAttempts; i++) {
                if (!isCancelled()) {
                    Thread.sleep(wanCommissioningConfigParameters.DelayBeforeNextGetNetworkParameterCallInSeconds * 1000);
                    Timber.v("Get Network Parameters : Attempt : " + i + " of " + getNetworkParametersRetryAttempts);
                    invocationId = invocationId + 1;
                    NetworkParameters networkParameters = getNetworkParameters(invocationId);
                    isExpectedStatusReceived = networkParameters != null && networkParameters.getWan_Antenna_Type() != null
                            && networkParameters.getWan_Antenna_Type() != wanAntennaType;

                    if (isExpectedStatusReceived) {
                        break;
                    }
                } else {
                    Timber.v("Task has been cancelled");
                    return new Pair<>(CommissioningStatus.CancelledByUser, invocationId);
                }
            }

            if (isExpectedStatusReceived) {
                if (invokeEndCommissioning) {
                    invocationId = invocationId + 1;
                    boolean status = endCommissioning(invocationId, DataEnums.WANMeterInstallationStatus.InstallationnotOver);

                    if (status) {
                        return new Pair<>(CommissioningStatus.AntennaChanged, invocationId);
                    } else {
                        return new Pair<>(CommissioningStatus.UnableToEndCommissioning, invocationId);
                    }
                } else {
                    return new Pair<>(CommissioningStatus.AntennaChanged, invocationId);
                }
            } else {
                return new Pair<>(CommissioningStatus.UnableToSwitchAntenna, invocationId);
            }
        }

        return new Pair<>(CommissioningStatus.UnableToSwitchAntenna, invocationId);
    }

    /**
     * Reads one reply frame: three header bytes, then a length from the big-endian short at offset
     * 1 masked with 0x7FF, then that length minus one further bytes. Example: header bytes x,
     * 0xA0, 0x21 give 0xA021 & 0x7FF = 33, so 32 more bytes are read and a 35-byte frame is
     * returned. Returns null when nothing was received.
     */
    private byte[] getAcknowledgement() {
        int bytes = 3, index = 0;
        byte[] header = new byte[bytes];
        int bytesToBeReadForData = 0;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        byte[] data = null;
        boolean isReceived = false;
        if (connection.Receive(header, index, header.length)) {
            bytesToBeReadForData = ByteBuffer.wrap(header)
                    .getShort(1) & 0x7FF;

            // Three header bytes are already read, so length minus one more bytes make a frame of
            // length plus two bytes in total.
            data = new byte[bytesToBeReadForData - 1];
            // A length of 1 or a failed receive leaves isReceived false, so a header is never
            // returned on its own.
            isReceived = bytesToBeReadForData > 1 && connection.Receive(data, index, data.length);
        }

        if (isReceived) {
            buffer.write(header, index, header.length);
            buffer.write(data, index, data.length);
        }

        // null is the no-reply signal that sendRequestToMeter uses to start a retry.
        return buffer.size() == 0? null : buffer.toByteArray();
    }

    /**
     * Takes entry 0 of the history as the latest token and ignores the rest; a null history, an
     * empty array or a null first entry give null.
     */
    private String getLatestUtrn(MeterDataUtrnHistory utrnHistory) {
        if (utrnHistory != null && utrnHistory.utrn_information != null
                && utrnHistory.utrn_information.length > 0 && utrnHistory.utrn_information[0] != null) {
            return utrnHistory.utrn_information[0].getRawUTRN();
        }

        return null;
    }

    /**
     * Reads the WAN module's network parameters with the same build, send and deserialize
     * hand-offs. The UI-side deserialize also passes the parameters to commissioningCallback, so
     * every successful poll reaches it. Returns null on any missing step.
     */
    private NetworkParameters getNetworkParameters(int invocationId) throws Exception {
        if (mIsDeviceConnected) {
            CustomObject customObject = new CustomObject();
            customObject.invocationId = invocationId;

            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetNetworkParameters, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);

                if (request != null) {
                    customObject.meterResponse = sendRequestToMeter(request, customObject);
                    if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeGetNetworkParameters, customObject));
                            locker.wait(dlmsWaitTimeout);
                        }

                        if (customObject.meterDataOut != null && customObject.meterDataOut.wANModuleMethodOut != null) {
                            return customObject.meterDataOut.wANModuleMethodOut.networkParameters;
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }

        return null;
    }

    /**
     * Asks the library for a receive-ready frame for this object's invocation id and returns it
     * decoded, or null when disconnected, when the client call failed or when the frame is empty.
     * sendRequestToMeter sends it in place of the original request on a retry.
     */
    private byte[] getRRRequestFromLibrary(CustomObject customObject) throws Exception {
        if (mIsDeviceConnected) {
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetRRFrame, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.rrFrame.argValue != null && !customObject.rrFrame.argValue.isEmpty()) {
                return Base64.decode(customObject.rrFrame.argValue, Base64.DEFAULT);
            }
        }

        return null;
    }

    /**
     * Wraps a WAN module method as a method call on the meter data class object; every
     * commissioning request is built through it.
     */
    private MeterDataDlmsRequest getWanModuleDlmsRequest(int invocationId, WANModuleMethod wanModuleMethod) {
        MeterDataDlmsRequest meterDataDlmsRequest = new MeterDataDlmsRequest(invocationId);
        meterDataDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
        meterDataDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
        meterDataDlmsRequest.wANModuleMethod = wanModuleMethod;
        meterDataDlmsRequest.MethodId = DataEnums.MeterDataMethodId.WANModuleMethod.getValue();
        return meterDataDlmsRequest;
    }

    /**
     * Polls the WAN module's commissioning state. OutOfCommissioningMode is returned whenever the
     * device is disconnected or any step gives nothing, so callers can only treat
     * ReadyForCommissioning as a positive answer. The request step on the UI thread also reports
     * StartCommissioningSuccess to commissioningCallback on every poll.
     */
    private WANGatewayCommissioningStatus isModuleReadyForCommissioning(int invocationId) throws Exception {
        Timber.v("Checking if module is ready for commissioning");
        WANGatewayCommissioningStatus wanGatewayCommissioningStatus = WANGatewayCommissioningStatus.OutOfCommissioningMode;
        if (mIsDeviceConnected) {
            CustomObject customObject = new CustomObject();
            customObject.invocationId = invocationId;

            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetIsModuleReadyForCommissioning, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);

                if (request != null) {
                    customObject.meterResponse = sendRequestToMeter(request, customObject);
                    if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeIsModuleReadyForCommissioningResponse, customObject));
                            locker.wait(dlmsWaitTimeout);
                        }

                        if (customObject.meterDataOut != null && customObject.meterDataOut.wANModuleMethodOut != null) {
                            wanGatewayCommissioningStatus = customObject.meterDataOut.wANModuleMethodOut.wANGatewayCommissioningStatus;
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }

        Timber.v("Status : %s", wanGatewayCommissioningStatus);
        return wanGatewayCommissioningStatus;
    }

    /**
     * Short check used after most client calls: non-empty text in nativeException means the native
     * call failed, and the result code is not looked at.
     */
    private boolean isValid(int invocationId, RefObjectDLMS<String> nativeException) {
        if (nativeException != null && !nativeException.argValue.isEmpty()) {
            Timber.v("Native exception: " + invocationId + " " + nativeException.argValue);
            return false;
        }
        return true;
    }

    /**
     * Turns the UTRN history JSON into MeterDataUtrnHistory with a Gson built for this call using
     * the same settings as the field. Null or empty input and any parse exception give null.
     */
    private MeterDataUtrnHistory parseUTRNHistory(String jsonResponse) {
        try {
            Gson gsonBuilder = new GsonBuilder().setDateFormat(SPOT_DLMS_DATE_FORMAT).registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();

            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                Type type = new TypeToken<MeterDataUtrnHistory>() {
                }.getType();
                MeterDataUtrnHistory utrnHistory = gsonBuilder.fromJson(jsonResponse, type);

                return utrnHistory;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return null;
    }

    /**
     * Sends the association request built by the library and lets the library parse the reply.
     * Every missing piece (no request, no reply, a disconnected device) sets isContinue false, and
     * the parse step sets it through isValid, so doInBackground runs no action after a failed
     * association.
     */
    private void performAARQ(int invocationId) throws Exception {
        if (mIsDeviceConnected) {
            Timber.v("Performing AARQ...");
            synchronized (locker) {
                dlmsAARQObject = new CustomObject();
                dlmsAARQObject.invocationId = invocationId;
                dlmsAARQObject.requestData = new RefObjectDLMS<String>(null);
                publishProgress(new Pair<>(DLMSSubActionType.GetAARQRequest, dlmsAARQObject));
                locker.wait(dlmsWaitTimeout);
            }
            if (isContinue && dlmsAARQObject.requestData != null && dlmsAARQObject.requestData.argValue != null
                    && !dlmsAARQObject.requestData.argValue.isEmpty()) {
                byte[] request = Base64.decode(dlmsAARQObject.requestData.argValue, Base64.DEFAULT);
                if (request != null) {
                    Timber.v("Sending AARQ...");
                    // Sent once through sendToMeter, without the retry and receive-ready handling
                    // of sendRequestToMeter.
                    byte[] response = sendToMeter(request);

                    if (response != null) {
                        dlmsAARQObject.responseData = Base64.encodeToString(response, Base64.DEFAULT);
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.ParseAARQResponse, dlmsAARQObject));
                            locker.wait(dlmsWaitTimeout);
                        }
                        if (isContinue) {
                            Timber.v("AARQ : SUCCESS");
                        } else {
                            Timber.v("AARQ : FAILURE");
                        }
                    } else {
                        Timber.v("AARQ response NULL...");
                        isContinue = false;
                    }
                } else {
                    isContinue = false;
                }
            } else {
                Timber.v("AARQ request NULL...");
                isContinue = false;
            }
        } else {
            isContinue = false;
        }
    }

    /**
     * First exchange of every session. It does not check mIsDeviceConnected itself; for a
     * disconnected device sendToMeter returns null and isContinue becomes false. A non-zero result
     * from the parse step is only logged, so a refused disconnect does not stop the SNRM and AARQ
     * that follow.
     */
    private void performDLMSDisconnect(int invocationId) throws Exception {
        synchronized (locker) {
            dlmsDisconnectObject = new CustomObject();
            dlmsDisconnectObject.invocationId = invocationId;
            dlmsDisconnectObject.requestData = new RefObjectDLMS<String>(null);
            publishProgress(new Pair<>(DLMSSubActionType.GetDisconnectRequest, dlmsDisconnectObject));
            locker.wait(dlmsWaitTimeout);
        }
        if (isContinue && dlmsDisconnectObject.requestData != null && dlmsDisconnectObject.requestData.argValue != null
                && !dlmsDisconnectObject.requestData.argValue.isEmpty()) {
            byte[] request = Base64.decode(dlmsDisconnectObject.requestData.argValue, Base64.DEFAULT);
            if (request != null) {
                byte[] response = sendToMeter(request);

                if (response != null) {
                    dlmsDisconnectObject.responseData = Base64.encodeToString(response, Base64.DEFAULT);
                    synchronized (locker) {
                        publishProgress(new Pair<>(DLMSSubActionType.ParseDisconnectResponse, dlmsDisconnectObject));
                        locker.wait(dlmsWaitTimeout);
                    }

                    if (isContinue) {
                        // dlmsResult is set by SubmitDISC in the parse step; only a value of 0 is
                        // logged as success.
                        if (dlmsDisconnectObject.dlmsResult.getValue() == 0) {
                            Timber.v("DLMS Disconenct : SUCCESS");
                        } else {
                            Timber.v("DLMS Disconenct : FAILURE");
                        }
                    }
                } else {
                    isContinue = false;
                }
            }
        }
    }

    /**
     * Sends the SNRM frame built by the library and has the library parse the reply, with the same
     * rules for isContinue as performAARQ; the AARQ runs only when this left isContinue true.
     */
    private void performSNRM(int invocationId) throws Exception {
        if (mIsDeviceConnected) {
            Timber.v("Performing SNRM...");
            synchronized (locker) {
                dlmsSNRMObject = new CustomObject();
                dlmsSNRMObject.invocationId = invocationId;
                dlmsSNRMObject.requestData = new RefObjectDLMS<String>(null);
                publishProgress(new Pair<>(DLMSSubActionType.GetSNRMRequest, dlmsSNRMObject));
                locker.wait(dlmsWaitTimeout);
            }
            if (isContinue && dlmsSNRMObject.requestData != null && dlmsSNRMObject.requestData.argValue != null
                    && !dlmsSNRMObject.requestData.argValue.isEmpty()) {
                byte[] request = Base64.decode(dlmsSNRMObject.requestData.argValue, Base64.DEFAULT);
                if (request != null) {
                    Timber.v("Sending SNRM...");
                    byte[] response = sendToMeter(request);

                    if (response != null) {
                        dlmsSNRMObject.responseData = Base64.encodeToString(response, Base64.DEFAULT);
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.ParseSNRMResponse, dlmsSNRMObject));
                            locker.wait(dlmsWaitTimeout);
                        }
                        if (isContinue) {
                            Timber.v("SNRM : SUCCESS");
                        } else {
                            Timber.v("SNRM : FAILURE");
                        }
                    } else {
                        Timber.v("SNRM response NULL...");
                        isContinue = false;
                    }
                } else {
                    isContinue = false;
                }
            } else {
                Timber.v("SNRM request NULL...");
                isContinue = false;
            }
        } else {
            isContinue = false;
        }
    }

    /**
     * Called after an auth failure on a multi-part token. It reads the meter's UTRN history and
     * takes its first entry as the last token the meter accepted. If that token is in tokenArray,
     * every sub-token from the first up to it is recorded as accepted, and tokenSequence then points
     * at the sub-token after it, or after the failed one if that comes later. If the token is not
     * in the list, or no history entry could be read, tokenSequence advances once.
     * Returns true only when the accepted token was found. invocationId is a local copy, so the
     * caller's counter does not move.
     */
    private boolean processAuthFailToken(int invocationId, String[] tokenArray) throws Exception {
        messageToNotify = "Retrieving last accepted token";
        publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));

        invocationId = invocationId + 1;
        // The history read takes ids from invocationId + 1 onward through readMeter's own
        // increments, and readMeter also adds the ABC read when the provider enables it.
        IHDMasterMeterData utrnHistoryData = readMeter(invocationId, DLMSReadType.UTRNHistory);

        String latestUtrnFromMeter;
        if (utrnHistoryData != null && !Shared.isNullOrEmpty(
                (latestUtrnFromMeter = getLatestUtrn(parseUTRNHistory(utrnHistoryData.UTRNHistoryInfo))))) {
            Timber.v("Last accepted token : %s", latestUtrnFromMeter);
            if (checkIfLastAcceptedTokenIsPartOfCurrentToken(tokenArray, latestUtrnFromMeter)) {
                // Kept so the position after recovery never falls back before the sub-token that
                // failed.
                int failedSequence = tokenSequence;
                // Marking restarts at position 1 and walks the array in order, so positions and
                // tokens stay aligned.
                tokenSequence = 1;
                for (int index = 0; index < tokenArray.length; index++) {
                    Timber.v(index + " : " + tokenArray[index]);
                    SendTokenStatus status = new SendTokenStatus();
                    status.StatusDescriptionList = new ArrayList<>();
                    status.StatusDescriptionList.add(TokenTransferBitMask.Transaction_Successful);
                    status.TokenTransactionStatusCode = DataEnums.TokenTransactionStatusCode.TokenExecutionOk;
                    // Each sub-token up to the matched one is recorded twice: its position as
                    // Accepted and its text with a synthetic successful status.
                    configProvider.SetSubTokenTransactionStatus(tokenSequence, Enums.TokenTransactionStatus.Accepted);
                    configProvider.SetSubTokenTransactionStatus(tokenArray[index], status);
                    tokenSequence += 1;
                    if (tokenArray[index].equalsIgnoreCase(latestUtrnFromMeter)) {
                        Timber.v("Last accepted token found in current token");
                        // Example: three sub-tokens where sub-token 3 failed authentication and
                        // the history shows sub-token 2; after marking 1 and 2 the position is 3,
                        // and max(3, 3 + 1) = 4, so sendToken's loop ends because 4 is past 3.
                        tokenSequence = Math.max(tokenSequence, failedSequence + 1);
                        return true;
                    }
                }
            } else {
                Timber.v("Last accepted token NOT found in current token");
                tokenSequence += 1; // consider current token as failure
            }
        } else {
            tokenSequence += 1; // consider current token as failure
        }

        return false;
    }

    /**
     * Sends one sub-token in four hand-offs: build the request on the shared TokenDlmsReq, send
     * it, let the library interpret the reply, then deserialize the interpretation. Returns a
     * status whose list is null when no interpretation arrived, or with ErrorMessage set when an
     * exception occurred; both make allowNextToken return false.
     */
    private SendTokenStatus processToken(String token, CustomObject customObject) {
        SendTokenStatus status = new SendTokenStatus();
        try {
            Timber.v("Process token: %s", token);
            // The token's ASCII digits become bytes through HexUtils and are Base64-encoded so the
            // UI thread can place them in the request; tokenLength is the character count, stored
            // later as a byte TokenSize.
            byte[] encodedToken = Base64.encode(HexUtils.asciiIntToByteArray(token), Base64.DEFAULT);

            customObject.encodedToken = new String(encodedToken, StandardCharsets.UTF_8);
            customObject.tokenLength = token.length();

            customObject.requestData = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetSendTokenRequest, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);
                if (request != null) { // Send token request
                    // The interpret step runs whatever the send returned; its isValid check
                    // decides whether deserializing goes ahead.
                    customObject.meterResponse = sendRequestToMeter(request, customObject);

                    synchronized (locker) { // Interpret token
                        customObject.tokenInterpretation = new RefObjectDLMS<String>(null);
                        publishProgress(new Pair<>(DLMSSubActionType.InterpretSendTokenResponse, customObject));
                        locker.wait(dlmsWaitTimeout);
                    }

                    if (isContinue && customObject.tokenInterpretation != null && customObject.tokenInterpretation.argValue != null) {

                        synchronized (locker) { // GSON deserialize response
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeSendTokenResponse, customObject));
                            locker.wait(dlmsWaitTimeout);
                        }

                        // tokenStatus is filled only when Gson produced a TokenRes; otherwise
                        // status keeps its null code and list.
                        if (customObject.tokenStatus != null) {
                            Timber.v("Status Code : %s", customObject.tokenStatus.StCode.toString());
                            status.TokenTransactionStatusCode = customObject.tokenStatus.StCode;
                            status.StatusDescriptionList = customObject.tokenStatus.getTokenTransferBitmaskList();
                            Timber.v("Token Transaction Status Code : %s", customObject.tokenStatus.StCode.toString());
                        }

                        return status;
                    } else {
                        Timber.v("Send token : %s", DlmsResult.forValue(customObject.dlmsResult.getValue()).toString());
                    }
                }
            }
        } catch (Exception ex) {
            status.ErrorMessage = "Communication error";
            Timber.e(ex);
        } finally {
            // The status is stored under the token text on every path, including exceptions and
            // missing replies.
            configProvider.SetSubTokenTransactionStatus(token, status);
        }
        return status;
    }

    /**
     * Reads a set of meter data attributes and returns them as raw strings in one
     * IHDMasterMeterData. The read type chooses the attributes, and each chosen one costs one
     * request with a pre-incremented id; the increments stay local, so the caller's id does not
     * move. An empty or missing answer stores an empty string and marks the result PartiallyRead.
     * Reads stop once isContinue turns false or the device disconnects, and skipped fields keep
     * their defaults.
     */
    private IHDMasterMeterData readMeter(int invocationId, DLMSReadType dlmsReadType) throws Exception {
        if (!mIsDeviceConnected) {
            return null;
        }

        boolean readAcctInfo = false;
        boolean readElectricalPrms = false;
        boolean readGeneralInfo = false;
        boolean readHANDiag = false;
        boolean readSupplySwitch = false;
        boolean readUTRNHistory = false;
        boolean readConsumptionAccountingEnergy = false;
        boolean readConsumptionCost = false;
        boolean readAuxiliaryCostOfConsumption = false;
        boolean readAuxiliaryAccountingEnergy = false;

        Enums.IHDReadingStatus readingStatus = Enums.IHDReadingStatus.Success;

        // Both consumption types read both energy and cost. CustomRead asks only for account and
        // general info. Auxiliary data is enabled only by All, and the general info check below
        // can switch it off again.
        switch (dlmsReadType) {
            case All:
                readAcctInfo = true;
                readElectricalPrms = true;
                readGeneralInfo = true;
                readHANDiag = true;
                readSupplySwitch = true;
                readUTRNHistory = true;
                readConsumptionAccountingEnergy = true;
                readConsumptionCost = true;
                readAuxiliaryCostOfConsumption = true;
                readAuxiliaryAccountingEnergy = true;
                break;
            case AccountInformation:
                readAcctInfo = true;
                break;
            case ElectricalParameters:
                readElectricalPrms = true;
                break;
            case GeneralInformation:
                readGeneralInfo = true;
                break;
            case HANDiagnosticInformation:
                readHANDiag = true;
                break;
            case SwitchSupplyInformation:
                readSupplySwitch = true;
                break;
            case UTRNHistory:
                readUTRNHistory = true;
                break;
            case ConsumptionAccountingEnergy:
            case ConsumptionCost:
                readConsumptionAccountingEnergy = true;
                readConsumptionCost = true;
                break;
            case CustomRead:
                readAcctInfo = true;
                readGeneralInfo = true;
                break;
        }

        // The ABC read follows the provider setting rather than the read type, so it is added to
        // every read, including the UTRN history read used for auth-failure recovery.
        boolean readABC = configProvider.DefaultReadABC();
        IHDMasterMeterData dto = new IHDMasterMeterData();

        // Reads run in a fixed order: account, UTRN history, ABC, HAN, energy, cost, general,
        // electrical, switch, then the two auxiliary sets. General info has to come before the
        // auxiliary reads because its content gates them.
        if (isContinue && readAcctInfo && mIsDeviceConnected) {
            Timber.v("ACCOUNT INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = ACCOUNT_INFO_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.AccountInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.AccountInfo = response.argValue;
            }
            Timber.v("ACCOUNT INFO : %s", dto.AccountInfo);
        }

        if (isContinue && readUTRNHistory && mIsDeviceConnected) {
            Timber.v("UTRN HISTORY INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = UTRN_HISTORY_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.UTRNHistoryInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.UTRNHistoryInfo = response.argValue;
            }
            Timber.v("UTRN HISTORY INFO : %s", dto.UTRNHistoryInfo);
        }

        if (isContinue && readABC && mIsDeviceConnected) {
            Timber.v("ABC INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = METER_GEN_UTRN_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.MeterGeneratedUTRNInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.MeterGeneratedUTRNInfo = response.argValue;
            }
            Timber.v("ABC INFO : %s", dto.MeterGeneratedUTRNInfo);
        }

        if (isContinue && readHANDiag && mIsDeviceConnected) {
            Timber.v("HAN INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = HAN_DIAG_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.HANInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.HANInfo = response.argValue;
            }
            Timber.v("HAN INFO : %s", dto.HANInfo);
        }

        if (isContinue && readConsumptionAccountingEnergy && mIsDeviceConnected) {
            Timber.v("ACCOUNTING ENERGY CONSUMPTION INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = ACCOUNTING_ENERGY_CONSUMPTION_DATA_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.AccountingEnergyConsumptionInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.AccountingEnergyConsumptionInfo = response.argValue;
            }
            Timber.v("ACCOUNTING ENERGY CONSUMPTION INFO : %s", dto.AccountingEnergyConsumptionInfo);
        }

        if (isContinue && readConsumptionCost && mIsDeviceConnected) {
            Timber.v("COST OF CONSUMPTION INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = COST_OF_CONSUMPTION_INFO_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.CostOfConsumptionInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.CostOfConsumptionInfo = response.argValue;
            }
            Timber.v("COST OF CONSUMPTION INFO : %s", dto.CostOfConsumptionInfo);
        }

        if (isContinue && readGeneralInfo && mIsDeviceConnected) {
            Timber.v("GENERAL INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = GENERAL_INFO_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.GeneralInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.GeneralInfo = response.argValue;
                // A plain substring test on the raw text of the general info reply.
                boolean isGenInfoAttrsFetched = dto.GeneralInfo.contains("supply_source");
                // Auxiliary data is only read when general info carries a supply source
                if (!isGenInfoAttrsFetched) {
                    readAuxiliaryAccountingEnergy = false;
                    readAuxiliaryCostOfConsumption = false;
                }
            }
            Timber.v("GENERAL INFO : %s", dto.GeneralInfo);
        }

        if (isContinue && readElectricalPrms && mIsDeviceConnected) {
            Timber.v("ELECTRICAL INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = ELECTRICAL_PARAM_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.ElectricalInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.ElectricalInfo = response.argValue;
            }
            Timber.v("ELECTRICAL INFO : %s", dto.ElectricalInfo);
        }

        if (isContinue && readSupplySwitch && mIsDeviceConnected) {
            Timber.v("SWITCH INFO");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = SUPPLY_SWITCH_ATTRIBUTE;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.SwitchInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.SwitchInfo = response.argValue;
            }
            Timber.v("SWITCH INFO : %s", dto.SwitchInfo);
        }

        if (isContinue && readAuxiliaryAccountingEnergy && mIsDeviceConnected) {
            Timber.v("Auxiliary Accounting Energy Consumption Data");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.AuxiliaryAccountingEnergyConsumptionData = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.AuxiliaryAccountingEnergyConsumptionData = response.argValue;
            }
            Timber.v("Auxiliary Accounting Energy Consumption Data : %s", dto.AuxiliaryAccountingEnergyConsumptionData);
        }

        if (isContinue && readAuxiliaryCostOfConsumption && mIsDeviceConnected) {
            Timber.v("Auxiliary Accounting Energy Consumption Info");
            CustomObject customObject = new CustomObject();
            customObject.attributeId = AUXILIARY_COST_OF_CONSUMPTION_INFORMATION;

            customObject.invocationId = ++invocationId;
            RefObjectDLMS<String> response = executeRead(customObject);
            if (response == null || (Shared.isNullOrEmpty(response.argValue))) {
                dto.AuxiliaryCostOfConsumptionInformation = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            } else {
                dto.AuxiliaryCostOfConsumptionInformation = response.argValue;
            }
            Timber.v("Auxiliary Accounting Energy Consumption Info : %s", dto.AuxiliaryCostOfConsumptionInformation);
        }

        // A disconnect during the reads marks the result partial even when every read that ran
        // succeeded.
        if (!mIsDeviceConnected) {
            readingStatus = Enums.IHDReadingStatus.PartiallyRead;
        }

        dto.ReadingStatus = readingStatus;
        return dto;
    }

    /**
     * Sends a request and collects the parsed reply. A send with no reply counts as a failed
     * attempt, and the next attempt sends a receive-ready frame from the library instead of the
     * original request; at most DLMS_RETRY_COUNT + 1 = 4 sends are made. Once a reply arrives,
     * submitResponseToLibrary carries on from the attempt count reached. Example: attempts 1 and 2
     * silent and attempt 3 answered, so submitResponseToLibrary starts its counter at 3 and allows
     * one more receive-ready frame.
     */
    private RefObjectDLMS<String> sendRequestToMeter(byte[] request, CustomObject customObject) throws Exception {
        boolean isResponseReceived = false;

        int retryAttempt = 1;
        RefObjectDLMS<String> finalResponse = new RefObjectDLMS<>(null);

        // mIsDeviceConnected is read on every pass, so a disconnect stops further retries.
        while (!isResponseReceived && retryAttempt <= DLMS_RETRY_COUNT + 1 && mIsDeviceConnected) {
            if (retryAttempt > 1) {
                Timber.v("Attempt : %s", retryAttempt);
            }
            byte[] response = sendToMeter(request);

            if (response != null) {
                // The attempt number is passed on so both methods draw on the same retry budget.
                finalResponse = submitResponseToLibrary(response, customObject, retryAttempt);
                isResponseReceived = true;
            } else {
                retryAttempt = retryAttempt + 1;
                // A null receive-ready request makes the next sendToMeter return null at once, so
                // it uses up an attempt.
                request = getRRRequestFromLibrary(customObject);
            }
        }

        // Overwrites whatever the UI thread last wrote, so after this call isContinue only says
        // whether any reply arrived.
        isContinue = isResponseReceived;

        if (finalResponse == null || Shared.isNullOrEmpty(finalResponse.argValue)) {
            Timber.v("Response from library : NULL");
        } else {
            Timber.v("Response from library : %s", finalResponse.argValue);
        }

        return finalResponse;
    }

    /**
     * One send followed by one blocking frame read; null for a null request or a disconnected
     * device.
     */
    private byte[] sendToMeter(byte[] request) {
        if (request == null) {
            return null;
        }
        if (!mIsDeviceConnected) {
            return null;
        }
        connection.Send(request, 0, request.length);

        return getAcknowledgement();
    }

    /**
     * Sends every part of a token in order. The second argument's text is split into sub-tokens by
     * Utils.RemoveSpecialCharactersAndSplitToken; parts the provider already lists as accepted for
     * the current transaction id are skipped, and the loop stops at the first failure unless it is
     * an authentication failure on a multi-part token, where processAuthFailToken moves the
     * position. Returns a MultipleTokenSendStatusDTO, or null when the device is disconnected or
     * the argument is null.
     */
    private MultipleTokenSendStatusDTO sendToken(int invocationId, Object isMinimumReadRequested) throws Exception {
        SendTokenStatus tokenStatus;
        MultipleTokenSendStatusDTO multipleTokenSendStatusDTO = null;

        if (mIsDeviceConnected && isMinimumReadRequested != null) {
            tokenStatus = new SendTokenStatus();
            String token = isMinimumReadRequested.toString();
            String[] tokenArray = Utils.RemoveSpecialCharactersAndSplitToken(token);
            tokenCount = tokenArray.length;

            boolean isSubTokenSendSuccess = true;
            tokenSequence = 1;
            boolean isAnyTokenProcessed = false;
            CustomObject customObject = new CustomObject();
            // One CustomObject and one invocation id serve every sub-token, so all token requests
            // in this call carry invocationId + 1.
            customObject.invocationId = invocationId + 1;
            // The UI step builds the TokenDlmsReq aimed at SEND_TOKEN_OBIS once; processToken
            // later only sets Token and TokenSize on it.
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.InitializeSendTokenRequest, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            Timber.v("After-InitializeSendTokenRequest");

            while (isSubTokenSendSuccess && tokenSequence <= tokenCount) {
                // Positions are 1-based, so index tokenSequence - 1 is the current sub-token.
                if (configProvider.IsSubTokenTokenAccepted(tokenArray[tokenSequence - 1], configProvider.GetTokenTransactionId())) {
                    tokenSequence += 1; // consider current token as success
                } else {
                    // The position is marked Pending before the send; processToken then records
                    // the outcome under the token text.
                    configProvider.SetSubTokenTransactionStatus(tokenSequence, Enums.TokenTransactionStatus.Pending);
                    tokenStatus = processToken(tokenArray[tokenSequence - 1], customObject);
                    isSubTokenSendSuccess = allowNextToken(tokenStatus);

                    /*Auth fail token is handled in this block */
                    if (!isSubTokenSendSuccess && tokenArray.length > 1 && checkIfAuthFailure(tokenStatus)) {
                        Timber.v("Auth failure token");
                        try {
                            // The boolean result is not used, since processAuthFailToken has
                            // already moved tokenSequence. If it throws, isSubTokenSendSuccess
                            // stays false and the loop ends at the unchanged position.
                            processAuthFailToken(invocationId + 1, tokenArray);
                            // Keeps the loop going from the position processAuthFailToken chose,
                            // so a later sub-token can still fail and stop it.
                            isSubTokenSendSuccess = true;
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                    }
                    else
                    {
                        // Runs after a successful send as well, advancing to the next sub-token.
                        tokenSequence += 1; // consider current token as failure
                    }
                    isAnyTokenProcessed = true;
                }
            }

            // Reached when a sub-token before the last one failed. Example: three sub-tokens where
            // sub-token 2 fails leave tokenSequence at 3, so AreAllTokensAttempted is false and
            // CurrentPendingTokenSequence is 2.
            if (tokenSequence <= tokenCount) {
                if (!isSubTokenSendSuccess) {
                    Timber.v("isSubTokenSendSuccess : %s", isSubTokenSendSuccess);
                    multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();
                    multipleTokenSendStatusDTO.AreAllTokensAttempted = tokenSequence - 1 == tokenCount;
                    multipleTokenSendStatusDTO.CurrentPendingTokenSequence = tokenSequence - 1;
                    multipleTokenSendStatusDTO.SendTokenStatus = tokenStatus;
                    multipleTokenSendStatusDTO.TotalTokenCount = tokenCount;
                }
            } else {
                // Reached once tokenSequence > tokenCount. For example, three accepted sub-tokens
                // leave tokenSequence at 4, so the DTO reports position 3 of 3.
                multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();
                // This branch also covers a failed last sub-token, since the failure still
                // advanced tokenSequence; SendTokenStatus then holds that status, and
                // doInBackground reads a balance only when it carries a success or duplicate bit.
                multipleTokenSendStatusDTO.AreAllTokensAttempted = true;
                multipleTokenSendStatusDTO.CurrentPendingTokenSequence = tokenSequence - 1;
                multipleTokenSendStatusDTO.SendTokenStatus = tokenStatus;
                multipleTokenSendStatusDTO.TotalTokenCount = tokenCount;
            }

            // Every sub-token had already been accepted, so none was sent: report it as a duplicate
            if((tokenSequence - 1 == tokenCount) && isSubTokenSendSuccess && !isAnyTokenProcessed)
            {
                // Replaces any DTO built above; its status carries TokenExecutionOk and a
                // Duplicate_Transaction_Engineering bit, and the other fields keep their defaults.
                multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();
                multipleTokenSendStatusDTO.SendTokenStatus = new SendTokenStatus();
                multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode = DataEnums.TokenTransactionStatusCode.TokenExecutionOk;
                multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList = new ArrayList<>();
                multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.add(TokenTransferBitMask.Duplicate_Transaction_Engineering);
            }
        } else {
            // A disconnected device or a null argument clears isContinue and returns null, which
            // onPostExecute reports as an error.
            isContinue = false;
        }

        Timber.v("is continue:%s", isContinue);
        return multipleTokenSendStatusDTO;
    }

    /**
     * Builds a client for the PC level with server id 1; any other level is logged and gives null.
     */
    private Dlms setDLMSClientNew(DLMSLevel dlmsLevel) {
        Dlms dlmsClient = null;
        if (dlmsLevel == DLMSLevel.PC) {
            DlmsConfiguration config = new DlmsConfiguration();
            config.ServerID = 1;
            dlmsClient = new Dlms(config);
        } else {
            Timber.v("Unsupported DLMS level.");
        }

        return dlmsClient;
    }

    private void setIsDlmsAgentStarted(boolean isStarted) {
        Timber.v("setIsDlmsAgentStarted : %s", isStarted);
        this.mIsDlmsAgentStarted = isStarted;
    }

    /**
     * Sends the start-commissioning WAN module method with the site id and expected antenna type,
     * and returns the meter's acknowledgement, or UnknownError when the device is disconnected or
     * any step gives nothing. A null antenna type makes the switch throw NullPointerException,
     * which the calling flow turns into Unknown.
     */
    private WanModuleOutAcknowledgement startCommissioning(int invocationId, @NonNull StartCommissioningVO startCommissioningVO) throws Exception {
        Timber.v("Start commissioning for [SiteId]: " + startCommissioningVO.siteId + " and [Wan Antenna Type]:" + startCommissioningVO.wanAntennaType);
        if (mIsDeviceConnected) {
            CustomObject customObject = new CustomObject();
            customObject.invocationId = invocationId;
            customObject.siteId = startCommissioningVO.siteId;

            // Only the two known antenna types are copied; any other value leaves
            // customObject.wanAntennaType null.
            switch (startCommissioningVO.wanAntennaType) {
                case InternalAntenna:
                    customObject.wanAntennaType = DataEnums.WANAntennaType.InternalAntenna;
                    break;
                case ExternalAntenna:
                    customObject.wanAntennaType = DataEnums.WANAntennaType.ExternalAntenna;
                    break;
            }

            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetStartCommissioningRequest, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);

                if (request != null) {
                    customObject.meterResponse = sendRequestToMeter(request, customObject);
                    if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeStartCommissioningResponse, customObject));
                            locker.wait(dlmsWaitTimeout);
                        }

                        if (customObject.meterDataOut != null && customObject.meterDataOut.wANModuleMethodOut != null
                                && customObject.meterDataOut.wANModuleMethodOut.acknowledgement != null) {
                            // The number is narrowed to its low eight bits before being mapped to
                            // an acknowledgement constant.
                            return WanModuleOutAcknowledgement.valueOf(Byte.valueOf(customObject.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue()));
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }

        return WanModuleOutAcknowledgement.UnknownError;
    }

    /**
     * Feeds a received frame to the library and keeps the exchange going while the library answers
     * with another request: each such request is sent and the next frame read. The counter starts
     * at the caller's attempt number and grows only when a receive-ready frame arrives; the loop
     * ends when the library has nothing more to send, no frame arrives, isContinue is false or the
     * counter passes DLMS_RETRY_COUNT + 1. Returns the meterResponse holder the library filled on
     * the last submission.
     */
    private RefObjectDLMS<String> submitResponseToLibrary(byte[] response, CustomObject customObject, int rrRetryAttemptInput) throws Exception {
        int rrRetryAttempt = rrRetryAttemptInput;

        customObject.submitResponseData = new RefObjectDLMS<String>(null);
        // Fresh holders, so no result from an earlier exchange on this object can be returned.
        customObject.meterResponse = new RefObjectDLMS<String>(null);

        do {
            customObject.responseData = Base64.encodeToString(response, Base64.DEFAULT);

            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.SubmitDeviceResponse, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.submitResponseData != null && customObject.submitResponseData.argValue != null
                    && !customObject.submitResponseData.argValue.isEmpty()) {
                byte[] request = Base64.decode(customObject.submitResponseData.argValue, Base64.DEFAULT);
                if (request != null) {
                    connection.Send(request, 0, request.length);
                    // A missing frame leaves response null, which ends the loop with the result of
                    // the previous submission.
                    response = getAcknowledgement();
                }
            }

            // The receive-ready frame is still submitted to the library on the next pass; only the
            // counter notes it. Example: starting at 3, two receive-ready frames raise it to 5,
            // past the limit of 4, and the loop stops.
            if (response != null && CheckForRRFrame(response)) {
                rrRetryAttempt = rrRetryAttempt + 1;
            }

            // All continuation conditions are checked after the counter update, so the last frame
            // read is not submitted once the limit is passed.
            if (!(response != null && rrRetryAttempt <= DLMS_RETRY_COUNT + 1
                    && isContinue && customObject.submitResponseData != null
                    && customObject.submitResponseData.argValue != null
                    && !customObject.submitResponseData.argValue.isEmpty())) {
                break;
            }
        } while (true);

        return customObject.meterResponse;
    }

    /**
     * Sends the switch-antenna WAN module method and returns true only for a Successful
     * acknowledgement; a disconnected device clears isContinue and gives false.
     */
    private boolean switchWanAntenna(int invocationId) throws Exception {
        if (mIsDeviceConnected) {
            Timber.v("Switch Wan Antenna");
            CustomObject customObject = new CustomObject();
            customObject.invocationId = invocationId;

            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.SwitchWanAntenna, customObject));
                locker.wait(dlmsWaitTimeout);
            }

            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] request = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);

                if (request != null) {
                    customObject.meterResponse = sendRequestToMeter(request, customObject);
                    if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeSwitchWanAntennaResponse, customObject));
                            locker.wait(dlmsWaitTimeout);
                        }

                        if (customObject.meterDataOut != null && customObject.meterDataOut.wANModuleMethodOut != null
                                && customObject.meterDataOut.wANModuleMethodOut.acknowledgement != null) {
                            return WanModuleOutAcknowledgement.valueOf(Byte.valueOf(customObject.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue())) == WanModuleOutAcknowledgement.Successful;
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }

        return false;
    }

    /**
     * True from onPreExecute onward; nothing here resets it when the task ends.
     */
    public boolean getIsDlmsAgentStarted() {
        return mIsDlmsAgentStarted;
    }

    @Override
    protected void onPreExecute() {
        Timber.v("onPreExecute");
        // Runs on the UI thread before doInBackground starts.
        setIsDlmsAgentStarted(true);
    }

    /**
     * May be called from outside the task; false makes sendToMeter return null and makes most
     * steps clear isContinue, so the running task winds down with whatever it has.
     */
    public void setIsDeviceConnected(boolean success) {
        Timber.v("setIsDeviceConnected : %s", success);
        mIsDeviceConnected = success;
    }

    /**
     * Runs on the worker: waits for the UI thread to create the client, opens the session with
     * disconnect, SNRM and AARQ, then runs only the first action given. Returns null when the
     * client was never created, setup failed or the task was cancelled, a (true, object) pair for
     * a finished action, and (false, null) when an exception escapes; onPostExecute treats null
     * and false alike as an error.
     */
    @Override
    protected Pair<Boolean, Object> doInBackground(Pair<DLMSActionType, Object>... dlmsActions) {
        try {
            Pair<Boolean, Object> returnValue = null;

            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.Init, null));
                locker.wait(dlmsWaitTimeout);
            }

            // Still null when the Init step did not run within the wait time.
            if (dlmsClient != null) {
                isContinue = true;
                // Ids follow the session order: 1 for disconnect, 2 for SNRM, 3 for AARQ, and the
                // actions continue from 3.
                int invocationId = 1;
                performDLMSDisconnect(invocationId);
                // isCancelled is checked between setup steps so a cancelled task stops before the
                // next exchange.
                if (isContinue && !isCancelled()) {
                    invocationId = invocationId + 1;
                    performSNRM(invocationId);
                }
                if (isContinue && !isCancelled()) {
                    invocationId = invocationId + 1;
                    performAARQ(invocationId);
                }
                if (isContinue && !isCancelled()) {
                    switch (dlmsActions[0].first) {
                        case Read: {
                            messageToNotify = "Reading data from meter. Please wait...";
                            publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));
                            // The pair is marked true even when the read was partial;
                            // ReadingStatus inside the data carries that.
                            IHDMasterMeterData data = readMeter(invocationId, (DLMSReadType) dlmsActions[0].second);
                            returnValue = new Pair<Boolean, Object>(true, data);
                        }
                        break;
                        case SendToken:
                        case SendTokenWithMinimumData: {
                            MultipleTokenSendStatusDTO sendTokenStatus;
                            sendTokenStatus = sendToken(invocationId, dlmsActions[0].second);

                            // A null result leaves returnValue null, which onPostExecute reports
                            // as an error.
                            if (sendTokenStatus != null) {
                                tempResult = sendTokenStatus;
                                if (sendTokenStatus.AreAllTokensAttempted && sendTokenStatus.SendTokenStatus != null
                                        && sendTokenStatus.SendTokenStatus.StatusDescriptionList != null) {
                                    // A success bit leads to a balance read: CustomRead for
                                    // SendTokenWithMinimumData, everything otherwise. Read errors
                                    // are only logged and the token result is still returned.
                                    if (sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        try {
                                            messageToNotify = "Token(s) accepted by Meter. Retrieving balance";
                                            publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));

                                            if (dlmsActions[0].first == DLMSActionType.SendTokenWithMinimumData) {
                                                sendTokenStatus.IHDData = readMeter(invocationId, DLMSReadType.CustomRead);
                                            } else {
                                                sendTokenStatus.IHDData = readMeter(invocationId, DLMSReadType.All);
                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                    } else if (sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering)
                                            || sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering)) {
                                        try {
                                            messageToNotify = "This token has already been sent to the meter. Getting account balance...";
                                            publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));
                                            sendTokenStatus.IHDData = readMeter(invocationId, DLMSReadType.All);
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                    }
                                }

                                returnValue = new Pair<Boolean, Object>(true, sendTokenStatus);
                            }
                        }
                        break;
                        case ConnectSupply: {
                            ConnectSupplyResponse response = new ConnectSupplyResponse();
                            invocationId = invocationId + 1;
                            // The refresh read happens only when the meter answered with a status;
                            // with null the response still goes back as a success pair, without
                            // meter data.
                            response.ConnectSupplyStatus = connectSupply(invocationId);

                            if (response.ConnectSupplyStatus != null) {
                                try {
                                    messageToNotify = "Refreshing data from meter. Please wait...";
                                    publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));
                                    response.IHDMasterMeterData = readMeter(invocationId, DLMSReadType.All);
                                } catch (Exception ex) {
                                    Timber.e(ex);
                                }
                            }

                            returnValue = new Pair<Boolean, Object>(true, response);
                        }
                        break;
                        case AcknowledgeAlert: {
                            AcknowledgeEventResponse response = new AcknowledgeEventResponse();
                            invocationId = invocationId + 1;
                            // The alert bit is the action's second value and must be a Number.
                            response.AcknowledgeEventStatus = acknowledgeAlert(invocationId, dlmsActions[0].second);

                            if (response.AcknowledgeEventStatus != null) {
                                try {
                                    messageToNotify = "Refreshing data from meter. Please wait...";
                                    publishProgress(new Pair<>(DLMSSubActionType.NotifyOnly, null));
                                    response.IHDMasterMeterData = readMeter(invocationId, DLMSReadType.All);
                                } catch (Exception ex) {
                                    Timber.e(ex);
                                }
                            }

                            returnValue = new Pair<Boolean, Object>(true, response);
                        }
                        break;
                        case Commissioning: {
                            CommissioningResponse response = new CommissioningResponse();
                            response.isEndCommissioningCommandExecutedSuccessfully = false;
                            invocationId = invocationId + 1;

                            try {
                                // Ends any earlier commissioning as not over before starting; its
                                // result is not checked.
                                endCommissioning(invocationId, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                invocationId = invocationId + 1;
                                // The action's second value must be a StartCommissioningVO, or the
                                // cast throws into the catch below.
                                Pair<CommissioningStatus, Integer> commissioningFlow = executeCommissioningFlow(invocationId, (StartCommissioningVO) dlmsActions[0].second);
                                invocationId = commissioningFlow.second;
                                response.commissioningStatus = commissioningFlow.first;
                                Timber.v("Status : %s", commissioningFlow.first);

                                // Only a Success flow is closed with InstallationOver; if that end
                                // command is not acknowledged, the overall status becomes
                                // UnableToEndCommissioning.
                                if (commissioningFlow.first == CommissioningStatus.Success) {
                                    invocationId = invocationId + 1;
                                    boolean isEndCommissioningSuccessful = endCommissioning(invocationId, DataEnums.WANMeterInstallationStatus.InstallationOver);
                                    if (isEndCommissioningSuccessful) {
                                        response.commissioningStatus = CommissioningStatus.Success;
                                        response.isEndCommissioningCommandExecutedSuccessfully = true;
                                    } else { // End commissioning failure
                                        response.commissioningStatus = CommissioningStatus.UnableToEndCommissioning;
                                    }
                                } else { // For partial failure cases
                                    // Every other outcome, including CancelledByUser, is closed as
                                    // not over, and the flow's own status is kept.
                                    DataEnums.WANMeterInstallationStatus wanMeterInstallationStatus = DataEnums.WANMeterInstallationStatus.InstallationnotOver;
                                    invocationId = invocationId + 1;
                                    response.isEndCommissioningCommandExecutedSuccessfully = endCommissioning(invocationId, wanMeterInstallationStatus);
                                    response.commissioningStatus = commissioningFlow.first;
                                }
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }

                            returnValue = new Pair<Boolean, Object>(true, response);
                        }
                        break;
                        // Same framing as Commissioning, wrapped around
                        // executeNoWANCommissioningFlow.
                        case ForceNoWANCommissioning: {
                            Timber.v("ForceNoWANCommissioning : ");
                            CommissioningResponse response = new CommissioningResponse();
                            response.isEndCommissioningCommandExecutedSuccessfully = false;
                            invocationId = invocationId + 1;

                            try {
                                endCommissioning(invocationId, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                invocationId = invocationId + 1;
                                Pair<CommissioningStatus, Integer> noWANCommissioningFlow = executeNoWANCommissioningFlow(invocationId, (StartCommissioningVO) dlmsActions[0].second);
                                invocationId = noWANCommissioningFlow.second;
                                response.commissioningStatus = noWANCommissioningFlow.first;
                                Timber.v("Status : %s", noWANCommissioningFlow.first);

                                if (noWANCommissioningFlow.first == CommissioningStatus.Success) {
                                    invocationId = invocationId + 1;
                                    boolean isEndCommissioningSuccessful = endCommissioning(invocationId, DataEnums.WANMeterInstallationStatus.InstallationOver);
                                    if (isEndCommissioningSuccessful) {
                                        response.commissioningStatus = CommissioningStatus.Success;
                                        response.isEndCommissioningCommandExecutedSuccessfully = true;
                                    } else { // End commissioning failure
                                        response.commissioningStatus = CommissioningStatus.UnableToEndCommissioning;
                                    }
                                } else { // For partial failure cases
                                    DataEnums.WANMeterInstallationStatus wanMeterInstallationStatus = DataEnums.WANMeterInstallationStatus.InstallationnotOver;
                                    invocationId = invocationId + 1;
                                    response.isEndCommissioningCommandExecutedSuccessfully = endCommissioning(invocationId, wanMeterInstallationStatus);
                                    response.commissioningStatus = noWANCommissioningFlow.first;
                                }
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }

                            returnValue = new Pair<Boolean, Object>(true, response);
                        }
                        break;
                    }
                }
            }

            return returnValue;
        } catch (Exception ex) {
            // Any exception from setup or an action ends here, and onPostExecute reports it as
            // MeterNotResponding.
            Timber.e(ex);
            return new Pair<Boolean, Object>(false, null);
        }
    }

    /**
     * Runs on the UI thread. A result counts as success only when the pair is non-null, flagged
     * true and carries an object; the link is then dropped only if the provider asks for it. Every
     * other result drops the link and reports MeterNotResponding.
     */
    @Override
    protected void onPostExecute(Pair<Boolean, Object> result) {
        if (result != null && result.first && result.second != null) {
            if (connection != null && configProvider.IsDisconnectBlePostOperation()) {
                Timber.v("on Post Execute");
                connection.Disconnect();
            }
            communicationCallback.onSuccess(result.second);
        } else {
            if (connection != null) {
                Timber.v("on Post Execute error condition");
                connection.Disconnect();
            }
            communicationCallback.onError(Enums.CommunicationErrorCodes.MeterNotResponding, "Communication with meter disconnected. Please try again.");
        }
        // The provider and Gson references are released once the callback has been called.
        configProvider = null;
        gson = null;
    }

    /**
     * Runs each sub-action on the UI thread: one client call or one Gson step, with outputs stored
     * on the passed CustomObject and success stored in isContinue. Afterwards it notifies the
     * waiting worker for every sub-action except the two published without a wait; a notify for
     * those could wake the worker while it waits on a later step.
     */
    @Override
    protected void onProgressUpdate(Pair<DLMSSubActionType, CustomObject>... dlmsSubActions) {
        Timber.v(dlmsSubActions[0].first.toString());

        switch (dlmsSubActions[0].first) {
            case Init:
                // The client is created here on the UI thread, and every later client call also
                // runs here.
                dlmsClient = new Dlms(false, false, false, DataEnums.ConnectionTypeDetailed.OnDemandTcp);
                break;
            case GetDisconnectRequest:
                RefObjectDLMS<String> disconnectResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.requestData = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.dlmsResult = dlmsClient.GetDISCRequest(dlmsSubActions[0].second.invocationId, dlmsSubActions[0].second.requestData, disconnectResult);
                // The disconnect request is checked only for a native exception; its result code
                // is kept in dlmsResult.
                isContinue = isValid(dlmsSubActions[0].second.invocationId, disconnectResult);
                break;
            case ParseDisconnectResponse:
                RefObjectDLMS<String> parsedDisconnectResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.dlmsResult = dlmsClient.SubmitDISC(dlmsSubActions[0].second.responseData, dlmsSubActions[0].second.invocationId, parsedDisconnectResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, parsedDisconnectResult);
                break;
            case GetSNRMRequest:
                // A new holder with the same value is handed to the library, which writes the SNRM
                // frame into it.
                dlmsSubActions[0].second.requestData = new RefObjectDLMS<String>(dlmsSubActions[0].second.requestData.argValue);
                RefObjectDLMS<String> snrmResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.dlmsResult = dlmsClient.GetSNRMRequest(dlmsSubActions[0].second.invocationId, dlmsSubActions[0].second.requestData, snrmResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, snrmResult);
                break;
            case ParseSNRMResponse:
                RefObjectDLMS<String> parseSnrmResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.dlmsResult = dlmsClient.SubmitSNRM(dlmsSubActions[0].second.responseData, dlmsSubActions[0].second.invocationId, parseSnrmResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, parseSnrmResult);
                break;
            case SubmitDeviceResponse:
                RefObjectDLMS<String> submitResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.submitResponseData = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.meterResponse = new RefObjectDLMS<String>(null);
                // The library returns the next request to send in submitResponseData, empty when
                // the exchange is complete, and the decoded reply in meterResponse.
                dlmsSubActions[0].second.dlmsResult = dlmsClient.SubmitDeviceResponse(dlmsSubActions[0].second.responseData, dlmsSubActions[0].second.submitResponseData, dlmsSubActions[0].second.meterResponse, submitResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, dlmsSubActions[0].second.dlmsResult, submitResult, dlmsSubActions[0].second.meterResponse);
                break;
            case GetAARQRequest:
                dlmsSubActions[0].second.requestData = new RefObjectDLMS<String>(dlmsSubActions[0].second.requestData.argValue);
                RefObjectDLMS<String> aarqRequestResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.dlmsResult = dlmsClient.GetAARQRequest(dlmsSubActions[0].second.invocationId, dlmsSubActions[0].second.requestData, aarqRequestResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, aarqRequestResult);
                break;
            case ParseAARQResponse:
                RefObjectDLMS<String> nativeException = new RefObjectDLMS<String>(null);
                RefObjectDLMS<String> aarqResult = new RefObjectDLMS<String>(null);
                // Two holders are passed but only aarqResult is checked, and no result code is
                // stored.
                dlmsClient.SubmitAARQResponse(dlmsSubActions[0].second.invocationId, dlmsSubActions[0].second.responseData, nativeException, aarqResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, aarqResult);
                break;
            case InitializeReadMeterDataRequest:
                DlmsRequest dlmsRequest = new DlmsRequest(dlmsSubActions[0].second.invocationId);
                dlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                dlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                // The long attribute id is narrowed to a byte for the request.
                dlmsRequest.AttributeId = (byte) dlmsSubActions[0].second.attributeId;

                dlmsSubActions[0].second.requestData = new RefObjectDLMS<String>(null);

                RefObjectDLMS<String> readResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.dlmsResult = dlmsClient.GetGeneralClassRequest(dlmsRequest, dlmsSubActions[0].second.requestData, readResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, readResult);
                break;
            case InitializeSendTokenRequest:
                // No client call here; this only prepares the token request reused for every
                // sub-token, but the worker still waits for it, so it is notified below.
                dlmsSubActions[0].second.dlmsResult = null;
                dlmsSubActions[0].second.requestData = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.tokenRequest = new TokenDlmsReq(dlmsSubActions[0].second.invocationId);
                dlmsSubActions[0].second.tokenRequest.class_id = DataEnums.ClassId.TokenGateway;
                dlmsSubActions[0].second.tokenRequest.SetObisCode(SEND_TOKEN_OBIS);
                dlmsSubActions[0].second.tokenRequest.MethodId = DataEnums.TokenMethodId.Enter.getValue();
                dlmsSubActions[0].second.tokenRequest.AttributeId = 1;
                break;
            case GetRRFrame:
                RefObjectDLMS<String> rrRes = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.rrFrame = new RefObjectDLMS<String>(null);
                // The frame goes into a fresh rrFrame holder that getRRRequestFromLibrary reads
                // after the wait.
                dlmsSubActions[0].second.dlmsResult = dlmsClient.SendRR(dlmsSubActions[0].second.invocationId, dlmsSubActions[0].second.rrFrame, rrRes);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, rrRes);
                break;
            case GetSendTokenRequest:
                RefObjectDLMS<String> sendTokenResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.tokenRequest.Token = dlmsSubActions[0].second.encodedToken;
                dlmsSubActions[0].second.tokenRequest.TokenSize = (byte) dlmsSubActions[0].second.tokenLength;
                // tokenSequence and tokenCount are read while the worker is blocked in wait, so
                // they match the sub-token being built.
                communicationCallback.log(
                        String.format("Sending token %s of %s for transaction ID : %s", tokenSequence, tokenCount, configProvider.GetTokenTransactionId())
                );
                // processToken set encodedToken and tokenLength just before publishing; TokenSize
                // narrows the length to a byte.
                dlmsSubActions[0].second.dlmsResult = dlmsClient.SetTokenClassRequest(dlmsSubActions[0].second.tokenRequest, dlmsSubActions[0].second.requestData, sendTokenResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, sendTokenResult);
                break;
            case InterpretSendTokenResponse:
                RefObjectDLMS<String> interpretResult = new RefObjectDLMS<String>(null);
                dlmsSubActions[0].second.dlmsResult = dlmsClient.InterpretTokenReading(dlmsSubActions[0].second.meterResponse.argValue, dlmsSubActions[0].second.tokenInterpretation, interpretResult);
                // A native error fails the step; otherwise code 0 or 126, or a non-empty
                // interpretation, lets deserializing go ahead.
                isContinue = isValid(dlmsSubActions[0].second.invocationId, dlmsSubActions[0].second.dlmsResult, interpretResult, dlmsSubActions[0].second.tokenInterpretation);
                break;
            case GsonDeserializeSendTokenResponse:
                // tokenStatus is copied out only when Gson produced a response object.
                dlmsSubActions[0].second.tokenResponse = gson.fromJson(dlmsSubActions[0].second.tokenInterpretation.argValue, new TypeToken<TokenRes>() {
                }.getType());
                if (dlmsSubActions[0].second.tokenResponse != null)
                    dlmsSubActions[0].second.tokenStatus = dlmsSubActions[0].second.tokenResponse.TokenResponseStatus;
                break;
            case GetAcknowledgeAlertRequest:
                RefObjectDLMS<String> acknowledgeAlertResult = new RefObjectDLMS<String>(null);
                MeterDataDlmsRequest acknowledgeAlertDlmsRequest = new MeterDataDlmsRequest(dlmsSubActions[0].second.invocationId);

                Timber.v("Ack for alert bit : %s", dlmsSubActions[0].second.alertBit);
                AcknowledgeEventInformation acknowledgeEventInformation = new AcknowledgeEventInformation();
                acknowledgeEventInformation.originatorIdentifer = DataEnums.OriginatorIdentifer.MobileApplication;
                // The long alert bit is narrowed to a short for the event identifier.
                acknowledgeEventInformation.eventIdentifier = (short) dlmsSubActions[0].second.alertBit;

                acknowledgeAlertDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                acknowledgeAlertDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                acknowledgeAlertDlmsRequest.AcknowledgeEventInformation = acknowledgeEventInformation;
                acknowledgeAlertDlmsRequest.MethodId = DataEnums.MeterDataMethodId.AcknowledgeEvent.getValue();

                dlmsSubActions[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(acknowledgeAlertDlmsRequest, dlmsSubActions[0].second.requestData, acknowledgeAlertResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, acknowledgeAlertResult);
                break;
            case GsonDeserializeAcknowledgeAlertResponse:
                Timber.v("Acknowledge Alert out :%s", dlmsSubActions[0].second.meterResponse.argValue);
                dlmsSubActions[0].second.meterDataOut = gson.fromJson(dlmsSubActions[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GetConnectSupplyRequest:
                RefObjectDLMS<String> connectSupplyResult = new RefObjectDLMS<String>(null);
                MeterDataDlmsRequest connectSupplyDlmsRequest = new MeterDataDlmsRequest(dlmsSubActions[0].second.invocationId);

                SwitchInformation switchInformation = new SwitchInformation();
                switchInformation.originatorIdentifer = DataEnums.OriginatorIdentifer.MobileApplication;
                // The request always asks for the main supply switch to be closed with the supply
                // on, with the mobile application as originator.
                switchInformation.intendedSwitchStatus = DataEnums.SwitchStatus.SupplySwitchClosedSupplyOn;
                switchInformation.switchIdentifier = DataEnums.SwitchIdentifier.MainSupplySwitch;

                connectSupplyDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                connectSupplyDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                connectSupplyDlmsRequest.SwitchInformation = switchInformation;
                connectSupplyDlmsRequest.MethodId = DataEnums.MeterDataMethodId.ConnectSupply.getValue();

                dlmsSubActions[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(connectSupplyDlmsRequest, dlmsSubActions[0].second.requestData, connectSupplyResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, connectSupplyResult);
                break;
            case GsonDeserializeConnectSupplyResponse:
                Timber.v("Connect supply out :%s", dlmsSubActions[0].second.meterResponse.argValue);
                dlmsSubActions[0].second.meterDataOut = gson.fromJson(dlmsSubActions[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GsonDeserializeIsModuleReadyForCommissioningResponse:
                Timber.v("Is module ready for commissioning out :%s", dlmsSubActions[0].second.meterResponse.argValue);
                dlmsSubActions[0].second.meterDataOut = gson.fromJson(dlmsSubActions[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GsonDeserializeGetNetworkParameters:
                Timber.v("Get network parameters out :%s", dlmsSubActions[0].second.meterResponse.argValue);
                dlmsSubActions[0].second.meterDataOut = gson.fromJson(dlmsSubActions[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                if (dlmsSubActions[0].second.meterDataOut != null && dlmsSubActions[0].second.meterDataOut.wANModuleMethodOut != null) {
                    // Every successful parameter read is also pushed to commissioningCallback,
                    // including reads made while waiting for an antenna switch.
                    commissioningCallback.OnNetworkParamsChanged(dlmsSubActions[0].second.meterDataOut.wANModuleMethodOut.networkParameters);
                }
                break;
            case NotifyOnly:
                communicationCallback.log(messageToNotify);
                break;
            case ModuleIsReadyForCommissioning:
                // Only forwards ModuleReadyForCommissioning to commissioningCallback.
                commissioningCallback.OnCommissioningStatusChanged(CommissioningStatus.ModuleReadyForCommissioning);
                break;
            case GetStartCommissioningRequest:
                RefObjectDLMS<String> startCommissioningResult = new RefObjectDLMS<String>(null);
                StartCommissioning startCommissioning = new StartCommissioning();
                startCommissioning.SiteIdentifierStr = dlmsSubActions[0].second.siteId;
                startCommissioning.Antenna_Type = dlmsSubActions[0].second.wanAntennaType;
                // The configured timeout in seconds is narrowed to a short.
                startCommissioning.InstallationInactivityTimeout = (short) wanCommissioningConfigParameters.InstallationInactivityTimeoutInSeconds;

                WANModuleMethod startCommissioningMethod = new WANModuleMethod();
                // The request id enum value is narrowed to a byte, then widened to a short;
                // methodLength is fixed per method: 5 here, 2 for the ready, parameter and switch
                // requests, and 3 for end commissioning.
                startCommissioningMethod.requestIdentifier = (short) WanModuleRequestId.StartCommissioning.getValue().byteValue();
                startCommissioningMethod.methodLength = 5;
                startCommissioningMethod.startCommissioning = startCommissioning;

                MeterDataDlmsRequest startCommissioningDlmsRequest = getWanModuleDlmsRequest(dlmsSubActions[0].second.invocationId, startCommissioningMethod);

                dlmsSubActions[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(startCommissioningDlmsRequest, dlmsSubActions[0].second.requestData, startCommissioningResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, startCommissioningResult);
                break;
            case GsonDeserializeStartCommissioningResponse:
                Timber.v("Start commissioning out :%s", dlmsSubActions[0].second.meterResponse.argValue);
                dlmsSubActions[0].second.meterDataOut = gson.fromJson(dlmsSubActions[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GsonDeserializeSwitchWanAntennaResponse:
                Timber.v("Switch Wan Antenna out :%s", dlmsSubActions[0].second.meterResponse.argValue);
                dlmsSubActions[0].second.meterDataOut = gson.fromJson(dlmsSubActions[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GsonDeserializeEndCommissioningResponse:
                Timber.v("End Commissioning out :%s", dlmsSubActions[0].second.meterResponse.argValue);
                dlmsSubActions[0].second.meterDataOut = gson.fromJson(dlmsSubActions[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GetIsModuleReadyForCommissioning:
                // Reported on every readiness poll, before the request is built.
                commissioningCallback.OnCommissioningStatusChanged(CommissioningStatus.StartCommissioningSuccess);

                RefObjectDLMS<String> isModuleReadyForCommissioningResult = new RefObjectDLMS<String>(null);
                WANModuleMethod isModuleReadyMethod = new WANModuleMethod();
                isModuleReadyMethod.requestIdentifier = (short) WanModuleRequestId.IsModuleReadyForCommissioning.getValue().byteValue();
                isModuleReadyMethod.methodLength = 2;

                MeterDataDlmsRequest isModuleReadyForCommissioningDlmsRequest = getWanModuleDlmsRequest(dlmsSubActions[0].second.invocationId, isModuleReadyMethod);

                dlmsSubActions[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(isModuleReadyForCommissioningDlmsRequest, dlmsSubActions[0].second.requestData, isModuleReadyForCommissioningResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, isModuleReadyForCommissioningResult);
                break;
            case GetNetworkParameters:
                RefObjectDLMS<String> getNetworkParametersResult = new RefObjectDLMS<String>(null);
                WANModuleMethod getNeworkParametersMethod = new WANModuleMethod();
                getNeworkParametersMethod.requestIdentifier = (short) WanModuleRequestId.GetNetworkParameters.getValue().byteValue();
                getNeworkParametersMethod.methodLength = 2;

                MeterDataDlmsRequest getNetworkParametersDlmsRequest = getWanModuleDlmsRequest(dlmsSubActions[0].second.invocationId, getNeworkParametersMethod);

                dlmsSubActions[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(getNetworkParametersDlmsRequest, dlmsSubActions[0].second.requestData, getNetworkParametersResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, getNetworkParametersResult);
                break;
            case SwitchWanAntenna:
                RefObjectDLMS<String> switchWanAntennaResult = new RefObjectDLMS<String>(null);
                WANModuleMethod switchWanAntennaMethod = new WANModuleMethod();
                switchWanAntennaMethod.requestIdentifier = (short) WanModuleRequestId.SwitchWanAntenna.getValue().byteValue();
                switchWanAntennaMethod.methodLength = 2;

                MeterDataDlmsRequest switchWanAntennaDlmsRequest = getWanModuleDlmsRequest(dlmsSubActions[0].second.invocationId, switchWanAntennaMethod);

                dlmsSubActions[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(switchWanAntennaDlmsRequest, dlmsSubActions[0].second.requestData, switchWanAntennaResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, switchWanAntennaResult);
                break;
            case EndCommissioning:
                RefObjectDLMS<String> endCommissioningResult = new RefObjectDLMS<String>(null);
                EndCommissioning endCommissioning = new EndCommissioning();
                // Anything other than InstallationOver, including null, is sent as
                // InstallationnotOver.
                endCommissioning.Meter_Installation_Status = dlmsSubActions[0].second.installationStatus == DataEnums.WANMeterInstallationStatus.InstallationOver
                        ? DataEnums.WANMeterInstallationStatus.InstallationOver : DataEnums.WANMeterInstallationStatus.InstallationnotOver;

                WANModuleMethod endCommissioningMethod = new WANModuleMethod();
                endCommissioningMethod.requestIdentifier = (short) WanModuleRequestId.EndCommissioning.getValue().byteValue();
                endCommissioningMethod.methodLength = 3;
                endCommissioningMethod.endCommissioning = endCommissioning;

                MeterDataDlmsRequest endCommissioningDlmsRequest = getWanModuleDlmsRequest(dlmsSubActions[0].second.invocationId, endCommissioningMethod);

                dlmsSubActions[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(endCommissioningDlmsRequest, dlmsSubActions[0].second.requestData, endCommissioningResult);
                isContinue = isValid(dlmsSubActions[0].second.invocationId, endCommissioningResult);
                break;
            default:
                break;
        }

        // NotifyOnly and ModuleIsReadyForCommissioning are published without a wait, so they must
        // not notify.
        if (!(dlmsSubActions[0].first == DLMSSubActionType.NotifyOnly || dlmsSubActions[0].first == DLMSSubActionType.ModuleIsReadyForCommissioning)) {
            synchronized (locker) {
                locker.notify();
            }
        }
    }

    /**
     * Four-argument check used after SubmitDeviceResponse and InterpretTokenReading. Order:
     * non-empty native exception text fails, a null result fails, codes 0 and 126 pass, and any
     * other code passes only when the response text is non-empty. Example: code 5 with response
     * "x" passes, while code 5 with an empty response fails.
     */
    private boolean isValid(int invocationId, DlmsResult dlmsResult, RefObjectDLMS<String> nativeException, RefObjectDLMS<String> response) {
        if (nativeException != null && !nativeException.argValue.isEmpty()) {
            Timber.v("Native exception: " + invocationId + " " + nativeException.argValue);
            return false;
        }

        if (dlmsResult == null) {
            Timber.v("DLMS Result is null");
            return false;
        }

        if (dlmsResult.getValue() == 0 || dlmsResult.getValue() == 126) {
            return true;
        }

        if (nativeException != null && nativeException.argValue != null) {
            Timber.v("DLMS Result : %d", dlmsResult.getValue());
            Timber.v("Request id and exception: " + invocationId + " " + nativeException.argValue);
        }

        return response != null && response.argValue != null && !response.argValue.isEmpty();
    }

    /**
     * Per-request mailbox passed between the worker and the UI thread; each sub-action reads and
     * writes only the fields it needs, and the worker reads them after its wait. It is a
     * non-static inner class, so each instance belongs to this agent.
     */
    class CustomObject {
        int invocationId;
        /**
         * Holder for the Base64 request frame the library builds; the worker decodes and sends it.
         */
        RefObjectDLMS<String> requestData;
        /**
         * Base64 copy of the latest received frame, handed to the library for parsing.
         */
        String responseData;
        DlmsResult dlmsResult;
        long attributeId;
        /**
         * Next request the library wants sent after a submitted frame; empty when it has nothing
         * more.
         */
        RefObjectDLMS<String> submitResponseData;
        /**
         * Parsed reply text from the library, read by the deserialize steps.
         */
        RefObjectDLMS<String> meterResponse;
        TokenDlmsReq tokenRequest;
        String encodedToken;
        int tokenLength;
        RefObjectDLMS<String> tokenInterpretation;
        TokenRes tokenResponse;
        TokenStatus tokenStatus;
        long alertBit;
        MeterDataOut meterDataOut;
        /**
         * Holder for the receive-ready frame built on a retry.
         */
        RefObjectDLMS<String> rrFrame;
        String siteId;
        DataEnums.WANAntennaType wanAntennaType;
        DataEnums.WANMeterInstallationStatus installationStatus;
    }

    /**
     * Lets Gson read and write byte[] values as Base64 strings without line breaks; both Gson
     * instances in this class register it.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
