package com.wellebex.imageacquisition.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;

import java.io.File;

/**
 * 给图片添加文字或图片(logo)水印，结果保存在原图所在目录
 * fillType：FILL_SINGLE 单个水印，按direction(Paint.Align序号)放在图片底部靠左/居中/靠右；FILL_TILE 平铺满整张图片
 * fillAngle：水印旋转角度；alpha：水印不透明度；textSize：按图片铺满屏幕宽度显示时的dp大小
 */
public class WaterMarkManager {
    public static final int WATERMARK_TEXT = 0;
    public static final int WATERMARK_LOG = 1;

    public static final int FILL_SINGLE = 0;
    public static final int FILL_TILE = 1;

    // 水印与图片边缘、平铺水印之间的间距(dp)
    private static final int MARGIN_DP = 10;
    private static final int TILE_GAP_DP = 40;

    private static WaterMarkManager instance;

    public static synchronized WaterMarkManager getInstance() {
        if (instance == null) {
            instance = new WaterMarkManager();
        }
        return instance;
    }

    /**
     * @param type WATERMARK_TEXT文字水印，WATERMARK_LOG图片水印
     */
    public Builder build(int type) {
        return new Builder(type);
    }

    public static class Builder {
        private final int type;
        private String text;
        private String image;
        private int fillType = FILL_SINGLE;
        private int fillAngle;
        private float alpha = 1f;
        private int direction = Paint.Align.LEFT.ordinal();
        private int textSize = 18;
        private String textColor = "#FFFFFF";

