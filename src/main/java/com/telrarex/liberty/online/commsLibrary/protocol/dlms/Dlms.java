/*
 * Builds DLMS/COSEM client frames and decodes meter replies for HDLC link setup (SNRM), the
 * association request (AARQ) with its high-level-security challenge exchange, Get and Action
 * requests, RR and disconnect (DISC). Every operation goes through one Hdlc instance chosen at
 * construction, and most come in two forms: one works on byte arrays, and one wraps it with Base64
 * strings and an error-text output. Each request builder stores the request type and a paired
 * input and decode-target object in fields, and the next submit call reads those fields, so a
 * reply must be submitted to the same instance right after the request it answers.
 * SubmitAARQResponse keeps its own two-phase state in pAarqOut across calls. RuntimeExceptions are
 * caught and returned as DlmsResult.Failure, and any result other than Success or
 * next_req_available is logged through Timber.
 */
package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AccountOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AssociationLNOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ClockOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsGenOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsRequest;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.HDLCSetUpOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IPV4SetUpOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IPV6SetUpOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.LimiterOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountingEnergyConsumptionDataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryAccountingEnergyConsumptionDataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryCostOfConsumptionInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCostOfConsumptionInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCounterInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataDlmsRequest;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataGeneralInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataHANDiagnosticInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataManufacturingSerialNumberOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataMeterGeneratedUTRNOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOutstandingDebtOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataSupplySwitchInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataUTRNHistoryOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ProfileBufOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ProfileCaptureOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ProfileDlmsReq;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ProfileFilter;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ProfileIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ProfileSelectivity;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.PushSetUpOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SecuritySetUpOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.TCPUDPSetUpOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.TokenDlmsReq;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.TokenRes;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.telrarex.liberty.online.fragments.ihd.DashboardIHDFragment;

import java.util.Arrays;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * The dlms engine for processing and interpreting dlms requests.
 */
public class Dlms {
    /**
     * Supplies ClientSystemTitle and MaxApduSizeRecv to every request built here, and is handed to
     * the Hdlc at construction; a constructor that receives null gets a fresh default
     * DlmsConfiguration instead.
     */
    private DlmsConfiguration pDlmsConfiguration;
    /**
     * Security control byte used when building the GMAC reply in the first AARQ phase. The second
     * GMAC phase overwrites it with the first byte of the server's answer, so later associations
     * on the same instance start from the server's value rather than the initial one.
     */
    private byte pSecurityControl=0x10;
    /**
     * One UserSettings per Dlms, given to the Hdlc at construction and filled by SetUserSettings;
     * auth mechanism, keys and security control are read from it each time a request is built, so
     * settings must be in place before the requests they should affect.
     */
    private UserSettings pUserSettings;
    /**
     * Kept from GetAARQRequest because the second phase of SubmitAARQResponse needs its
     * client-to-server challenge to check the server's answer.
     */
    private AarqIn pAarqIn;
    /**
     * Type of the last request built; SubmitAARQResponse and SubmitDeviceResponse pass it to Hdlc
     * so the reply is decoded as the matching kind of response.
     */
    private DataEnums.CosemRequestType pCosemRequestType;
    /**
     * Holds the decoded AARQ reply and also acts as the phase marker of SubmitAARQResponse: null
     * sends the next call into the first phase, non-null into the branch that checks the
     * reply_to_HLS_authentication answer.
     */
    private AarqOut pAarqOut;
    /**
     * Passed to Hdlc as its many-messages flag; it follows isCommProfileForManyMessages, and the
     * configuration-only constructor sets it to false.
     */
    private Boolean pIsListenerEnabled;
    /**
     * Set only by the six-argument constructor, which the four- and five-argument ones delegate
     * to; the configuration-only constructor leaves it null.
     */
    private DataEnums.ConnectionTypeDetailed pConnectionTypeDetailed;
    private Hdlc pHdlc;

    /**
     * Request input and decode target are always replaced together by a request builder and then
     * used by SubmitDeviceResponse; pDlmsOut is the object filled from the reply and serialized to
     * JSON.
     */
    private DlmsIn pDlmsIn;
    private DlmsOut pDlmsOut;
    /**
     * Token action input, also stored as pDlmsIn so the generic submit path decodes its reply.
     */
    private ActionTokenIn pActionTokenIn;
    /**
     * Meter data action input, also stored as pDlmsIn for the same reason.
     */
    private MeterDataIn pMeterDataIn;

    /**
     * Invocation counter handed to the on-demand Hdlc and used directly as the client counter in
     * the first GMAC phase; it is null unless a value is given to the six-argument constructor.
     */
    private Integer pInvocationCounter;
    /**
     * Each is the same object as pHdlc when the connection type is the matching listener, and null
     * otherwise.
     */
    private Hdlc pHdlcTcpListner, pHdlcUdpListner;
    /**
     * Emptied at the start of every string-form call and copied into that call's error output
     * after the byte-level call returns.
     */
    private String pDlmsError;
    /**
     * Decoded answer to reply_to_HLS_authentication; its encChallenge_C_to_S field is what the
     * second AARQ phase compares.
     */
    private ActionAssociationLnOut pActionAssociationLnOut;
    /**
     * Action built in the first AARQ phase and reused as the request object when the second phase
     * decodes the server's answer.
     */
    private ActionAssociationLnIn pActionAssociationLnIn;

    /**
     * Builds an on-demand serial Hdlc with logical-name referencing, many-messages and
     * power-control flags all false and no invocation counter; pConnectionTypeDetailed stays null.
     */
    public Dlms(DlmsConfiguration tDlmsConstruction)
    {
        pDlmsConfiguration = ((tDlmsConstruction == null) ?  new DlmsConfiguration() : tDlmsConstruction);
        pUserSettings = new UserSettings();

        pIsListenerEnabled = false;
        pInvocationCounter = null;

        pHdlc = new Hdlc(pUserSettings, pDlmsConfiguration, false, pIsListenerEnabled, false, DataEnums.ConnectionTypeDetailed.OnDemandSerial, pInvocationCounter);
    }
    /**
     * Delegates with a null configuration, which becomes a default DlmsConfiguration, and a null
     * invocation counter.
     */
    public Dlms(boolean logicalNameReferencing, boolean isCommProfileForManyMessages, boolean pIsLpowerControlCompliant, DataEnums.ConnectionTypeDetailed tConnectionTypeDetailed)
    {
        this(logicalNameReferencing, isCommProfileForManyMessages, pIsLpowerControlCompliant, tConnectionTypeDetailed, null, null);
    }

    /**
     * Delegates with a null invocation counter, so GMAC authentication on this instance starts
     * from a null pInvocationCounter.
     */
    public Dlms(boolean logicalNameReferencing, boolean isCommProfileForManyMessages, boolean pIsLpowerControlCompliant, DataEnums.ConnectionTypeDetailed tConnectionTypeDetailed, DlmsConfiguration tDlmsConstruction)
    {
        this(logicalNameReferencing, isCommProfileForManyMessages, pIsLpowerControlCompliant, tConnectionTypeDetailed, tDlmsConstruction, null);
    }
    /**
     * Exactly one Hdlc is built, chosen by connection type. The listener types fill
     * pHdlcTcpListner or pHdlcUdpListner and share it as pHdlc, since every request and submit
     * method of this class goes through pHdlc. Any other connection type builds none.
     */
    public Dlms(boolean logicalNameReferencing, boolean isCommProfileForManyMessages, boolean pIsLpowerControlCompliant, DataEnums.ConnectionTypeDetailed tConnectionTypeDetailed, DlmsConfiguration tDlmsConstruction, Integer tInvocationCounter)
    {
        // The configuration and UserSettings are created before any Hdlc, because each Hdlc
        // constructor receives both objects.
        pDlmsConfiguration = ((tDlmsConstruction == null) ?  new DlmsConfiguration() : tDlmsConstruction);
        pUserSettings = new UserSettings();

        pIsListenerEnabled = isCommProfileForManyMessages;
        pConnectionTypeDetailed = tConnectionTypeDetailed;
        pInvocationCounter = tInvocationCounter;
        if(tConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandSerial || tConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandTcp)
        {
            // On-demand connections are the only ones whose Hdlc receives the invocation counter;
            // the listener Hdlc constructors below take none.
            pHdlc = new Hdlc(pUserSettings, pDlmsConfiguration, logicalNameReferencing, isCommProfileForManyMessages, pIsLpowerControlCompliant, tConnectionTypeDetailed, tInvocationCounter);
        }
        else if(tConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.TcpListener)
        {
            pHdlc = pHdlcTcpListner = new Hdlc(pUserSettings, pDlmsConfiguration, logicalNameReferencing, isCommProfileForManyMessages, pIsLpowerControlCompliant, tConnectionTypeDetailed);
        }
        else if(tConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.UdpListener)
        {
            pHdlc = pHdlcUdpListner = new Hdlc(pUserSettings, pDlmsConfiguration, logicalNameReferencing, isCommProfileForManyMessages, pIsLpowerControlCompliant, tConnectionTypeDetailed);
        }
    }

