package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ProfileIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

public class Cosem {

    private int pOutBlockBufReadIndex;
    private int pOutBufWriteIndex;
    private int pOutHdrBufIndex;
    private int pServerConfBlock;
    private int pSetBlockNo;
    private UserSettings pUserSettings;
    private ApduType pCipheredApduType;
    private byte[] pOutHdrBuf;
    private byte[] pOutBuf;
    private byte[] pOutBlockBuf;
    private short pNegoMaxApduSizeSend;

    /**
     * Store Information for Action Request
     */
    private DlmsResult LoadActionRequestInformation(DlmsIn inInfo)
    {
        // This overwrites whatever invoke id and priority the caller set; the get request does the
        // same.
        inInfo.InvokeIdPriority = (byte) 0x81;
        DlmsResult sts;
        boolean IsBlockNeeded = false;
        int BlockTransEn;

        //Reset out buffer and out block buffer
        ResetOutBuf();
        ResetOutBlockBuf();
        //Reset in buffer and in block buffer
        ResetInBuf();
        ResetInBlockBuf();

        //Load action request data from parameters
        sts = LoadSetActionRequestData(inInfo);
        // On failure nothing has been written to the header yet.
        if (sts != DlmsResult.Success)
        {
            Timber.v("Command -> LoadActionRequestInformation result " + sts.toString());
            return sts;
        }
        // Block mode starts only when the estimated APDU size is strictly greater than the
        // negotiated send maximum; equal still fits in one frame.
        if (GetApduSize(13, pUserSettings.getAppContxt(), pCipheredApduType, pOutBufWriteIndex, inInfo.SecurityControl) > pNegoMaxApduSizeSend)
        {
            IsBlockNeeded = true;
        }
        // Bit 2 of the server conformance value vetoes block transfer: with pServerConfBlock 0x04
        // this is 1 and the request stays single even when oversized; with 0x00 it is 0.
        BlockTransEn = ((pServerConfBlock >> 2) & 1);
        if (IsBlockNeeded && BlockTransEn != 1)
        {
            // Block numbering starts at 1 for the first block.
            pSetBlockNo = 1;
            //Block has to be transferred
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC3;
            pOutHdrBuf[pOutHdrBufIndex++] = 2;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.InvokeIdPriority;
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) (inInfo.class_id.getValue() >>> 8);
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) (inInfo.class_id.getValue() & 0xFF);
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.a;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.b;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.c;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.d;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.e;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.f;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.MethodId;
            // Last-block flag 0, since more blocks follow.
            pOutHdrBuf[pOutHdrBufIndex++] = 0;
            //Load block number
            System.arraycopy(Extension.ToBytes(pSetBlockNo), 0, pOutHdrBuf, pOutHdrBufIndex, 4);
            pOutHdrBufIndex = 4 + pOutHdrBufIndex;

