package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥解密(校验服务端用私钥加密的摘要)
 */
public class RSAUtils {

    private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * 用公钥解密数据，按密钥长度分段
     *
     * @param encryptedData 密文
     * @param publicKey     PEM格式(或去掉首尾行的Base64)的X.509公钥
     * @return UTF-8明文
     */
    public static String decryptByPublicKey(byte[] encryptedData, String publicKey) throws GeneralSecurityException {
        RSAPublicKey key = (RSAPublicKey) getPublicKey(publicKey);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        int blockSize = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < encryptedData.length; offset += blockSize) {
            int len = Math.min(blockSize, encryptedData.length - offset);
            byte[] block = cipher.doFinal(encryptedData, offset, len);
            out.write(block, 0, block.length);
        }
        return new String(out.toByteArray(), Charset.forName("UTF-8"));
    }

    private static PublicKey getPublicKey(String pem) throws GeneralSecurityException {
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
