package com.ixrinia.liberty.online.communication.ble;

import android.bluetooth.le.ScanRecord;

import com.ixrinia.liberty.online.appDTO.BLEScanResponseCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.utils.BufferUtils;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Checks a BLE scan record against the meter the user asked for. A meter advertises a
 * manufacturer-specific block (type 0xFF): two company bytes, a sequence byte, the CRC32 of its
 * meter number (4 bytes, low byte first) and a status word (2 bytes, low byte first) whose bit 0
 * marks an in-home display and bit 1 a meter busy in full reading or WBR mode.
 */
public class BLECommunicationHandler {
    private static final int STATUS_IHD = 0x0001;
    private static final int STATUS_FULL_READING_OR_WBR_MODE = 0x0002;

    /**
     * Discovery state shared by all handlers of one scan; the scanner resets it on start and stop.
     */
    public static List<BLEScanResponseCallback> tempDeviceList = new ArrayList<>();
    public static boolean isDeviceWaitTimeExpire = true;
    public static int count = 0;
    public static long targetTimetoWaitForMeter;

    private final BLEInitializer mBleInitializer;

    public BLECommunicationHandler(BLEInitializer bleInitializer) {
        mBleInitializer = bleInitializer;
    }

    /**
     * Reads the meter CRC from the scan record, fills callback (isMatch, isIHD,
     * isMeterInFullReadingOrWBRMode) and hands it to crcCallback when the record carries a meter
     * block. A record of the remembered device (isPriorityDevice) is handed on even while other
     * matches wait.
     */
    public void getMeterCrcFromScanResponse(Object scanRecord, String meterNo, BLEScanResponseCallback callback,
                                            IAnonymousCallback<Void, BLEScanResponseCallback> crcCallback, boolean isPriorityDevice) {
        try {
            if (!(scanRecord instanceof ScanRecord) || meterNo == null) {
                return;
            }
            byte[] content = ((ScanRecord) scanRecord).getBytes();
            if (content == null) {
                return;
            }
            count++;
            long requiredCrc = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(meterNo));
            for (int i = 0; i < content.length - 1; ) {
                int length = content[i] & 0xFF;
                if (length == 0) {
                    break;
                }
                if (content[i + 1] == (byte) 0xFF && i + 1 + length <= content.length && length >= 10) {
                    int index = i + 2 + 2 + 1;
                    byte[] crcBuffer = new byte[4];
                    System.arraycopy(content, index, crcBuffer, 0, 4);
                    long crc = BufferUtils.ReadUInt32_LE(crcBuffer, 0);
                    byte[] statusBuffer = new byte[2];
                    System.arraycopy(content, index + 4, statusBuffer, 0, 2);
                    long status = BufferUtils.ReadUInt16_LE(statusBuffer, 0);

                    callback.isIHD = (status & STATUS_IHD) != 0;
                    callback.isMatch = crc == requiredCrc && (status & STATUS_FULL_READING_OR_WBR_MODE) == 0;
                    callback.isMeterInFullReadingOrWBRMode = crc == requiredCrc && (status & STATUS_FULL_READING_OR_WBR_MODE) != 0;
                    Timber.v("Scan record CRC %d, required %d, status %d", crc, requiredCrc, status);

                    if (callback.isMatch && !isPriorityDevice && !isDeviceWaitTimeExpire) {
                        tempDeviceList.add(callback);
                    } else {
                        crcCallback.execute(callback);
                    }
                    return;
                }
                i = i + length + 1;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
}
