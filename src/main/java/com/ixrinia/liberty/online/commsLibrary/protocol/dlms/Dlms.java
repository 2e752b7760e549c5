/*
 * Builds DLMS/COSEM client requests and interprets meter replies by driving an Hdlc instance
 * through link setup (SNRM), association (AARQ with optional high-level authentication), GET and
 * ACTION requests, and link release (DISC). Each operation has a byte-array method that does the
 * work and returns a DlmsResult, and a string wrapper around it. The wrapper Base64-decodes the
 * input, Base64-encodes any outgoing frame, resets its out parameters and turns RuntimeExceptions
 * into Failure with a message and stack trace. The instance keeps session state between calls:
 * request methods store pDlmsIn, pDlmsOut and pCosemRequestType, which SubmitDeviceResponse later
 * reads, and GetAARQRequest stores the request and challenge that SubmitAARQResponse needs.
 * SubmitAARQResponse uses pAarqOut to tell whether it is parsing the association response or the
 * answer to its authentication action, and next_req_available is treated as a normal outcome
 * alongside Success.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AccountOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AssociationLNOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ClockOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsGenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.HDLCSetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IPV4SetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IPV6SetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.LimiterOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCounterInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataDlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataGeneralInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataHANDiagnosticInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataManufacturingSerialNumberOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataMeterGeneratedUTRNOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOutstandingDebtOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataSupplySwitchInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataUTRNHistoryOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileBufOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileCaptureOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileDlmsReq;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileFilter;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileSelectivity;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.PushSetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SecuritySetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TCPUDPSetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenDlmsReq;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenRes;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * One instance carries the state of one meter session. The request method and the Submit method
 * that reads its reply must therefore be called on the same object, and building a new request
 * overwrites the stored request and result objects of the previous one.
 */
public class Dlms {

    //region Member Variables

    // Member variables DLMS

    private DlmsConfiguration pDlmsConfiguration;
    /**
     * Created fresh by every constructor and handed to the Hdlc constructor. SetUserSettings
     * updates this same object rather than replacing it, and the request builders read the
     * security control, keys and authentication mechanism from it.
     */
    private UserSettings pUserSettings;
    /**
     * Descriptor of the most recent GET or ACTION request. SubmitDeviceResponse passes it to Hdlc
     * when decoding a reply and uses its request id in logs, so a request method must have set it
     * first.
     */
    private DlmsIn pDlmsIn;
    /**
     * Result object matching the last request's class and attribute. Hdlc fills it while
     * interpreting the reply, and SubmitDeviceResponse hands back this same reference so the
     * string wrapper can serialize it to JSON.
     */
    private DlmsOut pDlmsOut;
    /**
     * Framing layer that every operation goes through; which Hdlc constructor builds it depends on
     * the connection type given to this class's constructor.
     */
    private Hdlc pHdlc;
    /**
     * Kind of the last request built (Get, Action or Aarq). The response interpreters read it, so
     * SubmitDeviceResponse and the first phase of SubmitAARQResponse depend on a request method
     * having set it.
     */
    private DataEnums.CosemRequestType pCosemRequestType;
    /**
     * Built by GetAARQRequest and kept for SubmitAARQResponse, whose second phase checks the
     * server's answer against the client challenge stored here.
     */
    private AarqIn pAarqIn;
    /**
     * Phase marker for SubmitAARQResponse. Null means the next reply is parsed as the association
     * response; non-null means it is parsed as the answer to the authentication action. It is
     * cleared whenever a call ends with no frame to send.
     */
    private AarqOut pAarqOut;
    /**
     * Authentication reply action built in the first association phase and reused in the second
     * phase to decode the server's answer.
     */
    private ActionAssociationLnIn pActionAssociationLnIn;
    private ActionAssociationLnOut pActionAssociationLnOut;

    /**
     * Cleared at the start of each string wrapper and copied into that wrapper's errorMessage on
     * the normal path. Exception text is written to errorMessage directly instead.
     */
    private String pDlmsError;

    /**
     * Token action request built by SetTokenClassRequest; the same object is also stored in
     * pDlmsIn.
     */
    private ActionTokenIn pActionTokenIn;
    /**
     * Set by SetMeterDataClassRequest and also stored in pDlmsIn, so both fields point at the same
     * request object.
     */
    private MeterDataIn pMeterDataIn;


    /**
     * Listener flag passed to Hdlc at construction; the single-argument constructor fixes it to
     * false.
     */
    private Boolean pIsListenerEnabled;
    /**
     * Stays null when the single-argument constructor is used, which always builds an on-demand
     * serial Hdlc.
     */
    private DataEnums.ConnectionTypeDetailed pConnectionTypeDetailed;

    /**
     * Security control byte placed first in the GMAC authentication reply. The second
     * authentication phase replaces it with the first byte of the server's reply, and that value
     * is then used by any later GMAC exchange on this instance.
     */
    private byte pSecurityControl = (byte) 0x10;

    /**
     * Set only for TcpListener connections, and then the same object as pHdlc.
     */
    private Hdlc pHdlcTcpListner;
    /**
     * Set only for UdpListener connections, and then the same object as pHdlc.
     */
    private Hdlc pHdlcUdpListner;
    /**
     * Invocation counter given by the caller, possibly null. It reaches Hdlc only on the on-demand
     * branch of the constructor and also feeds the GMAC input built in SubmitAARQResponse.
     */
    private Integer pInvocationCounter;
    //endregion

    //region Constructors

    public Dlms(DlmsConfiguration setting) {
        // A null configuration is replaced by a new DlmsConfiguration, so later reads of the
        // client system title and receive APDU size go to an existing object.
        if (setting == null)
            this.pDlmsConfiguration = new DlmsConfiguration();
        else
            this.pDlmsConfiguration = setting;
        pUserSettings = new UserSettings();

        pIsListenerEnabled = false;
        pInvocationCounter = null;
        // This constructor always targets an on-demand serial link, with sending on start,
        // listening and security all off. It leaves pConnectionTypeDetailed null.
        pHdlc = new Hdlc(pUserSettings, pDlmsConfiguration, false, pIsListenerEnabled, false, DataEnums.ConnectionTypeDetailed.OnDemandSerial, pInvocationCounter);
    }

