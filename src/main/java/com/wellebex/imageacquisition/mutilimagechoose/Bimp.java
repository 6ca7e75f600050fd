/*
 * Holds the state of a multi-image selection in static fields, so every screen shares it. That
 * state is the list of chosen ImageBean entries and one optional listener, which is told of each
 * add and remove made through this class. setTempSelectBitmap replaces the list for every caller,
 * and changes made directly to the list do not reach the listener. The class also loads an image
 * file into a Bitmap, retrying at a lower color depth on OutOfMemoryError and scaling the result
 * so its shorter side is at most 1080 pixels.
 */
package com.wellebex.imageacquisition.mutilimagechoose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Bimp {
    public static int max = 0;

    public static ArrayList<ImageBean> tempSelectBitmap = new ArrayList<ImageBean>();

    /**
     * Only one listener is kept: registering another replaces it, and unregisterChangeListener
     * clears it to null.
     */
    private static OnBimpItemChangeListener changeListener;

    public static ArrayList<ImageBean> getTempSelectBitmap() {
        return tempSelectBitmap;
    }

    public static void setTempSelectBitmap(ArrayList<ImageBean> tempSelectBitmap) {
        Bimp.tempSelectBitmap = tempSelectBitmap;
    }

    public static void registerChangeListener(OnBimpItemChangeListener listener) {
        changeListener = listener;
    }

    public static void unregisterChangeListener() {
        changeListener = null;
    }

    public static void add(ImageBean bean) {
        tempSelectBitmap.add(bean);
        if (changeListener != null) {
            changeListener.onItemAdd(bean);
        }
    }

    /**
     * Removing by index throws if the position is out of range, before the listener is called.
     */
    public static void remove(int position) {
        ImageBean bean = tempSelectBitmap.remove(position);
        if (changeListener != null) {
            changeListener.onItemRemove(position, bean);
        }
    }

    /**
     * The index is read before removal, so the listener gets the position the bean held. Equality
     * follows ImageBean.equals, and only the first match is removed. A bean that is not in the
     * list fires nothing.
     */
    public static void remove(ImageBean bean) {
        int position = tempSelectBitmap.indexOf(bean);
        boolean result = tempSelectBitmap.remove(bean);
        if (changeListener != null && result) {
            changeListener.onItemRemove(position, bean);
        }
    }

    /**
     * A null path yields null. A missing or unreadable file throws IOException when its stream is
     * opened.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        if (path == null) {
            return null;
        }
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header, so outWidth and outHeight hold the file's
        // dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        while (true) {
            if ((options.outWidth >> i <= 1000)
                    && (options.outHeight >> i <= 1000)) {
                break;
            }
            i++;
        }
        in = new BufferedInputStream(new FileInputStream(new File(path)));
        Bitmap bitmap = null;
        try {
            // Decodes at full size. On OutOfMemoryError it retries once with RGB_565, which uses
            // two bytes per pixel instead of four. If both attempts fail, the result stays null.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                in = new BufferedInputStream(new FileInputStream(new File(path)));
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            }
        }

        // Scaling uses the dimensions from the header pass and keeps the aspect ratio with integer
        // division. A 4000x3000 image becomes 1440x1080, and a 3000x4000 image becomes 1080x1440.
        // Images whose shorter side is at most 1080 are returned unscaled.
        if (bitmap != null) {
            try {
                //为了显示清晰，压缩像素到1080
                if (options.outWidth >= options.outHeight && options.outHeight > 1080) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth * 1080 / options.outHeight, 1080, false);
                } else if (options.outWidth <= options.outHeight && options.outWidth > 1080) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 1080, options.outHeight * 1080 / options.outWidth, false);
                }
            } catch (OutOfMemoryError e) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    in = new BufferedInputStream(new FileInputStream(new File(path)));
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    //为了显示清晰，压缩像素到1080
                    if (options.outWidth >= options.outHeight && options.outHeight > 1080) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth * 1080 / options.outHeight, 1080, false);
                    } else if (options.outWidth <= options.outHeight && options.outWidth > 1080) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 1080, options.outHeight * 1080 / options.outWidth, false);
                    }
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Callback for changes made through add and remove. onItemRemove receives the index the bean
     * had before it was removed.
     */
    public interface OnBimpItemChangeListener {
        void onItemAdd(ImageBean bean);

        void onItemRemove(int index, ImageBean bean);
    }
}
