/*
 * Stand-in for the smart meter's BT-cube pairing (a device, not rebuilt): the meter of StandInMeter
 * that also listens for the installer phone's pairing advertisement. That advertisement carries,
 * as manufacturer data 0xFF01, the request type 9, the CRC-32 of the meter's serial number and a
 * block encrypted with the meter's BLE key (AES-128): the cube serial number's length, the serial
 * number and its CRC-32. A request for this meter, made with its key, pairs the cube it names (the
 * all-zero serial unpairs it); the meter remembers its cube and then advertises as usual, which is
 * how the phone learns that it was heard. Any other advertisement is ignored.
 */
package meter;

import android.bluetooth.le.AdvertiseData;

import com.ixrinia.liberty.online.commsLibrary.common.AESEncryptor;
import com.ixrinia.liberty.online.utils.BufferUtils;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CubeMeter extends StandInMeter {
    private static final int COMPANY = 0xFF01;
    private static final int PAIRING_REQUEST = 9;
    private static final String NO_CUBE = "00000000";

    private final byte[] bleKey;
    private String cube;

    public CubeMeter(String serialNumber, String bleKey) {
        super(serialNumber, 0);
        this.bleKey = HexUtils.hexStringToByteArray(bleKey);
    }

    /** The serial number of the paired cube, or null. */
    public synchronized String getCube() {
        return cube;
    }

    /** The meter hears an advertisement; returns whether it was a pairing request that it took. */
    public synchronized boolean hear(AdvertiseData data) {
        byte[] request = data == null ? null : data.getManufacturerSpecificData().get(COMPANY);
        if (request == null || request.length != 21 || request[0] != PAIRING_REQUEST
                || BufferUtils.ReadUInt32_LE(request, 1) != crc(getSerialNumber())) {
            return false;
        }
        byte[] block = new AESEncryptor(bleKey).Decrypt(Arrays.copyOfRange(request, 5, 21));
        int length = block == null ? 0 : block[0];
        if (length < 1 || length > 11) {
            return false;
        }
        String serial = new String(block, 1, length, StandardCharsets.US_ASCII);
        if (BufferUtils.ReadUInt32_LE(block, 1 + length) != crc(serial)) {
            return false;
        }
        cube = NO_CUBE.equals(serial) ? null : serial;
        return true;
    }

    private static long crc(String text) {
        return CrcUtils.Crc32(HexUtils.asciiStringToByteArray(text));
    }
}
