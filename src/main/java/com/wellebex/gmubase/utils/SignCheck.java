package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 签名校验：比较应用签名证书的SHA-1指纹与预置值
 */
public class SignCheck {

    private static final String TAG = "SignCheck";

    private Context context;
    private String realCer;

    /**
     * @param realCer 正确签名的SHA-1指纹，如 "AB:CD:..."(不区分大小写，冒号可省略)
     */
    public SignCheck(Context context, String realCer) {
        this.context = context;
        this.realCer = realCer;
    }

    /**
     * 取应用签名证书的SHA-1指纹，格式为大写的 "AB:CD:..."，失败时返回null
     */
    @SuppressWarnings("deprecation")
    private String getCertificateSHA1Fingerprint() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            Signature signature = info.signatures[0];
            return DataConver.byte2HexFormatted(MessageDigest.getInstance("SHA1").digest(signature.toByteArray()));
        } catch (Exception e) {
            LogUtils.e(TAG, "get signature failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return 签名指纹与预置值一致时为true
     */
    public boolean check() {
        if (realCer == null) {
            return false;
        }
        String cer = getCertificateSHA1Fingerprint();
        if (cer == null) {
            return false;
        }
        return normalize(cer).equals(normalize(realCer));
    }

    private static String normalize(String fingerprint) {
        return fingerprint.trim().replace(":", "").toUpperCase();
    }
}
