/*
 * Encrypts and decrypts APDU byte arrays, each call returning the transformed bytes.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface IEncryptor {
    byte[] Encrypt(byte[] apdu);
    byte[] Decrypt(byte[] apdu);
}
