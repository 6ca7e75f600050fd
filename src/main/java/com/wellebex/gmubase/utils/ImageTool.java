package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.wellebex.gmubase.manager.GmuManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片读取、转换工具
 */
public class ImageTool {

    private static final String TAG = "ImageTool";
    private static final int TIMEOUT = 10000;
    /**
     * 截图压缩后的最大字节数
     */
    private static final int MAX_COMPRESS_SIZE = 100 * 1024;

    private static final ExecutorService sNetExecutor = Executors.newCachedThreadPool();

    /**
     * 下载网络图片。在主线程调用时下载在工作线程进行，调用线程等待结果
     *
     * @return 图片，失败时返回null
     */
    public static Bitmap getImageFromUrl(final String url) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                return sNetExecutor.submit(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        return downloadBitmap(url);
                    }
                }).get();
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                return null;
            }
        }
        return downloadBitmap(url);
    }

    private static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = new URLWrapper(url).openConnection("GET", TIMEOUT, null, null, null, true,
                null, null, null);
        if (connection == null) {
            return null;
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "download " + url + " failed, code=" + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "download " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 下载网络图片保存为PNG
     *
     * @param url      图片url
     * @param dirPath  保存目录，以/结尾
     * @param fileName 文件名(不含扩展名)
     * @return 保存后的文件路径，失败时返回null
     */
    public static String saveImageToStorage(String url, String dirPath, String fileName) {
        Bitmap bitmap = getImageFromUrl(url);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e(TAG, "save " + file + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 图片转为PNG的Base64串(不含base64://前缀)，bitmap为null时返回空串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Base64串(不含base64://前缀)解码为图片，失败时返回null
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "bad base64 image: " + e.getMessage());
            return null;
        }
    }

    /**
     * 读取gmu图标目录(gmu/gmu_icon)中的图标
     *
     * @param iconName 图标名，可带.png扩展名
     */
    public static Bitmap getImageFromGmuIconFolder(Context context, String iconName) {
        String name = iconName.endsWith(".png") ? iconName.substring(0, iconName.length() - 4) : iconName;
        String path = GmuManager.getInstance().getGMUIconDirectory(name);
        try {
            InputStream in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "icon " + path + " not found");
            return null;
        }
    }

    /**
     * 读取沙盒data/splash目录中的引导图，按屏幕尺寸缩小采样
     */
    public static Bitmap getPreSplashImageFromDirPlus(Context context, String fileName) {
        String path = GmuUtils.getSandBoxPathNoSlash() + "/data/splash/" + fileName;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, ScreenUtils.getScreenWidth(context),
                ScreenUtils.getScreenHeight(context));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按最大宽高采样读取uri对应的图片
     */
    public static Bitmap decodeUriAsBitmap(Activity activity, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "decode " + uri + " failed: " + e.getMessage());
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 截取activity当前窗口内容
     */
    public static Bitmap getScreenShot(Activity activity) {
        if (activity == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 图片压缩为JPEG，质量逐步降低直到不超过100KB，返回Base64串；bitmap为null时返回空串
     */
    public static String compressImageBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_COMPRESS_SIZE && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
