package com.alvirel.common.xtuan;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class XTuanEncryUtils {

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


    private static byte[] getKey(String key) {
        byte[] rawKey = null;

        byte[] keyBy = key.getBytes();
        byte[] keyBy1 = new byte[8];
        for (int i = 0; i < 8; i++) {
            if (i < keyBy.length) {
                keyBy1[i] = keyBy[i];
            }
        }
        SecretKeySpec sk = new SecretKeySpec(keyBy1, "DES");

        rawKey = sk.getEncoded();
        return rawKey;
    }

    public static String encryptRSA(String content, String privateKey) throws Exception {
        String result = encryptRSA(content, getPrivateKey(privateKey));
        return result;
    }

    private static String encryptRSA(String content, PrivateKey privateKey) throws Exception {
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

    private static PrivateKey getPrivateKey(String key) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec
                    priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Decode(key.getBytes()));
            PrivateKey privateKey = keyFactory.generatePrivate(priPKCS8);
            return privateKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] Base64Decode(byte[] src) {
        byte[] cipherText;
        cipherText = Base64.decode(src, Base64.DEFAULT);
        return cipherText;
    }

    public static byte[] Base64Encode(byte[] src) {
        byte[] cipherText;
        cipherText = Base64.encode(src, Base64.DEFAULT);
        return cipherText;
    }
}
