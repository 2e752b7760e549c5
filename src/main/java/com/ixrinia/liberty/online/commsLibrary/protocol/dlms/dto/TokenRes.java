/*
 * Wraps one TokenStatus, created with the object so it starts non-null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class TokenRes {
    public TokenStatus TokenResponseStatus = new TokenStatus();
}
