/*
 * Encrypts a UTF-8 string with an RSA public key using PKCS#1 v1.5 padding and returns the
 * ciphertext as single-line Base64.
 */
package com.xr.mobile.util.rsa;

import android.util.Base64;

import java.security.PublicKey;

import javax.crypto.Cipher;

public class RSA {

    /**
     * 用公钥加密（PKCS1 填充），结果为 Base64
     */
    public static String encrypt(PublicKey publicKey, String content) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With PKCS1 padding the input may be at most the key's byte length minus 11, or
            // doFinal fails; NO_WRAP keeps the Base64 free of line breaks.
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including input that is too long, is rethrown unchecked with the cause
            // attached.
            throw new IllegalStateException(e);
        }
    }
}
