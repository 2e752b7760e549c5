/*
 * Encodes DLMS/COSEM requests for a meter and decodes its replies, keeping every buffer, index and
 * negotiated value in one instance. LoadRequestInformation resets the buffers, lets a Load* method
 * write data into pOutBuf and a header into pOutHdrBuf, and joins them into pOutApduBuf, which
 * ReadInformation then drains in chunks. Received bytes are appended with setInBufSize and
 * CopyToInBuf; ProcessResponse strips the link header, unciphers the APDU into pInBuf and
 * dispatches on its tag and the association state. Process_AARE stores the server title,
 * conformance bits and maximum send size that later requests use to decide on block transfer.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.OBISCode;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.CosemRequestType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.DataType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import timber.log.Timber;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AssociationLnIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ClockDateTime;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ClockIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.Counter_Detail;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsGenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.LastBillAuxiliaryData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.LastBillData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCounterInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataGeneralInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataHANDiagnosticInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataMeterGeneratedUTRNOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOutstandingDebtOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataSupplySwitchInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataUTRNHistoryOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.PushSetUpIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ScriptTableIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.UTRNInfo;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.Voltage_Parameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WANModuleMethodOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.AppContxt;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.AssociationLNMethodId;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.AssociationResult;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.MeterDataMethodId;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.SourceDiag;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.TokenMethodId;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.TokenTransactionStatusCode;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANAntennaType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANIPType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANNetworkType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANRequestIdentifier;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;
import java.util.Arrays;

import org.joda.time.DateTime;

/**
 * Decodes COSEM GET response payloads. The decode position is held in pInBufIndex and is shared by
 * every helper call, so each field must be read in exactly the order the meter sends it. Reading
 * one field too many or too few shifts every later field.
 *
 * Builds DLMS/COSEM set request APDUs: encoded data goes into pOutBuf, the request header into
 * pOutHdrBuf, and pOutBlockBuf holds the whole data when it must be split into blocks.
 */
public class Cosem {
	/**
	 * Server system title used when unciphering replies. It starts as the constructor value and is
	 * replaced by the eight bytes of an AARE's responding title element in Process_AARE.
	 */
	private byte[] pServerSystemTitle;
	/**
	 * Key handed to UncipherApdu for dedicated-ciphering tags. It starts as a copy of the
	 * transport key and is replaced by 16 fresh random bytes each time a ciphered AARQ is built.
	 */
	private byte[] pDedicatedKey;
	/**
	 * Largest APDU the meter accepts. The constructor seeds it and Process_AARE overwrites it from
	 * the initiate response; the set and action builders compare their size estimate with it and
	 * size the first block from it.
	 */
	private short pNegoMaxApduSizeSend;
	/**
	 * Source of the application context, authentication mechanism, password, keys and conformance
	 * block read while building requests and checking replies.
	 */
	private UserSettings pUserSettings;
	/**
	 * The read cursor into pInBuf. Every tag check, skipped count byte, SubArray read and
	 * DecodeVarValue call must leave it on the first byte of the next element.
	 */
	private int pInBufIndex;
	private int pInBlockBufIndex;
	/**
	 * Write position for CopyToInBuf while bytes arrive. ProcessResponse then reuses it as the
	 * offset where the APDU starts, after any link header.
	 */
	private int pInApduBufIndex;
	/**
	 * Number of header bytes written to pOutHdrBuf; FillOutApduBuffer and LoadAARQInformation copy
	 * exactly this many.
	 */
	private int pOutHdrBufIndex;
	/**
	 * Position in pOutBlockBuf just past the data that went out in the first block. The set and
	 * action builders set it to the size of that first block.
	 */
	private int pOutBlockBufReadIndex;
	//Used to indicate where the next data must be read from
	private int pOutApduBufReadIndex;
	/**
	 * Next free position in pOutBuf. Every write advances it, so pOutBuf must have room for the
	 * whole encoding.
	 */
	private int pOutBufWriteIndex;
	//Data buffers
	//Output buffers
	private byte[] pOutHdrBuf;
	/**
	 * Data part of the request being built. It is allocated once at construction with outBufSize
	 * bytes and never resized, so every encoder has to stay within that size.
	 */
	private byte[] pOutBuf;
	/**
	 * Holds the whole encoded data when a set or action request must go out in blocks; it is sized
	 * exactly to that data then, and is zero length otherwise.
	 */
	private byte[] pOutBlockBuf;
	//Input buffers
	private byte[] pInBuf;
	private byte[] pInBlockBuf;
	/**
	 * Raw bytes received from the link. It grows through setInBufSize, is filled by CopyToInBuf,
	 * and ProcessResponse cuts the link header off its front before unciphering.
	 */
	private byte[] pInApduBuf;
	/**
	 * ReadInformation reads from this buffer starting at pOutApduBufReadIndex.
	 */
	private byte[] pOutApduBuf;
	//Transmit related variables
	private boolean pIsWrapperEnabled;
	/**
	 * Block number of the current set or action transfer: 0 after Initialize, and set to 1 when a
	 * request has to be split.
	 */
	private int pSetBlockNo;
	/**
	 * Together with pIsWrapperEnabled, marks input that starts straight at the APDU; in every
	 * other case ProcessResponse expects the three-byte LLC header first.
	 */
	private boolean pIsTcpConnection;
	/**
	 * Conformance bits taken from the AARE. The set and action builders test bit 2 before
	 * splitting a request into blocks; the value stays 0 until an AARE has been processed.
	 */
	private int pServerConfBlock;
	/**
	 * Ciphered APDU form that GetApduSize uses to pick the extra header size when the application
	 * context uses ciphering.
	 */
	private ApduType pCipheredApduType;

	/**
	 * Convenience constructor that forwards every argument unchanged and passes null as the
	 * trailing Integer.
	 */
	public Cosem(UserSettings userSettings, ApduType cipheredApduType, ApduType apduType,
				 int outBufSize, int outHdrBufSize, boolean ignoredFlag,
				 short negoMaxApduSizeSend, byte[] serverSystemTitle,
				 boolean isWrapperEnabled, boolean ignoredFlag2, boolean isTcpConnection,
				 DataEnums.ConnectionTypeDetailed connectionType) {
		this(userSettings, cipheredApduType, apduType, outBufSize, outHdrBufSize, ignoredFlag,
				negoMaxApduSizeSend, serverSystemTitle, isWrapperEnabled, ignoredFlag2,
				isTcpConnection, connectionType, null);
	}

	/**
	 * userSettings and its transport key must be non-null, because the key length is read below.
	 * Once the buffers are allocated and Initialize has run, the instance is ready for
	 * LoadRequestInformation.
	 */
	public Cosem(UserSettings userSettings, ApduType cipheredApduType, ApduType apduType,
				 int outBufSize, int outHdrBufSize, boolean ignoredFlag,
				 short negoMaxApduSizeSend, byte[] serverSystemTitle,
				 boolean isWrapperEnabled, boolean ignoredFlag2, boolean isTcpConnection,
				 DataEnums.ConnectionTypeDetailed connectionType, Integer ignoredValue) {
		this.pUserSettings = userSettings;
		this.pIsWrapperEnabled = isWrapperEnabled;
		this.pIsTcpConnection = isTcpConnection;
		this.pCipheredApduType = cipheredApduType;
		// pOutHdrBuf and pOutBuf keep these sizes for the life of the object, since ResetOutBuf
		// only zeroes them; they therefore cap the largest header and data any request can hold.
		pOutHdrBuf = new byte[outHdrBufSize];
		pOutBuf = new byte[outBufSize];
		// The remaining buffers start with zero length. ResetOutBuf, run from Initialize, fills
		// pOutApduBuf, so that array has to exist before the call.
		pOutBlockBuf = new byte[0];
		pInBuf = new byte[0];
		pInBlockBuf = new byte[0];
		pInApduBuf = new byte[0];
		pOutApduBuf = new byte[0];
		this.pNegoMaxApduSizeSend = negoMaxApduSizeSend;
		this.pServerSystemTitle = serverSystemTitle;

		// working copy of the transport key
		pDedicatedKey = new byte[userSettings.getTransKey().length];
		// The transport key is copied into a new array rather than shared with the settings
		// object.
		System.arraycopy(userSettings.getTransKey(), 0, pDedicatedKey, 0,
				userSettings.getTransKey().length);
		// Must follow the allocations above, since the reset methods fill and resize these
		// buffers.
		Initialize();
	}

	/**
	 * Same as the five-argument form with locationAlreadyUpdated false, which is how every call in
	 * this class encodes a length.
	 */
	private int EncodeBERLength(RefObjectDLMS<byte[]> encodedBuf,
			RefObjectDLMS<Integer> index, int lengthToEncode,
			RefObjectDLMS<Integer> noBytes) {
		return EncodeBERLength(encodedBuf, index, lengthToEncode, noBytes, false);
	}

	/**
	 * Writes lengthToEncode in BER form at index and advances index.
	 *
	 * @return the length value that was written
	 */
	private int EncodeBERLength(RefObjectDLMS<byte[]> encodedBuf,
			RefObjectDLMS<Integer> index, int lengthToEncode,
			RefObjectDLMS<Integer> noBytes, boolean locationAlreadyUpdated) {
		// noBytes ends as the size of the length field itself: 1 for the short form and up to 5
		// for the 0x84 form.
		noBytes.argValue = 1;

		// With locationAlreadyUpdated the written value is reduced by the size of this length
		// field, while the form is still chosen from the unreduced value; for example 0x90 takes
		// the two-byte form and is written as 0x81 0x8E.
		int lengthEncoded = lengthToEncode;
		// Short form: a value below 128 is the single length byte, so 100 is written as 0x64.
		if (lengthToEncode < 0x80) {
			if (locationAlreadyUpdated) {
				lengthEncoded = lengthEncoded - 1;
			}
			encodedBuf.argValue[(index.argValue)++] = (byte) lengthEncoded;
		} else if (lengthToEncode < 0x100) {
			if (locationAlreadyUpdated)
				lengthEncoded = lengthEncoded - 2;

			// Values from 128 to 255 take the 0x81 prefix plus one byte, so 200 becomes 0x81 0xC8.
			encodedBuf.argValue[(index.argValue)++] = (byte) 0x81;
			encodedBuf.argValue[(index.argValue)++] = (byte) lengthEncoded;
			noBytes.argValue = noBytes.argValue + 1;
		} else if (lengthToEncode < 0x10000) {
			if (locationAlreadyUpdated) {
				lengthEncoded = lengthEncoded - 3;
			}
			// Values up to 65535 take 0x82 and two bytes, high byte first, so 300 becomes 0x82
			// 0x01 0x2C.
			encodedBuf.argValue[(index.argValue)++] = (byte) 0x82;
			encodedBuf.argValue[index.argValue] = (byte) (lengthEncoded >> 8);
			encodedBuf.argValue[index.argValue + 1] = (byte) lengthEncoded;
			index.argValue = index.argValue + 2;
			noBytes.argValue = noBytes.argValue + 2;
		} else if (lengthToEncode < 0x1000000) {
			if (locationAlreadyUpdated) {
				lengthEncoded = lengthEncoded - 4;
			}
			// Values up to 0xFFFFFF take 0x83 and three bytes, high byte first.
			encodedBuf.argValue[(index.argValue)++] = (byte) 0x83;
			encodedBuf.argValue[index.argValue] = (byte) (lengthEncoded >> 16);
			encodedBuf.argValue[index.argValue + 1] = (byte) (lengthEncoded >> 8);
			encodedBuf.argValue[index.argValue + 2] = (byte) lengthEncoded;
			index.argValue = index.argValue + 3;
			noBytes.argValue = noBytes.argValue + 3;
		} else {
			if (locationAlreadyUpdated) {
				lengthEncoded = lengthEncoded - 5;
			}

			// Anything larger takes 0x84 followed by the four bytes that Extension.ToBytes
			// produces.
			encodedBuf.argValue[(index.argValue)++] = (byte) 0x84;
			System.arraycopy(Extension.ToBytes(lengthEncoded), 0,
					encodedBuf.argValue, index.argValue, 4);
			index.argValue = index.argValue + 4;
			noBytes.argValue = noBytes.argValue + 4;
		}
		// Every call in this class ignores this value and reads the new write position from index
		// instead.
		return lengthEncoded;
	}

