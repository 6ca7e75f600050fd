/*
 * Stand-in for Apache Weex's org.apache.weex.utils.WXFileUtils (the Weex engine is served by no registry).
 */
package org.apache.weex.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WXFileUtils {

    /**
     * Reads a bundle: the file at path if there is one, else the asset of that name.
     * Returns "" when it cannot be read.
     */
    public static String loadFileOrAsset(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            File file = new File(path);
            InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(path);
            return readStreamToString(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String readStreamToString(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }
}
