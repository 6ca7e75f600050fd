package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 自定义相机：全屏预览，中间叠加背景框图(宽为屏宽的swRation倍，宽高比aspectRatio)，
 * 拍照后只保留框内的画面，以JPEG写入outpath并返回RESULT_OK
 */
public class CustomCameraActivity extends Activity implements SurfaceHolder.Callback {
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    // 拍照结果长边的像素上限
    private static final int MAX_PICTURE_SIZE = 3000;

    private double swRation = 0.8;
    private double aspectRatio = 1.0;
    private String bgPath;
    private String outPath;

    private SurfaceView surfaceView;
    private ImageView frameView;
    private TextView takeButton;
    private Camera camera;
    private int cameraOrientation;
    private boolean surfaceReady;
    private boolean taking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swRation = getIntent().getDoubleExtra("swRation", 0.8);
        aspectRatio = getIntent().getDoubleExtra("aspectRatio", 1.0);
        bgPath = getIntent().getStringExtra("bgPath");
        outPath = getIntent().getStringExtra("outpath");
        initView();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private void initView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 背景框
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int frameWidth = (int) (screenWidth * swRation);
        int frameHeight = (int) (frameWidth / aspectRatio);
        frameView = new ImageView(this);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(frameView, new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER));
        if (!TextUtils.isEmpty(bgPath)) {
            String path = bgPath.startsWith("LightResource") ? GmuUtils.getLightResourceFilePath(bgPath) : bgPath;
            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, path, frameView);
        }

        int margin = GmuUtils.dip2px(this, 32);
        TextView cancelButton = new TextView(this);
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        cancelParams.setMargins(margin, 0, 0, margin * 3 / 2);
        root.addView(cancelButton, cancelParams);

        // 拍照按钮：白色圆
        takeButton = new TextView(this);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        circle.setStroke(GmuUtils.dip2px(this, 4), Color.GRAY);
        takeButton.setBackground(circle);
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        int buttonSize = GmuUtils.dip2px(this, 70);
        FrameLayout.LayoutParams takeParams = new FrameLayout.LayoutParams(buttonSize, buttonSize,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        takeParams.bottomMargin = margin;
        root.addView(takeButton, takeParams);

        setContentView(root);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "未获取相机权限", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    /**
     * 打开后置摄像头并开始预览(需已授权且预览界面已创建)
     */
    private void openCamera() {
        if (camera != null || !surfaceReady
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, info);
            cameraOrientation = (info.orientation - getDisplayDegrees() + 360) % 360;
            camera.setDisplayOrientation(cameraOrientation);

            Camera.Parameters parameters = camera.getParameters();
            // 预览尺寸取宽高比最接近预览界面的，避免画面拉伸
            float viewRatio = Math.max(surfaceView.getWidth(), surfaceView.getHeight())
                    / (float) Math.max(1, Math.min(surfaceView.getWidth(), surfaceView.getHeight()));
            Camera.Size previewSize = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (previewSize == null || Math.abs(size.width / (float) size.height - viewRatio)
                        < Math.abs(previewSize.width / (float) previewSize.height - viewRatio)) {
                    previewSize = size;
                }
            }
            // 照片尺寸取宽高比与预览尺寸一致(最接近)的最大尺寸，保证背景框映射准确
            Camera.Size pictureSize = null;
            float previewRatio = previewSize != null ? previewSize.width / (float) previewSize.height : viewRatio;
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                float diff = Math.abs(size.width / (float) size.height - previewRatio);
                float bestDiff = pictureSize == null ? 0
                        : Math.abs(pictureSize.width / (float) pictureSize.height - previewRatio);
                if (pictureSize == null || diff < bestDiff
                        || (diff == bestDiff && size.width * size.height > pictureSize.width * pictureSize.height)) {
                    pictureSize = size;
                }
            }
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    private int getDisplayDegrees() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        taking = false;
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (savePicture(data)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(CustomCameraActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
                    taking = false;
                    cam.startPreview();
                }
            }
        });
    }

    /**
     * 按预览方向旋转照片，裁出背景框对应的区域后保存
     */
    private boolean savePicture(byte[] data) {
        if (TextUtils.isEmpty(outPath)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PICTURE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (picture == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(cameraOrientation);
        Bitmap rotated = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        if (rotated != picture) {
            picture.recycle();
        }

        // 预览铺满界面，按比例把背景框映射到照片上
        float scaleX = rotated.getWidth() / (float) surfaceView.getWidth();
        float scaleY = rotated.getHeight() / (float) surfaceView.getHeight();
        int left = Math.max(0, (int) ((frameView.getLeft() - surfaceView.getLeft()) * scaleX));
        int top = Math.max(0, (int) ((frameView.getTop() - surfaceView.getTop()) * scaleY));
        int width = Math.min(rotated.getWidth() - left, (int) (frameView.getWidth() * scaleX));
        int height = Math.min(rotated.getHeight() - top, (int) (frameView.getHeight() * scaleY));
        Bitmap result = width > 0 && height > 0 ? Bitmap.createBitmap(rotated, left, top, width, height) : rotated;

        FileOutputStream out = null;
        try {
            File file = new File(outPath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
            if (result != rotated) {
                rotated.recycle();
            }
            result.recycle();
        }
    }
}
