package com.wellebex.servicegmu.download;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Locale;

/**
 * 安装包下载进度弹窗，进度按字节设置，以M显示已下载/总大小
 */
public class DownloadProgressDialog extends ProgressDialog {
    private static final float MB = 1024f * 1024f;

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        updateProgressNumber(value, getMax());
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        updateProgressNumber(getProgress(), max);
    }

    private void updateProgressNumber(int progress, int max) {
        setProgressNumberFormat(String.format(Locale.getDefault(), "%.2fM/%.2fM", progress / MB, max / MB));
    }
}
