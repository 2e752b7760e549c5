package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.joda.time.DateTime;

public class InterpretDataTypes
{
    public static boolean BytesAreValid(byte[] bytes)
    {
        if (bytes == null)
            return false;

        for (int i = 0; i < bytes.length; i++)
        {
            if ((bytes[i] & 0xFF) != 255)
                return false;
        }
        return true;
    }
    public static Date getCurrentDate() {
        return new Date();
    }

/**
 * Returns the given number of seconds after 2000-01-01 00:00 in Joda's default time zone; 3600
 * gives 01:00 that day.
 */
public static DateTime ConvertByteArrayToUnixDateTime2000(byte[] datetimeBytes)
{
    DateTime dt = new DateTime(2000, 1, 1, 0, 0, 0);
    // The 64-bit count is cast to int before it is added.
    return dt.plusSeconds((int)Extension.ToInt64(datetimeBytes));
}


    /**
     * The result is a hex String, a decoded String, an Integer from 0 to 255, a Byte, a Short, an
     * Integer or a Long, depending on Type; an unsigned 16-bit value gives a Long from 0 to
     * 65535 and an unsigned 32-bit value a Long from 0 to 4294967295. Any type not listed gives
     * null.
     */
    public static Object InterpretVarValue(VarValue value)
    {
        Object ret = null;
        switch (value.Type)
        {
            case DT_octet_string:
            case DT_bit_string:
                ret = Interpretation.ByteArrayToHexString(value.pValue, value.pValue.length);
                break;
            case DT_ascii_string:
            case DT_utf8_string:
                ret = new String(value.pValue,StandardCharsets.UTF_8);
                break;
            case DT_unsigned8:
            case DT_enum:
            case DT_boolean:
            // These types still read pValue[0], so pValue needs at least one byte.
            case DT_null_data:
                ret = Extension.ToUnSignByte(value.pValue);
                break;
            case DT_integer8:
                ret = Extension.ToSByte(value.pValue);
                break;
            case DT_long16:
                ret = Extension.ToInt16(value.pValue);
                break;
            case DT_long_unsigned16:
                ret = Extension.UnsignedInt16toLong(Extension.ToInt16(value.pValue));
                break;
            case DT_double_long32:
                ret = Extension.ToInt32(value.pValue);;
                break;
            case DT_double_long_unsigned32:
                ret = Extension.UnsignedIntToLong(Extension.ToInt32(value.pValue));
                break;
            case DT_long64:
                ret = Extension.ToInt64(value.pValue);
                break;
            case DT_unsigned_long64:
                ret = Extension.ToInt64(value.pValue);
                break;
        }

        return ret;
    }

}
