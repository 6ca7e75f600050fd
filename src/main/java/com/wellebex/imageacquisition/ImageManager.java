/*
 * Validates a request to shrink and re-encode an image, then writes the result as a JPEG next to
 * the source. The list-taking overload resolves the path, derives the target name, checks file
 * type, scale factor and quality, and only then calls the path-based overload to decode,
 * optionally scale and save. Outcomes come back as an ImageResult holding one of the code strings
 * below plus either the produced File or a message.
 */
package com.wellebex.imageacquisition;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ImageManager {


    public static final String RESULT_OK = "0000";
    public static final String RESULT_ERROR = "0001";
    public static final String RESULT_FILE_NOT_FOUND = "0100";
    public static final String RESULT_NOT_SUPPORT_IMAGE_TYPE = "C0001";
    public static final String RESULT_ILLEGAL_RESOLUTION = "C0002";
    public static final String RESULT_ILLEGAL_QUALITY = "C0003";

    /**
     * Checks run in a fixed order, so a missing file is reported before an unsupported type, and
     * both before bad resolution or quality; for example a missing file with resolution 2 still
     * yields RESULT_FILE_NOT_FOUND.
     */
    public static ImageResult compressAndSave(String filePath, double resolution, int quality,List<Integer> imageTypes) {
        String sourceFilePath = GmuUtils.getLightResourceFilePath(filePath);
        File targetFile = null;
        int indexOfPoint = sourceFilePath.lastIndexOf(".");
        if (indexOfPoint > 0) {
            // The last dot in the path is replaced by the suffix, so "/a/photo.png" with
            // resolution 0.5 and quality 80 becomes "/a/photo_compress_0.5_80.image".
            String path = sourceFilePath.substring(0, indexOfPoint)+"_compress_" + resolution+"_" + quality+".image";
            targetFile = new File(path);
        } else {
            targetFile = new File(sourceFilePath + "_compress_"+ resolution+"_" + quality+".image");
        }
        File sourceFile = new File(sourceFilePath);
        int type = ImageUtils.getImageType(sourceFile);
        if(null == imageTypes || imageTypes.isEmpty()) {
            // A null or empty list falls back to these three type codes.
            imageTypes = Arrays.asList(new Integer[] {2, 1, 3});
        }
        // A type code of 0 is treated as a missing file.
        if(type == 0){
            return new ImageResult(RESULT_FILE_NOT_FOUND, "图片文件不存在");
        }
        if(!imageTypes.contains(type)) {
            return new ImageResult(RESULT_NOT_SUPPORT_IMAGE_TYPE, "不支持的图片类型");
        }

        //resolution为参数缩放系数,取值在（0-1]之间
        if (resolution <= 0 || resolution > 1) {
            return new ImageResult(RESULT_ILLEGAL_RESOLUTION, "resolution非法值");
        }

        //quality的取值范围[0-100]
        if (quality < 0 || quality > 100) {
            return new ImageResult(RESULT_ILLEGAL_QUALITY, "quality非法值");
        }
        File result = compressAndSave(sourceFilePath, targetFile.getAbsolutePath(), resolution, quality);
        if (result != null) {
            return new ImageResult(RESULT_OK, result);
        }
        return new ImageResult(RESULT_ERROR, "压缩失败");
    }



    /**
     * Returns null when the file is absent, cannot be decoded or cannot be saved; the output is
     * always JPEG regardless of the source format.
     */
    public static File compressAndSave(String sourcePath, String targetPath, double resolution, int quality) {
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null) {
            return null;
        }
        File target = new File(targetPath);
        // Only a factor strictly between 0 and 1 scales the bitmap; exactly 1 re-encodes at full
        // size with the given quality.
        if (resolution < 1 && resolution > 0) {
            bitmap = ImageUtils.compressByScale(bitmap, resolution, true);
            if (!ImageUtils.save(bitmap, target, Bitmap.CompressFormat.JPEG, quality, true)) {
                return null;
            }
        } else {
            if (!ImageUtils.save(bitmap, target, Bitmap.CompressFormat.JPEG, quality, true)) {
                return null;
            }
        }
        return target;
    }

    /**
     * Which constructor runs depends on the static type of the second argument: a String literal
     * fills msg, while the File passed on success fills resultData.
     */
    public static class ImageResult {
        private String resultCode;
        private Object resultData;
        /**失败的时候返回错误信息**/
        private String msg;
        public ImageResult(String resultCode, Object resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }
        public ImageResult(String resultCode, String msg) {
            this.resultCode = resultCode;
            this.msg = msg;
        }

        public String getResultCode() {
            return resultCode;
        }
        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }
        public Object getResultData() {
            return resultData;
        }
        public void setResultData(Object resultData) {
            this.resultData = resultData;
        }
        public String getMsg() {
            return msg;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

}
