package com.telrarex.liberty.online.commsLibrary.protocol.dlms;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

public class Cosem {
    private int pInBufIndex;
    private int pOutHdrBufIndex;
    private int pOutBufWriteIndex;
    private int pSetBlockNo;
    private byte[] pInBuf;
    private byte[] pOutBuf;
    private byte[] pOutHdrBuf;
    private byte[] pOutApduBuf;
    private UserSettings pUserSettings;
    private ApduType pCipheredApduType;
    private byte[] pDedicatedKey;

    private DlmsResult FillOutApduBuffer(AssociationState association_state, DataEnums.CosemRequestType pRequestType,
                                         byte[] system_title, byte sec) {
        DlmsResult result = DlmsResult.unknown_result;
        //copy header and body into the apdu buffer
        pOutApduBuf = new byte[pOutBufWriteIndex + pOutHdrBufIndex];
        System.arraycopy(pOutHdrBuf, 0, pOutApduBuf, 0, pOutHdrBufIndex);
        System.arraycopy(pOutBuf, 0, pOutApduBuf, pOutHdrBufIndex, pOutBufWriteIndex);
        if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering) {
            RefObjectDLMS<byte[]> new_apdu = new RefObjectDLMS<>(null);
            CipherApdu(association_state, pRequestType, pCipheredApduType, system_title, sec, pOutApduBuf,
                    pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), new_apdu);
            throw new NullPointerException();
        }
        return result;
    }

    private int GetApduSize(int apdu_length, DataEnums.AppContxt pAppContxt, ApduType pCipheredApduType,
                            int block_num, byte sec) {
        int header_length = 0;
        int apdu_size;
        apdu_size = 3 + apdu_length + block_num;
        if (pAppContxt == DataEnums.AppContxt.LN_no_ciphering) {
            return apdu_size;
        }
        switch (pCipheredApduType) {
            case General_Ciphering:
                header_length = 31;
                break;
            case General_Ded_Ciphering:
            case General_Glo_Ciphering:
                header_length = 10;
                break;
            case Service_Specific_Ded_Ciphering:
            case Service_Specific_Glo_Ciphering:
                header_length = 1;
                break;
            default:
                break;
        }
        boolean isunicastEncrKEy = (((sec >> 4) & 1) == 1);
        if (isunicastEncrKEy) {
            header_length += (5 + 12);
        } else {
            header_length += 5;
        }
        apdu_size += header_length + GetBERLengthByteCount(
                isunicastEncrKEy ? (3 + apdu_length + block_num) + 12 + 5
                        : (3 + apdu_length + block_num) + 5);
        return apdu_size;
    }

    private DlmsResult GetAssociationResult(DataEnums.SourceDiag source_diag,
                                            DataEnums.AssociationResult association_result) {
        if ((source_diag == DataEnums.SourceDiag.authentication_required
                || source_diag == DataEnums.SourceDiag.success)
                && association_result == DataEnums.AssociationResult.Success) {
            return DlmsResult.Success;
        }
        switch (source_diag) {
            case no_reason_given:
                return DlmsResult.no_reason_given;
            case application_context_name_not_supported:
                return DlmsResult.application_context_name_not_supported;
            case calling_AP_title_not_recognized:
                return DlmsResult.calling_AP_title_not_recognized;
            case calling_AP_invocation_identifier_not_recognized:
                return DlmsResult.calling_AP_invocation_identifier_not_recognized;
            case calling_AE_qualifier_not_recognized:
                return DlmsResult.calling_AE_qualifier_not_recognized;
            case calling_AE_invocation_identifier_not_recognized:
                return DlmsResult.calling_AE_invocation_identifier_not_recognized;
            case called_AP_title_not_recognized:
                return DlmsResult.called_AP_title_not_recognized;
            case called_AP_invocation_identifier_not_recognized:
                return DlmsResult.called_AP_invocation_identifier_not_recognized;
            case called_AE_qualifier_not_recognized:
                return DlmsResult.called_AE_qualifier_not_recognized;
            case called_AE_invocation_identifier_not_recognized:
                return DlmsResult.called_AE_invocation_identifier_not_recognized;
            case authentication_mechanism_name_not_recognised:
                return DlmsResult.authentication_mechanism_name_not_recognised;
            case authentication_mechanism_name_required:
                return DlmsResult.authentication_mechanism_name_required;
            case authentication_failure:
                return DlmsResult.authentication_failure;
            default:
                switch (association_result) {
                    case rejectedPermanent:
                        return DlmsResult.rejectedPermanent;
                    case rejectedTransient:
                        return DlmsResult.rejectedTransient;
                    default:
                        return DlmsResult.Failure;
                }
        }
    }

    private int GetBERLength(RefObjectDLMS<byte[]> pInBuf, RefObjectDLMS<Integer> pInBufIndex,
                             RefObjectDLMS<Integer> pInBufLen) {
        int Length = pInBuf.argValue[pInBufIndex.argValue++] & 0xFF;
        pInBufLen.argValue = 1;
        byte no_of_bytes = 0;
        if (Length == 0x81) {
            Length = pInBuf.argValue[pInBufIndex.argValue++] & 0xFF;
            pInBufLen.argValue++;
        } else if (Length == 0x82) {
            no_of_bytes = 2;
            Length = Extension.ToInt32(Extension.SubArray(pInBuf.argValue, pInBufIndex.argValue, 2));
        } else if (Length == 0x83) {
            no_of_bytes = 3;
            Length = Extension.ToInt32(Extension.SubArray(pInBuf.argValue, pInBufIndex.argValue, 3));
        } else if (Length == 0x84) {
            no_of_bytes = 4;
            Length = Extension.ToInt32(Extension.SubArray(pInBuf.argValue, pInBufIndex.argValue, 4));
        }
        if (no_of_bytes != 0) {
            pInBufIndex.argValue += no_of_bytes;
            pInBufLen.argValue += no_of_bytes;
        }
        return Length;
    }

    private int GetBERLengthByteCount(int len) {
        int no_byte_cnt;
        if (len < 128) {
            no_byte_cnt = 1;
        } else if (len < 256) {
            no_byte_cnt = 2;
        } else if (len < 65536) {
            no_byte_cnt = 3;
        } else if (len < 16777216) {
            no_byte_cnt = 4;
        } else {
            no_byte_cnt = 5;
        }
        return no_byte_cnt;
    }

    private void GetCipheringResponseHeaderAttribites(ApduType ciphering_tag,
                                                      byte[] pInBuf, RefObjectDLMS<Integer> pInBufIndex,
                                                      RefObjectDLMS<byte[]> HeaderAttributes) {
        int SysTitleLength;
        HeaderAttributes.argValue = null;
        switch (ciphering_tag) {
            case General_Glo_Ciphering:
            case General_Ded_Ciphering:
                if (pInBufIndex.argValue < 0 || pInBufIndex.argValue >= pInBuf.length) {
                    return;
                }
                SysTitleLength = pInBuf[pInBufIndex.argValue] & 0xFF;
                if (SysTitleLength > pInBuf.length - (pInBufIndex.argValue + 1)) {
                    return;
                }
                pInBufIndex.argValue++;

                HeaderAttributes.argValue = new byte[SysTitleLength];
                System.arraycopy(pInBuf, pInBufIndex.argValue, HeaderAttributes.argValue, 0, SysTitleLength);
                pInBufIndex.argValue += SysTitleLength;
                break;
        }
    }

    private DlmsResult GetConfirmedServiceError(byte[] pInBuf) {
        DataEnums.ServiceError service_error = DataEnums.ServiceError.forValue(pInBuf[1]);
        byte errorCode = pInBuf[2];
        switch (service_error) {
            case application_reference:
                return applicationReferenceErrorCode(errorCode);
            case hardware_resource:
                return hardwareResourceErrorCode(errorCode);
            case vde_state_error:
                return vdeStateErrorCode(errorCode);
            case service:
                return serviceErrorCode(errorCode);
            case definition:
                return definitionErrorCode(errorCode);
            case access:
                return accessErrorCode(errorCode);
            case initiate:
                return initiateErrorCode(errorCode);
            case load_data_set:
                return loadDataSetErrorCode(errorCode);
            case change_scope:
                return changeScopeErrorCode(errorCode);
            case task:
                return taskErrorCode(errorCode);
            case other:
                return otherErrorCode(errorCode);
            default:
                return DlmsResult.Failure;
        }
    }

    private int GetDataTypeLength(DataEnums.DataType type) {
        int length = 0;
        switch (type) {
            case DT_array:
            case DT_structure: {
                // the element count is consumed from the input buffer
                RefObjectDLMS<byte[]> in_buf = new RefObjectDLMS<byte[]>(this.pInBuf);
                RefObjectDLMS<Integer> in_buf_index = new RefObjectDLMS<Integer>(this.pInBufIndex);
                length = GetBERLength(in_buf, in_buf_index, new RefObjectDLMS<Integer>(null));
                this.pInBufIndex = in_buf_index.argValue;
                this.pInBuf = in_buf.argValue;
                break;
            }
            case DT_unsigned8:
            case DT_integer8:
            case DT_boolean:
            case DT_enum:
            case DT_bcd:

                length = 1;
                break;
            case DT_long16:
            case DT_long_unsigned16:
                length = 2;
                break;
            case DT_real32:
            case DT_double_long_unsigned32:
            case DT_floating_point32:
            case DT_double_long32:
                length = 4;
                break;
            case DT_real64:
            case DT_long64:
            case DT_unsigned_long64:
                length = 8;
                break;
            case DT_utf8_string:
            case DT_octet_string:
            case DT_ascii_string:
                length = GetBERLength(new RefObjectDLMS<byte[]>(this.pInBuf), new RefObjectDLMS<Integer>(this.pInBufIndex), new RefObjectDLMS<Integer>(null));
                break;

            case DT_bit_string:
                int Length = GetBERLength(new RefObjectDLMS<byte[]>(pInBuf), new RefObjectDLMS<Integer>(pInBufIndex), new RefObjectDLMS<Integer>(null));
                length = (byte) (Length / 8);
                if (Length % 8 != 0) length++;
                break;
        }
        return length;
    }

    private DataEnums.ResponseType GetResponseType(byte tag) {
        switch (tag) {
            case (byte) 199:
                byte Resptype = pInBuf[pInBufIndex++];
                switch (Resptype) {
                    case 1:
                        return DataEnums.ResponseType.Act_normal;
                    default:
                        return DataEnums.ResponseType.Unknown;
                }
            case (byte) 196:
                Resptype = pInBuf[pInBufIndex++];
                switch (Resptype) {
                    case 1:
                        return DataEnums.ResponseType.Get_normal;
                    case (byte) 2:
                        return DataEnums.ResponseType.Get_with_block;
                    default:
                        return DataEnums.ResponseType.Unknown;
                }
            case (byte) 12:
                return DataEnums.ResponseType.Read;
            case (byte) 13:
                return DataEnums.ResponseType.Write;
            case (byte) 197:
                Resptype = pInBuf[pInBufIndex++];
                switch (Resptype) {
                    case 1:
                        return DataEnums.ResponseType.Set_normal;
                    case 2:
                        return DataEnums.ResponseType.Set_with_block;
                    case (byte) 3:
                        return DataEnums.ResponseType.Set_with_last_block;
                    default:
                        return DataEnums.ResponseType.Unknown;
                }
            case (byte) 15:
                return DataEnums.ResponseType.Data_Notification;
            case (byte) 99:
                return DataEnums.ResponseType.RLRE;
            default:
                return DataEnums.ResponseType.Unknown;
        }
    }

    private int GetValueLength_ArrayStructure(int initial_value_length, int start_index) {
        int val_length = initial_value_length + 1;
        int sub_start_idx = start_index;
        int byte_len;
        int length = this.pInBuf[sub_start_idx++];

        for (int i = 0; i < length; i++) {
            byte_len = Calculate_NumBytes(sub_start_idx);
            sub_start_idx += byte_len;
            val_length += byte_len;
        }
        return val_length;
    }

    private void Initialize() {
        ResetInBuf();
        ResetInBlockBuf();
        ResetOutBuf();
        ResetOutBlockBuf();
        pSetBlockNo = 0;
    }

    private DlmsResult InterpretResponseHeader(byte[] apdu, RefObjectDLMS<Integer> idx, byte[] invokeID, byte[] myInvokeID, byte[] shortInvokeID,
                                               RefObjectDLMS<byte[]> curInvokeID, RefObjectDLMS<byte[]> HeaderText, RefObjectDLMS<DataEnums.CosemApduTag> ciphering_tag, RefObjectDLMS<Boolean> isCiphered) {

        ciphering_tag.argValue = DataEnums.CosemApduTag.forValue(apdu[idx.argValue++]);
        isCiphered.argValue = false;
        HeaderText.argValue = invokeID;
        curInvokeID.argValue = shortInvokeID;

        switch (ciphering_tag.argValue) {

            case General_Block_Transfer:
                return DlmsResult.Success;

            case AARE_Apdu:
            case RLRE_Apdu:
            case InitiateResponse:
            case ConfirmedServiceError:
            case GetResponse:
            case SetResponse:
            case ActionResponse:
            case DataNotification:
                return DlmsResult.Success;

            case SS_Ded_InitiateResponse:
            case SS_Glo_InitiateResponse:
            case SS_Glo_ConfirmedServiceError:
            case SS_Glo_GetResponse:
            case SS_Glo_SetResponse:
            case SS_Glo_ActionResponse:
                isCiphered.argValue = true;
                curInvokeID.argValue = shortInvokeID;
                break;

            case SS_Ded_ConfirmedServiceError:
            case SS_Ded_GetResponse:
            case SS_Ded_SetResponse:
            case SS_Ded_ActionResponse:
                isCiphered.argValue = true;
                curInvokeID.argValue = myInvokeID;
                break;

            case General_Glo_Ciphering:
                isCiphered.argValue = true;
                GetCipheringResponseHeaderAttribites(ApduType.General_Glo_Ciphering, apdu, idx, HeaderText);
                if (HeaderText.argValue == null) {
                    return DlmsResult.Failure;
                }
                break;

            case General_Ded_Ciphering:
                isCiphered.argValue = true;
                curInvokeID.argValue = myInvokeID;
                GetCipheringResponseHeaderAttribites(ApduType.General_Ded_Ciphering, apdu, idx, HeaderText);
                if (HeaderText.argValue == null) {
                    return DlmsResult.Failure;
                }
                break;

            default:
                return DlmsResult.Invalid_Ciphering_Response_Tag;
        }
        return DlmsResult.Success;
    }

    private DlmsResult LoadAARQInformation(DlmsIn param, AssociationState association_state) {
        byte[] output;
        AarqIn input = (AarqIn) param;
        byte[] AppContext = new byte[]{(byte) 0xA1, (byte) 0x09, (byte) 0x06,   //application context
                (byte) 0x07, (byte) 0x60, (byte) 0x85, (byte) 0x74, (byte) 0x05,
                (byte) 0x08, (byte) 0x01};        //application context
        byte[] CallingAP = new byte[]{(byte) 0xA6, (byte) 0x0A, (byte) 0x04,   //calling AP title
                (byte) 0x08};      //calling AP title
        byte[] SenderACSERequirements = new byte[]{(byte) 0x8A, (byte) 0x02,   //sender ACSE requirements
                (byte) 0x07, (byte) 0x80};    //sender ACSE requirements
        byte[] MechanismName = new byte[]{(byte) 0x8B, (byte) 0x07,   //mechanism name
                (byte) 0x60, (byte) 0x85, (byte) 0x74, (byte) 0x05, (byte) 0x08, (byte) 0x02};       //mechanism name

        byte[] pInitiateRequest = new byte[]{
                0, 0, 6, 0x5F, 0x1F, 4, 0
        };

        ResetOutBuf();
        ResetOutBlockBuf();
        ResetInBuf();
        ResetInBlockBuf();
        output = pOutBuf;
        output[pOutBufWriteIndex++] = (byte) 0x60;    //aarq tag
        pOutBufWriteIndex++;//placeholder for length

        output[pOutBufWriteIndex++] = (byte) 0x80;
        output[pOutBufWriteIndex++] = (byte) 2;
        output[pOutBufWriteIndex++] = (byte) 2;
        output[pOutBufWriteIndex++] = (byte) 0x84;
        System.arraycopy(AppContext, 0, output, pOutBufWriteIndex, AppContext.length);
        pOutBufWriteIndex += AppContext.length;
        pOutBuf[pOutBufWriteIndex++] = (byte) pUserSettings.getAppContxt().getValue();

        //copy calling AP
        System.arraycopy(CallingAP, 0, output, pOutBufWriteIndex, CallingAP.length);
        pOutBufWriteIndex += CallingAP.length;

        System.arraycopy(input.ClientSystemTitle, 0, output, pOutBufWriteIndex, input.ClientSystemTitle.length);
        pOutBufWriteIndex += input.ClientSystemTitle.length;

        if (pUserSettings.getAuthMechId() != DataEnums.AuthMechId.Lowest_Level)
        //Check if authentication needs to set
        {
            //copy SenderACSERequirements
            System.arraycopy(SenderACSERequirements, 0, output, pOutBufWriteIndex, SenderACSERequirements.length);
            pOutBufWriteIndex += SenderACSERequirements.length;

            //copy MechanismName
            System.arraycopy(MechanismName, 0, output, pOutBufWriteIndex, MechanismName.length);
            pOutBufWriteIndex += MechanismName.length;

            pOutBuf[pOutBufWriteIndex++] = (byte) pUserSettings.getAuthMechId().getValue();

            byte[] strTempp = null;

            if (pUserSettings.getAuthMechId() == DataEnums.AuthMechId.Low_Level) {
                strTempp = new byte[pUserSettings.getPassword().length];
                System.arraycopy(pUserSettings.getPassword(), 0, strTempp, 0, pUserSettings.getPassword().length);
            } else {
                strTempp = new byte[input.Challenge_C_to_S.length];
                System.arraycopy(input.Challenge_C_to_S, 0, strTempp, 0, input.Challenge_C_to_S.length);
            }
            output[pOutBufWriteIndex++] = (byte) 0xAC;      //calling authentication information
            output[pOutBufWriteIndex++] = (byte) (strTempp.length + 2);//user information tag length

            output[pOutBufWriteIndex++] = (byte) 0x80;
            output[pOutBufWriteIndex++] = (byte) (strTempp.length);

            System.arraycopy(strTempp, 0, output, pOutBufWriteIndex, strTempp.length);
            pOutBufWriteIndex += strTempp.length;
        }

        //make initiate request
        byte[] ipInitKey = null;
        if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering) {
            byte[] CipherInitKey = new byte[]{(byte) 0x01, (byte) 0x01, (byte) ((byte) 0x01 << 4)};
            pDedicatedKey = SecurityHelper.GetRandomBytes(16);
            ipInitKey = CommonUserFun.ConcatByteArray(CipherInitKey, pDedicatedKey);

        } else {
            ipInitKey = new byte[]{(byte) 0x01, (byte) 0x00};
        }
        pInitiateRequest = CommonUserFun.ConcatByteArray(ipInitKey, pInitiateRequest);


        int endindex = pInitiateRequest.length;
        RefObjectDLMS<byte[]> tmp = new RefObjectDLMS<byte[]>(pInitiateRequest);
        tmp.argValue = Arrays.copyOf(tmp.argValue, pInitiateRequest.length + 3 + 2);
        pInitiateRequest = tmp.argValue;

        pInitiateRequest[endindex] = (byte) (pUserSettings.getConformanceBlock() & 0xFF); //load client proposed conformance bits
        endindex++;
        pInitiateRequest[endindex] = (byte) ((pUserSettings.getConformanceBlock() >> 8) & 0xFF); //load client proposed conformance bits
        endindex++;
        pInitiateRequest[endindex] = (byte) ((pUserSettings.getConformanceBlock() >> 16) & 0xFF); //load client proposed conformance bits
        endindex++;

        byte[] bit = Extension.ToBytes(input.MaxApduSizeRecv);
        System.arraycopy(bit, 0, pInitiateRequest, endindex, 2);

        //Ciphered the apdu
        if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering) {
            RefObjectDLMS<byte[]> cipher_initiate_request = new RefObjectDLMS<>(null);
            CipherApdu(association_state, DataEnums.CosemRequestType.Aarq, pCipheredApduType,
                    input.ClientSystemTitle, input.SecurityControl, pInitiateRequest,
                    pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), cipher_initiate_request);

            throw new NullPointerException();

        }
        pOutBuf[pOutBufWriteIndex++] = (byte) 0xBE;
        pOutBuf[pOutBufWriteIndex++] = (byte) (pInitiateRequest.length + 2);
        pOutBuf[pOutBufWriteIndex++] = (byte) 0x04;
        pOutBuf[pOutBufWriteIndex++] = (byte) (pInitiateRequest.length);
        System.arraycopy(pInitiateRequest, 0, output, pOutBufWriteIndex, pInitiateRequest.length);
        pOutBufWriteIndex += pInitiateRequest.length;

        output[1] = (byte) (pOutBufWriteIndex - 2); //set actual length

        //copy actual apdu
        RefObjectDLMS<byte[]> out_apdu = new RefObjectDLMS<byte[]>(pOutApduBuf);
        out_apdu.argValue = Arrays.copyOf(out_apdu.argValue, pOutHdrBufIndex + pOutBufWriteIndex);
        pOutApduBuf = out_apdu.argValue;

        System.arraycopy(this.pOutHdrBuf, 0, pOutApduBuf, 0, pOutHdrBufIndex);
        System.arraycopy(output, 0, pOutApduBuf, pOutHdrBufIndex, pOutBufWriteIndex);
        Timber.v("Command -> LoadAARQInformation result " + DlmsResult.Success.toString());
        return DlmsResult.Success;
    }

}
