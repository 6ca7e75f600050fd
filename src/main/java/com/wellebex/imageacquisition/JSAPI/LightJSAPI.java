/*
 * Exposes native image features to a JavaScript bridge: saving to the gallery, choosing or picking
 * photos, previewing, a custom camera, compression, image info, and text or logo watermarks. The
 * instance methods take a JSONObject and reject bad or missing fields with a failure code. Most
 * then check storage permission through PermissionsHelper, post work to the main looper, and hand
 * a configured ImageAcquisition or manager the actual job. Results that arrive later go back
 * through the static send* methods, which re-encode or copy the image and reply through the static
 * mPluginCallback. That callback is shared by every instance and every static method, so
 * setPluginCallback must run before any call. While it is null, static results are dropped and
 * most failures are never reported.
 */
package com.wellebex.imageacquisition.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.imageacquisition.ImageManager;
import com.wellebex.imageacquisition.ImageSaveManager;
import com.wellebex.imageacquisition.dao.ImageAcquisition;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;
import com.wellebex.imageacquisition.watermark.IWaterMarkCallBack;
import com.wellebex.imageacquisition.watermark.WaterMarkManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPI {

    /**
     * Static so the static send* result methods, invoked from outside this class after a pick or
     * camera flow ends, can reach the bridge. Each setPluginCallback call on any instance replaces
     * it for all of them, and null makes every reply a no-op.
     */
    private static IPluginCallback mPluginCallback;
    /**
     * Only getImageInfo reads this copy, so its replies go to the callback set on this very
     * instance even if another instance later overwrites the static field.
     */
    private IPluginCallback mNonstaticPluginCallback;

    /**
     * Must be called before any API method. It assigns both fields, so until the next call on any
     * instance they point to the same callback.
     */
    public void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
        mNonstaticPluginCallback = mPluginCallback;
    }

    /**
     * Saves the trimmed "image" value through ImageSaveManager. On API 23 and up it first checks
     * WRITE_EXTERNAL_STORAGE; if that is missing it asks for read and write and saves only when
     * the grant succeeds, otherwise replying 10005. On older APIs it saves at once. A null param
     * or a missing key replies 10001.
     */
    public void save(final JSONObject param) {
        if(param != null && param.has("image")) {
            String temp = param.optString("image");
            temp = temp.trim();
            // A value of only spaces, such as "   ", trims to empty and is rejected with 10002
            // before any permission prompt.
            if(TextUtils.isEmpty(temp)) {
                if(mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[image]不能为空或空格!");
                }
                return;
            }
            final String images = temp;
            // Only used for the permission check, so it must be non-null on API 23 and up. Each
            // save call looks the current activity up again, so the activity in front when
            // permission is granted is the one used.
            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int perCode = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (perCode != PackageManager.PERMISSION_GRANTED) {
                    String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionsHelper.checkPermission(activity, permission, new PermissionCallBack() {
                        @Override
                        public void onSucessed(Bundle bundle) {
                            // Runs from the permission callback. The static callback is passed
                            // along so ImageSaveManager reports success or failure itself.
                            ImageSaveManager.saveImageToGallery(HybridCore.getInstance().getPageManager().getCurrentActivity(), images, mPluginCallback);
                        }

                        @Override
                        public void onFailed(Bundle bundle) {
                            if(mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                            }
                        }
                    });
                } else {
                    ImageSaveManager.saveImageToGallery(HybridCore.getInstance().getPageManager().getCurrentActivity(), images, mPluginCallback);
                }
            } else {
                ImageSaveManager.saveImageToGallery(HybridCore.getInstance().getPageManager().getCurrentActivity(), images, mPluginCallback);
            }
        } else {
            // Reached when param is null or has no "image" key at all, which is kept apart from
            // the empty-value case above (10002).
            if(mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[" + "image" + "]");
            }
        }
    }

    //选取图片，拍照和相册选取
    public void chooseImage(final JSONObject param) {
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        // PERMISSION_GRANTED is 0, so starting at 0 means devices below API 23 skip the request
        // and go straight to the else branch.
        int perCode = 0;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            perCode = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (perCode != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsHelper.checkPermission(activity, permission, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle bundle) {
                    // Posting to the main looper makes ImageAcquisition run on the UI thread
                    // whichever thread delivers the grant.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Defaults to true and is only overwritten when "cropPhoto" is
                            // present. Its sole effect here is to decide whether "maxWidth" is
                            // read; setCropPhote itself is called only when the key exists.
                            boolean isCropPhoto = true;
                            ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                            // "aspectXY" must look like "4:3": index is 1, so setAspect(4, 3).
                            // ":3" (index 0) and "43" (index -1) are skipped, and "4:x" throws
                            // NumberFormatException, which is caught and leaves the aspect unset.
                            if (param != null && param.has("aspectXY")) {
                                try {
                                    String aspectXY = param.getString("aspectXY");
                                    int index = aspectXY.indexOf(":");
                                    if (index > 0) {
                                        imageAcquisition.setAspect(Integer.parseInt(aspectXY.substring(0, index)), Integer.parseInt(aspectXY.substring(index + 1)));
                                    }
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // getBoolean throws JSONException for anything it cannot read as a
                            // boolean. The catch just logs it, so the save setting keeps its
                            // default.
                            if (param != null && param.has("save")) {
                                try {
                                    boolean isSavePhotoToAlbum = param.getBoolean("save");
                                    imageAcquisition.setSaveImage(isSavePhotoToAlbum);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (param != null && param.has("cropPhoto")) {
                                try {
                                    isCropPhoto = param.getBoolean("cropPhoto");
                                    imageAcquisition.setCropPhote(isCropPhoto);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // maxWidth is honoured only while cropping stays on. With
                            // {"cropPhoto":false,"maxWidth":800} the width is ignored.
                            if (isCropPhoto && param != null && param.has("maxWidth")) {
                                try {
                                    int maxWidth = param.getInt("maxWidth");
                                    imageAcquisition.setMaxSideLength(maxWidth);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Negative counts are ignored; 0 is passed through unchanged.
                            if (param != null && param.has("maxCount")) {
                                try {
                                    int maxCount = param.getInt("maxCount");
                                    if (maxCount >= 0) {
                                        imageAcquisition.setMaxCount(maxCount);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // optString returns "" for a missing key, so the menu gets null only
                            // when param itself is null and "" when the key is absent.
                            String imagePickType = null;
                            if (param != null) {
                                imagePickType = param.optString("imagePickType");
                            }
                            imageAcquisition.showPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), imagePickType);
                        }
                    });
                }

                @Override
                public void onFailed(Bundle bundle) {
                    if(mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                    }
                }
            });
        } else {
            // Same main-thread configuration as the granted-permission path above, used when
            // permission is already held or the API is below 23.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean isCropPhoto = true;
                    ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                    if (param != null && param.has("aspectXY")) {
                        try {
                            String aspectXY = param.getString("aspectXY");
                            int index = aspectXY.indexOf(":");
                            if (index > 0) {
                                imageAcquisition.setAspect(Integer.parseInt(aspectXY.substring(0, index)), Integer.parseInt(aspectXY.substring(index + 1)));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (param != null && param.has("save")) {
                        try {
                            boolean isSavePhotoToAlbum = param.getBoolean("save");
                            imageAcquisition.setSaveImage(isSavePhotoToAlbum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (param != null && param.has("cropPhoto")) {
                        try {
                            isCropPhoto = param.getBoolean("cropPhoto");
                            imageAcquisition.setCropPhote(isCropPhoto);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isCropPhoto && param != null && param.has("maxWidth")) {
                        try {
                            int maxWidth = param.getInt("maxWidth");
                            imageAcquisition.setMaxSideLength(maxWidth);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (param != null && param.has("maxCount")) {
                        try {
                            int maxCount = param.getInt("maxCount");
                            if (maxCount >= 0) {
                                imageAcquisition.setMaxCount(maxCount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String imagePickType = null;
                    if(param != null) {
                        imagePickType = param.optString("imagePickType");
                    }
                    imageAcquisition.showPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), imagePickType);
                }
            });
        }
    }

    //图片预览
    public void imagePreview(final JSONObject params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // optString turns a JSON array into its text, so the bracket test passes for an
                // array and also for a string shaped like one. For such a string getJSONArray
                // throws, the exception is logged below, and no reply is sent.
                if (params != null && params.has("images") && params.optString("images").startsWith("[") && params.optString("images").endsWith("]")) {
                    if (mPluginCallback != null) {
                        try {
                            // Emptiness is detected by comparing the array's serialized text with
                            // "[]", so [] replies 10002 while ["a"] moves on.
                            if ("[]".equals(params.getJSONArray("images").toString())) {
                                // images参数错误
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确：[images不能为空]");
                            } else if (params.has("selectedIndex")) {
                                // optString turns a numeric 2 into "2", so both 2 and "2" are
                                // accepted. isNumeric rejects "-1" and "1.5"; the "" check is
                                // needed because isNumeric matches the empty string.
                                if (!"".equals(params.optString("selectedIndex")) && isNumeric(params.optString("selectedIndex"))) {
                                    // The index must fall in 0..length-1. With three images, 0, 1
                                    // and 2 open the preview and 3 replies 10002.
                                    if (Integer.parseInt(params.optString("selectedIndex")) <= params.getJSONArray("images").length() - 1 && Integer.parseInt(params.optString("selectedIndex")) >= 0) {
                                        JSONObject send = new JSONObject();
                                        send.put("imageparams", params);
                                        GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), "gmu://gallery_priview", send, null);
                                    } else {
                                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[selectedIndex要在范围内]");
                                    }
                                } else {
                                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[selectedIndex须为字符串或整数类型的数字,且要从0开始]");
                                }
                            } else {
                                // Without selectedIndex the preview opens with no range check.
                                JSONObject send = new JSONObject();
                                send.put("imageparams", params);
                                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), "gmu://gallery_priview", send, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // images参数不存在
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[images]");
                    }
                }
            }
        });
    }

    // 取单张图片
    public static void sendBitmapResult(Bitmap bitmap, int maxWidth, int maxHeight, boolean isSendBase64Array, boolean isDeleteFile) {

        // With no callback the bitmap is not even encoded.
        if (mPluginCallback == null) {
            return;
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (maxWidth > 0) {
                // 当图片大小大于设置的大小才去压缩,否则直接发给前端
                if ((bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                    // Landscape or square images test their height and portrait images their
                    // width, so in both cases the shorter side must exceed 1080.
                    if ((bitmap.getWidth() >= bitmap.getHeight()) && (bitmap.getHeight() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    } else if ((bitmap.getWidth() <= bitmap.getHeight()) && (bitmap.getWidth() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                }
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            }
            byte[] bytes = bos.toByteArray();
            // 原生base64串
            String base64String = new String(Base64.encode(bytes, Base64.DEFAULT));
            // Writes to one fixed file under the external storage root, so each call overwrites
            // the last. The length of that file becomes the reported imageSize.
            Base64Utils.decodeToFile(Environment.getExternalStorageDirectory() + "/temp.fpg", base64String);
            File f = new File(Environment.getExternalStorageDirectory() + "/temp.fpg");
            JSONObject data = new JSONObject();
            JSONArray imageSizes = new JSONArray();
            // The size goes in an array even for one image, so callers see the same shape as the
            // multi-image result.
            imageSizes.put(f.length());
            data.put("imageSize", imageSizes);
            // isSendBase64Array chooses the reply key: an array under "imageBase64", or a plain
            // string under "result".
            if (isSendBase64Array) {
                JSONArray imageArrays = new JSONArray();
                imageArrays.put(base64String);
                data.put("imageBase64", imageArrays);
            } else {
                data.put("result", base64String);
            }
            // Safe to delete here because f.length() was already read into the reply above.
            if (isDeleteFile) {
                deleteExternImageFile(f.getAbsolutePath());
            }
            mPluginCallback.sendSuccessInfoJavascript(data);
            bos.close();
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Forwards a size and Base64 string the caller has already prepared. The size is stored as a
     * string inside the array, while the other senders store numbers.
     */
    public static void sendBitmapResult(String fileSize, String base64String) {

        if (mPluginCallback == null) {
            return;
        }

        try {
            JSONObject data = new JSONObject();
            JSONArray imageSizes = new JSONArray();
            imageSizes.put(fileSize);
            data.put("imageSize", imageSizes);
            data.put("result", base64String);
            mPluginCallback.sendSuccessInfoJavascript(data);
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    // 取单张图片
    public static void sendBitmapResult(Bitmap bitmap, int maxWidth, int maxHeight, boolean isDeleteFile) {
        sendBitmapResult(bitmap, maxWidth, maxHeight, false, isDeleteFile);
    }

    // 将传过来的文件转换为base64发给前端
    public static void sendFileResult(String filePath, boolean isDeleteFile) {
        if (mPluginCallback == null || filePath == null) {
            return;
        }
        try {
            File f = new File(filePath);
            FileInputStream fis = new FileInputStream(f);
            // The buffer is sized from the file length cast to int, and filled by a single read
            // call.
            byte[] b = new byte[(int) f.length()];
            fis.read(b);
            fis.close();
            String base64String = new String(Base64.encode(b, Base64.DEFAULT));
            JSONObject data = new JSONObject();
            JSONArray imageSizes = new JSONArray();
            imageSizes.put(f.length());
            data.put("imageSize", imageSizes);
            data.put("result", base64String);
            // Deletion comes after the length was read, so the reported size is the size before
            // deletion.
            if (isDeleteFile) {
                deleteExternImageFile(f.getAbsolutePath());
            }
            mPluginCallback.sendSuccessInfoJavascript(data);
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Scales the bitmap to fit the bounds and keeps its aspect ratio. For a landscape image the
     * two bounds are swapped first. Trace: 4000x3000 with bounds 1920x1080 swaps to 1080x1920,
     * giving scales 0.27 and 0.64, so min 0.27 yields 1080x810. A square image is not swapped. A
     * null bitmap is returned as is.
     */
    private static Bitmap getResizeBmp(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Only a strictly wider image swaps; w == h keeps the bounds in caller order.
            if (w > h) {
                int temp = maxHeight;
                maxHeight = maxWidth;
                maxWidth = temp;
            }
            float scaleWidth = (float) maxWidth / w;
            float scaleHeight = (float) maxHeight / h;
            // The smaller factor keeps both sides inside the bounds. A result above 1 would
            // enlarge the image, since nothing here caps it at 1.
            float scaleVaule = Math.min(scaleWidth, scaleHeight);
            // A factor of exactly 1 returns the same object with no copy.
            if (scaleVaule != 1) {
                int resizeWidth = (int) (w * scaleVaule);
                int resizeHeight = (int) (h * scaleVaule);
                // Both sides are kept at least 1, because createScaledBitmap throws
                // IllegalArgumentException for zero or negative sizes, which tiny factors could
                // produce through truncation.
                bitmap = Bitmap.createScaledBitmap(bitmap, (resizeWidth > 0) ? resizeWidth : 1, (resizeHeight > 0) ? resizeHeight : 1, true);
            }
        }
        return bitmap;
    }

    // 取多张图片
    public static void sendMultiSelectedPhotosResult(ArrayList<ImageBean> imageBeans, int maxWidth, int maxHeight) {
        try {
            JSONObject data = new JSONObject();
            JSONObject params = new JSONObject();
            JSONArray resultsArray = new JSONArray();
            JSONArray imagesSizeArray = new JSONArray();
            for (int i = 0; i < imageBeans.size(); i++) {
                Bitmap bitmap = imageBeans.get(i).getBitmap();
                // The first bean without a bitmap ends the method: nothing is sent and imageBeans
                // is not cleared.
                if (bitmap == null) {
                    return;
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (maxWidth > 0 ) {
                    // 当图片大小大于设置的大小才去压缩,否则直接发给前端
                    if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                        if ((bitmap.getWidth() >= bitmap.getHeight()) && (bitmap.getHeight() > 1080)) {
                            bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                        } else if ((bitmap.getWidth() <= bitmap.getHeight()) && (bitmap.getWidth() > 1080)) {
                            bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                        } else {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                        }
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                }
                byte[] bytes = bos.toByteArray();
                // 原生base64串
                String base64String = new String(Base64.encode(bytes, Base64.DEFAULT));
                // Every image reuses the same temp file, so its length must be read right after
                // each write, before the next image overwrites it.
                Base64Utils.decodeToFile(Environment.getExternalStorageDirectory() + "/temp.fpg", base64String);
                File f = new File(Environment.getExternalStorageDirectory() + "/temp.fpg");
                imagesSizeArray.put(f.length());
                resultsArray.put(base64String);
                // Recycles whichever bitmap was just encoded. That is the bean's own bitmap unless
                // getResizeBmp made a scaled copy, in which case the copy is recycled.
                bitmap.recycle();
            }

            data.put("imageSize", imagesSizeArray);
            data.put("imageBase64", resultsArray);
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(data);
                // The list is cleared only once the reply is sent. With no callback the beans and
                // their bitmaps stay in the list.
                imageBeans.clear();
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            // Failures clear the list too, so a later call does not resend stale beans.
            imageBeans.clear();
            e.printStackTrace();
        }
    }

    /**
     * 判断一个字符串是否只由数字组成。
     *
     * @param str 需要验证的字符串。
     * @return 布尔值，只包含数字（包括空串）时返回true。
     */
    public boolean isNumeric(String str) {
        // matches() needs the whole string to be ASCII digits, so "007" passes but "-1", "1.5" and
        // " 2" fail. The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Starts the custom camera. With no current activity it returns without a reply. When
     * permission is refused, onFailed does nothing, so JavaScript gets no reply in that case
     * either.
     */
    public void customcamera(final JSONObject param) {
        final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (activity == null) {
            return;
        }
        int perCode = 0;
        // Same API 23 cut-off as chooseImage; below it perCode stays 0, which counts as granted.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            perCode = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (perCode != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsHelper.checkPermission(activity, permission, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle bundle) {
                   requestCustomCamera(param);
                }
                @Override
                public void onFailed(Bundle bundle) {

                }
            });
        } else {
           requestCustomCamera(param);
        }
    }

    /**
     * Validates the camera overlay settings on the main thread and opens a camera-only pick flow
     * with cropping off and size type "compressed". The ratios go to ImageAcquisition in a map
     * with keys "swRation" and "aspectRatio", and the background is passed as given. Any exception
     * in here replies 10004.
     */
    private void requestCustomCamera(final JSONObject param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (param != null) {
                        //处理参数
                        HashMap<String, Double> params = new HashMap<>();
                        // cameraBgImage is required and must be a JSON string. A number here
                        // replies 10002 and a missing key replies 10001.
                        if (param.has("cameraBgImage")) {
                            if (!(param.get("cameraBgImage") instanceof String)) {
                                mPluginCallback.sendFailInfoJavascript("参数格式不正确:", "10002", null, "cameraBgImage必须为String");
                                return;
                            }
                            String cameraBgImage = param.getString("cameraBgImage");

                            //相机背景图
                            double cameraSWRatio = 0.8;
                            double cameraAspectRatio = 1.0;
                            // Both keys must be present before either is read.
                            // {"cameraSWRatio":0.5} alone keeps 0.8, and a non-numeric value keeps
                            // its own default.
                            if (param.has("cameraSWRatio") && param.has("cameraAspectRatio")) {
                                if (param.get("cameraSWRatio") instanceof Number) {
                                    cameraSWRatio = param.getDouble("cameraSWRatio");
                                }
                                if (param.get("cameraAspectRatio") instanceof Number) {
                                    cameraAspectRatio = param.getDouble("cameraAspectRatio");
                                }
                            }
                            // The range is open, so 0 and 1 both fail. For example 1.2 replies
                            // 10002 and returns before the camera opens.
                            if (cameraSWRatio > 0 && cameraSWRatio < 1) {
                                params.put("swRation", cameraSWRatio);
                            } else {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript("参数格式不正确:", "10002", null, "cameraSWRatio要在(0,1)之内");
                                }
                                return;
                            }
                            // A zero or negative aspect ratio, such as -1, replies 10002.
                            if (cameraAspectRatio > 0) {
                                params.put("aspectRatio", cameraAspectRatio);
                            } else {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript("参数格式不正确:", "10002", null, "cameraAspectRatio必须大于0");
                                }
                                return;
                            }

                            ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                            imageAcquisition.setCropPhote(false);
                            imageAcquisition.setCameraParam(true, params, cameraBgImage);
                            ArrayList<String> sizeTypes = new ArrayList<>();
                            sizeTypes.add("compressed");
                            imageAcquisition.setSizeTypeList(sizeTypes);
                            ArrayList<String> sourceTypes = new ArrayList<>();
                            sourceTypes.add("camera");

                            imageAcquisition.showPickPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), sourceTypes);
                        } else if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript("缺少必要的参数:", "10001", null, "cameraBgImage必须非空");
                        }
                    } else if (mPluginCallback != null) {
                        // A null param replies 10001.
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[" + "count" + "]");
                    }

                } catch (Exception e) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }

            }
        });
    }

    // 取单张图片
    public static void sendPickerFileResult(String filePath, boolean isDeleteFile) {
        if (mPluginCallback == null || (null == filePath)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            JSONArray imagesArray = new JSONArray();
            JSONArray imagesSizeArray = new JSONArray();
            String saveResPath = GmuUtils.saveToCommonFileData(filePath, "image");
            if (isDeleteFile) {
                deleteExternImageFile(filePath);
            }
            imagesArray.put(saveResPath);
            // The size is measured on the stored copy through getCommonFilePath, not on the
            // source, which may already be deleted.
            File file = new File(GmuUtils.getCommonFilePath(saveResPath));
            long fileSize = file.length();
            imagesSizeArray.put(fileSize);
            data.put("resourcePaths", imagesArray);
            data.put("sizes", imagesSizeArray);
            mPluginCallback.sendSuccessInfoJavascript(data);
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Checks "src" and hands it to ImageUtils.getImageInfo, whose success JSON or failure code and
     * message are passed straight through. It replies through this instance's own callback, not
     * the static one.
     */
    public void getImageInfo(JSONObject param) {
        // Missing, null or explicit JSON null "src" replies 10001.
        if (param == null || !param.has("src") || param.opt("src") == JSONObject.NULL) {
            if (mNonstaticPluginCallback != null) {
                mNonstaticPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[" + "src" + "]");
            }
            return;
        }
        // A non-string or a blank string replies 10002. A valid src is passed on untrimmed, so
        // leading or trailing spaces reach ImageUtils.
        if (!(param.opt("src") instanceof String) || param.optString("src").trim().length() <= 0) {
            if (mNonstaticPluginCallback != null) {
                mNonstaticPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]");
            }
            return;
        }
        String src = param.optString("src");

        ImageUtils.getImageInfo(src, new ImageUtils.ImageInfoCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (mNonstaticPluginCallback != null) {
                    mNonstaticPluginCallback.sendSuccessInfoJavascript(result);
                }
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                if (mNonstaticPluginCallback != null) {
                    mNonstaticPluginCallback.sendFailInfoJavascript(null, code, errorMsg);
                }
            }
        });
    }

    //相机拍照取单张图片
    public static void sendCameraPhotoResult(Bitmap bitmap, int maxWidth, int maxHeight, String saveTempFilePath, boolean isCompressed) {
        if (mPluginCallback == null) {
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (maxWidth > 0) {
                // 当图片大小大于设置的大小才去压缩,否则直接发给前端
                if ((bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                    if ((bitmap.getWidth() >= bitmap.getHeight()) && (bitmap.getHeight() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    } else if ((bitmap.getWidth() <= bitmap.getHeight()) && (bitmap.getWidth() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                }
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            }
            byte[] bytes = bos.toByteArray();

            // The encoded bytes are wrapped in a stream, so the stored file is the re-encoded JPEG
            // rather than the temp file's own contents.
            InputStream is = new ByteArrayInputStream(bytes);
            JSONObject data = new JSONObject();
            JSONArray imagesArray = new JSONArray();
            JSONArray imagesSizeArray = new JSONArray();
            String saveResPath = GmuUtils.saveToCommonFileData(saveTempFilePath, "image", is);

            // The temp capture file is removed only when isCompressed is true; otherwise it stays
            // on disk.
            if(isCompressed){
                deleteExternImageFile(saveTempFilePath);
            }

            imagesArray.put(saveResPath);
            File file = new File(GmuUtils.getCommonFilePath(saveResPath));
            long fileSize = file.length();
            imagesSizeArray.put(fileSize);
            data.put("resourcePaths", imagesArray);
            data.put("sizes", imagesSizeArray);
            mPluginCallback.sendSuccessInfoJavascript(data);
            bos.close();
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes an image from disk. It first deletes the MediaStore images row whose DATA column
     * equals the path, and only if no row matched does it delete the file directly. A path that
     * does not exist is left alone.
     */
    private static void deleteExternImageFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            ContentResolver context = HybridCore.getInstance().getContext().getContentResolver();
            int result = context.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
            if (result <= 0) {
                if (file.delete()) {
                    file.deleteOnExit();
                }
            }
        }
    }

    //相册取多张图片
    public static void sendPickPhotoResult(ArrayList<ImageBean> imageBeans, int maxWidth, int maxHeight, boolean isSendResPaths){
        try {
            JSONObject data = new JSONObject();
            JSONArray imagesArray = new JSONArray();
            JSONArray imagesSizeArray = new JSONArray();
            if (isSendResPaths) {
                for (int i = 0; i < imageBeans.size(); i++) {
                    // Each bean holds a URI string that has to be resolved to a real file path
                    // before it can be decoded or copied.
                    String filePath = ImageBean.getRealPathFromUri(HybridCore.getInstance().getContext(), Uri.parse(imageBeans.get(i).getPath()));
                    //旋转图片
                    int degree = ImageAcquisition.getBitmapDegree(filePath);
                    // A non-zero rotation angle makes the file get decoded, rotated and written
                    // back over the original path at JPEG quality 100, before the copy below reads
                    // it.
                    if (degree != 0) {//旋转角度，校正图片
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        bitmap = ImageAcquisition.rotateBitmapByDegree(bitmap, degree);
                        FileOutputStream out = new FileOutputStream(filePath);
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                    }
                    String saveResPath = GmuUtils.saveToCommonFileData(filePath, "image");
                    imagesArray.put(saveResPath);
                    File file = new File(GmuUtils.getCommonFilePath(saveResPath));
                    long fileSize = file.length();
                    imagesSizeArray.put(fileSize);
                }
                data.put("resourcePaths", imagesArray);
                data.put("sizes", imagesSizeArray);
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds, decodeFile returns no bitmap and only fills the size
                // and outMimeType. One options object is reused, so each file overwrites the
                // previous values.
                opts.inJustDecodeBounds = true;
                for (int i = 0; i < imageBeans.size(); i++) {
                    String filePath = ImageBean.getRealPathFromUri(HybridCore.getInstance().getContext(), Uri.parse(imageBeans.get(i).getPath()));
                    BitmapFactory.decodeFile(filePath, opts);
                    // Drops the six-character "image/" prefix, so "image/png" becomes "png" and
                    // "image/gif" becomes "gif".
                    String imageType = opts.outMimeType.substring(6); // 去掉"image/"前缀
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // An empty type skips the image, which is then left out of both arrays and so
                    // shortens the reply.
                    if (!TextUtils.isEmpty(imageType)) {
                        String saveToCommonFilePath = "";
                        // GIFs are stored through the file form of saveToCommonFileData, without
                        // decoding the bean's bitmap or running the resize step.
                        if ("gif".equals(imageType)){
                            saveToCommonFilePath = GmuUtils.saveToCommonFileData(filePath, "image");
                        } else {
                            Bitmap bitmap = imageBeans.get(i).getBitmap();
                            // A bean without a bitmap ends the whole call: no reply is sent and
                            // the list is not cleared.
                            if (bitmap == null) {
                                return;
                            }
                            if (maxWidth > 0) {
                                // 当图片大小大于设置的大小才去压缩,否则直接发给前端
                                if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                                    if ((bitmap.getWidth() >= bitmap.getHeight()) && (bitmap.getHeight() > 1080)) {
                                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                                    } else if ((bitmap.getWidth() <= bitmap.getHeight()) && (bitmap.getWidth() > 1080)) {
                                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                                    } else {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                                    }
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                                }
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                            }
                            byte[] bytes = bos.toByteArray();
                            InputStream is = new ByteArrayInputStream(bytes);
                            saveToCommonFilePath = GmuUtils.saveToCommonFileData(filePath, "image", is);
                        }
                        imagesArray.put(saveToCommonFilePath);
                        File file = new File(GmuUtils.getCommonFilePath(saveToCommonFilePath));
                        long fileSize = file.length();
                        imagesSizeArray.put(fileSize);
                        // Written again on each pass. If every image is skipped the keys never
                        // appear, and the success reply carries an empty object.
                        data.put("resourcePaths", imagesArray);
                        data.put("sizes", imagesSizeArray);
                    }
                }
            }
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(data);
                imageBeans.clear();
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            imageBeans.clear();
            e.printStackTrace();
        }
    }

    /**
     * Reports 10005 with the permission name appended to the message text. Nothing is sent while
     * no callback is set.
     */
    public static void sendPermissionDenied(String permission){
        if (mPluginCallback != null) {
            mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问" + permission);
        }
    }

    /**
     * Opens the pick menu (camera and/or album) with count, crop, size and source options taken
     * from param. Permission handling and the posted main-thread block match chooseImage, and the
     * two branches repeat the same configuration, so keep them in step. Any exception inside the
     * block, such as a NumberFormatException from "cropperAspectXY":"a:b", is caught and produces
     * no reply.
     */
    public void picker(final JSONObject param) {
        final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        int perCode = 0;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            perCode = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (perCode != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsHelper.checkPermission(activity, permission, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle bundle) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (param != null) {
                                    ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                                    // Defaults to 9. Only a JSON number is read, and values
                                    // outside 1..9 reset to 9: 12 gives 9, 0 gives 9, and the
                                    // string "5" is not a Number, so 9 stays.
                                    int count = 9;
                                    if (param.has("count") && param.get("count") instanceof Number) {
                                        count = param.optInt("count", 9);
                                        if (count > 9 || count <= 0) {
                                            count = 9;
                                        }
                                    }
                                    boolean saveToPhotoAlbum = false;
                                    // Cropping starts off with a 1:1 aspect. Either can be changed
                                    // below by "editable" and "cropperAspectXY".
                                    imageAcquisition.setCropPhote(false);
                                    imageAcquisition.setAspect(1, 1);
                                    // optString, so a missing or odd value gives a string with no
                                    // usable colon and the 1:1 default stays. "16:9" gives
                                    // setAspect(16, 9).
                                    if (param.has("cropperAspectXY")) {
                                        String aspectXY = param.optString("cropperAspectXY");
                                        int index = aspectXY.indexOf(":");
                                        if (index > 0) {
                                            imageAcquisition.setAspect(Integer.parseInt(aspectXY.substring(0, index)), Integer.parseInt(aspectXY.substring(index + 1)));
                                        }
                                    }

                                    if (param.has("editable")) {
                                        boolean editable = param.optBoolean("editable", false);
                                        imageAcquisition.setCropPhote(editable);
                                    }

                                    // setForceCropPhoto is called only with true, so false, or a
                                    // missing key, leaves ImageAcquisition's own default.
                                    if (param.has("forceCrop")) {
                                        boolean forceCrop = param.optBoolean("forceCrop", false);
                                        if (forceCrop) {
                                            imageAcquisition.setForceCropPhoto(forceCrop);
                                        }
                                    }

                                    String[] sizeTypes = {"original", "compressed"};
                                    if (param.has("sizeType")) {
                                        // optJSONArray returns null unless the value really is an
                                        // array. "sizeType":"compressed" as a plain string
                                        // therefore keeps both defaults.
                                        JSONArray jsonArray = param.optJSONArray("sizeType");
                                        if (jsonArray != null) {
                                            sizeTypes = new String[jsonArray.length()];
                                            try {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    String sizeValue = jsonArray.getString(i);
                                                    sizeTypes[i] = sizeValue;
                                                }
                                            } catch (JSONException e) {
                                                // If any element cannot be read, the whole list
                                                // falls back to both defaults rather than keeping
                                                // the elements already read.
                                                e.printStackTrace();
                                                sizeTypes = new String[]{"original", "compressed"};
                                            }
                                        }
                                    }

                                    String[] sourceTypes = {"camera", "album"};
                                    if (param.has("sourceType")) {
                                        JSONArray sourceJSONArray = param.optJSONArray("sourceType");
                                        if (sourceJSONArray != null) {
                                            sourceTypes = new String[sourceJSONArray.length()];
                                            try {
                                                for (int i = 0; i < sourceJSONArray.length(); i++) {
                                                    String sourceValue = sourceJSONArray.getString(i);
                                                    sourceTypes[i] = sourceValue;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                sourceTypes = new String[]{"camera", "album"};
                                            }
                                        }
                                    }
                                    ArrayList<String> sourceTypeList = new ArrayList<>(Arrays.asList(sourceTypes));
                                    ArrayList<String> sizeTypeList = new ArrayList<>(Arrays.asList(sizeTypes));
                                    // The list is reset only when it has neither known value.
                                    // ["thumbnail"] becomes both defaults, while
                                    // ["compressed","x"] is passed on with "x" still in it.
                                    if (!sizeTypeList.contains("original") && !sizeTypeList.contains("compressed")) {
                                        sizeTypeList.clear();
                                        sizeTypeList.add("original");
                                        sizeTypeList.add("compressed");
                                    }
                                    // Same fallback for sources. [] or ["video"] becomes camera
                                    // plus album.
                                    if (!sourceTypeList.contains("camera") && !sourceTypeList.contains("album")) {
                                        sourceTypeList.clear();
                                        sourceTypeList.add("camera");
                                        sourceTypeList.add("album");
                                    }
                                    // Only a real JSON boolean changes the default false; the
                                    // string "true" is ignored.
                                    if (param.has("saveToPhotoAlbum") && param.opt("saveToPhotoAlbum") instanceof Boolean) {
                                        saveToPhotoAlbum = param.optBoolean("saveToPhotoAlbum");
                                    }
                                    imageAcquisition.setMaxCount(count);
                                    imageAcquisition.setSizeTypeList(sizeTypeList);
                                    imageAcquisition.setSaveImage(saveToPhotoAlbum);
                                    imageAcquisition.showPickPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), sourceTypeList);
                                } else {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[" + "count" + "]");
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void onFailed(Bundle bundle) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                    }
                }
            });
        } else {
            // The permission-held path, which runs the same configuration as the
            // granted-permission branch above.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (param != null) {
                            ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                            int count = 9;
                            // Same count rule as above: numbers outside 1..9 and non-numbers give
                            // 9.
                            if (param.has("count") && param.get("count") instanceof Number) {
                                count = param.optInt("count", 9);
                                if (count > 9 || count <= 0) {
                                    count = 9;
                                }
                            }
                            boolean saveToPhotoAlbum = false;
                            imageAcquisition.setCropPhote(false);
                            // Crop off and 1:1 aspect by default, as in the branch above.
                            imageAcquisition.setAspect(1, 1);
                            if (param.has("cropperAspectXY")) {
                                String aspectXY = param.optString("cropperAspectXY");
                                int index = aspectXY.indexOf(":");
                                if (index > 0) {
                                    imageAcquisition.setAspect(Integer.parseInt(aspectXY.substring(0, index)), Integer.parseInt(aspectXY.substring(index + 1)));
                                }
                            }

                            if (param.has("editable")) {
                                boolean editable = param.optBoolean("editable", false);
                                imageAcquisition.setCropPhote(editable);
                            }

                            if (param.has("forceCrop")) {
                                boolean forceCrop = param.optBoolean("forceCrop", false);
                                if (forceCrop) {
                                    imageAcquisition.setForceCropPhoto(forceCrop);
                                }
                            }

                            // sizeType and sourceType below follow the same parsing and fallback
                            // rules as the branch above.
                            String[] sizeTypes = {"original", "compressed"};
                            if (param.has("sizeType")) {
                                JSONArray jsonArray = param.optJSONArray("sizeType");
                                if (jsonArray != null) {
                                    sizeTypes = new String[jsonArray.length()];
                                    try {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String sizeValue = jsonArray.getString(i);
                                            sizeTypes[i] = sizeValue;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sizeTypes = new String[]{"original", "compressed"};
                                    }
                                }
                            }

                            String[] sourceTypes = {"camera", "album"};
                            if (param.has("sourceType")) {
                                JSONArray sourceJSONArray = param.optJSONArray("sourceType");
                                if (sourceJSONArray != null) {
                                    sourceTypes = new String[sourceJSONArray.length()];
                                    try {
                                        for (int i = 0; i < sourceJSONArray.length(); i++) {
                                            String sourceValue = sourceJSONArray.getString(i);
                                            sourceTypes[i] = sourceValue;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sourceTypes = new String[]{"camera", "album"};
                                    }
                                }
                            }
                            ArrayList<String> sourceTypeList = new ArrayList<>(Arrays.asList(sourceTypes));
                            ArrayList<String> sizeTypeList = new ArrayList<>(Arrays.asList(sizeTypes));
                            // Reset to both defaults when neither known size type is present.
                            if (!sizeTypeList.contains("original") && !sizeTypeList.contains("compressed")) {
                                sizeTypeList.clear();
                                sizeTypeList.add("original");
                                sizeTypeList.add("compressed");
                            }
                            if (!sourceTypeList.contains("camera") && !sourceTypeList.contains("album")) {
                                sourceTypeList.clear();
                                sourceTypeList.add("camera");
                                sourceTypeList.add("album");
                            }
                            if (param.has("saveToPhotoAlbum") && param.opt("saveToPhotoAlbum") instanceof Boolean) {
                                saveToPhotoAlbum = param.optBoolean("saveToPhotoAlbum");
                            }
                            imageAcquisition.setMaxCount(count);
                            imageAcquisition.setSizeTypeList(sizeTypeList);
                            imageAcquisition.setSaveImage(saveToPhotoAlbum);
                            imageAcquisition.showPickPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), sourceTypeList);
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[" + "count" + "]");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    //压缩图片
    public void compress(JSONObject param) {
        if (param == null || !param.has("src") || param.opt("src") == JSONObject.NULL) {
            // 参数不存在
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[" + "src" + "]");
            }
            return;
        }
        Object srcO = param.opt("src");
        // A non-string src, such as 5, replies 10002.
        if (!(srcO instanceof String)) {
            // 参数类型错误
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]");
            }
            return;
        }
        String src = srcO.toString().trim();
        // A blank src, after trimming, replies 10004 here, while the other methods use 10002 for
        // an empty value.
        if (src.length() == 0) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "API内部错误:[src]为空");
            }
            return;
        }
        // Any src starting with "http", including "https", counts as remote and is refused.
        if (src.startsWith("http")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                            "API内部错误:[src]不支持网络图片");
            }
            return;
        }
        final String filePath = src;
        Object resolutionO = param.opt("resolution");
        double resolution = 1;
        // Any JSON number is accepted, and values outside (0,1] become 1: 0.5 stays, while 0, -2
        // and 1.5 become 1.
        if (resolutionO instanceof Number) {
            resolution = ((Number) resolutionO).doubleValue();
        }
        // 超出(0,1]时使用1
        if (resolution <= 0 || resolution > 1) {
            resolution = 1;
        }
        final double finalResolution = resolution;
        Object qualityO = param.opt("quality");
        int quality = 80;
        // Only an Integer is read. 75 works, but 75.5 is a Double and is ignored, leaving 80. The
        // 0..100 check then resets values such as 150 or -1 to 80.
        if (qualityO instanceof Integer) {
            quality = (Integer) qualityO;
        }
        if(quality < 0 || quality > 100){
            quality = 80;
        }
        final int finalQuality = quality;
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        int perCode = 0;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            perCode = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (perCode != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsHelper.checkPermission(activity, permission, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle bundle) {
                    compressLocal(filePath, finalResolution, finalQuality);
                }

                @Override
                public void onFailed(Bundle bundle) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                    }
                }
            });
        } else {
            compressLocal(filePath, finalResolution, finalQuality);
        }
    }

    /**
     * Runs ImageManager.compressAndSave synchronously on the calling thread, with the list 2, 1, 3
     * passed unchanged, and turns the result code into a reply. "0000" is success with a File in
     * the result data, "C0001" replies unsupported type, "0100" replies image not found, and any
     * other code replies a bare 10004.
     */
    private void compressLocal(String filePath, double resolution, int quality){
        ImageManager.ImageResult result = ImageManager.compressAndSave(filePath, resolution, quality, Arrays.asList(2, 1, 3));
        File resultFile = null;
        if ("0000".equals(result.getResultCode())) {
            resultFile = (File) result.getResultData();
        } else if ("C0001".equals(result.getResultCode())) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "API内部错误:" + "不支持的图片类型");
            }
        } else if ("0100".equals(result.getResultCode())) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "API内部错误:" + "未找到图片");
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "API内部错误:");
            }
        }

        if(resultFile != null && mPluginCallback !=null){
            JSONObject data = new JSONObject();
            try {
                data.put("tempFilePath", "LightResource://" + resultFile.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPluginCallback.sendSuccessInfoJavascript(data);
        }
    }

    /**
     * Adds a text watermark to a LightResource image. sourcePath and text are checked in turn,
     * each failure replying 10001 or 10002 and returning. Optional style fields fall back to
     * defaults when wrong, and WaterMarkManager's builder then runs generateWaterMark, whose
     * callback forwards a failure or the new tempFilePath.
     */
    public void watermarkText(JSONObject params) {
        if (params == null) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数");
            }
            return;
        }

        if (!params.has("sourcePath")) {// 不包含sourcePath的情况
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[sourcePath]");
            }
            return;
        }
        Object pO = params.opt("sourcePath");
        // opt gives JSONObject.NULL for an explicit null, which counts as missing here, just like
        // an absent key.
        if (null == pO || pO == JSONObject.NULL) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[sourcePath]");
            }
            return;
        }

        if (!(pO instanceof String)) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[sourcePath]");
            }
            return;
        }

        String _p = params.optString("sourcePath");
        String sourcePath = _p.trim();
        if(TextUtils.isEmpty(sourcePath)) {
            if(null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[sourcePath]不能为空");
            }
            return;
        }
        if(!sourcePath.startsWith("LightResource://")){
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[sourcePath]");
            }
            return;
        }

        if(!params.has("text")) {
            if(null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[text]");
            }
            return;
        }

        pO = params.opt("text");
        if(null == pO || pO == JSONObject.NULL) {
            if(null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[text]");
            }
            return;
        }

        if (!(pO instanceof String)) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[text]");
            }
            return;
        }

        _p = params.optString("text");
        String text = _p.trim();
        // Text that is only spaces trims to empty and replies 10002.
        if(TextUtils.isEmpty(text)) {
            if(null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[text]不能为空");
            }
            return;
        }

        pO = params.opt("fillType");
        int fillType = 0;
        // fillType is passed on without a range check, and intValue truncates, so 1.9 becomes 1.
        if(pO instanceof Number) {
            fillType = ((Number) pO).intValue();
        }

        pO = params.opt("fillAngle");
        int fillAngle = 0;
        if(pO instanceof Number) {
            fillAngle = ((Number) pO).intValue();
            // The angle is kept within [-360, 360]: 450 resets to 0 and -90 is kept.
            if(fillAngle > 360 || fillAngle < -360){
                fillAngle = 0;
            }
        }

        pO = params.opt("direction");
        // Defaults to Paint.Align.LEFT's ordinal, 0. Any numeric value is passed through
        // unchecked.
        int direction = Paint.Align.LEFT.ordinal();
        if(pO instanceof Number) {
            direction = ((Number) pO).intValue();
        }

        pO = params.opt("textSize");
        int textSize = 18;
        if (pO instanceof Number){
            textSize = ((Number) pO).intValue();
            // Zero or negative sizes go back to 18. Non-numbers never reach this check and also
            // keep 18.
            if(textSize <=0){
                textSize = 18;
            }
        }

        pO = params.opt("textColor");
        String textColor = "#FFFFFF";
        if(pO instanceof String){
            // Requires exactly "#" plus six hex digits. "#1a2B3c" is used, while "#FFF", "FFFFFF"
            // or "#FFFFFF80" fall back to white.
            String textColorReg = "^(#[0-9a-fA-F]{6}){1}$";//匹配十六进制的颜色色号
            Pattern p= Pattern.compile(textColorReg);
            Matcher m = p.matcher((String) pO);
            if(!m.matches()){
                textColor = "#FFFFFF";
            } else {
                textColor = (String) pO;
            }
        }

        pO = params.opt("alpha");
        float alpha = 1.0f;
        if(pO instanceof Number) {
            // The number goes through its string form to a float, so Integer 1 gives 1.0 and 0.5
            // stays 0.5. Values outside [0,1], such as 2, keep 1.0.
            float _a = Float.valueOf(String.valueOf(pO));
            if(_a >= 0 && _a <=1) {
                alpha = _a;
            }
        }

        WaterMarkManager.getInstance().build(WaterMarkManager.WATERMARK_TEXT).
                setText(text).
                setFillType(fillType).
                setFillAngle(fillAngle).
                setAlpha(alpha).
                setDirection(direction).
                setTextSize(textSize).
                setTextColor(textColor).
                generateWaterMark(sourcePath, new IWaterMarkCallBack() {
                    @Override
                    public void fail(String errCode, String errorMsg) {
                        if (null != mPluginCallback) {
                            // The watermark error code and message are passed straight through
                            // using the two-argument overload.
                            mPluginCallback.sendFailInfoJavascript(errCode, errorMsg);
                        }
                    }

                    @Override
                    public void success(String tempFilePath) {
                        if (null != mPluginCallback) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("tempFilePath", tempFilePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mPluginCallback.sendSuccessInfoJavascript(data);
                        }
                    }
                });
    }

    /**
     * Adds an image (logo) watermark. sourcePath is checked as in watermarkText, and "image" must
     * be a non-blank string with a supported prefix. The fillType, fillAngle, direction and alpha
     * fields follow the same defaults and ranges as watermarkText. There are no text size or color
     * settings, and the builder is created with WATERMARK_LOG.
     */
    public void watermarkLogo(JSONObject params) {
        if (params == null) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数");
            }
            return;
        }

        if (!params.has("sourcePath")) {// 不包含sourcePath的情况
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[sourcePath]");
            }
            return;
        }

        Object pO = params.opt("sourcePath");
        if (null == pO || pO == JSONObject.NULL) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[sourcePath]");
            }
            return;
        }

        if (!(pO instanceof String)) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[sourcePath]");
            }
            return;
        }

        String _p = params.optString("sourcePath");
        String sourcePath = _p.trim();
        if (TextUtils.isEmpty(sourcePath)) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[sourcePath]不能为空");
            }
            return;
        }

        // Like watermarkText, only paths in the LightResource scheme are accepted as the base
        // image.
        if (!sourcePath.startsWith("LightResource://")) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[sourcePath]");
            }
            return;
        }

        if (!params.has("image")) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[image]");
            }
            return;
        }

        pO = params.opt("image");
        if (null == pO || pO == JSONObject.NULL) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[image]");
            }
            return;
        }

        if (!(pO instanceof String)) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[image]");
            }
            return;
        }

        _p = params.optString("image");
        String image = _p.trim();
        if (TextUtils.isEmpty(image)) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[image]不能为空");
            }
            return;
        }

        if (!(image.startsWith("LightResource://") || image.startsWith("http") || image.startsWith("base64://"))) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[image]");
            }
            return;
        }

        pO = params.opt("fillType");
        int fillType = 0;
        if(pO instanceof Number) {
            fillType = ((Number) pO).intValue();
        }

        pO = params.opt("fillAngle");
        int fillAngle = 0;
        if(pO instanceof Number) {
            fillAngle = ((Number) pO).intValue();
            // Same angle rule as watermarkText: angles outside [-360, 360], such as 720, become 0.
            if(fillAngle > 360 || fillAngle < -360){
                fillAngle = 0;
            }
        }

        pO = params.opt("direction");
        int direction = Paint.Align.LEFT.ordinal();
        if(pO instanceof Number) {
            direction = ((Number) pO).intValue();
        }

        pO = params.opt("alpha");
        float alpha = 1.0f;
        if(pO instanceof Number) {
            // Same alpha conversion and [0,1] range as watermarkText. 1.5 is ignored and 1.0 is
            // kept.
            float _a = Float.valueOf(String.valueOf(pO));
            if(_a >= 0 && _a <=1) {
                alpha = _a;
            }
        }

        WaterMarkManager.getInstance().build(WaterMarkManager.WATERMARK_LOG).
                setImage(image).setFillType(fillType).
                setFillAngle(fillAngle).
                setAlpha(alpha).
                setDirection(direction).
                generateWaterMark(sourcePath, new IWaterMarkCallBack() {
                    @Override
                    public void fail(String errCode, String errorMsg) {
                        if (null != mPluginCallback) {
                            // The watermark failure is passed through with its own code and
                            // message.
                            mPluginCallback.sendFailInfoJavascript(errCode, errorMsg);
                        }
                    }

                    @Override
                    public void success(String tempFilePath) {
                        // Success sends the generated path under "tempFilePath", the same shape as
                        // watermarkText.
                        if (null != mPluginCallback) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("tempFilePath", tempFilePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mPluginCallback.sendSuccessInfoJavascript(data);
                        }
                    }
                });
    }
}
