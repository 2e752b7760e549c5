/*
 * Groups crypto helpers: AES over caller-supplied keys without padding, a SHA-256 digest, an HMAC,
 * and one RSA key pair per meter serial number kept in the Android Keystore. getPublicKey and
 * getPrivateKey each look up the serial's alias and, if it is absent, generate a 2048-bit pair
 * under it. That uses KeyGenParameterSpec on API 23 and up, or KeyPairGeneratorSpec on API 19 to
 * 22. getPublicKeyAsXml exports the public half as RSAKeyValue XML, and rsaDecrypt uses the
 * private half. Whichever runs first creates the pair and the other reuses it.
 * deleteKeyFromKeyStore removes the pair, so the next lookup creates a fresh one.
 */
package com.telrarex.liberty.online.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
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
import java.security.spec.AlgorithmParameterSpec;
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
    private static final String characterEncoding ="UTF-8";
    private static final String alias = "securemeters.com.sumoapp";
    private static final String keyStoreProvider = "AndroidKeyStore";
    /**
     * RSA modulus length in bits for both key generation paths.
     */
    private static final int keySize = 2048;
    /**
     * Uppercase hex digits indexed by nibble value.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * CBC without padding: the ciphertext length must be a multiple of 16, the IV 16 bytes and the
     * key 16, 24 or 32 bytes. Any failure is printed and null returned, so callers must check for
     * null.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] initVector, byte[] encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(initVector));

            return cipher.doFinal(encrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * ECB without padding takes no IV and encrypts each 16-byte block independently. Input length
     * must be a multiple of 16, and null is returned on failure.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] toEncrypt) {
        try
        {
            // Instantiate the cipher
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));

            byte[] encrypted = cipher.doFinal(toEncrypt);
            return encrypted;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Output has the same length as the input, such as 32 bytes in and 32 out, because no padding
     * is added; same size and null-on-failure rules as aesDecrypt.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] initVector, byte[] value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(initVector));

            byte[] encrypted = cipher.doFinal(value);

            return encrypted;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String byteArrayToHexString(byte[] bytes, int count) {
        return byteArrayToHexString(bytes, 0, count);
    }

    /**
     * Writes two characters per byte, high nibble first; 0xA7 gives v=167, so hexArray[10] is 'A'
     * and hexArray[7] is '7'. Masking with 0xFF keeps negative bytes in 0..255 instead of
     * sign-extending. A count of 0 returns "".
     */
    private static String byteArrayToHexString(byte[] bytes, int offset, int count) {
        char[] hexChars;
        String hexString;
        int v;

        hexChars = new char[count * 2];
        if (count == 0)
            return "";

        for (int j=offset; j< (offset+count); j++) {
            v = bytes[j] & 0xFF;
            hexChars[ j * 2] = hexArray[ v >>> 4 ];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        hexString = new String(hexChars);
        return hexString;
    }

    /**
     * Hashes the UTF-8 bytes of the input to a 32-byte digest and converts it to text with
     * HexUtils.
     */
    public static String calculateSHA256(String password) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String result = null;
        digest.update(password.getBytes(StandardCharsets.UTF_8));
        byte[] encodeHash = digest.digest();
        result = HexUtils.byteArrayToHexString(encodeHash, encodeHash.length);
        return result;
    }

    /**
     * Does nothing when the alias is absent; keystore errors are only logged, never thrown.
     */
    public static void deleteKeyFromKeyStore(long meterSerialNo){
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // MessageFormat formats the long with the default locale's grouping; 1234567 becomes
            // "1,234,567" under an English locale. The same format call appears in every keystore
            // method so they all resolve the same entry.
            String currentKeyAlias = MessageFormat.format("{0}_{1}", alias, meterSerialNo);

            if (keyStore.containsAlias(currentKeyAlias)) {
                keyStore.deleteEntry(currentKeyAlias);
            }
        }catch (Exception e){
            Timber.v("deleteKeyFromKeyStore : %s", e.getMessage());
        }
    }

    /**
     * The key's UTF-8 bytes form the MAC key. The 32-byte MAC encodes to 44 Base64 characters, and
     * Base64.DEFAULT appends a trailing newline.
     */
    public static String hmacSHA256(String value, String key) throws Exception {
        Mac sha256_hmac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        sha256_hmac.init(secret_key);
        String encodedString = Base64.encodeToString(sha256_hmac.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        return encodedString;
    }

    @SuppressLint("ObsoleteSdkInt")
    private static PublicKey getPublicKey(Context context, long meterSerialNo) throws Exception {
        PublicKey publicKey = null;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String currentKeyAlias = MessageFormat.format("{0}_{1}", alias, meterSerialNo);

        if (keyStore.containsAlias(currentKeyAlias)) {
            Timber.v("Found key-pair");
            // From API 28 the certificate is read directly. Below that, the entry is first checked
            // to be a PrivateKeyEntry, and otherwise null is returned.
            if  (Build.VERSION.SDK_INT >=  28) {
                publicKey = keyStore.getCertificate(currentKeyAlias).getPublicKey();
            } else {
                KeyStore.Entry entry = keyStore.getEntry(currentKeyAlias, null);
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    publicKey = keyStore.getCertificate(currentKeyAlias).getPublicKey();
                }
            }
        } else {
            Timber.v("Key-pair not found");
            if (Build.VERSION.SDK_INT >= 23) {
                Timber.v("Build.VERSION.SDK_INT : %s",Build.VERSION.SDK_INT);
                // Generate a key-pair for this alias
                Timber.v("Set Start time : %s", Calendar.getInstance().getTime());
                Calendar cal = Calendar.getInstance();
                // The generated key stays valid for 25 years from now.
                cal.add(Calendar.YEAR, 25);

                Timber.v("Set End time : %s", cal.getTime());
                // With false here, the key can be used without the user authenticating first.
                boolean  prevAuthenticationRequired = false;
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider);

                // The purposes, ECB mode and PKCS1 encryption padding must include what
                // rsaDecrypt's "RSA/ECB/PKCS1Padding" cipher needs, or the Keystore rejects cipher
                // init; signing is allowed with SHA-256 and PKCS1.
                kpg.initialize(new KeyGenParameterSpec.Builder(
                        currentKeyAlias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                                | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, RSAKeyGenParameterSpec.F4))
                        .setKeySize(keySize)
                        .setUserAuthenticationRequired(prevAuthenticationRequired)
                        .setKeyValidityEnd(cal.getTime())
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setCertificateSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                        .build());

                KeyPair keypair = kpg.generateKeyPair();
                // generateKeyPair also stores the pair under the alias, so the next call takes the
                // lookup branch.
                publicKey = keypair.getPublic();
                Timber.v("Generated  public-private key pair. ");
            } else if (Build.VERSION.SDK_INT >= 19) {
                Timber.v("Build.VERSION.SDK_INT : %s",Build.VERSION.SDK_INT);
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 25);

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                AlgorithmParameterSpec spec =  new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(currentKeyAlias)
                        .setKeySize(keySize)
                        .setKeyType("RSA")
                        .setEndDate(end.getTime())
                        .setStartDate(start.getTime())
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                        .build();

                kpGenerator.initialize(spec);
                KeyPair kp = kpGenerator.generateKeyPair();
                publicKey = kp.getPublic();
                Timber.v("Generated  public-private key pair. ");
            } else {
                // Below API 19 no key is generated and null is returned.
                Timber.v("Build.VERSION.SDK_INT : %s",Build.VERSION.SDK_INT);
            }
        }
        return publicKey;
    }

    /**
     * Returns null when getPublicKey yields none; otherwise it wraps the Base64 modulus and
     * exponent in RSAKeyValue tags.
     */
    public static String getPublicKeyAsXml(Context context, long meterSerialNo) throws Exception {
        String publicKeyXML = null;
        PublicKey publicKey =  getPublicKey(context, meterSerialNo);
        if (publicKey !=null) {

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // KeyFactory extracts the raw modulus and public exponent from the keystore key.
            RSAPublicKeySpec rsaPubKeySpec = keyFactory.getKeySpec(publicKey, RSAPublicKeySpec.class);

            BigInteger modulus = rsaPubKeySpec.getModulus();
            BigInteger exponent = rsaPubKeySpec.getPublicExponent();

            byte[] modBytes = modulus.toByteArray();

            // Remove leading 0 if Modulus is unsigned
            if (modBytes[0] == 0) {
                byte[] tmp = new byte[modBytes.length - 1];
                System.arraycopy(modBytes,1,tmp,0,tmp.length);

                modBytes = tmp;
            }
            // Encode in Base64
            byte[] exponentBytes = exponent.toByteArray();

            // Base64.DEFAULT ends each encoded value with a newline, which therefore sits just
            // inside its closing tag.
            publicKeyXML = "<RSAKeyValue>"
                    + "<Modulus>" + Base64.encodeToString(modBytes,Base64.DEFAULT) + "</Modulus>"
                    + "<Exponent>" + Base64.encodeToString(exponentBytes,Base64.DEFAULT) + "</Exponent>"
                    + "</RSAKeyValue>";
        }
        return publicKeyXML;
    }

    @SuppressLint("ObsoleteSdkInt")
    private static PrivateKey getPrivateKey(Context context, long meterSerialNo) throws Exception {
        PrivateKey privateKey = null;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String currentKeyAlias = MessageFormat.format("{0}_{1}", alias, meterSerialNo);
        if (keyStore.containsAlias(currentKeyAlias)) {
            Timber.v("Found key-pair");
            if  (Build.VERSION.SDK_INT >=  28) {
                // An Android Keystore private key is a handle usable with Cipher; its key material
                // is not exported.
                privateKey = (PrivateKey) keyStore.getKey(currentKeyAlias, null);
            } else {
                KeyStore.Entry entry = keyStore.getEntry(currentKeyAlias, null);
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    privateKey = ((KeyStore.PrivateKeyEntry)entry).getPrivateKey();
                }
            }
        } else {
            Timber.v("Key-pair not found");
            if (Build.VERSION.SDK_INT >= 23) {
                Timber.v("Build.VERSION.SDK_INT : %s",Build.VERSION.SDK_INT);
                // Generate a key-pair for this alias
                Calendar start = Calendar.getInstance();
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, 25);

                boolean  prevAuthenticationRequired = false;
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider);

                // Same spec as in getPublicKey, but it also sets a validity start of now.
                kpg.initialize(new KeyGenParameterSpec.Builder(
                        currentKeyAlias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                                | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, RSAKeyGenParameterSpec.F4))
                        .setKeySize(keySize)
                        .setUserAuthenticationRequired(prevAuthenticationRequired)
                        .setKeyValidityEnd(cal.getTime())
                        .setKeyValidityStart(start.getTime())
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setCertificateSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                        .build());

                KeyPair keypair = kpg.generateKeyPair();
                privateKey = keypair.getPrivate();
                Timber.v("Generated  public-private key pair. ");
            } else if (Build.VERSION.SDK_INT >= 19) {
                Timber.v("Build.VERSION.SDK_INT : %s",Build.VERSION.SDK_INT);
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 25);

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                AlgorithmParameterSpec spec =  new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(currentKeyAlias)
                        .setKeySize(keySize)
                        .setKeyType("RSA")
                        .setEndDate(end.getTime())
                        .setStartDate(start.getTime())
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(new X500Principal("CN=Auth0.Android,O=Auth0"))
                        .build();

                kpGenerator.initialize(spec);
                KeyPair kp = kpGenerator.generateKeyPair();
                privateKey = kp.getPrivate();
                Timber.v("Generated  public-private key pair. ");
            } else {
                // Below API 19 no key is generated and null is returned.
                Timber.v("Build.VERSION.SDK_INT : %s",Build.VERSION.SDK_INT);
            }
        }
        return privateKey;
    }

    /**
     * Decodes Base64 input, decrypts it with RSA PKCS1, and returns the plaintext as UTF-8, or
     * null when no private key is available. With a 2048-bit key the decoded ciphertext must be
     * 256 bytes.
     */
    public static String rsaDecrypt(String data, Context context, long meterSerialNo) throws Exception {
        String encrypted_string = null;
        // If no pair exists yet, this generates a new one, and ciphertext made for an earlier pair
        // then fails in doFinal with an exception thrown to the caller.
        PrivateKey privateKey = getPrivateKey(context, meterSerialNo);
        if (privateKey !=null) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            String basstr = data;
            // DEFAULT decoding accepts the line breaks that Base64.DEFAULT encoding adds.
            byte[] srcBytes = Base64.decode(basstr, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(srcBytes);

            encrypted_string = new String(decrypted,StandardCharsets.UTF_8);

        }
        return encrypted_string;
    }

}
