package com.telrarex.liberty.online.commsLibrary.protocol.dlms;

import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.OBISCode;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.CosemRequestType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.DataType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import timber.log.Timber;

public class Cosem {
	private byte[] pServerSystemTitle;
	private byte[] pDedicatedKey;
	private short pNegoMaxApduSizeSend;
	private UserSettings pUserSettings;
	private int pInBufIndex;
	private int pInBlockBufIndex;
	private int pInApduBufIndex;
	private int pOutHdrBufIndex;
	private int pOutBlockBufReadIndex;
	private int pOutApduBufReadIndex;
	private int pOutBufWriteIndex;
	private byte[] pOutHdrBuf;
	private byte[] pOutBuf;
	private byte[] pOutBlockBuf;
	private byte[] pInBuf;
	private byte[] pInBlockBuf;
	private byte[] pInApduBuf;
	private byte[] pOutApduBuf;
	private boolean pIsWrapperEnabled;
	private int pSetBlockNo;
	private boolean pIsTcpConnection;
	private int pServerConfBlock;
	private ApduType pCipheredApduType;

	public Cosem(UserSettings userSettings, ApduType cipheredApduType, ApduType apduType,
				 int outBufSize, int outHdrBufSize, boolean ignoredFlag,
				 short negoMaxApduSizeSend, byte[] serverSystemTitle,
				 boolean isWrapperEnabled, boolean ignoredFlag2, boolean isTcpConnection,
				 DataEnums.ConnectionTypeDetailed connectionType) {
		this(userSettings, cipheredApduType, apduType, outBufSize, outHdrBufSize, ignoredFlag,
				negoMaxApduSizeSend, serverSystemTitle, isWrapperEnabled, ignoredFlag2,
				isTcpConnection, connectionType, null);
	}

	public Cosem(UserSettings userSettings, ApduType cipheredApduType, ApduType apduType,
				 int outBufSize, int outHdrBufSize, boolean ignoredFlag,
				 short negoMaxApduSizeSend, byte[] serverSystemTitle,
				 boolean isWrapperEnabled, boolean ignoredFlag2, boolean isTcpConnection,
				 DataEnums.ConnectionTypeDetailed connectionType, Integer ignoredValue) {
		this.pUserSettings = userSettings;
		this.pIsWrapperEnabled = isWrapperEnabled;
		this.pIsTcpConnection = isTcpConnection;
		this.pCipheredApduType = cipheredApduType;
		pOutHdrBuf = new byte[outHdrBufSize];
		pOutBuf = new byte[outBufSize];
		pOutBlockBuf = new byte[0];
		pInBuf = new byte[0];
		pInBlockBuf = new byte[0];
		pInApduBuf = new byte[0];
		pOutApduBuf = new byte[0];
		this.pNegoMaxApduSizeSend = negoMaxApduSizeSend;
		this.pServerSystemTitle = serverSystemTitle;

		// working copy of the transport key
		pDedicatedKey = new byte[userSettings.getTransKey().length];
		System.arraycopy(userSettings.getTransKey(), 0, pDedicatedKey, 0,
				userSettings.getTransKey().length);
		Initialize();
	}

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
		noBytes.argValue = 1;

		int lengthEncoded = lengthToEncode;
		if (lengthToEncode < 0x80) {
			if (locationAlreadyUpdated) {
				lengthEncoded = lengthEncoded - 1;
			}
			encodedBuf.argValue[(index.argValue)++] = (byte) lengthEncoded;
		} else if (lengthToEncode < 0x100) {
			if (locationAlreadyUpdated)
				lengthEncoded = lengthEncoded - 2;

			encodedBuf.argValue[(index.argValue)++] = (byte) 0x81;
			encodedBuf.argValue[(index.argValue)++] = (byte) lengthEncoded;
			noBytes.argValue = noBytes.argValue + 1;
		} else if (lengthToEncode < 0x10000) {
			if (locationAlreadyUpdated) {
				lengthEncoded = lengthEncoded - 3;
			}
			encodedBuf.argValue[(index.argValue)++] = (byte) 0x82;
			System.arraycopy(Extension.ToBytes(lengthEncoded), 0,
					encodedBuf.argValue, index.argValue, 2);
			index.argValue = index.argValue + 2;
			noBytes.argValue = noBytes.argValue + 2;
		} else if (lengthToEncode < 0x1000000) {
			if (locationAlreadyUpdated) {
				lengthEncoded = lengthEncoded - 4;
			}
			encodedBuf.argValue[(index.argValue)++] = (byte) 0x83;
			System.arraycopy(Extension.ToBytes(lengthEncoded), 0,
					encodedBuf.argValue, index.argValue, 3);
			index.argValue = index.argValue + 3;
			noBytes.argValue = noBytes.argValue + 3;
		} else {
			if (locationAlreadyUpdated) {
				lengthEncoded = lengthEncoded - 5;
			}

			encodedBuf.argValue[(index.argValue)++] = (byte) 0x84;
			System.arraycopy(Extension.ToBytes(lengthEncoded), 0,
					encodedBuf.argValue, index.argValue, 4);
			index.argValue = index.argValue + 4;
			noBytes.argValue = noBytes.argValue + 4;
		}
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

