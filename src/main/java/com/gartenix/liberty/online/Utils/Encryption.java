/*
 * Wraps AES in CBC mode with PKCS5 padding for raw byte arrays and for Base64 strings. The string
 * methods first pass the embedded Seckeys value through decryptSeckeys, which Base64-decodes it
 * and decrypts it with two fixed 16-character strings as key and IV. The text that comes out is
 * fitted to 16 bytes by getKeyBytes, and that array is then passed as both key and IV for the
 * caller's data. The listed checked crypto exceptions are swallowed: the byte methods return null
 * and the string methods return an empty string.
 */
package com.gartenix.liberty.online.Utils;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    /**
     * CBC mode needs an IV of one AES block (16 bytes), which is why every key and IV here goes
     * through getKeyBytes or is supplied at that length.
     */
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String aesEncryptionAlgorithm = "AES";
    private final String characterEncoding = "UTF-8";
    /**
     * Holds Base64 ciphertext, not a key; the string methods decrypt it again on every call and
     * never cache the result.
     */
    private final String Seckeys = "qwovIlZ/7PgXmLSmIT60fWCvPYB28sGnRQ+T1I7nSC+5vV1EJiheNiKyQOoh6zmh";

    /**
     * Converts a String to a 16 byte key array, zero padded or truncated.
     */
    private byte[] getKeyBytes(String data) {
        try {
            // Sixteen bytes gives an AES-128 key and also matches the AES block length that CBC
            // requires for the IV.
            byte[] keyBytes = new byte[16];
            byte[] parameterKeyBytes = data.getBytes(characterEncoding);
            // Copies at most 16 bytes. A 10-byte UTF-8 string yields its 10 bytes followed by 6
            // zeros, and a 20-byte string keeps only its first 16 bytes.
            System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
            return keyBytes;
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run in
            // practice.
            return null;
        }
    }


    /**
     * Decrypts a encrupted data.
     * @return decrypted data
     */
    public byte[] decrypt(byte[] encryptedData, byte[] keyBytes,  byte[] initialVector) {
        try {
            // A new Cipher is created on each call, so no cipher state is shared between calls or
            // threads.
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            SecretKeySpec keyS = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
            IvParameterSpec iv = new IvParameterSpec(initialVector);
            cipher.init(Cipher.DECRYPT_MODE, keyS, iv);
            // A wrong key or IV usually fails the padding check here with BadPaddingException,
            // which the method turns into a null return.
            byte[] res = cipher.doFinal(encryptedData);
            return res;
        }
        catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException e) {
        }
        return null;
    }
    /**
     * Decrypts a cipher encrupted Sec Keys.
     * @return real Sec Keys
     */
    public String decryptSeckeys(String seckeys) {
        try {
            // Turns escaped slashes back into plain ones before decoding, so "ab\/cd" becomes
            // "ab/cd".
            byte[] encryptedSeckeys = Base64.decode(seckeys.replace("\\" + "/", "/"), Base64.NO_WRAP);
            byte[] keyBytes = getKeyBytes("9925348C42E2D46F");
            byte[] initialVector  = getKeyBytes("5B9F364E834DE10F");
            byte[] res = decrypt(encryptedSeckeys, keyBytes, initialVector);
            // A null result means decryption failed, and control falls through to the empty-string
            // return.
            if(res != null) {
                String decryptSeckeys = new String(res, characterEncoding);
                return decryptSeckeys;
            }
        }
        catch (IOException e) {
        }
        return "";
    }

    /**
     * Encrypts the the data.
     *
     * @return The encrypted data.
     */
    public byte[] encrypt(byte[] plainData, byte[] keyBytes, byte[] initialVector) {
        try {
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            SecretKeySpec keyS = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
            IvParameterSpec iv = new IvParameterSpec(initialVector);
            cipher.init(Cipher.ENCRYPT_MODE, keyS, iv);
            return cipher.doFinal(plainData);
        }
        catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException e) {
        }
        return null;
    }
    /**
     * Decrypts a cipher encrupted Data.
     * @return real Data
     */
    public String decrypt(String encryptedData) {
        if (encryptedData == null) {
            return "";
        }
        try {
            byte[] encyptedPlainData = Base64.decode(encryptedData.replace("\\" + "/", "/"), Base64.NO_WRAP);
            // The key is derived afresh on each call by decrypting Seckeys and fitting the
            // resulting text to 16 bytes.
            byte[] initialVector = getKeyBytes(decryptSeckeys(Seckeys));
            byte[] keyBytes = initialVector;
            byte[] res = decrypt(encyptedPlainData, keyBytes, initialVector);
            if(res != null) {
                String decryptSeckeys = new String(res, characterEncoding);
                return decryptSeckeys;
            }
        }
        catch (IOException e) {
        }
        return "";
    }


    /**
     * Encrypts the the data.
     *
     * @return The encrypted data.
     */
    public String encrypt(String plainData) {
        try {
            byte[] getBytesPlainData = plainData.getBytes(characterEncoding);
            byte[] initialVector = getKeyBytes(decryptSeckeys(Seckeys));
            byte[] keyBytes = initialVector;
            byte[] res = encrypt(getBytesPlainData, keyBytes, initialVector);
            // NO_WRAP produces a single line with no trailing newline, matching the NO_WRAP
            // decoding in decrypt.
            return Base64.encodeToString(res, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }
}
