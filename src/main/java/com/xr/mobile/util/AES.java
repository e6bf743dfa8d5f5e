/*
 * Symmetric encrypt and decrypt helpers that build a fresh Cipher for every call, so calls share
 * no cipher state.
 */
package com.xr.mobile.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB，PKCS5 填充），密钥为 16 字节
 */
public class AES {

    public static byte[] encry1(byte[] key, byte[] content) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(content);
    }

    public static byte[] decry1(byte[] key, byte[] content) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(content);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // SecretKeySpec takes the key bytes as given; AES accepts only 16, 24 or 32 bytes, and
        // init throws for any other length.
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
