/*
 * Downloads a URL to a local path on a background AsyncTask and works out a download's file name
 * from the server's Content-Disposition header or the URL path. Download results go to the
 * caller's Handler: success sends a message whose obj is the save path, and failure sends one with
 * what set to -1. Write-storage permission is checked on the current activity first. If it is
 * missing, it is requested, and the copy runs only in the grant callback, using the connection
 * already opened.
 */
package com.wellebex.share.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Objects;

public class DownFileUtil {

	public static void downloadFileFromServer(final String url, final String savepath, final Handler handler) {
		// 判断该文件是否存在
		File file = new File(savepath);
		// An existing file at savepath is reported as done at once with no request. Nothing checks
		// its contents.
		if(file.exists()){
			if (handler != null){
				Message msg = Message.obtain();
				msg.obj = savepath;
				handler.sendMessage(msg);
			}
			return;
		}

		AsyncTask<Objects[], Integer, Void> task = new AsyncTask<Objects[], Integer, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

			@Override
			protected Void doInBackground(Objects[]... arg0) {
				final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
				int writePermission = 0;
				// Runtime permission checks exist only above API 22. On older versions
				// writePermission stays 0, which equals PERMISSION_GRANTED, so the copy runs
				// directly.
				if(Build.VERSION.SDK_INT > 22){
					 writePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				// The connection is opened before the permission branch, so both the direct path
				// and the permission callback read from this same uc.
				final HttpURLConnection uc =  new URLWrapper(url).openConnection(null, 5000, null, null, null, true, null, null, null);
				if (writePermission == PackageManager.PERMISSION_GRANTED) {
				    try {
				        InputStream is = uc.getInputStream();
				        // The folder is everything before the last '/'. A savepath with no '/'
				        // makes substring throw, and mkdir creates only one level. Either failure
				        // lands in the catch and is reported as -1.
				        String v = savepath.substring(0, savepath.lastIndexOf('/'));
				        File destFolder = new File(v);
				        if (!destFolder.exists())
				            destFolder.mkdir();
				        File destFile = new File(savepath);
				        FileOutputStream fos = new FileOutputStream(
				                destFile);
				        BufferedInputStream bis = new BufferedInputStream(is);
				        int readCount = 0;
				        int totalReadCount = 0;
				        byte[] buff = new byte[64 * 1024];
				        // Copies in 64 KB chunks until read returns -1, counting the bytes in
				        // totalReadCount.
				        while ((readCount = bis.read(buff)) != -1) {
				            fos.write(buff, 0, readCount);
				            totalReadCount += readCount;
				        }
				        fos.close();
				        bis.close();
				        is.close();
				        // Both branches send the same message, so an empty body is still reported
				        // as success with the path.
				        if (totalReadCount != 0) {
				        	if (handler != null){
								Message msg = Message.obtain();
								msg.obj = savepath;
								handler.sendMessage(msg);
							}
				        }else {
							if (handler != null){
								Message msg = Message.obtain();
								msg.obj = savepath;
								handler.sendMessage(msg);
							}
						}
				    } catch (Exception e) {
						// The partial file is deleted so the existence check at the top won't
						// later treat it as finished. The failure message carries no obj.
						new File(savepath).delete();
						if (handler != null){
							Message msg = Message.obtain();
							msg.what = -1;//下载失败
							handler.sendMessage(msg);
						}
				    }
				} else {
					// Asks for both read and write storage. onSucessed repeats the copy above on
					// the same connection, and onFailed reports -1 without touching the file.
					PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
						@Override
						public void onSucessed(Bundle args) {
							try {
								InputStream is = uc.getInputStream();
								String v = savepath.substring(0, savepath.lastIndexOf('/'));
								File destFolder = new File(v);
								if (!destFolder.exists())
									destFolder.mkdir();
								File destFile = new File(savepath);
								FileOutputStream fos = new FileOutputStream(
										destFile);
								BufferedInputStream bis = new BufferedInputStream(is);
								int readCount = 0;
								int totalReadCount = 0;
								byte[] buff = new byte[64 * 1024];
								while ((readCount = bis.read(buff)) != -1) {
									fos.write(buff, 0, readCount);
									totalReadCount += readCount;
								}
								fos.close();
								bis.close();
								is.close();
								if (totalReadCount != 0) {
									if (handler != null){
										Message msg = Message.obtain();
										msg.obj = savepath;
										handler.sendMessage(msg);
									}
								}else {
									if (handler != null){
										Message msg = Message.obtain();
										msg.obj = savepath;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								new File(savepath).delete();
								if (handler != null){
									Message msg = Message.obtain();
									msg.what = -1;//下载失败
									handler.sendMessage(msg);
								}
							}
						}

						@Override
						public void onFailed(Bundle bundle) {
							if (handler != null){
								Message msg = Message.obtain();
								msg.what = -1;//下载失败
								handler.sendMessage(msg);
							}
						}
					});
				}
				return null;
			}
		};
		// The empty argument array is never read by doInBackground.
		task.execute(new Objects[0][]);
	}

