/*
 * Prepares and runs AES-GCM for secured DLMS messages. The two Get...Input methods fill an
 * AesGcmData from a security control byte. Each builds a 12-byte IV from the first 8 bytes of the
 * system title plus 4 bytes from Extension.ToBytes of an invocation counter, adds a copy of the
 * key, and fills in the data and additional authenticated data that the bit combination calls for.
 * AesGcmEncrypt and AesGcmDecrypt then run the Java cipher on that object and write their results
 * back into it, reporting cipher errors as DataEnums.SecurityResult values instead of throwing.
 * The encrypting side takes its counter from one static field shared by all callers.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {
    /**
     * Last invocation counter used for encryption; static, shared by every caller, and never
     * lowered by this class.
     */
    private static int pInvocationCounter = 0;

    public static DataEnums.SecurityResult GetDlmsAesGCMEncryptionInput(byte controlByte, byte[] systemTitle, byte[] plainData, byte[] encryptionKey, byte[] additionalData, RefObjectDLMS<AesGcmData> AesGcmData) {
        return GetDlmsAesGCMEncryptionInput(controlByte, systemTitle, plainData, encryptionKey, additionalData, AesGcmData, null);
    }

    /**
     * Fills AesGcmData.argValue with what AesGcmEncrypt needs; returns Ciphering_Not_Required when
     * neither bit 4 nor bit 5 of the control byte is set, and Success otherwise.
     */
    public static DataEnums.SecurityResult GetDlmsAesGCMEncryptionInput(byte controlByte, byte[] systemTitle, byte[] plainData, byte[] encryptionKey, byte[] additionalData, RefObjectDLMS<AesGcmData> AesGcmData, Integer invocationCounter) {
        // Counter rule, traced with a stored value of 5: a null counter makes it 6 and 6 is used;
        // a counter of 9 replaces it and 9 is used; a counter of 3 leaves it at 5 and 5 is used.
        // The counter is set, and raised, even when the control byte turns out to need no
        // ciphering.
        if (invocationCounter != null && invocationCounter > pInvocationCounter) {
            pInvocationCounter = invocationCounter;
        }
        pInvocationCounter = new RefObjectDLMS<Integer>(pInvocationCounter).argValue;

        AesGcmData aesData = new AesGcmData();
        AesGcmData.argValue = aesData;
        if (invocationCounter == null) {
            pInvocationCounter++;
        }
        AesGcmData.argValue.InvocationCounter = pInvocationCounter;

        // For example, 0x30 sets both bits, 0x10 only bit 4 and 0x20 only bit 5.
        boolean encryptionFlag = ((controlByte >>> 4) & 1) == 1;
        boolean authenticationFlag = ((controlByte >>> 5) & 1) == 1;

        if (!encryptionFlag && !authenticationFlag) {
            return DataEnums.SecurityResult.Ciphering_Not_Required;
        }

        AesGcmData.argValue.InitializationVactor = new byte[12];
        // systemTitle needs at least 8 bytes and ToBytes must give at least 4, or arraycopy
        // throws.
        System.arraycopy(systemTitle, 0, AesGcmData.argValue.InitializationVactor, 0, 8);
        System.arraycopy(Extension.ToBytes(AesGcmData.argValue.InvocationCounter), 0, AesGcmData.argValue.InitializationVactor, 8, 4);
        AesGcmData.argValue.EncryptionKey = new byte[encryptionKey.length];
        System.arraycopy(encryptionKey, 0, AesGcmData.argValue.EncryptionKey, 0, encryptionKey.length);

        // With bit 5 set the data is ciphered. With only bit 4 set, PlainData stays empty and the
        // data goes into the authenticated bytes instead, so AesGcmEncrypt returns an empty
        // CipherData and a tag alone.
        if (authenticationFlag) {
            AesGcmData.argValue.PlainData = plainData;
        } else {
            AesGcmData.argValue.PlainData = new byte[0];
        }
        // The authenticated bytes start with the control byte and then additionalData; for control
        // byte 0x30 and additionalData A they are 0x30 followed by A.
        if (authenticationFlag && encryptionFlag) {
            AesGcmData.argValue.AdditionalAuthData = new byte[]{controlByte};
            AesGcmData.argValue.AdditionalAuthData = CommonUserFun.ConcatByteArray(AesGcmData.argValue.AdditionalAuthData, additionalData);
        } else if (encryptionFlag) {
            AesGcmData.argValue.AdditionalAuthData = new byte[]{controlByte};
            AesGcmData.argValue.AdditionalAuthData = CommonUserFun.ConcatByteArray(AesGcmData.argValue.AdditionalAuthData, additionalData);
            AesGcmData.argValue.AdditionalAuthData = CommonUserFun.ConcatByteArray(AesGcmData.argValue.AdditionalAuthData, plainData);
        } else {
            // With only bit 5 set, nothing beyond the ciphertext is covered by the tag.
            AesGcmData.argValue.AdditionalAuthData = new byte[0];
        }
        return DataEnums.SecurityResult.Success;
    }

    /**
     * Uses a 16-byte tag.
     */
    public static DataEnums.SecurityResult AesGcmEncrypt(AesGcmData AesData) {
        return AesGcmEncrypt(AesData, 16);
    }

    /**
     * AES-GCM with a tag of dataSize bytes: CipherData gets the ciphered PlainData and GMac the tag
     * over AdditionalAuthData and it.
     */
    public static DataEnums.SecurityResult AesGcmEncrypt(AesGcmData AesData, int dataSize) {
        byte[] plainData = AesData.PlainData;
        byte[] IV = AesData.InitializationVactor;
        byte[] output;
        try {
            // Java's GCM returns the ciphertext with the tag appended, and the split below relies
            // on that; dataSize is in bytes and is turned into bits here.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesData.EncryptionKey, "AES"), new GCMParameterSpec(dataSize * 8, IV));
            cipher.updateAAD(AesData.AdditionalAuthData);
            output = cipher.doFinal(plainData);
        } catch (GeneralSecurityException e) {
            // Any cipher error, a key of unsupported length included, is reported as
            // Platform_Not_Supported.
            return DataEnums.SecurityResult.Platform_Not_Supported;
        }

        // GCM ciphertext has the plaintext's length, so the first plainData.length bytes are
        // CipherData and the rest is GMac; 20 plain bytes with a 16-byte tag give a 36-byte output
        // split 20 and 16.
        AesData.CipherData = Arrays.copyOfRange(output, 0, plainData.length);
        AesData.GMac = Arrays.copyOfRange(output, plainData.length, output.length);
        return DataEnums.SecurityResult.Success;
    }


    public static void EncryptWithAES(byte[] key, byte[] plainData, RefObjectDLMS<byte[]> cipherText) {
    }

    /**
     * Expects a 16-byte GMac.
     */
    public static DataEnums.SecurityResult AesGcmDecrypt(AesGcmData aesData) {
        return AesGcmDecrypt(aesData, 16);
    }

    /**
     * Checks GMac, a tag of dataSize bytes, over AdditionalAuthData and CipherData, and deciphers
     * CipherData into PlainData; a tag that does not match gives Invalid_Auth_Tag. With no GMac
     * (encryption only) CipherData is deciphered alone, as GCM's counter mode does.
     */
    public static DataEnums.SecurityResult AesGcmDecrypt(AesGcmData aesData, int dataSize) {
        try {
            if (aesData.GMac.length == 0) {
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesData.EncryptionKey, "AES"),
                        new IvParameterSpec(CommonUserFun.ConcatByteArray(aesData.InitializationVactor, new byte[]{0, 0, 0, 2})));
                aesData.PlainData = cipher.doFinal(aesData.CipherData);
                return DataEnums.SecurityResult.Success;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesData.EncryptionKey, "AES"), new GCMParameterSpec(dataSize * 8, aesData.InitializationVactor));
            cipher.updateAAD(aesData.AdditionalAuthData);
            // Java's GCM decryption takes the tag appended to the ciphertext, hence the join; on a
            // tag mismatch no plain data is stored.
            aesData.PlainData = cipher.doFinal(CommonUserFun.ConcatByteArray(aesData.CipherData, aesData.GMac));
        } catch (AEADBadTagException e) {
            return DataEnums.SecurityResult.Invalid_Auth_Tag;
        } catch (GeneralSecurityException e) {
            return DataEnums.SecurityResult.Platform_Not_Supported;
        }
        return DataEnums.SecurityResult.Success;
    }

    /**
     * Splits a received message into an AesGcmData for AesGcmDecrypt and reports through the two
     * holders which control bits are set; bit 4 goes to authenticationFlag and bit 5 to
     * encryptionFlag, and it always returns Success.
     */
    public static DataEnums.SecurityResult GetDlmsAesGCMDecryptionInput(byte controlByte, byte[] systemTitle, int invocationCounter, byte[] securityData,
                                                              byte[] encryptionKey, byte[] additionalData, RefObjectDLMS<AesGcmData> AesGcmData,
                                                              RefObjectDLMS<Boolean> encryptionFlag, RefObjectDLMS<Boolean> authenticationFlag) {

        AesGcmData aesData = new AesGcmData();
        AesGcmData.argValue = aesData;
        AesGcmData.argValue.InvocationCounter = invocationCounter;
        authenticationFlag.argValue = ((controlByte >>> 4) & 1) == 1;
        encryptionFlag.argValue = ((controlByte >>> 5) & 1) == 1;
        byte[] mac = new byte[0];
        // With bit 4 set, 12 bytes from the end of securityData are taken as the tag and the bytes
        // before them as the message, so AesGcmDecrypt must be called with a dataSize of 12 to
        // check that tag.
        if (authenticationFlag.argValue) {
            byte[] tmpData = Extension.SubArray(securityData, 0, securityData.length - 12);
            mac = Extension.SubArray(securityData, tmpData.length, 12);
            securityData = tmpData;
        }
        AesGcmData.argValue.InitializationVactor = new byte[12];
        System.arraycopy(systemTitle, 0, AesGcmData.argValue.InitializationVactor, 0, 8);
        System.arraycopy(Extension.ToBytes(invocationCounter), 0, AesGcmData.argValue.InitializationVactor, 8, 4);
        AesGcmData.argValue.EncryptionKey = new byte[encryptionKey.length];
        System.arraycopy(encryptionKey, 0, AesGcmData.argValue.EncryptionKey, 0, encryptionKey.length);

        // Bit 5 makes the message CipherData. With only bit 4 set, the message goes into the
        // authenticated bytes and CipherData stays empty, mirroring the encrypting side.
        if (encryptionFlag.argValue) {
            AesGcmData.argValue.CipherData = securityData;
        } else {
            AesGcmData.argValue.CipherData = new byte[0];
        }
        if (encryptionFlag.argValue && authenticationFlag.argValue) {
            AesGcmData.argValue.AdditionalAuthData = new byte[]{controlByte};
            AesGcmData.argValue.AdditionalAuthData = CommonUserFun.ConcatByteArray(AesGcmData.argValue.AdditionalAuthData, additionalData);
        } else if (authenticationFlag.argValue) {
            AesGcmData.argValue.AdditionalAuthData = new byte[]{controlByte};
            AesGcmData.argValue.AdditionalAuthData = CommonUserFun.ConcatByteArray(AesGcmData.argValue.AdditionalAuthData, additionalData);
            AesGcmData.argValue.AdditionalAuthData = CommonUserFun.ConcatByteArray(AesGcmData.argValue.AdditionalAuthData, securityData);
        } else {
            AesGcmData.argValue.AdditionalAuthData = new byte[0];
        }
        // With bit 4 clear GMac is empty, which sends AesGcmDecrypt down its counter-mode path.
        AesGcmData.argValue.GMac = mac;
        return DataEnums.SecurityResult.Success;
    }
}
