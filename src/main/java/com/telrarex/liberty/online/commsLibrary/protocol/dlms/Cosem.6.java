package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.AssociationLnIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ClockDateTime;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ClockIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DataIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.OBISCode;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.PushSetUpIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Builds DLMS/COSEM set request APDUs: encoded data goes into pOutBuf, the request header into
 * pOutHdrBuf, and pOutBlockBuf holds the whole data when it must be split into blocks.
 */
public class Cosem {
    private UserSettings pUserSettings;

    private byte[] pOutHdrBuf;
    private byte[] pOutBuf;
    private int pOutBufWriteIndex;
    private byte[] pOutBlockBuf;
    private int pOutBlockBufReadIndex;
    private int pOutHdrBufIndex;
    private short pNegoMaxApduSizeSend;
    private ApduType pCipheredApduType;
    private int pSetBlockNo;
    private int pServerConfBlock;

    /**
     * Appends the A-XDR encoding of the attribute value at pOutBufWriteIndex. Classes and
     * attributes not listed append nothing and still return Success.
     */
    private DlmsResult LoadSetAttributeRequestData(DlmsIn pRequestData) {
        DlmsResult result = DlmsResult.Success;
        switch (pRequestData.class_id) {
            case Data_class:
                switch (DataEnums.AttrDataClass.forValue(pRequestData.AttributeId)) {
                    case value:
                        if (((DataIn) pRequestData).value.Type == DataEnums.DataType.DT_datetime) {
                            Timber.e("Sender -> LoadSetAttributeRequestData | value --> Error Message : Functionality Not Implemented");
                            break;
                        }
                        result = EncodeVarValue(((DataIn) pRequestData).value);
                        break;
                }
                break;
            case Clock_class:
                ClockIn clockIn=(ClockIn)pRequestData;

                switch (DataEnums.AttrClockClass.forValue(pRequestData.AttributeId)) {
                    case Time:
                         int pTemp;
                        // Tag 9 with length 12 is a DLMS octet-string holding a date-time, 14
                        // bytes in all.
                        pOutBuf[pOutBufWriteIndex++] = 9;
                        pOutBuf[pOutBufWriteIndex++] = 12;
                        pTemp = pOutBufWriteIndex++;
                        // Year is big-endian, so 2024 (0x07E8) is written as 0x07 then 0xE8.
                        pOutBuf[pTemp] = (byte)(clockIn.datetime.year >> 8);
                        pOutBuf[pOutBufWriteIndex++] = (byte)(clockIn.datetime.year);
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.month;
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.dayOfMonth;
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.dayOfWeek;
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.hour;
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.minute;
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.second;
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.hundredths;
                        pTemp = pOutBufWriteIndex++;
                        // Deviation is a signed 16-bit big-endian value, so -330 is written as
                        // 0xFE then 0xB6.
                        pOutBuf[pTemp] = (byte)(clockIn.datetime.deviation >> 8);
                        pOutBuf[pOutBufWriteIndex++] = (byte)(clockIn.datetime.deviation);
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.clock_status;
                        break;

                }
                break;
            case DisconnectControl:
                switch (DataEnums.AttrDisControlClass.forValue(pRequestData.AttributeId)) {
                    case control_state:
                    case control_mode:
                        result = EncodeVarValue(((DataIn) pRequestData).value);
                        break;
                }
                break;
            case Limiter:
                switch (DataEnums.AttrLimiterClass.forValue(pRequestData.AttributeId)) {
                    case threshold_normal:
                        result = EncodeVarValue(((DataIn) pRequestData).value);
                        break;
                }
                break;
            case Hdlc_setup_class:
                switch (DataEnums.AttrHdlcSetupClass.forValue(pRequestData.AttributeId)) {
                    case Device_Address:
                        result = EncodeVarValue(((DataIn) pRequestData).value);
                        break;
                }
                break;
            case Push_setup_class:
                PushSetUpIn pushSetUpIn=(PushSetUpIn)pRequestData;
                switch (DataEnums.AttrPushSetUpClass.forValue(pRequestData.AttributeId)) {
                    case send_destination_and_method:
                        // Structure of 3 elements, in order: transport service enum, destination
                        // octet-string, message enum.
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 3;

                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                        pOutBuf[pOutBufWriteIndex++] =(byte) com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.TransportService.getValue();

                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                        // The destination length is one byte. The converted Destination must hold
                        // at least DestinationLength bytes, or arraycopy throws.
                        pOutBuf[pOutBufWriteIndex++] = com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.DestinationLength;
                        System.arraycopy(Interpretation.StringToByteArray(com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.Destination), 0, pOutBuf, pOutBufWriteIndex, com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.DestinationLength);
                        pOutBufWriteIndex += com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.DestinationLength;

                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                        pOutBuf[pOutBufWriteIndex++] = (byte)com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.Message.getValue();
                        break;

                }
                break;
            case Association_LN:
                AssociationLnIn associationLNIn=(AssociationLnIn)pRequestData;
                switch (DataEnums.AttrAssociationLNClass.forValue(pRequestData.AttributeId)) {
                    case secret:
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                        // The length goes into a single byte, so only secrets shorter than 128
                        // bytes get a correct one-byte A-XDR length.
                        pOutBuf[pOutBufWriteIndex++] = (byte) associationLNIn.secret.length;
                        System.arraycopy(associationLNIn.secret, 0, pOutBuf, pOutBufWriteIndex, associationLNIn.secret.length);
                        pOutBufWriteIndex += associationLNIn.secret.length;
                        break;
                }
                break;
            case Single_Action_Schedule:
            case Activity_Calender_class:
                // try-with-resources closes the request object after encoding. A failed cast or an
                // encoding error is only logged, and result stays Success.
                try (DataIn dataIn = (DataIn) pRequestData) {
                    result = EncodeVarValue(dataIn.value);
                } catch (Exception e) {
                    Timber.e("Sender -> LoadSetAttributeRequestData | Single_Action_Schedule --> Error Message "
                            + String.format("%1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e)));
                }
                break;
            case Reg_class:
                break;
            default:
                result = DlmsResult.Success;
                break;
        }
        Timber.e("Sender -> LoadSetAttributeRequestData,return status " + result.toString());
        return result;
    }

    /**
     * Encodes the value and builds the SetRequest header. When the APDU would exceed
     * pNegoMaxApduSizeSend, it uses the with-first-block form and moves the data to pOutBlockBuf,
     * leaving only the first block in pOutBuf.
     */
    private DlmsResult LoadSetRequestInformation(DlmsIn pRequestData) {
        DlmsResult result;
        int pTemp;
        byte[] pBuf;
        // Overwrites any caller value. Every set request is sent with 0x81, which is invoke id 1
        // in the low bits with bit 7 set.
        pRequestData.InvokeIdPriority = (byte) 0x81;
        // The encoders append at pOutBufWriteIndex, so the buffers are reset first. The size
        // arithmetic below treats pOutBufWriteIndex as the data length.
        ResetOutBuf();
        ResetOutBlockBuf();
        ResetInBuf();
        ResetInBlockBuf();
        result = LoadSetAttributeRequestData(pRequestData);
        if (result == DlmsResult.Success) {
            // 13 is the byte count of the normal header in the else branch: tag, choice, invoke
            // id, class id (2), OBIS (6), attribute, selector.
            pTemp = GetApduSize(13, pUserSettings.getAppContxt(), pCipheredApduType, pOutBufWriteIndex, pRequestData.SecurityControl);
            boolean EnableBlockTrasfer = (pTemp > (pNegoMaxApduSizeSend)) ? true : false;
            // pTemp now holds only the non-data overhead of the APDU.
            pTemp = pTemp - pOutBufWriteIndex;
            // Block mode is used only when the APDU is too large and bit 2 of pServerConfBlock is
            // clear.
            boolean pServer_SetBlock = ((pServerConfBlock >> 2) & 1) == 1;
            if (EnableBlockTrasfer && !pServer_SetBlock) {
                pSetBlockNo = 1;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC1; // SetRequest
                pOutHdrBuf[pOutHdrBufIndex++] = 2; // With first data block
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.InvokeIdPriority;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) (pRequestData.class_id.getValue() >>> 8);
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) (pRequestData.class_id.getValue() & 0xff);
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.a;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.b;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.c;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.d;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.e;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.f;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) pRequestData.AttributeId;
                pOutHdrBuf[pOutHdrBufIndex++] = 0; //Access Selector

                pOutHdrBuf[pOutHdrBufIndex++] = 0; //Data Selection Access descriptor is Not available

                pBuf = Extension.ToBytes(pSetBlockNo);
                System.arraycopy(pBuf, 0, pOutHdrBuf, pOutHdrBufIndex, 4);
                pOutHdrBufIndex += 4;
                // The block header has one byte more than the normal one. A 4-byte block number
                // follows, plus 3 bytes of room for the length. For example, with max 256 and an
                // overhead of 13: 13 + 1 + 4 + 3 = 21, so the first block carries 235 data bytes.
                pTemp++;
                pTemp = pTemp + 4 + 3;
                EncodeBERLength(new RefObjectDLMS<byte[]>(pOutHdrBuf), new RefObjectDLMS<Integer>(pOutHdrBufIndex), (pNegoMaxApduSizeSend - pTemp), new RefObjectDLMS<Integer>(0));
                pTemp = pTemp + 0;
            } else {
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC1; // SetRequest
                pOutHdrBuf[pOutHdrBufIndex++] = 1; // Normal
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.InvokeIdPriority;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) (pRequestData.class_id.getValue() >>> 8);
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) (pRequestData.class_id.getValue() & 0xff);
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.a;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.b;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.c;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.d;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.e;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte)pRequestData.ObisCode.f;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) pRequestData.AttributeId;
                pOutHdrBuf[pOutHdrBufIndex++] = 0; //Data Selection Access descriptor is Not available
            }
            if (EnableBlockTrasfer && !pServer_SetBlock) {
                RefObjectDLMS<byte[]> refObjectDLMS = new RefObjectDLMS<>(pOutBlockBuf);
                // Resizes pOutBlockBuf to exactly the encoded data length before the whole data is
                // copied into it.
                refObjectDLMS.argValue = Arrays.copyOf(refObjectDLMS.argValue, pOutBufWriteIndex);
                pOutBlockBuf =refObjectDLMS.argValue;
                System.arraycopy(pOutBuf, 0, pOutBlockBuf, 0, pOutBufWriteIndex);
                pOutBufWriteIndex = 0;
                Arrays.fill(pOutBuf, 0, pOutBuf.length, (byte) 0x0);
                // The total exceeded the limit, so the data length is greater than
                // pNegoMaxApduSizeSend - pTemp and this copy stays within pOutBlockBuf.
                System.arraycopy(pOutBlockBuf, 0, pOutBuf, 0, pNegoMaxApduSizeSend - pTemp);
                pOutBufWriteIndex = pNegoMaxApduSizeSend - pTemp;
                // Later blocks continue reading pOutBlockBuf from where the first block ended.
                pOutBlockBufReadIndex = pNegoMaxApduSizeSend - pTemp;
            }
        }
        Timber.v("Command -> LoadSetRequestInformation result " + result.toString());
        return result;
    }
}