	private DlmsResult DecodeObisCode(RefObjectDLMS<String> value) {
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

		value.argValue = obis.toString();
		return DlmsResult.Success;
	}

	private DlmsResult DecodeVarValue(RefObjectDLMS<VarValue> value) {
		value.argValue = new VarValue();
		value.argValue.Type = DataType.forValue(pInBuf[pInBufIndex++]);

		switch (value.argValue.Type) {
			case DT_array:
			case DT_structure:
				RefObjectDLMS<Integer> level = new RefObjectDLMS<Integer>(1);
				value.argValue.Length = GetValueLength_ArrayStructure(level.argValue,
						pInBufIndex);
				value.argValue.pValue = new byte[value.argValue.Length];
				value.argValue.pValue[0] = (byte) value.argValue.Type.getValue();

				System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 1, (value.argValue.Length - 1));
				pInBufIndex = pInBufIndex + (value.argValue.Length - 1);
				break;

			case DT_enum:
			case DT_boolean:
			case DT_integer8:
			case DT_unsigned8:
			case DT_bcd:
				value.argValue.Length = 1;
				value.argValue.pValue = new byte[value.argValue.Length];
				value.argValue.pValue[0] = pInBuf[pInBufIndex++];
				break;

			case DT_long16:
			case DT_long_unsigned16:
				value.argValue.Length = 2;
				value.argValue.pValue = new byte[value.argValue.Length];
					System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 0, value.argValue.Length);
				pInBufIndex = pInBufIndex + value.argValue.Length;
				break;

			case DT_double_long32:
			case DT_double_long_unsigned32:
			case DT_floating_point32: // float
				value.argValue.Length = 4;
				value.argValue.pValue = new byte[value.argValue.Length];
					System.arraycopy(pInBuf, pInBufIndex, value.argValue.pValue, 0, 4);
				pInBufIndex += 4;
				break;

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

			case DT_bit_string: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pInBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(
						pInBufIndex);

				int bitCount = GetBERLength(buff,
						index, new RefObjectDLMS<Integer>(null));
				pInBuf = buff.argValue;
				pInBufIndex = index.argValue;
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

			case DT_null_data:
				value.argValue.Length = 0;
				value.argValue.pValue = new byte[1];
				value.argValue.pValue[0] = 0;
				break;

			default:
				break;
		}
		if (value.argValue.pValue != null)
			value.argValue.setHexValue(Interpretation.ByteArrayToHexString(
					value.argValue.pValue, value.argValue.pValue.length));

		return DlmsResult.Success;
	}

	private int Calculate_NumBytes(int index) {
		int nums = 1;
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
				nums = 1 + count.argValue;

				for (int i = 0; i < arrayCount; i++) {
					int returnValue = Calculate_NumBytes(index);
					nums += returnValue;
					index += returnValue;
				}
			}
			break;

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

			case DT_bit_string: {
				byte len = (byte) (1 + (Math
						.ceil((double) pInBuf[index] / (double) 8d)));
				nums = 1 + len;
			}
			break;

			case DT_octet_string:
			case DT_utf8_string: {
				int len = pInBuf[index];
				len = 1 + len;
				nums = 1 + (byte) len;
			}
			break;

			default:
				nums = 1;
		}
		return nums;
	}

	private DlmsResult EncodeVarValue(VarValue value) {
		pOutBuf[pOutBufWriteIndex++] = value.Type.getValue();
		Integer noBytes = 0;

		// cases are DataType ordinals
		switch (value.Type.ordinal()) {
			case 1:
			case 2: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pOutBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(pOutBufWriteIndex);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(noBytes);
				EncodeBERLength(buff, index, value.Length, count);
				System.arraycopy(value.getValue(), 0, pOutBuf, pOutBufWriteIndex, value.getValue().length);
				pOutBufWriteIndex = pOutBufWriteIndex + value.getValue().length;
			}
			break;

			case 4: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pOutBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(pOutBufWriteIndex);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(noBytes);
				EncodeBERLength(buff, index, value.Length, count);
				int len = (byte) (value.Length / 8);
				if ((value.Length % 8) != 0) {
					len = len + 1;
				}
				System.arraycopy(value.getValue(), 0, pOutBuf, pOutBufWriteIndex, len);
				pOutBufWriteIndex += len;
			}
			break;

			case 8:
			case 9:
			case 10: {
				RefObjectDLMS<byte[]> buff = new RefObjectDLMS<byte[]>(pOutBuf);
				RefObjectDLMS<Integer> index = new RefObjectDLMS<Integer>(pOutBufWriteIndex);
				RefObjectDLMS<Integer> count = new RefObjectDLMS<Integer>(noBytes);
				EncodeBERLength(buff, index, value.Length, count);
				System.arraycopy(value.getValue(), 0, pOutBuf, pOutBufWriteIndex, value.Length);
				pOutBufWriteIndex = pOutBufWriteIndex + value.Length;
			}
			break;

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

	private DlmsResult ExtractCommonGetData(RefObjectDLMS<byte[]> data) {
		data.argValue = new byte[pInBuf.length - pInBufIndex];
		System.arraycopy(pInBuf, pInBufIndex, data.argValue, 0, data.argValue.length);
		return DlmsResult.Success;
	}
}
