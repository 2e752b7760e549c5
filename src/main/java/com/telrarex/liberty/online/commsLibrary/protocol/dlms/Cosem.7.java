package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.WANModuleMethodOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.AppContxt;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.AssociationLNMethodId;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.AssociationResult;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.DataType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.MeterDataMethodId;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.SourceDiag;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.TokenMethodId;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.TokenTransactionStatusCode;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANAntennaType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANIPType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANNetworkType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANRequestIdentifier;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;

import java.util.Arrays;

import timber.log.Timber;

public class Cosem {

    private int pInBufIndex;
    private int pServerConfBlock;
    private UserSettings pUserSettings;
	 private byte[] pInBuf;
    private short pNegoMaxApduSizeSend;
    private byte[] pServerSystemTitle;
    private byte[] pDedicatedKey;

    private DlmsResult ProcessActionResponseData(DlmsIn ActionSchedule, DlmsOut dlmsOut) {
        DlmsResult function_result = DlmsResult.unknown_result;
 /*Action-Response-Normal {08}
            result (1)		unsigned = 00 for data(return_parameters) present
                            unsigned = 01 for error*/
        byte value = pInBuf[pInBufIndex];
        switch (value) {
            case 0:
                    pInBufIndex++;
                break;
            case 1:
                 pInBufIndex++;
                 return DlmsResult.forValue(pInBuf[pInBufIndex++]);
        }
        /*Return-Parameters  data(0) / DataAccessError (1)*/
        switch (ActionSchedule.class_id.ordinal()) {
            case 7: // Association LN
                ActionAssociationLnOut associationLnOut = (ActionAssociationLnOut)dlmsOut;
                switch (AssociationLNMethodId.forValue(ActionSchedule.MethodId)) {
                    case reply_to_HLS_authentication: 
                       /* Challenge_S_to_C	            Octet-string		OCTET STRING(SIZE(0))
                        encryptedChallenge_C_to_S	    Octet-string		OCTET STRING(SIZE(0))*/
                    	if (pInBuf[pInBufIndex++] != 9)  break; 
                        byte length = pInBuf[pInBufIndex++];
                        if (length < 0 || length > pInBuf.length - pInBufIndex) return DlmsResult.Failure;
                        associationLnOut.encChallenge_C_to_S = new byte[length];
                        System.arraycopy(pInBuf, pInBufIndex, associationLnOut.encChallenge_C_to_S, 0, length);
                        pInBufIndex += length;
                        function_result = DlmsResult.Success;
                        break;
                    case change_HLS_secret:
                        function_result = DlmsResult.Success;
                        break;
                }
                break;
            case 17:
            case 4: {
                function_result = DlmsResult.Success;
                break;
            }
            case 22: { // Token
                ActionTokenOut actionTokenOut = (ActionTokenOut)dlmsOut;
                switch (TokenMethodId.forValue(ActionSchedule.MethodId)) {
                    case Enter: {
                        /*Result	struct {
									des_Accepted	enum{no_record(0),
									transfer_Accepted(1),
									transfer_Denied(2),
									method_Execution_Error(3),
									readError(4),writeError(5),
									unknownError(6),notExecutedError(7),
									cancelledError(8) }},
								status_code	bit-string --signed ,//Bit 0-7 form LSB to MSB
								}*/

                        if ((pInBuf[pInBufIndex++] != DataType.DT_structure.getValue()))  return DlmsResult.Failure;
                        if((pInBuf[pInBufIndex++] != 2) || (pInBuf[pInBufIndex++] != DataType.DT_enum.getValue())) return DlmsResult.Failure;
                        switch (pInBuf[pInBufIndex]) {
                            case 0://no_record
                            case 1://transfer_Accepted
                            case 2://transfer_Denied
                            case 3://method_Execution_Error
                            case 4://readError
                            case 5://writeError
                            case 6://unknownError
                            case 7://notExecutedError
                            case 8: {//cancelledError
                                actionTokenOut.StCode = TokenTransactionStatusCode.valueOf(pInBuf[pInBufIndex]);
                                function_result = DlmsResult.Success;
                                break;
                            }
                            default:
                                function_result = DlmsResult.Failure;
                                break;
                        }
                        pInBufIndex++;
                        if (pInBuf[pInBufIndex++] != DataType.DT_bit_string.getValue()) break;
                        RefObjectDLMS<byte[]> refpInBuf1 = new RefObjectDLMS<>(pInBuf);
                        RefObjectDLMS<Integer> refpInBufIndex1 = new RefObjectDLMS<>(pInBufIndex);
                        RefObjectDLMS<Integer> refpServer1 = new RefObjectDLMS<>(0);
                        GetBERLength(refpInBuf1, refpInBufIndex1, refpServer1);
                        pInBuf = refpInBuf1.argValue;
                        pInBufIndex  = refpInBufIndex1.argValue;
                        /* The length byte counts bits; round it up to whole bytes */
                        int Blength = (byte) (pInBuf[--pInBufIndex] / 8);
                        if (pInBuf[pInBufIndex++] % 8 != 0)
                            Blength++;

                        if (Blength < 0 || Blength > pInBuf.length - pInBufIndex) return DlmsResult.Failure;
                        actionTokenOut.DataValue = new byte[Blength];
                        System.arraycopy(pInBuf, pInBufIndex, actionTokenOut.DataValue, 0, Blength);
                        pInBufIndex += Blength;
                        break;
                    }
                }
                break;
            }
            case 23: { // Meter data
            	MeterDataOut meterDataOut = (MeterDataOut)dlmsOut;
                switch (MeterDataMethodId.forValue(ActionSchedule.MethodId)) {
                    case ConnectSupply: {
                        if (pInBuf[pInBufIndex++] != DataType.DT_enum.getValue()) return DlmsResult.Failure;
                        switch (pInBuf[pInBufIndex]) {
                            case 0:
                            case 1:
                                meterDataOut.connectSupplyStatus = DataEnums.ConnectSupplyStatus.forValue(pInBuf[pInBufIndex]);
                                function_result = DlmsResult.Success;
                                break;
                            default:
                                function_result = DlmsResult.Failure;
                                break;
                        }
                        break;
                    }
                    case AcknowledgeEvent: {
                        if (pInBuf[pInBufIndex++] != DataType.DT_enum.getValue()) return DlmsResult.Failure;
                        switch (pInBuf[pInBufIndex]) {
                            case 0:
                            case 1:
                            case 2:
                                meterDataOut.acknowledgeEventStatus = DataEnums.AcknowledgeEventStatus.valueOf(pInBuf[pInBufIndex]);
                                function_result = DlmsResult.Success;
                                break;
                            default:
                                function_result = DlmsResult.Failure;
                                break;
                        }
                        break;
                    }
                    case WANModuleMethod: {
                        meterDataOut.wANModuleMethodOut = new WANModuleMethodOut();
                        if (pInBuf[pInBufIndex++] != DataType.DT_structure.getValue()) return DlmsResult.Failure;
                        pInBufIndex++;
                        if (pInBuf[pInBufIndex++] != DataType.DT_long_unsigned16.getValue()) return DlmsResult.Failure;
                        meterDataOut.wANModuleMethodOut.version = (short) (pInBuf[pInBufIndex++] << 8);
                        meterDataOut.wANModuleMethodOut.version = (short) (meterDataOut.wANModuleMethodOut.version | (pInBuf[pInBufIndex++] & 0xFF));
                        if (pInBuf[pInBufIndex++] != DataType.DT_long_unsigned16.getValue()) return DlmsResult.Failure;
                        meterDataOut.wANModuleMethodOut.requestIdentifier = (short) (pInBuf[pInBufIndex++] << 8);
                        meterDataOut.wANModuleMethodOut.requestIdentifier = (short) (meterDataOut.wANModuleMethodOut.requestIdentifier | (pInBuf[pInBufIndex++] & 0xFF));
                        if (pInBuf[pInBufIndex++] != DataType.DT_long_unsigned16.getValue()) return DlmsResult.Failure;
                        meterDataOut.wANModuleMethodOut.acknowledgement = (short) (pInBuf[pInBufIndex++] << 8);
                        meterDataOut.wANModuleMethodOut.acknowledgement = (short) (meterDataOut.wANModuleMethodOut.acknowledgement | (pInBuf[pInBufIndex++] & 0xFF));
                        if (meterDataOut.wANModuleMethodOut.requestIdentifier == WANRequestIdentifier.StartCommissioning.getValue()) {
                            function_result = DlmsResult.Success;
                        } else if (meterDataOut.wANModuleMethodOut.requestIdentifier == WANRequestIdentifier.IsModuleReadyforCommissioning.getValue()) {
                            if (pInBuf[pInBufIndex++] != DataType.DT_enum.getValue()) return DlmsResult.Failure;
                            meterDataOut.wANModuleMethodOut.wANGatewayCommissioningStatus = WANGatewayCommissioningStatus.valueOf(pInBuf[pInBufIndex++]);
                            function_result = DlmsResult.Success;
                        }
                        else if (meterDataOut.wANModuleMethodOut.requestIdentifier == WANRequestIdentifier.GetNetworkParameter.getValue()) {
                            if (pInBuf[pInBufIndex++] != DataType.DT_long_unsigned16.getValue()) return DlmsResult.Failure;
                            meterDataOut.wANModuleMethodOut.networkParameters.Information_Update_Counter = (short) (pInBuf[pInBufIndex++] << 8);
                            meterDataOut.wANModuleMethodOut.networkParameters.Information_Update_Counter = (short) (meterDataOut.wANModuleMethodOut.networkParameters.Information_Update_Counter | (pInBuf[pInBufIndex++] & 0xFF));
                            if (pInBuf[pInBufIndex++] != DataType.DT_enum.getValue()) return DlmsResult.Failure;
                            meterDataOut.wANModuleMethodOut.networkParameters.Wan_Antenna_Type = WANAntennaType.forValue(pInBuf[pInBufIndex++]);
                            if (pInBuf[pInBufIndex++] == DataEnums.DataType.DT_double_long_unsigned32.getValue()) {
                                meterDataOut.wANModuleMethodOut.networkParameters.Module_Status_Bitmask = Extension.ToInt64(Extension.SubArray(pInBuf, pInBufIndex, 4));
                                pInBufIndex += 4;
                            }
                            if (pInBuf[pInBufIndex++] != DataType.DT_unsigned8.getValue()) return DlmsResult.Failure;
                            meterDataOut.wANModuleMethodOut.networkParameters.Network_Quality_Index = pInBuf[pInBufIndex++];
                            if (pInBuf[pInBufIndex++] != DataType.DT_enum.getValue()) return DlmsResult.Failure;
                            meterDataOut.wANModuleMethodOut.networkParameters.IP_Type = WANIPType.forValue(pInBuf[pInBufIndex++]);
                            if (pInBuf[pInBufIndex++] != DataType.DT_enum.getValue()) return DlmsResult.Failure;
                            meterDataOut.wANModuleMethodOut.networkParameters.Network_Type = WANNetworkType.forValue(pInBuf[pInBufIndex++]);
                            if (pInBuf[pInBufIndex++] != DataType.DT_long_unsigned16.getValue()) return DlmsResult.Failure;
                            meterDataOut.wANModuleMethodOut.networkParameters.BTS_Location_ID = (short) (pInBuf[pInBufIndex++] << 8);
                            meterDataOut.wANModuleMethodOut.networkParameters.BTS_Location_ID = (short) (meterDataOut.wANModuleMethodOut.networkParameters.BTS_Location_ID | (pInBuf[pInBufIndex++] & 0xFF));
                            if (pInBuf[pInBufIndex++] != DataType.DT_double_long_unsigned32.getValue()) return DlmsResult.Failure;
                            meterDataOut.wANModuleMethodOut.networkParameters.BTS_Cell_ID = Extension.ToInt32(Extension.SubArray(pInBuf, pInBufIndex, 4));
                            pInBufIndex += 4;
                            if (pInBuf[pInBufIndex++] == DataType.DT_ascii_string.getValue()) {
                                RefObjectDLMS<byte[]> refpInBuf1 = new RefObjectDLMS<>(pInBuf);
                                RefObjectDLMS<Integer> refpInBufIndex1 = new RefObjectDLMS<>(pInBufIndex);
                                RefObjectDLMS<Integer> refpServer1 = new RefObjectDLMS<>(0);
                                int length = GetBERLength(refpInBuf1, refpInBufIndex1, refpServer1);
                                if (length < 0 || length > pInBuf.length - pInBufIndex) return DlmsResult.Failure;
                                meterDataOut.wANModuleMethodOut.networkParameters.Operator_Code = new byte[length];
                                System.arraycopy(pInBuf, pInBufIndex, meterDataOut.wANModuleMethodOut.networkParameters.Operator_Code, 0, length);
                                pInBufIndex += length;
                            }
                            function_result = DlmsResult.Success;
                        } else if (meterDataOut.wANModuleMethodOut.requestIdentifier == WANRequestIdentifier.SwitchWANAntenna.getValue() || meterDataOut.wANModuleMethodOut.requestIdentifier == WANRequestIdentifier.EndCommissioning.getValue()) {
                            function_result = DlmsResult.Success;
                        }
                        return function_result;
                    }
                    default:
                        return function_result;
                }
                pInBufIndex++;
                break;
            }
            case 16:
            case 5:
            case 8:
            	{
            		function_result = DlmsResult.Success;
            		break;
            	} 
        }
        return function_result;
    }

