package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

public class DeviceInformation {
}
