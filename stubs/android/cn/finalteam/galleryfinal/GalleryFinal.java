// Stand-in for cn.finalteam.galleryfinal.GalleryFinal (not served): picks photos from the device's
// gallery (single or multiple) or takes one with the camera through the system's own apps, driven by
// the transparent GalleryProxyActivity, and hands back PhotoInfo file paths in the app's storage.
// The application calls GalleryFinal.init(context) once at start.
package cn.finalteam.galleryfinal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    static final int MODE_CAMERA = 0;
    static final int MODE_SINGLE = 1;
    static final int MODE_MULTI = 2;

    private static Context appContext;

    /** The request waiting for GalleryProxyActivity; only one picker runs at a time. */
    static Request pending;

    static class Request {
        final int mode;
        final int requestCode;
        final FunctionConfig config;
        final OnHanlderResultCallback callback;

        Request(int mode, int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
            this.mode = mode;
            this.requestCode = requestCode;
            this.config = config != null ? config : new FunctionConfig.Builder().build();
            this.callback = callback;
        }

        /** Photos the user may still add to the current selection. */
        int remaining() {
            return mode == MODE_MULTI ? config.mutiSelectMaxSize - config.selected.size() : 1;
        }

        void success(List<PhotoInfo> picked) {
            List<PhotoInfo> result = new ArrayList<>();
            if (mode == MODE_MULTI) {
                // The system picker cannot show the earlier choice, so it is kept and the new
                // photos are added to it, up to the maximum.
                result.addAll(config.selected);
            }
            for (PhotoInfo photo : picked) {
                if (result.size() >= (mode == MODE_MULTI ? config.mutiSelectMaxSize : 1)) {
                    break;
                }
                result.add(photo);
            }
            if (callback != null) {
                callback.onHanlderSuccess(requestCode, result);
            }
        }

        void failure(String errorMsg) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, errorMsg);
            }
        }
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(new Request(MODE_CAMERA, requestCode, config, callback));
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(new Request(MODE_SINGLE, requestCode, config, callback));
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        openGallerySingle(requestCode, null, callback);
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(new Request(MODE_MULTI, requestCode, config, callback));
    }

    private static void open(Request request) {
        if (appContext == null) {
            request.failure("GalleryFinal未初始化");
            return;
        }
        if (request.remaining() <= 0) {
            request.failure("最多只能选择" + request.config.mutiSelectMaxSize + "张图片");
            return;
        }
        pending = request;
        Intent intent = new Intent(appContext, GalleryProxyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            pending = null;
            request.failure("无法打开相册");
        }
    }
}
