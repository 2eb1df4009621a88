package com.cylarel.gch.glide.module;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.utils.AbFileUtil;

import java.io.File;

/**
 * 头像 图片进行优化
 * （1）修改Glide的本地缓存路径
 * （2）修改Glide的默认缓存大小。
 */

public class GlideConfigModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Decoded bitmaps keep full 32-bit color at 4 bytes per pixel, twice the memory of
        // RGB_565.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        //获取存储卡中的路径
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String path = externalStorageDirectory+"/GlideCache";
        //使用app的图片下载目录作为缓存路径
        String app_dir = AbFileUtil.getImageDownloadDir(ShopApp.getInstance());

        // These are decimal units: 100,000,000 bytes, about 95.4 MiB.
        int cacheMaximumSize = 100*1000*1000; // 100M
        // The disk cache lives in the app's image download directory, capped at the size above.
        builder.setDiskCache(new DiskLruCacheFactory(app_dir, cacheMaximumSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
