package com.cylarel.gch.glide.module;

import android.content.Context;

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

/**
 * Builds an image URL that carries the size Glide requests, with the processing options after "!".
 */
public class GlideImageLoader extends BaseGlideUrlLoader<String> {
    private ImageSizeListener imageSizeListener;

    private int type;
    private boolean gaussblur;

    public GlideImageLoader(Context context) {
        super(context);
    }

    public GlideImageLoader(Context context, int type, boolean gaussblur) {
        super(context);
        this.type = type;
        this.gaussblur = gaussblur;
    }

    public GlideImageLoader(Context context, int type) {
        super(context);
        this.type = type;

    }

    @Override
    public String getUrl(String model, int width, int height) {
        String imageUrl;

        // Type 1 sets only the width and type 2 also adds the watermark. Any other value,
        // including 0 from the one-argument constructor, sets both sides: "a.jpg" at 200x100 gives
        // "a.jpg!/fwfh/200x100".
        switch (type) {
            case 1:
                // 按宽度缩放
                imageUrl = model + "!/fw/" + width;
                break;
            case 2:
                // 标准水印
                imageUrl = model + "!/fwfh/" + width + "x" + height + "/watermark/url/L2ltYWdlcy8yMDE3MDEyMC93NnRxNmE0eGZvbm02NWNvLnBuZyEvZncvMTIw/align/center";
                break;

            default:
                // 无水印,处理成只是缩放大小的
                imageUrl = model + "!/fwfh/" + width + "x" + height;
                break;
        }
        if(gaussblur){
            if(imageUrl.contains("!")){
                imageUrl = imageUrl + "/gaussblur/5x2";
            }else{
                imageUrl = imageUrl + "!/gaussblur/5x2";
            }
        }

        // Reports the requested size every time a URL is built.
        if (imageSizeListener != null) {
            imageSizeListener.getImageSize(width, height);
        }


        return imageUrl;

    }

    public void setImageSizeListener(ImageSizeListener imageSizeListener) {
        this.imageSizeListener = imageSizeListener;
    }

    public interface ImageSizeListener {
        void getImageSize(int width, int height);
    }
}
