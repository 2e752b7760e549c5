package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

/**
 * Thrown when the link brings no data where a reply was expected.
 */
public class NoDataException extends Exception {
}
