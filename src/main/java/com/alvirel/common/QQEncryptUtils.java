/*
 * Encrypts text with a key using 16-round TEA in QQ's block layout and returns the ciphertext as
 * hex text. The public encrypt turns the text into UTF-8 bytes and the key into four ints, and the
 * private encrypt pads the bytes and chains them in 8-byte blocks. encipher runs the rounds on one
 * block, and readInt and writeInt move words in big-endian order. The only mutable shared state is
 * one static Random used for the padding bytes.
 */
package com.alvirel.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * QQ 的 TEA 加密：16 轮 TEA，QQ 的填充方式与交织链接，输出 16 进制密文
 */
public class QQEncryptUtils {
    private static final int DELTA = 0x9E3779B9;
    private static final Random random = new Random();

    /**
     * 默认 key：包名与页面 id 的 MD5 取前 16 位
     */
    public static String getDefaultQQkey(Context context, int pageId) {
        return MD5Utils.string2MD5(context.getPackageName() + pageId).substring(0, 16);
    }

    /**
     * key 取其 UTF-8 字节的前 16 个，不足补 0；context 与 pageId 由调用方带来，算法不用
     */
    public static StringBuffer encrypt(String text, String key, Context context, int pageId) throws UnsupportedEncodingException {
        // UTF-8 means one Chinese character adds three bytes of plaintext.
        byte[] cipher = encrypt(text.getBytes("UTF-8"), toKey(key));
        StringBuffer result = new StringBuffer(cipher.length * 2);
        for (byte b : cipher) {
            // Each byte becomes two hex characters, high nibble first. Masking with 0x0f keeps
            // each index in 0..15, even for a negative byte such as -1 (0xff).
            result.append(MD5Utils.hexDigits[(b >> 4) & 0x0f]).append(MD5Utils.hexDigits[b & 0x0f]);
        }
        return result;
    }

    private static int[] toKey(String key) throws UnsupportedEncodingException {
        byte[] bytes = new byte[16];
        byte[] src = key.getBytes("UTF-8");
        System.arraycopy(src, 0, bytes, 0, Math.min(src.length, 16));
        int[] k = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each 4-byte group becomes one big-endian int, filling k[0] to k[3].
            k[i] = readInt(bytes, i * 4);
        }
        return k;
    }

    /**
     * 首字节低 3 位为填充长度，其后填充随机字节与 2 字节盐，明文之后补 7 个 0，总长为 8 的倍数
     */
    private static byte[] encrypt(byte[] data, int[] key) {
        // The total length is 1 + pad + 2 + n + 7 = n + 10 + pad, so pad tops n + 10 up to a
        // multiple of 8. For n = 5, 15 % 8 = 7, so pad is 1 and the output is 16 bytes; n = 6
        // gives pad 0 and also 16 bytes.
        int pad = (data.length + 10) % 8;
        if (pad != 0) {
            pad = 8 - pad;
        }
        byte[] plain = new byte[1 + pad + 2 + data.length + 7];
        // The high 5 bits are random and the low 3 bits hold pad, which is 0..7.
        plain[0] = (byte) ((random.nextInt() & 0xF8) | pad);
        for (int i = 1; i < 1 + pad + 2; i++) {
            plain[i] = (byte) random.nextInt(256);
        }
        // The trailing 7 bytes stay zero from array creation.
        System.arraycopy(data, 0, plain, 1 + pad + 2, data.length);

        byte[] out = new byte[plain.length];
        byte[] prePlain = new byte[8];
        byte[] preCrypt = new byte[8];
        byte[] block = new byte[8];
        // Each block is XORed with the previous ciphertext block before enciphering, and the
        // result is XORed with the previous pre-cipher block. Both start as zeros for the first
        // block.
        for (int off = 0; off < plain.length; off += 8) {
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (plain[off + i] ^ preCrypt[i]);
            }
            byte[] crypt = encipher(block, key);
            for (int i = 0; i < 8; i++) {
                out[off + i] = (byte) (crypt[i] ^ prePlain[i]);
            }
            // prePlain keeps the block as it went into encipher, not the raw plaintext.
            System.arraycopy(block, 0, prePlain, 0, 8);
            System.arraycopy(out, off, preCrypt, 0, 8);
        }
        return out;
    }

    private static byte[] encipher(byte[] in, int[] k) {
        int y = readInt(in, 0);
        int z = readInt(in, 4);
        int sum = 0;
        for (int round = 0; round < 16; round++) {
            // sum grows by DELTA every round, so round r uses r × DELTA, wrapping in 32-bit int
            // arithmetic.
            sum += DELTA;
            // The unsigned shift >>> moves in zeros, so a negative word acts as an unsigned 32-bit
            // value.
            y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
        }
        byte[] out = new byte[8];
        writeInt(out, 0, y);
        writeInt(out, 4, z);
        return out;
    }

    private static int readInt(byte[] b, int off) {
        // Masking each byte with 0xff stops sign extension before shifting.
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
