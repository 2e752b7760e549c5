package com.ixrinia.liberty.online.commsLibrary.common;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IEncryptor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * AES-128 in 16-byte blocks (ECB, no padding), as the secure BLE channel and the advertising and
 * beacon frames use it. Returns null when the data cannot be processed.
 */
public class AESEncryptor implements IEncryptor {
    private final SecretKeySpec mKey;

    public AESEncryptor(byte[] key) {
        mKey = new SecretKeySpec(key, "AES");
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, mKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    public byte[] Encrypt(byte[] apdu) {
        return run(Cipher.ENCRYPT_MODE, apdu);
    }

    @Override
    public byte[] Decrypt(byte[] apdu) {
        return run(Cipher.DECRYPT_MODE, apdu);
    }
}
