package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ClockIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DataIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.ScriptTableIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import timber.log.Timber;

public class Cosem {

	/**
	 * Next free position in pOutBuf. Every write advances it, so pOutBuf must have room for the
	 * whole encoding.
	 */
	private int  pOutBufWriteIndex;
	private byte[] pOutBuf;

	// Appends the set/action request data to pOutBuf, encoded according to the class id.
	private DlmsResult  LoadSetActionRequestData(DlmsIn set_action_data) {
      DlmsResult result = DlmsResult.unknown_result;
      switch (set_action_data.class_id) {
        case data_class: {
          // This cast is outside any try, so a mismatched subtype throws to the caller instead of
          // being logged like the other classes.
          DataIn in =  (DataIn)set_action_data;
          result = EncodeVarValue(in.value);
          break;
        }
        case clock_class: {
          // The cast is in the resource header, so a ClassCastException is caught and logged
          // below, and the object is closed when the block ends.
          try(ClockIn in = (ClockIn)set_action_data) {
            switch (DataEnums.MethodClockClass.forValue(in.MethodId)) {
              case shift_time: {
                // The value is a signed 16-bit value, high byte first. For example, 300 is written
                // as 0x01 0x2C and -60 as 0xFF 0xC4.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_long16.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.shift_time >> 8));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.shift_time));
                result = DlmsResult.Success;
                break;
              }
            }
          }
          catch (Exception ex) {
              Timber.e("Sender -> LoadSetActionRequestData | Clock_class --> Error Message " + String.format("%1$s | %2$s ", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
          }
          break;
        }
        case disconnect_control_class: {
          try (DlmsIn in = (DlmsIn)set_action_data) {
            switch (DataEnums.MethodDisconnectControlClass.forValue(set_action_data.MethodId)) {
              case remote_disconnect:
              case remote_reconnect: {
                // Both reconnect and disconnect send the same parameter, an integer8 of zero.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_integer8.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(0));
                result = DlmsResult.Success;
                break;
              }
            }
          }
          catch (Exception ex) {
              Timber.e("Sender -> LoadSetActionRequestData | DisconnectControl --> Error Message " + String.format("%1$s | %2$s ", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
          }
          break;
        }
        case association_LN: {
          try (ActionAssociationLnIn in = (ActionAssociationLnIn)set_action_data) {
            switch (DataEnums.AssociationLNMethodId.forValue(set_action_data.MethodId)) {
              case reply_to_HLS_authentication: {
                pOutBuf[pOutBufWriteIndex++] = (byte)(DataEnums.DataType.DT_octet_string.getValue());
                // The length takes exactly one byte here, with no long-form prefix.
                pOutBuf[pOutBufWriteIndex++] = (byte)(in.rep_hls.length);
                System.arraycopy(in.rep_hls, 0, pOutBuf, pOutBufWriteIndex, in.rep_hls.length);
                pOutBufWriteIndex += in.rep_hls.length;
                result = DlmsResult.Success;
                break;
              }
              case change_HLS_secret: {
                pOutBuf[pOutBufWriteIndex++] = (byte)(DataEnums.DataType.DT_octet_string.getValue());
                pOutBuf[pOutBufWriteIndex++] = (byte)(in.change_HLS.length);
                System.arraycopy(in.change_HLS, 0, pOutBuf, pOutBufWriteIndex, in.change_HLS.length);
                pOutBufWriteIndex += in.change_HLS.length;
                result = DlmsResult.Success;
                break;
              }
            }
          }
          catch (Exception ex) {
              Timber.e("Sender -> LoadSetActionRequestData | Association_LN --> Error Message " + String.format("%1$s | %2$s ", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
          }
          break;
        }
        case script_table_class: {
          try (ScriptTableIn in = (ScriptTableIn)set_action_data) {
            switch (DataEnums.MethodScriptTableClass.forValue(in.MethodId)) {
              case execute: {
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_long_unsigned16.getValue()));
                // Written as unsigned 16-bit, high byte first. For example, a script id of 5 is
                // written as 0x00 0x05.
                pOutBuf[pOutBufWriteIndex++] = ((byte)((in.execute_data) >> 8));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.execute_data));
                result = DlmsResult.Success;
                break;
              }
            }
          }
          catch (Exception ex) {
              Timber.e("Sender -> LoadSetActionRequestData | ScriptTable_class --> Error Message " + String.format("%1$s | %2$s ", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
          }
          break;
        }
        case security_setup_class: {
            // Nothing is written and the result stays unknown_result.
            Timber.e("Sender -> LoadSetActionRequestData | Security_setup_class Not Implemented ");
            break;
        }
        case token_gateway_class: {
          try (ActionTokenIn in = (ActionTokenIn)set_action_data) {
            switch (DataEnums.TokenMethodId.forValue(set_action_data.MethodId)) {
              case Enter: {
                pOutBuf[pOutBufWriteIndex++] = (byte)(DataEnums.DataType.DT_octet_string.getValue());
                // Length prefix: below 128 is one byte, 128 to 255 is 0x81 plus one byte, and
                // above 255 is 0x82 plus two bytes, high first. For example, 100 gives 0x64, 200
                // gives 0x81 0xC8, and 300 gives 0x82 0x01 0x2C.
                if (in.token_size > 255) {
                    pOutBuf[pOutBufWriteIndex++] = (byte)(0x82);
                    pOutBuf[pOutBufWriteIndex++] = ((byte)(in.token_size >> 8));
                    pOutBuf[pOutBufWriteIndex++] = ((byte)(in.token_size));
                }
                else if (in.token_size >= 128) {
                    pOutBuf[pOutBufWriteIndex++] = (byte)(0x81);
                    pOutBuf[pOutBufWriteIndex++] = (byte)(in.token_size);
                }
                else {
                    pOutBuf[pOutBufWriteIndex++] = (byte)(in.token_size);
                }
                // token must hold at least token_size bytes. Otherwise arraycopy throws, and the
                // tag and length already written remain.
                System.arraycopy(in.token, 0, pOutBuf, pOutBufWriteIndex, in.token_size);
                pOutBufWriteIndex += in.token_size;
                result = DlmsResult.Success;
                break;
              }
            }
          }
          catch (Exception ex) {
              Timber.e("Sender -> LoadSetActionRequestData | TokenGateway --> Error Message " + String.format("%1$s | %2$s ", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
          }
          break;
        }
        case MeterData_class: {
          try (MeterDataIn in = (MeterDataIn)set_action_data) {
            switch (DataEnums.MeterDataMethodId.forValue(set_action_data.MethodId)) {

              case ConnectSupply: {
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_structure.getValue()));
                // The element count must equal the number of tagged elements that follow, which is
                // four here.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(4));// No of Element

                //element1: LongUnsigned
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_long_unsigned16.getValue()));
                // The first element is always written as zero.
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                //element2: enum
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_enum.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.SwitchInformation.originatorIdentifer.getValue()));
                //element3: enum
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_enum.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.SwitchInformation.switchIdentifier.getValue()));
                //element4: enum
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_enum.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.SwitchInformation.intendedSwitchStatus.getValue()));

                result = DlmsResult.Success;
                break;
              }//ConnectSupply end
              case AcknowledgeEvent: {
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_structure.getValue()));
                // The count of three must match the elements written below.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(3));// No of Element

