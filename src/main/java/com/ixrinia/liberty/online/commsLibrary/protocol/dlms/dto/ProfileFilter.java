package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

/**
 * Date range asked for when a profile buffer is read.
 */
public class ProfileFilter {
}