	//获取远程下载文件的文件名
	public static String getReallyFileName(String url){
		String fileName = "";
		// A null or empty URL gives null. An exception after this point gives whatever fileName
		// held, initially "".
		if (url == null || url.length() < 1){
			return null;
		}else {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.connect();
				// Reading the response code forces the request, so getURL returns the final
				// address after any redirects.
				conn.getResponseCode();
				//获取转向地址
				URL netUrl = conn.getURL();
				String headerField = conn.getHeaderField("Content-Disposition");
				String n = headerField;
				if(!TextUtils.isEmpty(headerField)){
					n = URLDecoder.decode(headerField,"UTF-8");
					// Each part containing "filename" is parsed, and a later match overwrites an
					// earlier one. With filename*= the third '-separated piece is taken. Otherwise
					// the text after the last '=' is taken with its quotes stripped, e.g.
					// filename="report.pdf" gives report.pdf.
					String[] names = n.split(";");//[attachment, filename="梦幻总裁+2.3.5.7z"]
					for(int i=0,len=names.length;i<len;i++){
						if(names[i].contains("filename")){
							//filename="梦幻总裁+2.3.5.7z"
							if(names[i].contains("*=")){
								String[] nn = names[i].split("'");//filename*="UTF-8'zh_cn'梦幻总裁+2.3.5.7z
								n = nn[2];

							}else{
								n = names[i].substring(names[i].lastIndexOf("=")+1);//"梦幻总裁+2.3.5.7z"
								if(n.startsWith("\"")){
									n = n.substring(n.indexOf('"')+1,n.lastIndexOf('"'));//梦幻总裁+2.3.5.7z
								}
							}
						}
					}
					// fileName keeps the full name, e.g. report.pdf, while n keeps only the stem,
					// report. A header name without '.' leaves fileName empty, and the result
					// stays empty.
					if (n.contains(".")){
						fileName = n;
						n = n.substring(0,n.lastIndexOf("."));
					}
				}
				// With no usable header name, the final URL's path is used, e.g.
				// /files/report.pdf, which the trim below cuts to report.pdf.
				if(TextUtils.isEmpty(n) || n.length() < 1){
					n = netUrl.getPath();
					fileName = n;
				}
				Uri uri2 = Uri.parse(url);
				// Only when that path is empty too does the last segment of the original url's
				// path become the name.
				if (TextUtils.isEmpty(n)){
					fileName = uri2.getPath().toString().substring(uri2.getPath().toString().lastIndexOf("/") + 1, uri2.getPath().toString().length());
				}else {
					n = n.substring(n.lastIndexOf("/") + 1, n.length());
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
				}

				return fileName;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null){
					conn.disconnect();
				}
			}
			return fileName;
		}
	}

}
