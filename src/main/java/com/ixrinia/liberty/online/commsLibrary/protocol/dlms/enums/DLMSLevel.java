/*
 * Holds a single level constant, PC, with no attached value.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum DLMSLevel {
    PC,
}