        private Builder(int type) {
            this.type = type;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * @param image LightResource://、http(s)地址或base64://内容
         */
        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setFillType(int fillType) {
            this.fillType = fillType;
            return this;
        }

        public Builder setFillAngle(int fillAngle) {
            this.fillAngle = fillAngle;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * @param textColor #RRGGBB
         */
        public Builder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * 后台生成水印图片
         * @param sourcePath 原图，LightResource://格式
         */
        public void generateWaterMark(final String sourcePath, final IWaterMarkCallBack callBack) {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String[] result;
                    try {
                        result = generate(sourcePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = new String[]{"10004", "API内部错误:" + e.getMessage()};
                    } catch (OutOfMemoryError e) {
                        result = new String[]{"10004", "API内部错误:图片过大"};
                    }
                    final String[] finalResult = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalResult.length == 1) {
                                callBack.success(finalResult[0]);
                            } else {
                                callBack.fail(finalResult[0], finalResult[1]);
                            }
                        }
                    });
                }
            }).start();
        }

        /**
         * @return 成功时为{结果路径}，失败时为{错误码, 错误信息}
         */
        private String[] generate(String sourcePath) throws Exception {
            File sourceFile = new File(GmuUtils.getLightResourceFilePath(sourcePath));
            if (!sourceFile.isFile()) {
                return new String[]{"10003", "没有找到符合条件的数据:[sourcePath]文件不存在"};
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
            if (bitmap == null) {
                return new String[]{"10004", "API内部错误:不支持的图片类型"};
            }
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // 图片铺满屏幕宽度显示时，每dp对应的图片像素
            DisplayMetrics dm = HybridCore.getInstance().getContext().getResources().getDisplayMetrics();
            float unit = bitmap.getWidth() / (dm.widthPixels / dm.density);

            Mark mark;
            if (type == WATERMARK_TEXT) {
                mark = new TextMark(text, textSize * unit, Color.parseColor(textColor), alpha);
            } else {
                Bitmap logo = loadLogo(image);
                if (logo == null) {
                    return new String[]{"10004", "API内部错误:水印图片加载失败"};
                }
                mark = new LogoMark(logo, unit / dm.density, alpha);
            }

            Canvas canvas = new Canvas(bitmap);
            if (fillType == FILL_TILE) {
                drawTile(canvas, bitmap.getWidth(), bitmap.getHeight(), mark, TILE_GAP_DP * unit);
            } else {
                drawSingle(canvas, bitmap.getWidth(), bitmap.getHeight(), mark, MARGIN_DP * unit);
            }

            int imageType = ImageUtils.getImageType(sourceFile);
            String name = sourceFile.getName();
            int dot = name.lastIndexOf('.');
            String targetName = (dot > 0 ? name.substring(0, dot) : name) + "_watermark_" + System.currentTimeMillis() + ".image";
            File target = new File(sourceFile.getParentFile(), targetName);
            Bitmap.CompressFormat format = imageType == ImageUtils.TYPE_PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!ImageUtils.save(bitmap, target, format, 90, true)) {
                return new String[]{"10004", "API内部错误:图片保存失败"};
            }
            return new String[]{sourcePath.substring(0, sourcePath.lastIndexOf('/') + 1) + targetName};
        }

        private Bitmap loadLogo(String image) throws Exception {
            if (image.startsWith("base64://")) {
                return ImageUtils.base64ToBitmap(image.substring("base64://".length()));
            }
            File file;
            if (image.startsWith("http")) {
                file = ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().getImageFile(
                        HybridCore.getInstance().getContext(), image, null, null);
            } else {
                file = new File(GmuUtils.getLightResourceFilePath(image));
            }
            return file != null && file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        }

        /**
         * 单个水印放在底部，按direction靠左、居中或靠右
         */
        private void drawSingle(Canvas canvas, int width, int height, Mark mark, float margin) {
            float left;
            if (direction == Paint.Align.CENTER.ordinal()) {
                left = (width - mark.width) / 2;
            } else if (direction == Paint.Align.RIGHT.ordinal()) {
                left = width - mark.width - margin;
            } else {
                left = margin;
            }
            float top = height - mark.height - margin;
            canvas.save();
            canvas.rotate(fillAngle, left + mark.width / 2, top + mark.height / 2);
            mark.draw(canvas, left, top);
            canvas.restore();
        }

        /**
         * 以图片中心旋转后平铺，平铺范围取对角线长度以保证旋转后仍铺满
         */
        private void drawTile(Canvas canvas, int width, int height, Mark mark, float gap) {
            float diagonal = (float) Math.sqrt(width * (double) width + height * (double) height);
            float stepX = mark.width + gap;
            float stepY = mark.height + gap;
            canvas.save();
            canvas.rotate(fillAngle, width / 2f, height / 2f);
            float startX = (width - diagonal) / 2;
            float startY = (height - diagonal) / 2;
            int row = 0;
            for (float y = startY; y < startY + diagonal; y += stepY, row++) {
                // 隔行错开半个间距
                float offset = row % 2 == 0 ? 0 : stepX / 2;
                for (float x = startX - offset; x < startX + diagonal; x += stepX) {
                    mark.draw(canvas, x, y);
                }
            }
            canvas.restore();
        }
    }

    /**
     * 一个水印的尺寸和绘制
     */
    private abstract static class Mark {
        float width;
        float height;

        abstract void draw(Canvas canvas, float left, float top);
    }

    private static class TextMark extends Mark {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint.FontMetrics fontMetrics;

        TextMark(String text, float textSize, int color, float alpha) {
            this.text = text;
            paint.setTextSize(textSize);
            paint.setColor(color);
            paint.setAlpha((int) (alpha * 255));
            fontMetrics = paint.getFontMetrics();
            width = paint.measureText(text);
            height = fontMetrics.descent - fontMetrics.ascent;
        }

        @Override
        void draw(Canvas canvas, float left, float top) {
            canvas.drawText(text, left, top - fontMetrics.ascent, paint);
        }
    }

    private static class LogoMark extends Mark {
        private final Bitmap logo;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF rect = new RectF();

        LogoMark(Bitmap logo, float scale, float alpha) {
            this.logo = logo;
            paint.setAlpha((int) (alpha * 255));
            width = logo.getWidth() * scale;
            height = logo.getHeight() * scale;
        }

        @Override
        void draw(Canvas canvas, float left, float top) {
            rect.set(left, top, left + width, top + height);
            canvas.drawBitmap(logo, null, rect, paint);
        }
    }
}