	private DlmsResult CipherApdu(AssociationState associationState,
								  CosemRequestType requestType, ApduType rcvCommand,
								  byte[] RefCrcBytes, byte txCommand, byte[] agreedKey,
								  byte[] dedicatedKey, byte[] pChipeBlock,
								  RefObjectDLMS<byte[]> output) {
		Timber.v("Command -> CipherApdu NOT Implemented ");
		throw new UnsupportedOperationException(pUserSettings.getAuthMechId()
				+ "Not Implemented");
	}

	/**
	 * Reads an OBIS code element: an octet-string tag, a length byte that must be 6, then the six
	 * groups a to f. When encode_error is returned, the cursor has already moved past the byte
	 * that failed its check.
	 */
	private DlmsResult DecodeObisCode(RefObjectDLMS<String> value) {
		// Set to empty first, so a failed decode hands back an empty string rather than null.
		value.argValue = "";
		OBISCode obis = new OBISCode();
		if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_octet_string)  // data is not octect-string
			return DlmsResult.encode_error;

		if (pInBuf[pInBufIndex++] != 6) // length of OBIS code should be 6
			return DlmsResult.encode_error;

		// Decode each OBIS code member
		obis.a = pInBuf[pInBufIndex++];
		obis.b = pInBuf[pInBufIndex++];
		obis.c = pInBuf[pInBufIndex++];
		obis.d = pInBuf[pInBufIndex++];
		obis.e = pInBuf[pInBufIndex++];
		obis.f = pInBuf[pInBufIndex++];