    private DlmsResult Process_AARE(DlmsIn dlmsIn, DlmsOut dlmsOut) {
        AssociationResult rslt = AssociationResult.Success;
        SourceDiag dgn = SourceDiag.success;
        AarqOut AarqOutXml = (AarqOut)dlmsOut;
        byte[] appContextName = {0x09, 0x06, 0x07, 0x60, (byte) 0x85, 0x74, 0x05, 0x08, 0x01}; //Application context name: LN 1, Sn 2
        byte[] Authentication = {0x07, 0x60, (byte) 0x85, 0x74, 0x05, 0x08, 0x02};
        byte IndLen = pInBuf[pInBufIndex++];
        int IndTot = pInBufIndex + IndLen;
        try {
            if (IndTot != pInBuf.length) return DlmsResult.Invalid_AARE;
            while (pInBufIndex < pInBuf.length) {
                switch (pInBuf[pInBufIndex++]) {
                    case (byte) 0x88:
                        pInBufIndex += 3;
                        break;
                    case (byte) 0xA1:
                        if (!Arrays.equals(Extension.SubArray(pInBuf, pInBufIndex, 9), appContextName))return DlmsResult.Invalid_Application_Context;
                        pInBufIndex += 9;
                        if (pInBuf[pInBufIndex++] != (byte) pUserSettings.getAppContxt().getValue())return DlmsResult.Invalid_Application_Context;
                        break;
                    case (byte) 0xA2:
                        pInBufIndex += 3;
                        rslt = AssociationResult.forValue(pInBuf[pInBufIndex++]);
                        break;
                    case (byte) 0xA3:
                        pInBufIndex += 5;
                        dgn = SourceDiag.forValue(pInBuf[pInBufIndex++]);
                        break;
                    case (byte) 0xA4:
                        pInBufIndex += 3;
                        pServerSystemTitle = Extension.SubArray(pInBuf, pInBufIndex, 8);
                        AarqOutXml.ServerSystemTitle = pServerSystemTitle;
                        pInBufIndex += 8;
                        break;
                    case (byte) 0x89: {
                        byte len = pInBuf[pInBufIndex++];
                        byte[] TagArray = Extension.SubArray(pInBuf, pInBufIndex, len - 1);
                        if(!Arrays.equals(TagArray, Extension.SubArray(Authentication,1 ,Authentication.length-1)))
                            return DlmsResult.Invalid_Auth_Mechanism_Name;
                        pInBufIndex += len - 1;
                        if (pInBuf[pInBufIndex++] != (byte) pUserSettings.getAuthMechId().getValue())
                            return DlmsResult.Invalid_Auth_Mechanism_Name;
                        break;
                    }
                    case (byte) 0xAA: {
                        // Server-to-client challenge
                        pInBufIndex += 2;
                        byte challengeLen = pInBuf[pInBufIndex++];
                        AarqOutXml.Challenge_S_to_C = new byte[challengeLen];
                        System.arraycopy(pInBuf, pInBufIndex, AarqOutXml.Challenge_S_to_C, 0, challengeLen);
                        pInBufIndex += challengeLen;
                        break;
                    }
                    case (byte) 0xBE:
                        byte RespApduLen = pInBuf[pInBufIndex++];
                        byte AppTag = pInBuf[pInBufIndex++];
                        byte tagLen = pInBuf[pInBufIndex++];
                        byte[] ActRespApduTag = Extension.SubArray(pInBuf, pInBufIndex, tagLen);
                        pInBufIndex += tagLen;
                        if(pUserSettings.getAppContxt() == AppContxt.LN_ciphering) {
                            RefObjectDLMS<byte[]> refAPDU = new RefObjectDLMS<byte[]>(null);
                             RefObjectDLMS<byte[]> refOutTaggedApdu = new RefObjectDLMS<byte[]>(null);
                            DlmsResult result = this.UncipherApdu(pServerSystemTitle, ActRespApduTag, pDedicatedKey,
                                    pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), refAPDU,
                                    refOutTaggedApdu);
                            if (result != DlmsResult.Success) return result;
                            ActRespApduTag = refAPDU.argValue;
                        }
                        switch (ActRespApduTag[0]) {
                            case 0x08: {
                                pServerConfBlock = 0;
                                RefObjectDLMS<byte[]> refPsrv = new RefObjectDLMS<byte[]>(Extension.SubArray(ActRespApduTag, 7, 3));
                                refPsrv.argValue = Arrays.copyOf(refPsrv.argValue, 4);
                                pServerConfBlock = ConvertSignUnSignBit.toInt32(refPsrv.argValue, 0);
                                pNegoMaxApduSizeSend = Extension.ToInt16(Extension.SubArray(ActRespApduTag, 10, 2));
                                break;
                            }
                            case 0x0E:
                                return GetConfirmedServiceError(ActRespApduTag);
                            default:
                                return DlmsResult.Failure;
                        }
                        break;
                }
            }
        }
        catch(RuntimeException ex){
            Timber.e("Sender -> Process_AARE, Error Message " + String.format("%1$s | %2$s | %3$s", "Process_AARE", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
            return DlmsResult.Failure;
        }
        return GetAssociationResult(dgn, rslt);
    }
	
}
