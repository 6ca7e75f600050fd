package com.wellebex.imageacquisition.mutilimagechoose.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.Toast;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.dao.ImageAcquisition;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 图片处理工具：裁剪、压缩、保存、类型识别、信息读取、分享
 */
public class ImageUtils {
    // getImageType的返回值
    public static final int TYPE_NOT_FOUND = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_PNG = 2;
    public static final int TYPE_WEBP = 3;
    public static final int TYPE_GIF = 4;
    public static final int TYPE_BMP = 5;
    public static final int TYPE_UNKNOWN = -1;

    /**
     * 调用系统裁剪，结果在onActivityResult中以REQUEST_CODE_CROP返回
     * @param outFile 裁剪结果保存的文件
     * @param aspectX 裁剪框宽高比，不大于0时不限制
     * @param maxWidth 有宽高比时输出图片的最大宽度
     * @param maxHeight 有宽高比时输出图片的最大高度
     */
    public static void cropPhoto(Context context, Uri srcUri, File outFile, int aspectX, int aspectY, int maxWidth, int maxHeight) {
        if (!(context instanceof Activity) || outFile == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            int outputX = maxWidth;
            int outputY = maxWidth * aspectY / aspectX;
            if (outputY > maxHeight) {
                outputY = maxHeight;
                outputX = maxHeight * aspectX / aspectY;
            }
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        Uri outUri;
        if (Build.VERSION.SDK_INT > 29 && ImageAcquisition.android11Uri != null) {
            // 裁剪图已在媒体库中登记
            outUri = ImageAcquisition.android11Uri;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outUri = FileProvider.getUriForFile(context, context.getPackageName() + ".imagegmu.provider", outFile);
        } else {
            outUri = Uri.fromFile(outFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // 授予裁剪程序读原图、写结果的权限
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            ((Activity) context).startActivityForResult(intent, ImageAcquisition.REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未找到可用的裁剪程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按文件头识别图片类型
     * @return TYPE_NOT_FOUND文件不存在，TYPE_UNKNOWN不是可识别的图片
     */
    public static int getImageType(File file) {
        if (file == null || !file.isFile()) {
            return TYPE_NOT_FOUND;
        }
        byte[] header = new byte[12];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            if (in.read(header) < header.length) {
                return TYPE_UNKNOWN;
            }
        } catch (IOException e) {
            return TYPE_UNKNOWN;
        } finally {
            closeQuietly(in);
        }
        if ((header[0] & 0xFF) == 0xFF && (header[1] & 0xFF) == 0xD8 && (header[2] & 0xFF) == 0xFF) {
            return TYPE_JPEG;
        }
        if ((header[0] & 0xFF) == 0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
            return TYPE_PNG;
        }
        if (header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P') {
            return TYPE_WEBP;
        }
        if (header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8') {
            return TYPE_GIF;
        }
        if (header[0] == 'B' && header[1] == 'M') {
            return TYPE_BMP;
        }
        return TYPE_UNKNOWN;
    }

    public static boolean isGif(String path) {
        return getImageType(new File(path)) == TYPE_GIF;
    }

    /**
     * 按比例缩放
     * @param recycle 是否回收原图
     */
    public static Bitmap compressByScale(Bitmap src, double scale, boolean recycle) {
        int width = Math.max(1, (int) (src.getWidth() * scale));
        int height = Math.max(1, (int) (src.getHeight() * scale));
        Bitmap result = Bitmap.createScaledBitmap(src, width, height, true);
        if (recycle && result != src) {
            src.recycle();
        }
        return result;
    }

    /**
     * 按格式和质量保存
     * @param recycle 保存后是否回收图片
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (src == null || src.isRecycled()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        boolean result = false;
        try {
            out = new FileOutputStream(file);
            result = src.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        if (recycle) {
            src.recycle();
        }
        return result;
    }

    /**
     * base64(可带data:image/xx;base64,头)解码为图片
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            int index = base64.indexOf("base64,");
            if (index >= 0) {
                base64 = base64.substring(index + 7);
            }
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存到应用files/pic目录(预览页长按保存、分享使用)
     * @param isCover 文件已存在时是否覆盖
     */
    public static void saveBitMapToFile(Activity activity, String fileName, Bitmap bitmap, boolean isCover) {
        File file = new File(activity.getFilesDir(), "pic/" + fileName);
        if (file.exists() && !isCover) {
            return;
        }
        save(bitmap, file, Bitmap.CompressFormat.JPEG, 100, false);
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 通过系统分享面板分享本地图片
     */
    public static void shareImage(Activity activity, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            Toast.makeText(activity, "图片还未加载完成", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".imagegmu.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读取图片信息：width、height、path(原入参)、orientation、type
     * @param src LightResource://、file://、本地路径或http(s)地址
     */
    public static void getImageInfo(final String src, final ImageInfoCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = new JSONObject();
                String errorCode = null;
                String errorMsg = null;
                try {
                    File file = getLocalFile(src);
                    if (file == null || !file.isFile()) {
                        errorCode = "10003";
                        errorMsg = "没有找到符合条件的数据:图片不存在";
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        if (options.outWidth <= 0 || options.outHeight <= 0) {
                            errorCode = "10004";
                            errorMsg = "API内部错误:不支持的图片类型";
                        } else {
                            result.put("width", options.outWidth);
                            result.put("height", options.outHeight);
                            result.put("path", src);
                            result.put("orientation", getOrientation(file));
                            result.put("type", getTypeName(file, options.outMimeType));
                        }
                    }
                } catch (Exception e) {
                    errorCode = "10004";
                    errorMsg = "API内部错误:" + e.getMessage();
                }
                final String code = errorCode;
                final String msg = errorMsg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(code, msg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 取图片对应的本地文件，网络图片先下载到缓存(须在后台线程调用)
     */
    private static File getLocalFile(String src) throws Exception {
        if (src.startsWith("LightResource://")) {
            return new File(GmuUtils.getLightResourceFilePath(src));
        }
        if (src.startsWith("http://") || src.startsWith("https://")) {
            return ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().getImageFile(
                    HybridCore.getInstance().getContext(), src, null, null);
        }
        if (src.startsWith("file://")) {
            return new File(Uri.parse(src).getPath());
        }
        return new File(src);
    }

    private static String getOrientation(File file) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // 没有EXIF信息按正常方向
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return "up-mirrored";
            case ExifInterface.ORIENTATION_ROTATE_180:
                return "down";
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return "down-mirrored";
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return "left-mirrored";
            case ExifInterface.ORIENTATION_ROTATE_90:
                return "right";
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return "right-mirrored";
            case ExifInterface.ORIENTATION_ROTATE_270:
                return "left";
            default:
                return "up";
        }
    }

    private static String getTypeName(File file, String mimeType) {
        switch (getImageType(file)) {
            case TYPE_JPEG:
                return "jpeg";
            case TYPE_PNG:
                return "png";
            case TYPE_WEBP:
                return "webp";
            case TYPE_GIF:
                return "gif";
            case TYPE_BMP:
                return "bmp";
            default:
                return mimeType != null && mimeType.startsWith("image/") ? mimeType.substring(6) : "unknown";
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }

    /**
     * 图片信息读取结果
     */
    public interface ImageInfoCallback {
        void onSuccess(JSONObject result);

        void onFailed(String code, String errorMsg);
    }
}
