package com.ixrinia.liberty.online.commsLibrary.common;

public class AESEncryptor {
}
