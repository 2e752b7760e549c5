/*
 * Pairs an SMAP frame type with an optional byte payload in two mutable fields, with no
 * validation, so values are read back exactly as last set.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

public class SmapSendAck {

    /**
     * Gets or sets the data payload.
     */
    private byte[] Payload;

    /**
     * Gets or sets the frame type.
     */
    private CommonEnum.SmapFrameType FrameType;

    /**
     * Returns null until setPayload is called, because the field has no initializer.
     */
    public final byte[] getPayload() {
        return Payload;
    }

    /**
     * Stores the caller's array reference itself, so later edits to that array show through
     * getPayload.
     */
    public final void setPayload(byte[] value) {
        Payload = value;
    }

    public final CommonEnum.SmapFrameType getFrameType() {
        return FrameType;
    }

    public final void setFrameType(CommonEnum.SmapFrameType value) {
        FrameType = value;
    }


}
