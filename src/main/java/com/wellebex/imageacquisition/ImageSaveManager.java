package com.wellebex.imageacquisition;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 保存图片到图库
 */

public class ImageSaveManager {

    /**
     * Stored by the Context overload so the handler's what=2 branch and downloadFile's failure
     * path, which receive no callback argument, can still report.
     */
    private static IPluginCallback mPluginCallback;
    /**
     * Extension shared across threads; the last writer decides the suffix of the next
     * getAlbumAddress result.
     */
    private static String type="";
    private static Bitmap bitmap;
    /**
     * 将base64转换成bitmap图片
     *
     * @param base64Pic
     *            base 64图片
     * @return bitmap */
    public static Bitmap base64ToBitmap(String base64Pic,IPluginCallback pluginCallback)

    { Bitmap bitmap = null;
        // Only an exception triggers the failure callback; bytes that decode to no image just
        // return null silently.
        try {

        // Base64.decode throws IllegalArgumentException on malformed input, which lands in the
        // catch below.
        byte[] imageAsBytes = Base64.decode(base64Pic, Base64.DEFAULT);

        bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

    } catch (Exception e) {
            if (pluginCallback != null) {
                pluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:image传递的远程图片地址或base64值不正确");
            }
        e.printStackTrace();
    }

        return bitmap;

}

