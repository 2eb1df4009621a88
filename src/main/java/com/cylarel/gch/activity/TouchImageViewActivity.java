/*
 * A full-screen image viewer. It reads a URL and size extras from the launching intent and loads
 * the URL into a zoomable TouchImageView through Glide. A tap on the image or the back key
 * finishes the activity. On pause the window is forced out of fullscreen.
 */
package com.cylarel.gch.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.utils.SystemUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.TouchImageView;

public class TouchImageViewActivity extends BaseFragmentActivity {

    String url = "";
    int width;
    int height;
    TouchImageView touch_imageview;
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide is tied to this activity, so loads are paused and cleared with its lifecycle.
        glide = Glide.with(this);
        setContentView(R.layout.activity_single_touchimageview);
        this.url = getIntent().getStringExtra("url");
        this.width = getIntent().getIntExtra("width", 0);
        this.height = getIntent().getIntExtra("height", 0);
        touch_imageview = (TouchImageView) findViewById(R.id.touch_imageview);
        // The layer type is set to software only on ICE_CREAM_SANDWICH and later, as reported by
        // SystemUtils.
        if (SystemUtils.getSystemVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            touch_imageview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // With a null or empty URL nothing loads, but tapping still closes the screen.
        if (!Utils.stringIsNull(url)) {
            if (width != 0 && height != 0) {
                // thumbnail(0.1f) shows a tenth-size image while the full one loads. SOURCE caches
                // the downloaded original on disk.
                glide.load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).fitCenter().into(touch_imageview);
            } else {
                glide.load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).fitCenter().into(touch_imageview);
            }
        }

        touch_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    @Override
    protected void onPause() {
        // The force-not-fullscreen flag is set before the pause, so the next screen does not
        // inherit fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onPause();
    }

    public void close() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through close() and is then passed on to the default key handling.
                close();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
