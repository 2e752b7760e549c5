package com.telrarex.liberty.online.commsLibrary.protocol.dlms;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

public class Cosem {
    private UserSettings pUserSettings;
    //Data buffers

    //Output buffers
    private byte[] pOutHdrBuf, pOutBuf, pOutBlockBuf;
    private int pOutHdrBufIndex, pOutBufWriteIndex, pOutBlockBufReadIndex;
    /**
     * ReadInformation reads from this buffer starting at pOutApduBufReadIndex.
     */
    private byte[] pOutApduBuf;
    //Used to indicate where the next data must be read from
    private int pOutApduBufReadIndex;
    //Input buffers
    private byte[] pInBuf, pInBlockBuf, pInApduBuf;
    private int pInBufIndex, pInBlockBufIndex, pInApduBufIndex;
    public final void CopyToInBuf(byte[] data, int offset, int length)
    {
        // Appends at pInApduBufIndex with no bounds check. The buffer must already have room for
        // length more bytes, or arraycopy throws.
        System.arraycopy(data, offset, pInApduBuf, pInApduBufIndex, length);
        pInApduBufIndex += length;
    }
    /**
     * Zeroes both input buffers and then replaces them with zero-length arrays. setInBufSize must
     * be called again before CopyToInBuf, or the copy runs past the end.
     */
    public final void ResetInBuf()
    {
        pInBufIndex = 0;
        Arrays.fill(pInBuf,0,pInBuf.length,(byte)0);
        RefObjectDLMS<byte[]>pInBuf=new RefObjectDLMS<byte[]>(this.pInBuf);
        pInBuf.argValue=Arrays.copyOf(pInBuf.argValue,0);
        this.pInBuf=pInBuf.argValue;
        pInApduBufIndex = 0;
        Arrays.fill(pInApduBuf,0,pInApduBuf.length,(byte)0);
        RefObjectDLMS<byte[]> pInApduBuf=new RefObjectDLMS<byte[]>(this.pInApduBuf);
        pInApduBuf.argValue=Arrays.copyOf(pInApduBuf.argValue,0);
        this.pInApduBuf=pInApduBuf.argValue;
    }
    private byte[] pServerSystemTitle;
    private byte[] pDedicatedKey;
    //Transmit related variables
    private boolean pIsWrapperEnabled;
    private boolean pIsTcpConnection;
    /**
     * Grows the buffer by size bytes rather than setting its length, and keeps the existing
     * contents. For example, a 10-byte buffer with size 20 becomes 30 bytes.
     */
    private void SetInBufSize(int size) {
        pInApduBuf = Arrays.copyOf(pInApduBuf,(pInApduBuf.length + size));
    }

    public final void setInBufSize(int size) {
        SetInBufSize(size);
    }

    /**
     * This is the capacity of the input APDU buffer, not the number of bytes received.
     */
    public final int getInBufSize() {
        return pInApduBuf.length;
    }

    public final int getOutAPDUSize() {
        return pOutApduBuf.length;
    }

