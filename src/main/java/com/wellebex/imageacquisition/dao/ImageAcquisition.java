/*
 * Lets a host activity get images from the camera, the system picker or a multi-select album
 * screen, optionally crop them, and report the result to LightJSAPI and an optional
 * AcquisitionInterface callback. showPickPhotoMenu or showPhotoMenu stores the activity. When that
 * activity is a PageBaseActivity, showPhotoMenu also routes its results into
 * handleOnActivityResult. Either method then shows an ActionSheet or starts the chosen source
 * directly. The filenames, camera Uri, current photo path and crop file are kept in fields between
 * starting an activity and handling its result, so each result is read against whatever the latest
 * launch left there. Multi-select results arrive through FirstAlbumInterfaceImpl, which reads the
 * shared Bimp.tempSelectBitmap list.
 */
package com.wellebex.imageacquisition.dao;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.ScreenUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.imageacquisition.JSAPI.LightJSAPI;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.AlbumNotifyHelper;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.activity.CustomCameraActivity;
import com.wellebex.imageacquisition.mutilimagechoose.activity.FirstLoadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImageAcquisition{
	/**
	 * Request codes passed to startActivityForResult and matched in handleOnActivityResult; within
	 * this class REQUEST_CODE_CROP is only matched there, never passed when launching.
	 */
	public static final int REQUEST_CODE_PHOTOS = 1; // 相册
	public static final int REQUEST_CODE_CAMERA = 2; // 拍照
	public static final int REQUEST_CODE_CROP = 3; // 裁剪

	/**
	 * Static, so it is shared by every instance; createImageFile(Context, boolean) sets it on API
	 * levels above 29 to the MediaStore row inserted for the crop output, and the crop-result
	 * branch uses it to find the real file.
	 */
	public static Uri android11Uri;

	private Activity mAct;
	private ActionSheet mActionSheet;

	/**
	 * Bounds for decoding, sampling and cropping, also handed to every LightJSAPI result call;
	 * decodeUriAsBitmap falls back to the screen size if either is zero or negative.
	 */
	private int mMaxWidth = 1080;
	private int mMaxHeight = 1920;
	/**
	 * Zero means no aspect ratio; setMaxSideLength only derives the height from these when both
	 * are positive, so setAspect must be called first for the ratio to take effect.
	 */
	private int mAspectX;
	private int mAspectY;
	private int maxCount=9;
	/**
	 * Cropping runs when either flag is true; both must be false for a photo to be returned
	 * uncropped.
	 */
	private boolean isCropPhoto=true;
	private boolean forceCropPhoto=false;
	/**
	 * Picks the ".jpg" names and the media-scanner broadcasts; LightJSAPI receives it inverted as
	 * !saveImage.
	 */
	private boolean saveImage = false;

	private AcquisitionInterface mAcquisitionInterface = null;

	/**
	 * Camera output name that getPhotoPath and createImageUri build on, so it must be assigned
	 * before createImageFile or openCamera run.
	 */
	private String filename = "";
	private String cropPhotoname = "";

	private ArrayList<String> sizeTypeList = null;

	private HashMap<String, Double> cameraRadioParam;
	private String cameraBgImage;
	private boolean isOpenCustomCamera;

	/**
	 * Evaluated once when the object is built; true from API level 29.
	 */
	private boolean isAndroidQ = Build.VERSION.SDK_INT >= 29;

    //拍照数据
	private Uri mCameraUri;
	private String cameraImageFilePath;

	/**
	 * Handles taps on the ActionSheet items: it first picks fresh names, then starts the camera,
	 * the single-image picker or the multi-select screen depending on the tapped item's id.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Example: with both crop flags false and saveImage true the names become
			// photo<ms>.jpg and cropphoto<ms>.fng; with cropping on and saveImage true they become
			// photo<ms>.fng and cropphoto<ms>.jpg. Each name reads the clock separately, so the
			// two timestamps can differ.
			if (!isCropPhoto && !forceCropPhoto) {
				if(saveImage){
					filename = "photo" + System.currentTimeMillis() + ".jpg";
				}else{
					filename = "photo" + System.currentTimeMillis() + ".fng";
				}
				cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
			}else {
				filename = "photo" + System.currentTimeMillis() + ".fng";
				if(saveImage){
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".jpg";
				}else{
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				}
			}
			if (v.getId() == R.id.hlig_qii_btn_camera) {
				// Must run before handleCameraEvent so the API 29+ names are the ones used to
				// create the output file or MediaStore row.
				imageNameForAndroidQ();
				handleCameraEvent();
			} else if (v.getId() == R.id.hlig_qii_btn_photos) {
				cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				handlePhotoEvent();
			}else if(v.getId() == R.id.hlig_qii_btn_photos_mutil){
				if (mActionSheet != null) {
					mActionSheet.dismiss();
				}
				if(mAct !=null) {
					// The album listener is created and registered once per instance; later
					// launches reuse it.
					if(firstAlbumInterfaceImpl == null){
						firstAlbumInterfaceImpl = new FirstAlbumInterfaceImpl();
						FirstLoadActivity.setListener(firstAlbumInterfaceImpl);
					}
					// The extras carry the current limit, aspect, crop flags and size types, so
					// setters called after launch do not reach the screen already started.
					Intent intent = new Intent(mAct, FirstLoadActivity.class);
					intent.putExtra("maxCount", maxCount);
					intent.putExtra("mAspectX", mAspectX);
				    intent.putExtra("mAspectY", mAspectY);
					intent.putExtra("isCropPhoto", isCropPhoto);
					intent.putExtra("forceCropPhoto",forceCropPhoto);
					intent.putStringArrayListExtra("sizeTypeList",sizeTypeList);
					mAct.startActivity(intent);
				}
			}
		}
	};

	private File imageCropFile = null;
	private String mCurrentPhotoPath;

	/**
	 * The callback may be null; every use of it below is null-checked.
	 */
	public ImageAcquisition(AcquisitionInterface acquisitionInterface) {
		super();
		mAcquisitionInterface = acquisitionInterface;
	}

	public List<String> getSizeTypeList() {
		return sizeTypeList;
	}

	public void setSizeTypeList(ArrayList<String> sizeTypeList) {
		this.sizeTypeList = sizeTypeList;
	}

	/**
	 * The map must hold both "swRation" and "aspectRatio" when the custom camera is enabled, since
	 * handleCameraEvent unboxes both values.
	 */
	public void setCameraParam(boolean isOpenCustomCamera,HashMap<String, Double> cameraRadioParam, String cameraBgImage) {
		this.isOpenCustomCamera = isOpenCustomCamera;
		this.cameraRadioParam = cameraRadioParam;
		this.cameraBgImage = cameraBgImage;
	}
	public void setForceCropPhoto(boolean isCrop) {
		forceCropPhoto=isCrop;
	}
	/**
	 * Integer arithmetic: with aspect 3:4 and side 900 the height is 900 * 4 / 3 = 1200; without
	 * an aspect both sides become 900.
	 */
	public void setMaxSideLength(int sideLength) {
		mMaxWidth = sideLength;
		if (mAspectX > 0 && mAspectY > 0) {
			mMaxHeight = mMaxWidth * mAspectY / mAspectX;
		} else {
			mMaxHeight = mMaxWidth;
		}
	}

	public void setCropPhote(boolean isCrop) {
		isCropPhoto=isCrop;
	}

	public void setMaxCount(int count) {
		maxCount=count;
	}

	/**
	 * Does not recompute mMaxHeight; call setMaxSideLength afterwards for the height to follow the
	 * new ratio.
	 */
	public void setAspect(int x, int y) {
		mAspectX = x;
		mAspectY = y;
	}

	public void setSaveImage(Boolean isSave){
		saveImage = isSave;
	}

	/**
	 * Routes on the type list: "album" alone opens the multi-select screen directly, without an
	 * ActionSheet or a result listener; "camera" alone goes straight to the camera; both show a
	 * sheet offering the camera and multi-select. A null list, or one with neither entry, does
	 * nothing.
	 */
	public void showPickPhotoMenu(Activity act, ArrayList<String> types) {
		if (types != null) {
			if(types.contains("album") && !types.contains("camera")){
				mAct = act;
				if(mAct !=null) {
					if(firstAlbumInterfaceImpl == null){
						firstAlbumInterfaceImpl = new FirstAlbumInterfaceImpl();
						FirstLoadActivity.setListener(firstAlbumInterfaceImpl);
					}

					Intent intent = new Intent(mAct, FirstLoadActivity.class);
					intent.putExtra("maxCount", maxCount);
					intent.putExtra("mAspectX", mAspectX);
					intent.putExtra("mAspectY", mAspectY);
					intent.putExtra("isCropPhoto", isCropPhoto);
					intent.putExtra("forceCropPhoto",forceCropPhoto);
					intent.putStringArrayListExtra("sizeTypeList",sizeTypeList);
					mAct.startActivity(intent);
				}
			}else if(types.contains("camera") && !types.contains("album")){
				showPhotoMenu(act,"camera");
			}else if(types.contains("camera") && types.contains("album")){
				showPhotoMenu(act,"camera_mutil-album");
			}
		}
	}

	/**
	 * Forwards the selection held in Bimp.tempSelectBitmap to LightJSAPI, using the max bounds
	 * current at callback time rather than at launch.
	 */
	class FirstAlbumInterfaceImpl implements FirstLoadActivity.AlbumInterface{

		@Override
		public void onReceivedSelectedPhotos() {
			LightJSAPI.sendMultiSelectedPhotosResult(Bimp.tempSelectBitmap, mMaxWidth, mMaxHeight);
		}

		@Override
		public void onReceivedPickPhotos(boolean isOri) {
			LightJSAPI.sendPickPhotoResult(Bimp.tempSelectBitmap, mMaxWidth, mMaxHeight, isOri);
		}
	}

	private FirstAlbumInterfaceImpl firstAlbumInterfaceImpl = null;

	/**
	 * The result listener is re-registered on every call, but the rest only runs while
	 * mActionSheet is null. mActionSheet is assigned only here, so only the first call on an
	 * instance shows a sheet or starts a source.
	 */
	public void showPhotoMenu(Activity act, String sourceType) {
		mAct = act;
		if (mAct instanceof PageBaseActivity) {
			((PageBaseActivity) mAct).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					handleOnActivityResult(requestCode, resultCode, data);
				}
			});
		}
		if (mActionSheet == null) {

			// 删除残留的临时图片
			File tempImage = new File(Environment.getExternalStorageDirectory() + "/temp.fpg");
			tempImage.delete();
			File fileImage = new File(getPhotoPath());
			fileImage.delete();
			// getPhotoCropPath stays null until cropPhoto has set imageCropFile.
			if (getPhotoCropPath() != null) {
				File fileCropImage = new File(getPhotoCropPath());
				fileCropImage.delete();
			}

			mActionSheet = new ActionSheet(act);
			// Case-insensitive source types: "camera_mutil-album" shows camera plus multi-select,
			// "camera" opens the camera directly, "album" opens the system picker, "mutil-album"
			// opens the multi-select screen, and anything else shows camera plus the single
			// picker.
			if("camera_mutil-album".equalsIgnoreCase(sourceType)){
				mActionSheet.addActionItem(new ActionSheet.ActionItem("拍照", R.id.hlig_qii_btn_camera, mOnClickListener));
				mActionSheet.addActionItem(new ActionSheet.ActionItem("从手机相册选择", R.id.hlig_qii_btn_photos_mutil, mOnClickListener));
				mActionSheet.show();
			}else if ("camera".equalsIgnoreCase(sourceType)) {

				if (!isCropPhoto && !forceCropPhoto) {
					if(saveImage){
						filename = "photo" + System.currentTimeMillis() + ".jpg";
						cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
					}else{
						filename = "photo" + System.currentTimeMillis() + ".fng";
						cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
					}
				}else {
					filename = "photo" + System.currentTimeMillis() + ".fng";
					if(saveImage){
						cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".jpg";
					}else{
						cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
					}
				}

				imageNameForAndroidQ();

				handleCameraEvent();
			} else if ("album".equalsIgnoreCase(sourceType)) {
				cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				handlePhotoEvent();
			} else if ("mutil-album".equalsIgnoreCase(sourceType)) {
				if(mAct !=null) {
					if(firstAlbumInterfaceImpl == null){
						firstAlbumInterfaceImpl = new FirstAlbumInterfaceImpl();
						FirstLoadActivity.setListener(firstAlbumInterfaceImpl);
					}
					Intent intent = new Intent(mAct, FirstLoadActivity.class);
					intent.putExtra("maxCount", maxCount);
					intent.putExtra("mAspectX", mAspectX);
					intent.putExtra("mAspectY", mAspectY);
					intent.putExtra("isCropPhoto", isCropPhoto);
					intent.putExtra("forceCropPhoto",forceCropPhoto);
					intent.putStringArrayListExtra("sizeTypeList",sizeTypeList);
					mAct.startActivity(intent);
				}
			} else {
				mActionSheet.addActionItem(new ActionSheet.ActionItem("拍照", R.id.hlig_qii_btn_camera, mOnClickListener));
				mActionSheet.addActionItem(new ActionSheet.ActionItem("从手机相册选择", R.id.hlig_qii_btn_photos, mOnClickListener));
				mActionSheet.show();
			}

		}
	}

	/**
	 * Only acts from API 29: there the photo name always ends in ".jpg", and the crop name ends in
	 * ".jpg" only when a crop flag and saveImage are both set.
	 */
	private void imageNameForAndroidQ(){
		if(isAndroidQ) {
			if (!isCropPhoto && !forceCropPhoto) {
				if (saveImage) {
					filename = "photo" + System.currentTimeMillis() + ".jpg";
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				} else {
					filename = "photo" + System.currentTimeMillis() + ".jpg";
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				}
			} else {
				filename = "photo" + System.currentTimeMillis() + ".jpg";
				if (saveImage) {
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".jpg";
				} else {
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				}
			}
		}
	}

	/**
	 * Inserts a MediaStore image row whose DATA points at the public Pictures directory plus
	 * filename; openCamera passes the returned Uri as the camera output, and it may be null if the
	 * insert fails.
	 */
	private Uri createImageUri(Context context) {
		File cameraOriginPhoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + filename);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME,filename);
		values.put(MediaStore.Images.Media.MIME_TYPE,"image/*");
		values.put(MediaStore.Images.Media.DATA,cameraOriginPhoto.getAbsolutePath());
		Uri insert = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return insert;
	}

	private File createImageFile() throws IOException {
		String filePath = getPhotoPath();
		if (filePath.indexOf("file://") > -1) {
			filePath = filePath.substring(filePath.indexOf("file://") + 7);
		}

		File imageFile = null;
		imageFile = new File(filePath);
		imageFile.createNewFile();
		mCurrentPhotoPath = filePath;
		return imageFile;
	}

	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				 new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				 new String[] { filePath },  null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
			} else {
				return null;
			}
		}
	}

	/**
	 * 处理拍照，并调用照相机。
	 */
	private void handleCameraEvent() {
		// Dismissed first so the sheet closes even when the storage check below stops the launch.
		mActionSheet.dismiss();

		// isSdCardMounted returns true when external storage is not mounted, so this returns
		// without starting anything.
		if (isSdCardMounted()) {
			return;
		}
		
		// The custom camera path skips the CAMERA permission check below; only IOException is
		// caught, so a missing ratio key or a null map is not handled here.
		if (isOpenCustomCamera) {
			Intent intent = new Intent(mAct, CustomCameraActivity.class);
			try {
				intent.putExtra("swRation", cameraRadioParam.get("swRation").doubleValue());
				intent.putExtra("aspectRatio", cameraRadioParam.get("aspectRatio").doubleValue());
				intent.putExtra("bgPath", cameraBgImage);
				intent.putExtra("outpath", createImageFile().getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			mAct.startActivityForResult(intent, REQUEST_CODE_CAMERA);
			return ;
		}

		// Runtime permission only matters from API 23; the helper opens the camera on grant and
		// reports a denial message to the JS side otherwise.
		if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(mAct, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)){
			//没有相机权限
			String[] permissions = new String[]{Manifest.permission.CAMERA};
			PermissionsHelper.checkPermission(mAct, permissions, new PermissionCallBack() {
			@Override
			public void onSucessed(Bundle bundle) {
				openCamera();
			}

			@Override
			public void onFailed(Bundle bundle) {
				LightJSAPI.sendPermissionDenied("未获取相机权限");
			}
		});
		} else {
			openCamera();
		}
	}

	private void openCamera(){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if(isAndroidQ){//安卓10及以上通过媒体库创建uri
			mCameraUri = createImageUri(mAct);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
		}else if (Build.VERSION.SDK_INT > 23) {
			// 7.0适配 以前方法拿不到
			File imageFile = null;
			try {
				imageFile = createImageFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (imageFile != null) {
				Uri contentUri = FileProvider.getUriForFile(mAct, mAct.getPackageName()
						+ ".imagegmu.provider", imageFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			}
		} else {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(getPhotoPath()));
		}
		mAct.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 处理本地图片，并调用本地图片浏览器。
	 */
	private void handlePhotoEvent() {
		mActionSheet.dismiss();

		Intent pickIntent = null;
		if (Build.VERSION.SDK_INT >= 30) {
			pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT, null);
		}else{
			pickIntent = new Intent(Intent.ACTION_PICK, null);
		}
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mAct.startActivityForResult(pickIntent, REQUEST_CODE_PHOTOS);
	}

	/**
	 * 处理拍照和本地图片浏览返回后的图片。
	 */
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of -1 is Activity.RESULT_OK; cancelled or failed results fall through and
		// nothing is reported.
		if (requestCode == REQUEST_CODE_PHOTOS) {

			if (resultCode == -1) {
				String type = null;
				InputStream inputStream = null;
				byte[] b = null;
				try {
					inputStream = mAct.getContentResolver().openInputStream(data.getData());
					// Reads three header bytes, giving six hex characters. contains matches when
					// they equal the first or last six characters of the constant; for bytes 0x47,
					// 0x49, 0x46 the string is "474946", which matches. Any read error leaves type
					// null, and the image is treated as a still picture.
					byte[] b1 = new byte[3];
					inputStream.read(b1, 0, b1.length);
					String fileCode = bytesToHexString(b1);
					if (fileCode != null && "47494638".contains(fileCode)) {
						type = "gif";
					} else {
						type = null;
					}
				} catch (Exception e) {
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}

				// The first stream was consumed and closed, so it is reopened to read the whole
				// image from the start; GIFs are sent Base64-encoded with their byte length and
				// are never scaled or cropped.
				if ("gif".equals(type)) {
					if (inputStream != null) {
						try {
							inputStream = mAct.getContentResolver().openInputStream(data.getData());
							b = GmuUtils.readStreamByte(inputStream);
							String gifData = new String(Base64.encode(b, 0));
							LightJSAPI.sendBitmapResult(b.length + "", gifData);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {

					// Uncropped picks are decoded within the max bounds; if decoding fails, the
					// Uri path is reported instead and the callback gets null.
					if (!isCropPhoto && !forceCropPhoto) {
						Bitmap bitMap = decodeUriAsBitmap(data.getData());
						if (bitMap != null) {
							LightJSAPI.sendBitmapResult(bitMap, mMaxWidth, mMaxHeight, false);
							if (mAcquisitionInterface != null) {
								mAcquisitionInterface.sendImageAcquisitionBitmapResult(bitMap);
							}
						} else {
							LightJSAPI.sendFileResult(data.getData().getPath(), false);
							if (mAcquisitionInterface != null) {
								mAcquisitionInterface.sendImageAcquisitionBitmapResult(null);
							}
						}
					} else {
						Uri imageUri = data.getData();
						cropPhoto(mAct, imageUri);
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {

			if (resultCode == -1) {
				Bitmap camerabitMap = null;
				Uri imageUri = null;
				String  imagePath="";
				// The photo is located the way openCamera stored it: through mCameraUri and its
				// MediaStore DATA path on API 29+ without the custom camera, through
				// mCurrentPhotoPath above API 23, and otherwise through getPhotoPath and filename.
				if(isAndroidQ && !isOpenCustomCamera){
					imageUri = mCameraUri;
					imagePath = getPathFromImgUri(mAct,imageUri);
				}else if (Build.VERSION.SDK_INT > 23) {
					// 7.0适配 且和以前方法适配
					imageUri = getImageContentUri(mAct, new File(mCurrentPhotoPath));
					imagePath = mCurrentPhotoPath;

				} else {
					imageUri = Uri.parse(getPhotoPath());
					imagePath = Environment.getExternalStorageDirectory() + "/" + filename;
				}

				int degree = getBitmapDegree(imagePath);
				cameraImageFilePath = imagePath.startsWith("file://") ? imagePath.substring(7) : imagePath;

				if (imageUri != null) {
					if (!isCropPhoto && !forceCropPhoto) {
						if (saveImage) {
								// Asks the media scanner to index the saved photo so it shows in
								// the gallery.
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								File f =new File(cameraImageFilePath);
								Uri contentUri = Uri.fromFile(f);
								intent.setData(contentUri);
								mAct.sendBroadcast(intent);
						}

						camerabitMap = decodeUriAsBitmap(imageUri);
						if (camerabitMap != null) {
							// When EXIF reports a rotation, the image is decoded again with
							// sampling and rotated; this result replaces the first decode.
							if (degree != 0) {
								Bitmap compressPhoto = getCompressPhoto(imageUri);
								camerabitMap = rotateBitmapByDegree(compressPhoto, degree);
							}

							// A sheet containing the multi-select item selects a different
							// sendBitmapResult overload in the no-size-type case.
							boolean isApplyMultiImage = false;
							if(mActionSheet!=null && mActionSheet.getItems()!=null){
								for(ActionSheet.ActionItem item : mActionSheet.getItems()){
									if(R.id.hlig_qii_btn_photos_mutil == item.getId()){
										isApplyMultiImage = true;
										break;
									}
								}
							}

							if(isApplyMultiImage){
								if(sizeTypeList!=null){
									LightJSAPI.sendCameraPhotoResult(camerabitMap, mMaxWidth, mMaxHeight, cameraImageFilePath,
											!saveImage);
								}else{
									LightJSAPI.sendBitmapResult(camerabitMap, mMaxWidth, mMaxHeight, true,!saveImage);
								}
							}else{
								if(sizeTypeList!=null){
									LightJSAPI.sendCameraPhotoResult(camerabitMap, mMaxWidth, mMaxHeight, cameraImageFilePath,
											!saveImage);
								}else{
									LightJSAPI.sendBitmapResult(camerabitMap, mMaxWidth, mMaxHeight,!saveImage);
								}
							}

							if (mAcquisitionInterface != null) {
								mAcquisitionInterface.sendImageAcquisitionBitmapResult(camerabitMap);
							}
						} else {
							if(sizeTypeList!=null){
								LightJSAPI.sendPickerFileResult(imagePath, !saveImage);
							}else{
								LightJSAPI.sendFileResult(imagePath, !saveImage);
							}

							if (mAcquisitionInterface != null) {
								mAcquisitionInterface.sendImageAcquisitionBitmapResult(null);
							}
						}
					} else {
						// Before cropping, a rotated photo is rewritten upright over its own path
						// so the cropper sees the corrected image; savePhotoToSD recycles the
						// rotated bitmap.
						if (imageUri != null && degree != 0) {
							Bitmap compressPhoto = getCompressPhoto(imageUri);
							Bitmap rotateBitmap = rotateBitmapByDegree(compressPhoto, degree);
							savePhotoToSD(imagePath, rotateBitmap, mAct);
						}
						cropPhoto(mAct, imageUri);
					}
				}
			}

		} else if (requestCode == REQUEST_CODE_CROP) {
			if (resultCode == -1) {
				// Requires returned data and an imageCropFile set by cropPhoto; otherwise nothing
				// is reported.
				if (data != null) {
					if(imageCropFile!=null && imageCropFile.getAbsolutePath()!=null){
						// Above API 29 the crop file is resolved through the MediaStore row stored
						// in android11Uri.
						if (Build.VERSION.SDK_INT > 29 && android11Uri!=null){
							imageCropFile = getCropFile(mAct, android11Uri);
						}
						if(imageCropFile!=null){
							// 获取旋转角度
							int degree = getBitmapDegree(getPhotoCropPath());
							if(sizeTypeList!=null){
								// With size types set, the original camera file is removed once
								// the crop exists.
								GmuUtils.deleteFile(cameraImageFilePath);
							}
							if(saveImage){
								// 最后通知系统相册刷新一下
								mAct.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(getPhotoCropPath())));
                                //兼容Androidq
								AlbumNotifyHelper.insert2Album(mAct, imageCropFile , imageCropFile.getName());
							}
							Bitmap cropbitMap = decodeUriAsBitmap(Uri.parse(getPhotoCropPath()));
							if (cropbitMap != null) {
								if (degree != 0) {
									cropbitMap = rotateBitmapByDegree(cropbitMap, degree);
								}

								boolean isApplyMultiImage = false;
								if(mActionSheet!=null && mActionSheet.getItems()!=null){
									for(ActionSheet.ActionItem item : mActionSheet.getItems()){
										if(R.id.hlig_qii_btn_photos_mutil == item.getId()){
											isApplyMultiImage = true;
											break;
										}
									}
								}

								if(isApplyMultiImage){
									if(sizeTypeList!=null){
										LightJSAPI.sendCameraPhotoResult(cropbitMap, mMaxWidth, mMaxHeight, imageCropFile.getAbsolutePath(),
												!saveImage);
									}else{
										LightJSAPI.sendBitmapResult(cropbitMap, mMaxWidth, mMaxHeight,!saveImage);
									}
								}else{
									if(sizeTypeList!=null){
										LightJSAPI.sendCameraPhotoResult(cropbitMap, mMaxWidth, mMaxHeight, imageCropFile.getAbsolutePath(),
												!saveImage);
									}else{
										LightJSAPI.sendBitmapResult(cropbitMap, mMaxWidth, mMaxHeight,!saveImage);
									}
								}

								if (mAcquisitionInterface != null) {
									mAcquisitionInterface.sendImageAcquisitionBitmapResult(cropbitMap);
								}
							}else{
								// When the crop cannot be decoded, a fixed path under external
								// storage is reported instead and the callback gets null.
								if(sizeTypeList!=null){
									LightJSAPI.sendPickerFileResult(Environment.getExternalStorageDirectory() + "/photo_crop.jpg", false);
								}else{
									LightJSAPI.sendFileResult(Environment.getExternalStorageDirectory() + "/photo_crop.jpg", false);
								}

								if (mAcquisitionInterface != null) {
									mAcquisitionInterface.sendImageAcquisitionBitmapResult(null);
								}
							}
						}else{
							if(sizeTypeList!=null){
								LightJSAPI.sendPickerFileResult(Environment.getExternalStorageDirectory() + "/photo_crop.jpg", false);
							}else{
								LightJSAPI.sendFileResult(Environment.getExternalStorageDirectory() + "/photo_crop.jpg", false);
							}

							if (mAcquisitionInterface != null) {
								mAcquisitionInterface.sendImageAcquisitionBitmapResult(null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 and recycles it in every case, so callers must not
	 * use it afterwards; returns the path, or null if writing fails.
	 */
	public static String savePhotoToSD(String filepath, Bitmap bitMap, Context mContext) {
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(filepath);
			bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			return filepath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
				if (bitMap != null)
					bitMap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Two passes: a bounds-only decode reads the size without pixels, then a sampled decode.
	 * Example: a 4000x3000 image with a 1080-wide limit is wider than tall, so be = (int)(4000 /
	 * 1080) = 3, giving about 1333x1000. A square image is never sampled because neither branch
	 * applies.
	 */
	public Bitmap getCompressPhoto(Uri imageUri) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = mAct.getContentResolver().openInputStream(imageUri);
			// 去获得图片的宽和高,获取图片数据，但获取的是数据边界,是不占用内存空间的。
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			in = null;
			// 原始图片的宽
			int origianlW = options.outWidth;
			// 原始图片的高
			int origianlH = options.outHeight;

			// A size of -1 means the bounds decode could not read the image; null is returned.
			if (origianlW == -1 || origianlH == -1) {
				return null;
			}

			float hh = Math.min(ScreenUtils.getScreenHeight(mAct), mMaxHeight);
			float ww = Math.min(ScreenUtils.getScreenWidth(mAct), mMaxWidth);

			int be = 1;
			if (origianlW > origianlH && origianlW > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (origianlW / ww);
			} else if (origianlW < origianlH && origianlH > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) (origianlH / hh);
			}
			if (be <= 0)
				be = 1;
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inSampleSize = be;
			in = mAct.getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return bitmap;
	}

	// 获取旋转角度
	public static int getBitmapDegree(String imagePath) {
		int degree = 0;
		try {
			String imagePath1 = imagePath;
			if (imagePath1.startsWith("file://")) {
				imagePath1 = imagePath1.substring(7);
			}
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(imagePath1);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Rotates into a new bitmap and recycles the input when a new one was made, so callers must
	 * use only the returned bitmap; if memory runs out, the unrotated input is returned unchanged.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Uses the screen size when either max bound is zero or negative, then leaves scaling to
	 * ImageTool.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		int maxWidth = mMaxWidth;
		int maxHeight = mMaxHeight;
		if (maxWidth <= 0 || maxHeight <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
			maxWidth = dm.widthPixels;
			maxHeight = dm.heightPixels;
		}
		return ImageTool.decodeUriAsBitmap(mAct, uri, maxWidth, maxHeight);
	}

	/**
	 * Returns true when external storage is not mounted.
	 */
	private boolean isSdCardMounted() {
		// 无效的SD卡
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public String getPhotoPath() {
		return "file://" + Environment.getExternalStorageDirectory() + "/" + filename;
	}

	public String getPhotoCropPath() {
		if(imageCropFile!=null){
			return "file://" + imageCropFile.getAbsolutePath();
		}else {
			return null;
		}
	}

	//兼容Androidq
	private static File getAppRootDirPath(Context context) {
		File rootFile = context.getExternalFilesDir(null).getAbsoluteFile();
		return rootFile;
	}

	//兼容Androidq
	public static File getCropFile(Context context, Uri uri) {
		// Returns the file named in the row's DATA column, or null when the query returns no row.
		File file = null;
		String[] filePathColumn = {MediaStore.MediaColumns.DATA};
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(uri,filePathColumn,null,null,null);
		if(cursor.moveToFirst()){
			String path = cursor.getString(cursor.getColumnIndexOrThrow(filePathColumn[0]));
			cursor.close();
			file = new File(path);
		}
		return file;
	}

	//兼容Androidq
	public static File createImageFile(Context context, boolean isCrop) {

		try{
			// The name changes once per second, so two calls within one second produce the same
			// name; createNewFile then keeps the existing file.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
			String imageFileName;
			if (isCrop) {
				imageFileName = "IMG_" + timeStamp + "_CROP.jpg";
			} else {
				imageFileName = "IMG_" + timeStamp + ".jpg";
			}
			// The app-specific "capture" directory is created on every call, but it is used only
			// at API level 29 and below.
			File rootFile = new File(getAppRootDirPath(context) + File.separator + "capture");
			File tempFile = null;
			if(!rootFile.exists())
				rootFile.mkdirs();

			// Above API 29 the file goes to the public Pictures directory, and its MediaStore row
			// Uri is stored in the static android11Uri for the crop-result branch. Any exception
			// makes the method return null.
			if(Build.VERSION.SDK_INT > 29){
				tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + imageFileName);
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, tempFile.getAbsolutePath());
				values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
				values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
				android11Uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

			}else{
				tempFile = new File(rootFile.getAbsolutePath() + File.separator + imageFileName);
			}

			tempFile.createNewFile();

			return tempFile;

		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the new crop target in imageCropFile, which getPhotoCropPath and the crop-result
	 * branch read; a null context leaves the previous target in place.
	 */
	private void cropPhoto(Context context2, Uri imageUri) {
		if(context2 != null){
			imageCropFile = createImageFile(context2, true);
			ImageUtils.cropPhoto(context2, imageUri, imageCropFile,mAspectX, mAspectY, mMaxWidth, mMaxHeight);
		}
	}

	public String getCurrentPhotoPath() {
		return mCurrentPhotoPath;
	}

	/**
	 * Masking with 0xFF keeps negative bytes positive, and single digits are zero-padded: {0x0A,
	 * 0xFF} gives "0AFF". A null or empty array returns null.
	 */
	public static String bytesToHexString(byte[] b) {
		StringBuilder stringBuilder = new StringBuilder();
		if (b == null || b.length <= 0) {
			return null;
		}
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;
			String hv = Integer.toHexString(v).toUpperCase();
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * 通过媒体库查询uri对应的文件路径，查询不到时返回null。
	 */
	public static String getPathFromImgUri(Context context,Uri uri) {

		// Any query failure is logged and yields null, the same as an empty result.
		String imageFilePath = null;

		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor !=null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(proj[0]);
				imageFilePath = cursor.getString(column_index);
			}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}

		return imageFilePath;
	}

	/**
	 * Receives the final bitmap, or null when only a file path could be reported.
	 */
	public interface AcquisitionInterface {
		void sendImageAcquisitionBitmapResult(Bitmap bitmap);
	}
}
