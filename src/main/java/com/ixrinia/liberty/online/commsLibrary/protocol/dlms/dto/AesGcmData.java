package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

/**
 * Inputs and outputs of one AES-GCM operation.
 */
public class AesGcmData {
    public int InvocationCounter;
    public byte[] InitializationVactor;
    public byte[] EncryptionKey;
    public byte[] PlainData;
    public byte[] CipherData;
    public byte[] AdditionalAuthData;
    public byte[] GMac;
}
