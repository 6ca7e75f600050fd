package com.wellebex.share;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareFileUtils {

    /**
     * 取可授权给其它应用读取的文件Uri(7.0及以上通过FileProvider)
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".filegmu.provider", file);
        }
        return Uri.fromFile(file);
    }
}
