/*
 * Static helpers that read little-endian byte fields as ints and dates, pack ints into big-endian
 * bytes, move a date onto a meter epoch, and add or multiply doubles through BigDecimal.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

import java.math.BigDecimal;
import java.util.Date;

public class CommonFunctions
{
 /*  This class contains common helper methods. */

    public static Date GetTimeStampFromByteArray(byte[] arr)
    {
        long time = getIntFromFourBytes(arr);

        // Seconds are counted from local midnight, 1 January 2000 (the year argument 100 counts
        // from 1900). The bytes 3C 00 00 00 give 00:01:00.
        Date dt = new Date(100, 0, 1);
        dt.setTime(dt.getTime() + time * 1000);
        return dt;
    }

    public static double addDouble(double d1, double d2)
    {
    	// BigDecimal.valueOf uses each double's shortest decimal string, so 0.1 plus 0.2 gives
    	// exactly 0.3.
    	return BigDecimal.valueOf(d1).add(BigDecimal.valueOf(d2)).doubleValue();
    }

    public static int getIntFromFourBytes(byte[] bytes)
    {
        int retVal;

        // Byte 0 is the least significant; masking with 0xFF stops sign extension, so FF 00 00 00
        // gives 255.
        retVal = ((bytes[0] & 0xFF)) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);
        return retVal;
    }

    public static int getIntFromTwoBytes(byte[] bytes)
    {
        int retVal;
        retVal = ((bytes[0] & 0xFF)) | ((bytes[1] & 0xFF) << 8);
        return retVal;
    }


    public static int getSignedIntFromSingleByte(byte input)
    {
    	return (int)input;
    }


    public static byte[] intToFourBytes(int i)
    {
        // Writes the most significant byte first, the opposite order to getIntFromFourBytes.
        return new byte[]
               {
                (byte)((i >> 24) & 0xFF),
                (byte)((i >> 16) & 0xFF),
                (byte)((i >> 8) & 0xFF),
                (byte)((i >> 0) & 0xFF)
               };
    }

  

    /**
     * Convert Java datetime to meter datetime.
     * Meter's epoch is 01-01-2000 05:30 AM.
     * meter date = datetime object - meter's epoch + 5 hours 30 minutes
     */
    public static Date javaTimeToMeterTime(Date localTime)
    {
    	Date dt = new Date(100, 0, 1, 5, 30);	// Meter's epoch.
    	// The net effect subtracts local midnight, 1 January 2000; the Date passed in is itself
    	// changed and then returned.
    	localTime.setTime(localTime.getTime() - dt.getTime() + 5*3600000 + 30*60000);		// Millisec
        return localTime;
    }

  
    public static double multiplyDouble(double d1, double d2)
    {
    	return BigDecimal.valueOf(d1).multiply(BigDecimal.valueOf(d2)).doubleValue();
    }
    public static double multiplyDouble(double d1,int i1)
    {
    	return BigDecimal.valueOf(d1).multiply(BigDecimal.valueOf(i1)).doubleValue();
    }
}
