/*
 * Html.fromHtml calls getDrawable for each image and gets an empty placeholder at once. Picasso
 * loads the bitmap asynchronously and calls onBitmapLoaded. The holder then takes its final size,
 * and the text is set again so the layout picks up the new bounds.
 */
package com.cylarel.gch.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * 让 Html.fromHtml 中的图片经 Picasso 异步加载，加载完后按文字宽度缩放并刷新 TextView
 */
public class PicassoImageGetter implements Html.ImageGetter {
    private final TextView textView;

    public PicassoImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        ImageHolder holder = new ImageHolder();
        // The load is asynchronous. getDrawable returns before any bitmap arrives.
        Picasso.with(textView.getContext()).load(source).into(holder);
        return holder;
    }

    /** 先占位，图片到达后再绘制；它被文字中的图片引用，所以不会在加载中被回收 */
    private class ImageHolder extends BitmapDrawable implements Target {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn until the bitmap arrives, and the holder's bounds are still
            // zero-sized until then.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            drawable = new BitmapDrawable(textView.getResources(), bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The width available for text. Before the first layout this is 0 or less, and the
            // image keeps its own size.
            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                // Scales the height in proportion, multiplying before dividing to keep integer
                // precision. Example: 1200×800 with a width of 600 gives 800 × 600 / 1200 = 400,
                // so the image is 600×400.
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
            // The text layout sizes the image by this holder's bounds, so they must match the
            // inner drawable's.
            setBounds(0, 0, width, height);
            // Setting the same text again makes the TextView lay out again with the new image
            // size.
            textView.setText(textView.getText());
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
