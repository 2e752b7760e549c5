/*
 * Drives one DLMS exchange with a meter over an IConnection as an AsyncTask. doInBackground runs
 * on a worker thread and sends and receives raw frames. Every call into the Dlms library goes to
 * onProgressUpdate through publishProgress, and the worker waits on locker until that handler
 * calls notify. A CustomObject carries each request's inputs and outputs between the two threads,
 * and the shared isContinue flag reports whether the last step succeeded. Each run sends a
 * disconnect, then SNRM and AARQ, before the one requested action: a meter read, token sending,
 * supply connect, alert acknowledgement or WAN commissioning.
 */
package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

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
import com.telrarex.liberty.online.appDTO.ihd.CommissioningNextStep;
import com.telrarex.liberty.online.appDTO.ihd.CommissioningResponse;
import com.telrarex.liberty.online.appDTO.ihd.CommissioningStatus;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataUtrnHistory;
import com.telrarex.liberty.online.appDTO.ihd.NetworkParameters;
import com.telrarex.liberty.online.appDTO.ihd.StartCommissioningVO;
import com.telrarex.liberty.online.appDTO.ihd.UtrnInfo;
import com.telrarex.liberty.online.appDTO.ihd.WanModuleOutAcknowledgement;
import com.telrarex.liberty.online.appDTO.ihd.WanModuleRequestId;
import com.telrarex.liberty.online.common.CommissioningRuleEngine;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommissioningCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IConnection;
import com.telrarex.liberty.online.commsLibrary.interfaces.IDLMSConfigProvider;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AcknowledgeEventInformation;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AcknowledgeEventResponse;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsRequest;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.EndCommissioning;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataDlmsRequest;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.StartCommissioning;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SwitchInformation;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.TokenDlmsReq;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.TokenRes;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.TokenStatus;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.WANModuleMethod;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.WANModuleMethodOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.WanCommissioningConfigParameters;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSActionType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSLevel;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSSubActionType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;
import com.telrarex.liberty.online.utils.HexUtils;
import com.telrarex.liberty.online.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Input is a pair of action type and its argument (read type, token, alert code or
 * StartCommissioningVO), and only pairs[0] is read. Progress values are a sub-action plus the
 * CustomObject it works on. The result is a success flag plus the response object. As an AsyncTask
 * an instance executes at most once, and onPostExecute clears configProvider and gson afterwards.
 */
public class DLMSAgent extends AsyncTask<Pair<DLMSActionType, Object>, Pair<DLMSSubActionType, DLMSAgent.CustomObject>, Pair<Boolean, Object>> {
    /**
     * OBIS codes passed to SetObisCode. The first is used for every meter data class read and
     * method request built here. The second is used for the token gateway request built in
     * InitializeSendTokenRequest.
     */
    private static final String METER_DATA_CLASS_OBIS = "0.0.96.80.0.255", SEND_TOKEN_OBIS = "0.0.19.40.0.255";
    /**
     * Date pattern used by both Gson instances when reading and writing meter JSON.
     */
    private static final String SPOT_DLMS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Attribute ids of the meter data class. readMeter puts one into CustomObject.attributeId, and
     * InitializeReadMeterDataRequest narrows it to the byte AttributeId of the DlmsRequest.
     */
    private static final long GENERAL_INFO_ATTRIBUTE = 2;
    private static final long ELECTRICAL_PARAM_ATTRIBUTE = 3;
    private static final long SEND_TOKEN_ATTRIBUTE = 1;
    private static final long ACCOUNT_INFO_ATTRIBUTE = 4;
    private static final long UTRN_HISTORY_ATTRIBUTE = 5;
    private static final long HAN_DIAG_ATTRIBUTE = 8;
    private static final long METER_GEN_UTRN_ATTRIBUTE = 7;
    private static final long SUPPLY_SWITCH_ATTRIBUTE = 6;
    private static final long ACCOUNT_BALANCE = 9;
    private static final long OUTSTANDING_DEBT = 10;
    private static final long ACCOUNTING_ENERGY_CONSUMPTION_DATA_ATTRIBUTE = 11;
    private static final long COST_OF_CONSUMPTION_INFO_ATTRIBUTE = 12;
    private static final long MANUFACTURING_SERIAL_NUMBER = 13;
    private static final long COUNTER_INFORMATION = 14;
    private static final long AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA = 15;
    private static final long AUXILIARY_COST_OF_CONSUMPTION_INFORMATION = 16;
    private static final long CONSUMER_LOAD_LIMIT_CONFIGURATION = 17;
    /**
     * Transport for raw frames: Send pushes request bytes, Receive fills buffers in
     * getAcknowledgement, and onPostExecute calls Disconnect.
     */
    private final IConnection connection;
    /**
     * Must be set before a Commissioning or ForceNoWANCommissioning run, because onProgressUpdate
     * calls it on the UI thread during those flows.
     */
    public ICommissioningCallback commissioningCallback;
    /**
     * Holds the last non-null token send result from doInBackground, public so the owner can read
     * it after the run.
     */
    public MultipleTokenSendStatusDTO tempResult;
    /**
     * Must be set before execute: onProgressUpdate logs through it, and onPostExecute reports the
     * final success or error to it.
     */
    public ICommunicationCallback communicationCallback;
    /**
     * mIsDeviceConnected can be cleared from outside through setIsDeviceConnected. Every step
     * checks it; when it is false the steps return their default results, sendToMeter returns null
     * and most steps clear isContinue.
     */
    private boolean mIsDeviceConnected = true, mIsDlmsAgentStarted = false;
    private IDLMSConfigProvider configProvider;
    /**
     * Monitor for the worker and UI thread handshake. The worker holds it while calling
     * publishProgress and then waits, so onProgressUpdate cannot enter its own synchronized notify
     * until wait has released the lock, and the notify cannot arrive before the wait.
     */
    private final Object locker = new Object();
    /**
     * Outcome of the latest step, written by onProgressUpdate through isValid and by the worker
     * methods. Each worker method reads it after wait returns to decide whether to go on.
     */
    private boolean isContinue;
    private Gson gson;
    /**
     * Text logged through communicationCallback by the NotifyOnly sub-action. It must be assigned
     * before NotifyOnly is published.
     */
    private String messageToNotify = "";
    /**
     * Extra attempts allowed after the first: sendRequestToMeter makes up to DLMS_RETRY_COUNT + 1
     * = 4 sends, and submitResponseToLibrary stops once its counter passes 4.
     */
    private final Integer DLMS_RETRY_COUNT = 3;
    /**
     * Created on the UI thread by the Init sub-action. doInBackground returns null straight away
     * when it is still null after Init.
     */
    private Dlms dlmsClient;
    /**
     * Objects for the three session steps, kept in fields by performAARQ, performSNRM and
     * performDLMSDisconnect.
     */
    private CustomObject dlmsAARQObject, dlmsSNRMObject, dlmsDisconnectObject;
    /**
     * tokenCount and tokenSequence describe the current token send. tokenSequence is a 1-based
     * index into the split sub-tokens and is moved by sendToken and processAuthFailToken.
     * onProgressUpdate reads both for its "Sending token x of y" log line.
     */
    private int tokenCount = -1;
    private int tokenSequence = -1;
    /**
     * Read once in the constructor. It supplies the retry counts, the delays in seconds and the
     * installation inactivity timeout used by the commissioning flows.
     */
    private final WanCommissioningConfigParameters wanCommissioningConfigParameters;

    /**
     * The agent starts with mIsDlmsAgentStarted false, and onPreExecute sets it true. The Gson
     * instance writes byte arrays as Base64 strings through ByteArrayToBase64TypeAdapter and
     * deserialises library output into token and meter data DTOs.
     */
    public DLMSAgent(IConnection connection, IDLMSConfigProvider configProvider) {
        setIsDlmsAgentStarted(false);
        this.connection = connection;
        this.configProvider = configProvider;
        gson = new GsonBuilder()
                .setDateFormat(SPOT_DLMS_DATE_FORMAT)
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .create();
        wanCommissioningConfigParameters = configProvider.GetWanCommissioningParameters();
    }