            RefObjectDLMS<byte[]> hdrBufRef = new RefObjectDLMS<>(pOutHdrBuf);
            RefObjectDLMS<Integer> hdrIndexRef = new RefObjectDLMS<>(pOutHdrBufIndex);
            RefObjectDLMS<Integer> berLenRef = new RefObjectDLMS<>(0);
            // The length is encoded from pOutBufWriteIndex while it still holds the full parameter
            // length, so this must run before the split below resets that index.
            EncodeBERLength(hdrBufRef, hdrIndexRef, pOutBufWriteIndex, berLenRef);
        }
        else
        {
            // Action-request tag 0xC3 with type 1, a single request carrying the whole parameter.
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC3;
            pOutHdrBuf[pOutHdrBufIndex++] = 1;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.InvokeIdPriority;
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) (inInfo.class_id.getValue() >>> 8);
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) (inInfo.class_id.getValue() & 0xFF);
            //Load Logical name information
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.a;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.b;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.c;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.d;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.e;
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.f;
            //Load Method Id
            pOutHdrBuf[pOutHdrBufIndex++] = inInfo.MethodId;
        }
        //Is method parameter included
        if (pOutBufWriteIndex > 0)
        {
            pOutHdrBuf[pOutHdrBufIndex++] = 1;
        }
        else
        {
            pOutHdrBuf[pOutHdrBufIndex++] = 0;
        }
        //Block transfer needed
        if (IsBlockNeeded && BlockTransEn != 1)
        {
            //getting all input set data to block
            pOutBlockBuf = Arrays.copyOf(pOutBlockBuf, pOutBufWriteIndex);
            System.arraycopy(pOutBuf, 0, pOutBlockBuf, 0, pOutBufWriteIndex);
            pOutBufWriteIndex = 0;
            Arrays.fill(pOutBuf, 0, pOutBuf.length, (byte) 0);
            //Load first block into out buffer
            System.arraycopy(pOutBlockBuf, 0, pOutBuf, 0, pNegoMaxApduSizeSend - 23);
            pOutBufWriteIndex = pNegoMaxApduSizeSend - 23;
            pOutBlockBufReadIndex = pNegoMaxApduSizeSend - 23;
        }
        Timber.v("Command -> LoadActionRequestInformation result " + sts.toString());
        return sts;
    }

    /**
     * Depend on message type, Data is loaded from get request (normal mode)
     */
    private DlmsResult LoadGetRequestData(DlmsIn inInfo)
    {
        // Only profile objects with selective access write anything here; every other case leaves
        // pOutBuf empty, so the caller's flag becomes 0.
        switch (inInfo.class_id)
        {
            case Profile_class:
                // With class_id Profile_class, inInfo must be a ProfileIn, or this cast throws
                // ClassCastException.
                ProfileIn pfIn = (ProfileIn) inInfo;
                switch (pfIn.profileSelectivity.SelectivityType_2)
                {
                    case None:
                        break;
                    case RangeWise:
                        // Range selection is an access-selector byte and a structure of 4: the
                        // restricting object, the from bound, the to bound and the selected
                        // columns.
                        pOutBuf[pOutBufWriteIndex++] = (byte) pfIn.profileSelectivity.SelectivityType_2.getValue();
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 4;
                        // The restricting object is itself a structure of 4: class id, six-byte
                        // logical name, attribute index and data index.
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 4;
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.restrictingObject.classId.getValue() >>> 8);
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.restrictingObject.classId.getValue() & 0xFF);
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 6;
                        pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.restrictingObject.ObisCode.a;
                        pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.restrictingObject.ObisCode.b;
                        pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.restrictingObject.ObisCode.c;
                        pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.restrictingObject.ObisCode.d;
                        pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.restrictingObject.ObisCode.e;
                        pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.restrictingObject.ObisCode.f;
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_integer8.getValue();
                        pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.restrictingObject.AttrIndex;
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.restrictingObject.DataIndex >> 8);
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.restrictingObject.DataIndex & 255);
                        if (pfIn.profileSelectivity.rangeParams.rangeSelectiveAccess == DataEnums.RangeSelectiveAccessType.DateWise)
                        {
                            // Each date bound carries its own type tag, and a length byte follows
                            // only when that type is octet-string.
                            pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.fromValue.Type.getValue();
                            if (pfIn.profileSelectivity.rangeParams.fromValue.Type == DataEnums.DataType.DT_octet_string)
                            {
                                pOutBuf[pOutBufWriteIndex++] = (byte) pfIn.profileSelectivity.rangeParams.fromValue.Length;
                            }
                            System.arraycopy(pfIn.profileSelectivity.rangeParams.fromValue.Length, 0, pOutBuf, pOutBufWriteIndex, pfIn.profileSelectivity.rangeParams.fromValue.Length);
                            pOutBufWriteIndex = pOutBufWriteIndex + pfIn.profileSelectivity.rangeParams.fromValue.Length;
                            pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.toValue.Type.getValue();
                            if (pfIn.profileSelectivity.rangeParams.toValue.Type == DataEnums.DataType.DT_octet_string)
                            {
                                pOutBuf[pOutBufWriteIndex++] = (byte) pfIn.profileSelectivity.rangeParams.toValue.Length;
                            }
                            System.arraycopy(pfIn.profileSelectivity.rangeParams.toValue.Length, 0, pOutBuf, pOutBufWriteIndex, pfIn.profileSelectivity.rangeParams.toValue.Length);
                            pOutBufWriteIndex = pOutBufWriteIndex + pfIn.profileSelectivity.rangeParams.toValue.Length;
                        }
                        else if (pfIn.profileSelectivity.rangeParams.rangeSelectiveAccess == DataEnums.RangeSelectiveAccessType.SequenceWise)
                        {
                            // Sequence bounds are two unsigned 32-bit values of 4 bytes each.
                            pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                            byte[] tmpSequenceBlock = Extension.ToBytes(pfIn.profileSelectivity.rangeParams.fromSequence);
                            System.arraycopy(tmpSequenceBlock, 0, pOutBuf, pOutBufWriteIndex, 4);
                            pOutBufWriteIndex = 4 + pOutBufWriteIndex;
                            pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                            tmpSequenceBlock = Extension.ToBytes(pfIn.profileSelectivity.rangeParams.toSequence);
                            System.arraycopy(tmpSequenceBlock, 0, pOutBuf, pOutBufWriteIndex, 4);
                            pOutBufWriteIndex = 4 + pOutBufWriteIndex;
                        }
                        // Array tag for the selected columns, followed by the element count.
                        pOutBuf[pOutBufWriteIndex++] = 1;
                        if (pfIn.profileSelectivity.rangeParams.selectedValues == null || pfIn.profileSelectivity.rangeParams.selectedValues.length == 0)
                        {
                            // A null or empty selection writes a zero-length array, which asks for
                            // all columns.
                            pOutBuf[pOutBufWriteIndex++] = 0;
                        }
                        else
                        {
                            // The count and the loop use numSelValues, not selectedValues.length;
                            // numSelValues must not exceed the array length or the loop throws.
                            pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.numSelValues;
                            for (int j = 0; j < pfIn.profileSelectivity.rangeParams.numSelValues; j++)
                            {
                                // Each selected column uses the same four-field layout as the
                                // restricting object.
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                                pOutBuf[pOutBufWriteIndex++] = 4;
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                                pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.selectedValues[j].classId.getValue() >>> 8);
                                pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.selectedValues[j].classId.getValue() & 0xFF);
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                                pOutBuf[pOutBufWriteIndex++] = 6;
                                pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.selectedValues[j].ObisCode.a;
                                pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.selectedValues[j].ObisCode.b;
                                pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.selectedValues[j].ObisCode.c;
                                pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.selectedValues[j].ObisCode.d;
                                pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.selectedValues[j].ObisCode.e;
                                pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.selectedValues[j].ObisCode.f;
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_integer8.getValue();
                                pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.selectedValues[j].AttrIndex;
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                                pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.selectedValues[j].DataIndex >> 8);
                                pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.selectedValues[j].DataIndex & 255);
                            }
                        }
                        break;
                    case EntryWise:
                        // Entry selection is an access-selector byte and a structure of 4: from
                        // entry and to entry as unsigned 32, then from and to selected value as
                        // unsigned 16.
                        pOutBuf[pOutBufWriteIndex++] = (byte) pfIn.profileSelectivity.SelectivityType_2.getValue();
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 4;
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                        byte[] tmpSelectBlock = Extension.ToBytes(pfIn.profileSelectivity.entryParams.fromEntry);
                        System.arraycopy(tmpSelectBlock, 0, pOutBuf, pOutBufWriteIndex, 4);
                        pOutBufWriteIndex = 4 + pOutBufWriteIndex;
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                        tmpSelectBlock = Extension.ToBytes(pfIn.profileSelectivity.entryParams.toEntry);
                        System.arraycopy(tmpSelectBlock, 0, pOutBuf, pOutBufWriteIndex, 4);
                        pOutBufWriteIndex = 4 + pOutBufWriteIndex;
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        tmpSelectBlock = Extension.ToBytes(pfIn.profileSelectivity.entryParams.fromValue);
                        // Only the first two bytes of the ToBytes result are copied for each
                        // 16-bit value.
                        System.arraycopy(tmpSelectBlock, 0, pOutBuf, pOutBufWriteIndex, 2);
                        pOutBufWriteIndex = 2 + pOutBufWriteIndex;
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        tmpSelectBlock = Extension.ToBytes(pfIn.profileSelectivity.entryParams.toValue);
                        System.arraycopy(tmpSelectBlock, 0, pOutBuf, pOutBufWriteIndex, 2);
                        pOutBufWriteIndex = 2 + pOutBufWriteIndex;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return DlmsResult.Success;
    }

    private DlmsResult LoadGetRequestInformation(DlmsIn inInfo)
    {
        DlmsResult sts;

        inInfo.InvokeIdPriority = (byte) 0x81;
        //Reset out buffer and out block buffer
        ResetOutBuf();
        ResetOutBlockBuf();
        //Reset in buffer and in block buffer
        ResetInBuf();
        ResetInBlockBuf();

        //Load get request data from parameters
        sts = LoadGetRequestData(inInfo);
        if (sts != DlmsResult.Success)
        {
            Timber.v("Command -> LoadGetRequestInformation result " + sts.toString());
            return sts;
        }

        // Get-request tag 0xC0 with type 1, a single get request.
        pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC0;
        pOutHdrBuf[pOutHdrBufIndex++] = 0x01;
        pOutHdrBuf[pOutHdrBufIndex++] = inInfo.InvokeIdPriority;
        pOutHdrBuf[pOutHdrBufIndex++] = (byte) (inInfo.class_id.getValue() >>> 8);
        pOutHdrBuf[pOutHdrBufIndex++] = (byte) (inInfo.class_id.getValue() & 0xFF);
        //Load Logical name information
        pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.a;
        pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.b;
        pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.c;
        pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.d;
        pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.e;
        pOutHdrBuf[pOutHdrBufIndex++] = inInfo.ObisCode.f;
        //Load Attribute Id
        pOutHdrBuf[pOutHdrBufIndex++] = inInfo.AttributeId;
        //Is Get data optional parameter
        if (pOutBufWriteIndex > 0)
        {
            pOutHdrBuf[pOutHdrBufIndex++] = 0x01;
        }
        else
        {
            pOutHdrBuf[pOutHdrBufIndex++] = 0x00;
        }
        Timber.v("Command -> LoadGetRequestInformation result " + sts.toString());
        return sts;
    }
} // class Cosem ends
