/*
 * A settings menu that sends taps on its rows to feedback, about, service protocol, version check,
 * cache clearing and logout. SettingsView binds each row to the activity's onClick and shows the
 * installed versionName. Feedback needs a login, and logged-out users go to LoginActivity first.
 * Logout clears the session, disconnects RongIM, broadcasts through ListenerManager and then moves
 * to the login screen. The protocol page is fetched on a worker thread and opened in WebActivity.
 * Cache clearing empties Glide's disk cache on a worker thread and its memory cache on the calling
 * thread.
 */
package com.cylarel.gch.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.AboutUsActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.activity.WebActivity;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.entity.article.ArticleDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.SettingsService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.upgrade.UpgradeApp;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.Utils;

import io.rong.imkit.RongIM;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private RequestManager glide;//glide
    SettingsView settings;
    Button mBtnLoginOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_settings);
        glide = Glide.with(this);
        findViewById(R.id.lineLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("设置");
        mTitle = "我·设置";
        // The logout button is made visible here, and its final visibility is set from the session
        // below.
        mBtnLoginOut = (Button) findViewById(R.id.btnLoginOut);
        mBtnLoginOut.setOnClickListener(this);
        mBtnLoginOut.setVisibility(View.VISIBLE);
        settings = new SettingsView(this);
        UserDto currentUser = Sessions.getCurrentUser(this);
        // Without a current user there is nothing to log out of, so the button is removed from the
        // layout with GONE.
        mBtnLoginOut.setVisibility(currentUser == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.lineLeft: {
                finish();
                break;
            }
            case R.id.setting_feedback: {
                // Logged-out users get the login screen, started for a result with request code
                // 200; logged-in users go straight to the feedback screen.
                if (!Utils.isLogin(SettingsActivity.this)) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    CommonUtil.changeActivity(this, SettingFeedbackActivity.class);
                }
                break;
            }
            case R.id.setting_about_gch: {
                CommonUtil.changeActivity(this, AboutUsActivity.class);
                break;
            }
            case R.id.setting_service_protocol: {
                settings.protocol();
                break;
            }
            case R.id.setting_check_version: {
                new UpgradeApp(SettingsActivity.this).detect(true);
                break;
            }
            case R.id.setting_clear_cache: {
                settings.clear();
                break;
            }
            case R.id.btnLoginOut: {
                // A confirm dialog guards logout, and its cancel callback does nothing.
                DialogUtils.ShowMessageDialog(this, "提示", "确定要退出当前账号？", "取消", "确定", new DialogUtils.DialogCancleBack() {
                    @Override
                    public void canclecallBack() {

                    }
                }, new DialogUtils.DialogokBack() {
                    @Override
                    public void okcallBack() {
                        // The session is cleared before the IM logout and the broadcast, so
                        // anything reacting to the broadcast already sees no current user.
                        Sessions.logout(SettingsActivity.this);
                        RongIM.getInstance().logout();//连接融云是退出用户
                        // This Handler is bound to the calling thread's Looper, so the broadcast
                        // runs after this callback returns instead of inside it.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ListenerManager.getInstance().sendBroadCast();
                            }
                        });
                        CommonUtil.changeActivity(SettingsActivity.this, LoginActivity.class, "tag");
                        // Finishing this screen keeps it from staying under the login screen after
                        // logout.
                        SettingsActivity.this.finish();
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    class SettingsView {

        final Activity context;

        View feedback;
        View about;
        View protocol;
        View version;
        View cache;

        /**
         * Binds every menu row to the parent's onClick, so all taps go through the activity's
         * single switch.
         */
        SettingsView(final SettingsActivity parent) {
            super();
            this.context = parent;
            this.feedback = findViewById(R.id.setting_feedback);
            this.about = findViewById(R.id.setting_about_gch);
            this.protocol = findViewById(R.id.setting_service_protocol);
            this.version = findViewById(R.id.setting_check_version);
            this.cache = findViewById(R.id.setting_clear_cache);
            // The version label is looked up on the outer activity, as the row views above are.
            TextView currentVersionView = (TextView) SettingsActivity.this.findViewById(R.id.setting_current_version);
            feedback.setOnClickListener(parent);
            about.setOnClickListener(parent);
            protocol.setOnClickListener(parent);
            version.setOnClickListener(parent);
            cache.setOnClickListener(parent);
            try {
                // Shows the installed versionName in brackets; if the package lookup fails, the
                // label keeps its layout text.
                PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                currentVersionView.setText("(正式版:" + pi.versionName + ")");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }


        /**
         * Fetches the about article on a worker thread and opens WebActivity with its url and
         * content; the progress dialog is dismissed in finally, whether or not the fetch succeeds.
         */
        void about() {
            CommonUtil.showProgressDialog(this.context);
            new Thread(new Runnable() {
                public void run() {
                    // A Looper is prepared so the error toast can be created on this worker
                    // thread.
                    Looper.prepare();
                    try {
                        SettingsService service = new SettingsService();
                        ArticleDto dto = service.about();
                        Intent intent = new Intent(SettingsView.this.context, WebActivity.class);
                        intent.putExtra("title", "关于工程汇");
                        intent.putExtra("url", dto.url);
                        intent.putExtra("content", dto.content);
                        SettingsActivity.this.startActivity(intent);
                    } catch (BusinessException e) {
                        CommonUtil.showToast(SettingsView.this.context, e.message);
                    } finally {
                        CommonUtil.dismissProgressDialog();
                        Looper.loop();
                    }
                }
            }).start();
        }

        /**
         * Fetches the service agreement article and opens it in WebActivity with a fixed title. A
         * BusinessException shows the service's message, and the progress dialog is dismissed
         * either way.
         */
        void protocol() {
            CommonUtil.showProgressDialog(this.context);
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    try {
                        SettingsService service = new SettingsService();
                        ArticleDto dto = service.agreement();
                        Intent intent = new Intent(SettingsView.this.context, WebActivity.class);
                        intent.putExtra("title", "服务协议");
                        intent.putExtra("url", dto.url);
                        intent.putExtra("content", dto.content);
                        SettingsActivity.this.startActivity(intent);
                    } catch (BusinessException e) {
                        CommonUtil.showToast(SettingsView.this.context, e.message);
                    } finally {
                        CommonUtil.dismissProgressDialog();
                        Looper.myLooper().quit();
                    }
                }
            }).start();
        }

        void clear() {
            // Confirmation comes first; only the OK callback clears anything, and cancel does
            // nothing.
            DialogUtils.ShowMessageDialog(SettingsActivity.this, "提示", "确定清除本地缓存吗？", "取消", "确定", new DialogUtils.DialogCancleBack() {
                @Override
                public void canclecallBack() {

                }
            }, new DialogUtils.DialogokBack() {
                @Override
                public void okcallBack() {
                    try {
                        // The application instance is passed so the app-wide Glide caches are
                        // cleared, not ones tied to this screen. Glide clears its disk cache only
                        // off the main thread.
                        new Thread(new Runnable() {
                            public void run() {
                                Glide.get(ShopApp.getInstance()).clearDiskCache();
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Glide requires clearMemory to run on the main thread, so it runs here
                    // directly. Each clear has its own try, so a failure in one does not skip the
                    // other.
                    try {
                        Glide.get(ShopApp.getInstance()).clearMemory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The toast appears right away, while the disk clear may still be running on
                    // its worker thread.
                    CommonUtil.showToast(SettingsView.this.context, "清除完毕！");
                }
            });
        }
    }
}
