package com.wellebex.imageacquisition.mutilimagechoose.model;

/**
 * 预览页的一张图片，url为图片地址(String)或已解码的Bitmap
 */
public class ImageTypeBean {
    private Object url;

    public Object getUrl() {
        return url;
    }

    public void setUrl(Object url) {
        this.url = url;
    }
}
