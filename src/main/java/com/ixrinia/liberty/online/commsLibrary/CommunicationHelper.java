/*
 * Routes meter operations to one of two protocol stacks, chosen by the protocol type a helper is
 * created with: a DLMSAgent for DLMS, or a Smap running over an MlpCore for SMAP. Each DLMS
 * operation stores the caller's callbacks on the agent and then executes a Pair of action type and
 * argument; each SMAP operation builds a SmapMessage and runs it in a new SendSmapMessageTask. The
 * four-argument GetInstance builds the stack at once, while the three-argument one leaves it null
 * until InitConfiguration fills it in. When an operation throws, the connection is dropped and the
 * callback receives InternalError with the exception message.
 */
package com.ixrinia.liberty.online.commsLibrary;

import android.app.Activity;
import android.util.Pair;

import com.ixrinia.liberty.online.appDTO.ihd.StartCommissioningVO;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommissioningCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IDLMSConfigProvider;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.DLMSAgent;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSActionType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpCore;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.SMAPHelper;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.SendSmapMessageTask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.Smap;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.SmapMessage;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import timber.log.Timber;

public class CommunicationHelper {
    private Smap smap = null;
    private DLMSAgent dlmsAgent = null;
    /**
     * Passed on only to the SMAP meter-read task.
     */
    private Activity activity;
    private IConnection connection;
    private Enums.ProtocolType protocolType;
    /**
     * Last helper created by either GetInstance; every call replaces it with a new object rather
     * than reusing it, so earlier helpers keep their own agent and connection.
     */
    private static CommunicationHelper instance;

    private CommunicationHelper() {

    }

    /**
     * For DLMS the agent is built from the given config provider; for SMAP the connection is
     * wrapped in an MlpCore and a master-mode Smap with both trailing flags true, the positions
     * InitConfiguration fills with disconnectBlePostOperation and waitBeforeComms. Any other type
     * leaves both stacks null.
     */
    public static CommunicationHelper GetInstance(Enums.ProtocolType protocolType, IDLMSConfigProvider iDlmsConfigProvider, IConnection connection, Activity activity) throws Exception{
            instance = new CommunicationHelper();
            instance.protocolType = protocolType;
            instance.connection = connection;
            instance.activity = activity;

            switch (protocolType) {
                case DLMS:
                    instance.dlmsAgent = new DLMSAgent(connection, iDlmsConfigProvider);
                    break;
                case SMAP:
                    MlpCore mlpCore = new MlpCore(connection);
                    instance.smap = new Smap(CommonEnum.SmapMode.Master, mlpCore,true,true);
                    break;
            }


       return instance;
    }

    /**
     * Creates a helper with no protocol stack; until InitConfiguration supplies one, a DLMS call
     * dereferences a null agent, and the resulting NullPointerException ends in the catch path
     * with InternalError.
     */
    public static CommunicationHelper GetInstance(Enums.ProtocolType protocolType, IConnection connection, Activity activity) throws Exception{
        instance = new CommunicationHelper();
        instance.protocolType = protocolType;
        instance.connection = connection;
        instance.activity = activity;
        return instance;
    }
    /**
     * Always returns false; nothing is cancelled.
     */
    public boolean CancelCommissioning() {
        return false;
    }

    public boolean getIsDlmsAgentStarted() {
       // False when there is no DLMS agent, as for SMAP or before InitConfiguration.
       return this.dlmsAgent != null && this.dlmsAgent.getIsDlmsAgentStarted();
    }
    public void setIsBleDeviceConnected(boolean isBleDeviceConnected) {
        // Without a DLMS agent the flag is dropped rather than stored.
        if (this.dlmsAgent != null) {
            this.dlmsAgent.setIsDeviceConnected(isBleDeviceConnected);
        }
    }

