package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

/**
 * Outcome of sending a token made of one or more sub-tokens.
 */
public class MultipleTokenSendStatusDTO {
    public boolean AreAllTokensAttempted;
    public int CurrentPendingTokenSequence;
    public int TotalTokenCount;
    public SendTokenStatus SendTokenStatus;
    public IHDMasterMeterData IHDData;
}
