package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.gmubase.R;

/**
 * 启动页布局：全屏启动图(qii_splash_bg_image)，底部为初始化进度条(progress)、
 * 进度文字(splash_text3)和版本号(splash_version)
 */
public class CommonSplashLayout extends FrameLayout {

    public CommonSplashLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;

        ImageView bgImage = new ImageView(context);
        bgImage.setId(R.id.qii_splash_bg_image);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(bgImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        bottomParams.bottomMargin = (int) (30 * density);
        addView(bottom, bottomParams);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.id.progress);
        progressBar.setMax(100);
        bottom.addView(progressBar, new LinearLayout.LayoutParams((int) (200 * density), (int) (4 * density)));

        TextView progressText = new TextView(context);
        progressText.setId(R.id.splash_text3);
        progressText.setTextColor(Color.GRAY);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (6 * density);
        bottom.addView(progressText, textParams);

        TextView version = new TextView(context);
        version.setId(R.id.splash_version);
        version.setTextColor(Color.GRAY);
        version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        versionParams.topMargin = (int) (6 * density);
        bottom.addView(version, versionParams);
    }
}
