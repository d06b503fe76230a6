/*
 * Holds the two strings a picture upload gives back, one for showing the picture and one naming
 * where the server stored it; both stay null until set.
 */
package com.lornera.duilu.model;

/**
 * 图片上传接口返回的数据：供显示的图片地址(image_url)和服务器上的存储路径(image_path)
 */
public class SynchronousPictureBean {

    private String imageUrl;
    private String imagePath;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
