package com.wellebex.imageacquisition.mutilimagechoose.adapter;

import android.content.Context;
import android.widget.Toast;

/**
 * 复用同一个Toast，连续提示时只显示最新的一条
 */
public class MyToast {
    private static Toast toast;

    public static void showTextToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
