/*
 * Static crypto helpers: DES in ECB mode with PKCS5 padding keyed from a string, RSA PKCS1
 * decryption of Base64 ciphertext using a Base64 PKCS#8 private key, and Android Base64 wrappers
 * with DEFAULT flags. Failures are printed and turned into null or an empty string rather than
 * thrown.
 */
package com.alvirel.common.xtuan;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class XTuanEncryUtils {

    /**
     * Returns null if any step fails, so callers must check the result.
     */
    public static byte[] encryptDES(byte[] text, String key) {
        byte[] cipherText = null;
        try {
            // create a binary key from the argument key (seed)
            byte[] desKeyData = getKey(key);
            SecretKeySpec desKey = new SecretKeySpec(desKeyData, "DES");

            // do the encryption with that key
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, desKey);
            cipherText = cipher.doFinal(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherText;
    }

    public static byte[] decryptDES(byte[] text, String key) {
        byte[] cipherText = null;
        try {
            // create a binary key from the argument key (seed)

            byte[] desKeyData = getKey(key);
            SecretKeySpec desKey = new SecretKeySpec(desKeyData, "DES");

            // do the decryption with that key
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            cipherText = cipher.doFinal(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherText;
    }


    /**
     * Uses the platform default charset, then truncates or zero-pads to eight bytes: "abc" becomes
     * a, b, c followed by five zero bytes, and "0123456789" keeps only "01234567".
     */
    private static byte[] getKey(String key) {
        byte[] keyBytes = key.getBytes();
        byte[] desKeyBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            if (i < keyBytes.length) {
                desKeyBytes[i] = keyBytes[i];
            }
        }
        SecretKeySpec sk = new SecretKeySpec(desKeyBytes, "DES");

        return sk.getEncoded();
    }

    public static String decryptRSA(String content, String privateKey) throws Exception {
        return decryptRSA(content, getPrivateKey(privateKey));
    }

    /**
     * Any failure here, including a bad or missing private key, ends in the catch and returns an
     * empty string, despite the throws clause.
     */
    private static String decryptRSA(String content, PrivateKey privateKey) throws Exception {
        String result = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] cipherText = cipher.doFinal(Base64Decode(content.getBytes()));
            result = new String(cipherText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the key text is not valid Base64 PKCS#8 RSA.
     */
    private static PrivateKey getPrivateKey(String key) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec
                    priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Decode(key.getBytes()));
            return keyFactory.generatePrivate(priPKCS8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DEFAULT decoding accepts line breaks in the input; DEFAULT encoding inserts a newline every
     * 76 characters and at the end.
     */
    public static byte[] Base64Decode(byte[] src) {
        return Base64.decode(src, Base64.DEFAULT);
    }

    public static byte[] Base64Encode(byte[] src) {
        return Base64.encode(src, Base64.DEFAULT);
    }
}
