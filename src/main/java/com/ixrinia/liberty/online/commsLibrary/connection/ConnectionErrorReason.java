package com.ixrinia.liberty.online.commsLibrary.connection;

public class ConnectionErrorReason {
}