                //element1: LongUnsigned
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_long_unsigned16.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                //element2: enum
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_enum.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.AcknowledgeEventInformation.originatorIdentifer.getValue()));
                //element3: LongUnsigned
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_long_unsigned16.getValue()));
                // eventIdentifier is written high byte first.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.AcknowledgeEventInformation.eventIdentifier>>8));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.AcknowledgeEventInformation.eventIdentifier));
                result = DlmsResult.Success;
                break;
              }
              case WANModuleMethod: {
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_structure.getValue()));
                // methodLength must match the elements actually written: two leading ones, plus
                // three for StartCommissioning or plus one for EndCommissioning.
                pOutBuf[pOutBufWriteIndex++] = (byte)(in.wANModuleMethod.methodLength);// No of Element

                //element1: LongUnsigned
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_long_unsigned16.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                //Request identifier
                pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_long_unsigned16.getValue()));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.wANModuleMethod.requestIdentifier>>8));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.wANModuleMethod.requestIdentifier));

                if (in.wANModuleMethod.requestIdentifier == ((int)DataEnums.WANRequestIdentifier.StartCommissioning.getValue()))// StartCommissioning
                {
                    // SiteIdentifier
                    pOutBuf[pOutBufWriteIndex++] = ((byte)DataEnums.DataType.DT_octet_string.getValue());
                    // A zero length writes only the tag and the length byte and copies nothing.
                    byte byteValue = (byte)in.wANModuleMethod.startCommissioning.SiteIdentifier.length;
                    pOutBuf[pOutBufWriteIndex++] = (byte)byteValue;
                    if (byteValue > 0)
                    {
                        System.arraycopy(in.wANModuleMethod.startCommissioning.SiteIdentifier,0,pOutBuf, pOutBufWriteIndex, in.wANModuleMethod.startCommissioning.SiteIdentifier.length);
                    }
                    pOutBufWriteIndex += byteValue;

                    //Antenna_Type
                    pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_enum.getValue()));
                    pOutBuf[pOutBufWriteIndex++] = (byte)(in.wANModuleMethod.startCommissioning.Antenna_Type.getValue());

                    // InstallationInactivityTimeout
                    pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_long_unsigned16.getValue()));
                    pOutBuf[pOutBufWriteIndex++] = ((byte)(in.wANModuleMethod.startCommissioning.InstallationInactivityTimeout>>8));
                    pOutBuf[pOutBufWriteIndex++] = ((byte)(in.wANModuleMethod.startCommissioning.InstallationInactivityTimeout));
                    result = DlmsResult.Success;
                    // Leaves the switch directly, so the else branch below runs only for other
                    // request ids.
                    break;
                }
                else
                {
                    // Any request id other than StartCommissioning or EndCommissioning sends only
                    // the two leading elements and still reports Success.
                    if (in.wANModuleMethod.requestIdentifier == ((int)DataEnums.WANRequestIdentifier.EndCommissioning.getValue())) {
                        pOutBuf[pOutBufWriteIndex++] = ((byte)(DataEnums.DataType.DT_enum.getValue()));
                        pOutBuf[pOutBufWriteIndex++] = (byte)(in.wANModuleMethod.endCommissioning.Meter_Installation_Status.getValue());
                    }

                    result = DlmsResult.Success;
                }
                break;
              }

            }
          }
          catch (Exception ex) {
              Timber.e("Sender -> LoadSetActionRequestData | MeterData_class --> Error Message " + String.format("%1$s | %2$s ", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
          }
          break;
        }
        default: {
          // Class ids not listed write nothing, yet report Success.
          result = DlmsResult.Success;
          break;
        }

        }
      return result;
    }

}
