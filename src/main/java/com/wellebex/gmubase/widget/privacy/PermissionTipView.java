/*
 * Shows a permission notice as a view added directly to an Activity's window manager, filled with
 * the app's icon and name and two buttons that forward to an IOverlayPermissionCallBack. show and
 * dismiss both post their work to the main thread and share the view field. As a result, a dismiss
 * issued after a show runs after it and removes the view that show added. With a non-Activity
 * context nothing is added.
 */
package com.wellebex.gmubase.widget.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;

public class PermissionTipView {

    /**
     * Holds the window view between show and dismiss; it is touched only on the main thread and
     * set to null once removed.
     */
    private View view;
    private Context mContext;

    public PermissionTipView(Context context){
        mContext = context;
    }

    public void show(final int resId, final IOverlayPermissionCallBack callBack) {
        // Posting to the main looper lets show be called from any thread, since the view has to be
        // built and added on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view = LayoutInflater.from(mContext).inflate(resId, null, false);
                // Only an Activity supplies the window manager used below; with any other context
                // the layout is inflated but never shown.
                if (view != null && mContext instanceof Activity) {
                    ImageView icon = view.findViewById(R.id.permission_overlay_icon);
                    TextView textView = view.findViewById(R.id.permission_overlay_title);
                    Button btnQuit = view.findViewById(R.id.permission_overlay_quitbtn);
                    Button btnNext = view.findViewById(R.id.permission_overlay_nextbtn);
                    Drawable drawable = getDrawable(mContext);
                    if (drawable != null) {
                        icon.setImageDrawable(drawable);
                    }
                    String appName = getAppName(mContext);
                    if (appName != null) {
                        // A null label leaves the layout's own title text in place.
                        textView.setText(appName + "需要您以下权限");
                    }
                    btnQuit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callBack != null) {
                                callBack.onQuit();
                            }
                        }
                    });

                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callBack != null) {
                                callBack.onNext();
                            }
                        }
                    });

                    WindowManager windowManager = ((Activity) mContext).getWindowManager();
                    // The window size is fixed at 1000 by 256 pixels, and the TRANSPARENT format
                    // lets areas the layout does not paint show what lies beneath.
                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            1000, 256, PixelFormat.TRANSPARENT);
                    /**
                     * 适配android 9，允许使用刘海屏区域
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }


                    windowManager.addView(view, params);
                }
            }
        });
    }

    public void dismiss() {
        if (view != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Removal goes through the view's own Activity; removeViewImmediate detaches
                    // the view at once rather than on a later frame.
                    if (view.getContext() != null && view.getContext() instanceof Activity) {
                        ((Activity) view.getContext()).getWindowManager().removeViewImmediate(view);
                    }
                    view = null;
                }
            });
        }
    }

    public synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Gives the app's display label; any failure along the way returns null.
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized Drawable getDrawable(Context context) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // Returns null only when the package lookup fails.
            return packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return null;
    }
}
