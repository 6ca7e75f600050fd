package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.dao.ImageAcquisition;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.LocalImageHelper;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyToast;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.ViewPagerFixed;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageSource;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片大图预览页：左右翻看、选择/取消选择、原图开关、单张编辑(裁剪)、完成选择
 * 返回时带originalChecked，单张编辑后带cropImagePath
 */
public class PreviewActivity extends Activity {
    private List<ImageBean> imageList = new ArrayList<>();
    private int maxSelectCount = 9;
    private ArrayList<String> sizeTypeList;
    private int mAspectX;
    private int mAspectY;
    private boolean isCropPhoto;

    private ViewPagerFixed viewPager;
    private TextView indexTv;
    private TextView checkTv;
    private CheckBox originCheckBox;
    private TextView confirmTv;
    private int currentIndex;
    private File imageCropFile;
    private String cropImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean onlyPreviewGroup = intent.getBooleanExtra("onlyPreviewGroup", false);
        String folderName = intent.getStringExtra("selectFolderName");
        currentIndex = intent.getIntExtra("currentItemIndex", 0);
        maxSelectCount = intent.getIntExtra("maxSelectCount", 9);
        sizeTypeList = intent.getStringArrayListExtra("sizeTypeList");
        mAspectX = intent.getIntExtra("mAspectX", 0);
        mAspectY = intent.getIntExtra("mAspectY", 0);
        isCropPhoto = intent.getBooleanExtra("isCropPhoto", false);

        // 只预览已选图片，或预览当前相册的全部图片
        if (onlyPreviewGroup) {
            imageList.addAll(Bimp.tempSelectBitmap);
        } else {
            imageList.addAll(LocalImageHelper.getInstance().getFolder(folderName));
        }
        if (currentIndex >= imageList.size()) {
            currentIndex = 0;
        }

