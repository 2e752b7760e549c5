/*
 * Token transfer status with a helper that expands the status bit string into the
 * TokenTransferBitMask values whose bits are set.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;

import java.util.ArrayList;

/**
 * Token transfer result: the status code and the status bit string (bit 0 is the lowest bit of
 * the first byte).
 */
public class TokenStatus {
    public DataEnums.TokenTransactionStatusCode StCode;
    public byte[] DataValue;

    /**
     * Walks every bit of every byte from the lowest, mapping index i*8+bit through
     * TokenTransferBitMask.valueOf and skipping indices with no match; a null DataValue gives an
     * empty list. For example {0x05, 0x01} sets indices 0, 2 and 8.
     */
    public ArrayList<TokenTransferBitMask> getTokenTransferBitmaskList() {
        ArrayList<TokenTransferBitMask> list = new ArrayList<>();
        if (DataValue == null) {
            return list;
        }
        for (int i = 0; i < DataValue.length; i++) {
            for (int bit = 0; bit < 8; bit++) {
                // The byte is sign-extended before the shift, but bit stays below 8, so only the
                // byte's own bits are tested.
                if (((DataValue[i] >> bit) & 1) == 1) {
                    TokenTransferBitMask bitMask = TokenTransferBitMask.valueOf(i * 8 + bit);
                    if (bitMask != null) {
                        list.add(bitMask);
                    }
                }
            }
        }
        return list;
    }
}
