/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived by PBKDF2 from the
 * caller's seed, and passes ciphertext around as uppercase hex. The salt and IV are made once with
 * SecureRandom and stored as files named "salt" and "iv" under the directory from
 * FileUtils.getAppFile. Every later call reads them back, so a hex string only decrypts with the
 * same seed while both files stay unchanged. encrypt and decrypt catch every failure and return an
 * empty string, including the RuntimeExceptions thrown by the helpers beneath them.
 */
package com.alvirel.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FinalsEncryUtils {
    /**
     * Used both as the AES key length and as the salt length: 32 bytes gives a 256-bit key.
     */
    private static final int KEY_SIZE = 32; // bytes
    private static final int IV_SIZE = 16; // bytes
    private static final String HEX = "0123456789ABCDEF";
    /**
     * Directory that holds the "salt" and "iv" files; it is set once in the constructor and read
     * by every file helper.
     */
    File cacheRootFile = null;
    Context context = null;

    public FinalsEncryUtils(Context context) {
        // 获取一个文件目录对象
        this.context = context;
        cacheRootFile = FileUtils.getAppFile(context);
    }


    //加密算法，返回16进制密文
    public String encrypt(String seed, String cleartext) {
        // Null or empty input returns "" before any key derivation or file access.
        if (TextUtils.isEmpty(cleartext)) {
            return "";
        }
        String result = "";
        try {
            // 生成秘钥
            SecretKey key = deriveKeySecurely(seed, KEY_SIZE);
            // 获取偏移量
            byte[] iv = retrieveIv();
            // 加密
            byte[] encrypted = encryptData(cleartext.getBytes(), iv, key);
            // Each byte becomes two hex characters. With PKCS7 padding a 5-byte cleartext pads to
            // one 16-byte block, which gives 32 hex characters.
            result = toHex(encrypted);
        } catch (Exception e) {
            // Any failure ends up here, including RuntimeExceptions from key derivation, file
            // writing or the cipher, so result stays "".
            e.printStackTrace();
        }
        return result;
    }

    //解密算法，传入16进制密文
    public String decrypt(String seed, String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        String result = "";
        try {
            // 生成秘钥
            SecretKey key = deriveKeySecurely(seed, KEY_SIZE);
            // 传入加密串
            byte[] enc = toByte(encrypted);
            //获取偏移量
            byte[] iv = retrieveIv();
            //解密
            byte[] decrypted = decryptData(enc, iv, key);
            // Decodes with the platform default charset, the same one encrypt used in getBytes().
            result = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //生成key,采用PBKDF2算法,默认迭代100次
    private SecretKey deriveKeySecurely(String password, int keySizeInByte) {
        int iterations = 100;
        // keySizeInByte * Byte.SIZE converts bytes to bits, 32 * 8 = 256. retrieveSalt creates and
        // stores the salt file on its first use.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), retrieveSalt(), iterations, keySizeInByte * Byte.SIZE);
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyBytesFromPassword = keyFactory.generateSecret(keySpec).getEncoded();
            // The raw PBKDF2 output bytes are used directly as the AES key material.
            return new SecretKeySpec(keyBytesFromPassword, "AES");
        } catch (Exception e) {
            throw new RuntimeException("Deal with exceptions properly!", e);
        }
    }

    //AES/CBC/PKCS7PADDING
    private byte[] encryptOrDecrypt(byte[] dataBytes, SecretKey key, byte[] initVectorBytes, boolean forEncryption) {
        try {


            //算法/模式/补码方式
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            //设置偏移量
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initVectorBytes);
            //选择加密还是解密
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, ivParameterSpec);
            //进行加密或解密
            return cipher.doFinal(dataBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that encrypt or decrypt catches it and returns "". A wrong seed or a
            // changed iv file usually fails here in doFinal with a padding error.
            throw new RuntimeException("This is unconceivable!", e);
        }
    }

    //加密
    private byte[] encryptData(byte[] clearBytes, byte[] initVectorBytes, SecretKey key) {
        return encryptOrDecrypt(clearBytes, key, initVectorBytes, true);
    }

    //解密
    private byte[] decryptData(byte[] encryptedBytes, byte[] initVectorBytes, SecretKey key) {
        return encryptOrDecrypt(encryptedBytes, key, initVectorBytes, false);
    }

    /**
     * 16 bytes matches the AES block size. The same stored IV is used for every call, so with
     * unchanged files the same seed and cleartext give the same hex.
     */
    private byte[] retrieveIv() {
        byte[] iv = new byte[IV_SIZE];
        readFromFileOrCreateRandom("iv", iv);
        return iv;
    }

    private byte[] retrieveSalt() {
        byte[] salt = new byte[KEY_SIZE];
        readFromFileOrCreateRandom("salt", salt);
        return salt;
    }

    /**
     * byte数组转成16进制
     */
    public String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private void appendHex(StringBuffer sb, byte b) {
        // Takes the high nibble, then the low one. For byte -1 (0xFF), b >> 4 sign-extends to -1,
        // and & 0x0f gives 15, which is 'F', so the output is "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private byte[] toByte(String hexString) {
        // A trailing odd character is ignored, so "ABC" gives one byte: 0xAB = 171, which
        // byteValue turns into -85. A non-hex pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * The first call for a name fills store with random bytes and persists them; later calls read
     * the persisted bytes back instead.
     */
    private void readFromFileOrCreateRandom(String fileName, byte[] store) {
        // 存在文件，直接从文件读取
        if (fileExists(fileName)) {
            readBytesFromFile(fileName, store);
        } else {
            new SecureRandom().nextBytes(store);

            // A write failure throws RuntimeException after store is already filled, so the
            // caller's operation fails and the bytes are not kept.
            writeToFile(fileName, store);
        }
    }

    private boolean fileExists(String name) {
        File f = new File(cacheRootFile, name);
        return f.exists();
    }

    private void readBytesFromFile(String fileName, byte[] store) {
        FileInputStream fis = null;
        try {
            File f = new File(cacheRootFile, fileName);
            fis = new FileInputStream(f);
            int pos = 0;
            while (pos < store.length) {
                // Loops because read may return fewer bytes than asked. A file shorter than store
                // reaches end of stream (-1) and throws.
                int read = fis.read(store, pos, store.length - pos);
                if (read > 0) {
                    pos += read;
                } else {
                    throw new RuntimeException("Couldn't read from " + fileName);
                }
            }
            fis.close();
        } catch (Exception e) {
            // The error is only printed. store keeps the bytes read so far and zeros after them,
            // and the caller carries on with that array.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeToFile(String fileName, byte[] data) {
        FileOutputStream fos = null;
        try {

            File f = new File(cacheRootFile, fileName);
            fos = new FileOutputStream(f);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // Wrapped unchecked so it propagates through readFromFileOrCreateRandom up to the
            // catch in encrypt or decrypt.
            throw new RuntimeException("Couldn't write to " + fileName, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
