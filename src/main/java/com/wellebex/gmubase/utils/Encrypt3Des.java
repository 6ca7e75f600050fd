package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加解密。
 * 24字节密钥由sEncryptKey1、sEncryptKey2与调用方传入的key依次拼接，超出截断、不足补0
 */
public class Encrypt3Des {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    public static String sEncryptKey1 = "";
    public static String sEncryptKey2 = "";

    /**
     * @return Base64编码的密文，value为null时返回null
     */
    public static String encrypt(String value, String key) throws GeneralSecurityException {
        if (value == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(key), "DESede"));
        return Base64.encodeToString(cipher.doFinal(value.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /**
     * @param value Base64编码的密文，为null或空时原样返回
     */
    public static String decrypt(String value, String key) throws GeneralSecurityException {
        if (value == null || value.length() == 0) {
            return value;
        }
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(key), "DESede"));
        return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), UTF8);
    }

    private static byte[] getKey(String key) {
        byte[] src = (sEncryptKey1 + sEncryptKey2 + key).getBytes(UTF8);
        byte[] result = new byte[24];
        System.arraycopy(src, 0, result, 0, Math.min(src.length, result.length));
        return result;
    }
}
