// Plain stand-in for ShareSDK's Platform (the vendors' share services can't be had here): share()
// hands the title, text and link to the system share sheet (Intent.ACTION_SEND), straight to the
// vendor's app when it is installed, else through the chooser, then reports to the listener on the
// main thread: onComplete once the sheet is started, onError when nothing can take it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private final String targetPackage;
    private PlatformActionListener listener;

    protected Platform(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public static class ShareParams {
        String title;
        String text;
        String url;
        String titleUrl;

        public ShareParams() {
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        /** The share sheet carries text only; the image is not sent. */
        public void setImageUrl(String imageUrl) {
        }

        /** The share sheet always shares text with the link. */
        public void setShareType(int shareType) {
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams sp) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    send(sp);
                    if (listener != null) {
                        listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                    }
                } catch (RuntimeException e) {
                    if (listener != null) {
                        listener.onError(Platform.this, ACTION_SHARE, e);
                    }
                }
            }
        });
    }

    private void send(ShareParams sp) {
        Context context = ShareSDK.appContext;
        if (context == null) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        String link = sp.url != null ? sp.url : sp.titleUrl;
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{sp.title, sp.text, link}) {
            if (part != null && part.length() > 0 && text.indexOf(part) < 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (sp.title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, sp.title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        send.setPackage(targetPackage);
        Intent start;
        if (send.resolveActivity(context.getPackageManager()) != null) {
            start = send;
        } else {
            send.setPackage(null);
            start = Intent.createChooser(send, "分享到");
        }
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
