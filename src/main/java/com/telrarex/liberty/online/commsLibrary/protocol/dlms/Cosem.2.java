package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

import com.google.gson.Gson;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.Counter_Detail;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsGenOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.LastBillAuxiliaryData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.LastBillData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountingEnergyConsumptionDataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryAccountingEnergyConsumptionDataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryCostOfConsumptionInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCostOfConsumptionInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCounterInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataGeneralInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataHANDiagnosticInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataMeterGeneratedUTRNOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOutstandingDebtOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataSupplySwitchInformationOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataUTRNHistoryOut;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.UTRNInfo;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.Voltage_Parameters;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import timber.log.Timber;

/**
 * Decodes COSEM GET response payloads. The decode position is held in pInBufIndex and is shared by
 * every helper call, so each field must be read in exactly the order the meter sends it. Reading
 * one field too many or too few shifts every later field.
 */
public class Cosem {
	/**
	 * The read cursor into pInBuf. Every tag check, skipped count byte, SubArray read and
	 * DecodeVarValue call must leave it on the first byte of the next element.
	 */
	private int pInBufIndex;
	private byte[] pInBuf;

	/**
	 * Decodes GET response data from the input buffer into the output object
	 * matching the requested class and attribute.
	 */
	private DlmsResult ExtractGetData(DlmsIn input, DlmsOut output) {

		// Success is the default. Only MeterData_class attributes are decoded here. The listed
		// non-MeterData classes return Not_Implemented without moving the cursor.
		DlmsResult dres = DlmsResult.Success;

		switch (input.class_id) {
		case Data_class:
			dres = DlmsResult.Not_Implemented;
			break;
		case Clock_class:
			dres = DlmsResult.Not_Implemented;
			break;
		case Reg_class:
			dres = DlmsResult.Not_Implemented;
			break;

		case Ext_reg_class:
			dres = DlmsResult.Not_Implemented;
			break;

		case Limiter:
			dres = DlmsResult.Not_Implemented;
			break;
		case Association_LN:
			dres = DlmsResult.Not_Implemented;
			break;
		case Account:
			dres = DlmsResult.Not_Implemented;
			break;
		case Security_setup_class:
			dres = DlmsResult.Not_Implemented;
			break;
		case Hdlc_setup_class:
			dres = DlmsResult.Not_Implemented;
			break;
		case MeterData_class: {
			byte[] data;
			String dateTime;
			Object object;
			RefObjectDLMS<VarValue> pBufRef;
			RefObjectDLMS<String> strObisRef;
			// One reference is reused for every field. Each DecodeVarValue call overwrites
			// argValue, so a field has to be interpreted straight after its own decode, before the
			// next call.
			pBufRef = new RefObjectDLMS<VarValue>(null);
			int elemCount;

			// The attribute id picks both the output subtype and the wire layout. The output
			// passed in must already be of the matching Out class, or the cast below throws.
			switch (DataEnums1.AttrMeterDataClass.forValue(input.AttributeId)) {
			case logical_name:
				MeterDataOut objOut = ((MeterDataOut) output);
				strObisRef = new RefObjectDLMS<String>(null);
				// This is the only case whose result comes from a helper. All other cases report
				// failure only through explicit encode_error returns.
				dres = DecodeObisCode(strObisRef);
				objOut.obisCode = strObisRef.argValue;
				break;
			case general_information:
				MeterDataGeneralInformationOut genInfo = ((MeterDataGeneralInformationOut) output);
				// The outer structure tag is checked. The element count byte after it is skipped
				// without being compared, so the number of fields read depends on the version
				// field, not on that count.
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// No of  elements
				pInBufIndex++;
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				// Numeric fields are parsed from the text form of the decoded value. A null
				// decoded value leaves the field null instead of failing.
				genInfo.version = (object == null) ? null : Short.parseShort(object.toString());
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genInfo.meter_sr_no = (object == null) ? null : (object.toString());

				// Date conversion to unix datetime
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
					return DlmsResult.encode_error;
				// The meter date time is read as a raw four-byte value after its type tag, not
				// through DecodeVarValue. SubArray does not move the cursor, so it is advanced by
				// 4 by hand afterwards.
				data = Extension.SubArray(pInBuf, pInBufIndex, 4);
				dateTime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(data);
				genInfo.meter_date_time = dateTime;
				pInBufIndex += 4;

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genInfo.current_tariff_name = object == null ? null : object.toString();

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genInfo.current_tariff_identifier = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genInfo.tariff_type = DataEnums1.TariffType.forValue(((Integer) object).byteValue());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				// Event information is decoded as a hex string that may contain spaces. The spaces
				// are stripped before HexStringToByteArray turns it into bytes.
				Timber.v("Event Info  " + String.valueOf(object).replace(" ", ""));
				genInfo.event_information = (object == null) ? null
						: Interpretation.HexStringToByteArray(object.toString().replace(" ", ""));

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genInfo.vend_token_sequence_number = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genInfo.engineering_token_sequence_number = (object == null) ? null
						: Integer.parseInt(object.toString());

				// Version 1 carries ten more fields, from general tariff identifier through
				// reduced supply load end time. Any other version ends the structure after the
				// engineering token sequence number.
				if (genInfo.version == 1) {

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.general_tariff_identifier = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.tax_tariff_identifier = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.supply_source = (object == null)?null:DataEnums1.SupplySource.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.paymentmode = (object == null)?null:DataEnums1.PaymentModeGenralInfo.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.mains_maximum_load_limit = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.auxiliary_maximum_load_limit = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.mains_reduced_supply_load_limit = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.auxiliary_reduced_supply_load_limit = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.reduced_supply_load_start_time = (object == null)?null:Byte.parseByte(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					genInfo.reduced_supply_load_end_time = (object == null)?null:Byte.parseByte(object.toString());
				}
				break;

			case electrical_parameters:
				MeterDataElectricalParametersOut elecParams = ((MeterDataElectricalParametersOut) output);
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// No of  elements
				pInBufIndex++;
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				elecParams.version = ((object == null) ? null : Short.parseShort(object.toString()));

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				elecParams.instantaneous_load = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				elecParams.accounting_energy_consumption_unit = (object == null) ? null
						: DataEnums1.AccountingEnergyConsumptionUnit.forValue(((Integer) object).byteValue());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				elecParams.accounting_energy_consumption = (object == null) ? null
						: Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				elecParams.accounting_mD = (object == null) ? null : Integer.parseInt(object.toString());

				// dateTime is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
						return DlmsResult.encode_error;
					if (InterpretDataTypes.BytesAreValid(Extension.SubArray(this.pInBuf, pInBufIndex, 4))) {
						elecParams.accounting_mD_datetime = null;
					} else {
						data = Extension.SubArray(pInBuf, pInBufIndex, 4);
						dateTime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(data);
						elecParams.accounting_mD_datetime = dateTime;
					}
					pInBufIndex += 4;
				} else
					// null
					pInBufIndex += 1;

				// Structure(for Voltage information)
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				if (pInBuf[pInBufIndex++] != 5)
					return DlmsResult.encode_error;

				// The voltage object is attached to the output before it is filled. An early
				// encode_error return leaves it attached but only partly populated.
				Voltage_Parameters vParams = new Voltage_Parameters();
				elecParams.VoltageInformation = vParams;

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				vParams.voltage_scaling = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				vParams.voltage_unit = DataEnums1.PhysicalUnits.forValue(((Integer) object).byteValue());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				vParams.voltageV1 = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				vParams.voltageV2 = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				vParams.voltageV3 = (object == null) ? null : Integer.parseInt(object.toString());

				// Version 1 appends the auxiliary unit, consumption, MD and MD datetime. Unlike
				// accounting_mD_datetime, the auxiliary datetime has no null-data alternative, and
				// its tag must be double_long_unsigned32.
				if (elecParams.version == 1) {

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					elecParams.auxiliary_accounting_energy_consumption_unit = (object == null) ? null
							: DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					elecParams.auxiliary_accounting_energy_consumption = (object == null) ? null : Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					elecParams.auxiliary_accounting_md = (object == null) ? null : Integer.parseInt(object.toString());

					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
						return DlmsResult.encode_error;
					if (InterpretDataTypes.BytesAreValid(Extension.SubArray(this.pInBuf, pInBufIndex, 4)))
						elecParams.auxiliary_accounting_mD_datetime = null;
					else {
						data = Extension.SubArray(pInBuf, pInBufIndex, 4);
						dateTime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(data);
						elecParams.auxiliary_accounting_mD_datetime = dateTime;
					}
					pInBufIndex += 4;
				}
				break;

			case account_information:
				MeterDataAccountInformationOut accInfo = ((MeterDataAccountInformationOut) output);
				// structure is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					pInBufIndex++;
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					// Unlike the other version fields, this one is cast straight to Short rather
					// than parsed from text. This requires InterpretVarValue to return a Short for
					// this element.
					accInfo.version = (object == null) ? null : (Short) object;

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accInfo.account_currency = (object == null) ? null : object.toString();

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accInfo.account_balance = (object == null) ? null : Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accInfo.account_state = DataEnums1.AccountState
							.forValue(((Integer) object).byteValue());

					// Gson is used here only to serialise the decoded values into verbose log
					// lines.
					Gson gson = new Gson();
					Timber.v("total cash added varValue data" + gson.toJson(pBufRef));
					DecodeVarValue(pBufRef);
					Timber.v("total cash added InterpretVarValue data" + gson.toJson(pBufRef.argValue));
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					Timber.v("total cash added value " + object);
					// A double_long_unsigned32 comes back from InterpretVarValue as an Integer, so
					// a value with the top bit set reads as negative; for example, 0xFFFFFFFF is
					// -1. It goes through UnsignedIntToLong before being stored as a Long.
					if(pBufRef.argValue.Type == DataEnums.DataType.DT_double_long_unsigned32){
						Integer intValue = (Integer) object;
						Long longValue = Extension.UnsignedIntToLong(intValue);
						object = longValue;
					}
					accInfo.total_cash_added = (object == null) ? null : Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accInfo.estimated_days_left = (object == null) ? null :
							Short.parseShort(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accInfo.estimated_cost_per_hour = (object == null) ? null :
							Long.parseLong(object.toString());

					Timber.v("Update");
					Timber.v("current_price_per_energyunit varValue data" + gson.toJson(pBufRef));
					DecodeVarValue(pBufRef);
					Timber.v("Current Price per energy unit InterpretVarValue data" + gson.toJson(pBufRef.argValue));
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					Timber.v("Current Price per energy unit value " + object);
					// A long_unsigned16 comes back as a Short. For example, 0xFFFF reads as -1 and
					// 0x8000 as -32768. It goes through UnsignedInt16toLong before being stored.
					if(pBufRef.argValue.Type == DataEnums.DataType.DT_long_unsigned16){
						Short shortValue = (Short) object;
						Long longValue = Extension.UnsignedInt16toLong(shortValue);
						object = longValue;
						Timber.v("Updated value " + longValue.toString());
					}
					accInfo.current_price_per_energyunit = (object == null) ? null : Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accInfo.debt_remaining = (object == null)?null:Long.parseLong(object.toString());

					// Version 1 adds the auxiliary price per auxiliary energy unit as the last
					// element.
					if (accInfo.version == 1) {

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
						accInfo.current_auxiliary_price_per_auxiliary_energy_unit = (object == null) ? null : Long.parseLong(object.toString());

					}
				} else
					// null
					pInBufIndex += 1;
				break;

			case utrn_history:
				int i;
				MeterDataUTRNHistoryOut utrnHistory = ((MeterDataUTRNHistoryOut) output);
				// structure is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					// No of Elements
					pInBufIndex++;

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					utrnHistory.version = (object == null) ? null : Short.parseShort(object.toString());

					// Elements inside Utrn information array
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_array)
						return DlmsResult.encode_error;
					// elemCount sizes the output array, and the loop reads exactly that many
					// entries. Each entry must be a structure of three elements: transaction time,
					// amount and UTRN.
					elemCount = GetDataTypeLength(DataEnums.DataType.forValue(pInBuf[pInBufIndex++]));

					utrnHistory.utrn_information = new UTRNInfo[elemCount];
					for (i = 0; i < elemCount; i++) {
						UTRNInfo utrnInfo = new UTRNInfo();
						if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
							return DlmsResult.encode_error;
						// Each UTRN entry must declare exactly three elements.
						if (pInBuf[pInBufIndex++] != 3)
							return DlmsResult.encode_error;

						if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
							return DlmsResult.encode_error;

						data = Extension.SubArray(pInBuf, pInBufIndex, 4);
						dateTime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(data);
						utrnInfo.time_of_transaction = dateTime;
						pInBufIndex += 4;

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
						utrnInfo.amount = (object == null) ? null : Long.parseLong(object.toString());

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
						utrnInfo.utrn = object == null ? null : object.toString();

						utrnHistory.utrn_information[i] = utrnInfo;
					}
				} else
					// null
					pInBufIndex += 1;
				break;

			case supply_switch_information:
				MeterDataSupplySwitchInformationOut switchInfo = ((MeterDataSupplySwitchInformationOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				switchInfo.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				switchInfo.switch_status = (object == null) ? null
						: DataEnums.SwitchStatus.forValue(((Integer) object).byteValue());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				// The switch-off reason is decoded as a hex string with spaces, which is turned
				// into bytes. If the decoded value is null, the field stays null.
				switchInfo.switch_off_reason = (object != null)?
						Interpretation.HexStringToByteArray(String.valueOf(object)
						.replace(" ","")):
						null;
				break;

			case meter_generated_utrn:
				MeterDataMeterGeneratedUTRNOut genUtrn = ((MeterDataMeterGeneratedUTRNOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genUtrn.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genUtrn.authenticated_billing_utrn = (object == null) ? null : object.toString();

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genUtrn.refund_utrn = (object == null) ? null : object.toString();

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				genUtrn.settlement_utrn = (object != null) ? object.toString() : null;
				break;

			case han_diagnostic_information:
				MeterDataHANDiagnosticInformationOut hanDiagnosticInfo = ((MeterDataHANDiagnosticInformationOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.han_stack_version = (object == null) ? null : object.toString();

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.connection_rssi = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.resetcount_hw = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.resetcount_sw = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.fault_overcurrent_count = (object == null) ? null :
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.fault_rf_recovery_count = (object == null) ? null :
						Integer.parseInt(object.toString());


				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.fault_module_count = (object == null) ? null :
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				hanDiagnosticInfo.fault_fcs_error_count = (object != null)?
						Integer.parseInt(object.toString()): null;
				break;

			// Account balance and outstanding debt are single bare values with no structure
			// wrapper or version, so only one DecodeVarValue is read.
			case account_balance:
				MeterDataAccountBalanceOut accountBalance = ((MeterDataAccountBalanceOut) output);
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				accountBalance.account_balance = (object != null) ? Long.parseLong(object.toString()) : null;
				break;

			case outstanding_debt:
				MeterDataOutstandingDebtOut outstandingDebt = ((MeterDataOutstandingDebtOut) output);
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				outstandingDebt.debt_remaining =  (object != null) ? Long.parseLong(object.toString()) : null;
				break;

			case accounting_energy_consumption_data:
				MeterDataAccountingEnergyConsumptionDataOut accountingEnergyConsumptionData = ((MeterDataAccountingEnergyConsumptionDataOut) output);
				// structure is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					pInBufIndex++;
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accountingEnergyConsumptionData.version = (object == null) ? null : Short.parseShort(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accountingEnergyConsumptionData.Today_Energy_Consumption = (object == null)?null:
							Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accountingEnergyConsumptionData.Yesterday_Energy_Consumption = (object == null)?null:
							Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accountingEnergyConsumptionData.Previous_7_Days_Energy_Consumption = (object == null)?null:
							Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					accountingEnergyConsumptionData.This_Month_Energy_Consumption = (object == null)?null:
							Integer.parseInt(object.toString());

					// Elements inside last bill consumption array
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_array)
						return DlmsResult.encode_error;
					elemCount = GetDataTypeLength(DataEnums.DataType.forValue(pInBuf[pInBufIndex++]));

					accountingEnergyConsumptionData.LastBillConsumptionInformation = new LastBillData[elemCount];
					for (i = 0; i < elemCount; i++) {
						LastBillData lastBillConsumption = new LastBillData();
						if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
							return DlmsResult.encode_error;
						// Each last-bill entry must declare three elements: unit, consumption and
						// a four-byte bill datetime.
						if (pInBuf[pInBufIndex++] != 3)
							return DlmsResult.encode_error;

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
						if (object != null)
							lastBillConsumption.accounting_energy_consumption_unit = (object == null) ?
									null :
									DataEnums1.AccountingEnergyConsumptionUnit.forValue(((Integer) object).byteValue());

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
						lastBillConsumption.consumption = (object == null)?null:
								((Integer) object);

						//Bill date
						if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
							return DlmsResult.encode_error;

						data = Extension.SubArray(pInBuf, pInBufIndex, 4);
						dateTime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(data);
						lastBillConsumption.bill_date_time = dateTime;
						pInBufIndex += 4;

						accountingEnergyConsumptionData.LastBillConsumptionInformation[i] = lastBillConsumption;
					}
				} else
					// null
					pInBufIndex += 1;
				break;

			case cost_of_consumption_information:

				MeterDataCostOfConsumptionInformationOut costOfConsumptionInformation = ((MeterDataCostOfConsumptionInformationOut) output);
				// structure is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					pInBufIndex++;
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					costOfConsumptionInformation.version = (object == null) ? null : Short.parseShort(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					costOfConsumptionInformation.Today_Cost_of_Consumption = (object == null)?null:
							Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					costOfConsumptionInformation.Yesterday_Cost_of_Consumption = (object == null)?null:
							Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					costOfConsumptionInformation.Previous_7_Days_Cost_of_Consumption = (object == null)?null:
							Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					costOfConsumptionInformation.This_Month_Cost_of_Consumption = (object != null)?
							Long.parseLong(object.toString()):null;

					// Elements inside last bill cost array
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_array)
						return DlmsResult.encode_error;
					elemCount = GetDataTypeLength(DataEnums.DataType.forValue(pInBuf[pInBufIndex++]));

					// This is a primitive long array. An entry whose decoded value is null keeps
					// the default of 0, so a zero cost cannot be told apart from a missing one.
					costOfConsumptionInformation.LastBillCostInformation = new long[elemCount];
					for (i = 0; i < elemCount; i++) {
						LastBillData lastBillConsumption = new LastBillData();
						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
						if (object != null)
							costOfConsumptionInformation.LastBillCostInformation[i] = Long.parseLong(object.toString());
					}
				} else
					// null
					pInBufIndex += 1;
				break;

			// No decoding happens here and the cursor does not move.
			case manufacturing_serial_number:
				dres = DlmsResult.Not_Implemented;
				break;

			case counter_information:
				MeterDataCounterInformationOut counterInformation = ((MeterDataCounterInformationOut) output);
				// Counter information is a bare array with no version structure and no null-data
				// alternative. The first byte must be the array tag.
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_array)
					return DlmsResult.encode_error;
				elemCount = GetDataTypeLength(DataEnums.DataType.forValue(pInBuf[pInBufIndex++]));

				counterInformation.Counter_Information = new Counter_Detail[elemCount];
				for (i = 0; i < elemCount; i++) {
					Counter_Detail counterDetail = new Counter_Detail();
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					if (pInBuf[pInBufIndex++] != 3)
						return DlmsResult.encode_error;

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					if (object != null)
						counterDetail.Counter_Type = DataEnums1.CounterType.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					// The value is cast straight to Integer, so a null decoded value leaves
					// Counter_Value null.
					counterDetail.Counter_Value = (Integer) object;

					counterInformation.Counter_Information[i] = counterDetail;
				}
				break;

			case auxiliary_accounting_energy_consumption_data:
				// Unlike the non-auxiliary energy attribute, this one has no null-data
				// alternative. The first byte must be a structure tag.
				MeterDataAuxiliaryAccountingEnergyConsumptionDataOut auxAccountingEnergyConsumptionData = ((MeterDataAuxiliaryAccountingEnergyConsumptionDataOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxAccountingEnergyConsumptionData.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxAccountingEnergyConsumptionData.Today_Auxiliary_Energy_Consumption =
						(object == null)?null:
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxAccountingEnergyConsumptionData.Yesterday_Auxiliary_Energy_Consumption = (object == null)?null:
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxAccountingEnergyConsumptionData.Previous_7_Days_Auxiliary_Energy_Consumption = (object == null)?null:
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxAccountingEnergyConsumptionData.This_Month_Auxiliary_Energy_Consumption =
						(object == null)?null:
						Integer.parseInt(object.toString());

				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_array)
					return DlmsResult.encode_error;
				elemCount = GetDataTypeLength(DataEnums.DataType.forValue(pInBuf[pInBufIndex++]));

				auxAccountingEnergyConsumptionData.LastBillAuxiliaryConsumptionInformation = new LastBillAuxiliaryData[elemCount];
				for (i = 0; i < elemCount; i++) {
					LastBillAuxiliaryData auxiliaryBillConsumption = new LastBillAuxiliaryData();
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					// Each auxiliary bill entry must declare three elements: unit, consumption and
					// a four-byte bill datetime.
					if (pInBuf[pInBufIndex++] != 3)
						return DlmsResult.encode_error;

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					if (object != null)
						auxiliaryBillConsumption.auxiliary_accounting_energy_consumption_unit = (object == null) ?
								null :
								DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					auxiliaryBillConsumption.auxiliary_consumption = (object == null)?null:
								Integer.parseInt(object.toString());

					// Auxiliary Bill date
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
						return DlmsResult.encode_error;

					data = Extension.SubArray(pInBuf, pInBufIndex, 4);
					dateTime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(data);
					auxiliaryBillConsumption.auxiliary_bill_date_time = dateTime;
					pInBufIndex += 4;

					auxAccountingEnergyConsumptionData.LastBillAuxiliaryConsumptionInformation[i] = auxiliaryBillConsumption;

				}

				break;

			case auxiliary_cost_of_consumption_information:
				MeterDataAuxiliaryCostOfConsumptionInformationOut auxCostOfConsumptionData = ((MeterDataAuxiliaryCostOfConsumptionInformationOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxCostOfConsumptionData.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxCostOfConsumptionData.Today_Auxiliary_Cost_of_Consumption = (object == null)?null:
						Long.parseLong(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxCostOfConsumptionData.Yesterday_Auxiliary_Cost_of_Consumption =
						(object == null)?null:
						Long.parseLong(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxCostOfConsumptionData.Previous_7_Days_Auxiliary_Cost_of_Consumption = (object == null)?null:
						Long.parseLong(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
				auxCostOfConsumptionData.This_Month_Auxiliary_Cost_of_Consumption =
						(object != null)?
						Long.parseLong(object.toString()):null;

				// The auxiliary cost array follows the four period totals. Its entries are bare
				// values with no per-entry structure wrapper.
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_array)
					return DlmsResult.encode_error;
				elemCount = GetDataTypeLength(DataEnums.DataType.forValue(pInBuf[pInBufIndex++]));

				// As with the main cost array, a null entry stays 0 in this primitive array.
				auxCostOfConsumptionData.LastBillAuxiliaryCostInformation = new long[elemCount];
				for (i = 0; i < elemCount; i++) {
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue((VarValue) pBufRef.argValue);
					if (object != null)
						auxCostOfConsumptionData.LastBillAuxiliaryCostInformation[i] = Long.parseLong(object.toString());
				}
				break;

			}
			// This leaves the outer class switch. Attribute ids with no case above fall through
			// with dres still Success and nothing decoded.
			break;
		}
		case Profile_class:
			dres = DlmsResult.Not_Implemented;
			break;
		case Push_setup_class:
			dres = DlmsResult.Not_Implemented;
			break;
		case IPv4_Setup:
			dres = DlmsResult.Not_Implemented;
			break;

		case IPv6_Setup:
			dres = DlmsResult.Not_Implemented;
			break;
		case TCP_UDP_Setup:
			dres = DlmsResult.Not_Implemented;
			break;
		default:
			// Any class id not listed above is handed to ExtractCommonGetData with the genValue of
			// the output, so for those classes the output must be a DlmsGenOut or the cast throws.
			// dres stays Success whatever that call does.
			ExtractCommonGetData(new RefObjectDLMS<byte[]>(((DlmsGenOut) output).genValue));
			break;
		}
		// Any tag or count mismatch above returns encode_error early. That leaves the output
		// partly filled and the cursor inside the structure.
		return dres;
	}
}
