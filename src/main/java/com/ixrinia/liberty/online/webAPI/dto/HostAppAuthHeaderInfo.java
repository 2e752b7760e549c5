package com.ixrinia.liberty.online.webAPI.dto;

/**
 * Result of looking up the host app's credentials: the session password and app user id to send,
 * and a result code for the lookup.
 */
public class HostAppAuthHeaderInfo {
    public String password;
    public long userId;
    public int resultCode;

    public HostAppAuthHeaderInfo(String password, long userId, int resultCode) {
        this.password = password;
        this.userId = userId;
        this.resultCode = resultCode;
    }
}
