/*
 * Encrypts UTF-8 text using a key string's UTF-8 bytes as the AES key, and formats bytes as hex.
 */
package com.xr.mobile.util;

/**
 * 以字符串为密钥的 AES 加密，结果转为十六进制
 */
public class AESByKey {

    public static byte[] encrypt(String content, String key) throws Exception {
        return AES.encry1(key.getBytes("UTF-8"), content.getBytes("UTF-8"));
    }

    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits; for example, 10 gives 0A and -1 gives
            // FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