    /**
     * Same as the full constructor with a null invocation counter, which on the on-demand branch
     * is passed through to Hdlc as null.
     */
    public Dlms(boolean isSenderOnStart, boolean isListenerEnabled, boolean isSecure, DataEnums.ConnectionTypeDetailed connectionTypeDetailed, DlmsConfiguration dlms) {
        this(isSenderOnStart, isListenerEnabled, isSecure, connectionTypeDetailed, dlms, null);
    }

    /**
     * Delegates with a null configuration, which the target constructor replaces by a default one,
     * and with no invocation counter.
     */
    public Dlms(boolean isSenderOnStart, boolean isListenerEnabled, boolean isSecure, DataEnums.ConnectionTypeDetailed connectionTypeDetailed) {
        this(isSenderOnStart, isListenerEnabled, isSecure, connectionTypeDetailed, null, null);
    }

    /**
     * Chooses the Hdlc variant from the connection type. Listener types get the constructor
     * without an invocation counter, while on-demand serial and TCP get the constructor that takes
     * it.
     */
    public Dlms(boolean isSenderOnStart, boolean isListenerEnabled, boolean isSecure, DataEnums.ConnectionTypeDetailed connectionTypeDetailed, DlmsConfiguration dlms, Integer invoCounter) {
        if (dlms == null)
            this.pDlmsConfiguration = new DlmsConfiguration();
        else
            this.pDlmsConfiguration = dlms;

        pUserSettings = new UserSettings();

        pIsListenerEnabled = isListenerEnabled;
        pConnectionTypeDetailed = connectionTypeDetailed;
        pInvocationCounter = invoCounter;

        // Any type other than the two on-demand ones is handled as a listener here, and only
        // TcpListener and UdpListener create an Hdlc in this branch.
        if (pConnectionTypeDetailed != DataEnums.ConnectionTypeDetailed.OnDemandSerial
                && pConnectionTypeDetailed != DataEnums.ConnectionTypeDetailed.OnDemandTcp) {
            // The chained assignment keeps the listener-specific field and pHdlc pointing at the
            // same Hdlc.
            if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.TcpListener)
                pHdlc = pHdlcTcpListner = new Hdlc(pUserSettings, pDlmsConfiguration, isSenderOnStart, isListenerEnabled, isSecure, connectionTypeDetailed);
            else if (pConnectionTypeDetailed == DataEnums.ConnectionTypeDetailed.UdpListener)
                pHdlc = pHdlcUdpListner = new Hdlc(pUserSettings, pDlmsConfiguration, isSenderOnStart, isListenerEnabled, isSecure, connectionTypeDetailed);
        } else {
            // On-demand links pass the caller's invocation counter, which may be null.
            pHdlc = new Hdlc(pUserSettings, pDlmsConfiguration, isSenderOnStart, isListenerEnabled, isSecure, connectionTypeDetailed, invoCounter);
        }

    }


    //endregion

    //region Private Methods

    private static Gson getGson() {
        // A new Gson is built on every call, with a Joda DateTime deserializer and a byte-array
        // adapter registered for byte[] and its subtypes. Lenient mode lets InterpretTokenReading
        // parse JSON that strict mode would reject.
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JodaDateDeserializer());
        DashboardIHDFragment.ByteArrayToBase64TypeAdapter byteArrayToBase64TypeAdapter = new DashboardIHDFragment.ByteArrayToBase64TypeAdapter();
        return builder.registerTypeHierarchyAdapter(byte[].class, byteArrayToBase64TypeAdapter).setLenient().create();

    }

    //endregion

    public final DlmsResult SubmitDeviceResponse(String data, RefObjectDLMS<String> response, RefObjectDLMS<String> dlms_json_out, RefObjectDLMS<String> errorMessage) {
        DlmsResult result;
        // All out parameters are reset first, so a caller never sees values from an earlier call,
        // even when decoding throws.
        errorMessage.argValue = "";
        response.argValue = "";
        dlms_json_out.argValue = "";

        result = DlmsResult.Success;
        pDlmsError = "";
        try {
            Timber.v("SubmitDeviceResponse Data " + data);

            // Android's decoder throws IllegalArgumentException on malformed Base64, which the
            // catch below reports as Failure.
            byte[] inputByteArray = Base64.decode(data,Base64.DEFAULT);

            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(null);
            // The initial value here is replaced by the inner method, which sets it to the stored
            // pDlmsOut.
            RefObjectDLMS<DlmsOut> pDlmsOut_ref = new RefObjectDLMS<>(pDlmsOut);

            result = SubmitDeviceResponse(inputByteArray, bResponse, pDlmsOut_ref);

            // A follow-up frame is returned whenever one was produced, whatever the result.
            if (bResponse.argValue != null) {
                response.argValue = Base64.encodeToString(bResponse.argValue,Base64.DEFAULT);
            }

            if (result == DlmsResult.Success) {
                // JSON is produced only on Success. For next_req_available or an error,
                // dlms_json_out stays empty while response may still hold a frame.
                dlms_json_out.argValue = getGson().toJson(pDlmsOut_ref.argValue);
            }

            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            // The error text is the exception message, a line separator and the stack trace
            // string. An exception without a message yields text starting with null, because of
            // Java string concatenation.
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitDeviceResponse, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }

        return result;
    }

    /**
     * String entry point for each association reply. Call it once per received frame until it
     * returns no response frame, because the byte method may answer the association response with
     * an authentication action that needs its own reply.
     */
    public final DlmsResult SubmitAARQResponse(int requestId, String data, RefObjectDLMS<String> response, RefObjectDLMS<String> errorMessage) {
        DlmsResult result;
        response.argValue = "";
        errorMessage.argValue = "";

        result = DlmsResult.Success;
        pDlmsError = "";
        try {
            Timber.v("SubmitAARQResponse Data " + data);

            byte[] inputByteArray = Base64.decode(data,Base64.DEFAULT);

            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(inputByteArray);
            // Call method
            result = SubmitAARQResponse(requestId, inputByteArray, bResponse);

            // Set response
            if (bResponse.argValue != null) {
                // Non-empty when the meter must be sent another frame: a further association
                // segment or the authentication action.
                response.argValue = Base64.encodeToString(bResponse.argValue,Base64.DEFAULT);
            }
            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitAARQResponse, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    /**
     * String entry point that builds the association request frame and returns it Base64-encoded.
     * It also stores the client challenge and request type that SubmitAARQResponse needs.
     */
    public final DlmsResult GetAARQRequest(int requestId, RefObjectDLMS<String> response, RefObjectDLMS<String> errorMessage) {
        DlmsResult result;
        response.argValue = "";
        errorMessage.argValue = "";

        result = DlmsResult.Success;
        pDlmsError = "";
        try {
            Timber.v("GetAARQRequest Data " + response.argValue);

            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(null);
            // Call method
            result = GetAARQRequest(requestId, bResponse);
            Timber.v("GetAARQ result " + result.toString());

            // Set response
            response.argValue = Base64.encodeToString(bResponse.argValue,Base64.DEFAULT);
            Timber.v("GetAARQ Response Data " + response.argValue);
            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetAARQRequest, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    /**
     * String entry point for the meter's answer to SNRM. Only a result is returned, because no
     * frame follows the link setup here.
     */
    public final DlmsResult SubmitSNRM(String data, int requestId, RefObjectDLMS<String> errorMessage) {
        DlmsResult result = DlmsResult.Success;
        errorMessage.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitSNRM Data : " + data);

            byte[] bytes = Base64.decode(data,Base64.DEFAULT);
            // Call method
            result = SubmitSNRM(bytes, requestId);
            Timber.v("SubmitSNRM result : "  + result.toString());
            // Set response
            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitSNRM, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }


    /**
     * String entry point that produces the SNRM frame opening the HDLC link, returned
     * Base64-encoded.
     */
    public final DlmsResult GetSNRMRequest(int requestId, RefObjectDLMS<String> response, RefObjectDLMS<String> errorMessage) {
        DlmsResult result;
        response.argValue = "";
        errorMessage.argValue = "";

        result = DlmsResult.Success;
        pDlmsError = "";
        try {
            Timber.v("GetSNRMRequest Data : " + response.argValue);
            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(null);
            // Call method
            result = GetSNRMRequest(requestId, bResponse);

            // Set response
            response.argValue = Base64.encodeToString(bResponse.argValue,Base64.DEFAULT);

            Timber.v("GetSNRM Response Data : " + response.argValue);
            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetSNRMRequest, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    /**
     * String entry point for the meter's answer to DISC; the byte method turns both a UA and a DM
     * answer into Success.
     */
    public final DlmsResult SubmitDISC(String data, int requestId, RefObjectDLMS<String> errorMessage) {
        DlmsResult result = DlmsResult.Success;
        errorMessage.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitDISC data : " + data);

            byte[] bytes = Base64.decode(data,Base64.DEFAULT);
            // Call method
            result = SubmitDISC(bytes, requestId);

            // Set response
            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitDISC, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    /**
     * String entry point that produces the DISC frame. The Base64 frame is returned in
     * dlms_json_out, which carries no JSON here.
     */
    public final DlmsResult GetDISCRequest (int requestId, RefObjectDLMS<String> dlms_json_out, RefObjectDLMS<String> errorMessage)
    {
        DlmsResult result = DlmsResult.Failure;
        dlms_json_out.argValue = "";
        errorMessage.argValue = "";

        result = DlmsResult.Success;
        pDlmsError = "";
        try {
            Timber.v("GetDISCRequest data : " + dlms_json_out.argValue);
            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(null);
            // Call method
            result = GetDISCRequest(requestId, bResponse);

            // Set response
            dlms_json_out.argValue = Base64.encodeToString(bResponse.argValue,Base64.DEFAULT);

            Timber.v("GetDISCRequest response data : " + dlms_json_out.argValue);
            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetDISCRequest, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    /**
     * String entry point for GET requests. The class and attribute in dlms_json_in select the
     * request and result types, and the frame is returned Base64-encoded when one was built.
     */
    public final DlmsResult GetGeneralClassRequest(DlmsRequest dlms_json_in, RefObjectDLMS<String> response, RefObjectDLMS<String> errorMessage) {
        DlmsResult result = DlmsResult.Failure;
        response.argValue = "";
        errorMessage.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetGeneralClassRequest Started ");

            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(null);
            // Call method
            result = GetGeneralClassRequest(dlms_json_in, bResponse);
            byte[] bytes = bResponse.argValue;

            // Set response
            if (bytes != null) {
                response.argValue = Base64.encodeToString(bytes,Base64.DEFAULT);
            }

            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetGeneralClassRequest, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    /**
     * Asks Hdlc for a receive-ready frame for the given request id. Unlike the string wrappers,
     * exceptions here are only logged, and the caller sees Failure with no frame.
     */
    public final DlmsResult SendHdlcRR(int requestId, RefObjectDLMS<byte[]> response) {
        DlmsResult result = DlmsResult.Failure;
        response.argValue = null;
        try {
            result = pHdlc.Hdlc_SendRR(requestId, response);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SendHdlcRR, result " + result.toString() + "Error Message " + String.format("%1$s | %2$s | %3$s","SendHdlcRR",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestId);
        }
        return result;
    }

    /**
     * String entry point for the receive-ready frame. Errors from Hdlc surface as a Failure result
     * with an empty errorMessage, because SendHdlcRR catches them itself.
     */
    public final DlmsResult SendRR(int requestId, RefObjectDLMS<String> json_out, RefObjectDLMS<String> errorMessage) {
        DlmsResult result = DlmsResult.Success;
        json_out.argValue = "";
        errorMessage.argValue = "";
        pDlmsError = "";
        try {
            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(null);
            // Call method
            result = SendHdlcRR(requestId, bResponse);

            byte[] bytes = bResponse.argValue;

            // Set response
            if (bytes != null) {
                json_out.argValue = Base64.encodeToString(bytes,Base64.DEFAULT);
            }

            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SendRR, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    /**
     * String entry point for a token ACTION request; the token inside dlms_json_in is itself
     * Base64 and is decoded in the byte method.
     */
    public final DlmsResult SetTokenClassRequest(TokenDlmsReq dlms_json_in, RefObjectDLMS<String> response, RefObjectDLMS<String> errorMessage) {
        DlmsResult result = DlmsResult.Failure;
        response.argValue = "";
        errorMessage.argValue = "";
        pDlmsError = "";
        try {
            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(null);
            // Call method
            result = SetTokenClassRequest(dlms_json_in, bResponse);
            byte[] bytes = bResponse.argValue;
            // Set response
            if (bytes != null) {
                response.argValue = Base64.encodeToString(bytes,Base64.DEFAULT);
            }

            errorMessage.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SetTokenClassRequest, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    /**
     * Parses the JSON that SubmitDeviceResponse wrote for a token request back into
     * ActionTokenOut, and returns the token status as JSON. Gson parses an empty string to null,
     * so the inner cast and field read then throw and the result becomes Failure.
     */
    public final DlmsResult InterpretTokenReading(String dlms_json_out, RefObjectDLMS<String> token_json, RefObjectDLMS<String> error_message) {
        DlmsResult result = DlmsResult.Success;
        error_message.argValue = "";
        token_json.argValue = "";
        try {
            Gson gReader = getGson();

            Type type = new TypeToken<ActionTokenOut>(){}.getType();
            ActionTokenOut ptActionTokenOut_ref = gReader.fromJson(dlms_json_out, type);

            // The seeded TokenRes is replaced by the inner method, which always creates its own.
            RefObjectDLMS<TokenRes> pTokenRes_ref = new RefObjectDLMS<>(new TokenRes());
            // Call method
            result = InterpretTokenReading(ptActionTokenOut_ref, pTokenRes_ref);

            // Set response
            if (pTokenRes_ref.argValue != null) {
                token_json.argValue = gReader.toJson(pTokenRes_ref.argValue);
            }
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            error_message.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> InterpretTokenReading, result " + result.toString() + "Error Message " + error_message.argValue);
        }
        return result;
    }

    /**
     * Sets the client id, application context, security option, authentication mechanism,
     * invocation counter and the two keys, and passes the four trailing arguments as null. Request
     * objects read the security control when they are built, so a change made after a request is
     * built does not alter that request.
     */
    public final void SetUserSettings(DataEnums.ClientId client_id, DataEnums.AppContxt app_context, byte security_option, DataEnums.AuthMechId auth_mech_id, int invocationCounter, String key, String transkey) {
        pUserSettings.SetUserSettings(client_id, app_context, security_option, auth_mech_id, invocationCounter, key, transkey,
                null, null, null, null);
    }

    /**
     * String entry point for a meter-data ACTION request. Before delegating, it converts the site
     * identifier text into bytes for the commissioning method.
     */
    public final DlmsResult SetMeterDataClassRequest (MeterDataDlmsRequest dlms_json_in, RefObjectDLMS<String> response, RefObjectDLMS<String> errorMessage)
    {
        DlmsResult result = DlmsResult.Failure;
        response.argValue = "";
        errorMessage.argValue = "";
        pDlmsError = "";
        try
        {
            // Each level is checked for null before the next one is dereferenced, and only
            // non-blank text is converted. A missing or blank identifier therefore leaves
            // SiteIdentifier as the caller set it.
            if (dlms_json_in.wANModuleMethod != null)
                if (dlms_json_in.wANModuleMethod.startCommissioning != null)
                    if (dlms_json_in.wANModuleMethod.startCommissioning.SiteIdentifierStr != "")
                        if (!StringHelper.isNullOrWhiteSpace(dlms_json_in.wANModuleMethod.startCommissioning.SiteIdentifierStr))
                            dlms_json_in.wANModuleMethod.startCommissioning.SiteIdentifier = Interpretation.HexStringToByteArray(Interpretation.AsciiToHex(dlms_json_in.wANModuleMethod.startCommissioning.SiteIdentifierStr));

            RefObjectDLMS<byte[]> bResponse = new RefObjectDLMS<>(null);
            // Call method
            result = SetMeterDataClassRequest(dlms_json_in, bResponse);
            byte[] data = bResponse.argValue;

            // Set response
            if (data != null) {
                response.argValue = Base64.encodeToString(data,Base64.DEFAULT);
            }
            errorMessage.argValue = pDlmsError;
        }
        catch (RuntimeException ex)
        {
            result = DlmsResult.Failure;
            errorMessage.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SetMeterDataClassRequest, result " + result.toString() + "Error Message " + errorMessage.argValue);
        }
        return result;
    }

    // Date-range selectivity is not built here; callers receive no selectivity.
    private ProfileSelectivity GetProfileSelectivity(ProfileFilter profileFilter)
    {
        return null;
    }

    /**
     * Loads the DISC answer into Hdlc and interprets it; results other than Success and
     * next_req_available are logged and returned as they are.
     */
    public final DlmsResult SubmitDISC(byte[] incomingByteArray, int requestId)
    {
        DlmsResult result;
        try {
            // The bytes are loaded into Hdlc before the interpret call, which receives only the
            // request id and a reference seeded with the same bytes.
            pHdlc.Hdlc_FillResponse(incomingByteArray);
            RefObjectDLMS<byte[]> bResponse_ref = new RefObjectDLMS<>(incomingByteArray);
            result = pHdlc.Hdlc_InterpreteResponse(requestId, bResponse_ref);
            byte[] response = bResponse_ref.argValue;

            Timber.v("SubmitDISC Response : " + response + " result : " + result.toString());

            // A UA or a DM answer both count as a completed disconnect and are reported as
            // Success.
            if (result == DlmsResult.hdlc_ua || result == DlmsResult.hdlc_dm)
                result = DlmsResult.Success;
            else if ((result != DlmsResult.next_req_available) && (result != DlmsResult.Success))
               Timber.v(  "Sender -> SubmitDISC, result " + result.toString() + "requestid "  + requestId);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitDISC, result " + result.toString() + "Error Message " + String.format("%1$s | %2$s | %3$s","SubmitDISC",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestId);

        }
        return result;
    }


    /**
     * Prepares a GET. It resets response, marks the request type as Get, builds the request and
     * result objects for the class and stores them in pDlmsIn and pDlmsOut for
     * SubmitDeviceResponse, then asks Hdlc to encode the frame.
     */
    public final DlmsResult GetGeneralClassRequest(DlmsRequest dlms_request_in, RefObjectDLMS<byte[]> response)
    {
        DlmsResult result;
        response.argValue = null;
        try
        {
            pCosemRequestType = DataEnums.CosemRequestType.Get;

            // Here, according to class_id, call appropriate constructor for DlmsIn and DlmsOut

            switch (dlms_request_in.class_id)
            {
                // Every case builds a fresh request with the caller's request id, the configured
                // client system title and the current security control. It then copies the class,
                // attribute and OBIS code, and picks the result type that Hdlc will decode the
                // reply into.
                case Association_LN:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = DataEnums.ClassId.Association_LN;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new AssociationLNOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Association_LN;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;
                // Data, register and extended register all decode into DataOut; only the class id
                // stored on the result differs.
                case Data_class:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new DataOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Data_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;
                case Reg_class:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new DataOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Reg_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;
                case Ext_reg_class:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new DataOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Ext_reg_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;
                case Profile_class:
                    // The cast requires callers to pass a ProfileDlmsReq for Profile_class. Any
                    // other DlmsRequest throws ClassCastException, which the catch turns into
                    // Failure.
                    ProfileDlmsReq profile_req = (ProfileDlmsReq) dlms_request_in;
                    pDlmsIn = new ProfileIn(profile_req.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    // Selectivity comes from GetProfileSelectivity only when a filter is present
                    // and the attribute is Buffer_Data; every other combination gets an explicit
                    // None selectivity.
                    if (profile_req.ProfileFilter != null) {
                        if (DataEnums.AttrProfileClass.forValue(dlms_request_in.AttributeId) == DataEnums.AttrProfileClass.Buffer_Data)
                            ((ProfileIn) pDlmsIn).profileSelectivity = GetProfileSelectivity(profile_req.ProfileFilter);
                        else {
                            ProfileSelectivity profileSelectivity = new ProfileSelectivity();
                            profileSelectivity.SelectivityType_2 = DataEnums.SelectivityType.None;
                            ((ProfileIn)pDlmsIn).profileSelectivity = profileSelectivity;
                        }
                    } else {
                        ProfileSelectivity profileSelectivity = new ProfileSelectivity();
                        profileSelectivity.SelectivityType_2 = DataEnums.SelectivityType.None;
                        ((ProfileIn)pDlmsIn).profileSelectivity = profileSelectivity;
                    }

                    // The attribute picks the result type: capture objects and buffer have
                    // dedicated decoders, and every other profile attribute falls back to
                    // DlmsGenOut.
                    if (DataEnums.AttrProfileClass.forValue(dlms_request_in.AttributeId) == DataEnums.AttrProfileClass.Capture_Objects){
                        pDlmsOut = new ProfileCaptureOut();
                    } else if (DataEnums.AttrProfileClass.forValue(dlms_request_in.AttributeId) == DataEnums.AttrProfileClass.Buffer_Data){
                        pDlmsOut = new ProfileBufOut();
                    } else {
                        pDlmsOut = new DlmsGenOut();
                    }

                    pDlmsOut.class_id = DataEnums.ClassId.Profile_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;
                case Clock_class:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new ClockOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Clock_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case Security_setup_class:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new SecuritySetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Security_setup_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case Limiter:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new LimiterOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Limiter;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case Account:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new AccountOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Account;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case MeterData_class:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;


                    // Each listed meter-data attribute maps to its own result type. The class id
                    // and attribute set after the switch apply to whichever object was picked.
                    switch (DataEnums1.AttrMeterDataClass.forValue(dlms_request_in.AttributeId)) {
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
                    
                    pDlmsOut.class_id = DataEnums.ClassId.MeterData_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case Hdlc_setup_class:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new HDLCSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Hdlc_setup_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case Push_setup_class:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new PushSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Push_setup_class;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case IPv4_Setup:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new IPV4SetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.IPv4_Setup;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case IPv6_Setup:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new IPV6SetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.IPv6_Setup;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;

                case TCP_UDP_Setup:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new TCPUDPSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.TCP_UDP_Setup;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;
                // Classes without their own case are still sent, and their reply is decoded into
                // DlmsGenOut with the caller's class id kept on the result.
                default:
                    pDlmsIn = new DlmsIn(dlms_request_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = dlms_request_in.class_id;
                    pDlmsIn.AttributeId = dlms_request_in.AttributeId;

                    pDlmsOut = new DlmsGenOut();
                    pDlmsOut.class_id = dlms_request_in.class_id;
                    pDlmsOut.AttributeId = dlms_request_in.AttributeId;
                    pDlmsIn.ObisCode = dlms_request_in.ObisCode;
                    break;
            }

            // Hdlc encodes the stored request into response. Success and next_req_available are
            // normal outcomes; anything else is only logged, not turned into an exception.
            result = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, response);
            
            if(result != DlmsResult.next_req_available && result != DlmsResult.Success)
                Timber.v( "Sender -> GetGeneralClassRequest, result " + result.toString() + "requestid "  + dlms_request_in.getRequestId());

        }
        catch (RuntimeException ex)
        {
            // An exception raised after the switch leaves the new pDlmsIn and pDlmsOut in place,
            // so a later SubmitDeviceResponse sees them.
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetGeneralClassRequest, result " + result.toString() + "Error Message "  + String.format("%1$s | %2$s | %3$s","GetGeneralClassRequest",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) +  "requestid " + dlms_request_in.getRequestId());
        }
        Timber.v("GetGeneralClassRequest result " + result.toString());
        return result;
    }

    /**
     * Asks Hdlc for the SNRM frame for this request id and leaves the frame in response.
     */
    public final DlmsResult GetSNRMRequest(int requestId, RefObjectDLMS<byte[]> response) {
        DlmsResult result;
        response.argValue = null;
        try
        {
            result = pHdlc.SendSNRM(requestId,response);
            if(result != DlmsResult.next_req_available && result != DlmsResult.Success)
                Timber.v( "Sender -> GetSNRMRequest, result " + result.toString() + "requestid " + requestId);

        }
        catch (RuntimeException ex)
        {
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetSNRMRequest, result " + result.toString() + "Error Message " + String.format("%1$s | %2$s | %3$s","GetSNRMRequest",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestId);
        }
        return result;
    }

    /**
     * Interprets the SNRM answer. Only a UA answer becomes Success here; a DM answer, which
     * SubmitDISC accepts, is logged and returned unchanged.
     */
    public final DlmsResult SubmitSNRM(byte[] incomingByteArray, int requestId) {
        DlmsResult result;
        try
        {
            pHdlc.Hdlc_FillResponse(incomingByteArray);
            RefObjectDLMS<byte[]> bResponse_ref = new RefObjectDLMS<>(incomingByteArray);
            result = pHdlc.Hdlc_InterpreteResponse(requestId, bResponse_ref);

            byte[] response = bResponse_ref.argValue;

            if (result == DlmsResult.hdlc_ua)
                result = DlmsResult.Success;
            else if ((result != DlmsResult.next_req_available) && (result != DlmsResult.Success))
                Timber.v( "Sender -> SubmitSNRM, result " + result.toString() + "requestid " + requestId);

        }
        catch (RuntimeException ex)
        {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitSNRM, result " + result.toString() + "Error Message " + String.format("%1$s | %2$s | %3$s","SubmitSNRM",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestId);
        }
        return result;
    }

    /**
     * Decodes the meter's reply to the last GET or ACTION into pDlmsOut. The caller receives that
     * same object, so its contents reflect whatever Hdlc filled in, and response carries any frame
     * Hdlc wants sent next.
     */
    public final DlmsResult SubmitDeviceResponse(byte[] incomingByteArray, RefObjectDLMS<byte[]> response, RefObjectDLMS<DlmsOut> dlmsOutRefObjectDLMS)
    {
        DlmsResult result;
        response.argValue = null;
        // Passed as the last argument of InterpretCompleteInformation; its value is not read
        // afterwards.
        RefObjectDLMS bResponse_ref;
        try {
            // Set before interpretation, so the caller holds the result reference even if
            // interpretation throws.
            dlmsOutRefObjectDLMS.argValue = pDlmsOut;
            pHdlc.Hdlc_FillResponse(incomingByteArray);
            bResponse_ref = new RefObjectDLMS<>(null);
            result = pHdlc.InterpretCompleteInformation(pCosemRequestType, pDlmsIn, pDlmsOut, response, bResponse_ref);
            // Both log lines read the request id from pDlmsIn, so a request method must have run
            // before this one.
            if ((result != DlmsResult.next_req_available) && (result != DlmsResult.Success))
                Timber.v("Sender -> SubmitDeviceResponse, result " + result.toString() + "requestid " + pDlmsIn.getRequestId());

        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitDeviceResponse, result " + result.toString() + "Error Message " + String.format("%1$s | %2$s | %3$s","SubmitDeviceResponse",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + pDlmsIn.getRequestId());
        }
        return result;
    }

    /**
     * Prepares a meter-data ACTION. It copies the method id, switch information, event
     * acknowledgement and WAN module method from the request into a MeterDataIn, stores it as
     * pDlmsIn and pairs it with a MeterDataOut, then Hdlc encodes the frame.
     */
    public final DlmsResult SetMeterDataClassRequest (MeterDataDlmsRequest dlms_json_in, RefObjectDLMS<byte[]> response) {
        DlmsResult result;
        response.argValue = null;
        try
        {
            pCosemRequestType = DataEnums.CosemRequestType.Action;

                pMeterDataIn = new MeterDataIn(dlms_json_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                pMeterDataIn.class_id = dlms_json_in.class_id;
                pMeterDataIn.AttributeId = dlms_json_in.AttributeId;
                pMeterDataIn.MethodId = dlms_json_in.MethodId;
                pMeterDataIn.SwitchInformation = dlms_json_in.SwitchInformation;
                pMeterDataIn.AcknowledgeEventInformation = dlms_json_in.AcknowledgeEventInformation;
                pMeterDataIn.wANModuleMethod = dlms_json_in.wANModuleMethod;

                pMeterDataIn.ObisCode = dlms_json_in.ObisCode;
                pDlmsIn = pMeterDataIn;

                // The result object gets only the class id; its attribute id is not set here.
                pDlmsOut = new MeterDataOut();
                pDlmsOut.class_id = DataEnums.ClassId.MeterData_class;

            result = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, response);

            if ((result != DlmsResult.next_req_available) && (result != DlmsResult.Success))
                Timber.v( "Sender -> SetMeterDataClassRequest, result " + result.toString() + "requestid " + dlms_json_in.getRequestId());

        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SetMeterDataClassRequest, result " + result.toString() + "Error Message " + String.format("%1$s | %2$s | %3$s","SetMeterDataClassRequest",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + dlms_json_in.getRequestId());
        }
        return result;
    }

    /**
     * Prepares a token ACTION. The Base64 token text is decoded into bytes, the size is taken as
     * given rather than from the decoded length, and the result type is ActionTokenOut.
     */
    public final DlmsResult SetTokenClassRequest(TokenDlmsReq dlms_json_in, RefObjectDLMS<byte[]> response) {
        DlmsResult result;
        response.argValue = null;
        try
        {
            pCosemRequestType = DataEnums.CosemRequestType.Action;

                pActionTokenIn = new ActionTokenIn(dlms_json_in.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                pActionTokenIn.class_id = dlms_json_in.class_id;
                pActionTokenIn.AttributeId = dlms_json_in.AttributeId;
                pActionTokenIn.MethodId = dlms_json_in.MethodId;

                // Malformed Base64 throws IllegalArgumentException and a null Token also throws;
                // both end as Failure in the catch below.
                pActionTokenIn.token = Base64.decode(dlms_json_in.Token,Base64.DEFAULT);
                pActionTokenIn.token_size = dlms_json_in.TokenSize;
                pActionTokenIn.ObisCode = dlms_json_in.ObisCode;
                pDlmsIn = pActionTokenIn;

                pDlmsOut = new ActionTokenOut();
                // The result's class id is always TokenGateway, whatever class id the request
                // carried.
                pDlmsOut.class_id = DataEnums.ClassId.TokenGateway;

            result = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, response);

            if ((result != DlmsResult.next_req_available) && (result != DlmsResult.Success))
                Timber.v( "Sender -> SetTokenClassRequest, result " + result.toString() + "requestid " + dlms_json_in.getRequestId());

        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SetTokenClassRequest, result " + result.toString() + "Error Message " +  String.format("%1$s | %2$s | %3$s","SetTokenClassRequest",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + dlms_json_in.getRequestId());
        }
        return result;
    }


    /**
     * Asks Hdlc for the DISC frame for this request id and leaves it in response.
     */
    public final DlmsResult GetDISCRequest(int requestId, RefObjectDLMS<byte[]> response)
    {
        DlmsResult result = DlmsResult.Failure;
        response.argValue = null;
        try
        {
            result = pHdlc.SendDISC(requestId, response);

            if(result != DlmsResult.next_req_available && result != DlmsResult.Success)
                Timber.v( "Sender -> GetDISCRequest, result " + result.toString() + "requestid "  + requestId);

        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetDISCRequest, result " + result.toString() + "Error Message " +  String.format("%1$s | %2$s | %3$s","GetDISCRequest",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestId);
        }
        return result;
    }

    /**
     * Builds the association request: a fresh AarqIn with the configured receive APDU size, a
     * 16-byte random client challenge and the client system title, which Hdlc then encodes. The
     * request object and the Aarq request type stay in fields, because SubmitAARQResponse parses
     * the reply with them and later checks the server's answer against this challenge.
     */
    public final DlmsResult GetAARQRequest(int requestId, RefObjectDLMS<byte[]> response)
    {
        DlmsResult result = DlmsResult.Failure;
        response.argValue =  null;
        try
        {
            pAarqIn = new AarqIn(requestId, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
            pAarqIn.MaxApduSizeRecv = pDlmsConfiguration.MaxApduSizeRecv;
            // The challenge is regenerated on every call, so the stored pAarqIn has to be the one
            // whose frame the meter answered.
            pAarqIn.Challenge_C_to_S = SecurityHelper.GetRandomBytes(16);
            pAarqIn.ClientSystemTitle = pDlmsConfiguration.ClientSystemTitle;

            pCosemRequestType = DataEnums.CosemRequestType.Aarq;
            result = pHdlc.PerformCosemOperation(pCosemRequestType, pAarqIn, response);

            if ((result != DlmsResult.next_req_available) && (result != DlmsResult.Success))
                Timber.v("Sender -> GetAARQRequest, result " + result.toString() + "requestid " + requestId);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetAARQRequest, result " + result.toString() + "Error Message " + String.format("%1$s | %2$s | %3$s","GetAARQRequest",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestId);
        }
        return result;
    }

    /**
     * Runs the association handshake in two phases selected by pAarqOut. Phase one parses the
     * association response; for High_Level or High_Level_GMAC it answers the server challenge with
     * a reply_to_HLS_authentication action whose frame goes into response. Phase two parses the
     * answer to that action and checks that the server processed the client challenge correctly.
     * Low_Level ends after phase one with no frame.
     */
    public final DlmsResult SubmitAARQResponse(int requestId, byte incomingByteArray[], RefObjectDLMS<byte[]> response) {
        DlmsResult result;
        response.argValue = null;
        try
        {
            // A null marker means this frame is the association response.
            if (pAarqOut == null)
            {
                RefObjectDLMS<byte[]> bResponse_ref;
                pHdlc.Hdlc_FillResponse(incomingByteArray);
                // A new AarqOut is made for each attempt, so data from an earlier association is
                // not mixed in.
                pAarqOut = new AarqOut();

                bResponse_ref = new RefObjectDLMS<>(incomingByteArray);
                RefObjectDLMS ref_dlmsOut = new RefObjectDLMS<>(null);
                result = pHdlc.InterpretCompleteInformation(pCosemRequestType, pAarqIn, pAarqOut, bResponse_ref, ref_dlmsOut);
                byte[] bytes = bResponse_ref.argValue;
                // The response arrived in parts: the next frame is returned and the marker
                // cleared, so the next call parses in phase one again.
                if (result == DlmsResult.next_req_available) {
                    response.argValue = bytes;
                    pAarqOut = null;
                }

                if (result == DlmsResult.Success)
                {
                    // The authentication mechanism decides what, if anything, is sent back.
                    // Low_Level sends nothing, so response stays null and the marker is cleared
                    // further down.
                    switch (pUserSettings.getAuthMechId())
                    {
                        case Low_Level:
                            break;
                        case High_Level:
                            // The server challenge is AES-encrypted with the transport key into a
                            // buffer of the challenge's length, and that ciphertext becomes the
                            // rep_hls argument of the action.
                            byte[] encBuffer = new byte[pAarqOut.Challenge_S_to_C.length];
                            RefObjectDLMS<byte[]> encBufferDlms = new RefObjectDLMS<>(encBuffer);
                            AesHelper.EncryptWithAES(pUserSettings.getTransKey(), pAarqOut.Challenge_S_to_C, encBufferDlms);
                            encBuffer = encBufferDlms.argValue;

                            pActionAssociationLnIn = new ActionAssociationLnIn(requestId, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                            pActionAssociationLnIn.class_id = DataEnums.ClassId.Association_LN;
                            // The action calls the reply_to_HLS_authentication method on the
                            // object whose logical name is set just below.
                            pActionAssociationLnIn.MethodId = DataEnums.AssociationLNMethodId.reply_to_HLS_authentication.getValue();

                            pActionAssociationLnIn.rep_hls = new byte[encBuffer.length];
                            pActionAssociationLnIn.SetObisCode("0.0.40.0.0.255");

                            System.arraycopy(encBuffer, 0, pActionAssociationLnIn.rep_hls, 0, encBuffer.length);

                            // Encoding this action fills response, which keeps pAarqOut set, so
                            // the next call is handled as phase two.
                            result = pHdlc.PerformCosemOperation(DataEnums.CosemRequestType.Action, pActionAssociationLnIn, response);
                            break;
                        case High_Level_MD5:
                        case High_Level_SHA1:
                        case High_Level_SHA256:
                        case High_Level_ECDSA:
                            // These mechanisms throw UnsupportedOperationException, which the
                            // catch turns into Failure.
                            throw new UnsupportedOperationException(String.format("%sNot Implemented",pUserSettings.getAuthMechId()));
                        case High_Level_GMAC: 
                            RefObjectDLMS<AesGcmData> aesGcmData = new RefObjectDLMS<>(null);
                            // The GMAC input is built from the current security control byte, the
                            // client system title, the server challenge, both keys and the
                            // caller's invocation counter.
                            result = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMEncryptionInput(pSecurityControl, pDlmsConfiguration.ClientSystemTitle, pAarqOut.Challenge_S_to_C,
                                        pUserSettings.getTransKey(), pUserSettings.getAuthKey(), aesGcmData, pInvocationCounter));
                            if(result == DlmsResult.Success){
                                 result = DlmsExtension.ToDlmsResult(AesHelper.AesGcmEncrypt(aesGcmData.argValue, 12));
                                 
                                 // security control, invocation counter, then the GMAC tag
                                 byte[] encChallengeToServer = new byte[Extension.ToBytes(aesGcmData.argValue.InvocationCounter).length+1+aesGcmData.argValue.GMac.length];
                                 // With a 4-byte counter and an 8-byte tag the array is 1 + 4 + 8
                                 // = 13 bytes: the control byte at index 0, the counter at 1 to 4,
                                 // and the tag copied from 13 - 8 = 5 to 12.
                                 encChallengeToServer[0] = pSecurityControl;
                                 
                                 System.arraycopy(Extension.ToBytes(aesGcmData.argValue.InvocationCounter), 0, encChallengeToServer,1, Extension.ToBytes(aesGcmData.argValue.InvocationCounter).length);
                                 System.arraycopy(aesGcmData.argValue.GMac, 0, encChallengeToServer, encChallengeToServer.length - aesGcmData.argValue.GMac.length, aesGcmData.argValue.GMac.length);
                             
                                 pActionAssociationLnIn = new ActionAssociationLnIn(requestId, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                                 pActionAssociationLnIn.class_id = DataEnums.ClassId.Association_LN;
                                 pActionAssociationLnIn.MethodId = DataEnums.AssociationLNMethodId.reply_to_HLS_authentication.getValue();
                                 pActionAssociationLnIn.rep_hls = new byte[encChallengeToServer.length];
                                 pActionAssociationLnIn.SetObisCode("0.0.40.0.0.255");
                                 System.arraycopy(encChallengeToServer, 0, pActionAssociationLnIn.rep_hls, 0, encChallengeToServer.length);
                                 result = pHdlc.PerformCosemOperation(DataEnums.CosemRequestType.Action, pActionAssociationLnIn, response);
                            } else {
                                 // This early return skips the marker reset at the end, so
                                 // pAarqOut stays set and the next call is parsed as phase two.
                                 return result;
                            }
                            break;
                    }
                }
            }
            else
            {
                // A non-null marker means this frame answers the authentication action.
                pHdlc.Hdlc_FillResponse(incomingByteArray);
                pActionAssociationLnOut = new ActionAssociationLnOut();

                RefObjectDLMS ref_dlmsOut = new RefObjectDLMS<>(null);
                // Decoding uses the action request from phase one, and any frame Hdlc produces
                // goes straight into response.
                result = pHdlc.InterpretCompleteInformation(DataEnums.CosemRequestType.Action, pActionAssociationLnIn, pActionAssociationLnOut, response, ref_dlmsOut);

                if (result == DlmsResult.Success)
                {
                    switch (pUserSettings.getAuthMechId())
                    {
                        case Low_Level:
                            break;
                        case High_Level:
                            byte[] encBuffer = new byte[pAarqIn.Challenge_C_to_S.length];
                            RefObjectDLMS<byte[]> encBufferDlms = new RefObjectDLMS<>(encBuffer);
                            AesHelper.EncryptWithAES(pUserSettings.getTransKey(), pAarqIn.Challenge_C_to_S, encBufferDlms);
                            encBuffer = encBufferDlms.argValue;

                            // The server must return the client challenge encrypted with the same
                            // transport key; any byte mismatch turns Success into
                            // HLS_Association_Failed.
                            boolean result_hls = Arrays.equals(encBuffer, pActionAssociationLnOut.encChallenge_C_to_S);

                            if (!result_hls)
                                result = DlmsResult.HLS_Association_Failed;
                            break;
                        case High_Level_MD5:
                        case High_Level_SHA1:
                        case High_Level_SHA256:
                        case High_Level_ECDSA:
                            throw new UnsupportedOperationException(String.format("%sNot Implemented",pUserSettings.getAuthMechId()));
                        case High_Level_GMAC:
                            // The server's reply starts with its security control byte, which is
                            // kept in pSecurityControl, followed by its invocation counter, read
                            // from the sub-array taken with arguments 1 and 4.
                            pSecurityControl = pActionAssociationLnOut.encChallenge_C_to_S[0];
                            int toServerInvocationCounter = Extension.ToInt32(Extension.SubArray(pActionAssociationLnOut.encChallenge_C_to_S,1,4));
                            RefObjectDLMS<AesGcmData> aesGcmData_dec = new RefObjectDLMS<>(null);
                            
                            // The expected reply is rebuilt as the server would build it, from the
                            // server system title, the client challenge held in pAarqIn and the
                            // server's counter. It is then laid out the same way as the client's
                            // reply in phase one.
                            result = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMEncryptionInput(pSecurityControl, pAarqOut.ServerSystemTitle, pAarqIn.Challenge_C_to_S,
                                        pUserSettings.getTransKey(), pUserSettings.getAuthKey(), aesGcmData_dec, toServerInvocationCounter));
                            if(result == DlmsResult.Success){
                                 result = DlmsExtension.ToDlmsResult(AesHelper.AesGcmEncrypt(aesGcmData_dec.argValue, 12));
                                 
                                 byte[] encChallengeToServer_dec = new byte[Extension.ToBytes(aesGcmData_dec.argValue.InvocationCounter).length+1+aesGcmData_dec.argValue.GMac.length];
                                 encChallengeToServer_dec[0] = pSecurityControl;
                                 
                                 System.arraycopy(Extension.ToBytes(aesGcmData_dec.argValue.InvocationCounter), 0, encChallengeToServer_dec,1, Extension.ToBytes(aesGcmData_dec.argValue.InvocationCounter).length);
                                 System.arraycopy(aesGcmData_dec.argValue.GMac, 0, encChallengeToServer_dec, encChallengeToServer_dec.length - aesGcmData_dec.argValue.GMac.length, aesGcmData_dec.argValue.GMac.length);
                                 
                                 //check to server result
                                 boolean result_hlsGmac =  Arrays.equals(encChallengeToServer_dec, pActionAssociationLnOut.encChallenge_C_to_S);
                                 
                                 // Any difference between the rebuilt bytes and the server's reply
                                 // fails the association.
                                 if(!result_hlsGmac)
                                    result = DlmsResult.HLS_Association_Failed;
                            }
                            break;
                        
                    }
                }
            }
            // When no frame is to be sent, the handshake has ended or failed, so the marker is
            // cleared and the next call starts again from the association response.
            if (response.argValue  == null ) {
                pAarqOut = null;
            }

            if ((result != DlmsResult.next_req_available) && (result != DlmsResult.Success))
                Timber.v("Sender -> SubmitAARQResponse, result " + result.toString() + "requestid " + requestId);
        }
        catch (RuntimeException ex) {
            // An exception leaves pAarqOut as it was when the exception was raised, and that value
            // decides the phase of the next call.
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitAARQResponse, result " + result.toString() + "Error Message " + String.format("%1$s | %2$s | %3$s","SubmitAARQResponse",ex.getMessage(),CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestId);
        }

        return result;
    }

    /**
     * Copies the data value and status code from an ActionTokenOut into a new TokenRes. Any other
     * DlmsOut type throws ClassCastException, which is not caught here, and the result is Success
     * whenever nothing throws.
     */
    public final DlmsResult InterpretTokenReading(DlmsOut dlmsOut_in, RefObjectDLMS<TokenRes> tokenResRefObjectDLMS) {
        DlmsResult result = DlmsResult.Success;
        tokenResRefObjectDLMS.argValue = new TokenRes();

        tokenResRefObjectDLMS.argValue.TokenResponseStatus.DataValue = ((ActionTokenOut) dlmsOut_in).DataValue;
        tokenResRefObjectDLMS.argValue.TokenResponseStatus.StCode = ((ActionTokenOut) dlmsOut_in).StCode;

        return result;
    }
}