    /**
     * Parses the response header and, when the APDU is ciphered, decrypts it. aPduUnciphered is
     * set to an empty array first, so on any early failure it is empty, never the caller's value.
     */
    private DlmsResult UncipherApdu(byte[] serverSystemTitle, byte[] apduBuf,
                                            byte[] dedicatedKey, byte[] encryptionKey, byte[] authenticationKey,
                                            RefObjectDLMS<byte[]> aPduUnciphered, RefObjectDLMS<DataEnums.CosemApduTag> cosemApduTag) {
        DlmsResult result = DlmsResult.unknown_result;
        aPduUnciphered.argValue = new byte[0];
        RefObjectDLMS<Integer> index=new RefObjectDLMS<Integer>( 0);
        RefObjectDLMS<byte[]> key=new RefObjectDLMS<byte[]>( null);
        RefObjectDLMS<byte[]> systemTitle=new RefObjectDLMS<byte[]>( null);
        RefObjectDLMS<Boolean> isChipered=new RefObjectDLMS<Boolean>(null);
        result = InterpretResponseHeader(apduBuf, index, serverSystemTitle, dedicatedKey, encryptionKey, key, systemTitle, cosemApduTag, isChipered);
        int localIndex=index.argValue;
        if (result != DlmsResult.Success) {
            return result;
        }
        // A plain APDU is passed through as the whole buffer, and the caller then reads it from
        // its own index.
        if (!isChipered.argValue) {
            aPduUnciphered.argValue = apduBuf;
            return result;
        }
        RefObjectDLMS<byte[]> aPduBuffer=new RefObjectDLMS<byte[]>(apduBuf);
        RefObjectDLMS<Integer> indexPduBuffer=new RefObjectDLMS<Integer>(localIndex);
        RefObjectDLMS<Integer> length=new RefObjectDLMS<Integer>(0);
        // GetBERLength can replace the buffer and advances the index past the length field, so
        // both are copied back before reading on.
        int aPduLength = GetBERLength(aPduBuffer, indexPduBuffer, length);
        localIndex = indexPduBuffer.argValue;
        apduBuf=aPduBuffer.argValue;
        byte securityControl = apduBuf[localIndex++];
        int invocationCounter = Extension.ToInt32(Extension.SubArray(apduBuf, localIndex, 4));
        localIndex += 4;
        // The BER length covers the security control byte and the 4-byte invocation counter as
        // well. For example, a length of 32 leaves 27 bytes of ciphertext.
        byte[] ciphertext = Extension.SubArray(apduBuf, localIndex, aPduLength - 5);//remove 1 for SC and 4 for IV from the total length

        RefObjectDLMS<AesGcmData> data=new RefObjectDLMS<AesGcmData>(null);
        RefObjectDLMS<Boolean>hasKey=new RefObjectDLMS<Boolean>(null);
        RefObjectDLMS<Boolean>allData=new RefObjectDLMS<Boolean>(null);
        result = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMDecryptionInput((byte)securityControl, systemTitle.argValue, invocationCounter, ciphertext, key.argValue, pUserSettings.getAuthKey(), data, hasKey, allData));
        result = DlmsExtension.ToDlmsResult(AesHelper.AesGcmDecrypt(data.argValue, 12));
        if (result != DlmsResult.Success) {
            return result;
        }

