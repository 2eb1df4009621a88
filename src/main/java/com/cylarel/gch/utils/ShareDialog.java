/*
 * Presents a dialog of share targets and publishes a web link through ShareSDK to the one tapped.
 * Each target's click dismisses the dialog, builds fresh parameters in sp with that platform's
 * length limits, attaches a listener that forwards errors to handler, shows a progress dialog and
 * starts the share. Right after the share call returns it sends message 1, which closes the
 * progress dialog and, when type is set, reports id and type to the server from a background
 * thread in share(). initPLatform builds a plain parameter set and is separate from the click
 * paths.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.ShareEntity;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.exception.BusinessException;

import java.util.HashMap;

public class ShareDialog extends Dialog {

    Context context;
    View contentView;
    /**
     * Rebuilt on every target click and by initPLatform; only the latest build is kept.
     */
    Platform.ShareParams sp;
    /**
     * When Utils.stringIsNull(type) holds, no server report follows a share.
     */
    String type;
    String id;
    String content;
    String title;
    String shareurl;
    /**
     * Stays null when the constructor's imageurl satisfies Utils.stringIsNull.
     */
    String imageurl;
    /**
     * What code for a failed share; the handler logs the error text it carries.
     */
    public static final int SHARE_FILED = 2;
    /**
     * Created with no looper argument, so it runs on the constructing thread; the platform
     * listeners send to it and the share() worker posts to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj holds the Throwable's toString from a listener's onError.
                case SHARE_FILED:
                    LogUtils.e(msg.obj.toString());
                    break;
                // Sent by every target click right after its share call returns, not from a
                // completion callback; it closes the progress dialog opened there and, when type
                // is set, reports the share to the server.
                case 1:
                    CommonUtil.dismissProgressDialog();
                    if (!Utils.stringIsNull(type))
                        share();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * disable hides the WeChat Moments and Sina Weibo entries. title and content must be non-null
     * for the WeChat, Moments, QQ and QZone entries, since their lengths are read on click.
     */
    public ShareDialog(String id, String type, final Context context, final String shareurl, final String title, final String content, String imageurl,
                       boolean disable) {
        super(context, R.style.no_title_dialog);
        this.context = context;
        this.id = id;
        this.type = type;
        this.content = content;
        this.title = title;
        if (!Utils.stringIsNull(imageurl))
            this.imageurl = imageurl;
        this.shareurl = shareurl;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        setContentView(contentView);
        if (disable) {
            contentView.findViewById(R.id.dialog_share_wechatcircle_ll).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_share_sinaweibo_ll).setVisibility(View.GONE);
        }
        // Each target click follows one order: dismiss this dialog, build sp, attach a listener,
        // show the progress dialog, call share, then send message 1.
        contentView.findViewById(R.id.dialog_share_wechat_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sp = new Platform.ShareParams();
                // A 300-character title is cut to its first 255 characters.
                if (title.length() > 256) {
                    sp.setTitle(title.substring(0, 255));
                } else {
                    sp.setTitle(title);
                }
                sp.setUrl(shareurl);
                sp.setText(content);
                sp.setImageUrl(imageurl);
                sp.setShareType(Platform.SHARE_WEBPAGE);// 设置分享的类型，这里是网页
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                wx.setPlatformActionListener(new PlatformActionListener() {
                    // Errors go to handler as SHARE_FILED, so logging happens on the handler's
                    // thread.
                    public void onError(Platform plat, int action, Throwable t) {
                        Message message = new Message();
                        message.what = SHARE_FILED;
                        message.obj = t.toString();
                        handler.sendMessage(message);
                    }

                    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                        // Success is only logged and cancel does nothing; neither touches the
                        // progress dialog, which message 1 already closes.
                        LogUtils.e("微信分享成功");
                    }

                    public void onCancel(Platform plat, int action) {
                    }
                });// 设置分享事件回调
                // 执行图文分享
                CommonUtil.showProgressDialog(context);
                wx.share(sp);
                handler.sendEmptyMessage(1);
            }
        });
        // WeChat Moments uses the same parameters and limits as WeChat; only the platform differs.
        contentView.findViewById(R.id.dialog_share_wechatcircle_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sp = new Platform.ShareParams();
                if (title.length() > 256) {
                    sp.setTitle(title.substring(0, 255));
                } else {
                    sp.setTitle(title);
                }
                sp.setUrl(shareurl);
                sp.setText(content);
                sp.setImageUrl(imageurl);
                sp.setShareType(Platform.SHARE_WEBPAGE);// 设置分享的类型，这里是网页
                Platform wxcircle = ShareSDK.getPlatform(WechatMoments.NAME);
                wxcircle.setPlatformActionListener(new PlatformActionListener() {
                    public void onError(Platform plat, int action, Throwable t) {
                        Message message = new Message();
                        message.what = SHARE_FILED;
                        message.obj = t.toString();
                        handler.sendMessage(message);
                    }

                    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                        LogUtils.e("朋友圈分享成功");
                    }

                    public void onCancel(Platform plat, int action) {
                    }
                });// 设置分享事件回调
                // 执行图文分享
                CommonUtil.showProgressDialog(context);
                wxcircle.share(sp);
                handler.sendEmptyMessage(1);
            }
        });
        // QQ links through the title URL instead of setUrl and sets no share type.
        contentView.findViewById(R.id.dialog_share_qq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sp = new Platform.ShareParams();
                // Title and text are each limited: a 40-character title keeps its first 29
                // characters.
                if (title.length() > 30) {
                    sp.setTitle(title.substring(0, 29));
                } else {
                    sp.setTitle(title);
                }
                if (content.length() > 30) {
                    sp.setText(content.substring(0, 29));
                } else
                    sp.setText(content);
                sp.setTitleUrl(shareurl); // 标题的超链接
                sp.setImageUrl(imageurl);
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        LogUtils.e("QQ分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Message message = new Message();
                        message.what = SHARE_FILED;
                        message.obj = throwable.toString();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                CommonUtil.showProgressDialog(context);
                qq.share(sp);
                handler.sendEmptyMessage(1);

            }
        });
        // QZone allows longer fields: a title over 200 keeps 199 characters, and text over 600
        // keeps 599.
        contentView.findViewById(R.id.dialog_share_qqzone_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sp = new Platform.ShareParams();
                if (title.length() > 200) {
                    sp.setTitle(title.substring(0, 199));
                } else {
                    sp.setTitle(title);
                }
                sp.setTitleUrl(shareurl); // 标题的超链接
                if (content.length() > 600) {
                    sp.setText(content.substring(0, 599));
                } else
                    sp.setText(content);
                sp.setImageUrl(imageurl);
                Platform qqzone = ShareSDK.getPlatform(QZone.NAME);
                qqzone.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        LogUtils.e("QQ空间分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Message message = new Message();
                        message.what = SHARE_FILED;
                        message.obj = throwable.toString();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                CommonUtil.showProgressDialog(context);
                qqzone.share(sp);
                handler.sendEmptyMessage(1);

            }
        });
        // Weibo gets only the share URL as its text plus the image; title and content are not read
        // here, so they may be null for this entry.
        contentView.findViewById(R.id.dialog_share_sinaweibo_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sp = new Platform.ShareParams();
                sp.setText(shareurl);
                sp.setImageUrl(imageurl);
                Platform sinaweibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                sinaweibo.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        LogUtils.e("新浪微博分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Message message = new Message();
                        message.what = SHARE_FILED;
                        message.obj = throwable.toString();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                CommonUtil.showProgressDialog(context);
                sinaweibo.share(sp);
                handler.sendEmptyMessage(1);
            }
        });
        // Cancel only closes the dialog; no share and no server report happen.
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows all five targets.
     */
    public ShareDialog(String id, String type, final Context context, final String shareurl, final String title, final String content, String imageurl) {
        this(id, type, context, shareurl, title, content, imageurl, false);
    }

    /**
     * Runs the server report on a new thread that prepares its own Looper. context must be an
     * Activity when the request throws. The looper is quit in finally, so the thread ends after
     * the request.
     */
    private void share() {
        Runnable sendTask = new Runnable() {
            public void run() {
                Looper.prepare();
                try {

                    FoundationService service = new FoundationService();
                    ShareEntity shareEntity = new ShareEntity();
                    // The report carries only the id and type given to the constructor.
                    shareEntity.entityId = id;
                    shareEntity.entityType = type;
                    service.share(shareEntity);
                    handler.post(new Runnable() {
                        public void run() {
                        }
                    });
                } catch (BusinessException e) {
                    // On a business failure the error message is shown through context, cast to
                    // Activity.
                    CommonUtil.showNetIconToast((Activity) context, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(sendTask).start();
    }

    /**
     * Replaces sp with title, title URL, text and image, untruncated and with no share type; each
     * target click still builds its own sp.
     */
    public void initPLatform() {
        sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(shareurl); // 标题的超链接
        sp.setText(content);
        sp.setImageUrl(imageurl);
    }

}