    public void SendToken(String token, ICommunicationCallback iCommunicationCallback) {
        SmapMessage msg = null;
        try {
            Timber.v("Initiate send token : " + token);
            // If protocolType is null the enum switch throws NullPointerException, which the catch
            // turns into InternalError; a type other than DLMS or SMAP matches no case and the
            // callback is never called.
            switch (this.protocolType) {
                case DLMS:
                    this.dlmsAgent.communicationCallback = iCommunicationCallback;
                    this.dlmsAgent.execute(new Pair<DLMSActionType, Object>(DLMSActionType.SendToken, token));
                    break;
                case SMAP:
                    byte[] finalToken = SMAPHelper.GetByteArrayForToken(token);
                    msg = SMAPHelper.CreateSmapMessage(finalToken, 0xFC00, 0x00);
                    SendSmapMessageTask sendTokenTask = new SendSmapMessageTask();
                    sendTokenTask.msg = msg;
                    sendTokenTask.smap = this.smap;
                    // This task is given no activity, unlike the SMAP meter read.
                    sendTokenTask.execute(iCommunicationCallback);
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
            // The link is dropped before the error is reported, so the caller's onError runs after
            // disconnection.
            connection.Disconnect();
            iCommunicationCallback.onError(Enums.CommunicationErrorCodes.InternalError,e.getMessage());
        }
    }

    public void SendToken(String token, ICommunicationCallback iCommunicationCallback, boolean isMinimumData) {
        SmapMessage msg = null;
        try {
            Timber.v("Initiate send token with Minimum Data : " + token);
            switch (this.protocolType) {
                case DLMS:
                    this.dlmsAgent.communicationCallback = iCommunicationCallback;
                    // isMinimumData only picks between the two DLMS token actions; the SMAP branch
                    // ignores it and sends the same message as the two-argument overload.
                    this.dlmsAgent.execute(new Pair<DLMSActionType, Object>(isMinimumData ? DLMSActionType.SendTokenWithMinimumData : DLMSActionType.SendToken, token));
                    break;
                case SMAP:
                    byte[] finalToken = SMAPHelper.GetByteArrayForToken(token);
                    msg = SMAPHelper.CreateSmapMessage(finalToken, 0xFC00, 0x00);
                    SendSmapMessageTask sendTokenTask = new SendSmapMessageTask();
                    sendTokenTask.msg = msg;
                    sendTokenTask.smap = this.smap;
                    sendTokenTask.execute(iCommunicationCallback);
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
            connection.Disconnect();
            iCommunicationCallback.onError(Enums.CommunicationErrorCodes.InternalError,e.getMessage());
        }
    }

    public void AcknowledgeAlert(ICommunicationCallback iCommunicationCallback, int alertCode){
        try {
            // Only DLMS is handled; for SMAP nothing is sent and the callback is not called.
            switch (this.protocolType) {
                case DLMS:
                    this.dlmsAgent.communicationCallback = iCommunicationCallback;
                    // alertCode is boxed to Integer as the Pair's second element.
                    this.dlmsAgent.execute(new Pair<DLMSActionType, Object>(DLMSActionType.AcknowledgeAlert, alertCode));
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
            connection.Disconnect();
            iCommunicationCallback.onError(Enums.CommunicationErrorCodes.InternalError,e.getMessage());
        }
    }

    public void ConnectSupply(ICommunicationCallback iCommunicationCallback){
        try {
            switch (this.protocolType) {
                case DLMS:
                    this.dlmsAgent.communicationCallback = iCommunicationCallback;
                    // ConnectSupply needs no argument, so the Pair carries null.
                    this.dlmsAgent.execute(new Pair<DLMSActionType, Object>(DLMSActionType.ConnectSupply, null));
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
            connection.Disconnect();
            iCommunicationCallback.onError(Enums.CommunicationErrorCodes.InternalError,e.getMessage());
        }
    }

    public void ReadMeter(DLMSReadType readType, ICommunicationCallback iCommunicationCallback){
        SmapMessage smapMessage = null;
        try {
            switch (this.protocolType) {
                case DLMS:
                    this.dlmsAgent.communicationCallback = iCommunicationCallback;
                    this.dlmsAgent.execute(new Pair<DLMSActionType, Object>(DLMSActionType.Read, readType));
                    break;
                case SMAP:
                    byte[] emptyPayload = new byte[]{};
                    // The SMAP read ignores readType and always sends an empty payload.
                    smapMessage = SMAPHelper.CreateSmapMessage(emptyPayload, 0x0702, -16);
                    SendSmapMessageTask task = new SendSmapMessageTask();
                    task.msg = smapMessage;
                    task.smap = this.smap;
                    task.activity = this.activity;
                    task.execute(iCommunicationCallback);
                    break;
                // Only this method reports an unsupported protocol, with InvalidProtocol and a
                // null message.
                default:
                    iCommunicationCallback.onError(Enums.CommunicationErrorCodes.InvalidProtocol, null);
            }
        } catch (Exception e) {
            Timber.e(e);
            connection.Disconnect();
            iCommunicationCallback.onError(Enums.CommunicationErrorCodes.InternalError,e.getMessage());
        }

    }

    public void InitiateCommissioning(ICommunicationCallback iCommunicationCallback, StartCommissioningVO startCommissioningVO, ICommissioningCallback iCommissioningCallback){
        try {
            switch (this.protocolType) {
                case DLMS:
                    // Both callbacks are set before execute so the agent holds them when it
                    // starts; the commissioning callback stays on the agent afterward, since the
                    // other methods never reset it.
                    this.dlmsAgent.communicationCallback = iCommunicationCallback;
                    this.dlmsAgent.commissioningCallback = iCommissioningCallback;
                    this.dlmsAgent.execute(new Pair<DLMSActionType, Object>(DLMSActionType.Commissioning, startCommissioningVO));
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
            connection.Disconnect();
            iCommunicationCallback.onError(Enums.CommunicationErrorCodes.InternalError,e.getMessage());
        }
    }

    public void InitiateNoWANCommissioning(ICommunicationCallback iCommunicationCallback, StartCommissioningVO startCommissioningVO, ICommissioningCallback iCommissioningCallback){
        try {
            switch (this.protocolType) {
                case DLMS:
                    this.dlmsAgent.communicationCallback = iCommunicationCallback;
                    this.dlmsAgent.commissioningCallback = iCommissioningCallback;
                    // Same as InitiateCommissioning except the action is ForceNoWANCommissioning.
                    this.dlmsAgent.execute(new Pair<DLMSActionType, Object>(DLMSActionType.ForceNoWANCommissioning, startCommissioningVO));
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
            connection.Disconnect();
            iCommunicationCallback.onError(Enums.CommunicationErrorCodes.InternalError,e.getMessage());
        }
    }


    /**
     * Chooses the stack by this helper's protocol type but builds it on, and stores it in,
     * communicationHelper using that helper's connection, then returns it. For DLMS the config
     * provider comes from Common.GetDefaultDLMSConfigProvider with mechanismId and the disconnect
     * flag, and waitBeforeCommsFlag is unused; for SMAP both flags go to the Smap. A new stack
     * replaces any existing one.
     */
    public CommunicationHelper InitConfiguration(long mechanismId, CommunicationHelper communicationHelper ,boolean disconnectBlePostOperationFlag,boolean waitBeforeCommsFlag){
        Timber.v("InitConfiguration");
        Timber.v("disconnectBlePostOperation : " + disconnectBlePostOperationFlag);
        Timber.v("waitBeforeComms : " + waitBeforeCommsFlag);
        switch (this.protocolType) {
            case DLMS:
                IDLMSConfigProvider configProvider = Common.GetDefaultDLMSConfigProvider(mechanismId,disconnectBlePostOperationFlag);
                communicationHelper.dlmsAgent = new DLMSAgent(communicationHelper.connection, configProvider);
                break;
            case SMAP:
                MlpCore mlpCore = new MlpCore(communicationHelper.connection);
                communicationHelper.smap = new Smap(CommonEnum.SmapMode.Master, mlpCore,disconnectBlePostOperationFlag,waitBeforeCommsFlag);
                break;
        }
        return communicationHelper;
    }


    public void DisconnectBleConnection(){
        // Guards against a helper created with a null connection.
        if(this.connection != null){
            this.connection.Disconnect();
        }
    }

}
