package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

public class SmapRetainCreditTokenResponse {
}
