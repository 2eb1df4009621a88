// Part of the GalleryFinal stand-in (not served): a transparent Activity that starts the system's
// gallery picker or camera for GalleryFinal's pending request, copies the picked images into the
// app's cache and reports the file paths on the main thread. Registered in the app's manifest.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryProxyActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    private static final String KEY_CAMERA_FILE = "camera_file";

    private File cameraFile;

    static File photoDir(Context context) {
        File dir = new File(context.getCacheDir(), "galleryfinal");
        dir.mkdirs();
        return dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryFinal.Request request = GalleryFinal.pending;
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(KEY_CAMERA_FILE);
            cameraFile = path != null ? new File(path) : null;
            return;
        }
        if (request == null) {
            finish();
            return;
        }
        Intent intent;
        if (request.mode == GalleryFinal.MODE_CAMERA) {
            cameraFile = new File(photoDir(this), "camera_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".galleryfinal.fileprovider", cameraFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.mode == GalleryFinal.MODE_MULTI);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException | SecurityException e) {
            // SecurityException: the camera permission is declared but not granted.
            GalleryFinal.pending = null;
            request.failure(request.mode == GalleryFinal.MODE_CAMERA ? "没有可用的相机" : "没有可用的相册");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final GalleryFinal.Request request = GalleryFinal.pending;
        GalleryFinal.pending = null;
        finish();
        if (request == null || requestCode != REQUEST_PICK || resultCode != RESULT_OK) {
            // Cancelled: the callers expect no callback.
            return;
        }
        if (request.mode == GalleryFinal.MODE_CAMERA) {
            if (cameraFile != null && cameraFile.length() > 0) {
                List<PhotoInfo> photos = new ArrayList<>();
                photos.add(new PhotoInfo(cameraFile.getAbsolutePath()));
                request.success(photos);
            } else {
                request.failure("拍照失败");
            }
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data != null ? data.getClipData() : null;
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        // The system picker is given no count limit, so extra picks are trimmed here from the end:
        // with a maximum of 9 and 7 already selected, 5 picks keep only the first 2.
        // GalleryFinal's own photo grid instead stops the user from picking past the maximum.
        while (uris.size() > request.remaining()) {
            uris.remove(uris.size() - 1);
        }
        final Context app = getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoInfo> photos = new ArrayList<>();
                for (int i = 0; i < uris.size(); i++) {
                    File copy = copy(app, uris.get(i), i);
                    if (copy != null) {
                        photos.add(new PhotoInfo(copy.getAbsolutePath()));
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (photos.isEmpty() && !uris.isEmpty()) {
                            request.failure("图片读取失败");
                        } else {
                            request.success(photos);
                        }
                    }
                });
            }
        }).start();
    }

    private static File copy(Context context, Uri uri, int index) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(photoDir(context),
                "gallery_" + System.currentTimeMillis() + "_" + index + "." + (ext != null ? ext : "jpg"));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