    private ProfileSelectivity GetProfileSelectivity(ProfileFilter tTripleFilter)
    {
        return null;
    }

    /**
     * Builds a new Gson on each call: Joda DateTime goes through JodaDateDeserializer, byte arrays
     * through DashboardIHDFragment.ByteArrayToBase64TypeAdapter, and lenient mode lets Gson parse
     * JSON that strict mode rejects. SubmitDeviceResponse serializes and InterpretTokenReading
     * parses with this same configuration.
     */
    private static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JodaDateDeserializer())
                .registerTypeHierarchyAdapter(byte[].class, new DashboardIHDFragment.ByteArrayToBase64TypeAdapter())
                .setLenient().create();

    }

    /**
     * Generates AARQ Frame for High Level Secuirty
     *
     * @param requestid Unique Request Id
     * @param output    AARQ Frame based on UserSettings
     * @return Result of operation.
     */
    public final DlmsResult GetAARQRequest(int requestid, RefObjectDLMS<byte[]> output) {
        DlmsResult result;
        // Output is cleared first, so a caller sees null when Hdlc produces no frame or an
        // exception is thrown.
        output.argValue = null;
        try {
            // Security control is read from UserSettings at this moment, so SetUserSettings must
            // be called before the AARQ for its value to reach the frame.
            pAarqIn = new AarqIn(requestid, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
            pAarqIn.MaxApduSizeRecv = pDlmsConfiguration.MaxApduSizeRecv;
            // Sixteen random bytes form the client-to-server challenge; they stay in pAarqIn, and
            // in the second phase of SubmitAARQResponse they are encrypted or authenticated
            // locally and compared with what the server returns.
            pAarqIn.Challenge_C_to_S = SecurityHelper.GetRandomBytes(16);
            pAarqIn.ClientSystemTitle = pDlmsConfiguration.ClientSystemTitle;
            // Recording Aarq here is what makes the first phase of SubmitAARQResponse decode the
            // next reply as the association response.
            pCosemRequestType = DataEnums.CosemRequestType.Aarq;
            result = pHdlc.PerformCosemOperation(DataEnums.CosemRequestType.Aarq, pAarqIn, output);

            // Success and next_req_available are both normal outcomes; any other result is only
            // logged at verbose level and returned to the caller, never thrown.
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success) {
                Timber.v("Sender -> GetAARQRequest, result " + (result.toString()) + "requestid " + requestid);
            }
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetAARQRequest, result " + (result.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "GetAARQRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + requestid);
        }
        return result;
    }

    /**
     * Generates AARQ Frame for High Level Secuirty
     *
     * @param requestid   Unique Request Id
     * @param data   AARQ Frame in Base64 form
     * @param errorMsg Error output in String
     * @return Result of operation.
     */
    public final DlmsResult GetAARQRequest(int requestid, RefObjectDLMS<String> data, RefObjectDLMS<String> errorMsg) {
        // String form of the AARQ builder: data is an output that receives the frame in Base64,
        // and errorMsg receives pDlmsError or the exception text.
        DlmsResult result;
        // All outputs and pDlmsError start empty, so no text from an earlier call can leak into
        // this call's results.
        data.argValue = "";
        result = DlmsResult.unknown_result;
        errorMsg.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetAARQRequest Data " + (data.argValue));
            byte[] decodedData = Base64.decode(data.argValue, Base64.DEFAULT);
            RefObjectDLMS<byte[]> Output = new RefObjectDLMS<>(decodedData);

            // The byte-level overload clears Output before building the frame, so the bytes placed
            // in the reference here are never part of the result.
            result = GetAARQRequest(requestid, Output);
            Timber.v("GetAARQ result " + result.toString());
            // Base64.DEFAULT inserts line breaks into long output; Base64.decode with DEFAULT, as
            // used by the submit methods here, accepts those breaks when the text comes back.
            data.argValue = (Base64.encodeToString(Output.argValue, Base64.DEFAULT));
            Timber.v("GetAARQ Response Data " + (data.argValue));
            errorMsg.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+ CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetAARQRequest, result " + (result.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return result;
    }

    /**
     * Generates DISC Frame
     *
     * @param requestid Unique Request Id
     * @param output DISC Frame based on UserSettings
     * @return Result of operation.
     */
    public final DlmsResult GetDISCRequest(int requestid, RefObjectDLMS<byte[]> output) {
        // Output is cleared first, so null means Hdlc produced no DISC frame or an exception was
        // thrown.
        DlmsResult result;
        output.argValue = null;
        try {
            // The DISC frame is built entirely by Hdlc from its own link state; its reply must
            // then go to SubmitDISC.
            result = pHdlc.SendDISC(requestid, output);
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success) {
                Timber.v("Sender -> GetDISCRequest, result " + (result.toString()) + "requestid " + requestid);
            }
        } catch (RuntimeException ex) {
            // Any RuntimeException from Hdlc becomes Failure and is logged with the request id.
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetDISCRequest, result " + (result.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "GetDISCRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (requestid));
        }
        return result;
    }

    /**
     * Generates DISC Frame
     *
     * @param requestid       Unique Request Id
     * @param Dataoutput DISC Frame based on UserSettings
     * @param errorMsg      Error output in String
     * @return Result of operation.
     */
    public final DlmsResult GetDISCRequest(int requestid, RefObjectDLMS<String> Dataoutput, RefObjectDLMS<String> errorMsg) {
        // String form of the DISC builder; Dataoutput receives the frame in Base64 and errorMsg
        // the error text.
        DlmsResult result;
        Dataoutput.argValue = "";
        result = DlmsResult.unknown_result;
        errorMsg.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetDISCRequest data : " + (Dataoutput.argValue));
            byte[] decodedData = Base64.decode(Dataoutput.argValue, Base64.DEFAULT);
            RefObjectDLMS<byte[]> Output = new RefObjectDLMS<>(decodedData);
            // The byte-level overload sets Output itself, so the decoded bytes placed in the
            // reference are replaced.
            result = GetDISCRequest(requestid, Output);
            Dataoutput.argValue = (Base64.encodeToString(Output.argValue, Base64.DEFAULT));
            Timber.v("GetDISCRequest response data : " + (Dataoutput.argValue));
            errorMsg.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            // Exceptions from encoding or from the byte-level call end up here as Failure with the
            // stack trace in errorMsg.
            result = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetDISCRequest, result " + (result.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return result;
    }


    /**
     * Generates SNRM Frame
     *
     * @param requestid Unique Request Id
     * @param output SNRM Frame based on UserSettings
     * @return Result of operation.
     */
    public final DlmsResult GetSNRMRequest(int requestid, RefObjectDLMS<byte[]> output) {
        // Output is cleared first, so null means Hdlc produced no SNRM frame or an exception was
        // thrown.
        DlmsResult result;
        output.argValue = null;
        try {
            // Hdlc builds the SNRM frame; its reply must go to SubmitSNRM before the AARQ exchange
            // on the same link.
            result = pHdlc.SendSNRM(requestid, output);
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success) {
                Timber.v("Sender -> GetSNRMRequest, result " + (result.toString()) + "requestid " + requestid);
            }
        } catch (RuntimeException ex) {
            // Any RuntimeException from Hdlc becomes Failure and is logged with the request id.
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetSNRMRequest, result " + (result.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "GetSNRMRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (requestid));
        }
        return result;
    }

    /**
     * Generates SNRM Frame
     *
     * @param requestid       Unique Request Id
     * @param Dataoutput SNRM Frame based on UserSettings
     * @param errorMsg      Error output in String
     * @return Result of operation.
     */
    public final DlmsResult GetSNRMRequest(int requestid, RefObjectDLMS<String> Dataoutput, RefObjectDLMS<String> errorMsg) {
        // String form of the SNRM builder; Dataoutput receives the frame in Base64 and errorMsg
        // the error text.
        DlmsResult result;
        Dataoutput.argValue = "";
        result = DlmsResult.unknown_result;
        errorMsg.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetSNRMRequest Data : " + (Dataoutput.argValue));
            byte[] decodedData = Base64.decode(Dataoutput.argValue, Base64.DEFAULT);
            RefObjectDLMS<byte[]> Output = new RefObjectDLMS<>(decodedData);
            // The byte-level overload sets Output itself, so the decoded bytes placed in the
            // reference are replaced.
            result = GetSNRMRequest(requestid, Output);
            Dataoutput.argValue = (Base64.encodeToString(Output.argValue, Base64.DEFAULT));
            Timber.v("GetSNRM Response Data : " + (Dataoutput.argValue));
            errorMsg.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            // Exceptions from encoding or from the byte-level call end up here as Failure with the
            // stack trace in errorMsg.
            result = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetSNRMRequest, result " + (result.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return result;
    }


    /**
     * Submits AARQ Response and generates next Frame if required for HLS Secuirty
     *
     * @param requestId Request no.
     * @param output        The next generated dlms frame
     * @return Result of operation.
     */
    public final DlmsResult SubmitAARQResponse(int requestId, byte[] data, RefObjectDLMS<byte[]> output) {
        // Works as a two-phase exchange keyed on pAarqOut: the first call decodes the association
        // response and, for High_Level or High_Level_GMAC, builds the reply_to_HLS_authentication
        // action; the next call checks the server's answer to that action.
        DlmsResult result;
        // Output is cleared first; whether it is still null at the end decides whether the phase
        // marker is reset.
        output.argValue = null;
        try {
            //AARQ Not initiated
            if (pAarqOut == null) {
                // Received bytes go to Hdlc before interpretation; every submit method in this
                // class calls Hdlc_FillResponse first.
                pHdlc.Hdlc_FillResponse(data);
                // Creating pAarqOut marks the first phase as entered; only the null-output check
                // at the end of this method clears it again.
                pAarqOut = new AarqOut();
                RefObjectDLMS<byte[]> data2 = new RefObjectDLMS<byte[]>(data);
                RefObjectDLMS<String> xmlstring = new RefObjectDLMS<String>(null);
                // Decodes with pCosemRequestType, which is Aarq only when GetAARQRequest was the
                // last request built on this instance.
                result = pHdlc.InterpretCompleteInformation(pCosemRequestType, pAarqIn, pAarqOut, data2, xmlstring);
                // data takes back whatever Hdlc left in the reference after decoding.
                data = data2.argValue;
                //AARQ decoded successfully.
                if (result == DlmsResult.Success) {
                    // The mechanism in UserSettings decides how the server's challenge is
                    // answered. MD5, SHA1, SHA256 and ECDSA throw UnsupportedOperationException,
                    // caught below as Failure; the default case builds no frame, so output stays
                    // null and the exchange ends after this phase.
                    switch (pUserSettings.getAuthMechId()) {
                        case High_Level:
                            //Encrypting server's challenge
                            byte[] enc_stoc_challenge = new byte[pAarqOut.Challenge_S_to_C.length];
                            RefObjectDLMS<byte[]> refEnc_stoc_challenge = new RefObjectDLMS<byte[]>(enc_stoc_challenge);
                            AesHelper.EncryptWithAES(pUserSettings.getTransKey(), pAarqOut.Challenge_S_to_C, refEnc_stoc_challenge);
                            enc_stoc_challenge = refEnc_stoc_challenge.argValue;
                            // The reply is the reply_to_HLS_authentication method of the
                            // Association_LN object at logical name 0.0.40.0.0.255, with rep_hls
                            // carrying the encrypted challenge; Hdlc turns it into the output
                            // frame, and the server's answer to it comes back into the second
                            // phase.
                            pActionAssociationLnIn = new ActionAssociationLnIn(requestId, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                            pActionAssociationLnIn.class_id = DataEnums.ClassId.Association_LN;
                            pActionAssociationLnIn.MethodId = DataEnums.AssociationLNMethodId.reply_to_HLS_authentication.getValue();
                            pActionAssociationLnIn.rep_hls = new byte[enc_stoc_challenge.length];
                            pActionAssociationLnIn.SetObisCode("0.0.40.0.0.255");
                            System.arraycopy(enc_stoc_challenge, 0, pActionAssociationLnIn.rep_hls, 0, enc_stoc_challenge.length);
                            result = pHdlc.PerformCosemOperation(DataEnums.CosemRequestType.Action,
                                    pActionAssociationLnIn, output);
                            break;
                        case High_Level_MD5:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        case High_Level_SHA1:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        case High_Level_GMAC:
                            // GMAC input is built from pSecurityControl, the client system title,
                            // the server's challenge, both keys and pInvocationCounter.
                            RefObjectDLMS<AesGcmData> refAesGcmParameter = new RefObjectDLMS<AesGcmData>(null);
                            result = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMEncryptionInput(pSecurityControl, pDlmsConfiguration.ClientSystemTitle, pAarqOut.Challenge_S_to_C,
                                    pUserSettings.getTransKey(), pUserSettings.getAuthKey(), refAesGcmParameter, pInvocationCounter));
                            if (result != DlmsResult.Success) {
                                // Returning here bypasses the reset at the end of the method, so
                                // pAarqOut is cleared here and the next call starts over.
                                pAarqOut = null;
                                // A failed GMAC input build returns at once, so no frame is
                                // produced.
                                return result;
                            }
                            DlmsExtension.ToDlmsResult(AesHelper.AesGcmEncrypt(refAesGcmParameter.argValue, 12));
                            // security control, invocation counter, then the GMAC tag
                            byte[] reponse = new byte[new byte[]{pSecurityControl}.length + Extension.ToBytes(refAesGcmParameter.argValue.InvocationCounter).length + refAesGcmParameter.argValue.GMac.length];
                            reponse[0] = pSecurityControl;
                            System.arraycopy(Extension.ToBytes(refAesGcmParameter.argValue.InvocationCounter), 0, reponse, 1, Extension.ToBytes(refAesGcmParameter.argValue.InvocationCounter).length);
                            // The tag is copied to the tail of the array. For example, with a
                            // 4-byte counter and an 8-byte tag the array is 13 long: index 0 holds
                            // the control byte, 1 to 4 the counter, and the tag starts at 13 - 8 =
                            // 5, right after the counter.
                            System.arraycopy(refAesGcmParameter.argValue.GMac, 0, reponse, reponse.length - refAesGcmParameter.argValue.GMac.length, refAesGcmParameter.argValue.GMac.length);

                            // Same reply_to_HLS_authentication action as for High_Level, except
                            // that rep_hls carries the control, counter and tag bytes.
                            pActionAssociationLnIn = new ActionAssociationLnIn(requestId, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                            pActionAssociationLnIn.class_id = DataEnums.ClassId.Association_LN;
                            pActionAssociationLnIn.MethodId = DataEnums.AssociationLNMethodId.reply_to_HLS_authentication.getValue();
                            pActionAssociationLnIn.rep_hls = new byte[reponse.length];
                            pActionAssociationLnIn.SetObisCode("0.0.40.0.0.255");
                            System.arraycopy(reponse, 0, pActionAssociationLnIn.rep_hls, 0, reponse.length);
                            result = pHdlc.PerformCosemOperation(DataEnums.CosemRequestType.Action,
                                    pActionAssociationLnIn, output);
                            break;
                        case High_Level_SHA256:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        case High_Level_ECDSA:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        default:
                            break;
                    }
                }
            }
            //ActionRequest AARQ Initiated
            else {
                // Second phase: the bytes are the server's answer to the action built in the first
                // phase.
                pHdlc.Hdlc_FillResponse(data);
                // A fresh decode target per answer, so no field from an earlier association is
                // carried into this check.
                pActionAssociationLnOut = new ActionAssociationLnOut();
                RefObjectDLMS<String> xmlTextOut = new RefObjectDLMS<String>(null);

                // Decoded as an Action reply against the first-phase pActionAssociationLnIn;
                // output is the reference Hdlc may fill, and the null check at the end of this
                // method reads it.
                result = pHdlc.InterpretCompleteInformation(DataEnums.CosemRequestType.Action, pActionAssociationLnIn, pActionAssociationLnOut, output, xmlTextOut);

                if (result == DlmsResult.Success) {
                    switch (pUserSettings.getAuthMechId()) {
                        case High_Level:
                            // High_Level check: the client's own challenge is encrypted with the
                            // transport key and must equal the server's encChallenge_C_to_S byte
                            // for byte; a mismatch turns Success into HLS_Association_Failed.
                            byte[] encryptedClientChallenge = new byte[pAarqIn.Challenge_C_to_S.length];
                            RefObjectDLMS<byte[]> refEncryptedClientChallenge = new RefObjectDLMS<byte[]>(encryptedClientChallenge);
                            AesHelper.EncryptWithAES(pUserSettings.getTransKey(), pAarqIn.Challenge_C_to_S, refEncryptedClientChallenge);
                            encryptedClientChallenge = refEncryptedClientChallenge.argValue;
                            if (!Arrays.equals(encryptedClientChallenge, pActionAssociationLnOut.encChallenge_C_to_S)) {
                                result = DlmsResult.HLS_Association_Failed;
                            }
                            break;
                        case High_Level_MD5:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        case High_Level_SHA1:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        case High_Level_GMAC:
                            // GMAC check: the first byte of the server's answer becomes
                            // pSecurityControl, and the bytes after it are read through
                            // Extension.SubArray and Extension.ToInt32 as the server's invocation
                            // counter.
                            pSecurityControl = pActionAssociationLnOut.encChallenge_C_to_S[0];
                            int invocationCounter = Extension.ToInt32(Extension.SubArray(pActionAssociationLnOut.encChallenge_C_to_S, 1, 4));
                            byte[] serverChallenge = pAarqIn.Challenge_C_to_S;
                            RefObjectDLMS<AesGcmData> refAesGcmData = new RefObjectDLMS<AesGcmData>(null);

                            // The expected answer is recomputed from the server system title, the
                            // client challenge held in serverChallenge, both keys and the server's
                            // counter, using the same layout as the first phase.
                            result = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMEncryptionInput(pSecurityControl, pAarqOut.ServerSystemTitle, serverChallenge, pUserSettings.getTransKey(), pUserSettings.getAuthKey(), refAesGcmData, invocationCounter));
                            if (result == DlmsResult.Success) {
                                result = DlmsExtension.ToDlmsResult(AesHelper.AesGcmEncrypt(refAesGcmData.argValue, 12));
                                // security control, invocation counter, then the GMAC tag
                                byte[] reponse = new byte[new byte[]{pSecurityControl}.length + Extension.ToBytes(refAesGcmData.argValue.InvocationCounter).length + refAesGcmData.argValue.GMac.length];
                                reponse[0] = pSecurityControl;
                                System.arraycopy(Extension.ToBytes(refAesGcmData.argValue.InvocationCounter), 0, reponse, 1, Extension.ToBytes(refAesGcmData.argValue.InvocationCounter).length);
                                System.arraycopy(refAesGcmData.argValue.GMac, 0, reponse, reponse.length - refAesGcmData.argValue.GMac.length, refAesGcmData.argValue.GMac.length);
                                // The whole answer is compared, so the control byte, the counter
                                // and the tag must all match; on a match result keeps the
                                // encryption outcome, otherwise it becomes HLS_Association_Failed.
                                if (Arrays.equals(reponse, pActionAssociationLnOut.encChallenge_C_to_S)) {
                                }
                                else {
                                    result = DlmsResult.HLS_Association_Failed;
                                }
                            }
                            break;
                        case High_Level_SHA256:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        case High_Level_ECDSA:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        default:
                            break;
                    }
                }
            }
            // With no further frame to send, the marker is cleared so the next call starts a new
            // first phase; when a frame was produced, pAarqOut stays set and the next call takes
            // the checking branch.
            if (output.argValue == null) {
                pAarqOut = null;
            }
            // Success and next_req_available are normal; HLS_Association_Failed and any other
            // result are logged at verbose level.
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success) {
                Timber.v("Sender -> SubmitAARQResponse, result " + (result.toString()) + "requestid " + requestId);
            }
        } catch (RuntimeException ex) {
            // An exception skips the marker reset above, so pAarqOut keeps whatever phase state it
            // had when the exception was thrown.
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitAARQResponse, result " + (result.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "SubmitAARQResponse", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (requestId));
        }
        return result;
    }

    /**
     * Submits AARQ Response and generates next Frame if required for HLS Secuirty
     *
     * @param requestId      Request no.
     * @param data      Input Data in Base64 form
     * @param errorMsg  Error output in String
     * @return Next frame data else Result Success or Error Code
     */
    public final DlmsResult SubmitAARQResponse(int requestId, String data, RefObjectDLMS<String> dataOutput, RefObjectDLMS<String> errorMsg) {
        // String form of the AARQ submit: data is the received reply in Base64, dataOutput
        // receives the next frame in Base64, and errorMsg the error text.
        DlmsResult result;
        dataOutput.argValue = "";
        result = DlmsResult.unknown_result;
        errorMsg.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitAARQResponse Data " + (data));
            // Invalid Base64 makes Base64.decode throw IllegalArgumentException, which the catch
            // below turns into Failure.
            byte[] decodedData = Base64.decode(data, Base64.DEFAULT);
            // The reference starts with the input bytes, but the byte-level overload clears it
            // before use.
            RefObjectDLMS<byte[]> output = new RefObjectDLMS<>(decodedData);
            result = SubmitAARQResponse(requestId, decodedData, output);
            decodedData = output.argValue;
            // An empty dataOutput means no further frame was produced, for example after the
            // checking phase or a failed decode.
            if (decodedData != null) {
                dataOutput.argValue = (Base64.encodeToString(decodedData, Base64.DEFAULT));
            }
            errorMsg.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitAARQResponse, result " + (result.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return result;
    }

    /**
     * Submit DISC Response
     * @param data DISC Response
     * @param requestId Request no.
     * @return Result of operation.
     */
    public final DlmsResult SubmitDISC(byte[] data, int requestId) {
        // Hands the reply to Hdlc and lets it classify the frame; the result is mapped only for
        // the two expected replies.
        DlmsResult result;
        try {
            pHdlc.Hdlc_FillResponse(data);
            RefObjectDLMS<byte[]> refData = new RefObjectDLMS<byte[]>(data);
            // refData may be replaced by Hdlc with the information field of the frame.
            result = pHdlc.Hdlc_InterpreteResponse(requestId, refData);
            Timber.v("SubmitDISC Response : " + (refData.argValue) + " result : " + result.toString());
            // A DISC can be acknowledged with UA or answered with DM; both count as Success here.
            if (result == DlmsResult.hdlc_ua || result == DlmsResult.hdlc_dm) {
                result = DlmsResult.Success;
            }
            // Any other HDLC classification is logged and returned as it is.
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success) {
                Timber.v("Sender -> SubmitDISC, result " + (result.toString()) + "requestid " + requestId);
            }
        } catch (RuntimeException ex) {
            // A RuntimeException from Hdlc becomes Failure and is logged with the request id.
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitDISC, result " + (result.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "SubmitDISC", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (requestId));
        }
        return result;
    }

    /**
     * Submit DISC Response
     * @param Data DISC Response
     * @param requestId Request no.
     * @param data   Error output in String
     * @return Result of operation.
     */
    public final DlmsResult SubmitDISC(String Data, int requestId, RefObjectDLMS<String> data) {
        // String form of the DISC submit: Data is the reply in Base64, and the third argument,
        // named data, receives the error text.
        DlmsResult result;
        data.argValue = "";
        result = DlmsResult.unknown_result;
        pDlmsError = "";
        try {
            Timber.v("SubmitDISC data : " + (Data));
            // Invalid Base64 throws IllegalArgumentException before the byte-level call, and the
            // catch below turns it into Failure.
            result = SubmitDISC(Base64.decode(Data, Base64.DEFAULT), requestId);
            data.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            data.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitDISC, result " + (result.toString()) + "Error Message " + (data.argValue));
        }
        return result;
    }

    /**
     * Submit SNRM Response
     *
     * @param data SNRM Response
     * @param requestId Request no.
     * @return Result of operation.
     */
    public final DlmsResult SubmitSNRM(byte[] data, int requestId) {
        // Hands the SNRM reply to Hdlc, which classifies the frame.
        DlmsResult result;

        try {
            pHdlc.Hdlc_FillResponse(data);
            RefObjectDLMS<byte[]> refData = new RefObjectDLMS<byte[]>(data);
            // refData may be replaced by Hdlc with the information field of the frame.
            result = pHdlc.Hdlc_InterpreteResponse(requestId, refData);
            byte[] info = refData.argValue;
            // Only a UA reply counts as Success for SNRM; hdlc_dm and every other result are
            // returned unchanged, unlike in SubmitDISC.
            if (result == DlmsResult.hdlc_ua) {
                result = DlmsResult.Success;
            }
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success) {
                Timber.v("Sender -> SubmitSNRM, result " + (result.toString()) + "requestid " + requestId);
            }
        } catch (RuntimeException ex) {
            // A RuntimeException from Hdlc becomes Failure and is logged with the request id.
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitSNRM, result " + (result.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "SubmitSNRM", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (requestId));
        }
        return result;
    }

    /**
     * Submit SNRM Response
     *
     * @param data SNRM Response in Base64 form
     * @param requestId Request no.
     * @param errorOutout Error output in String
     * @return Result of operation.
     */
    public final DlmsResult SubmitSNRM(String data, int requestId, RefObjectDLMS<String> errorOutout) {
        // String form of the SNRM submit; errorOutout receives pDlmsError or the exception text.
        DlmsResult result;
        result = DlmsResult.unknown_result;
        errorOutout.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitSNRM Data : " + (data));
            // Invalid Base64 throws IllegalArgumentException before the byte-level call and ends
            // in the catch as Failure.
            result = SubmitSNRM(Base64.decode(data, Base64.DEFAULT), requestId);
            Timber.v("SubmitSNRM result : " + (result.toString()));
            errorOutout.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorOutout.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitSNRM, result " + (result.toString()) + "Error Message " + (errorOutout.argValue));
        }
        return result;
    }

    /**
     * Get Any General Class Access. For Both Scalar and Arary.
     *
     * @param dlmsRequest Request Data
     * @param output Generated dlms frame
     * @return Result of operation.
     */
    public final DlmsResult GetGeneralClassRequest(DlmsRequest dlmsRequest, RefObjectDLMS<byte[]> output) {
        // Output is cleared first, so null means no frame was built.
        DlmsResult result;
        output.argValue = null;
        try {
            // Every class here goes out as a Get; the class switch below only chooses the input
            // object and the decode target.
            pCosemRequestType = DataEnums.CosemRequestType.Get;
            // Each case creates a fresh input carrying request id, client system title and the
            // current security control, plus a pDlmsOut of the class's output type;
            // SubmitDeviceResponse decodes the reply into that pDlmsOut.
            switch (dlmsRequest.class_id) {
                case Association_LN:
                    // Association_LN input and output get the class id from the constant, which
                    // equals the request's since the switch selected it.
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = DataEnums.ClassId.Association_LN;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new AssociationLNOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Association_LN;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Data_class:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());

                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new DataOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Data_class;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Reg_class:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    // Register readings share DataOut with the Data class; only class_id tells the
                    // two apart.
                    pDlmsOut = new DataOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Reg_class;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Ext_reg_class:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    // Extended register readings also use DataOut, marked by their own class id.
                    pDlmsOut = new DataOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Ext_reg_class;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Profile_class:
                    // Requests with Profile_class must be ProfileDlmsReq; any other subtype throws
                    // ClassCastException here, which the catch returns as Failure.
                    ProfileDlmsReq profileDlmsReq = (ProfileDlmsReq)dlmsRequest;
                    pDlmsIn = new ProfileIn(profileDlmsReq.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());

                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    // Only buffer reads take the request's filter; everything else is read without selection.
                    if (profileDlmsReq.ProfileFilter == null) {
                        // Selectivity None means the attribute is read without selective access.
                        ProfileSelectivity profileSelectivity = new ProfileSelectivity();
                        profileSelectivity.SelectivityType_2 = DataEnums.SelectivityType.None;
                        ((ProfileIn)pDlmsIn).profileSelectivity = profileSelectivity;
                    } else {
                        // A filter only applies when the requested attribute is Buffer_Data; for
                        // other attributes it is ignored.
                        if (DataEnums.AttrProfileClass.forValue(profileDlmsReq.AttributeId) == DataEnums.AttrProfileClass.Buffer_Data){
                            ((ProfileIn)pDlmsIn).profileSelectivity = GetProfileSelectivity(profileDlmsReq.ProfileFilter);
                        }
                        else{
                            // Non-buffer attributes are always read without selective access, even
                            // when a filter is supplied.
                            ProfileSelectivity profileSelectivity = new ProfileSelectivity();
                            profileSelectivity.SelectivityType_2 = DataEnums.SelectivityType.None;
                            ((ProfileIn)pDlmsIn).profileSelectivity = profileSelectivity;
                        }
                    }
                    // Capture_Objects and Buffer_Data have dedicated outputs; any other profile
                    // attribute is decoded generically.
                    if (DataEnums.AttrProfileClass.forValue(profileDlmsReq.AttributeId) == DataEnums.AttrProfileClass.Capture_Objects) {
                        pDlmsOut = new ProfileCaptureOut();
                    }

                    else if (DataEnums.AttrProfileClass.forValue(profileDlmsReq.AttributeId) == DataEnums.AttrProfileClass.Buffer_Data)
                    {
                        pDlmsOut = new ProfileBufOut();
                    }
                    else
                    {
                        pDlmsOut = new DlmsGenOut();
                    }
                    // Profile outputs carry the class id and attribute of the request so the
                    // decoder can tell them apart.
                    pDlmsOut.class_id = DataEnums.ClassId.Profile_class;
                    pDlmsOut.AttributeId = profileDlmsReq.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Clock_class:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    // Clock readings decode into ClockOut, whose JSON carries any Joda DateTime
                    // fields.
                    pDlmsOut = new ClockOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Clock_class;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Security_setup_class:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new SecuritySetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Security_setup_class;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Limiter:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    // Limiter, Account, setup and security classes each decode into their own
                    // output type.
                    pDlmsOut = new LimiterOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Limiter;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Account:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new AccountOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Account;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case MeterData_class:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;

                    // The output type follows the MeterData attribute. The inner switch has no
                    // default, so an attribute without a case leaves pDlmsOut as it was before
                    // this call.
                    switch (DataEnums1.AttrMeterDataClass.forValue(dlmsRequest.AttributeId)) {
                        case logical_name:
                            pDlmsOut = new MeterDataOut();
                            break;
                        case general_information:
                            pDlmsOut = new MeterDataGeneralInformationOut();
                            break;
                        case electrical_parameters:
                            pDlmsOut = new MeterDataElectricalParametersOut();
                            break;
                        case account_information:
                            pDlmsOut = new MeterDataAccountInformationOut();
                            break;
                        case utrn_history:
                            pDlmsOut = new MeterDataUTRNHistoryOut();
                            break;
                        case supply_switch_information:
                            pDlmsOut = new MeterDataSupplySwitchInformationOut();
                            break;
                        case meter_generated_utrn:
                            pDlmsOut = new MeterDataMeterGeneratedUTRNOut();
                            break;
                        case han_diagnostic_information:
                            pDlmsOut = new MeterDataHANDiagnosticInformationOut();
                            break;
                        case account_balance:
                            pDlmsOut = new MeterDataAccountBalanceOut();
                            break;
                        case outstanding_debt:
                            pDlmsOut = new MeterDataOutstandingDebtOut();
                            break;
                        case accounting_energy_consumption_data:
                            pDlmsOut = new MeterDataAccountingEnergyConsumptionDataOut();
                            break;
                        case cost_of_consumption_information:
                            pDlmsOut = new MeterDataCostOfConsumptionInformationOut();
                            break;
                        case manufacturing_serial_number:
                            pDlmsOut = new MeterDataManufacturingSerialNumberOut();
                            break;
                        case counter_information:
                            pDlmsOut = new MeterDataCounterInformationOut();
                            break;
                        case auxiliary_accounting_energy_consumption_data:
                            pDlmsOut = new MeterDataAuxiliaryAccountingEnergyConsumptionDataOut();
                            break;
                        case auxiliary_cost_of_consumption_information:
                            pDlmsOut = new MeterDataAuxiliaryCostOfConsumptionInformationOut();
                            break;
                    }
                    // Class id and attribute are set on whichever object pDlmsOut holds after the
                    // inner switch.
                    pDlmsOut.class_id = DataEnums.ClassId.MeterData_class;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Hdlc_setup_class:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    // HDLC, push, IPv4, IPv6 and TCP/UDP setup objects each decode into their own
                    // output type.
                    pDlmsOut = new HDLCSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Hdlc_setup_class;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case Push_setup_class:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new PushSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Push_setup_class;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case IPv4_Setup:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new IPV4SetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.IPv4_Setup;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case IPv6_Setup:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new IPV6SetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.IPv6_Setup;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                case TCP_UDP_Setup:
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new TCPUDPSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.TCP_UDP_Setup;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
                default:
                    // Any class not listed above is read generically, with the output carrying the
                    // request's own class id.
                    pDlmsIn = new DlmsIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlmsRequest.class_id;
                    pDlmsIn.AttributeId = dlmsRequest.AttributeId;
                    pDlmsOut = new DlmsGenOut();
                    pDlmsOut.class_id = dlmsRequest.class_id;
                    pDlmsOut.AttributeId = dlmsRequest.AttributeId;
                    pDlmsIn.ObisCode = dlmsRequest.ObisCode;
                    break;
            }
            // The frame is built from pDlmsIn alone; pDlmsOut is untouched until the reply is
            // submitted.
            result = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, output);


            // Success and next_req_available are normal; other results are logged at verbose
            // level.
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success) {
                Timber.v("Sender -> GetGeneralClassRequest, result " + (result.toString()) + "requestid " + dlmsRequest.getRequestId());
            }
        } catch (RuntimeException ex) {
            // Exceptions, including the ClassCastException from a profile request of the wrong
            // type, become Failure.
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetGeneralClassRequest, result " + (result.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "GetGeneralClassRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (dlmsRequest.getRequestId()));

        }
        // Logs the outcome at verbose level on every path, including Success and caught failures.
        Timber.v("GetGeneralClassRequest result " + result.toString());
        return result;
    }

    /**
     * Get Any General Class Access, with the frame in Base64 form.
     *
     * @param dlmsRequest Request Data
     * @param output Generated dlms frame in Base64 form
     * @param errorMsg Error output in String
     * @return Result of operation.
     */
    public final DlmsResult GetGeneralClassRequest(DlmsRequest dlmsRequest, RefObjectDLMS<String> output, RefObjectDLMS<String> errorMsg) {
        // String form of the Get builder; output receives the frame in Base64 and errorMsg the
        // error text.
        DlmsResult results = DlmsResult.unknown_result;
        output.argValue = "";
        errorMsg.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetGeneralClassRequest Started ");
            RefObjectDLMS<byte[]> dlmsResponseRef = new RefObjectDLMS<byte[]>(null);
            // The byte-level call also records pDlmsIn, pDlmsOut and the request type for the next
            // SubmitDeviceResponse.
            results = GetGeneralClassRequest(dlmsRequest, dlmsResponseRef);
            // A null frame leaves output empty instead of being passed to the encoder.
            if (dlmsResponseRef.argValue != null) {
                output.argValue = Base64.encodeToString(dlmsResponseRef.argValue, Base64.DEFAULT);
            }
            errorMsg.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            // Covers exceptions from encoding; the byte-level call catches its own.
            results = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetGeneralClassRequest, result " + (results.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return results;
    }


    /**
     * Submit & interpret Dlms Response
     * @param data Response Data in Base64 form
     * @param output Next generated dlms frame in Base64 form
     * @param outputJson Interpreted Output in Json
     * @param errorMsg Error output in String
     * @return Result of operation
     */
    public final DlmsResult SubmitDeviceResponse(String data, RefObjectDLMS<String> output, RefObjectDLMS<String> outputJson, RefObjectDLMS<String> errorMsg) {
        // String form of the reply submit: output receives the next frame in Base64 when Hdlc
        // produces one, and outputJson the decoded object when the result is Success.
        DlmsResult results;
        output.argValue = "";
        outputJson.argValue = "";
        results = DlmsResult.unknown_result;
        errorMsg.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitDeviceResponse Data " + (data));
            // Invalid Base64 throws IllegalArgumentException, caught below as Failure.
            byte[] decodeddata = Base64.decode(data, Base64.DEFAULT);
            RefObjectDLMS<byte[]> dlmsResponseRef = new RefObjectDLMS<byte[]>(null);
            // Seeded with the current decode target; the byte-level overload sets it to pDlmsOut
            // again.
            RefObjectDLMS<DlmsOut> dlmsOutRef = new RefObjectDLMS<DlmsOut>(pDlmsOut);
            results = SubmitDeviceResponse(decodeddata, dlmsResponseRef, dlmsOutRef);
            // Only a non-null frame is encoded, so output stays empty when there is nothing more
            // to send.
            if (dlmsResponseRef.argValue != null) {
                output.argValue = Base64.encodeToString(dlmsResponseRef.argValue, Base64.DEFAULT);
            }
            // No JSON is produced for next_req_available or error results, only once the decode
            // reports Success.
            if (results == DlmsResult.Success) {
                // Gson serializes the runtime class of pDlmsOut, so the JSON has the fields of the
                // type the request builder picked, such as ClockOut after a Clock_class read.
                outputJson.argValue = getGson().toJson(dlmsOutRef.argValue);
            }
            errorMsg.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            // Covers exceptions from encoding and JSON conversion; the byte-level call catches its
            // own.
            results = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitDeviceResponse, result " + (results.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return results;
    }

    /**
     * Decodes a reply to the last request built on this instance, using the stored request type,
     * input and decode target; calling it before any request builder passes null fields to Hdlc.
     */
    public final DlmsResult SubmitDeviceResponse(byte[] dataInput, RefObjectDLMS<byte[]> output, RefObjectDLMS<DlmsOut> dlmsOutRef) {
        DlmsResult result;
        // Cleared so that null means Hdlc produced no next frame.
        output.argValue = null;
        // The caller gets the same pDlmsOut object that is handed to Hdlc below, so whatever the
        // decode fills in is visible through dlmsOutRef.
        dlmsOutRef.argValue = pDlmsOut;
        try {
            // Received bytes go to Hdlc before interpretation, as in every submit method here.
            pHdlc.Hdlc_FillResponse(dataInput);
            RefObjectDLMS<String> xmlTextOut = new RefObjectDLMS<String>(null);

            // next_req_available is treated as normal and not logged; output then carries whatever
            // frame Hdlc generated for the next exchange.
            result = pHdlc.InterpretCompleteInformation(pCosemRequestType, pDlmsIn, pDlmsOut, output, xmlTextOut);
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success) {
                Timber.v("Sender -> SubmitDeviceResponse, result " + (result.toString()) + "requestid " + pDlmsIn.getRequestId());
            }
        } catch (RuntimeException ex) {
            // A RuntimeException from Hdlc becomes Failure and is logged with the request id taken
            // from pDlmsIn.
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitDeviceResponse, result " + (result.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "SubmitDeviceResponse", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (pDlmsIn.getRequestId()));
        }
        return result;
    }




    /**
     * Set UserSettings
     * @param clientId Client id
     * @param applicationContext Application context
     * @param securityControl Security control byte
     * @param authMechId Authentication mechanism
     * @param invocationCounter Invocation counter
     * @param transkey Transport key
     * @param authKey Authentication key
     */
    public final void SetUserSettings(DataEnums.ClientId clientId, DataEnums.AppContxt applicationContext,byte securityControl,DataEnums.AuthMechId authMechId, int invocationCounter,String transkey, String authKey)
    {
        // Passes null for the four remaining UserSettings parameters. pUserSettings is the object
        // given to the Hdlc at construction, and every request built afterwards reads its security
        // control, mechanism and keys from it.
        pUserSettings.SetUserSettings(clientId, applicationContext, securityControl, authMechId, invocationCounter, transkey, authKey,null,null,null,null);
    }


    /**
     * Interpret Token Reading
     * @param actionTokenOut Token action output
     * @param tokenResOuput Token response
     * @return Result of Operation
     */
    public final DlmsResult InterpretTokenReading(DlmsOut actionTokenOut, RefObjectDLMS<TokenRes> tokenResOuput){
        // Copies DataValue and StCode from the token action reply into a new TokenRes and always
        // returns Success; the argument must be an ActionTokenOut, otherwise the cast throws
        // ClassCastException, which this overload does not catch.
        DlmsResult results = DlmsResult.Success;
        tokenResOuput.argValue = new TokenRes();
        tokenResOuput.argValue.TokenResponseStatus.DataValue = ((ActionTokenOut)actionTokenOut).DataValue;
        tokenResOuput.argValue.TokenResponseStatus.StCode = ((ActionTokenOut)actionTokenOut).StCode;
        return results;
    }

    /**
     * Interpret Token Reading from Dlms Response
     * @param actionTokenOut Token action output in Json
     * @param dataOutput Token response in Json
     * @param errorMsg Error output in String
     * @return Result of Operation
     */
    public final DlmsResult InterpretTokenReading(String actionTokenOut, RefObjectDLMS<String> dataOutput, RefObjectDLMS<String> errorMsg)
    {
        // String form of the token interpretation: actionTokenOut is the JSON of an
        // ActionTokenOut, such as the outputJson that SubmitDeviceResponse produces after
        // SetTokenClassRequest.
        DlmsResult results = DlmsResult.Success;
        dataOutput.argValue = "";
        errorMsg.argValue = "";
        try {
            // Uses the same Gson configuration that SubmitDeviceResponse serializes with.
            Gson gson = getGson();
            // Malformed JSON makes Gson throw JsonSyntaxException, a RuntimeException that the
            // catch below turns into Failure.
            ActionTokenOut tActionTokenOut = gson.fromJson(actionTokenOut, new TypeToken<ActionTokenOut>() {
            }.getType());
            TokenRes tokenRes = new TokenRes();
            // The TokenRes placed here is replaced, because the byte-level overload always assigns
            // a new one.
            RefObjectDLMS<TokenRes> refTokenRes = new RefObjectDLMS<TokenRes>(tokenRes);
            InterpretTokenReading(tActionTokenOut, refTokenRes);
            // The result is serialized with the same Gson, so its byte arrays and dates go through
            // the same adapters.
            dataOutput.argValue = gson.toJson(refTokenRes.argValue);
        } catch (RuntimeException ex) {
            results = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> InterpretTokenReading, result " + (results.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return results;
    }

    /**
     * Set Token Class Request
     * @param tokenDlmsReq Token request
     * @param output Generated dlms frame
     * @return Result of Operation
     */
    public final DlmsResult SetTokenClassRequest(TokenDlmsReq tokenDlmsReq, RefObjectDLMS<byte[]> output) {
        // Output is cleared first, so null means no frame was built.
        DlmsResult results;
        output.argValue = null;
        try {
            // Token requests go out as Action, and SubmitDeviceResponse decodes their reply as
            // one.
            pCosemRequestType = DataEnums.CosemRequestType.Action;
            // Security control is taken from UserSettings when the request is built.
            pActionTokenIn = new ActionTokenIn(tokenDlmsReq.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
            pActionTokenIn.class_id = tokenDlmsReq.class_id;
            pActionTokenIn.AttributeId = tokenDlmsReq.AttributeId;
            pActionTokenIn.MethodId = tokenDlmsReq.MethodId;
            // The token arrives in Base64 and is decoded into raw bytes here; invalid Base64
            // throws IllegalArgumentException, which the catch below turns into Failure.
            pActionTokenIn.token = Base64.decode(tokenDlmsReq.Token, Base64.DEFAULT);
            pActionTokenIn.token_size = tokenDlmsReq.TokenSize;
            pActionTokenIn.ObisCode = tokenDlmsReq.ObisCode;
            // Stored as pDlmsIn too, so the generic SubmitDeviceResponse path decodes the reply
            // against this request.
            pDlmsIn = pActionTokenIn;

            // The decode target is an ActionTokenOut marked TokenGateway, so the JSON from
            // SubmitDeviceResponse can be passed to InterpretTokenReading; no AttributeId is set
            // on it.
            pDlmsOut = new ActionTokenOut();
            pDlmsOut.class_id = DataEnums.ClassId.TokenGateway;
            // Only pDlmsIn goes to Hdlc; pDlmsOut waits for the reply.
            results = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, output);


            if (results != DlmsResult.next_req_available && results != DlmsResult.Success) {
                Timber.v("Sender -> SetTokenClassRequest, result " + (results.toString()) + "requestid " + tokenDlmsReq.getRequestId());
            }
        } catch (RuntimeException ex) {
            // Any RuntimeException becomes Failure and is logged with the request id.
            results = DlmsResult.Failure;
            Timber.e("Sender -> SetTokenClassRequest, result " + (results.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "SetTokenClassRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (tokenDlmsReq.getRequestId()));

        }
        return results;
    }

    /**
     * Set Token Class Request
     * @param tokenDlmsReq Token request
     * @param data Generated dlms frame in Base64 form
     * @param errorMsg Error output in String
     * @return Result of Operation
     */
    public final DlmsResult SetTokenClassRequest(TokenDlmsReq tokenDlmsReq, RefObjectDLMS<String> data, RefObjectDLMS<String> errorMsg) {
        // String form of the token request; data receives the frame in Base64 and errorMsg the
        // error text.
        DlmsResult results = DlmsResult.unknown_result;
        data.argValue = "";
        errorMsg.argValue = "";
        pDlmsError = "";
        try {
            RefObjectDLMS<byte[]> dlmsResponseRef = new RefObjectDLMS<byte[]>(null);
            results = SetTokenClassRequest(tokenDlmsReq, dlmsResponseRef);
            // A null frame leaves data empty instead of being passed to the encoder.
            if (dlmsResponseRef.argValue != null) {
                data.argValue = Base64.encodeToString(dlmsResponseRef.argValue, Base64.DEFAULT);
            }
            errorMsg.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            results = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SetTokenClassRequest, result " + (results.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return results;
    }

    /**
     * Set Meter Data Class Request
     * @param dlmsRequest Meter data request
     * @param output Generated dlms frame
     * @return Result of Operation
     */
    public final DlmsResult SetMeterDataClassRequest(MeterDataDlmsRequest dlmsRequest , RefObjectDLMS<byte[]> output) {
        // Output is cleared first, so null means no frame was built.
        DlmsResult results;
        output.argValue = null;
        try {
            // Meter data methods go out as Action; the method id, switch, acknowledge and WAN
            // module arguments are copied from the request.
            pCosemRequestType = DataEnums.CosemRequestType.Action;
            pMeterDataIn = new MeterDataIn(dlmsRequest.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
            pMeterDataIn.class_id = dlmsRequest.class_id;
            pMeterDataIn.AttributeId = dlmsRequest.AttributeId;
            pMeterDataIn.MethodId = dlmsRequest.MethodId;
            pMeterDataIn.SwitchInformation = dlmsRequest.SwitchInformation;
            pMeterDataIn.AcknowledgeEventInformation = dlmsRequest.AcknowledgeEventInformation;
            // The WAN module object is assigned by reference, so a SiteIdentifier filled in by the
            // string overload is already present here.
            pMeterDataIn.wANModuleMethod = dlmsRequest.wANModuleMethod;

            pMeterDataIn.ObisCode = dlmsRequest.ObisCode;
            // Stored as pDlmsIn too, so SubmitDeviceResponse decodes the reply against this
            // request.
            pDlmsIn = pMeterDataIn;

            // The reply always decodes into a MeterDataOut, whatever method was invoked.
            pDlmsOut = new MeterDataOut();
            pDlmsOut.class_id = DataEnums.ClassId.MeterData_class;
            results = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, output);


            if (results != DlmsResult.next_req_available && results != DlmsResult.Success) {
                Timber.v("Sender -> SetMeterDataClassRequest, result " + (results.toString()) + "requestid " + dlmsRequest.getRequestId());
            }
        } catch (RuntimeException ex) {
            // Any RuntimeException becomes Failure and is logged with the request id.
            results = DlmsResult.Failure;
            Timber.e("Sender -> SetMeterDataClassRequest, result " + (results.toString()) + "Error Message " + (String.format("%1$s | %2$s | %3$s", "SetMeterDataClassRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex))) + "requestid " + (dlmsRequest.getRequestId()));

        }
        return results;
    }

    /**
     * Set Meter Data Class Request
     * @param dlmsRequest Meter data request
     * @param data Generated dlms frame in Base64 form
     * @param errorMsg Error output in String
     * @return Result of Operation
     */
    public final DlmsResult SetMeterDataClassRequest(MeterDataDlmsRequest dlmsRequest , RefObjectDLMS<String> data, RefObjectDLMS<String> errorMsg) {
        // String form of the meter data request; data receives the frame in Base64 and errorMsg
        // the error text.
        DlmsResult results = DlmsResult.unknown_result;
        data.argValue = "";
        errorMsg.argValue = "";
        pDlmsError = "";
        try {
            // The null checks along the chain let requests without a WAN module method or without
            // start commissioning pass through with a null string.
            String siteIdentifierStr = (dlmsRequest.wANModuleMethod == null || dlmsRequest.wANModuleMethod.startCommissioning == null?null:dlmsRequest.wANModuleMethod.startCommissioning.SiteIdentifierStr);
            // Only a non-blank SiteIdentifierStr is converted; otherwise SiteIdentifier is left as
            // the caller set it.
            if(!StringHelper.isNullOrWhiteSpace(siteIdentifierStr)) {
                // Runs the text through Interpretation.AsciiToHex and then
                // Interpretation.HexStringToByteArray, and stores the bytes in the caller's own
                // request object, so the change remains after this call returns.
                dlmsRequest.wANModuleMethod.startCommissioning.SiteIdentifier = Interpretation.HexStringToByteArray(Interpretation.AsciiToHex(dlmsRequest.wANModuleMethod.startCommissioning.SiteIdentifierStr));
            }


            RefObjectDLMS<byte[]> dlmsResponseRef = new RefObjectDLMS<byte[]>(null);
            results = SetMeterDataClassRequest(dlmsRequest, dlmsResponseRef);
            // A null frame leaves data empty instead of being passed to the encoder.
            if (dlmsResponseRef.argValue != null) {
                data.argValue = Base64.encodeToString(dlmsResponseRef.argValue, Base64.DEFAULT);
            }
            errorMsg.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            results = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SetMeterDataClassRequest, result " + (results.toString()) + "Error Message " + (errorMsg.argValue));
        }
        return results;
    }


    /**
     * Generates an HDLC RR frame
     * @param requestid Request no.
     * @param data Generated RR frame in Base64 form
     * @param errorMsg Error output in String
     * @return Result of operation
     */
    public final DlmsResult SendRR(int requestid, RefObjectDLMS<String> data, RefObjectDLMS<String> errorMsg)
    {
        // String form of the RR builder; data receives the frame in Base64 and errorMsg the error
        // text.
        DlmsResult result = DlmsResult.unknown_result;
        data.argValue = "";
        errorMsg.argValue = "";
        pDlmsError = "";
        try
        {
            RefObjectDLMS<byte[]> dlmsResponseRef = new RefObjectDLMS<byte[]>(null);
            // The byte-level overload clears its output first and fills it only from Hdlc.
            result = SendHdlcRR(requestid, dlmsResponseRef);
            // A null frame leaves data empty instead of being passed to the encoder.
            if (dlmsResponseRef.argValue != null)
            {
                data.argValue = Base64.encodeToString(dlmsResponseRef.argValue, Base64.DEFAULT);
            }
            errorMsg.argValue = pDlmsError;
        }
        catch (RuntimeException ex)
        {
            // Covers exceptions from encoding; the byte-level call catches its own.
            result = DlmsResult.Failure;
            errorMsg.argValue = ex.getMessage()+System.lineSeparator()+CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SendRR, result "+ result.toString()+ "Error Message " + errorMsg.argValue);
        }
        return result;
    }

    /**
     * Generates an HDLC RR frame
     * @param requestid Request no.
     * @param output Generated RR frame
     * @return Result of operation
     */
    public final DlmsResult SendHdlcRR(int requestid, RefObjectDLMS<byte[]> output)
    {
        // Unlike the other byte-level builders, no result is logged here; only exceptions are.
        DlmsResult result;
        output.argValue = null;
        try
        {

            // Hdlc builds the RR frame from its own link state and sets output.
            result = pHdlc.Hdlc_SendRR(requestid, output);
        }
        catch (RuntimeException ex)
        {
            // A RuntimeException from Hdlc becomes Failure and is logged with the request id.
            result = DlmsResult.Failure;
            Timber.e("Sender -> SendHdlcRR, result " + (result.toString()) + "Error Message " + String.format("%1$s | %2$s | %3$s", "SendHdlcRR", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestid);

        }
        return result;
    }

}
