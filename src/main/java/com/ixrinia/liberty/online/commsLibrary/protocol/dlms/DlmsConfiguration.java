/*
 * Holds the settings for a DLMS link as public mutable fields and builds the 8-byte client and
 * server system titles from a manufacturer id. The no-argument constructor fills both titles
 * completely. The longer constructors set only the first three bytes of the client title, and copy
 * a server title only when one is passed. PadArray is the zero-padding helper used to size the
 * trailing bytes of the default client title.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;

import java.nio.charset.StandardCharsets;

/**
 * Settings for a DLMS link; the public fields are read and written directly, and the longer
 * constructors leave the buffer fields at these defaults.
 */
public class DlmsConfiguration
{
    public short HdlcOutBufferSize = 2048;
    /**
     * 24 * 1024 = 24576 bytes.
     */
    public int CosemOutBufferSize = 1024 * 24;
    public int CosemOutHdrBufferSize = 512;

    public int ServerID = 0x01;
    public int DeviceId = 0x100;
    public int MaxInfoFieldLenRx = 512;
    public int MaxInfoFieldLenTx = 512;
    public byte MaxWindowRx = 1;
    public byte MaxWindowTx = 1;
    public boolean NegoParams = true;
    public byte AddressSize = 1;
    /**
     * -1 is the default; the long constructors store maxApduSizeRecv cast to short, so an argument
     * of 65535 also ends up as -1.
     */
    public short MaxApduSizeRecv = -1;
    public ApduType CipheredApduType = ApduType.Service_Specific_Ded_Ciphering;
    public ApduType CipheredPushApduType = ApduType.General_Glo_Ciphering;
    public int CommsRetryCount = 3;
    public byte[] ManufacturerId;
    public byte[] ClientSystemTitle;
    public byte[] ServerSystemTitle;
    public boolean IsOptionalDataBitPresent;

    public DlmsConfiguration()
    {
        // Uses the platform default charset here, whereas the long constructors encode the id as
        // US-ASCII.
        this.ManufacturerId = "EHL".getBytes();
        ClientSystemTitle = new byte[8];
        System.arraycopy(ManufacturerId, 0, ClientSystemTitle, 0, 3);
        // The value 2 goes through Extension.ToBytes and is zero-padded at the front to five bytes
        // if shorter; only its first five bytes are copied into title positions 3 to 7.
        byte[] version = DlmsConfiguration.PadArray(Extension.ToBytes(2), 5);
        System.arraycopy(version, 0, ClientSystemTitle, 3, 5);

        ServerSystemTitle = new byte[8];
        // The server title starts as a separate copy of the full client title, not a shared array.
        System.arraycopy(ClientSystemTitle, 0, ServerSystemTitle, 0, 8);
        IsOptionalDataBitPresent = false;
    }

    public static byte[] PadArray(byte[] input, int length)
    {
        return DlmsConfiguration.PadArray(input, length, false);
    }

    // Zero-pads to the given length: at the front by default, at the end when the flag is set
    public static byte[] PadArray(byte[] input, int length, boolean doNoReverseBeforePadding)
    {
        // Input that is already as long as or longer than length is returned as the same array,
        // neither copied nor truncated.
        if (input.length >= length)
            return input;

        byte[] output = new byte[length];

        // Example: {0x12, 0x34} padded to 4 gives {0, 0, 0x12, 0x34} by default and {0x12, 0x34,
        // 0, 0} with the flag set.
        int startIndex = doNoReverseBeforePadding ? 0 : length - input.length;
        System.arraycopy(input, 0, output, startIndex, input.length);
        return output;
    }


    public DlmsConfiguration(String manufacturerId, ApduType cipheredApduType, ApduType cipheredPushApduType,
                             int commsRetryCount, int maxInfoFieldLenRx, int maxInfoFieldLenTx,
                             int maxWindowRx, int maxWindowTx, int addressSize, int maxApduSizeRecv)
    {
        // Passes null, so ServerSystemTitle is left null rather than filled.
        this(manufacturerId, cipheredApduType, cipheredPushApduType, commsRetryCount, maxInfoFieldLenRx, maxInfoFieldLenTx,
                maxWindowRx, maxWindowTx, addressSize, maxApduSizeRecv, null);
    }

    public DlmsConfiguration(String manufacturerId, ApduType cipheredApduType, ApduType cipheredPushApduType,
                             int commsRetryCount, int maxInfoFieldLenRx, int maxInfoFieldLenTx,
                             int maxWindowRx, int maxWindowTx, int addressSize, int maxApduSizeRecv, byte[] serverSystemTitle)
    {
        this.CipheredApduType = cipheredApduType;
        this.CipheredPushApduType = cipheredPushApduType;
        this.CommsRetryCount = commsRetryCount;
        this.MaxInfoFieldLenRx = maxInfoFieldLenRx;
        this.MaxInfoFieldLenTx = maxInfoFieldLenTx;
        // The casts keep only the low bits, so a window of 200 is stored as -56.
        this.MaxWindowRx = (byte) maxWindowRx;
        this.MaxWindowTx = (byte) maxWindowTx;
        this.AddressSize = (byte) addressSize;
        this.MaxApduSizeRecv = (short) maxApduSizeRecv;
        this.ManufacturerId = manufacturerId.getBytes(StandardCharsets.US_ASCII);
        ClientSystemTitle = new byte[8];
        // manufacturerId needs at least three bytes or this copy throws IndexOutOfBoundsException;
        // unlike the no-argument constructor, bytes 3 to 7 of the client title stay zero.
        System.arraycopy(ManufacturerId, 0, ClientSystemTitle, 0, 3);
        if (serverSystemTitle != null)
        {
            ServerSystemTitle = new byte[8];
            // Copies exactly eight bytes: a shorter serverSystemTitle throws
            // IndexOutOfBoundsException and a longer one is cut to eight.
            System.arraycopy(serverSystemTitle, 0, ServerSystemTitle, 0, 8);
        }
    }



}
