package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.graphics.PointF;

/**
 * 图片显示状态：缩放比例、中心点(原图坐标)、旋转角度
 */
public class ImageViewState {
    private float scale;
    private float centerX;
    private float centerY;
    private int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getOrientation() {
        return orientation;
    }
}
