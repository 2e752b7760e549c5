/*
 * Holds static helpers for AES in CBC and ECB modes, SHA-256 and HMAC-SHA256 digests, and an RSA
 * key pair kept in the Android keystore. The keystore entry is named from a fixed prefix plus a
 * caller-supplied generation timestamp. getPrivateKey and getPublicKey each generate the pair when
 * that name is absent, so whichever is called first creates it. getPublicKeyAsXml exports the
 * public half as modulus and exponent, rsaDecrypt uses the private half, and deleteKeyFromKeyStore
 * removes the entry so a later call with the same timestamp generates a fresh pair. The AES
 * helpers report failure by returning null instead of throwing.
 */
package com.ixrinia.liberty.online.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.MessageFormat;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import timber.log.Timber;

public class CryptoUtil {
    /**
     * Provider name for both the keystore lookups and RSA key generation.
     */
    private static final String keyStoreProvider = "AndroidKeyStore";
    /**
     * Prefix of every keystore alias; the generation timestamp is appended after an underscore.
     */
    private static final String alias = "securemeters.com.sumoapp";
    private static final int keySize = 2048;
    private static final String characterEncoding = "UTF-8";

    /**
     * Decrypts with no padding removal, so cipherText must be a whole number of 16-byte blocks.
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes. Any failure is printed and yields
     * null.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(cipherText);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] aesEncrypt(byte[] key, byte[] iv, byte[] plainText, boolean enablePadding) {
        try {
            Cipher cipher;
            // With padding, any plaintext length is accepted and the output grows to the next
            // 16-byte multiple. Without it, plainText must already be a block multiple or the call
            // returns null.
            if (enablePadding) {
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            } else {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
            }
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the UTF-8 bytes of text and renders all 32 digest bytes as a hex string through
     * HexUtils.
     */
    public static String calculateSHA256(String text)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes(StandardCharsets.UTF_8));
        byte[] digest = md.digest();
        return HexUtils.byteArrayToHexString(digest, digest.length);
    }

    public static void deleteKeyFromKeyStore(long keyGenerationDate) {
        try {
            // Get the Android keystore instance
            KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
            keyStore.load(null);

            // MessageFormat renders the long with the default locale's grouping, e.g. 12345
            // becomes "…_12,345" in a US locale. The three keystore methods all build the name the
            // same way, which is what lets them find the same entry.
            String keyAlias = MessageFormat.format("{0}_{1}", alias, keyGenerationDate);

            // Check if an entry with the specified alias exists in the keystore
            if (keyStore.containsAlias(keyAlias)) {
                keyStore.deleteEntry(keyAlias);  // Delete the existing entry if found
            }
        } catch (Exception e) {
            // A keystore failure is only logged; the caller gets no signal.
            Timber.v("deleteKeyFromKeyStore : %s", e.getMessage());
        }
    }

    /**
     * Returns the existing private key for the timestamp, or creates a 2048-bit RSA pair valid for
     * 25 years and returns its private half. When the entry exists on an older SDK but is not a
     * private-key entry, it falls through to null.
     */
    @SuppressLint("ObsoleteSdkInt")
    private static PrivateKey getPrivateKey(Context context, long keyGenerationDate) throws Exception {
        // Get the Android keystore instance
        KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
        keyStore.load(null);

        String keyAlias = MessageFormat.format("{0}_{1}", alias, keyGenerationDate);

        // Check if an entry with the specified alias exists in the keystore
        if (keyStore.containsAlias(keyAlias)) {
            Timber.v("Found key-pair");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (PrivateKey) keyStore.getKey(keyAlias, null);
            } else {
                KeyStore.Entry entry = keyStore.getEntry(keyAlias, null);
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                }
            }
        } else {
            Timber.v("Key-pair not found");
            Timber.v("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT);
            // Create a Start date
            Calendar start = Calendar.getInstance();

            // Create an End date
            Calendar end = Calendar.getInstance();
            // The end date comes from adding 25 years to the current time; the start date is the
            // moment of generation.
            end.add(Calendar.YEAR, 25);
            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // The pair may encrypt, decrypt, sign and verify with PKCS#1 padding and SHA-256,
            // needs no user authentication, and uses public exponent F4 (65537).
            kpGenerator.initialize(new KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                            | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, RSAKeyGenParameterSpec.F4))
                    .setKeySize(keySize)
                    .setUserAuthenticationRequired(false)
                    .setKeyValidityEnd(end.getTime())
                    .setKeyValidityStart(start.getTime())
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setCertificateSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                    .build());
            KeyPair keyPair = kpGenerator.generateKeyPair();
            Timber.v("Generated  public-private key pair. ");
            return keyPair.getPrivate();
        }
        return null;
    }

    /**
     * Mirrors getPrivateKey but reads the public key from the entry's certificate. If the entry is
     * missing it generates the pair here, setting only the validity end date.
     */
    @SuppressLint("ObsoleteSdkInt")
    private static PublicKey getPublicKey(Context context, long keyGenerationDate) throws Exception {

        // Get the Android keystore instance
        KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
        keyStore.load(null);

        String keyAlias = MessageFormat.format("{0}_{1}", alias, keyGenerationDate);

        // Check if an entry with the specified alias exists in the keystore
        if (keyStore.containsAlias(keyAlias)) {
            Timber.v("Found key-pair");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return keyStore.getCertificate(keyAlias).getPublicKey();
            } else {
                KeyStore.Entry entry = keyStore.getEntry(keyAlias, null);
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    return keyStore.getCertificate(keyAlias).getPublicKey();
                }
            }
        } else {
            Timber.v("Key-pair not found");
            Timber.v("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT);
            // Create a Start date
            Timber.v("Set Start time : %s", Calendar.getInstance().getTime());

            // Create an End date
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 25);
            Timber.v("Set End time : %s", end.getTime());
            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpGenerator.initialize(new KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                            | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, RSAKeyGenParameterSpec.F4))
                    .setKeySize(keySize)
                    .setUserAuthenticationRequired(false)
                    .setKeyValidityEnd(end.getTime())
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setCertificateSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                    .build());
            KeyPair keyPair = kpGenerator.generateKeyPair();
            Timber.v("Generated  public-private key pair. ");
            return keyPair.getPublic();
        }
        return  null;
    }

    /**
     * Exports the public key as RSAKeyValue XML with Base64 modulus and exponent, or returns null
     * when getPublicKey yields null.
     */
    public static String getPublicKeyAsXml(Context context, long keyGenerationDate) throws Exception {

        PublicKey pb = getPublicKey(context,keyGenerationDate);
        if (pb != null) {
            RSAPublicKeySpec rsaPublicKeySpec = KeyFactory.getInstance("RSA").getKeySpec(pb, RSAPublicKeySpec.class);
            BigInteger modulus = rsaPublicKeySpec.getModulus();
            BigInteger exponent = rsaPublicKeySpec.getPublicExponent();
            byte[] modulusBytes = modulus.toByteArray();
            // BigInteger adds a leading zero sign byte when the top bit is set, so a 2048-bit
            // modulus comes out as 257 bytes. Dropping that byte leaves the 256 unsigned bytes.
            if (modulusBytes[0] == 0)
            {
                byte[] tmp = new byte[modulusBytes.length - 1];
                System.arraycopy(modulusBytes, 1, tmp, 0, tmp.length);
                modulusBytes = tmp;
            }
            // The exponent 65537 encodes as the three bytes 01 00 01, i.e. "AQAB", so it needs no
            // trimming. With Base64.DEFAULT, both values end with a newline inside their elements.
            byte[] exponentBytes = exponent.toByteArray();
            return "<RSAKeyValue><Modulus>" + Base64.encodeToString(modulusBytes, Base64.DEFAULT)+"</Modulus><Exponent>" + Base64.encodeToString(exponentBytes, Base64.DEFAULT)+"</Exponent></RSAKeyValue>";
        }
        return null;
    }

    /**
     * Keys HMAC-SHA256 with the UTF-8 bytes of key over the UTF-8 bytes of data. The 32-byte tag
     * is returned as Base64 with the DEFAULT flags, so it ends in a newline.
     */
    public static String hmacSHA256(String data, String key) throws Exception {
        Mac sha256Hmac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        sha256Hmac.init(secretKey);
        byte[] hmacBytes = sha256Hmac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(hmacBytes, Base64.DEFAULT);
    }

    /**
     * Expects Base64 RSA/PKCS#1 ciphertext and returns the plaintext as UTF-8. Because
     * getPrivateKey creates a pair when none exists, a missing entry yields a new key rather than
     * null.
     */
    public static String rsaDecrypt(String data, Context context, long keyGenerationDate) throws Exception {
        PrivateKey pk = getPrivateKey(context, keyGenerationDate);
        if (pk!=null) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            byte[] decodedBytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decodedBytes, StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * ECB with no IV or padding: payload must be a multiple of 16 bytes, and each block is
     * encrypted independently. Failures return null.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] payload) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
