/*
 * Builds an RSA public key from a server JSON object whose modulus and exponent are hexadecimal
 * strings, and exposes them through the RSAPublicKey accessors so it can be passed where a
 * PublicKey is expected, such as to RSA.encrypt. Both values are set once in the constructor and
 * never change.
 */
package com.xr.mobile.util.rsa;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONObject;

/**
 * 服务器给出的 RSA 公钥：{"modulus":"十六进制","exponent":"十六进制"}
 */
public class MyPublicKey implements RSAPublicKey {

    private final BigInteger modulus;
    private final BigInteger exponent;

    public MyPublicKey(JSONObject json) {
        // Each key must hold a hexadecimal string, or the BigInteger constructor throws
        // NumberFormatException; for example "10001" gives 65537.
        modulus = new BigInteger(json.optString("modulus"), 16);
        exponent = new BigInteger(json.optString("exponent"), 16);
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPublicExponent() {
        return exponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