		// The text form comes from OBISCode.toString.
		value.argValue = obis.toString();
		return DlmsResult.Success;
	}

	/**
	 * Decodes one tagged A-XDR value at the cursor into a new VarValue and moves the cursor past
	 * it. It returns Success for every tag; a tag with no case below consumes only the tag byte
	 * and leaves pValue null.
	 */
	private DlmsResult DecodeVarValue(RefObjectDLMS<VarValue> value) {
		value.argValue = new VarValue();
		// The tag byte is consumed before the switch, so each case starts on the value's first
		// byte, or on its count or length byte.
		value.argValue.Type = DataType.forValue(pInBuf[pInBufIndex++]);

		switch (value.argValue.Type) {
			// Arrays and structures are kept whole: pValue holds the tag followed by the raw count
			// and element bytes, for the caller to interpret. For a structure of two unsigned8
			// values, Length is 2 + 2 + 2 = 6.
			case DT_array:
			case DT_structure:
				RefObjectDLMS<Integer> level = new RefObjectDLMS<Integer>(1);
				value.argValue.Length = GetValueLength_ArrayStructure(level.argValue,
						pInBufIndex);
				value.argValue.pValue = new byte[value.argValue.Length];
				value.argValue.pValue[0] = value.argValue.Type.getValue();

				// Copies Length - 1 bytes because the tag was already consumed and is restored at
				// pValue[0] instead.
				System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 1, (value.argValue.Length - 1));
				pInBufIndex = pInBufIndex + (value.argValue.Length - 1);
				break;

			// One-byte types: the byte after the tag is the whole value.
			case DT_enum:
			case DT_boolean:
			case DT_integer8:
			case DT_unsigned8:
			case DT_bcd:
				value.argValue.Length = 1;
				value.argValue.pValue = new byte[value.argValue.Length];
				value.argValue.pValue[0] = pInBuf[pInBufIndex++];
				break;

			// Two-byte types are stored in pValue in their wire byte order.
			case DT_long16:
			case DT_long_unsigned16:
				value.argValue.Length = 2;
				value.argValue.pValue = new byte[value.argValue.Length];
					System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 0, value.argValue.Length);
				pInBufIndex = pInBufIndex + value.argValue.Length;
				break;

			// Four-byte types are copied raw, in wire order.
			case DT_double_long32:
			case DT_double_long_unsigned32:
			case DT_floating_point32: // float
				value.argValue.Length = 4;
				value.argValue.pValue = new byte[value.argValue.Length];
					System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 0, 4);
				pInBufIndex += 4;
				break;

			// Eight-byte types are copied raw, in wire order.
			case DT_long64:
			case DT_unsigned_long64:
			case DT_real64: // double
				value.argValue.Length = 8;
				value.argValue.pValue = new byte[value.argValue.Length];
					System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 0, value.argValue.Length);
				pInBufIndex = pInBufIndex + value.argValue.Length;
				break;


			case DT_real32: // float
				value.argValue.Length = 4;
				value.argValue.pValue = new byte[value.argValue.Length];

				System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 0, value.argValue.Length);
				pInBufIndex = pInBufIndex + value.argValue.Length;
				break;

			// String types carry a BER length before their bytes. GetBERLength moves the local
			// index past the length field, and that index is copied back to the cursor before the
			// bytes are read; a length of 0x81 0xC8 reads 200 bytes.
			case DT_utf8_string:
			case DT_octet_string:
			case DT_ascii_string: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pInBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(
						pInBufIndex);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(null);

				value.argValue.Length = GetBERLength(buff,
						index, count);
				pInBuf = buff.argValue;
				pInBufIndex = index.argValue;
				value.argValue.pValue = new byte[value.argValue.Length];
				System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 0,
						value.argValue.Length);
				pInBufIndex = pInBufIndex + value.argValue.Length;
			}
			break;

			// For a bit string the BER length counts bits and the byte count is rounded up: 12
			// bits take 2 bytes, and 16 bits exactly 2.
			case DT_bit_string: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pInBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(
						pInBufIndex);

				int bitCount = GetBERLength(buff,
						index, new RefObjectDLMS<Integer>(null));
				pInBuf = buff.argValue;
				pInBufIndex = index.argValue;
				// Length keeps the bit count, while pValue holds only the whole bytes that carry
				// those bits.
				value.argValue.Length = bitCount;
				int len = (byte) (value.argValue.Length / 8);
				if ((value.argValue.Length % 8) != 0) {
					len = len + 1;
				}

				value.argValue.pValue = new byte[len];
				System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 0,
						len);
				pInBufIndex = pInBufIndex + len;
			}
			break;

			// Null data has no payload, so only the tag is consumed. pValue still gets one zero
			// byte, so the hex text below is set.
			case DT_null_data:
				value.argValue.Length = 0;
				value.argValue.pValue = new byte[1];
				value.argValue.pValue[0] = 0;
				break;

			default:
				break;
		}
		// The hex text is built from the raw pValue bytes for every tag that produced a value.
		if (value.argValue.pValue != null)
			value.argValue.setHexValue(Interpretation.ByteArrayToHexString(
					value.argValue.pValue, value.argValue.pValue.length));

		return DlmsResult.Success;
	}

	/**
	 * Returns the full encoded size, tag included, of the element starting at index, without
	 * moving pInBufIndex; nested arrays and structures are summed recursively. A long_unsigned16
	 * gives 3, and a 5-byte octet string with a one-byte length gives 7.
	 */
	private int Calculate_NumBytes(int index) {
		int nums = 1;
		// The local index is advanced past the tag, so each case starts on the byte after it.
		switch (DataType.forValue(pInBuf[index++])) {
			case DT_array:
			case DT_structure: // structure
			{
				// Get size of structure or Array
				RefObjectDLMS<Integer> pos = new RefObjectDLMS<Integer>(index);
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(
						pInBuf);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(null);
				int arrayCount = GetBERLength(buff, pos, count);
				pInBuf = buff.argValue;
				index = pos.argValue;
				// Starts from the tag plus the bytes of the count's length field, then adds each
				// element's size and steps index past it. A structure holding two unsigned8 values
				// gives 1 + 1 + 2 + 2 = 6.
				nums = 1 + count.argValue;

				for (int i = 0; i < arrayCount; i++) {
					int returnValue = Calculate_NumBytes(index);
					nums += returnValue;
					index += returnValue;
				}
			}
			break;

			// Tag plus one value byte.
			case DT_boolean:
			case DT_bcd:
			case DT_integer8:
			case DT_unsigned8:
			case DT_enum: {
				nums = 2;
			}
			break;

			case DT_long16:
			case DT_long_unsigned16: {
				nums = 3;
			}
			break;

			case DT_double_long32:
			case DT_double_long_unsigned32:
			case DT_floating_point32:
			case DT_real32: {
				nums = 5;
			}
			break;

			case DT_long64:
			case DT_unsigned_long64:
			case DT_real64: {
				nums = 9;
			}
			break;

			// The single byte after the tag is taken as the bit count and rounded up to whole
			// bytes, plus that length byte: 12 bits give 1 + 1 + 2 = 4.
			case DT_bit_string: {
				byte len = (byte) (1 + (Math
						.ceil((double) pInBuf[index] / 8d)));
				nums = 1 + len;
			}
			break;

			// Tag, the BER length field and the string bytes: 200 bytes with a 0x81 0xC8 length
			// give 1 + 2 + 200 = 203.
			case DT_octet_string:
			case DT_utf8_string:
			case DT_ascii_string: {
				RefObjectDLMS<Integer> pos = new RefObjectDLMS<Integer>(index);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(null);
				int len = GetBERLength(new RefObjectDLMS<byte[]>(pInBuf), pos, count);
				nums = 1 + count.argValue + len;
			}
			break;

			// Tags with no case, such as null data, count as the tag alone.
			default:
				nums = 1;
		}
		return nums;
	}

	/**
	 * Writes the tag of value and then its body at pOutBufWriteIndex, choosing the layout by the
	 * DataType ordinal. It returns Success for every type; an ordinal with no case writes only the
	 * tag.
	 */
	private DlmsResult EncodeVarValue(VarValue value) {
		pOutBuf[pOutBufWriteIndex++] = value.Type.getValue();
		Integer noBytes = 0;

		// cases are DataType ordinals
		switch (value.Type.ordinal()) {
			// These two ordinals take the BER length from value.Length but copy the whole
			// getValue() array, so Length and that array's length have to agree for the element to
			// be consistent.
			case 1:
			case 2: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pOutBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(pOutBufWriteIndex);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(noBytes);
				EncodeBERLength(buff, index, value.Length, count);
				pOutBufWriteIndex = index.argValue;
				System.arraycopy(value.getValue(), 0, pOutBuf, pOutBufWriteIndex, value.getValue().length);
				pOutBufWriteIndex = pOutBufWriteIndex + value.getValue().length;
			}
			break;

			// For this ordinal Length counts bits: the BER prefix carries the bit count and only
			// the rounded-up bytes follow, so 12 bits write 2 data bytes.
			case 4: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pOutBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(pOutBufWriteIndex);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(noBytes);
				EncodeBERLength(buff, index, value.Length, count);
				pOutBufWriteIndex = index.argValue;
				int len = (byte) (value.Length / 8);
				if ((value.Length % 8) != 0) {
					len = len + 1;
				}
				System.arraycopy(value.getValue(), 0, pOutBuf, pOutBufWriteIndex, len);
				pOutBufWriteIndex += len;
			}
			break;

			// These ordinals write a BER length and then exactly Length bytes of the value, so
			// getValue() has to hold at least Length bytes.
			case 8:
			case 9:
			case 10: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pOutBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(pOutBufWriteIndex);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(noBytes);
				EncodeBERLength(buff, index, value.Length, count);
				pOutBufWriteIndex = index.argValue;
				System.arraycopy(value.getValue(), 0, pOutBuf, pOutBufWriteIndex, value.Length);
				pOutBufWriteIndex = pOutBufWriteIndex + value.Length;
			}
			break;

			// Fixed-width ordinals get no length prefix; Length bytes are copied straight after
			// the tag, so the caller's Length sets the width on the wire.
			case 3:
			case 5:
			case 6:
			case 7:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
				System.arraycopy(value.getValue(), 0, pOutBuf, pOutBufWriteIndex, value.Length);
				pOutBufWriteIndex = pOutBufWriteIndex + value.Length;
				break;

			default:
				break;
		}
		return DlmsResult.Success;
	}

	/**
	 * Hands back every byte from the cursor to the end of pInBuf without decoding and without
	 * moving the cursor; with the cursor at 5 in a 20-byte buffer the copy is 15 bytes.
	 */
	private DlmsResult ExtractCommonGetData(RefObjectDLMS<byte[]> data) {
		data.argValue = new byte[pInBuf.length - pInBufIndex];
		System.arraycopy(pInBuf, pInBufIndex, data.argValue, 0, data.argValue.length);
		return DlmsResult.Success;
	}

	/**
	 * Decodes GET response data from the input buffer into the output object
	 * matching the requested class and attribute.
	 */
	private DlmsResult ExtractGetData(DlmsIn input, DlmsOut output) {

		// Success is the default. Only MeterData_class attributes are decoded here. The listed
		// non-MeterData classes return Not_Implemented without moving the cursor.
		DlmsResult dres = DlmsResult.Success;

		// class_id selects the decoder; only MeterData_class has per-attribute parsing, and the
		// default branch returns the remaining bytes raw.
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
		// Each MeterData decoder reads from the current cursor, which Process_GetNormal_response
		// leaves just after the data choice byte.
		case MeterData_class: {
			byte[] data;
			DateTime dateTime;
			Object object;
			RefObjectDLMS<VarValue> pBufRef;
			RefObjectDLMS<String> strObisRef;
			// One reference is reused for every field. Each DecodeVarValue call overwrites
			// argValue, so a field has to be interpreted straight after its own decode, before the
			// next call.
			pBufRef = new RefObjectDLMS<VarValue>(null);
			// Element count of the array being read. GetDataTypeLength sets it and also moves the
			// cursor past that count.
			int elemCount;

			// The attribute id picks both the output subtype and the wire layout. The output
			// passed in must already be of the matching Out class, or the cast below throws.
			switch (DataEnums1.AttrMeterDataClass.forValue(input.AttributeId)) {
			// The logical name is a bare OBIS octet string with no structure around it.
			case logical_name:
				MeterDataOut objOut = ((MeterDataOut) output);
				strObisRef = new RefObjectDLMS<String>(null);
				// This is the only case whose result comes from a helper. All other cases report
				// failure only through explicit encode_error returns.
				dres = DecodeObisCode(strObisRef);
				// Set even when decoding fails, in which case it is the empty string.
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
				// Version is the first element of the structure; its value later decides whether
				// the version 1 fields are read.
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				// Numeric fields are parsed from the text form of the decoded value. A null
				// decoded value leaves the field null instead of failing.
				genInfo.version = (object == null) ? null : Short.parseShort(object.toString());
				// The serial number is kept as the text form of the decoded value.
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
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
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				genInfo.current_tariff_name = object == null ? null : object.toString();

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				genInfo.current_tariff_identifier = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				// InterpretVarValue must return an Integer here, and only its low byte is used for
				// the TariffType lookup; any other result throws ClassCastException, which
				// Process_GetNormal_response reports as Failure.
				genInfo.tariff_type = DataEnums1.TariffType.forValue(((Integer) object).byteValue());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				// Event information is decoded as a hex string that may contain spaces. The spaces
				// are stripped before HexStringToByteArray turns it into bytes.
				Timber.v("Event Info  " + String.valueOf(object).replace(" ", ""));
				genInfo.event_information = (object == null) ? null
						: Interpretation.HexStringToByteArray(object.toString().replace(" ", ""));

				// Sequence numbers are parsed from the decoded value's text, so that text has to
				// be a plain decimal integer within int range.
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				genInfo.vend_token_sequence_number = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				genInfo.engineering_token_sequence_number = (object == null) ? null
						: Integer.parseInt(object.toString());

				// Version 1 carries ten more fields, from general tariff identifier through
				// reduced supply load end time. Any other version ends the structure after the
				// engineering token sequence number.
				if (genInfo.version == 1) {

					// The version 1 fields start right after the engineering token sequence number
					// and have to be read in exactly this order.
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					genInfo.general_tariff_identifier = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					genInfo.tax_tariff_identifier = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					// Enum fields in this part keep the null case and otherwise use the low byte
					// of the Integer.
					genInfo.supply_source = (object == null)?null:DataEnums1.SupplySource.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					genInfo.paymentmode = (object == null)?null:DataEnums1.PaymentModeGenralInfo.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					genInfo.mains_maximum_load_limit = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					genInfo.auxiliary_maximum_load_limit = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					genInfo.mains_reduced_supply_load_limit = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					genInfo.auxiliary_reduced_supply_load_limit = (object == null)?null:Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					// Byte.parseByte accepts only -128 to 127; text outside that range throws
					// NumberFormatException, which Process_GetNormal_response turns into Failure.
					genInfo.reduced_supply_load_start_time = (object == null)?null:Byte.parseByte(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					genInfo.reduced_supply_load_end_time = (object == null)?null:Byte.parseByte(object.toString());
				}
				// For any version other than 1 the cursor ends after the engineering token
				// sequence number.
				break;

			// Electrical parameters: version, load, unit, consumption and MD, an optional MD
			// datetime, a five-element voltage structure, and for version 1 four auxiliary fields.
			case electrical_parameters:
				MeterDataElectricalParametersOut elecParams = ((MeterDataElectricalParametersOut) output);
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// No of  elements
				pInBufIndex++;
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				elecParams.version = ((object == null) ? null : Short.parseShort(object.toString()));

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				elecParams.instantaneous_load = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				elecParams.accounting_energy_consumption_unit = (object == null) ? null
						: DataEnums1.AccountingEnergyConsumptionUnit.forValue(((Integer) object).byteValue());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				elecParams.accounting_energy_consumption = (object == null) ? null
						: Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				elecParams.accounting_mD = (object == null) ? null : Integer.parseInt(object.toString());

				// dateTime is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					// A present datetime must be tagged double_long_unsigned32 and is followed by
					// four raw bytes.
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
						return DlmsResult.encode_error;
					// When BytesAreValid returns true for those four bytes the datetime is left
					// null; otherwise they are converted. Either way the four bytes are skipped
					// afterwards.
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
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				vParams.voltage_scaling = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				// The voltage unit is always looked up from the Integer's low byte, so the decoded
				// value has to be an Integer.
				vParams.voltage_unit = DataEnums1.PhysicalUnits.forValue(((Integer) object).byteValue());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				vParams.voltageV1 = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				vParams.voltageV2 = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				vParams.voltageV3 = (object == null) ? null : Integer.parseInt(object.toString());

				// Version 1 appends the auxiliary unit, consumption, MD and MD datetime. Unlike
				// accounting_mD_datetime, the auxiliary datetime has no null-data alternative, and
				// its tag must be double_long_unsigned32.
				if (elecParams.version == 1) {

					// The auxiliary fields follow the voltage structure directly, with no wrapper
					// of their own.
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					elecParams.auxiliary_accounting_energy_consumption_unit = (object == null) ? null
							: DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					elecParams.auxiliary_accounting_energy_consumption = (object == null) ? null : Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					elecParams.auxiliary_accounting_md = (object == null) ? null : Integer.parseInt(object.toString());

					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
						return DlmsResult.encode_error;
					// Same rule as the main MD datetime: true from BytesAreValid gives null,
					// otherwise the four bytes are converted.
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
				// Account information may be a lone null-data byte instead of a structure; then
				// only that byte is consumed and every field of the output keeps the value it had.
				MeterDataAccountInformationOut accInfo = ((MeterDataAccountInformationOut) output);
				// structure is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					// Skips the element count without comparing it; which fields are read depends
					// only on the version.
					pInBufIndex++;
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accInfo.version = (object == null) ? null : Short.parseShort(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accInfo.account_currency = (object == null) ? null : object.toString();

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					// Money values here are parsed as long, so they may exceed the int range.
					accInfo.account_balance = (object == null) ? null : Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					// account_state has to decode to an Integer; its low byte picks the
					// AccountState.
					accInfo.account_state = DataEnums1.AccountState
							.forValue(((Integer) object).byteValue());

					// Gson is used here only to serialise the decoded values into verbose log
					// lines.
					Gson gson = new Gson();
					Timber.v("total cash added varValue data" + gson.toJson(pBufRef));
					DecodeVarValue(pBufRef);
					Timber.v("total cash added InterpretVarValue data" + gson.toJson(pBufRef.argValue));
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					Timber.v("total cash added value " + object);
					accInfo.total_cash_added = (object == null) ? null : Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accInfo.estimated_days_left = (object == null) ? null :
							Short.parseShort(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accInfo.estimated_cost_per_hour = (object == null) ? null :
							Long.parseLong(object.toString());

					Timber.v("Update");
					Timber.v("current_price_per_energyunit varValue data" + gson.toJson(pBufRef));
					DecodeVarValue(pBufRef);
					Timber.v("Current Price per energy unit InterpretVarValue data" + gson.toJson(pBufRef.argValue));
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					Timber.v("Current Price per energy unit value " + object);
					accInfo.current_price_per_energyunit = (object == null) ? null : Long.parseLong(object.toString());

					// For versions other than 1 this is the last field read.
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accInfo.debt_remaining = (object == null)?null:Long.parseLong(object.toString());

					// Version 1 adds the auxiliary price per auxiliary energy unit as the last
					// element.
					if (accInfo.version == 1) {

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
						accInfo.current_auxiliary_price_per_auxiliary_energy_unit = (object == null) ? null : Long.parseLong(object.toString());

					}
				} else
					// null
					pInBufIndex += 1;
				break;

			case utrn_history:
				int i;
				// UTRN history: a structure holding a version and then an array of time, amount
				// and UTRN entries, or a single null-data byte.
				MeterDataUTRNHistoryOut utrnHistory = ((MeterDataUTRNHistoryOut) output);
				// structure is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					// No of Elements
					pInBufIndex++;

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					utrnHistory.version = (object == null) ? null : Short.parseShort(object.toString());

					// Elements inside Utrn information array
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_array)
						return DlmsResult.encode_error;
					// elemCount sizes the output array, and the loop reads exactly that many
					// entries. Each entry must be a structure of three elements: transaction time,
					// amount and UTRN.
					elemCount = GetDataTypeLength(DataEnums.DataType.forValue(pInBuf[pInBufIndex++]));

					// The output array is sized before any entry is read, so an early encode_error
					// leaves the later slots null.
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

						// The same raw four-byte time as the meter date time, with no null-data
						// alternative.
						data = Extension.SubArray(pInBuf, pInBufIndex, 4);
						dateTime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(data);
						utrnInfo.time_of_transaction = dateTime;
						pInBufIndex += 4;

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
						utrnInfo.amount = (object == null) ? null : Long.parseLong(object.toString());

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
						utrnInfo.utrn = object == null ? null : object.toString();

						// Stored only after all three fields decode, so an entry that fails a
						// check is never placed in the array.
						utrnHistory.utrn_information[i] = utrnInfo;
					}
				} else
					// null
					pInBufIndex += 1;
				break;

			case supply_switch_information:
				// Switch information has no null-data alternative; the first byte must be a
				// structure tag.
				MeterDataSupplySwitchInformationOut switchInfo = ((MeterDataSupplySwitchInformationOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				switchInfo.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				// switch_status uses the Integer's low byte for the SwitchStatus lookup.
				switchInfo.switch_status = (object == null) ? null
						: DataEnums.SwitchStatus.forValue(((Integer) object).byteValue());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				// The switch-off reason is decoded as a hex string with spaces, which is turned
				// into bytes. If the decoded value is null, the field stays null.
				switchInfo.switch_off_reason = (object != null)?
						Interpretation.HexStringToByteArray(String.valueOf(object)
						.replace(" ","")):
						null;
				break;

			case meter_generated_utrn:
				// Meter-generated UTRNs: version, then the billing, refund and settlement UTRNs,
				// each kept as text.
				MeterDataMeterGeneratedUTRNOut genUtrn = ((MeterDataMeterGeneratedUTRNOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				genUtrn.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				genUtrn.authenticated_billing_utrn = (object == null) ? null : object.toString();

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				genUtrn.refund_utrn = (object == null) ? null : object.toString();

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				genUtrn.settlement_utrn = (object != null) ? object.toString() : null;
				break;

			case han_diagnostic_information:
				// HAN diagnostics: version, the stack version as text, then seven integer counters
				// starting with RSSI, read in wire order.
				MeterDataHANDiagnosticInformationOut hanDiagnosticInfo = ((MeterDataHANDiagnosticInformationOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.han_stack_version = (object == null) ? null : object.toString();

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.connection_rssi = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.resetcount_hw = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.resetcount_sw = (object == null) ? null : Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.fault_overcurrent_count = (object == null) ? null :
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.fault_rf_recovery_count = (object == null) ? null :
						Integer.parseInt(object.toString());


				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.fault_module_count = (object == null) ? null :
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				hanDiagnosticInfo.fault_fcs_error_count = (object != null)?
						Integer.parseInt(object.toString()): null;
				break;

			// Account balance and outstanding debt are single bare values with no structure
			// wrapper or version, so only one DecodeVarValue is read.
			case account_balance:
				MeterDataAccountBalanceOut accountBalance = ((MeterDataAccountBalanceOut) output);
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				accountBalance.account_balance = (object != null) ? Long.parseLong(object.toString()) : null;
				break;

			case outstanding_debt:
				MeterDataOutstandingDebtOut outstandingDebt = ((MeterDataOutstandingDebtOut) output);
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				outstandingDebt.debt_remaining =  (object != null) ? Long.parseLong(object.toString()) : null;
				break;

			case accounting_energy_consumption_data:
				// Energy consumption data: version, four period totals and an array of last-bill
				// entries, or a single null-data byte in place of the whole structure.
				MeterDataAccountingEnergyConsumptionDataOut accountingEnergyConsumptionData = ((MeterDataAccountingEnergyConsumptionDataOut) output);
				// structure is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					pInBufIndex++;
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accountingEnergyConsumptionData.version = (object == null) ? null : Short.parseShort(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accountingEnergyConsumptionData.Today_Energy_Consumption = (object == null)?null:
							Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accountingEnergyConsumptionData.Yesterday_Energy_Consumption = (object == null)?null:
							Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accountingEnergyConsumptionData.Previous_7_Days_Energy_Consumption = (object == null)?null:
							Integer.parseInt(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					accountingEnergyConsumptionData.This_Month_Energy_Consumption = (object == null)?null:
							Integer.parseInt(object.toString());

					// Elements inside last bill consumption array
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_array)
						return DlmsResult.encode_error;
					elemCount = GetDataTypeLength(DataEnums.DataType.forValue(pInBuf[pInBufIndex++]));

					// As with UTRN history, the array is sized from the count before any entry is
					// read.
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
						object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
						// The unit is set only when the decoded value is non-null.
						if (object != null)
							lastBillConsumption.accounting_energy_consumption_unit = (object == null) ?
									null :
									DataEnums1.AccountingEnergyConsumptionUnit.forValue(((Integer) object).byteValue());

						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
						lastBillConsumption.consumption = (object == null)?null:
								Integer.parseInt(object.toString());

						//Bill date
						if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_double_long_unsigned32)
							return DlmsResult.encode_error;

						data = Extension.SubArray(pInBuf, pInBufIndex, 4);
						dateTime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(data);
						lastBillConsumption.bill_date_time = dateTime;
						pInBufIndex += 4;

						// Each entry is stored only after its bill date has been read.
						accountingEnergyConsumptionData.LastBillConsumptionInformation[i] = lastBillConsumption;
					}
				} else
					// null
					pInBufIndex += 1;
				break;

			case cost_of_consumption_information:

				// Cost of consumption mirrors the energy layout, but its last-bill array holds
				// bare values rather than structures.
				MeterDataCostOfConsumptionInformationOut costOfConsumptionInformation = ((MeterDataCostOfConsumptionInformationOut) output);
				// structure is null data or not
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex]) != DataEnums.DataType.DT_null_data) {
					if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
						return DlmsResult.encode_error;
					pInBufIndex++;
					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					costOfConsumptionInformation.version = (object == null) ? null : Short.parseShort(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					// Costs are parsed as long.
					costOfConsumptionInformation.Today_Cost_of_Consumption = (object == null)?null:
							Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					costOfConsumptionInformation.Yesterday_Cost_of_Consumption = (object == null)?null:
							Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					costOfConsumptionInformation.Previous_7_Days_Cost_of_Consumption = (object == null)?null:
							Long.parseLong(object.toString());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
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
						// Each entry is one bare tagged value with no structure or count byte
						// around it.
						DecodeVarValue(pBufRef);
						object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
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
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					// Counter_Type is set only for a non-null decoded value, from the Integer's
					// low byte.
					if (object != null)
						counterDetail.Counter_Type = DataEnums1.CounterType.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					counterDetail.Counter_Value = (object == null) ? null : Integer.parseInt(object.toString());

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

				// Field for field, the auxiliary layout matches the main energy attribute:
				// version, four totals, then the last-bill array.
				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				auxAccountingEnergyConsumptionData.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				auxAccountingEnergyConsumptionData.Today_Auxiliary_Energy_Consumption =
						(object == null)?null:
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				auxAccountingEnergyConsumptionData.Yesterday_Auxiliary_Energy_Consumption = (object == null)?null:
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				auxAccountingEnergyConsumptionData.Previous_7_Days_Auxiliary_Energy_Consumption = (object == null)?null:
						Integer.parseInt(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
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
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
					if (object != null)
						auxiliaryBillConsumption.auxiliary_accounting_energy_consumption_unit = (object == null) ?
								null :
								DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit.forValue(((Integer) object).byteValue());

					DecodeVarValue(pBufRef);
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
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
				// Auxiliary cost of consumption: a structure with version, four long totals and an
				// array of bare long values.
				MeterDataAuxiliaryCostOfConsumptionInformationOut auxCostOfConsumptionData = ((MeterDataAuxiliaryCostOfConsumptionInformationOut) output);
				// Structure
				if (DataEnums.DataType.forValue(pInBuf[pInBufIndex++]) != DataEnums.DataType.DT_structure)
					return DlmsResult.encode_error;
				// no of elements
				pInBufIndex++;

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				auxCostOfConsumptionData.version = (object == null) ? null : Short.parseShort(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				auxCostOfConsumptionData.Today_Auxiliary_Cost_of_Consumption = (object == null)?null:
						Long.parseLong(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				auxCostOfConsumptionData.Yesterday_Auxiliary_Cost_of_Consumption =
						(object == null)?null:
						Long.parseLong(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
				auxCostOfConsumptionData.Previous_7_Days_Auxiliary_Cost_of_Consumption = (object == null)?null:
						Long.parseLong(object.toString());

				DecodeVarValue(pBufRef);
				object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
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
					object = InterpretDataTypes.InterpretVarValue(pBufRef.argValue);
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
			RefObjectDLMS<byte[]> genValueRef = new RefObjectDLMS<byte[]>(((DlmsGenOut) output).genValue);
			// ExtractCommonGetData replaces genValue with a fresh copy of the remaining bytes.
			ExtractCommonGetData(genValueRef);
			((DlmsGenOut) output).genValue = genValueRef.argValue;
			break;
		}
		// Any tag or count mismatch above returns encode_error early. That leaves the output
		// partly filled and the cursor inside the structure.
		return dres;
	}

    /**
     * Joins the finished header and data into pOutApduBuf for ReadInformation; with a 13-byte
     * header and 6 data bytes the APDU is 19 bytes, header first.
     */
    private DlmsResult FillOutApduBuffer(AssociationState association_state, DataEnums.CosemRequestType pRequestType,
                                         byte[] system_title, byte sec) {
        // Neither call in this class uses the returned value.
        DlmsResult result = DlmsResult.unknown_result;
        //copy header and body into the apdu buffer
        pOutApduBuf = new byte[pOutBufWriteIndex + pOutHdrBufIndex];
        // Header first, then data, with no gap between them.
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

    /**
     * Estimates the encoded request size for the block decision; callers pass the header size as
     * apdu_length and the data length as block_num. Unciphered, 13 and 240 give 3 + 13 + 240 =
     * 256. With General_Glo_Ciphering and bit 4 of sec clear, 10 + 5 and 3 BER bytes for 261 are
     * added, giving 274.
     */
    private int GetApduSize(int apdu_length, DataEnums.AppContxt pAppContxt, ApduType pCipheredApduType,
                            int block_num, byte sec) {
        int header_length = 0;
        int apdu_size;
        apdu_size = 3 + apdu_length + block_num;
        // Without ciphering no extra header or length field is counted.
        if (pAppContxt == DataEnums.AppContxt.LN_no_ciphering) {
            return apdu_size;
        }
        // The extra header size depends on the ciphered APDU form; forms with no case add nothing
        // here.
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
        // Bit 4 of sec (0x10) adds 12 bytes both to the header and to the length counted for the
        // BER field; with it clear only 5 are added.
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

    /**
     * Turns the AARE's result and diagnostic into one DlmsResult. Success needs an accepted result
     * together with a diagnostic of success or authentication_required. Otherwise a listed
     * diagnostic wins; an unlisted one, success included, falls back to the result, so success
     * with rejectedPermanent gives rejectedPermanent.
     */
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
                // Reached only for diagnostics not listed above; any result other than the two
                // rejections gives Failure.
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

    /**
     * Reads a BER length at index, moves index past the length field and sets pInBufLen to that
     * field's size. 0x64 gives 100 with size 1, and 0x81 0xC8 gives 200 with size 2. A first byte
     * of 0x80, or above 0x84, is returned as the length itself with size 1.
     */
    private int GetBERLength(RefObjectDLMS<byte[]> pInBuf, RefObjectDLMS<Integer> pInBufIndex,
                             RefObjectDLMS<Integer> pInBufLen) {
        int Length = pInBuf.argValue[pInBufIndex.argValue++] & 0xFF;
        pInBufLen.argValue = 1;
        byte no_of_bytes = 0;
        // The one-byte form is read directly; the two- to four-byte forms go through
        // Extension.ToInt32 on the bytes that follow.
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
        // For the multi-byte forms, index and the size move only here, after the value has been
        // taken.
        if (no_of_bytes != 0) {
            pInBufIndex.argValue += no_of_bytes;
            pInBufLen.argValue += no_of_bytes;
        }
        return Length;
    }

    /**
     * Size of the BER length field EncodeBERLength would write for len: 100 needs 1 byte, 200
     * needs 2 and 300 needs 3.
     */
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

    /**
     * For general ciphering tags, reads the length-prefixed system title at index into
     * HeaderAttributes and moves index past it. An index out of range, or a title running past the
     * end, leaves HeaderAttributes null without moving index; other tags also leave it null.
     */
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
                // With 8 bytes left after the length byte, a title length of 8 is accepted and 9
                // is not.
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

    /**
     * Maps a confirmed-service-error APDU to a result by reading fixed positions 1 and 2 of the
     * given array, the error group and then its code; the cursor is not used, so the array must
     * start with the error tag.
     */
    private DlmsResult GetConfirmedServiceError(byte[] pInBuf) {
        DataEnums.ServiceError service_error = DataEnums.ServiceError.forValue(pInBuf[1]);
        byte errorCode = pInBuf[2];
        // Each error group has its own code mapper; a group with no case gives Failure.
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

    /**
     * Returns a length for the given tag, read at the cursor. For arrays and structures it reads
     * the BER count there and moves pInBufIndex past it; fixed types return their width without
     * reading. Every caller in this class checks for DT_array first, so it serves to read array
     * element counts.
     */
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
            // For string types the BER length is read through temporary references, so pInBufIndex
            // does not move.
            case DT_utf8_string:
            case DT_octet_string:
            case DT_ascii_string:
                length = GetBERLength(new RefObjectDLMS<byte[]>(this.pInBuf), new RefObjectDLMS<Integer>(this.pInBufIndex), new RefObjectDLMS<Integer>(null));
                break;

            // Bit strings return the rounded-up byte count, so 12 bits give 2.
            case DT_bit_string:
                int Length = GetBERLength(new RefObjectDLMS<byte[]>(pInBuf), new RefObjectDLMS<Integer>(pInBufIndex), new RefObjectDLMS<Integer>(null));
                length = (byte) (Length / 8);
                if (Length % 8 != 0) length++;
                break;
        }
        return length;
    }

    /**
     * Maps an APDU tag to a response type. For the get, set and action tags (0xC4, 0xC5, 0xC7) it
     * also consumes the sub-type byte that follows, leaving the cursor on the invoke-id byte;
     * other tags leave the cursor alone. 0xC4 followed by 2 gives Get_with_block.
     */
    private DataEnums.ResponseType GetResponseType(byte tag) {
        switch (tag) {
            case (byte) 199:
                // Only sub-type 1 is a normal action response; any other byte gives Unknown,
                // although it is still consumed.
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
            // Set responses know three sub-types, and 3 maps to Set_with_last_block.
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

    /**
     * Size of an array or structure for DecodeVarValue: initial_value_length plus 1 for the count
     * byte, plus the Calculate_NumBytes size of each element. The count is read as one raw byte at
     * start_index, and pInBufIndex does not move.
     */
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

    /**
     * Clears the input and output buffers and restarts block numbering.
     */
    private void Initialize() {
        ResetInBuf();
        ResetInBlockBuf();
        ResetOutBuf();
        ResetOutBlockBuf();
        pSetBlockNo = 0;
    }

    /**
     * Reads the APDU tag at idx and decides whether the APDU is ciphered, which key applies and
     * which system title to use. curInvokeID defaults to shortInvokeID and HeaderText to invokeID;
     * dedicated tags switch curInvokeID to myInvokeID, and general ciphering tags read HeaderText
     * from the APDU. An unknown tag gives Invalid_Ciphering_Response_Tag.
     */
    private DlmsResult InterpretResponseHeader(byte[] apdu, RefObjectDLMS<Integer> idx, byte[] invokeID, byte[] myInvokeID, byte[] shortInvokeID,
                                               RefObjectDLMS<byte[]> curInvokeID, RefObjectDLMS<byte[]> HeaderText, RefObjectDLMS<DataEnums.CosemApduTag> ciphering_tag, RefObjectDLMS<Boolean> isCiphered) {

        ciphering_tag.argValue = DataEnums.CosemApduTag.forValue(apdu[idx.argValue++]);
        isCiphered.argValue = false;
        HeaderText.argValue = invokeID;
        curInvokeID.argValue = shortInvokeID;

        switch (ciphering_tag.argValue) {

            // Block transfer and the plain tags return at once with isCiphered false, leaving idx
            // just after the tag.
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

            // The service-specific tags in this group keep the key from shortInvokeID.
            case SS_Ded_InitiateResponse:
            case SS_Glo_InitiateResponse:
            case SS_Glo_ConfirmedServiceError:
            case SS_Glo_GetResponse:
            case SS_Glo_SetResponse:
            case SS_Glo_ActionResponse:
                isCiphered.argValue = true;
                curInvokeID.argValue = shortInvokeID;
                break;

            // Dedicated service-specific tags take myInvokeID as the key.
            case SS_Ded_ConfirmedServiceError:
            case SS_Ded_GetResponse:
            case SS_Ded_SetResponse:
            case SS_Ded_ActionResponse:
                isCiphered.argValue = true;
                curInvokeID.argValue = myInvokeID;
                break;

            // General global ciphering keeps the default key but takes the system title from the
            // header; a missing or truncated title gives Failure.
            case General_Glo_Ciphering:
                isCiphered.argValue = true;
                GetCipheringResponseHeaderAttribites(ApduType.General_Glo_Ciphering, apdu, idx, HeaderText);
                if (HeaderText.argValue == null) {
                    return DlmsResult.Failure;
                }
                break;

            // General dedicated ciphering takes both the dedicated key and the title from the
            // header.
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

    /**
     * Builds the AARQ in pOutBuf and copies it straight to pOutApduBuf, so FillOutApduBuffer is
     * not involved. Every length inside is a single byte, including the overall length that is
     * patched in once the body is complete.
     */
    private DlmsResult LoadAARQInformation(DlmsIn param, AssociationState association_state) {
        byte[] output;
        // The request must be an AarqIn, or the cast throws to the caller.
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

        // Tail of the initiate request; the mode prefix, the conformance bits and the maximum
        // receive size are added around it below.
        byte[] pInitiateRequest = new byte[]{
                0, 0, 6, 0x5F, 0x1F, 4, 0
        };

        // The resets put pOutBufWriteIndex and pOutHdrBufIndex back to 0, so the AARQ starts at
        // pOutBuf[0].
        ResetOutBuf();
        ResetOutBlockBuf();
        ResetInBuf();
        ResetInBlockBuf();
        output = pOutBuf;
        output[pOutBufWriteIndex++] = (byte) 0x60;    //aarq tag
        // Index 1 is skipped now and filled with the body length at the end.
        pOutBufWriteIndex++;//placeholder for length

        output[pOutBufWriteIndex++] = (byte) 0x80;
        output[pOutBufWriteIndex++] = (byte) 2;
        output[pOutBufWriteIndex++] = (byte) 2;
        output[pOutBufWriteIndex++] = (byte) 0x84;
        System.arraycopy(AppContext, 0, output, pOutBufWriteIndex, AppContext.length);
        pOutBufWriteIndex += AppContext.length;
        // The application context value from the settings becomes the last byte of the context
        // name; Process_AARE requires the same byte back.
        pOutBuf[pOutBufWriteIndex++] = (byte) pUserSettings.getAppContxt().getValue();

        //copy calling AP
        System.arraycopy(CallingAP, 0, output, pOutBufWriteIndex, CallingAP.length);
        pOutBufWriteIndex += CallingAP.length;

        // The client system title is appended raw after the fixed CallingAP bytes with no length
        // of its own, so its size has to match what that prefix declares.
        System.arraycopy(input.ClientSystemTitle, 0, output, pOutBufWriteIndex, input.ClientSystemTitle.length);
        pOutBufWriteIndex += input.ClientSystemTitle.length;

        // At Lowest_Level neither ACSE requirements, mechanism name nor authentication value is
        // sent.
        if (pUserSettings.getAuthMechId() != DataEnums.AuthMechId.Lowest_Level)
        //Check if authentication needs to set
        {
            //copy SenderACSERequirements
            System.arraycopy(SenderACSERequirements, 0, output, pOutBufWriteIndex, SenderACSERequirements.length);
            pOutBufWriteIndex += SenderACSERequirements.length;

            //copy MechanismName
            System.arraycopy(MechanismName, 0, output, pOutBufWriteIndex, MechanismName.length);
            pOutBufWriteIndex += MechanismName.length;

            // The mechanism id follows the fixed name bytes; Process_AARE checks that the server
            // echoes the same id.
            pOutBuf[pOutBufWriteIndex++] = (byte) pUserSettings.getAuthMechId().getValue();

            byte[] strTempp = null;

            // Low_Level authenticates with the stored password; every higher mechanism sends the
            // client-to-server challenge instead.
            if (pUserSettings.getAuthMechId() == DataEnums.AuthMechId.Low_Level) {
                strTempp = new byte[pUserSettings.getPassword().length];
                System.arraycopy(pUserSettings.getPassword(), 0, strTempp, 0, pUserSettings.getPassword().length);
            } else {
                strTempp = new byte[input.Challenge_C_to_S.length];
                System.arraycopy(input.Challenge_C_to_S, 0, strTempp, 0, input.Challenge_C_to_S.length);
            }
            output[pOutBufWriteIndex++] = (byte) 0xAC;      //calling authentication information
            // Both lengths are single bytes, so a 16-byte challenge gives 18 and then 16.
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
            // A fresh 16-byte dedicated key is made for each ciphered AARQ and becomes
            // pDedicatedKey for unciphering later dedicated replies.
            pDedicatedKey = SecurityHelper.GetRandomBytes(16);
            ipInitKey = CommonUserFun.ConcatByteArray(CipherInitKey, pDedicatedKey);

        } else {
            // Unciphered requests start with this two-byte prefix instead of the key block.
            ipInitKey = new byte[]{(byte) 0x01, (byte) 0x00};
        }
        pInitiateRequest = CommonUserFun.ConcatByteArray(ipInitKey, pInitiateRequest);


        int endindex = pInitiateRequest.length;
        RefObjectDLMS<byte[]> tmp = new RefObjectDLMS<byte[]>(pInitiateRequest);
        // Grows by 5: three conformance bytes and two bytes of maximum receive size. Unciphered, 2
        // + 7 = 9 bytes become 14.
        tmp.argValue = Arrays.copyOf(tmp.argValue, pInitiateRequest.length + 3 + 2);
        pInitiateRequest = tmp.argValue;

        // Conformance is written low byte first, so 0x012345 gives 0x45, 0x23, 0x01.
        pInitiateRequest[endindex] = (byte) (pUserSettings.getConformanceBlock() & 0xFF); //load client proposed conformance bits
        endindex++;
        pInitiateRequest[endindex] = (byte) ((pUserSettings.getConformanceBlock() >> 8) & 0xFF); //load client proposed conformance bits
        endindex++;
        pInitiateRequest[endindex] = (byte) ((pUserSettings.getConformanceBlock() >> 16) & 0xFF); //load client proposed conformance bits
        endindex++;

        // Only the first two bytes from Extension.ToBytes are copied, at the very end of the
        // request.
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
        // With the 14-byte unciphered request these four bytes are 0xBE, 16, 0x04 and 14.
        pOutBuf[pOutBufWriteIndex++] = (byte) (pInitiateRequest.length + 2);
        pOutBuf[pOutBufWriteIndex++] = (byte) 0x04;
        pOutBuf[pOutBufWriteIndex++] = (byte) (pInitiateRequest.length);
        System.arraycopy(pInitiateRequest, 0, output, pOutBufWriteIndex, pInitiateRequest.length);
        pOutBufWriteIndex += pInitiateRequest.length;

        // The length excludes the tag and this length byte, so a 60-byte AARQ stores 58.
        output[1] = (byte) (pOutBufWriteIndex - 2); //set actual length

        //copy actual apdu
        RefObjectDLMS<byte[]> out_apdu = new RefObjectDLMS<byte[]>(pOutApduBuf);
        // The header index is 0 after the reset, so pOutApduBuf ends up as exactly the AARQ body.
        out_apdu.argValue = Arrays.copyOf(out_apdu.argValue, pOutHdrBufIndex + pOutBufWriteIndex);
        pOutApduBuf = out_apdu.argValue;

        System.arraycopy(this.pOutHdrBuf, 0, pOutApduBuf, 0, pOutHdrBufIndex);
        System.arraycopy(output, 0, pOutApduBuf, pOutHdrBufIndex, pOutBufWriteIndex);
        Timber.v("Command -> LoadAARQInformation result " + DlmsResult.Success.toString());
        return DlmsResult.Success;
    }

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
            // Type 2 is the block form: after the method id come a last-block flag, a four-byte
            // block number and the BER data length.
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
            pOutHdrBufIndex = hdrIndexRef.argValue;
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
            // Decided from pOutBufWriteIndex before the block split below, while it still holds
            // the full parameter length; a method with no parameter sends 0 and no data.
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
            // The full parameter is saved in pOutBlockBuf, sized exactly to it, before pOutBuf is
            // cleared.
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
                // Selectivity None writes nothing, so the get request goes out without access
                // selection.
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
                        // Class ids go high byte first, so 7 becomes 0x00 0x07.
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
                        // DataIndex also goes high byte first, so 2 becomes 0x00 0x02.
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.restrictingObject.DataIndex >> 8);
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pfIn.profileSelectivity.rangeParams.restrictingObject.DataIndex & 255);
                        // Range bounds are written either as date values or as sequence numbers;
                        // any other range type writes neither bound, while the selected-columns
                        // array still follows.
                        if (pfIn.profileSelectivity.rangeParams.rangeSelectiveAccess == DataEnums.RangeSelectiveAccessType.DateWise)
                        {
                            // Each date bound carries its own type tag, and a length byte follows
                            // only when that type is octet-string.
                            pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.fromValue.Type.getValue();
                            if (pfIn.profileSelectivity.rangeParams.fromValue.Type == DataEnums.DataType.DT_octet_string)
                            {
                                // A one-byte length is added only for an octet-string bound; any
                                // other bound type is copied as Length raw bytes straight after
                                // its tag.
                                pOutBuf[pOutBufWriteIndex++] = (byte) pfIn.profileSelectivity.rangeParams.fromValue.Length;
                            }
                            System.arraycopy(pfIn.profileSelectivity.rangeParams.fromValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, pfIn.profileSelectivity.rangeParams.fromValue.Length);
                            pOutBufWriteIndex = pOutBufWriteIndex + pfIn.profileSelectivity.rangeParams.fromValue.Length;
                            pOutBuf[pOutBufWriteIndex++] = pfIn.profileSelectivity.rangeParams.toValue.Type.getValue();
                            if (pfIn.profileSelectivity.rangeParams.toValue.Type == DataEnums.DataType.DT_octet_string)
                            {
                                pOutBuf[pOutBufWriteIndex++] = (byte) pfIn.profileSelectivity.rangeParams.toValue.Length;
                            }
                            System.arraycopy(pfIn.profileSelectivity.rangeParams.toValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, pfIn.profileSelectivity.rangeParams.toValue.Length);
                            pOutBufWriteIndex = pOutBufWriteIndex + pfIn.profileSelectivity.rangeParams.toValue.Length;
                        }
                        else if (pfIn.profileSelectivity.rangeParams.rangeSelectiveAccess == DataEnums.RangeSelectiveAccessType.SequenceWise)
                        {
                            // Sequence bounds are two unsigned 32-bit values of 4 bytes each.
                            pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                            // Each sequence bound is the first four bytes from Extension.ToBytes.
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
        // Every path returns Success; the caller's selector flag shows whether anything was
        // written.
        return DlmsResult.Success;
    }

    /**
     * Builds a normal get request: optional selective-access data goes into pOutBuf first, then
     * the fixed header into pOutHdrBuf, and LoadRequestInformation joins the two.
     */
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
        // Class id high byte first, then the six OBIS groups and the attribute id.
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
            // The access-selection flag is 1 only when LoadGetRequestData wrote a selector, which
            // then follows the header as data.
            pOutHdrBuf[pOutHdrBufIndex++] = 0x01;
        }
        else
        {
            pOutHdrBuf[pOutHdrBufIndex++] = 0x00;
        }
        Timber.v("Command -> LoadGetRequestInformation result " + sts.toString());
        return sts;
    }

	// Appends the set/action request data to pOutBuf, encoded according to the class id.
	private DlmsResult  LoadSetActionRequestData(DlmsIn set_action_data) {
      // A matched class whose method id has no case leaves result as unknown_result, which
      // LoadActionRequestInformation returns before writing any header.
      DlmsResult result = DlmsResult.unknown_result;
      switch (set_action_data.class_id) {
        case Data_class: {
          // This cast is outside any try, so a mismatched subtype throws to the caller instead of
          // being logged like the other classes.
          DataIn in =  (DataIn)set_action_data;
          // Data_class sends the VarValue exactly as EncodeVarValue writes it.
          result = EncodeVarValue(in.value);
          break;
        }
        case Clock_class: {
          // The cast is in the resource header, so a ClassCastException is caught and logged
          // below, and the object is closed when the block ends.
          try(ClockIn in = (ClockIn)set_action_data) {
            // Only shift_time is encoded; other clock methods write nothing and keep
            // unknown_result.
            switch (DataEnums.MethodClockClass.forValue(in.MethodId)) {
              case shift_time: {
                // The value is a signed 16-bit value, high byte first. For example, 300 is written
                // as 0x01 0x2C and -60 as 0xFF 0xC4.
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long16.getValue();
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
        case DisconnectControl: {
          // try-with-resources closes the request object itself once the parameter is written.
          try (DlmsIn in = set_action_data) {
            switch (DataEnums.MethodDisconnectControlClass.forValue(set_action_data.MethodId)) {
              case remote_disconnect:
              case remote_reconnect: {
                // Both reconnect and disconnect send the same parameter, an integer8 of zero.
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_integer8.getValue();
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
        case Association_LN: {
          try (ActionAssociationLnIn in = (ActionAssociationLnIn)set_action_data) {
            switch (DataEnums.AssociationLNMethodId.forValue(set_action_data.MethodId)) {
              case reply_to_HLS_authentication: {
                // Replying and changing the secret both send one octet string: tag, one length
                // byte, then the bytes, so a 16-byte reply takes 18 bytes in all.
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                // The length takes exactly one byte here, with no long-form prefix.
                pOutBuf[pOutBufWriteIndex++] = (byte)(in.rep_hls.length);
                System.arraycopy(in.rep_hls, 0, pOutBuf, pOutBufWriteIndex, in.rep_hls.length);
                pOutBufWriteIndex += in.rep_hls.length;
                result = DlmsResult.Success;
                break;
              }
              case change_HLS_secret: {
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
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
        case ScriptTable_class: {
          try (ScriptTableIn in = (ScriptTableIn)set_action_data) {
            // Only execute is encoded for script tables.
            switch (DataEnums.MethodScriptTableClass.forValue(in.MethodId)) {
              case execute: {
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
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
        case Security_setup_class: {
            // Nothing is written and the result stays unknown_result.
            Timber.e("Sender -> LoadSetActionRequestData | Security_setup_class Not Implemented ");
            break;
        }
        case TokenGateway: {
          try (ActionTokenIn in = (ActionTokenIn)set_action_data) {
            // Only Enter is encoded; the token goes out as one octet string.
            switch (DataEnums.TokenMethodId.forValue(set_action_data.MethodId)) {
              case Enter: {
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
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
                // With token_size 200 this writes 1 + 2 + 200 = 203 bytes in all.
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
            // ConnectSupply, AcknowledgeEvent and WANModuleMethod each send a structure whose
            // first element is an unsigned16 of zero.
            switch (DataEnums.MeterDataMethodId.forValue(set_action_data.MethodId)) {

              case ConnectSupply: {
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                // The element count must equal the number of tagged elements that follow, which is
                // four here.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(4));// No of Element

                //element1: LongUnsigned
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                // The first element is always written as zero.
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                //element2: enum
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                // Each enum element is the enum's own value byte.
                pOutBuf[pOutBufWriteIndex++] = in.SwitchInformation.originatorIdentifer.getValue();
                //element3: enum
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                pOutBuf[pOutBufWriteIndex++] = in.SwitchInformation.switchIdentifier.getValue();
                //element4: enum
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                pOutBuf[pOutBufWriteIndex++] = in.SwitchInformation.intendedSwitchStatus.getValue();

                result = DlmsResult.Success;
                break;
              }//ConnectSupply end
              case AcknowledgeEvent: {
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                // The count of three must match the elements written below.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(3));// No of Element

                //element1: LongUnsigned
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                //element2: enum
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                pOutBuf[pOutBufWriteIndex++] = in.AcknowledgeEventInformation.originatorIdentifer.getValue();
                //element3: LongUnsigned
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                // eventIdentifier is written high byte first.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.AcknowledgeEventInformation.eventIdentifier>>8));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.AcknowledgeEventInformation.eventIdentifier));
                result = DlmsResult.Success;
                break;
              }
              case WANModuleMethod: {
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                // methodLength must match the elements actually written: two leading ones, plus
                // three for StartCommissioning or plus one for EndCommissioning.
                pOutBuf[pOutBufWriteIndex++] = (byte)(in.wANModuleMethod.methodLength);// No of Element

                //element1: LongUnsigned
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                pOutBuf[pOutBufWriteIndex++] = ((byte)0x00);
                //Request identifier
                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                // The request identifier goes high byte first and decides which extra elements
                // follow.
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.wANModuleMethod.requestIdentifier>>8));
                pOutBuf[pOutBufWriteIndex++] = ((byte)(in.wANModuleMethod.requestIdentifier));

                if (in.wANModuleMethod.requestIdentifier == ((int)DataEnums.WANRequestIdentifier.StartCommissioning.getValue()))// StartCommissioning
                {
                    // SiteIdentifier
                    pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                    // A zero length writes only the tag and the length byte and copies nothing.
                    byte byteValue = (byte)in.wANModuleMethod.startCommissioning.SiteIdentifier.length;
                    pOutBuf[pOutBufWriteIndex++] = byteValue;
                    if (byteValue > 0)
                    {
                        System.arraycopy(in.wANModuleMethod.startCommissioning.SiteIdentifier,0,pOutBuf, pOutBufWriteIndex, in.wANModuleMethod.startCommissioning.SiteIdentifier.length);
                    }
                    pOutBufWriteIndex += byteValue;

                    //Antenna_Type
                    pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                    pOutBuf[pOutBufWriteIndex++] = in.wANModuleMethod.startCommissioning.Antenna_Type.getValue();

                    // InstallationInactivityTimeout
                    pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                    // The timeout is written high byte first, so 600 becomes 0x02 0x58.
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
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                        pOutBuf[pOutBufWriteIndex++] = in.wANModuleMethod.endCommissioning.Meter_Installation_Status.getValue();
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

    /**
     * Appends the A-XDR encoding of the attribute value at pOutBufWriteIndex. Classes and
     * attributes not listed append nothing and still return Success.
     */
    private DlmsResult LoadSetAttributeRequestData(DlmsIn pRequestData) {
        DlmsResult result = DlmsResult.Success;
        switch (pRequestData.class_id) {
            case Data_class:
                // Only the value attribute is encoded; other attribute ids leave result Success
                // with nothing written.
                switch (DataEnums.AttrDataClass.forValue(pRequestData.AttributeId)) {
                    case value:
                        // A DT_datetime value is only logged: nothing is written and result stays
                        // Success.
                        if (((DataIn) pRequestData).value.Type == DataEnums.DataType.DT_datetime) {
                            Timber.e("Sender -> LoadSetAttributeRequestData | value --> Error Message : Functionality Not Implemented");
                            break;
                        }
                        result = EncodeVarValue(((DataIn) pRequestData).value);
                        break;
                }
                break;
            case Clock_class:
                // The cast runs before the attribute check, so any Clock_class request must be a
                // ClockIn, or the ClassCastException reaches the caller of LoadRequestInformation.
                ClockIn clockIn=(ClockIn)pRequestData;

                switch (DataEnums.AttrClockClass.forValue(pRequestData.AttributeId)) {
                    case Time:
                         int pTemp;
                        // Tag 9 with length 12 is a DLMS octet-string holding a date-time, 14
                        // bytes in all.
                        pOutBuf[pOutBufWriteIndex++] = 9;
                        pOutBuf[pOutBufWriteIndex++] = 12;
                        // The slot is reserved by advancing the index first and then filled, which
                        // writes the same bytes as two plain writes.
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
                        // Clock status ends the 12 value bytes: two for the year, month, day,
                        // weekday, hour, minute, second, hundredths, two for the deviation, then
                        // status.
                        pOutBuf[pOutBufWriteIndex++] = clockIn.datetime.clock_status;
                        break;

                }
                break;
            case DisconnectControl:
                switch (DataEnums.AttrDisControlClass.forValue(pRequestData.AttributeId)) {
                    case control_state:
                    case control_mode:
                        // Both disconnect-control attributes need a DataIn carrying the value to
                        // encode.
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
                // Push setup requests must be PushSetUpIn; the cast happens before the attribute
                // is checked.
                PushSetUpIn pushSetUpIn=(PushSetUpIn)pRequestData;
                switch (DataEnums.AttrPushSetUpClass.forValue(pRequestData.AttributeId)) {
                    case send_destination_and_method:
                        // Structure of 3 elements, in order: transport service enum, destination
                        // octet-string, message enum.
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 3;

                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                        pOutBuf[pOutBufWriteIndex++] =pushSetUpIn.SendDestinationAndMethod.TransportService.getValue();

                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                        // The destination length is one byte. The converted Destination must hold
                        // at least DestinationLength bytes, or arraycopy throws.
                        pOutBuf[pOutBufWriteIndex++] = pushSetUpIn.SendDestinationAndMethod.DestinationLength;
                        System.arraycopy(Interpretation.StringToByteArray(pushSetUpIn.SendDestinationAndMethod.Destination), 0, pOutBuf, pOutBufWriteIndex, pushSetUpIn.SendDestinationAndMethod.DestinationLength);
                        pOutBufWriteIndex += pushSetUpIn.SendDestinationAndMethod.DestinationLength;

                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                        pOutBuf[pOutBufWriteIndex++] = pushSetUpIn.SendDestinationAndMethod.Message.getValue();
                        break;

                }
                break;
            case Association_LN:
                // Association_LN requests must be AssociationLnIn; the cast happens before the
                // attribute is checked.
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
            // The register class writes nothing and keeps Success.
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
        // Encoding comes first because the header form depends on how long the data turns out.
        result = LoadSetAttributeRequestData(pRequestData);
        if (result == DlmsResult.Success) {
            // 13 is the byte count of the normal header in the else branch: tag, choice, invoke
            // id, class id (2), OBIS (6), attribute, selector.
            pTemp = GetApduSize(13, pUserSettings.getAppContxt(), pCipheredApduType, pOutBufWriteIndex, pRequestData.SecurityControl);
            // An estimate equal to the maximum still goes out as a normal request.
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
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.a;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.b;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.c;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.d;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.e;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.f;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.AttributeId;
                pOutHdrBuf[pOutHdrBufIndex++] = 0; //Access Selector

                pOutHdrBuf[pOutHdrBufIndex++] = 0; //Data Selection Access descriptor is Not available

                // The first block number, 1, as four bytes from Extension.ToBytes.
                pBuf = Extension.ToBytes(pSetBlockNo);
                System.arraycopy(pBuf, 0, pOutHdrBuf, pOutHdrBufIndex, 4);
                pOutHdrBufIndex += 4;
                // The block header has one byte more than the normal one. A 4-byte block number
                // follows, plus 3 bytes of room for the length. For example, with max 256 and an
                // overhead of 13: 13 + 1 + 4 + 3 = 21, so the first block carries 235 data bytes.
                pTemp++;
                pTemp = pTemp + 4 + 3;
                RefObjectDLMS<Integer> hdrIndexRef = new RefObjectDLMS<Integer>(pOutHdrBufIndex);
                // The BER length in the header is the size of the first block, not of the whole
                // data.
                EncodeBERLength(new RefObjectDLMS<byte[]>(pOutHdrBuf), hdrIndexRef, (pNegoMaxApduSizeSend - pTemp), new RefObjectDLMS<Integer>(0));
                pOutHdrBufIndex = hdrIndexRef.argValue;
                pTemp = pTemp + 0;
            } else {
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC1; // SetRequest
                pOutHdrBuf[pOutHdrBufIndex++] = 1; // Normal
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.InvokeIdPriority;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) (pRequestData.class_id.getValue() >>> 8);
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) (pRequestData.class_id.getValue() & 0xff);
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.a;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.b;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.c;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.d;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.e;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.ObisCode.f;
                pOutHdrBuf[pOutHdrBufIndex++] = pRequestData.AttributeId;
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

    /**
     * Reads the return part of an action response at the cursor and fills dlmsOut by class and
     * method. class_id is matched by ordinal; ordinals and methods with no case return
     * unknown_result.
     */
    private DlmsResult ProcessActionResponseData(DlmsIn ActionSchedule, DlmsOut dlmsOut) {
        DlmsResult function_result = DlmsResult.unknown_result;
 /*Action-Response-Normal {08}
            result (1)		unsigned = 00 for data(return_parameters) present
                            unsigned = 01 for error*/
        byte value = pInBuf[pInBufIndex];
        // A leading 0 means data follows and is skipped; 1 means a data-access-result byte
        // follows, mapped straight to a DlmsResult. Any other byte is left for the class decoder.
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
                        // The length is one signed byte, so 128 or more reads as negative and
                        // gives Failure, as does a length running past the end.
                        if (length < 0 || length > pInBuf.length - pInBufIndex) return DlmsResult.Failure;
                        associationLnOut.encChallenge_C_to_S = new byte[length];
                        System.arraycopy(pInBuf, pInBufIndex, associationLnOut.encChallenge_C_to_S, 0, length);
                        pInBufIndex += length;
                        function_result = DlmsResult.Success;
                        break;
                    case change_HLS_secret:
                        // Changing the secret returns nothing to read.
                        function_result = DlmsResult.Success;
                        break;
                }
                break;
            // Ordinals 17 and 4 succeed without reading anything.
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
                        // The result structure must declare two elements and begin with an enum.
                        if((pInBuf[pInBufIndex++] != 2) || (pInBuf[pInBufIndex++] != DataType.DT_enum.getValue())) return DlmsResult.Failure;
                        // Statuses 0 to 8 map to TokenTransactionStatusCode; any other gives
                        // Failure, but the status byte is still skipped and the bit string still
                        // read.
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
                        // Without a bit-string tag the status alone decides the result.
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
                        // ConnectSupply returns one enum; only 0 and 1 are mapped, and the byte is
                        // skipped after the switch.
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
                        // A new WANModuleMethodOut is attached before any check, so it is present
                        // even when parsing fails.
                        meterDataOut.wANModuleMethodOut = new WANModuleMethodOut();
                        if (pInBuf[pInBufIndex++] != DataType.DT_structure.getValue()) return DlmsResult.Failure;
                        pInBufIndex++;
                        if (pInBuf[pInBufIndex++] != DataType.DT_long_unsigned16.getValue()) return DlmsResult.Failure;
                        // Each 16-bit field is high byte first, so 0x01 0x2C gives 300.
                        meterDataOut.wANModuleMethodOut.version = (short) (pInBuf[pInBufIndex++] << 8);
                        meterDataOut.wANModuleMethodOut.version = (short) (meterDataOut.wANModuleMethodOut.version | (pInBuf[pInBufIndex++] & 0xFF));
                        if (pInBuf[pInBufIndex++] != DataType.DT_long_unsigned16.getValue()) return DlmsResult.Failure;
                        meterDataOut.wANModuleMethodOut.requestIdentifier = (short) (pInBuf[pInBufIndex++] << 8);
                        meterDataOut.wANModuleMethodOut.requestIdentifier = (short) (meterDataOut.wANModuleMethodOut.requestIdentifier | (pInBuf[pInBufIndex++] & 0xFF));
                        if (pInBuf[pInBufIndex++] != DataType.DT_long_unsigned16.getValue()) return DlmsResult.Failure;
                        meterDataOut.wANModuleMethodOut.acknowledgement = (short) (pInBuf[pInBufIndex++] << 8);
                        meterDataOut.wANModuleMethodOut.acknowledgement = (short) (meterDataOut.wANModuleMethodOut.acknowledgement | (pInBuf[pInBufIndex++] & 0xFF));
                        // StartCommissioning carries nothing after the acknowledgement.
                        if (meterDataOut.wANModuleMethodOut.requestIdentifier == WANRequestIdentifier.StartCommissioning.getValue()) {
                            function_result = DlmsResult.Success;
                        } else if (meterDataOut.wANModuleMethodOut.requestIdentifier == WANRequestIdentifier.IsModuleReadyforCommissioning.getValue()) {
                            // IsModuleReadyforCommissioning adds one enum, the gateway
                            // commissioning status.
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
                            // The module status bitmask is read only when its tag is
                            // double_long_unsigned32; that tag byte is consumed either way.
                            if (pInBuf[pInBufIndex++] == DataEnums.DataType.DT_double_long_unsigned32.getValue()) {
                                meterDataOut.wANModuleMethodOut.networkParameters.Module_Status_Bitmask = Extension.ToInt64(Extension.SubArray(pInBuf, pInBufIndex, 4));
                                pInBufIndex += 4;
                            }
                            if (pInBuf[pInBufIndex++] != DataType.DT_unsigned8.getValue()) return DlmsResult.Failure;
                            // The quality index is stored as the raw signed byte, so 200 on the
                            // wire reads as -56.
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
                            // The operator code is optional; its BER length is bounds-checked
                            // before the copy.
                            if (pInBuf[pInBufIndex++] == DataType.DT_ascii_string.getValue()) {
                                RefObjectDLMS<byte[]> refpInBuf1 = new RefObjectDLMS<>(pInBuf);
                                RefObjectDLMS<Integer> refpInBufIndex1 = new RefObjectDLMS<>(pInBufIndex);
                                RefObjectDLMS<Integer> refpServer1 = new RefObjectDLMS<>(0);
                                int length = GetBERLength(refpInBuf1, refpInBufIndex1, refpServer1);
                                pInBufIndex = refpInBufIndex1.argValue;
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
                // Consumes the status byte that ConnectSupply and AcknowledgeEvent read without
                // advancing; the other methods have returned before this.
                pInBufIndex++;
                break;
            }
            // Ordinals 16, 5 and 8 succeed without reading.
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

    /**
     * Walks the AARE's tagged elements after its one-byte length, which must reach exactly the end
     * of pInBuf: with the cursor at 2 after reading 41, the buffer must be 43 bytes. Server title,
     * challenge, conformance bits and maximum send size are stored as they are found, and result
     * and diagnostic are combined at the end.
     */
    private DlmsResult Process_AARE(DlmsIn dlmsIn, DlmsOut dlmsOut) {
        AssociationResult rslt = AssociationResult.Success;
        SourceDiag dgn = SourceDiag.success;
        AarqOut AarqOutXml = (AarqOut)dlmsOut;
        byte[] appContextName = {0x09, 0x06, 0x07, 0x60, (byte) 0x85, 0x74, 0x05, 0x08, 0x01}; //Application context name: LN 1, Sn 2
        byte[] Authentication = {0x07, 0x60, (byte) 0x85, 0x74, 0x05, 0x08, 0x02};
        // A length of 128 or more reads as negative, cannot match the buffer end and gives
        // Invalid_AARE.
        byte IndLen = pInBuf[pInBufIndex++];
        int IndTot = pInBufIndex + IndLen;
        try {
            if (IndTot != pInBuf.length) return DlmsResult.Invalid_AARE;
            while (pInBufIndex < pInBuf.length) {
                // A tag with no case is consumed as a single byte and the walk goes on with the
                // next byte.
                switch (pInBuf[pInBufIndex++]) {
                    // This element is skipped by a fixed three bytes.
                    case (byte) 0x88:
                        pInBufIndex += 3;
                        break;
                    case (byte) 0xA1:
                        // The nine name bytes must match the fixed table, and the byte after them
                        // must equal the application context sent in the AARQ.
                        if (!Arrays.equals(Extension.SubArray(pInBuf, pInBufIndex, 9), appContextName))return DlmsResult.Invalid_Application_Context;
                        pInBufIndex += 9;
                        if (pInBuf[pInBufIndex++] != (byte) pUserSettings.getAppContxt().getValue())return DlmsResult.Invalid_Application_Context;
                        break;
                    case (byte) 0xA2:
                        pInBufIndex += 3;
                        // The association result is the byte after three skipped header bytes.
                        rslt = AssociationResult.forValue(pInBuf[pInBufIndex++]);
                        break;
                    case (byte) 0xA3:
                        pInBufIndex += 5;
                        // The diagnostic is the byte after five skipped header bytes.
                        dgn = SourceDiag.forValue(pInBuf[pInBufIndex++]);
                        break;
                    case (byte) 0xA4:
                        pInBufIndex += 3;
                        // The eight-byte responding system title replaces pServerSystemTitle and
                        // is also handed to the output.
                        pServerSystemTitle = Extension.SubArray(pInBuf, pInBufIndex, 8);
                        AarqOutXml.ServerSystemTitle = pServerSystemTitle;
                        pInBufIndex += 8;
                        break;
                    case (byte) 0x89: {
                        byte len = pInBuf[pInBufIndex++];
                        // The mechanism name must match the fixed bytes, and the following
                        // mechanism id must equal the one in the settings.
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
                        // The server's challenge is kept in the output for the HLS reply; its
                        // length is one signed byte.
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
                        // With ciphering the user information is unciphered first, and a failure
                        // there is returned as is.
                        if(pUserSettings.getAppContxt() == AppContxt.LN_ciphering) {
                            RefObjectDLMS<byte[]> refAPDU = new RefObjectDLMS<byte[]>(null);
                             RefObjectDLMS<DataEnums.CosemApduTag> refOutTaggedApdu = new RefObjectDLMS<DataEnums.CosemApduTag>(null);
                            DlmsResult result = this.UncipherApdu(pServerSystemTitle, ActRespApduTag, pDedicatedKey,
                                    pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), refAPDU,
                                    refOutTaggedApdu);
                            if (result != DlmsResult.Success) return result;
                            ActRespApduTag = refAPDU.argValue;
                        }
                        switch (ActRespApduTag[0]) {
                            case 0x08: {
                                // An initiate response: three conformance bytes from offset 7 are
                                // padded to four and read little endian, so bit 2, tested by the
                                // block logic, comes from the first of them; the maximum send size
                                // comes from offsets 10 and 11.
                                pServerConfBlock = 0;
                                RefObjectDLMS<byte[]> refPsrv = new RefObjectDLMS<byte[]>(Extension.SubArray(ActRespApduTag, 7, 3));
                                refPsrv.argValue = Arrays.copyOf(refPsrv.argValue, 4);
                                pServerConfBlock = ConvertSignUnSignBit.toInt32(refPsrv.argValue, 0);
                                pNegoMaxApduSizeSend = Extension.ToInt16(Extension.SubArray(ActRespApduTag, 10, 2));
                                break;
                            }
                            case 0x0E:
                                // A confirmed service error inside the user information ends the
                                // walk with that error.
                                return GetConfirmedServiceError(ActRespApduTag);
                            default:
                                return DlmsResult.Failure;
                        }
                        break;
                }
            }
        }
        catch(RuntimeException ex){
            // Any index or array error while walking ends as Failure.
            Timber.e("Sender -> Process_AARE, Error Message " + String.format("%1$s | %2$s | %3$s", "Process_AARE", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)));
            return DlmsResult.Failure;
        }
        // Reached only when the walk covered the whole buffer without an early return.
        return GetAssociationResult(dgn, rslt);
    }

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

    /**
     * Total size of the built APDU, including bytes ReadInformation has already handed out.
     */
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
        // serverSystemTitle, dedicatedKey and encryptionKey fill the three invoke-id slots of
        // InterpretResponseHeader, so systemTitle starts as the server title and key as the
        // encryption key; dedicated tags switch key to dedicatedKey, and general ciphering tags
        // take systemTitle from the APDU.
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
        // The security control byte sits right after the length field, followed by the four-byte
        // invocation counter.
        byte securityControl = apduBuf[localIndex++];
        int invocationCounter = Extension.ToInt32(Extension.SubArray(apduBuf, localIndex, 4));
        localIndex += 4;
        // The BER length covers the security control byte and the 4-byte invocation counter as
        // well. For example, a length of 32 leaves 27 bytes of ciphertext.
        byte[] ciphertext = Extension.SubArray(apduBuf, localIndex, aPduLength - 5);//remove 1 for SC and 4 for IV from the total length

        RefObjectDLMS<AesGcmData> data=new RefObjectDLMS<AesGcmData>(null);
        RefObjectDLMS<Boolean>hasKey=new RefObjectDLMS<Boolean>(null);
        RefObjectDLMS<Boolean>allData=new RefObjectDLMS<Boolean>(null);
        // The header values, the chosen key and the settings' authentication key go to AesHelper,
        // whose status is mapped to a DlmsResult.
        result = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMDecryptionInput(securityControl, systemTitle.argValue, invocationCounter, ciphertext, key.argValue, pUserSettings.getAuthKey(), data, hasKey, allData));
        if (result != DlmsResult.Success) {
            return result;
        }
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
            // The result byte is mapped to a DlmsResult directly.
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
                    // The decoders start on the first data byte after the choice byte.
                    result = ExtractGetData(in,out);
                    break;
            }
        } catch (RuntimeException e) {
            // Index errors and failed number parses in the decoders all end here as Failure.
            result = DlmsResult.Failure;
            Timber.e("Sender -> Process_GetNormal_response, Error Message " + String.format("%1$s | %2$s | %3$s", "Cosem.process_GetNormal_response", e.getMessage(), CommonUserFun.GetStackTrackString(e)));
        }
        Timber.v("Process_GetNormal_response result  " + result.toString() );
        return result;
    }

    /**
     * Parses a normal action response with the cursor on the invoke-id byte: invoke id, action
     * result, then the optional return data.
     */
    private DlmsResult Process_ActionNormal_response(DlmsIn in,DlmsOut out) {
        DlmsResult result = DlmsResult.unknown_result;
        try {
            if (pInBuf[pInBufIndex++] != in.InvokeIdPriority) {//Invoke id
                return DlmsResult.Invalid_InvokeId;
            }
            // The action result byte must map to Success before any return data is read.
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

    /**
     * Entry point for building a request: dispatches on the request type to the matching Load*
     * method, each of which resets the buffers first.
     */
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
            // A wrapped TCP frame starts straight at the APDU; every other connection must begin
            // with the three LLC bytes 0xE6 0xE7 0x00.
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
            // The tag is read at the cursor and consumed, so each handler starts on the byte after
            // it.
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
                    // 0xC7 is the action-response tag; GetResponseType also consumes its sub-type
                    // byte.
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
                    // In the Associated state only normal get and action responses are parsed; the
                    // other known types give Not_Implemented.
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
            // Any runtime error from the header check, unciphering or a handler ends as Failure.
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
        // The read index advances by what was copied, so repeated calls hand out the APDU in
        // order.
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

    /**
     * Maps an access-group code, for example object_unavailable to access_object_unavailable.
     */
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

    /**
     * Maps a task-group code, for example ti_stopped to task_ti_stopped.
     */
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

    /**
     * Maps a load-data-set code, for example not_loadable to load_data_set_not_loadable.
     */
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

    /**
     * Maps a definition-group code, for example object_undefined to definition_object_undefined.
     */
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

    /**
     * Maps a service-group code, for example pdu_size to service_pdu_size.
     */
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

    /**
     * Maps an initiate-group code, for example pdu_size_too_short to initiate_pdu_size_too_short.
     */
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

    /**
     * Maps an application-reference code, for example deciphering_error to
     * app_ref_deciphering_error.
     */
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

    /**
     * Maps a hardware-resource code, for example memory_unavailable to
     * hardware_memory_unavailable.
     */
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
