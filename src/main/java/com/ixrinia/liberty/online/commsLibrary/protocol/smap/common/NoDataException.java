package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

public class NoDataException {
}
