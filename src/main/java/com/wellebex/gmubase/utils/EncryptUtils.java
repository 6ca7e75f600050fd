package com.wellebex.gmubase.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与AES加解密工具
 */
public class EncryptUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String AES_CBC = "AES/CBC/PKCS5Padding";
    private static final String AES_ECB = "AES/ECB/PKCS5Padding";

    /**
     * 字符串UTF-8字节的SHA-256摘要
     */
    public static byte[] sha256(String str) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(str.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/CBC/PKCS5Padding加密，密钥长度16、24或32字节
     */
    public static byte[] encryptAES(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES_CBC);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    public static byte[] decryptAES(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES_CBC);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * 加密字符串，key与iv取其UTF-8字节
     *
     * @return Base64编码的密文
     */
    public static String encryptAES(String data, String key, String iv) throws GeneralSecurityException {
        byte[] encrypted = encryptAES(data.getBytes(UTF8), key.getBytes(UTF8), iv.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 解密Base64编码的密文，key与iv取其UTF-8字节
     */
    public static String decryptAES(String base64Data, String key, String iv) throws GeneralSecurityException {
        byte[] decrypted = decryptAES(Base64.decode(base64Data, Base64.DEFAULT), key.getBytes(UTF8), iv.getBytes(UTF8));
        return new String(decrypted, UTF8);
    }

    /**
     * 解密LIGHT_LICENSE文件。文件内容为Base64编码的AES/CBC密文，
     * 密钥为应用包名的SHA-256，iv为16个0字节(与LightStorageManager加密数据的方式相同)
     *
     * @param path 文件的绝对路径
     */
    public static String decryptAES(String path, Context context) throws IOException, GeneralSecurityException {
        String content = new String(readFile(new File(path)), UTF8).trim();
        byte[] key = sha256(context.getPackageName());
        byte[] iv = new byte[16];
        return new String(decryptAES(Base64.decode(content, Base64.DEFAULT), key, iv), UTF8);
    }

    /**
     * 解密网关下发的token：Base64编码的AES/ECB密文，key为16位字符串
     *
     * @return 明文，解密失败时返回null
     */
    public static String decrypt(String base64Data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_ECB);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            return new String(cipher.doFinal(Base64.decode(base64Data, Base64.DEFAULT)), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtils.e("EncryptUtils", "decrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * HmacSHA1签名，结果为小写十六进制串(可直接放入url)
     */
    public static String hmacSHA1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
            return MD5Utils.toHex(mac.doFinal(data.getBytes(UTF8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