    /**
     * Skips the variable-length field that starts at index 3. The first of bytes 3, 4 or 6 with
     * its low bit set fixes the offset; with none set the index stays 3. The method then returns
     * true when the low nibble of the byte after that index equals 1. Example: an even response[3]
     * and an odd response[4] give blockSizeIndex 5, so response[6] & 0x0f is checked. An array too
     * short for these indexes throws ArrayIndexOutOfBoundsException, which propagates to the
     * caller.
     */
    private boolean CheckForRRFrame(byte[] response) {
        byte blockSizeIndex = 3;
        if ((response[blockSizeIndex] & 0x01) == 0x01) {
            blockSizeIndex += 1;
        } else if ((response[blockSizeIndex + 1] & 0x01) == 0x01) {
            blockSizeIndex += 2;
        } else if ((response[blockSizeIndex + 3] & 0x01) == 0x01) {
            blockSizeIndex += 4;
        }
        // Sequence number of frame currently being transferred
        int blockNumber = response[blockSizeIndex + 1] & 0x0f;
        if (blockNumber == 0x01) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a meter data class AcknowledgeEvent request for alertsCode, which must be a Number;
     * its long value is later narrowed to short as the event identifier. Returns the status parsed
     * from the meter's reply. Returns Failure when the send loop ended with isContinue false.
     * Returns null when the device is disconnected, no request was built, or the reply parses to
     * nothing.
     */
    private DataEnums.AcknowledgeEventStatus acknowledgeAlert(int requestId, Object alertsCode) throws Exception {
        DataEnums.AcknowledgeEventStatus acknowledgeEventStatus = null;
        if (mIsDeviceConnected) {
            CustomObject ack = new CustomObject();
            ack.requestId = requestId;
            ack.alertBit = ((Number) alertsCode).longValue();
            ack.requestPayload = new RefObjectDLMS<>(null);
            ack.rrFrame = new RefObjectDLMS<>(null);
            // The request is built on the UI thread, where GetAcknowledgeAlertRequest fills
            // ack.requestPayload with Base64 text. The worker reads it only after notify.
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetAcknowledgeAlertRequest, ack));
                locker.wait();
            }
            if (isContinue && ack.requestPayload != null && ack.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(ack.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null) {
                    ack.meterResponse = sendRequestToMeter(requestBytes, ack);
                    if (isContinue && ack.meterResponse != null && ack.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeAcknowledgeAlertResponse, ack));
                            locker.wait();
                        }
                        if (ack.meterDataOut != null) {
                            acknowledgeEventStatus = ack.meterDataOut.acknowledgeEventStatus;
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
     * A sub-token counts as passed when the meter reports success or either duplicate flag, so a
     * token the meter has already taken does not stop the sequence. A null status, any
     * ErrorMessage or an empty flag list all give false.
     */
    private boolean allowNextToken(SendTokenStatus sendTokenStatus) {
        if (sendTokenStatus == null || !Shared.isNullOrEmpty(sendTokenStatus.ErrorMessage)
                || sendTokenStatus.StatusDescriptionList == null || sendTokenStatus.StatusDescriptionList.size() <= 0) {
            return false;
        }
        return sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful) ||
                sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering) ||
                sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering);
    }

    /**
     * Uses the same guards as allowNextToken. It is true only when the flag list holds
     * Authentication_Fail, which is what makes sendToken start recovery through
     * processAuthFailToken.
     */
    private boolean checkIfAuthFailure(SendTokenStatus sendTokenStatus) {
        if (sendTokenStatus == null || !Shared.isNullOrEmpty(sendTokenStatus.ErrorMessage)
                || sendTokenStatus.StatusDescriptionList == null || sendTokenStatus.StatusDescriptionList.size() <= 0) {
            return false;
        }
        return sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Authentication_Fail);
    }

    /**
     * List.contains compares with equals, so this match is case-sensitive, whereas the marking
     * loop in processAuthFailToken compares with equalsIgnoreCase. A null array makes
     * Arrays.asList throw; the exception is logged and the method returns false.
     */
    private boolean checkIfLastAcceptedTokenIsPartOfCurrentToken(String[] allTokens, String token) {
        try {
            List<String> list = Arrays.asList(allTokens);
            return list.contains(token);
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }

    }

    /**
     * Builds a ConnectSupply method request asking for the main supply switch to be closed, sends
     * it, and returns the status from the parsed reply. Returns null whenever a step yields
     * nothing; unlike acknowledgeAlert it never substitutes a failure value. doInBackground
     * refreshes meter data only when the result is non-null.
     */
    private DataEnums.ConnectSupplyStatus connectSupply(int requestId) throws Exception {
        DataEnums.ConnectSupplyStatus connectSupplyStatus = null;
        if (mIsDeviceConnected) {
            CustomObject connectSupplyObj = new CustomObject();
            connectSupplyObj.requestId = requestId;
            connectSupplyObj.requestPayload = new RefObjectDLMS<>(null);
            connectSupplyObj.rrFrame = new RefObjectDLMS<>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetConnectSupplyRequest, connectSupplyObj));
                locker.wait();
            }
            if (isContinue && connectSupplyObj.requestPayload != null && connectSupplyObj.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(connectSupplyObj.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null) {
                    connectSupplyObj.meterResponse = sendRequestToMeter(requestBytes, connectSupplyObj);
                    if (isContinue && connectSupplyObj.meterResponse != null && connectSupplyObj.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeConnectSupplyResponse, connectSupplyObj));
                            locker.wait();
                        }
                        if (connectSupplyObj.meterDataOut != null) {
                            connectSupplyStatus = connectSupplyObj.meterDataOut.connectSupplyStatus;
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
     * Sends the WAN module end commissioning method. onProgressUpdate sends InstallationOver only
     * when installationStatus is InstallationOver; any other value, null included, becomes
     * InstallationnotOver. Returns true only when the reply's acknowledgement maps to Successful.
     */
    private boolean endCommissioning(int requestId, DataEnums.WANMeterInstallationStatus installationStatus) throws Exception {
        boolean isEndCommissionedExecutedSuccessfully = false;
        if (mIsDeviceConnected) {
            if (installationStatus != null)
                Timber.v("Initiate End commissioning : %s", installationStatus);
            else
                Timber.v("Initiate End commissioning : NULL");
            CustomObject commissionObj = new CustomObject();
            commissionObj.requestId = requestId;
            commissionObj.installationStatus = installationStatus;
            commissionObj.requestPayload = new RefObjectDLMS<>(null);
            commissionObj.rrFrame = new RefObjectDLMS<>(null);

            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.EndCommissioning, commissionObj));
                locker.wait();
            }
            if (isContinue && commissionObj.requestPayload != null && commissionObj.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(commissionObj.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null) {
                    commissionObj.meterResponse = sendRequestToMeter(requestBytes, commissionObj);
                    if (isContinue && commissionObj.meterResponse != null && commissionObj.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeEndCommissioningResponse, commissionObj));
                            locker.wait();
                        }
                        if (commissionObj.meterDataOut != null && commissionObj.meterDataOut.wANModuleMethodOut != null &&
                                commissionObj.meterDataOut.wANModuleMethodOut.acknowledgement != null) {
                            // acknowledgement is a boxed number; byteValue keeps only its low 8
                            // bits before the enum lookup.
                            isEndCommissionedExecutedSuccessfully = WanModuleOutAcknowledgement.valueOf(commissionObj.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue()) == WanModuleOutAcknowledgement.Successful;
                            if (isEndCommissionedExecutedSuccessfully)
                                Timber.v("End commissioning : Success");
                            else
                                Timber.v("End commissioning : Failure");
                        }

                    }
                }
            }
        } else {
            isContinue = false;
        }

        return isEndCommissionedExecutedSuccessfully;
    }

    /**
     * Runs WAN commissioning in three phases. First it starts commissioning, then it polls until
     * the module reports ReadyForCommissioning, then it polls network parameters and lets
     * CommissioningRuleEngine choose each next step. Every DLMS call takes a fresh requestId, and
     * the last id used is returned with the status so the caller can keep counting. Any exception
     * gives Unknown, and running out of network parameter attempts also ends with Unknown.
     */
    private Pair<CommissioningStatus, Integer> executeCommissioningFlow(int requestId, StartCommissioningVO startCommissioningVO) {
        boolean isModuleReady = false;
        try {
            messageToNotify = "Starting meter commissioning. Please wait...";
            publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
            WanModuleOutAcknowledgement status;
            boolean isStartCommissionCallSuccess = false;
            // requestId is a local copy; only the value returned in the result pair advances the
            // caller's numbering.
            requestId = requestId + 1;
            status = startCommissioning(requestId, startCommissioningVO);
            Timber.v("startcomissioningstatus status  %s", status.toString());
            // Only Successful lets the flow go on. The final else branch maps two specific
            // refusals to their own statuses and everything else to UnableToStartCommissioning.
            if (status == WanModuleOutAcknowledgement.Successful) isStartCommissionCallSuccess = true;
            Timber.v("startcomissioningstatus status flag %s", isStartCommissionCallSuccess);
            if (isStartCommissionCallSuccess && !isCancelled()) {
                int nRequestId = 1;
                int maxRetryCount = wanCommissioningConfigParameters.RetryCountForIsModuleReadyForCommissioning;
                messageToNotify = "Meter preparing to commission...";
                publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                // With RetryCountForIsModuleReadyForCommissioning = 2 the loop polls at most three
                // times (nRequestId 1, 2, 3). It sleeps the configured delay in seconds before
                // each poll, so a module that is ready at the first poll still costs one delay.
                while (nRequestId <= maxRetryCount + 1) {
                    if (!isCancelled()) {
                        Thread.sleep(wanCommissioningConfigParameters.DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds * 1000);
                        Timber.v("Is Module ready for commissioning : Attempt : %s", nRequestId);
                        requestId = requestId + 1;
                        // isModuleReadyForCommissioning returns OutOfCommissioningMode on any
                        // failure, so a failed poll counts as not ready and uses up an attempt.
                        isModuleReady = isModuleReadyForCommissioning(requestId) == WANGatewayCommissioningStatus.ReadyForCommissioning;
                        if (isModuleReady)
                            break;
                        else
                            nRequestId++;
                    } else {
                        Timber.v("Task has been cancelled");
                        return new Pair<>(CommissioningStatus.CancelledByUser, requestId);
                    }
                }
                if (isModuleReady) {
                    //All ok, start get network params.
                    publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.ModuleIsReadyForCommissioning, null));
                    messageToNotify = "Commissioning is in process. Please wait...";
                    publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                    Timber.v("Expected WAN Antenna Type : " + startCommissioningVO.wanAntennaType);
                    // When an external antenna is expected, the module's own choice is checked
                    // once before polling. If it reports another type, executeSwitchAntennaFlow
                    // must see a type other than internal within its retries; otherwise the whole
                    // flow ends with UnableToSwitchAntenna.
                    if (startCommissioningVO.wanAntennaType == DataEnums.WANAntennaType.ExternalAntenna) {
                        // Check what the module took automatically. If it took Internal Antenna,
                        // then send a switch command to negotiate.
                        requestId = requestId + 1;
                        NetworkParameters networkParameters = getNetworkParameters(requestId);
                        if (networkParameters != null && networkParameters.getWan_Antenna_Type() != null && networkParameters.getWan_Antenna_Type() != DataEnums.WANAntennaType.ExternalAntenna) {
                            Timber.v("executeSwitchAntennaFlow : ");
                            requestId = requestId + 1;
                            Pair<CommissioningStatus, Integer> result = executeSwitchAntennaFlow(requestId, DataEnums.WANAntennaType.InternalAntenna, false);
                            if (result.first == CommissioningStatus.AntennaChanged) {
                                requestId = result.second;
                            } else {
                                Timber.v("Not able to switch to external Anntena : " + result.first.toString() + " --" + result.second.toString());
                                return new Pair<>(CommissioningStatus.UnableToSwitchAntenna, requestId);
                            }
                        }
                    }

                    // Start Get network params.
                    nRequestId = 1;
                    // Counts consecutive null results, and a non-null result resets it. In the
                    // GetNetworkParams case, three nulls in a row end the flow with Unknown even
                    // when attempts remain.
                    int networkParameterNullCount = 0;
                    maxRetryCount = wanCommissioningConfigParameters.RetryCountForGetNetworkParameterCall;
                    while (nRequestId <= maxRetryCount + 1) {
                        if (!isCancelled()) {
                            Thread.sleep(wanCommissioningConfigParameters.DelayBeforeNextGetNetworkParameterCallInSeconds * 1000);
                            CommissioningNextStep commissioningNextStep;
                            Timber.v("Get Network Parameters : Attempt : " + nRequestId + " of " + (maxRetryCount + 1));
                            requestId = requestId + 1;
                            NetworkParameters networkParameters = getNetworkParameters(requestId);
                            if (networkParameters == null) {
                                Timber.v("networkParameters null count : %s", networkParameterNullCount);
                                networkParameterNullCount++;
                            } else {
                                networkParameterNullCount = 0;
                            }
                            // The last argument tells the rule engine whether this is the final
                            // attempt. For example, with a retry count of 4 it is true only when
                            // nRequestId reaches 5.
                            commissioningNextStep = CommissioningRuleEngine.GetNextStep(networkParameters, startCommissioningVO.wanAntennaType, nRequestId == maxRetryCount + 1);
                            Timber.v("CommissioningNextStep : %s", commissioningNextStep.toString());
                            switch (commissioningNextStep) {
                                case SwitchToExternalAntennaWithUserInteraction:
                                    return new Pair<>(CommissioningStatus.AntennaChanged, requestId);
                                case EndCommissioningWithFailure:
                                    return new Pair<>(CommissioningStatus.Unknown, requestId);
                                case EndCommissioningWithSuccess:
                                    return new Pair<>(CommissioningStatus.Success, requestId);
                                case SwitchToInternalAntennaWithoutUserInteraction:
                                    // After a switch without user interaction, the loop goes on to
                                    // the next attempt using the requestId returned by the switch
                                    // flow. Any other result from that flow is returned unchanged.
                                    requestId = requestId + 1;
                                    Pair<CommissioningStatus, Integer> result = executeSwitchAntennaFlow(requestId, networkParameters.getWan_Antenna_Type(), false);
                                    if (result.first == CommissioningStatus.AntennaChanged) {
                                        requestId = result.second;
                                        break;
                                    } else {
                                        return result;
                                    }

                                case AskForNoWanInstallation:
                                    return new Pair<>(CommissioningStatus.AskForNoWanInstallation, requestId);
                                case InvalidAntennaType:
                                    return new Pair<>(CommissioningStatus.InvalidAntennaType, requestId);
                                case GetNetworkParams:
                                    if (networkParameterNullCount >= 3) {
                                        return new Pair<>(CommissioningStatus.Unknown, requestId);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            nRequestId++;
                        } else {
                            Timber.v("Task has been cancelled");
                            return new Pair<>(CommissioningStatus.CancelledByUser, requestId);
                        }
                    }
                } else {
                    return new Pair<>(CommissioningStatus.ModuleNotReadyForCommissioning, requestId);
                }
            } else {
                if (status == WanModuleOutAcknowledgement.MeterWaitingResetUTRN) {
                    return new Pair<>(CommissioningStatus.MeterResestTokenRequired, requestId);
                } else if (status == WanModuleOutAcknowledgement.DeviceAlreadyCommissioned) {
                    return new Pair<>(CommissioningStatus.DeviceAlreadyCommissioned, requestId);
                } else {
                    return new Pair<>(CommissioningStatus.UnableToStartCommissioning, requestId);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
            return new Pair<>(CommissioningStatus.Unknown, requestId);
        }
        // Reached when every network parameter attempt ends in a step that does not return, such
        // as GetNetworkParams with fewer than three consecutive nulls.
        return new Pair<>(CommissioningStatus.Unknown, requestId);
    }


    /**
     * Uses the same start call and readiness polling as executeCommissioningFlow, but declares
     * success as soon as the module reports ReadyForCommissioning, with no antenna or network
     * parameter checks. Start refusals map to the same statuses, cancellation returns
     * CancelledByUser, and exceptions give Unknown.
     */
    private Pair<CommissioningStatus, Integer> executeNoWANCommissioningFlow(int requestId, StartCommissioningVO startCommissioningVO) {
        boolean isModuleReady = false;
        try {
            messageToNotify = "Starting meter NoWAN commissioning. Please wait...";
            publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
            WanModuleOutAcknowledgement status;
            boolean isStartCommissionCallSuccess = false;
            requestId = requestId + 1;
            status = startCommissioning(requestId, startCommissioningVO);
            Timber.v("startcomissioningstatus NoWAN status  %s", status.toString());
            if (status == WanModuleOutAcknowledgement.Successful) isStartCommissionCallSuccess = true;
            Timber.v("startcomissioningstatus NoWAN status flag %s", isStartCommissionCallSuccess);
            if (isStartCommissionCallSuccess && !isCancelled()) {
                int nRequestId = 1;
                int maxRetryCount = wanCommissioningConfigParameters.RetryCountForIsModuleReadyForCommissioning;
                messageToNotify = "Waiting for meter to be ready for NoWAN commissioning. Please wait...";
                publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                while (nRequestId <= maxRetryCount + 1) {
                    if (!isCancelled()) {
                        Thread.sleep(wanCommissioningConfigParameters.DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds * 1000);
                        Timber.v("Is Module ready for NoWAN commissioning : Attempt : " + nRequestId);
                        requestId = requestId + 1;
                        isModuleReady = isModuleReadyForCommissioning(requestId) == WANGatewayCommissioningStatus.ReadyForCommissioning;
                        if (isModuleReady)
                            break;
                        else
                            nRequestId++;
                    } else {
                        Timber.v("Task has been cancelled");
                        return new Pair<>(CommissioningStatus.CancelledByUser, requestId);
                    }
                }
                if (isModuleReady) {
                    publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.ModuleIsReadyForCommissioning, null));
                    messageToNotify = "NoWAN Commissioning is in process. Please wait...";
                    publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                    return new Pair<>(CommissioningStatus.Success, requestId);
                } else {
                    return new Pair<>(CommissioningStatus.ModuleNotReadyForCommissioning, requestId);
                }
            } else {
                if (status == WanModuleOutAcknowledgement.MeterWaitingResetUTRN) {
                    return new Pair<>(CommissioningStatus.MeterResestTokenRequired, requestId);
                } else if (status == WanModuleOutAcknowledgement.DeviceAlreadyCommissioned) {
                    return new Pair<>(CommissioningStatus.DeviceAlreadyCommissioned, requestId);
                } else {
                    return new Pair<>(CommissioningStatus.UnableToStartCommissioning, requestId);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
            return new Pair<>(CommissioningStatus.Unknown, requestId);
        }
    }

    /**
     * Asks the library, on the UI thread, for a read request of
     * customObjectForReadTask.attributeId on the meter data class, then sends it through
     * sendRequestToMeter. Returns the library's decoded reply holder. Returns null when the device
     * is disconnected or no request was built, and readMeter treats null or empty text as a
     * partial read.
     */
    private synchronized RefObjectDLMS<String> executeRead(CustomObject customObjectForReadTask) throws Exception {
        RefObjectDLMS<String> readResponse = null;
        if (mIsDeviceConnected) {
            synchronized (locker) {
                // Fresh holders are set before publishing, so values from an earlier use of the
                // object cannot be mistaken for the new request.
                customObjectForReadTask.rrFrame = new RefObjectDLMS<>(null);
                customObjectForReadTask.requestPayload = new RefObjectDLMS<>(null);
                //Interact with library : Library can build request here.
                publishProgress(new Pair<>(DLMSSubActionType.InitializeReadMeterDataRequest, customObjectForReadTask));
                locker.wait();
            }
            if (isContinue && customObjectForReadTask.requestPayload != null && customObjectForReadTask.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(customObjectForReadTask.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null)
                    readResponse = sendRequestToMeter(requestBytes, customObjectForReadTask);
            } else {
                Timber.v("Empty read request");
            }
        }
        return readResponse;
    }

    /**
     * Sends the switch antenna method, then polls network parameters until the module reports an
     * antenna type that is non-null and differs from expectedAntennaType, so that argument names
     * the type being switched away from. With isCalledByUser set, a confirmed switch is followed
     * by end commissioning with InstallationnotOver; a failure there gives
     * UnableToEndCommissioning. Cancellation returns CancelledByUser. A refused switch or
     * exhausted attempts give UnableToSwitchAntenna.
     */
    private Pair<CommissioningStatus, Integer> executeSwitchAntennaFlow(int requestId, DataEnums.WANAntennaType expectedAntennaType, boolean isCalledByUser) throws Exception {
        boolean isSwitchingDone;
        isSwitchingDone = switchWanAntenna(requestId);
        if (isSwitchingDone) {
            // Get Network Parameters call.
            int maxRetryCount = wanCommissioningConfigParameters.RetryCountForGetNetworkParameterCall;
            int nRequestId = 1;
            boolean isSwitchSuccess = false;
            // Attempts run from 1 to RetryCountForGetNetworkParameterCall + 1, each after the
            // configured delay. Null parameters or an unchanged type only use up an attempt.
            while (nRequestId <= maxRetryCount + 1) {
                if (!isCancelled()) {
                    Thread.sleep(wanCommissioningConfigParameters.DelayBeforeNextGetNetworkParameterCallInSeconds * 1000);
                    Timber.v("Get Network Parameters : Attempt : " + nRequestId + " of " + (maxRetryCount + 1));
                    requestId = requestId + 1;
                    NetworkParameters networkParameters = getNetworkParameters(requestId);
                    if (networkParameters != null) {
                        if (networkParameters.getWan_Antenna_Type() != null && networkParameters.getWan_Antenna_Type() != expectedAntennaType) {
                            isSwitchSuccess = true;
                            break;
                        }
                    }
                    nRequestId++;
                } else {
                    Timber.v("Task has been cancelled");
                    return new Pair<>(CommissioningStatus.CancelledByUser, requestId);
                }
            }
            if (isSwitchSuccess) {
                if (isCalledByUser) {
                    requestId = requestId + 1;
                    if (endCommissioning(requestId, DataEnums.WANMeterInstallationStatus.InstallationnotOver)) {
                        return new Pair<>(CommissioningStatus.AntennaChanged, requestId);
                    } else {
                        return new Pair<>(CommissioningStatus.UnableToEndCommissioning, requestId);
                    }
                } else {
                    return new Pair<>(CommissioningStatus.AntennaChanged, requestId);
                }
            } else {
                return new Pair<>(CommissioningStatus.UnableToSwitchAntenna, requestId);
            }
        } else {
            return new Pair<>(CommissioningStatus.UnableToSwitchAntenna, requestId);
        }
    }

    /**
     * Reads one frame from the connection: three header bytes, then a length taken from the low 11
     * bits of the big-endian short at bytes 1 and 2, minus one for the remainder. Example: 0xA0
     * and 0x21 at bytes 1 and 2 give 0xA021 & 0x7FF = 33, so 32 more bytes are read and 35
     * returned. The header is written only together with the remainder, so a failed read or a
     * length of 1 leaves the stream empty and returns null.
     */
    private byte[] getAcknowledgement() {
        boolean isReceiveSuccessful;
        byte[] ackPrefix = new byte[3];
        byte[] ack;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        isReceiveSuccessful = connection.Receive(ackPrefix, 0, 3);

        if (isReceiveSuccessful) {
            ByteBuffer bb = ByteBuffer.wrap(ackPrefix);
            int size = bb.getShort(1) & 0x7FF;
            ack = new byte[size - 1];
            if (size > 1) {
                isReceiveSuccessful = connection.Receive(ack, 0, size - 1);
                if (isReceiveSuccessful) {
                    stream.write(ackPrefix, 0, 3);
                    stream.write(ack, 0, ack.length);
                }
            }
        }
        return stream.size() == 0 ? null : stream.toByteArray();
    }

    /**
     * Treats element 0 of utrn_information as the newest entry and returns its raw UTRN. Returns
     * null when the history, its array or that element is missing, or when the array is empty.
     */
    private String getLatestUtrn(MeterDataUtrnHistory utrnHistory) {
        String latestUtrn = null;
        if (utrnHistory != null && utrnHistory.utrn_information != null && utrnHistory.utrn_information.length > 0) {
            UtrnInfo info = utrnHistory.utrn_information[0];
            if (info != null) {
                latestUtrn = info.getRawUTRN();
            }
        }
        return latestUtrn;
    }

    /**
     * Sends the WAN module GetNetworkParameters method and returns the parameters from the parsed
     * reply, or null when any step yields nothing. Parsing on the UI thread also pushes the
     * parameters to commissioningCallback.OnNetworkParamsChanged, so the UI sees each poll result.
     */
    private NetworkParameters getNetworkParameters(int requestId) throws Exception {
        NetworkParameters networkParameters = null;

        if (mIsDeviceConnected) {
            CustomObject networkParamsObj = new CustomObject();
            networkParamsObj.requestId = requestId;
            networkParamsObj.requestPayload = new RefObjectDLMS<>(null);
            networkParamsObj.rrFrame = new RefObjectDLMS<>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetNetworkParameters, networkParamsObj));
                locker.wait();
            }

            if (isContinue && networkParamsObj.requestPayload != null && networkParamsObj.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(networkParamsObj.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null)
                    networkParamsObj.meterResponse = sendRequestToMeter(requestBytes, networkParamsObj);
                if (isContinue && networkParamsObj.meterResponse != null && networkParamsObj.meterResponse.argValue != null) {
                    synchronized (locker) {
                        publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeGetNetworkParameters, networkParamsObj));
                        locker.wait();
                    }
                    if (networkParamsObj.meterDataOut != null && networkParamsObj.meterDataOut.wANModuleMethodOut != null) {
                        networkParameters = networkParamsObj.meterDataOut.wANModuleMethodOut.networkParameters;
                    }
                }
            }
        } else {
            isContinue = false;
        }

        return networkParameters;
    }

    /**
     * Publishes GetRRFrame and, after notify, decodes obj.rrFrame when isContinue holds and the
     * frame is non-empty. Otherwise it returns null, and the next sendToMeter call in
     * sendRequestToMeter then returns null straight away. It expects obj.rrFrame to be non-null,
     * because the check dereferences it.
     */
    private byte[] getRRRequestFromLibrary(CustomObject obj) throws Exception {
        byte[] rrRespose = null;
        if (mIsDeviceConnected) {
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetRRFrame, obj));
                locker.wait();
            }
            if (isContinue && obj.rrFrame.argValue != null && !obj.rrFrame.argValue.isEmpty()) {
                rrRespose = Base64.decode(obj.rrFrame.argValue, Base64.DEFAULT);
            }
        }
        return rrRespose;
    }

    /**
     * Wraps a WAN module method in a meter data class request addressed to METER_DATA_CLASS_OBIS
     * with the WANModuleMethod method id. The start, readiness, network parameter, switch and end
     * commissioning builders in onProgressUpdate all use it.
     */
    private MeterDataDlmsRequest getWanModuleDlmsRequest(int requestId, WANModuleMethod method) {
        MeterDataDlmsRequest meterDataDlmsRequest = new MeterDataDlmsRequest(requestId);
        meterDataDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
        meterDataDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
        meterDataDlmsRequest.wANModuleMethod = method;
        meterDataDlmsRequest.MethodId = DataEnums.MeterDataMethodId.WANModuleMethod.getValue();
        return meterDataDlmsRequest;
    }

    /**
     * Sends the IsModuleReadyForCommissioning method and returns the gateway status from the
     * reply. The result starts as OutOfCommissioningMode and stays so when the device is
     * disconnected or any step yields nothing, so callers see any failure as not ready.
     */
    private WANGatewayCommissioningStatus isModuleReadyForCommissioning(int requestId) throws Exception {
        Timber.v("Checking if module is ready for commissioning");
        WANGatewayCommissioningStatus status = WANGatewayCommissioningStatus.OutOfCommissioningMode;
        if (mIsDeviceConnected) {

            CustomObject isModuleReadyForComm = new CustomObject();
            isModuleReadyForComm.requestId = requestId;
            isModuleReadyForComm.requestPayload = new RefObjectDLMS<>(null);
            isModuleReadyForComm.rrFrame = new RefObjectDLMS<>(null);
            synchronized (locker) {
                // Building this request also reports StartCommissioningSuccess to
                // commissioningCallback, once per poll.
                publishProgress(new Pair<>(DLMSSubActionType.GetIsModuleReadyForCommissioning, isModuleReadyForComm));
                locker.wait();
            }
            if (isContinue && isModuleReadyForComm.requestPayload != null && isModuleReadyForComm.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(isModuleReadyForComm.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null)
                    isModuleReadyForComm.meterResponse = sendRequestToMeter(requestBytes, isModuleReadyForComm);
                if (isContinue && isModuleReadyForComm.meterResponse != null && isModuleReadyForComm.meterResponse.argValue != null) {
                    synchronized (locker) {
                        publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeIsModuleReadyForCommissioningResponse, isModuleReadyForComm));
                        locker.wait();
                    }
                    if (isModuleReadyForComm.meterDataOut != null && isModuleReadyForComm.meterDataOut.wANModuleMethodOut != null)
                        status = isModuleReadyForComm.meterDataOut.wANModuleMethodOut.wANGatewayCommissioningStatus;
                }
            }
        } else {
            isContinue = false;
        }
        Timber.v("Status : %s", status);
        return status;
    }

    /**
     * Used after request building: any non-empty text in the given holder means the library call
     * failed and stops the flow. A null holder counts as valid.
     */
    private boolean isValid(int requestID, RefObjectDLMS<String> exception) {
        // Checks if Library was able to process the request properly or not.
        if (exception != null && !exception.argValue.isEmpty()) {
            Timber.v("Native exception: %s %s", requestID, exception.argValue);
            return false;
        }
        return true;
    }

    /**
     * Used after device data is submitted or a token reply is interpreted. A non-empty exception
     * fails, and a null result fails. Results 0 and 126 pass; any other result passes only if
     * dataOrRequest holds non-empty text. Example: result 3 with decoded data is valid, while
     * result 3 with an empty holder is not.
     */
    private boolean isValid(int requestID, DlmsResult result, RefObjectDLMS<String> exception, RefObjectDLMS<String> dataOrRequest) {
        // Checks if Library was able to process the request properly or not.
        if (exception != null && !exception.argValue.isEmpty()) {
            Timber.v("Native exception: %s %s", requestID, exception.argValue);
            return false;
        }
        if (result == null) {
            Timber.v("DLMS Result is null");
            return false;
        } else if (result.getValue() == 0 || result.getValue() == 126) {
            return true;
        } else {
            if (exception != null && exception.argValue != null) {
                Timber.v("DLMS Result : %d", result.getValue());
                Timber.v("Request id and exception: %s %s", requestID, exception.argValue);
            }
            return dataOrRequest != null && dataOrRequest.argValue != null && !dataOrRequest.argValue.isEmpty();
        }
    }

    /**
     * Turns the UTRN history JSON from readMeter into MeterDataUtrnHistory, using a Gson
     * configured like the field one. Returns null for null or empty input, and for malformed JSON,
     * whose exception is only logged.
     */
    private MeterDataUtrnHistory parseUTRNHistory(String response) {
        MeterDataUtrnHistory obj = null;
        try {
            Gson gson = new GsonBuilder()
                    .setDateFormat(SPOT_DLMS_DATE_FORMAT)
                    .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                    .create();
            if (response != null && !response.isEmpty())
                obj = gson.fromJson(response, new TypeToken<MeterDataUtrnHistory>() {
                        }.getType()
                );

        } catch (Exception ex) {
            Timber.e(ex);
        }

        return obj;
    }

    /**
     * Second session step, after SNRM. It builds the AARQ on the UI thread, sends it with one
     * sendToMeter call and no retries, and has the library parse the reply, which sets isContinue.
     * The early return keeps the value the parse set. Every other path, a disconnected device
     * included, falls through and clears isContinue so doInBackground stops.
     */
    private void performAARQ(int requestId) throws Exception {
        if (mIsDeviceConnected) {
            byte[] requestInBinary;
            byte[] responseInBinary;
            Timber.v("Performing AARQ...");
            synchronized (locker) {
                dlmsAARQObject = new CustomObject();
                dlmsAARQObject.requestId = requestId;
                dlmsAARQObject.requestPayload = new RefObjectDLMS<>(null);
                publishProgress(new Pair<>(DLMSSubActionType.GetAARQRequest, dlmsAARQObject));
                locker.wait();
            }

            if (isContinue && dlmsAARQObject.requestPayload != null && dlmsAARQObject.requestPayload.argValue != null && !dlmsAARQObject.requestPayload.argValue.isEmpty()) {
                requestInBinary = Base64.decode(dlmsAARQObject.requestPayload.argValue, Base64.DEFAULT);
                if (requestInBinary != null) {
                    Timber.v("Sending AARQ...");
                    // sendToMeter is used directly rather than sendRequestToMeter, so the reply
                    // skips SubmitDeviceResponse and goes only to the dedicated parse step.
                    responseInBinary = sendToMeter(requestInBinary);
                    if (responseInBinary != null) {
                        dlmsAARQObject.responseBase64 = Base64.encodeToString(responseInBinary, Base64.DEFAULT);
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.ParseAARQResponse, dlmsAARQObject));
                            locker.wait();
                        }
                        if (isContinue) {
                            Timber.v("AARQ : SUCCESS");
                        } else {
                            Timber.v("AARQ : FAILURE");
                        }
                        return;
                    } else {
                        Timber.v("AARQ response NULL...");
                    }
                }
            } else {
                Timber.v("AARQ request NULL...");
            }
        }
        isContinue = false;
    }

    /**
     * First step of every session. Unlike SNRM and AARQ it does not check mIsDeviceConnected
     * itself; sendToMeter does. A missing reply clears isContinue, and a parsed reply sets it
     * through isValid. A request the library could not build leaves isContinue as the build step
     * set it. The disconnect result code is only logged, with 0 logged as success.
     */
    private void performDLMSDisconnect(int requestId) throws Exception {
        byte[] requestInBinary;
        byte[] responseInBinary;
        synchronized (locker) {
            dlmsDisconnectObject = new CustomObject();
            dlmsDisconnectObject.requestId = requestId;
            dlmsDisconnectObject.requestPayload = new RefObjectDLMS<>(null);
            publishProgress(new Pair<>(DLMSSubActionType.GetDisconnectRequest, dlmsDisconnectObject));
            locker.wait();
        }
        if (isContinue && dlmsDisconnectObject.requestPayload != null && dlmsDisconnectObject.requestPayload.argValue != null && !dlmsDisconnectObject.requestPayload.argValue.isEmpty()) {
            requestInBinary = Base64.decode(dlmsDisconnectObject.requestPayload.argValue, Base64.DEFAULT);
            if (requestInBinary != null) {
                responseInBinary = sendToMeter(requestInBinary);
                if (responseInBinary != null) {
                    dlmsDisconnectObject.responseBase64 = Base64.encodeToString(responseInBinary, Base64.DEFAULT);
                    synchronized (locker) {
                        publishProgress(new Pair<>(DLMSSubActionType.ParseDisconnectResponse, dlmsDisconnectObject));
                        locker.wait();
                    }
                    if (isContinue) {
                        if (dlmsDisconnectObject.result.getValue() == 0)
                            Timber.v("DLMS Disconenct : SUCCESS");
                        else
                            Timber.v("DLMS Disconenct : FAILURE");
                    }
                } else {
                    isContinue = false;
                }
            }
        }

    }

    /**
     * Same shape as performAARQ: it builds the request on the UI thread, sends it once directly,
     * and parses the reply through SubmitSNRM, whose exception holder decides isContinue. A
     * missing request, a missing reply or a disconnected device clears isContinue.
     */
    private void performSNRM(int requestId) throws Exception {
        byte[] requestInBinary;
        byte[] responseInBinary;
        if (mIsDeviceConnected) {
            Timber.v("Performing SNRM...");
            synchronized (locker) {
                dlmsSNRMObject = new CustomObject();
                dlmsSNRMObject.requestId = requestId;
                dlmsSNRMObject.requestPayload = new RefObjectDLMS<>(null);
                publishProgress(new Pair<>(DLMSSubActionType.GetSNRMRequest, dlmsSNRMObject));
                locker.wait();
            }

            if (isContinue && dlmsSNRMObject.requestPayload != null && dlmsSNRMObject.requestPayload.argValue != null && !dlmsSNRMObject.requestPayload.argValue.isEmpty()) {
                requestInBinary = Base64.decode(dlmsSNRMObject.requestPayload.argValue, Base64.DEFAULT);
                if (requestInBinary != null) {
                    Timber.v("Sending SNRM...");
                    responseInBinary = sendToMeter(requestInBinary);
                    if (responseInBinary != null) {
                        dlmsSNRMObject.responseBase64 = Base64.encodeToString(responseInBinary, Base64.DEFAULT);
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.ParseSNRMResponse, dlmsSNRMObject));
                            locker.wait();
                        }
                        if (isContinue) {
                            Timber.v("SNRM : SUCCESS");
                        } else {
                            Timber.v("SNRM : FAILURE");
                        }
                        return;
                    } else {
                        Timber.v("SNRM response NULL...");
                    }
                }
            } else {
                Timber.v("SNRM request NULL...");
            }
        }
        isContinue = false;
    }

    /**
     * Reads the UTRN history. If its newest entry is one of allTokens, every sub-token from the
     * first up to and including that entry is marked accepted, and tokenSequence then points past
     * it, or past the failed sub-token if that comes later. If the entry is not in the list,
     * tokenSequence moves past the current sub-token so sending goes on with the next. Returns
     * whether the entry was found. Nothing changes when the history is empty or unreadable.
     */
    private boolean processAuthFailToken(int requestId, String[] allTokens) throws Exception {
        boolean isLastAcceptedTokenFound = false;
        messageToNotify = "Retrieving last accepted token";
        publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
        // Uses the id after the one passed in, and readMeter adds one more before the UTRN read.
        // sendToken always passes its fixed translator id, so repeated recoveries in one send
        // reuse the same read id.
        IHDMasterMeterData ihdMasterMeterData = readMeter(++requestId, DLMSReadType.UTRNHistory);
        if (ihdMasterMeterData != null) {
            // Get the last accepted token
            MeterDataUtrnHistory meterDataUtrnHistory = parseUTRNHistory(ihdMasterMeterData.UTRNHistoryInfo);
            String lastAcceptedToken = getLatestUtrn(meterDataUtrnHistory);
            if (!Shared.isNullOrEmpty(lastAcceptedToken)) {
                Timber.v("Last accepted token : %s", lastAcceptedToken);
                // Find the last accepted token in current token list. If found, then set it as accepted
                if (checkIfLastAcceptedTokenIsPartOfCurrentToken(allTokens, lastAcceptedToken)) {
                    // Example: tokens A, B, C and D, with C failing at tokenSequence 3 and B
                    // newest in the history. A and B are marked accepted as sequences 1 and 2, and
                    // tokenSequence is 3 after B. Then max(3, 3 + 1) = 4, so sending resumes at D
                    // and C is not resent.
                    int failedSequence = tokenSequence;
                    tokenSequence = 1;
                    for (int i = 0; i < allTokens.length; i++) {

                        Timber.v(i + " : " + allTokens[i]);

                        // Set each token to accepted and increment token sequence
                        // This will ensure that subsequent token after the last accepted token will have
                        //correct token sequence and will be send.
                        SendTokenStatus successfulStatus = new SendTokenStatus();
                        successfulStatus.StatusDescriptionList = new ArrayList<>();
                        successfulStatus.StatusDescriptionList.add(TokenTransferBitMask.Transaction_Successful);
                        successfulStatus.TokenTransactionStatusCode = DataEnums.TokenTransactionStatusCode.TokenExecutionOk;

                        // Both the sequence number and the token string are recorded, because
                        // sendToken checks acceptance by token string while Pending was set by
                        // sequence number.
                        configProvider.SetSubTokenTransactionStatus(tokenSequence, Enums.TokenTransactionStatus.Accepted);
                        configProvider.SetSubTokenTransactionStatus(allTokens[i], successfulStatus);

                        tokenSequence++;
                        if (allTokens[i].equalsIgnoreCase(lastAcceptedToken)) {
                            isLastAcceptedTokenFound = true;
                            Timber.v("Last accepted token found in current token");
                            tokenSequence = Math.max(tokenSequence, failedSequence + 1);
                            break;
                        }
                    }
                } else {

                    Timber.v("Last accepted token NOT found in current token");
                    // When the entry is not found, this skips past the failed sub-token. sendToken
                    // then carries on with the next one, because it forces isSubTokenSendSuccess
                    // to true after recovery.
                    tokenSequence++;
                }

            }


        }
        return isLastAcceptedTokenFound;
    }


    /**
     * Sends one sub-token. The token text is converted by HexUtils.asciiIntToByteArray and
     * Base64-encoded for the library, and its character count becomes the size. Building, sending
     * with retries, interpreting into JSON and deserialising take four handshakes. When a stage
     * stops, the returned status keeps null fields, so allowNextToken rejects it; an exception
     * sets ErrorMessage instead. The finally block records the status with configProvider in every
     * case.
     */
    private SendTokenStatus processToken(String token, CustomObject sendTokenObj) {
        SendTokenStatus sendTokenStatus = new SendTokenStatus();
        try {
            Timber.v("Process token: %s", token);
            byte[] tokenBytes = Base64.encode(HexUtils.asciiIntToByteArray(token), Base64.DEFAULT);
            sendTokenObj.encodedToken = new String(tokenBytes, StandardCharsets.UTF_8);
            sendTokenObj.tokenSize = token.length();
            sendTokenObj.requestPayload = new RefObjectDLMS<>(null);
            // sendTokenObj must already hold the tokenRequest created by
            // InitializeSendTokenRequest; GetSendTokenRequest only fills in Token and TokenSize.
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetSendTokenRequest, sendTokenObj));
                locker.wait();
            }
            if (isContinue && sendTokenObj.requestPayload != null && sendTokenObj.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(sendTokenObj.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null) {
                    sendTokenObj.meterResponse = sendRequestToMeter(requestBytes, sendTokenObj);
                    // A fresh holder receives the interpreted JSON text. isValid accepts it only
                    // when it is non-empty, unless the result code is 0 or 126.
                    sendTokenObj.tokenResponseBase64 = new RefObjectDLMS<>(null);
                    synchronized (locker) {
                        publishProgress(new Pair<>(DLMSSubActionType.InterpretSendTokenResponse, sendTokenObj));
                        locker.wait();
                    }
                    if (isContinue && sendTokenObj.tokenResponseBase64 != null && sendTokenObj.tokenResponseBase64.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeSendTokenResponse, sendTokenObj));
                            locker.wait();
                        }
                        if (sendTokenObj.tokenStatus != null) {
                            Timber.v("Status Code : %s", sendTokenObj.tokenStatus.StCode.toString());
                            sendTokenStatus.TokenTransactionStatusCode = sendTokenObj.tokenStatus.StCode;
                            sendTokenStatus.StatusDescriptionList = sendTokenObj.tokenStatus.getTokenTransferBitmaskList();
                            Timber.v("Token Transaction Status Code : %s", sendTokenObj.tokenStatus.StCode.toString());
                        }
                    } else {
                        Timber.v("Send token : %s", DlmsResult.forValue(sendTokenObj.result.getValue()).toString());
                    }
                }
            }
        } catch (Exception e) {
            sendTokenStatus.ErrorMessage = "Communication error";
            Timber.e(e);
        } finally {
            // Set token status here.
            configProvider.SetSubTokenTransactionStatus(token, sendTokenStatus);
        }

        return sendTokenStatus;
    }

    /**
     * Reads the meter data class attributes selected by readType into an IHDMasterMeterData, one
     * executeRead per attribute. The order is fixed: account, UTRN history, the ABC attribute,
     * HAN, accounting energy, cost of consumption, general, electrical, switch, then the two
     * auxiliary attributes. A failed read stores an empty string and marks the result
     * PartiallyRead. Once isContinue drops, later reads are skipped and their fields are left
     * unassigned. Returns null only when the device is disconnected on entry.
     */
    private IHDMasterMeterData readMeter(int requestId, DLMSReadType readType) throws Exception {
        if (!mIsDeviceConnected) {
            return null;
        }
        Enums.IHDReadingStatus readingStatus = Enums.IHDReadingStatus.Success;
        boolean isReadAccountInfo, isReadUTRNHistory, isReadMeterGeneratedUTRN, isReadHANInfo, isReadGeneralInfo, isReadElectricalInfo,
                isReadSwitchInfo, isReadAuxAccountingEnergyInfo, isReadAuxCostOfConsumptionInfo, isReadCostOfConsumptionInfo, isReadAccountingEnergyInfo;

        isReadAccountInfo = isReadUTRNHistory = isReadMeterGeneratedUTRN = isReadHANInfo = isReadGeneralInfo = isReadElectricalInfo = isReadSwitchInfo = isReadAuxAccountingEnergyInfo = isReadAuxCostOfConsumptionInfo = isReadCostOfConsumptionInfo = isReadAccountingEnergyInfo = false;

        // ConsumptionCost and ConsumptionAccountingEnergy select the same two attributes. Only All
        // selects the auxiliary attributes, and CustomRead selects account and general
        // information.
        switch (readType) {
            case All:
                isReadAccountInfo = isReadUTRNHistory = isReadMeterGeneratedUTRN = isReadHANInfo = isReadGeneralInfo = isReadElectricalInfo = isReadSwitchInfo = isReadCostOfConsumptionInfo = isReadAccountingEnergyInfo = isReadAuxAccountingEnergyInfo = isReadAuxCostOfConsumptionInfo = true;
                break;
            case AccountInformation:
                isReadAccountInfo = true;
                break;
            case UTRNHistory:
                isReadUTRNHistory = true;
                break;
            case HANDiagnosticInformation:
                isReadHANInfo = true;
                break;
            case SwitchSupplyInformation:
                isReadSwitchInfo = true;
                break;
            case GeneralInformation:
                isReadGeneralInfo = true;
                break;
            case ElectricalParameters:
                isReadElectricalInfo = true;
                break;
            case ConsumptionCost:
                isReadCostOfConsumptionInfo = true;
                isReadAccountingEnergyInfo = true;
                break;
            case ConsumptionAccountingEnergy:
                isReadCostOfConsumptionInfo = true;
                isReadAccountingEnergyInfo = true;
                break;
            case CustomRead:
                isReadAccountInfo = true;
                isReadGeneralInfo = true;
        }
        // Whether the METER_GEN_UTRN_ATTRIBUTE read happens depends only on configProvider,
        // whatever the readType, so a UTRNHistory or CustomRead run can include it too.
        boolean isReadAbc = configProvider.DefaultReadABC();
        IHDMasterMeterData data = new IHDMasterMeterData();
        if (isContinue && isReadAccountInfo && mIsDeviceConnected) {
            Timber.v("ACCOUNT INFO");
            CustomObject accInfo = new CustomObject();
            accInfo.attributeId = ACCOUNT_INFO_ATTRIBUTE;
            // requestId is a local copy, so ids used here do not advance the caller's count.
            // doInBackground passes the same starting id to readMeter after a token send or supply
            // connect.
            accInfo.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(accInfo);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.AccountInfo = result.argValue;
            } else {
                data.AccountInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("ACCOUNT INFO : %s", data.AccountInfo);
        }

        if (isContinue && isReadUTRNHistory && mIsDeviceConnected) {
            Timber.v("UTRN HISTORY INFO");
            CustomObject utrnHistObj = new CustomObject();
            utrnHistObj.attributeId = UTRN_HISTORY_ATTRIBUTE;
            utrnHistObj.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(utrnHistObj);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.UTRNHistoryInfo = result.argValue;
            } else {
                data.UTRNHistoryInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("UTRN HISTORY INFO : %s", data.UTRNHistoryInfo);
        }

        if (isContinue && isReadAbc && mIsDeviceConnected) {
            Timber.v("ABC INFO");
            CustomObject abcObj = new CustomObject();
            abcObj.attributeId = METER_GEN_UTRN_ATTRIBUTE;
            abcObj.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(abcObj);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.MeterGeneratedUTRNInfo = result.argValue;
            } else {
                data.MeterGeneratedUTRNInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("ABC INFO : %s", data.MeterGeneratedUTRNInfo);
        }

        if (isContinue && isReadHANInfo && mIsDeviceConnected) {
            Timber.v("HAN INFO");
            CustomObject hanObj = new CustomObject();
            hanObj.attributeId = HAN_DIAG_ATTRIBUTE;
            hanObj.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(hanObj);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.HANInfo = result.argValue;
            } else {
                data.HANInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("HAN INFO : %s", data.HANInfo);
        }

        boolean prac = isContinue, prco = isContinue;

        if (isContinue && isReadAccountingEnergyInfo && mIsDeviceConnected) {
            Timber.v("ACCOUNTING ENERGY CONSUMPTION INFO");
            CustomObject accInfo = new CustomObject();
            accInfo.attributeId = ACCOUNTING_ENERGY_CONSUMPTION_DATA_ATTRIBUTE;
            accInfo.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(accInfo);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.AccountingEnergyConsumptionInfo = result.argValue;
            } else {
                data.AccountingEnergyConsumptionInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("ACCOUNTING ENERGY CONSUMPTION INFO : %s", data.AccountingEnergyConsumptionInfo);
        }

        if (isContinue && isReadCostOfConsumptionInfo && mIsDeviceConnected) {
            Timber.v("COST OF CONSUMPTION INFO");
            CustomObject accInfo = new CustomObject();
            accInfo.attributeId = COST_OF_CONSUMPTION_INFO_ATTRIBUTE;
            accInfo.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(accInfo);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.CostOfConsumptionInfo = result.argValue;
            } else {
                data.CostOfConsumptionInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("COST OF CONSUMPTION INFO : %s", data.CostOfConsumptionInfo);
        }

        // General information is read before the auxiliary attributes so that its supply_source
        // check can turn them off. Moving these blocks would change which reads happen.
        if (isContinue && isReadGeneralInfo && mIsDeviceConnected) {
            Timber.v("GENERAL INFO");
            CustomObject generalInfo = new CustomObject();
            generalInfo.attributeId = GENERAL_INFO_ATTRIBUTE;
            generalInfo.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(generalInfo);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.GeneralInfo = result.argValue;
                // Auxiliary data is only read when the meter reports a supply source
                if (!data.GeneralInfo.contains("supply_source")) {
                    isReadAuxAccountingEnergyInfo = false;
                    isReadAuxCostOfConsumptionInfo = false;
                }
            } else {
                data.GeneralInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("GENERAL INFO : %s", data.GeneralInfo);
        }
        if (isContinue && isReadElectricalInfo && mIsDeviceConnected) {
            Timber.v("ELECTRICAL INFO");
            CustomObject electInfo = new CustomObject();
            electInfo.attributeId = ELECTRICAL_PARAM_ATTRIBUTE;
            electInfo.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(electInfo);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.ElectricalInfo = result.argValue;
            } else {
                data.ElectricalInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("ELECTRICAL INFO : %s", data.ElectricalInfo);

        }
        if (isContinue && isReadSwitchInfo && mIsDeviceConnected) {
            Timber.v("SWITCH INFO");
            CustomObject switchObj = new CustomObject();
            switchObj.attributeId = SUPPLY_SWITCH_ATTRIBUTE;
            switchObj.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(switchObj);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.SwitchInfo = result.argValue;
            } else {
                data.SwitchInfo = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("SWITCH INFO : %s", data.SwitchInfo);

        }
        boolean praaec = isContinue;

        if (isContinue && isReadAuxAccountingEnergyInfo && mIsDeviceConnected) {
            Timber.v("Auxiliary Accounting Energy Consumption Data");
            CustomObject auxAccFieldsObj = new CustomObject();
            auxAccFieldsObj.attributeId = AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA;
            auxAccFieldsObj.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(auxAccFieldsObj);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.AuxiliaryAccountingEnergyConsumptionData = result.argValue;
            } else {
                data.AuxiliaryAccountingEnergyConsumptionData = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("Auxiliary Accounting Energy Consumption Data : %s", data.AuxiliaryAccountingEnergyConsumptionData);

        }
        if (isContinue && isReadAuxCostOfConsumptionInfo && mIsDeviceConnected) {
            Timber.v("Auxiliary Accounting Energy Consumption Info");
            CustomObject auxAccFieldsObj = new CustomObject();
            auxAccFieldsObj.attributeId = AUXILIARY_COST_OF_CONSUMPTION_INFORMATION;
            auxAccFieldsObj.requestId = ++requestId;
            RefObjectDLMS<String> result = executeRead(auxAccFieldsObj);
            if (result != null && !Shared.isNullOrEmpty(result.argValue)) {
                data.AuxiliaryCostOfConsumptionInformation = result.argValue;
            } else {
                data.AuxiliaryCostOfConsumptionInformation = "";
                readingStatus = Enums.IHDReadingStatus.PartiallyRead;
            }
            Timber.v("Auxiliary Accounting Energy Consumption Info : %s", data.AuxiliaryCostOfConsumptionInformation);
        }
        boolean cpli = isContinue;
        // A device that disconnected during the reads downgrades even a fully successful status to
        // PartiallyRead.
        data.ReadingStatus = mIsDeviceConnected ? readingStatus : Enums.IHDReadingStatus.PartiallyRead;
        return data;
    }

    /**
     * Sends a built request and hands the reply to the library. Up to DLMS_RETRY_COUNT + 1 = 4
     * sends are made while the device stays connected, and after each missing reply the next send
     * uses whatever getRRRequestFromLibrary returns. Example: no reply on attempts 1 and 2 and a
     * reply on attempt 3 give submitResponseToLibrary a starting count of 3. The returned holder
     * is the library's decoded meter response, empty if none.
     */
    private RefObjectDLMS<String> sendRequestToMeter(byte[] requestBytes, CustomObject customObject) throws Exception {
        RefObjectDLMS<String> responseStrRef = new RefObjectDLMS<>(null);
        int attemptNumber = 1;
        byte[] responseBytes;
        boolean isResponseOk = false;

        while (!isResponseOk && attemptNumber <= DLMS_RETRY_COUNT + 1 && mIsDeviceConnected) {
            if (attemptNumber > 1) Timber.v("Attempt : %s", attemptNumber);
            responseBytes = sendToMeter(requestBytes);
            if (responseBytes != null) {
                responseStrRef = submitResponseToLibrary(responseBytes, customObject, attemptNumber);
                isResponseOk = true;
            } else {
                ++attemptNumber;
                requestBytes = getRRRequestFromLibrary(customObject);
            }
        }
        // Replaces whatever the submit steps left in isContinue, so afterwards it reflects only
        // whether some reply arrived. Callers then judge the content by the returned holder's
        // text.
        isContinue = isResponseOk;
        if (responseStrRef == null || Shared.isNullOrEmpty(responseStrRef.argValue)) {
            Timber.v("Response from library : NULL");
        } else {
            Timber.v("Response from library : %s", responseStrRef.argValue);
        }
        return responseStrRef;
    }

    /**
     * Writes the whole request and blocks in getAcknowledgement for one reply frame. A null
     * request or a disconnected device returns null without touching the connection.
     */
    private byte[] sendToMeter(byte[] request) {
        if (request == null) return null;

        if (!mIsDeviceConnected) return null;

        connection.Send(request, 0, request.length);

        return getAcknowledgement(); //Get response of request.
    }

    /**
     * Splits the token text into sub-tokens and sends, in order, each one not yet accepted for the
     * current transaction id through processToken. The loop stops at the first sub-token that is
     * neither accepted nor a duplicate. An authentication failure among several sub-tokens instead
     * triggers processAuthFailToken and the loop carries on. Returns null only when the device is
     * disconnected or token is null, and isContinue is then cleared.
     */
    private MultipleTokenSendStatusDTO sendToken(int requestId, Object token) throws Exception {

        MultipleTokenSendStatusDTO multipleTokenSendStatusDTO = null;
        boolean isSubTokenSendSuccess = true;
        if (mIsDeviceConnected && token != null) {
            SendTokenStatus tokenStatus = new SendTokenStatus();
            String tokenStr = token.toString();
            String[] allTokens = Utils.RemoveSpecialCharactersAndSplitToken(tokenStr);
            tokenCount = allTokens.length;
            tokenSequence = 1;
            int dlmsTranslatorRequestId;
            CustomObject sendTokenObj = new CustomObject();
            // The translator id is fixed once per send, and every sub-token reuses this one
            // CustomObject and its tokenRequest.
            synchronized (locker) {
                // Get the requestId for the translator.
                dlmsTranslatorRequestId = sendTokenObj.requestId = requestId + 1;
                //Interact with library : Library can build request here.
                publishProgress(new Pair<>(DLMSSubActionType.InitializeSendTokenRequest, sendTokenObj));
                locker.wait();
            }
            Timber.v("After-InitializeSendTokenRequest");
            boolean isAnyTokenSendAttempted = false;
            while (isSubTokenSendSuccess && tokenSequence <= tokenCount) {
                // Sub-tokens already recorded as accepted for this transaction are skipped without
                // DLMS traffic, so a resend after a partial failure starts at the first pending
                // one.
                if (configProvider.IsSubTokenTokenAccepted(allTokens[tokenSequence - 1], configProvider.GetTokenTransactionId())) {
                    tokenSequence++;
                    continue;
                }
                // There is at least a single token that is not accepted, so
                // initiate dlms calls for token send.
                isAnyTokenSendAttempted = true;
                // Set Token Transaction status code as pending
                configProvider.SetSubTokenTransactionStatus(tokenSequence, Enums.TokenTransactionStatus.Pending);
                tokenStatus = processToken(allTokens[tokenSequence - 1], sendTokenObj);
                isSubTokenSendSuccess = allowNextToken(tokenStatus);

                // Recovery applies only to inputs with several sub-tokens; a single token failing
                // authentication ends the loop. If the recovery read throws, isSubTokenSendSuccess
                // stays false and the loop also ends.
                if (!isSubTokenSendSuccess && allTokens.length > 1 && checkIfAuthFailure(tokenStatus)) {
                    // This could be an auth fail token as a part of super token + additional tokens
                    // Try also a get last accepted token to ensure we are not missing out on any sub token.
                    Timber.v("Auth failure token");
                    try {
                        processAuthFailToken(dlmsTranslatorRequestId, allTokens);
                        isSubTokenSendSuccess = true;
                        continue;
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                } else if (isSubTokenSendSuccess) {
                    tokenSequence = tokenSequence + 1;
                }
            }

            // Worked cases with three sub-tokens. If the second fails, tokenSequence 2 < 3 gives
            // AreAllTokensAttempted false and pending sequence 1. If the third fails,
            // tokenSequence 3 takes the else branch with AreAllTokensAttempted true and the
            // failing status. If all pass, tokenSequence is 4 and the pending sequence is 3.
            if (tokenSequence < tokenCount) {//If send token failed in between or some exception occure.
                if (!isSubTokenSendSuccess) {
                    Timber.v("isSubTokenSendSuccess : %s", isSubTokenSendSuccess);
                    multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();
                    //-1 subtracted to accomadate failed sequence while fals tokenSeq is less then tokenCount
                    multipleTokenSendStatusDTO.AreAllTokensAttempted = (tokenSequence - 1) == tokenCount;
                    multipleTokenSendStatusDTO.CurrentPendingTokenSequence = tokenSequence - 1;
                    multipleTokenSendStatusDTO.SendTokenStatus = tokenStatus;
                    multipleTokenSendStatusDTO.TotalTokenCount = tokenCount;
                }
            } else {//If send token done for all subtokens then default it will hit here
                multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();
                multipleTokenSendStatusDTO.AreAllTokensAttempted = true;
                multipleTokenSendStatusDTO.CurrentPendingTokenSequence = tokenSequence - 1;
                multipleTokenSendStatusDTO.SendTokenStatus = tokenStatus;
                multipleTokenSendStatusDTO.TotalTokenCount = tokenCount;
            }

            // When every sub-token was already accepted, nothing was sent. The result is then
            // replaced by a TokenExecutionOk status flagged Duplicate_Transaction_Engineering, and
            // counts and AreAllTokensAttempted are not set on this object. An empty split also
            // lands here, with tokenCount 0 and tokenSequence 1.
            if (tokenSequence - 1 == tokenCount && isSubTokenSendSuccess && !isAnyTokenSendAttempted) {
                multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();

                multipleTokenSendStatusDTO.SendTokenStatus = new SendTokenStatus();
                multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode = DataEnums.TokenTransactionStatusCode.TokenExecutionOk;
                multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList = new ArrayList<>();
                multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.add(TokenTransferBitMask.Duplicate_Transaction_Engineering);
            }
        } else {
            isContinue = false;
        }
        Timber.v("is continue:%s", isContinue);

        return multipleTokenSendStatusDTO;
    }

    /**
     * Builds a library client with ServerID 1 for DLMSLevel.PC and returns null for any other
     * level. The client is returned to the caller and is not stored in the dlmsClient field.
     */
    private Dlms setDLMSClientNew(DLMSLevel dlmsLevel) {
        Dlms dlmsClient = null;
        if (dlmsLevel == DLMSLevel.PC) {
            DlmsConfiguration config = new DlmsConfiguration();
            config.ServerID = 1;
            dlmsClient = new Dlms(config);
        } else Timber.v("Unsupported DLMS level.");
        return dlmsClient;
    }

    private void setIsDlmsAgentStarted(boolean isDlmsAgentStarted) {
        Timber.v("setIsDlmsAgentStarted : %s", isDlmsAgentStarted);
        this.mIsDlmsAgentStarted = isDlmsAgentStarted;
    }

    /**
     * Sends the WAN module StartCommissioning method with the site id, the antenna type and the
     * configured inactivity timeout, and returns the meter's acknowledgement. The result starts as
     * UnknownError and stays so when the device is disconnected or any step yields nothing. The
     * acknowledgement's low byte is looked up in WanModuleOutAcknowledgement.
     */
    private WanModuleOutAcknowledgement startCommissioning(int requestId, @NonNull StartCommissioningVO startCommissioningVO) throws Exception {
        Timber.v("Start commissioning for [SiteId]: " + startCommissioningVO.siteId + " and [Wan Antenna Type]:" + startCommissioningVO.wanAntennaType);
        WanModuleOutAcknowledgement acknowledgement = WanModuleOutAcknowledgement.UnknownError;
        if (mIsDeviceConnected) {
            CustomObject start = new CustomObject();
            start.requestId = requestId;
            start.siteId = startCommissioningVO.siteId;

            // Only the two listed antenna types are copied; any other value leaves
            // start.antennaType null for the request builder.
            switch (startCommissioningVO.wanAntennaType) {
                case InternalAntenna:
                    start.antennaType = DataEnums.WANAntennaType.InternalAntenna;
                    break;
                case ExternalAntenna:
                    start.antennaType = DataEnums.WANAntennaType.ExternalAntenna;
                    break;
            }

            start.requestPayload = new RefObjectDLMS<>(null);
            start.rrFrame = new RefObjectDLMS<>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.GetStartCommissioningRequest, start));
                locker.wait();
            }

            if (isContinue && start.requestPayload != null && start.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(start.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null)
                    start.meterResponse = sendRequestToMeter(requestBytes, start);
                if (isContinue && start.meterResponse != null && start.meterResponse.argValue != null) {
                    synchronized (locker) {
                        publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeStartCommissioningResponse, start));
                        locker.wait();

                    }
                    if (start.meterDataOut != null && start.meterDataOut.wANModuleMethodOut != null && start.meterDataOut.wANModuleMethodOut.acknowledgement != null)
                        acknowledgement = WanModuleOutAcknowledgement.valueOf(start.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue());
                }
            }
        } else {
            isContinue = false;
        }

        return acknowledgement;
    }

    /**
     * Feeds device frames to the library until it has nothing more to send. After each
     * SubmitDeviceResponse, a non-empty deviceResponse is sent back to the meter and the next
     * frame is read, so replies spread over several frames are collected. The loop ends on a
     * missing frame, on isContinue false, when the library has nothing to send, or when retryCount
     * passes 4. Returns obj.meterResponse, which onProgressUpdate replaces with a fresh holder on
     * every submit.
     */
    private RefObjectDLMS<String> submitResponseToLibrary(byte[] responseBytes, CustomObject obj, int retryCount) throws Exception {
        obj.deviceResponse = new RefObjectDLMS<>(null);
        obj.meterResponse = new RefObjectDLMS<>(null);
        byte[] tempResponseBytes;
        while (true) {
            obj.responseBase64 = Base64.encodeToString(responseBytes, Base64.DEFAULT);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.SubmitDeviceResponse, obj));
                locker.wait();
            }

            if (isContinue && obj.deviceResponse != null && obj.deviceResponse.argValue != null && !obj.deviceResponse.argValue.isEmpty()) {
                tempResponseBytes = Base64.decode(obj.deviceResponse.argValue, Base64.DEFAULT);
                if (tempResponseBytes != null) {
                    connection.Send(tempResponseBytes, 0, tempResponseBytes.length);
                    responseBytes = getAcknowledgement();
                }
            }

            // Example: starting from attempt 1, four frames in a row flagged by CheckForRRFrame
            // raise retryCount to 5. That is above DLMS_RETRY_COUNT + 1, so the loop ends.
            if (responseBytes != null && CheckForRRFrame(responseBytes))
                retryCount++;

            if (responseBytes == null
                    || retryCount > DLMS_RETRY_COUNT + 1
                    || !isContinue
                    || (obj.deviceResponse == null
                    || obj.deviceResponse.argValue == null
                    || obj.deviceResponse.argValue.isEmpty()
            )) {
                break;
            }
        }
        return obj.meterResponse;
    }

    /**
     * Sends the WAN module SwitchWanAntenna method and returns true only when the reply's
     * acknowledgement maps to Successful. executeSwitchAntennaFlow then checks through network
     * parameter polls whether the module actually changed antenna.
     */
    private boolean switchWanAntenna(int requestId) throws Exception {
        boolean isSwitchAntennaSuccessful = false;
        if (mIsDeviceConnected) {
            Timber.v("Switch Wan Antenna");
            CustomObject switchWanObj = new CustomObject();
            switchWanObj.requestId = requestId;
            switchWanObj.requestPayload = new RefObjectDLMS<>(null);
            switchWanObj.rrFrame = new RefObjectDLMS<>(null);
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.SwitchWanAntenna, switchWanObj));
                locker.wait();
            }
            if (isContinue && switchWanObj.requestPayload != null && switchWanObj.requestPayload.argValue != null) {
                byte[] requestBytes = Base64.decode(switchWanObj.requestPayload.argValue, Base64.DEFAULT);
                if (requestBytes != null)
                    switchWanObj.meterResponse = sendRequestToMeter(requestBytes, switchWanObj);
                if (isContinue && switchWanObj.meterResponse != null && switchWanObj.meterResponse.argValue != null) {
                    synchronized (locker) {
                        publishProgress(new Pair<>(DLMSSubActionType.GsonDeserializeSwitchWanAntennaResponse, switchWanObj));
                        locker.wait();
                    }
                    if (switchWanObj.meterDataOut != null && switchWanObj.meterDataOut.wANModuleMethodOut != null && switchWanObj.meterDataOut.wANModuleMethodOut.acknowledgement != null)
                        isSwitchAntennaSuccessful = WanModuleOutAcknowledgement.valueOf(switchWanObj.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue()) == WanModuleOutAcknowledgement.Successful;
                }
            }
        } else {
            isContinue = false;
        }

        return isSwitchAntennaSuccessful;
    }

    /**
     * Runs on the worker thread. Init creates the library client. The session then opens with
     * disconnect (id 1), SNRM (2) and AARQ (3), each gated on isContinue and cancellation, and the
     * single action in pairs[0] runs with ids continuing from 3. Every action case that completes
     * returns true with its response, even when the response reports a failure.
     */
    @Override
    protected Pair<Boolean, Object> doInBackground(Pair<DLMSActionType, Object>... pairs) {
        int requestId;
        try {
            synchronized (locker) {
                publishProgress(new Pair<>(DLMSSubActionType.Init, null));  //interact with library
                locker.wait();
            }

            if (dlmsClient != null) {
                // isContinue starts true here, and every later step may clear it.
                isContinue = true;
                requestId = 1;
                performDLMSDisconnect(requestId);

                if (isContinue && !isCancelled()) {
                    requestId = requestId + 1;
                    performSNRM(requestId);
                }
                if (isContinue && !isCancelled()) {
                    requestId = requestId + 1;
                    performAARQ(requestId);
                }

                if (isContinue && !isCancelled()) {
                    switch (pairs[0].first) {
                        case Read:
                            messageToNotify = "Reading data from meter. Please wait...";
                            publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                            // pairs[0].second is cast to DLMSReadType without a check; a partial
                            // read still returns true.
                            IHDMasterMeterData data = readMeter(requestId, (DLMSReadType) pairs[0].second);
                            return new Pair<>(true, data);
                        case SendToken:
                        case SendTokenWithMinimumData:
                            MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
                            multipleTokenSendStatusDTO = sendToken(requestId, pairs[0].second);
                            if (multipleTokenSendStatusDTO != null) {
                                tempResult = multipleTokenSendStatusDTO;
                                // Meter data is refreshed only when all sub-tokens were attempted.
                                // Transaction_Successful reads the full set, or only account and
                                // general data for SendTokenWithMinimumData, and a duplicate
                                // always reads the full set. Read failures are logged and leave
                                // IHDData unset.
                                if (multipleTokenSendStatusDTO.AreAllTokensAttempted && multipleTokenSendStatusDTO.SendTokenStatus != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null) {
                                    if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {//If token send is success or duplicate transation then also call the read meter data method and get all IHD data and append it to responseObject at last
                                        try {
                                            messageToNotify = "Token(s) accepted by Meter. Retrieving balance";
                                            publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                                            multipleTokenSendStatusDTO.IHDData = pairs[0].first == DLMSActionType.SendTokenWithMinimumData ? readMeter(requestId, DLMSReadType.CustomRead) : readMeter(requestId, DLMSReadType.All);
                                        } catch (Exception e) {
                                            Timber.e(e);
                                        }
                                    } else if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering) || multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering)) {
                                        try {
                                            messageToNotify = "This token has already been sent to the meter. Getting account balance...";
                                            publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                                            multipleTokenSendStatusDTO.IHDData = readMeter(requestId, DLMSReadType.All);
                                        } catch (Exception e) {
                                            Timber.e(e);
                                        }
                                    }
                                }
                                return new Pair<>(true, multipleTokenSendStatusDTO);
                            }
                            // Reached only for a null send result, so doInBackground returns null
                            // and onPostExecute reports an error.
                            break;
                        case ConnectSupply:
                            ConnectSupplyResponse response = new ConnectSupplyResponse();
                            // The response is returned with true even when the status is null. The
                            // meter refresh happens only for a non-null status.
                            requestId = requestId + 1;
                            response.ConnectSupplyStatus = connectSupply(requestId);
                            if (response.ConnectSupplyStatus != null) {
                                try {
                                    messageToNotify = "Refreshing data from meter. Please wait...";
                                    publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                                    response.IHDMasterMeterData = readMeter(requestId, DLMSReadType.All);
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                            }

                            return new Pair<>(true, response);
                        case AcknowledgeAlert:
                            AcknowledgeEventResponse acknowledgeEventResponse = new AcknowledgeEventResponse();
                            // Same pattern as ConnectSupply: a null status skips the refresh, but
                            // the response still returns true.
                            requestId++;
                            acknowledgeEventResponse.AcknowledgeEventStatus = acknowledgeAlert(requestId, pairs[0].second);
                            if (acknowledgeEventResponse.AcknowledgeEventStatus != null) {
                                try {
                                    messageToNotify = "Refreshing data from meter. Please wait...";
                                    publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.NotifyOnly, null));
                                    acknowledgeEventResponse.IHDMasterMeterData = readMeter(requestId, DLMSReadType.All);
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                            }

                            return new Pair<>(true, acknowledgeEventResponse);
                        case Commissioning:
                            CommissioningResponse commissioningResponse = new CommissioningResponse();
                            // Always end commissioning before the start commissioning flow is called.
                            commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = false;
                            // End commissioning with InstallationnotOver is sent first and its
                            // result is ignored. The id returned by the flow, plus one, is used
                            // for the closing end commissioning call. On success that call uses
                            // InstallationOver, and if it fails the status becomes
                            // UnableToEndCommissioning. Otherwise InstallationnotOver is sent and
                            // the flow's status is kept.
                            try {
                                requestId++;
                                endCommissioning(requestId, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                requestId++;
                                Pair<CommissioningStatus, Integer> result = executeCommissioningFlow(requestId, (StartCommissioningVO) pairs[0].second);
                                requestId = result.second;
                                commissioningResponse.commissioningStatus = result.first;
                                Timber.v("Status : %s", result.first);
                                if (result.first == CommissioningStatus.Success) {
                                    if (endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationOver)) {
                                        commissioningResponse.commissioningStatus = CommissioningStatus.Success;
                                        commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = true;
                                    } else {
                                        commissioningResponse.commissioningStatus = CommissioningStatus.UnableToEndCommissioning;
                                    }
                                } else {
                                    commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                    commissioningResponse.commissioningStatus = result.first;
                                }
                            } catch (Exception ex) {
                                // An exception leaves the response with whatever status was set so
                                // far, and it is still returned with true.
                                Timber.e(ex);
                            }
                            return new Pair<>(true, commissioningResponse);
                        case ForceNoWANCommissioning:
                            Timber.v("ForceNoWANCommissioning : ");
                            // Same wrapping as Commissioning, around
                            // executeNoWANCommissioningFlow.
                            commissioningResponse = new CommissioningResponse();
                            // Always end commissioning before the start commissioning flow is called.
                            commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = false;
                            try {
                                requestId++;
                                endCommissioning(requestId, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                requestId++;
                                Pair<CommissioningStatus, Integer> result = executeNoWANCommissioningFlow(requestId, (StartCommissioningVO) pairs[0].second);
                                requestId = result.second;
                                commissioningResponse.commissioningStatus = result.first;
                                Timber.v("Status : %s", result.first);
                                if (result.first == CommissioningStatus.Success) {
                                    if (endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationOver)) {
                                        commissioningResponse.commissioningStatus = CommissioningStatus.Success;
                                        commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = true;
                                    } else {
                                        commissioningResponse.commissioningStatus = CommissioningStatus.UnableToEndCommissioning;
                                    }
                                } else {
                                    commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                    commissioningResponse.commissioningStatus = result.first;
                                }
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }
                            return new Pair<>(true, commissioningResponse);
                    }
                }
            }
            // Reached when dlmsClient is null, a session step cleared isContinue, the AsyncTask
            // was cancelled, a token send returned null, or the action has no case above.
            return null;
        } catch (Exception e) {
            Timber.e(e);
            return new Pair<>(false, null);
        }
    }


    /**
     * True from onPreExecute onwards; the constructor sets it false.
     */
    public boolean getIsDlmsAgentStarted() {
        return this.mIsDlmsAgentStarted;
    }

    /**
     * Called from outside the worker. Clearing it makes later steps skip their exchanges, and most
     * of them set isContinue false, so the flow winds down at its next check.
     */
    public void setIsDeviceConnected(boolean isDeviceConnected) {
        Timber.v("setIsDeviceConnected : %s", isDeviceConnected);
        this.mIsDeviceConnected = isDeviceConnected;
    }

    /**
     * Success needs a non-null result whose flag is true and whose payload is non-null. On success
     * the link is closed only when configProvider asks for it. On failure it is always closed and
     * MeterNotResponding is reported with a fixed message. configProvider and gson are cleared
     * last.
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
        configProvider = null;
        gson = null;
    }

    @Override
    protected void onPreExecute() {
        Timber.v("onPreExecute");
        setIsDlmsAgentStarted(true);
    }

    /**
     * Runs on the UI thread and performs each library step the worker asks for, storing outputs in
     * the CustomObject and setting isContinue through isValid. Request builders are checked only
     * by their error holder, while SubmitDeviceResponse and InterpretSendTokenResponse also weigh
     * the result code and output. NotifyOnly and ModuleIsReadyForCommissioning do not notify, so
     * the worker must not wait after those two. Every other sub-action ends with notify, so the
     * worker must wait after it.
     */
    @Override
    protected void onProgressUpdate(Pair<DLMSSubActionType, CustomObject>... values) {
        Timber.v(values[0].first.toString());
        switch (values[0].first) {
            case Init:
                // The client is created here, so every library call on dlmsClient happens on the
                // UI thread.
                dlmsClient = new Dlms(false, false, false, DataEnums.ConnectionTypeDetailed.OnDemandTcp);
                break;
            case ParseAARQResponse:
                RefObjectDLMS<String> exception = new RefObjectDLMS<>(null);
                RefObjectDLMS<String> dataOrRequest = new RefObjectDLMS<>(null);
                // For the AARQ reply only the exception holder decides isContinue, and the
                // returned data is not kept.
                this.dlmsClient.SubmitAARQResponse(values[0].second.requestId, values[0].second.responseBase64, dataOrRequest, exception);
                isContinue = isValid(values[0].second.requestId, exception);
                break;
            case GetAARQRequest:
                // Rewrapping gives the object a new holder carrying the same value. The worker
                // reads the field only after notify, so it sees the holder the library filled.
                values[0].second.requestPayload = new RefObjectDLMS<>(values[0].second.requestPayload.argValue);
                exception = new RefObjectDLMS<>(null);
                values[0].second.result = this.dlmsClient.GetAARQRequest(values[0].second.requestId, values[0].second.requestPayload, exception);
                isContinue = isValid(values[0].second.requestId, exception);
                break;
            case GetSNRMRequest:
                values[0].second.requestPayload = new RefObjectDLMS<>(values[0].second.requestPayload.argValue);
                exception = new RefObjectDLMS<>(null);
                values[0].second.result = this.dlmsClient.GetSNRMRequest(values[0].second.requestId, values[0].second.requestPayload, exception);
                isContinue = isValid(values[0].second.requestId, exception);
                break;
            case ParseSNRMResponse:
                exception = new RefObjectDLMS<>(null);
                values[0].second.result = this.dlmsClient.SubmitSNRM(values[0].second.responseBase64, values[0].second.requestId, exception);
                isContinue = isValid(values[0].second.requestId, exception);
                break;
            case GetDisconnectRequest:
                values[0].second.requestPayload = new RefObjectDLMS<>(null);
                exception = new RefObjectDLMS<>(null);
                values[0].second.result = this.dlmsClient.GetDISCRequest(values[0].second.requestId, values[0].second.requestPayload, exception);
                isContinue = isValid(values[0].second.requestId, exception);
                break;
            case ParseDisconnectResponse:
                exception = new RefObjectDLMS<>(null);
                values[0].second.result = this.dlmsClient.SubmitDISC(values[0].second.responseBase64, values[0].second.requestId, exception);
                isContinue = isValid(values[0].second.requestId, exception);
                break;
            case SubmitDeviceResponse:
                exception = new RefObjectDLMS<>(null);
                values[0].second.deviceResponse = new RefObjectDLMS<>(null);
                values[0].second.meterResponse = new RefObjectDLMS<>(null);
                // Both output holders are replaced before the call, so submitResponseToLibrary
                // always reads the pair produced by the latest frame.
                values[0].second.result = this.dlmsClient.SubmitDeviceResponse(values[0].second.responseBase64, values[0].second.deviceResponse, values[0].second.meterResponse, exception);
                isContinue = isValid(values[0].second.requestId, values[0].second.result, exception, values[0].second.meterResponse);
                break;
            case InitializeReadMeterDataRequest:
                DlmsRequest dlmsRequest;
                dlmsRequest = new DlmsRequest(values[0].second.requestId);
                dlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                dlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                // attributeId is a long narrowed to a byte here. The ids readMeter uses all fit.
                dlmsRequest.AttributeId = (byte) values[0].second.attributeId;
                values[0].second.requestPayload = new RefObjectDLMS<>(null);
                exception = new RefObjectDLMS<>(null);
                values[0].second.result = this.dlmsClient.GetGeneralClassRequest(dlmsRequest, values[0].second.requestPayload, exception);
                isContinue = isValid(values[0].second.requestId, exception);
                break;
            case GetSendTokenRequest:
                exception = new RefObjectDLMS<>(null);
                // tokenRequest comes from InitializeSendTokenRequest, and only Token and TokenSize
                // change per sub-token. TokenSize keeps the low 8 bits of the character count.
                values[0].second.tokenRequest.Token = values[0].second.encodedToken;
                values[0].second.tokenRequest.TokenSize = (byte) values[0].second.tokenSize;
                // tokenSequence and tokenCount are the worker's fields, so the log names the
                // sub-token currently being built.
                communicationCallback.log(String.format("Sending token %s of %s for transaction ID : %s", tokenSequence, tokenCount, configProvider.GetTokenTransactionId()));
                values[0].second.result = this.dlmsClient.SetTokenClassRequest(values[0].second.tokenRequest, values[0].second.requestPayload, exception);
                isContinue = isValid(values[0].second.requestId, exception);
                break;
            case InitializeSendTokenRequest:
                // Only prepares the token request object. No library call is made, and isContinue
                // is left unchanged.
                values[0].second.result = null;
                values[0].second.requestPayload = new RefObjectDLMS<>(null);
                values[0].second.tokenRequest = new TokenDlmsReq(values[0].second.requestId);
                values[0].second.tokenRequest.class_id = DataEnums.ClassId.TokenGateway;
                values[0].second.tokenRequest.SetObisCode(SEND_TOKEN_OBIS);
                values[0].second.tokenRequest.MethodId = DataEnums.TokenMethodId.Enter.getValue();
                values[0].second.tokenRequest.AttributeId = 1;
                break;
            case InterpretSendTokenResponse:
                exception = new RefObjectDLMS<>(null);
                // Turns the decoded meter response into JSON text in tokenResponseBase64.
                // sendRequestToMeter always returns a holder, so meterResponse is non-null here.
                values[0].second.result = this.dlmsClient.InterpretTokenReading(values[0].second.meterResponse.argValue, values[0].second.tokenResponseBase64, exception);
                isContinue = isValid(values[0].second.requestId, values[0].second.result, exception, values[0].second.tokenResponseBase64);
                break;
            case GsonDeserializeSendTokenResponse:
                values[0].second.tokenResponse = gson.fromJson(values[0].second.tokenResponseBase64.argValue, new TypeToken<TokenRes>() {
                        }.getType()
                );

                if (values[0].second.tokenResponse != null) {
                    values[0].second.tokenStatus = values[0].second.tokenResponse.TokenResponseStatus;
                }
                break;
            case GetAcknowledgeAlertRequest:
                dataOrRequest = new RefObjectDLMS<>(null);
                MeterDataDlmsRequest meterDataDlmsRequest = new MeterDataDlmsRequest(values[0].second.requestId);
                Timber.v("Ack for alert bit : %s", values[0].second.alertBit);
                AcknowledgeEventInformation acknowledgeEventInformation = new AcknowledgeEventInformation();
                acknowledgeEventInformation.originatorIdentifer = DataEnums.OriginatorIdentifer.MobileApplication;
                // The alert code is narrowed to short as the event identifier, so values above
                // 32767 wrap.
                acknowledgeEventInformation.eventIdentifier = (short) values[0].second.alertBit;
                meterDataDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                meterDataDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                meterDataDlmsRequest.AcknowledgeEventInformation = acknowledgeEventInformation;
                meterDataDlmsRequest.MethodId = DataEnums.MeterDataMethodId.AcknowledgeEvent.getValue();
                // The third holder passed to SetMeterDataClassRequest is the one isValid then
                // checks for error text.
                values[0].second.result = this.dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, values[0].second.requestPayload, dataOrRequest);
                isContinue = isValid(values[0].second.requestId, dataOrRequest);
                break;
            case GsonDeserializeAcknowledgeAlertResponse:
                Timber.v("Acknowledge Alert out :%s", values[0].second.meterResponse.argValue);
                values[0].second.meterDataOut = gson.fromJson(values[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                        }.getType()
                );
                break;
            case GetConnectSupplyRequest:
                dataOrRequest = new RefObjectDLMS<>(null);
                meterDataDlmsRequest = new MeterDataDlmsRequest(values[0].second.requestId);
                SwitchInformation switchInformation = new SwitchInformation();
                switchInformation.originatorIdentifer = DataEnums.OriginatorIdentifer.MobileApplication;
                switchInformation.intendedSwitchStatus = DataEnums.SwitchStatus.SupplySwitchClosedSupplyOn;
                switchInformation.switchIdentifier = DataEnums.SwitchIdentifier.MainSupplySwitch;
                meterDataDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                meterDataDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                meterDataDlmsRequest.SwitchInformation = switchInformation;
                meterDataDlmsRequest.MethodId = DataEnums.MeterDataMethodId.ConnectSupply.getValue();
                values[0].second.result = this.dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, values[0].second.requestPayload, dataOrRequest);
                isContinue = isValid(values[0].second.requestId, dataOrRequest);
                break;
            case GsonDeserializeConnectSupplyResponse:
                Timber.v("Connect supply out :%s", values[0].second.meterResponse.argValue);
                values[0].second.meterDataOut = gson.fromJson(values[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                        }.getType()
                );
                break;
            case GetStartCommissioningRequest:
                dataOrRequest = new RefObjectDLMS<>(null);
                StartCommissioning startCommissioning = new StartCommissioning();
                startCommissioning.SiteIdentifierStr = values[0].second.siteId;
                startCommissioning.Antenna_Type = values[0].second.antennaType;
                // The configured timeout is narrowed to short, so values above 32767 seconds wrap.
                startCommissioning.InstallationInactivityTimeout = (short) wanCommissioningConfigParameters.InstallationInactivityTimeoutInSeconds;
                WANModuleMethod wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.StartCommissioning.getValue().byteValue();
                wanModuleMethod.methodLength = 5;
                wanModuleMethod.startCommissioning = startCommissioning;
                MeterDataDlmsRequest meterDataDlmsRequestForStartCommission = getWanModuleDlmsRequest(values[0].second.requestId, wanModuleMethod);
                values[0].second.result = this.dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequestForStartCommission, values[0].second.requestPayload, dataOrRequest);
                isContinue = isValid(values[0].second.requestId, dataOrRequest);
                break;
            case GsonDeserializeStartCommissioningResponse:
                Timber.v("Start commissioning out :%s", values[0].second.meterResponse.argValue);
                values[0].second.meterDataOut = gson.fromJson(values[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                        }.getType()
                );
                break;
            case ModuleIsReadyForCommissioning:
                // Only forwards the status to commissioningCallback; the worker does not wait for
                // this sub-action.
                commissioningCallback.OnCommissioningStatusChanged(CommissioningStatus.ModuleReadyForCommissioning);
                break;
            case GetIsModuleReadyForCommissioning:
                commissioningCallback.OnCommissioningStatusChanged(CommissioningStatus.StartCommissioningSuccess);
                dataOrRequest = new RefObjectDLMS<>(null);
                wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.IsModuleReadyForCommissioning.getValue().byteValue();
                wanModuleMethod.methodLength = 2;
                MeterDataDlmsRequest meterDataDlmsRequestForIsModuleCommReady = getWanModuleDlmsRequest(values[0].second.requestId, wanModuleMethod);
                values[0].second.result = this.dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequestForIsModuleCommReady, values[0].second.requestPayload, dataOrRequest);
                isContinue = isValid(values[0].second.requestId, dataOrRequest);
                break;
            case GsonDeserializeIsModuleReadyForCommissioningResponse:
                Timber.v("Is module ready for commissioning out :%s", values[0].second.meterResponse.argValue);
                values[0].second.meterDataOut = gson.fromJson(values[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                        }.getType()
                );
                break;
            case GetNetworkParameters:
                dataOrRequest = new RefObjectDLMS<>(null);
                wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.GetNetworkParameters.getValue().byteValue();
                wanModuleMethod.methodLength = 2;
                MeterDataDlmsRequest meterDataDlmsRequestForGetNetworkParams = getWanModuleDlmsRequest(values[0].second.requestId, wanModuleMethod);
                values[0].second.result = this.dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequestForGetNetworkParams, values[0].second.requestPayload, dataOrRequest);
                isContinue = isValid(values[0].second.requestId, dataOrRequest);
                break;
            case GsonDeserializeGetNetworkParameters:
                Timber.v("Get network parameters out :%s", values[0].second.meterResponse.argValue);
                values[0].second.meterDataOut = gson.fromJson(values[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                        }.getType()
                );
                // Every poll whose reply has a WAN module section is pushed to
                // commissioningCallback, before the rule engine decides what to do with it.
                if (values[0].second.meterDataOut != null && values[0].second.meterDataOut.wANModuleMethodOut != null) {
                    commissioningCallback.OnNetworkParamsChanged(values[0].second.meterDataOut.wANModuleMethodOut.networkParameters);
                }
                break;
            case SwitchWanAntenna:
                dataOrRequest = new RefObjectDLMS<>(null);
                wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.SwitchWanAntenna.getValue().byteValue();
                wanModuleMethod.methodLength = 2;
                MeterDataDlmsRequest meterDataDlmsRequestForSwitchWan = getWanModuleDlmsRequest(values[0].second.requestId, wanModuleMethod);
                values[0].second.result = this.dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequestForSwitchWan, values[0].second.requestPayload, dataOrRequest);
                isContinue = isValid(values[0].second.requestId, dataOrRequest);
                break;
            case GsonDeserializeSwitchWanAntennaResponse:
                Timber.v("Switch Wan Antenna out :%s", values[0].second.meterResponse.argValue);
                values[0].second.meterDataOut = gson.fromJson(values[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                        }.getType()
                );
                break;
            case EndCommissioning:
                dataOrRequest = new RefObjectDLMS<>(null);
                EndCommissioning endCommissioning = new EndCommissioning();
                endCommissioning.Meter_Installation_Status = (values[0].second.installationStatus == DataEnums.WANMeterInstallationStatus.InstallationOver) ? DataEnums.WANMeterInstallationStatus.InstallationOver : DataEnums.WANMeterInstallationStatus.InstallationnotOver;
                wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.EndCommissioning.getValue().byteValue();
                wanModuleMethod.methodLength = 3;
                wanModuleMethod.endCommissioning = endCommissioning;
                MeterDataDlmsRequest meterDataDlmsRequestForEndCommissioning = getWanModuleDlmsRequest(values[0].second.requestId, wanModuleMethod);
                values[0].second.result = this.dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequestForEndCommissioning, values[0].second.requestPayload, dataOrRequest);
                isContinue = isValid(values[0].second.requestId, dataOrRequest);
                break;
            case GsonDeserializeEndCommissioningResponse:
                Timber.v("End Commissioning out :%s", values[0].second.meterResponse.argValue);
                values[0].second.meterDataOut = gson.fromJson(values[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                        }.getType()
                );
                break;
            case NotifyOnly:
                // Logs messageToNotify as it stands when this runs on the UI thread; no notify
                // follows.
                communicationCallback.log(messageToNotify);
                break;
        }

        // Give control back to the caller
        if (values[0].first != DLMSSubActionType.NotifyOnly && values[0].first != DLMSSubActionType.ModuleIsReadyForCommissioning) {
            synchronized (locker) {
                locker.notify();
            }
        }
    }

    /**
     * Per-request mailbox shared by the worker and the UI thread. The worker sets inputs such as
     * requestId, attributeId, siteId or the token. onProgressUpdate fills the RefObjectDLMS
     * holders and the parsed outputs. The wait and notify on locker order these writes, and byte
     * payloads cross between the two sides as Base64 text.
     */
    class CustomObject {
        int requestId;
        /**
         * Base64 request built by the library and decoded by the worker before sending.
         */
        RefObjectDLMS<String> requestPayload;
        /**
         * Latest raw frame from the meter as Base64, the input to the parse and submit steps.
         */
        String responseBase64;
        DlmsResult result;
        long attributeId;
        /**
         * Base64 bytes the library wants sent back to the meter; an empty value ends
         * submitResponseToLibrary.
         */
        RefObjectDLMS<String> deviceResponse;
        /**
         * Decoded reply text from the library, later parsed into meterDataOut or interpreted as a
         * token reply.
         */
        RefObjectDLMS<String> meterResponse;
        TokenDlmsReq tokenRequest;
        String encodedToken;
        int tokenSize;
        RefObjectDLMS<String> tokenResponseBase64;
        TokenRes tokenResponse;
        TokenStatus tokenStatus;
        long alertBit;
        MeterDataOut meterDataOut;
        /**
         * Base64 frame read by getRRRequestFromLibrary for a resend after a missing reply.
         */
        RefObjectDLMS<String> rrFrame;
        String siteId;
        DataEnums.WANAntennaType antennaType;
        DataEnums.WANMeterInstallationStatus installationStatus;
    }

    /**
     * Lets Gson carry byte arrays as Base64 strings without line breaks (NO_WRAP), in both
     * directions. It is registered as a hierarchy adapter on both Gson instances.
     */
    private static class ByteArrayToBase64TypeAdapter implements
            JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext
                context) throws JsonParseException {
            // A JSON value that is not a string makes getAsString throw, and malformed Base64
            // makes decode throw IllegalArgumentException.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext
                context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