        CacheActivity.addActivity(this);
        initView(intent.getBooleanExtra("originalChecked", false));
        refresh();
    }

    private void initView(boolean originalChecked) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        viewPager = new ViewPagerFixed(this);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.hlig_ui_10_dip));
        viewPager.setAdapter(new PreviewPagerAdapter());
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                refresh();
            }
        });
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 顶部：返回、序号、选择
        LinearLayout header = createBar();
        TextView backTv = createText("返回");
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header.addView(backTv);
        indexTv = createText("");
        indexTv.setGravity(Gravity.CENTER);
        header.addView(indexTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        checkTv = createText("");
        checkTv.setGravity(Gravity.CENTER);
        int checkSize = GmuUtils.dip2px(this, 24);
        header.addView(checkTv, new LinearLayout.LayoutParams(checkSize, checkSize));
        checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelect();
            }
        });
        root.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                GmuUtils.dip2px(this, 48), Gravity.TOP));

        // 底部：编辑、原图、完成
        LinearLayout bottom = createBar();
        TextView editTv = createText("编辑");
        editTv.setVisibility(isCropPhoto && maxSelectCount == 1 ? View.VISIBLE : View.GONE);
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropCurrent();
            }
        });
        bottom.addView(editTv);
        originCheckBox = new CheckBox(this);
        originCheckBox.setText("原图");
        originCheckBox.setTextColor(Color.WHITE);
        originCheckBox.setChecked(originalChecked);
        originCheckBox.setVisibility(sizeTypeList != null && sizeTypeList.contains("original")
                && sizeTypeList.contains("compressed") ? View.VISIBLE : View.INVISIBLE);
        LinearLayout.LayoutParams originParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        originParams.gravity = Gravity.CENTER;
        bottom.addView(originCheckBox, originParams);
        confirmTv = createText("完成");
        GradientDrawable confirmBg = new GradientDrawable();
        confirmBg.setColor(0xFF4686F2);
        confirmBg.setCornerRadius(GmuUtils.dip2px(this, 2));
        confirmTv.setBackground(confirmBg);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        bottom.addView(confirmTv);
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                GmuUtils.dip2px(this, 48), Gravity.BOTTOM));

        setContentView(root);
    }

    private LinearLayout createBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        int padding = GmuUtils.dip2px(this, 12);
        bar.setPadding(padding, 0, padding, 0);
        return bar;
    }

    private TextView createText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = GmuUtils.dip2px(this, 6);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * 刷新序号、当前图片的选择状态和完成按钮
     */
    private void refresh() {
        indexTv.setText(imageList.isEmpty() ? "" : (currentIndex + 1) + "/" + imageList.size());
        int selectIndex = imageList.isEmpty() ? -1 : Bimp.tempSelectBitmap.indexOf(imageList.get(currentIndex));
        checkTv.setBackgroundResource(selectIndex >= 0 ? R.drawable.hlig_shape_circle_4686f2 : R.drawable.hlig_shape_ring_ffffff);
        checkTv.setText(selectIndex >= 0 ? String.valueOf(selectIndex + 1) : "");
        int count = Bimp.tempSelectBitmap.size();
        confirmTv.setText(count == 0 ? "完成" : "完成(" + count + "/" + maxSelectCount + ")");
    }

    private void toggleSelect() {
        if (imageList.isEmpty()) {
            return;
        }
        ImageBean bean = imageList.get(currentIndex);
        if (Bimp.tempSelectBitmap.contains(bean)) {
            Bimp.remove(bean);
        } else if (Bimp.tempSelectBitmap.size() >= maxSelectCount) {
            MyToast.showTextToast(this, "超出可选图片张数,最多" + maxSelectCount + "张图片");
        } else {
            Bimp.add(bean);
        }
        refresh();
    }

    /**
     * 完成：未选任何图片时选中当前图片，然后关闭选图页面并返回结果
     */
    private void confirm() {
        if (Bimp.tempSelectBitmap.isEmpty() && !imageList.isEmpty()) {
            Bimp.add(imageList.get(currentIndex));
        }
        if (Bimp.tempSelectBitmap.isEmpty()) {
            return;
        }
        setResult(RESULT_OK, buildResult());
        CacheActivity.finishActivity();
        FirstLoadActivity.AlbumInterface listener = FirstLoadActivity.albumInterfaceListener;
        if (listener != null) {
            if (sizeTypeList != null) {
                if (sizeTypeList.contains("original") && sizeTypeList.contains("compressed")) {
                    listener.onReceivedPickPhotos(originCheckBox.isChecked());
                } else if (sizeTypeList.contains("original")) {
                    listener.onReceivedPickPhotos(true);
                } else if (sizeTypeList.contains("compressed")) {
                    listener.onReceivedPickPhotos(false);
                }
            } else {
                listener.onReceivedSelectedPhotos();
            }
        }
    }

    private Intent buildResult() {
        Intent data = new Intent();
        data.putExtra("originalChecked", originCheckBox.isChecked());
        if (cropImagePath != null) {
            data.putExtra("cropImagePath", cropImagePath);
        }
        return data;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, buildResult());
        CacheActivity.activityList.remove(this);
        super.onBackPressed();
    }

    /**
     * 裁剪当前图片，结果在onActivityResult中处理
     */
    private void cropCurrent() {
        if (imageList.isEmpty()) {
            return;
        }
        imageCropFile = ImageAcquisition.createImageFile(this, true);
        ImageUtils.cropPhoto(this, Uri.parse(imageList.get(currentIndex).getOriginalUri()), imageCropFile,
                mAspectX, mAspectY, 1080, 1920);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ImageAcquisition.REQUEST_CODE_CROP || resultCode != RESULT_OK || imageCropFile == null) {
            return;
        }
        if (Build.VERSION.SDK_INT > 29 && ImageAcquisition.android11Uri != null) {
            imageCropFile = ImageAcquisition.getCropFile(this, ImageAcquisition.android11Uri);
        }
        if (imageCropFile == null || !imageCropFile.exists()) {
            return;
        }
        // 裁剪图替换当前图片参与结果，并设为唯一选中
        ImageBean bean = imageList.get(currentIndex);
        cropImagePath = Uri.fromFile(imageCropFile).toString();
        bean.setThumbnailPath(cropImagePath);
        Uri contentUri = ImageAcquisition.getImageContentUri(this, imageCropFile);
        bean.setPath(contentUri != null ? contentUri.toString() : cropImagePath);
        for (int i = Bimp.tempSelectBitmap.size() - 1; i >= 0; i--) {
            if (Bimp.tempSelectBitmap.get(i) != bean) {
                Bimp.remove(i);
            }
        }
        if (!Bimp.tempSelectBitmap.contains(bean)) {
            Bimp.add(bean);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        refresh();
    }

    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // 裁剪后重新加载页面
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(PreviewActivity.this);
            imageView.setMaxScale(10);
            ImageBean bean = imageList.get(position);
            // 裁剪过的图片显示裁剪结果
            String uri = bean.getPath().equals(bean.getOriginalUri()) ? bean.getOriginalUri() : bean.getThumbnailPath();
            imageView.setImage(ImageSource.uri(uri));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBars();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 单击图片时显示/隐藏顶部和底部栏
     */
    private void toggleBars() {
        ViewGroup root = (ViewGroup) viewPager.getParent();
        for (int i = 1; i < root.getChildCount(); i++) {
            View bar = root.getChildAt(i);
            bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