    /**
     * Any path that does not produce a stream, including a non-200 response, reaches the shared
     * failure callback at the end.
     */
    public static Bitmap getBitmap(String src,IPluginCallback pluginCallback) {
        HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (src.startsWith("file://")) {
            try {
                String localFilePath = src.substring(7);
                File file = new File(localFilePath);
                return BitmapFactory.decodeStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // 远程图片地址
            try {
                URLWrapper urlWrapper = new URLWrapper(src);
                HttpURLConnection conn = urlWrapper.openConnection("GET", 5000,
                        null, null, null, true, null, null, null);

                // A stream that does not decode returns null here without sending the failure
                // callback.
                if (conn.getResponseCode() == 200) {
                    return BitmapFactory.decodeStream(conn.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pluginCallback != null) {
            pluginCallback.sendFailInfoJavascript(null, "10002",
                    "参数格式不正确:image传递的远程图片地址或base64值不正确");
        }
        return null;
    }


    /**
     * Writes JPEG at quality 90; if the stream cannot be opened nothing is written and no error
     * reaches the caller.
     */
    public static void saveBitmap(Bitmap bitmap, String picPath)

    {

        FileOutputStream fileOutputStream = null;
        File file = new File(picPath);
        try {
            fileOutputStream = new FileOutputStream(file);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fileOutputStream != null) {
            try
            {
                // The output file is already created and truncated before this check, so a null
                // bitmap leaves an empty file.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.flush();
                }
            }

            catch (Exception e){
                e.printStackTrace();
            }finally {
                try { fileOutputStream.close();
                } catch (Exception e) {

                    e.printStackTrace(); }
            }
        }
    }


    /**
     * Runs on the caller's thread; the argument must be a String path, and an existing file with
     * an extension outside jpg, jpeg, png or gif produces no toast at all.
     */
    public static void saveImageToGallery(Object object) {
        String imgPath = (String) object;
        if(GmuUtils.fileIsExists(imgPath)){
            // Everything after the last dot, so "/x/y.PNG" gives "PNG"; a path with no dot yields
            // the whole path because lastIndexOf returns -1.
            type = imgPath.substring(imgPath.lastIndexOf(".") + 1);
            if("jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type) || "png".equalsIgnoreCase(type) || "gif".equalsIgnoreCase(type)) {
                String destiantePath = getAlbumAddress();
                copyFile(imgPath, destiantePath);
                if (null != HybridCore.getInstance() && null !=  HybridCore.getInstance().getPageManager() && null !=  HybridCore.getInstance().getPageManager().getCurrentActivity()) {
                    // The toast reflects whether the copy produced a file at the destination,
                    // since copyFile swallows its own errors.
                    Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), new File(destiantePath).isFile() ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
                }
                //具备更新图库（多媒体）功能
                try {
                    File fileN = new File(destiantePath);
                    savePhotoToMedia(HybridCore.getInstance().getPageManager().getCurrentActivity(), fileN,destiantePath);
                    modifTakePhotoTime(destiantePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (null != HybridCore.getInstance() && null !=  HybridCore.getInstance().getPageManager() && null !=  HybridCore.getInstance().getPageManager().getCurrentActivity()) {
                Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "保存失败", Toast.LENGTH_SHORT).show();

            }
        }
    }


    public static void saveImageToGallery(final Context context, final String image,final IPluginCallback pluginCallback) {
        mPluginCallback=pluginCallback;
        // For "data:image/png;base64,AAAA" the prefix is "data:image/png;base64," and type becomes
        // "png", the text between the first "/" and the first ";".
        if (image.startsWith("data:image") && image.contains("base64,")) { new Thread(new Runnable() {

            @Override

            public void run() { String prefix = image.substring(0, image.indexOf(",") + 1);
                type = image.substring(image.indexOf("/") + 1, image.indexOf(";"));
                // The payload is decoded into a temporary file first, and that file is then copied
                // to the album.
                String substring = image.replace(prefix, ""); String destiantePath = getAlbumAddress(); String srcPath = getImagePath(substring,pluginCallback);
                if (srcPath != null) {
                    copyFile(srcPath, destiantePath);
                    notifyGallyUpdate(destiantePath,pluginCallback);
                }
            }
        }).start();
        } else if (image.startsWith("base64://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Bitmap mBitmap = base64ToBitmap(image.substring(9, image.length()),pluginCallback);
                    if (mBitmap != null) {
                        // The bitmap is re-encoded as JPEG by saveBitmap, so the extension is
                        // forced to match.
                        type = "jpg";
                        String destiantePath = getAlbumAddress();
                        saveBitmap(mBitmap, destiantePath);
                        notifyGallyUpdate(destiantePath,pluginCallback);
                    }
                }

            }).start();
        } else if (image.startsWith(AppConfig.QII_LOCAL_FILE_PATH) || image.startsWith("file://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String src = image.startsWith("file://") ? image.substring(7) : image;
                    if(GmuUtils.fileIsExists(src)){
                        type = src.substring(src.lastIndexOf(".") + 1);
                        //判断是否是jsapi所支持的图片格式
                        if("jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type) || "png".equalsIgnoreCase(type) || "gif".equalsIgnoreCase(type)) {
                            String destiantePath = getAlbumAddress();
                            copyFile(src, destiantePath);
                            notifyGallyUpdate(destiantePath,pluginCallback);
                        } else {
                            if (pluginCallback != null) {
                                pluginCallback.sendFailInfoJavascript(null, "10002","参数格式不正确:不支持的图片格式");
                            }
                        }
                    }else {
                        if (pluginCallback != null) {
                            pluginCallback.sendFailInfoJavascript(null, "10003","没有找到符合条件的数据:[image]图片不存在!");
                        }
                    }
                }


            }).start();
        } else {
            //图片地址为普通的url地址
            new Thread(new Runnable() {

                @Override

                public void run() {
                    // Runs on this worker thread because it performs a network request to learn
                    // the name.
                    String fileNames  = getReallyFileName(image);
                    String  imgType = fileNames.substring(fileNames.lastIndexOf(".") + 1,fileNames.length());

                    Message message = Message.obtain();
                    message.what=1;
                    Bundle bundle = new Bundle();
                    bundle.putString("path",image);
                    bundle.putString("imageType",imgType);
                    message.setData(bundle);
                    // Hands path and extension to myHandler so the download is started from the
                    // handler's thread.
                    myHandler.sendMessage(message);
                }
            }).start();
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class;
     * what=1 starts a download and what=2 finishes a save.
     */
    private static Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // type must be set before getAlbumAddress runs on the next line.
                type = msg.getData().getString("imageType");
                downloadFile(msg.getData().getString("path"),getAlbumAddress());

            } else if(msg.what == 2) {
                notifyGallyUpdate((String) msg.obj,mPluginCallback);
            }
        }
    };


    /**
     * Names the file by current milliseconds plus type, so type "png" at 12345 ms gives
     * ".../DCIM/12345.png"; three listed brands get the Camera subfolder instead.
     */
    private static String getAlbumAddress() {
        if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("oppo")) {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + "." + type;
        }
        return Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + System.currentTimeMillis() + "." + type;
    }


    /**
     * Returns null after reporting failure when decoding or the image adapter's file write throws.
     */
    private static String getImagePath(String imgBase64,IPluginCallback pluginCallback) {

        String imgPath = null;

        try {

            File file = ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().getImageFile(

                    HybridCore.getInstance().getContext(), Base64.decode(imgBase64, Base64.DEFAULT), null, null);

            imgPath = file.getAbsolutePath(); } catch (Exception e) {
            if (pluginCallback != null) {
                pluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:image传递的远程图片地址或base64值不正确");
            }

            e.printStackTrace(); } return imgPath;

    }

    /**
     * Copies in 1444-byte chunks; a missing source does nothing and exceptions are printed only,
     * so callers check the destination afterwards.
     */
    public static void copyFile(String src, String dst) {

        int byteread = 0; File oldfile = new File(src);

        try {
            if (oldfile.exists()) {
                InputStream inputStream = new FileInputStream(src);
                try {
                FileOutputStream fileOutputStream = new FileOutputStream(dst);
                try {
                byte[] buffer = new byte[1444];

                while ((byteread = inputStream.read(buffer)) != -1) { fileOutputStream.write(buffer, 0, byteread); }
                } finally { fileOutputStream.close(); }
                } finally { inputStream.close(); } }
        }
        catch (Exception e)

        { e.printStackTrace(); }
    }



    /**
     * 根据网络图片获取准确的图片名字
     */

    public static String getReallyFileName(String urlString) { String fileName = ""; HttpURLConnection conn = null;
        if (null != urlString && urlString.length() >= 1) {
            try {
                conn = (HttpURLConnection) new URL(urlString)
                        .openConnection();

                conn.connect();
                // The response has to be read so getURL reflects any redirect that was followed.
                conn.getResponseCode();
                URL res_url = conn.getURL();
                fileName = conn.getHeaderField("Content-Disposition");
                if (!TextUtils.isEmpty(fileName)) {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                    String[] split = fileName.split(";");
                    for (String name : split) {
                        if (name.contains("filename")) {
                            if (name.contains("*=")) {
                                // Handles the extended form, where "filename*=UTF-8''a.jpg" split
                                // on "'" puts "a.jpg" at index 2.
                                fileName = name.split("'")[2];
                            } else {
                                // The plain form "filename=pic.jpg" keeps the text after the last
                                // "=", giving "pic.jpg".
                                fileName = name.substring(name.lastIndexOf("=") + 1);
                            }
                        }

                    }
                }
                if (TextUtils.isEmpty(fileName) || fileName.length() < 1) {
                    // Without a usable header, falls back to the path of the final URL after
                    // redirects.
                    fileName = res_url.getPath();
                }
                Uri uri = Uri.parse(urlString);
                if (TextUtils.isEmpty(fileName))
                    fileName = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
                else
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return fileName;
        }
        return null;
    }


    /**
     * 下载文件并在完成后通知图库更新
     *
     * @param urlPath
     * @param fileSavePath
     */

    public static void downloadFile(final String urlPath, final String fileSavePath) { new AsyncTask<Void, Void, Void>() {

        @Override

        protected void onPreExecute() { super.onPreExecute();

        }

        @Override

        protected Void doInBackground(Void... params) { try {

            // An empty URL ends the task with no callback at all.
            if (TextUtils.isEmpty(urlPath)) { return null;

            }

            HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();

            conn.setDoInput(true);

            conn.connect();

            InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(new File(fileSavePath));

            int len = -1;
            byte[] buf = new byte[1024 * 64]; // 64Kb 的数据
            int currentSize = 0;
            BufferedInputStream bis = new BufferedInputStream(is); while ((len = bis.read(buf)) != -1) { os.write(buf, 0, len); currentSize += len;
            }
            // A zero-byte download sends neither success nor failure; otherwise the gallery update
            // is posted back through myHandler as what=2.
            os.close(); bis.close(); is.close(); if (currentSize != 0) {
                Message message = Message.obtain();
                message.what=2;
                message.obj = fileSavePath;
                myHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the stored callback because this anonymous task has no callback parameter.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:图片保存失败");
            }
        }        return null; }

        @Override

        protected void onPostExecute(Void aVoid) { super.onPostExecute(aVoid);

        }

    }.execute(); }



    /**
     * Order matters: registration happens before the EXIF rewrite, and success depends only on the
     * destination existing as a file; exceptions are printed without a callback.
     */
    public static void notifyGallyUpdate(String destiantePath ,IPluginCallback pluginCallback) {

        File fileN = null;
        try {
            fileN = new File(destiantePath);
            savePhotoToMedia(HybridCore.getInstance().getPageManager().getCurrentActivity(), fileN,destiantePath);
            modifTakePhotoTime(destiantePath);
            if (pluginCallback != null && fileN.isFile()) {
                pluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            } else if (pluginCallback != null) {
                pluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:图片保存失败");
            }
        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Inserts a new MediaStore row and copies the file bytes into it in 4 KB chunks; returns false
     * on an IOException.
     */
    public static boolean saveImageWithAndroidQ(Context context, File imgFile, String displayName) { ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        String fileName = imgFile.getAbsolutePath();
        String fileFormat = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        // MIME type comes from the extension, with "jpg" mapped so "/x/12345.jpg" yields
        // "image/jpeg"; RELATIVE_PATH uses the same brand rule as getAlbumAddress.
        if ("jpg".equals(fileFormat)) { fileFormat = "jpeg"; } values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + fileFormat); if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("oppo")) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        } else { values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM");
        }
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();

        Uri insertUri = resolver.insert(external, values);
        BufferedInputStream inputStream = null;
        OutputStream os = null;
        boolean result = false;
        try { inputStream = new BufferedInputStream(new FileInputStream(imgFile)); if (insertUri != null) {
            os = resolver.openOutputStream(insertUri);
        }
            if (os != null) {
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                } os.flush();
            }
            // Set once the loop and flush finish without an IOException, even when insert returned
            // no URI and nothing was written.
            result = true;
        } catch (IOException e) {
        } finally {
            try { if (inputStream != null) inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (os != null) os.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return result; }




    /**
     * 将图片的拍摄时间改为当前时间
     *
     * @param destiantePath
     */


    public static void modifTakePhotoTime(String destiantePath) {

        try {
            ExifInterface exif = new ExifInterface(destiantePath);
            // EXIF stores dates as "yyyy:MM:dd HH:mm:ss", hence colons in the date part.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            String time = sdf.format(new Date());
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, time);
            // Rewrites the file in place; formats ExifInterface cannot write throw here and are
            // printed and ignored.
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 保存图片到指定路径并显示在多媒体中
     * @param context
     * @param photofile
     * @throws FileNotFoundException
     */
    public static void savePhotoToMedia(Context context, File photofile, String path) throws FileNotFoundException {

        // The display name is the last path segment, for example "12345.png".
        String name = path.substring(path.lastIndexOf("/") + 1);
        // Android 10 and later copy the bytes through MediaStore, while older versions register
        // the existing file path and trigger a media scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageWithAndroidQ(context, photofile, name);//直接保存照片文件到DCIM
        } else {
            //兼容android 10 以下
            ContentValues values = new ContentValues();
            // The DATA column points the new row at the file already written, so nothing is copied
            // on this path.
            values.put(MediaStore.Images.Media.DATA, photofile.getAbsolutePath());

            String fileName = photofile.getAbsolutePath();
            String fileFormat = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            if("jpg".equals(fileFormat)){
                fileFormat="jpeg";
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + fileFormat);
            //保存路径
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //通知多媒体数据库更新
            updatePhotoMedia(new File(getRealPathFromURI(uri,context)), context);
        }
    }

    /**
     * 通知多媒体更新
     */

    private static void updatePhotoMedia(File photofile, Context context) {
        // Broadcasts a media scanner request so the gallery indexes this file.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(photofile);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * 通过URI获得真实路径
     * @param contentUri
     * @param context
     * @return
     */

    private static String getRealPathFromURI(Uri contentUri, Context context) {
        // Reads the DATA column of the first row of the inserted entry to recover its filesystem
        // path.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String realPath = cursor.getString(column_index);
        cursor.close();
        return realPath;
    }




}