        // In this case the bytes after the counter are handed back as they are, instead of the
        // decrypted PlainData.
        if (allData.argValue && !hasKey.argValue) {
            aPduUnciphered.argValue = ciphertext;
        } else {
            aPduUnciphered.argValue = data.argValue.PlainData;
        }
        return result;
    }

    private DlmsResult Process_RLRE_response(DlmsIn data, DlmsOut out) {
        try {
            byte rlreBytesCount = pInBuf[pInBufIndex++]; //Length
            // The length byte counts itself, so length - 1 bytes are skipped to reach the result
            // byte. For example, a length of 3 skips 2 bytes. Reads past the end are caught below
            // and give Failure.
            pInBufIndex += rlreBytesCount - 1;
            DlmsResult result = DlmsResult.forValue(pInBuf[pInBufIndex++]);
            return result;
        } catch (RuntimeException e) {
            DlmsResult result = DlmsResult.Failure;
            Timber.e("Sender -> Process_RLRE_response, Error Message " + String.format("%1$s | %2$s | %3$s", "Cosem.Process_RLRE_response", e.getMessage(), CommonUserFun.GetStackTrackString(e)));
            return result;
        }
    }

    private DlmsResult Process_GetNormal_response(DlmsIn in, DlmsOut out) {
        DlmsResult result = DlmsResult.unknown_result;
        try {
            // The echoed invoke-id and priority byte must match the request exactly.
            if (pInBuf[pInBufIndex++] != in.InvokeIdPriority) {//Invoke id
                return DlmsResult.Invalid_InvokeId;
            }
            // Choice 1 carries a data-access-result byte, which is mapped straight to a
            // DlmsResult. Choice 0 carries data. Any other value returns unknown_result with the
            // index left on the choice byte.
            switch (pInBuf[pInBufIndex]) {
                case 1:
                    pInBufIndex++;
                    return DlmsResult.forValue(pInBuf[pInBufIndex++]);
                case 0:
                    pInBufIndex++;
                    result = ExtractGetData(in,out);
                    break;
            }
        } catch (RuntimeException e) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> Process_GetNormal_response, Error Message " + String.format("%1$s | %2$s | %3$s", "Cosem.process_GetNormal_response", e.getMessage(), CommonUserFun.GetStackTrackString(e)));
        }
        Timber.v("Process_GetNormal_response result  " + result.toString() );
        return result;
    }

    private DlmsResult Process_ActionNormal_response(DlmsIn in,DlmsOut out) {
        DlmsResult result = DlmsResult.unknown_result;
        try {
            if (pInBuf[pInBufIndex++] != in.InvokeIdPriority) {//Invoke id
                return DlmsResult.Invalid_InvokeId;
            }
            result = DlmsResult.forValue(pInBuf[pInBufIndex++]);
            if (result != DlmsResult.Success) {
                return result;
            }
            // When the flag is not 1, the index stays on that byte for ProcessActionResponseData
            // to read.
            boolean hasOptionalData = pInBuf[pInBufIndex] == 1;
            if (hasOptionalData) {
                ++pInBufIndex; //Skip the optional data flag.
            }
            result = ProcessActionResponseData(in, out);
        } catch (RuntimeException e) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> process_ActionNormal_response, Error Message " + String.format("%1$s | %2$s | %3$s", "Cosem.process_ActionNormal_response", e.getMessage(), CommonUserFun.GetStackTrackString(e)));
        }
        Timber.v("process_ActionNormal_response result  " + result.toString() );
        return result;
    }

    /**
     * Leaves a zero-length block buffer with the read index at 0.
     */
    private void ResetOutBlockBuf() {
        Arrays.fill(pOutBlockBuf, 0, pOutBlockBuf.length, (byte)0);
        RefObjectDLMS<byte[]> pOutBlockBuf=new RefObjectDLMS<byte[]>(this.pOutBlockBuf);
        pOutBlockBuf.argValue= Arrays.copyOf(pOutBlockBuf.argValue,0);
        this.pOutBlockBuf=pOutBlockBuf.argValue;
        pOutBlockBufReadIndex = 0;
    }

    /**
     * Leaves a zero-length block buffer with the index at 0.
     */
    private void ResetInBlockBuf() {
        pInBlockBufIndex = 0;
        Arrays.fill(pInBlockBuf, 0, pInBlockBuf.length, (byte) 0);
        RefObjectDLMS<byte[]>pInBlockBuf=new RefObjectDLMS<byte[]>(this.pInBlockBuf);
        pInBlockBuf.argValue=Arrays.copyOf(pInBlockBuf.argValue,0);
        this.pInBlockBuf = pInBlockBuf.argValue;
    }

    /**
     * Unlike the input and block resets, this keeps the buffer lengths and only zeroes the
     * contents and indices.
     */
    private void ResetOutBuf() {
        pOutHdrBufIndex = 0;
        Arrays.fill(pOutHdrBuf, 0, pOutHdrBuf.length, (byte) 0);
        pOutBufWriteIndex = 0;
        Arrays.fill(pOutBuf, 0, pOutBuf.length, (byte) 0);
        pOutApduBufReadIndex = 0;
        Arrays.fill(pOutApduBuf, 0, pOutApduBuf.length, (byte) 0);
    }

    /**
     * Rewinds so the same out APDU can be read out again, for example to resend it.
     */
    public final void ResetOutBufReadIndex() {
        pOutApduBufReadIndex = 0;
    }

    public final DlmsResult LoadRequestInformation(DataEnums.CosemRequestType type, DlmsIn in, AssociationState state) {
        DlmsResult result = DlmsResult.unknown_result;
        Timber.v("Command -> LoadRequestInformation input type " + type.toString());
        switch (type) {
            case Aarq:
                result = LoadAARQInformation(in, state);
                break;
            case Get:
                result = LoadGetRequestInformation(in);
                break;
            case Set:
                result = LoadSetRequestInformation(in);
                break;
            case Action:
                result = LoadActionRequestInformation(in);
                break;
            default:
                break;
        }
        // An AARQ fills its own output in LoadAARQInformation. Only the other request types are
        // framed into the out APDU buffer here, and only on success. An unlisted type returns
        // unknown_result.
        if (result == DlmsResult.Success && type != DataEnums.CosemRequestType.Aarq) {
            FillOutApduBuffer(state, type, in.ClientSystemTitle, in.SecurityControl);
        }
        Timber.v("Command -> LoadRequestInformation result " + result.toString());
        return result;
    }

    /**
     * Strips the link framing, unciphers the APDU into pInBuf and dispatches on the tag and
     * association state. Any RuntimeException is logged and gives Failure.
     */
    public final DlmsResult ProcessResponse(DataEnums.CosemRequestType type, AssociationState state, DlmsIn in,
                                            DlmsOut out, RefObjectDLMS<byte[]> buffer) {
        buffer.argValue = null;
        DlmsResult result;
        try {
            if (pIsTcpConnection && pIsWrapperEnabled) {
                pInApduBufIndex = 0;
            } else {
                //Check the LLC header
                if (pInApduBuf[0] != (byte) 0xE6 || pInApduBuf[1] != (byte) 0xE7 || pInApduBuf[2] != 0) {
                    return DlmsResult.bad_llc_header;
                }
                pInApduBufIndex = 3;
            }
            RefObjectDLMS<byte[]> aPduUnciphered = new RefObjectDLMS<byte[]>(pInBuf);
            RefObjectDLMS<DataEnums.CosemApduTag> cosemApduTag = new RefObjectDLMS<DataEnums.CosemApduTag>(null);
            // The LLC header (or nothing, on wrapped TCP) is cut off here, so pInApduBuf now
            // starts at the APDU and is shorter than before. A second ProcessResponse on the same
            // buffer would check the header against APDU bytes instead.
            pInApduBuf = Extension.SubArray(pInApduBuf, pInApduBufIndex, pInApduBuf.length - pInApduBufIndex);
            result = UncipherApdu(pServerSystemTitle, pInApduBuf, pDedicatedKey, pUserSettings.getEncryptionKey(),
                    pUserSettings.getAuthKey(), aPduUnciphered, cosemApduTag);
            // pInBuf becomes either the whole plain APDU or the deciphered plaintext. The input
            // buffer passed in at 240 is always replaced, because UncipherApdu clears it to an
            // empty array first.
            pInBuf = aPduUnciphered.argValue;
            // General block transfer is checked before the result, so it reports Not_Implemented
            // even when unciphering failed.
            if (cosemApduTag.argValue == DataEnums.CosemApduTag.General_Block_Transfer) {
                Timber.v("Inside ProcessResponse logic " + DlmsResult.Not_Implemented.toString());
                return DlmsResult.Not_Implemented;
            }
            if (result != DlmsResult.Success) {
                return result;
            }
            // Only the wrapped TCP path resets the read index here. In other modes pInBufIndex
            // keeps its current value.
            if (pIsTcpConnection && pIsWrapperEnabled) {
                pInBufIndex = 0;
            }
            byte tag = pInBuf[pInBufIndex++];
            // A confirmed service error is recognised in every association state, before the state
            // dispatch.
            if (tag == 0x0E) { //Confirmed service error
                return GetConfirmedServiceError(pInBuf);
            }
            switch (state) {
                // In the Connected state only action, AARE and RLRE responses are accepted. Any
                // other tag gives Invalid_Information.
                case Connected:
                    if (tag == (byte) 0xC7) { //Action response
                        // An action tag whose response type is not Act_normal leaves result as
                        // returned by UncipherApdu.
                        if (GetResponseType(tag) == DataEnums.ResponseType.Act_normal) {
                            result = Process_ActionNormal_response(in, out);
                        }
                    } else if (tag == 0x61) { //AARE
                        result = Process_AARE(in, out);
                    } else if (tag == 0x63) { //RLRE
                        result = Process_RLRE_response(in, out);
                    } else {
                        result = DlmsResult.Invalid_Information;
                    }
                    break;
                case Associated:
                    switch (GetResponseType(tag)) {
                        case Get_normal:
                            result = Process_GetNormal_response(in, out);
                            break;
                        case Get_with_block:
                        case Set_normal:
                        case Set_with_last_block:
                        case Set_with_block:
                        case Read:
                        case Write:
                        case RLRE:
                        case Data_Notification:
                            result = DlmsResult.Not_Implemented;
                            break;
                        case Act_normal:
                            result = Process_ActionNormal_response(in, out);
                            break;
                        default:
                            result = DlmsResult.Invalid_Response_Type;
                            break;
                    }
                    // A block is still pending, so the out APDU buffer is rebuilt for the next
                    // request. The caller then sends it and keeps receiving.
                    if (result == DlmsResult.waiting_block) {
                        FillOutApduBuffer(state, type, in.ClientSystemTitle, in.SecurityControl);
                        result = DlmsResult.waiting_block;
                    }
                    break;
                default:
                    result = DlmsResult.Invalid_Information;
                    break;
            }
        } catch (RuntimeException e) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> ProcessResponse, Error Message " + String.format("%1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e)));
        }
        Timber.v("ProcessResponse result  " + result.toString());
        return result;
    }

    /**
     * Copies at most what remains after the read index and returns the count, which is 0 once the
     * buffer is drained. For example, with a 100-byte APDU, read index 90 and size 64, it copies
     * 10 and returns 10. buff must have room for size bytes at offset.
     */
    public final int ReadInformation(RefObjectDLMS<byte[]> buff, int offset, int size) {
        if (size > (pOutApduBuf.length - pOutApduBufReadIndex)) {
            size = pOutApduBuf.length - pOutApduBufReadIndex;
        }
        System.arraycopy(pOutApduBuf, pOutApduBufReadIndex, buff.argValue, offset, size);
        pOutApduBufReadIndex += size;
        return size;
    }

    /**
     * Each error-code mapper turns a code it does not list into Failure.
     */
    private DlmsResult vdeStateErrorCode(byte error)
    {
        switch (DataEnums.err_vde_state.forValue(error))
        {
            case other:
                return DlmsResult.vde_state_other;
            case no_dlms_context:
                return DlmsResult.vde_state_no_dlms_context;
            case loading_data_set:
                return DlmsResult.vde_state_loading_data_set;
            case status_nochange:
                return DlmsResult.vde_state_status_nochange;
            case status_inoperable:
                return DlmsResult.vde_state_status_inoperable;
            default:
                return DlmsResult.Failure;
        }
    }

    private DlmsResult accessErrorCode(byte error) {
        switch (DataEnums.err_access.forValue(error)) {
            case other:
                return DlmsResult.access_other;
            case scope_of_access_violated:
                return DlmsResult.access_scope_of_access_violated;
            case object_access_violated:
                return DlmsResult.access_object_access_violated;
            case hardware_fault:
                return DlmsResult.access_hardware_fault;
            case object_unavailable:
                return DlmsResult.access_object_unavailable;
            default:
                return DlmsResult.Failure;
        }

    }

    private DlmsResult taskErrorCode(byte error) {
        switch (DataEnums.err_task.forValue(error)) {
            case other:
                return DlmsResult.task_other;
            case no_remote_control:
                return DlmsResult.task_no_remote_control;
            case ti_stopped:
                return DlmsResult.task_ti_stopped;
            case ti_running:
                return DlmsResult.task_ti_running;
            case ti_unusable:
                return DlmsResult.task_ti_unusable;
            default:
                return DlmsResult.Failure;
        }
    }

    private DlmsResult loadDataSetErrorCode(byte error) {
        switch (DataEnums.err_load_data_set.forValue(error)) {
            case other:
                return DlmsResult.load_data_set_other;
            case primitive_out_of_sequence:
                return DlmsResult.load_data_set_primitive_out_of_sequence;
            case not_loadable:
                return DlmsResult.load_data_set_not_loadable;
            case dataset_size_too_large:
                return DlmsResult.load_data_set_dataset_size_too_large;
            case not_awaited_segment:
                return DlmsResult.load_data_set_not_awaited_segment;
            case interpretation_failure:
                return DlmsResult.load_data_set_interpretation_failure;
            case storage_failure:
                return DlmsResult.load_data_set_storage_failure;
            case data_set_not_ready:
                return DlmsResult.load_data_set_data_set_not_ready;
            default:
                return DlmsResult.Failure;
        }
    }

    private DlmsResult definitionErrorCode(byte error) {
        switch (DataEnums.err_definition.forValue(error)) {
            case other:
                return DlmsResult.definition_other;
            case object_undefined:
                return DlmsResult.definition_object_undefined;
            case object_class_inconsistent:
                return DlmsResult.definition_object_class_inconsistent;
            case object_attribute_inconsistent:
                return DlmsResult.definition_object_attribute_inconsistent;
            default:
                return DlmsResult.Failure;
        }

    }

    private DlmsResult serviceErrorCode(byte error) {
        switch (DataEnums.err_service.forValue(error)) {
            case other:
                return DlmsResult.service_other;
            case pdu_size:
                return DlmsResult.service_pdu_size;
            case service_unsupported:
                return DlmsResult.service_unsupported;
            default:
                return DlmsResult.Failure;
        }
    }

    /**
     * Every change-scope code gives Failure, whatever the byte.
     */
    private DlmsResult changeScopeErrorCode(byte error) {
        return DlmsResult.Failure;
    }

    private DlmsResult initiateErrorCode(byte error) {
        switch (DataEnums.err_initiate.forValue(error)) {
            case other:
                return DlmsResult.initiate_other;
            case dlms_version_too_low:
                return DlmsResult.initiate_dlms_version_too_low;
            case incompatible_conformance:
                return DlmsResult.initiate_incompatible_conformance;
            case pdu_size_too_short:
                return DlmsResult.initiate_pdu_size_too_short;
            case refused_by_the_VDE_Handler:
                return DlmsResult.initiate_refused_by_the_VDE_Handler;
            default:
                return DlmsResult.Failure;
        }
    }

    private DlmsResult applicationReferenceErrorCode(byte error) {
        switch (DataEnums.err_application_reference.forValue(error)) {
            case other:
                return DlmsResult.app_ref_other;
            case time_elapsed:
                return DlmsResult.app_ref_time_elapsed;
            case application_unreachable:
                return DlmsResult.app_ref_unreachable;
            case application_reference_invalid:
                return DlmsResult.app_ref_invalid;
            case application_context_unsupported:
                return DlmsResult.app_ref_context_unsupported;
            case provider_communication_error:
                return DlmsResult.app_ref_provider_communication_error;
            case deciphering_error:
                return DlmsResult.app_ref_deciphering_error;
            default:
                return DlmsResult.Failure;
        }
    }

    private DlmsResult hardwareResourceErrorCode(byte error) {
        switch (DataEnums.err_hardware_resource.forValue(error)) {
            case other:
                return DlmsResult.hardware_other;
            case memory_unavailable:
                return DlmsResult.hardware_memory_unavailable;
            case processor_resource_unavailable:
                return DlmsResult.hardware_processor_resource_unavailable;
            case mass_storage_unavailable:
                return DlmsResult.hardware_mass_storage_unavailable;
            case other_resource_unavailable:
                return DlmsResult.hardware_other_resource_unavailable;
            default:
                return DlmsResult.Failure;
        }
    }

    /**
     * Every code in this group gives Failure, whatever the byte.
     */
    private DlmsResult otherErrorCode(byte error) {
        return DlmsResult.Failure;
    }

}
