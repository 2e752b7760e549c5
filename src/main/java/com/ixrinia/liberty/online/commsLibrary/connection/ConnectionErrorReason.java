package com.ixrinia.liberty.online.commsLibrary.connection;

/**
 * Why a BLE connection could not be set up.
 */
public enum ConnectionErrorReason {
    ServiceNotFound,
    ReadWriteCharacteristicNotFound,
    FourPassAuthFailure
}
