/*
 * Holds the positive and negative click listeners that UpdateDialogActivity fetches when it opens,
 * as a lazily created process-wide singleton. registListener replaces both at once, so it must run
 * before the dialog activity starts for that dialog to see the new pair.
 */
package com.wellebex.servicegmu.download;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 弹窗帮助类
 *
 */
public class UpdateDialogHelper {
    private static UpdateDialogHelper sInstance;
    /**
     * Stores the application context, so the singleton holds no reference to an activity.
     */
    private Context mContext;
    //监听
    private DialogInterface.OnClickListener mClickListenerPos;
    private DialogInterface.OnClickListener mClickListenerNeg;

    private UpdateDialogHelper(Context context) {
        mContext = context;
    }

    /**
     * 单例模式
     */
    public static UpdateDialogHelper getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (sInstance == null) {
            sInstance = new UpdateDialogHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 注册监听
     */
    public void registListener(DialogInterface.OnClickListener clickListenerPos,
                               DialogInterface.OnClickListener clickListenerNeg) {
        // Passing null for either listener clears it, and UpdateDialogActivity then skips that
        // callback.
        mClickListenerPos = clickListenerPos;
        mClickListenerNeg = clickListenerNeg;
    }

    public DialogInterface.OnClickListener getmClickListenerPos() {
        return mClickListenerPos;
    }

    public DialogInterface.OnClickListener getmClickListenerNeg() {
        return mClickListenerNeg;
    }


}
