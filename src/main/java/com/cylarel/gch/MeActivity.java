package com.cylarel.gch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.activity.certificate.CertificatesActivity;
import com.cylarel.gch.activity.history.MyHistoryActivity;
import com.cylarel.gch.activity.message.MessagesActivity;
import com.cylarel.gch.activity.mine.MyDynamicActivity;
import com.cylarel.gch.activity.mine.MyPublishActivity;
import com.cylarel.gch.activity.mine.MyTabEmploymentActivity;
import com.cylarel.gch.activity.mine.MyTabProjectActivity;
import com.cylarel.gch.activity.mine.MyTabRecruitmentActivity;
import com.cylarel.gch.activity.mine.MyTabSecondHandActivity;
import com.cylarel.gch.activity.mine.MyVisitorActivity;
import com.cylarel.gch.activity.setting.SettingsActivity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.squareup.picasso.Picasso;

/**
 * Personal centre screen. It shows the session user's avatar, name and certification badges, and
 * routes each entry to its screen. Most entries are gated on login.
 */
public class MeActivity extends Activity implements View.OnClickListener {

    private Button mBtnLeft;
    private Button btn_title_right;
    private TextView mTvTitle;
    private TextView mTvPrivilege;
    private TextView mTvImmediatelyLogin;
    private RelativeLayout mMyJob;
    private RelativeLayout mMyCertification;
    private RelativeLayout message;
    private static TextView mPoint;
    protected SharedPreferencesUtils mPrefUtils = null;
    private String token;
    ImageView mTvBlackV;
    ImageView mTvBlackG;
    RelativeLayout rl_my_publish;
    RelativeLayout rl_my_dynamic;
    RelativeLayout rl_my_visitor;
    ImageView avatarView;
    TextView certificateTipView;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        // Runs before initView, whose last step renders the session user through showUserInfo.
        Sessions.refreshCurrentUser(this);
        initView();
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    private void initView() {
        mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
		// Read once here. The click handlers re-read the preference on every click, so a login
		// made after creation is still seen there.
		token = mPrefUtils.getData(R.string.pref_token, "");
        // 标题
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        btn_title_right = (Button) findViewById(R.id.btn_title_right);
        btn_title_right.setOnClickListener(this);

        // No back button in the title. This screen leaves through the two-press exit in
        // dispatchKeyEvent.
        mBtnLeft.setVisibility(View.GONE);
        btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setBackgroundResource(R.drawable.set_up);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("个人中心");
        findViewById(R.id.rl_my_data0).setOnClickListener(this);
        mPoint = (TextView) findViewById(R.id.point);
        mTvPrivilege = (TextView) findViewById(R.id.tvPrivilege);
        mTvImmediatelyLogin = (TextView) findViewById(R.id.tvImmediatelyLogin);
        avatarView = (ImageView) findViewById(R.id.img_head);

        mMyJob = (RelativeLayout) findViewById(R.id.rl_my_data4);
        mMyJob.setOnClickListener(this);

        // 实名认证标志
        mTvBlackV = (ImageView) findViewById(R.id.tvBlackV);
        // 认证类型标志
        mTvBlackG = (ImageView) findViewById(R.id.tvBlackG);
        message = (RelativeLayout) findViewById(R.id.rl_my_data8);
        message.setOnClickListener(this);
        // The unread dot is visible only for a count above zero. onResume repeats this so the dot
        // follows changes made on other screens.
        message.findViewById(R.id.me_message_new_icon)
                .setVisibility(Sessions.messages(this) > 0 ? View.VISIBLE : View.GONE);
        RelativeLayout setting = (RelativeLayout) findViewById(R.id.rl_my_custom_service);
        setting.setOnClickListener(this);

        mMyCertification = (RelativeLayout) findViewById(R.id.rl_my_data_9);
        rl_my_publish = (RelativeLayout) findViewById(R.id.rl_my_publish);
        rl_my_dynamic = (RelativeLayout) findViewById(R.id.rl_my_dynamic);
        rl_my_visitor = (RelativeLayout) findViewById(R.id.rl_my_visitor);
        mMyCertification.setOnClickListener(this);
        rl_my_publish.setOnClickListener(this);
        rl_my_dynamic.setOnClickListener(this);
        rl_my_visitor.setOnClickListener(this);
        this.certificateTipView = (TextView) findViewById(R.id.me_certificate_tip);

        RelativeLayout myFavorites = (RelativeLayout) findViewById(R.id.rl_my_data1);
        myFavorites.setClickable(true);
        myFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when loginCheck returns true. The same pattern guards
                // the tab and history entries below.
                if (AndroidBackend.instannce.loginCheck(MeActivity.this))
                    CommonUtil.changeActivity(MeActivity.this, MyFavoritesActivity.class);
            }
        });

        TextView myTabSecondhand = (TextView) findViewById(R.id.btn_my_tab_secondhand);
        myTabSecondhand.setClickable(true);
        myTabSecondhand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidBackend.instannce.loginCheck(MeActivity.this))
                    CommonUtil.changeActivity(MeActivity.this, MyTabSecondHandActivity.class);
            }
        });

        TextView myTabRecruitment = (TextView) findViewById(R.id.btn_my_tab_recruitment);
        myTabRecruitment.setClickable(true);
        myTabRecruitment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidBackend.instannce.loginCheck(MeActivity.this))
                    CommonUtil.changeActivity(MeActivity.this, MyTabRecruitmentActivity.class);
            }
        });

        TextView myTabEmployment = (TextView) findViewById(R.id.btn_my_tab_employment);
        myTabEmployment.setClickable(true);
        myTabEmployment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidBackend.instannce.loginCheck(MeActivity.this))
                    CommonUtil.changeActivity(MeActivity.this, MyTabEmploymentActivity.class);
            }
        });

        TextView myTabProject = (TextView) findViewById(R.id.btn_my_tab_project);
        myTabProject.setClickable(true);
        myTabProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidBackend.instannce.loginCheck(MeActivity.this))
                    CommonUtil.changeActivity(MeActivity.this, MyTabProjectActivity.class);
            }
        });

        RelativeLayout myHistory = (RelativeLayout) findViewById(R.id.rl_my_data_7);
        myHistory.setClickable(true);
        myHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidBackend.instannce.loginCheck(MeActivity.this))
                    CommonUtil.changeActivity(MeActivity.this, MyHistoryActivity.class);
            }
        });

        showUserInfo();
    }

    /**
     * Called from initView and from every onResume. The views keep their state between calls, so
     * each branch sets visibility explicitly rather than relying on defaults.
     */
    void showUserInfo() {
        UserDto user = Sessions.getCurrentUser(this);
        if (user != null) {
            if (Strings.isNotEmpty(user.photo)) {
                Picasso.with(this).load(Images.zoomToW90(user.photo)).into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.default_avatar);
            }
            // Display name precedence is realname, then nickname, then mobile. The mobile is used
            // even if it is empty.
            if (Strings.isNotEmpty(user.realname)) {
                this.mTvImmediatelyLogin.setText(user.realname);
            } else if (Strings.isNotEmpty(user.nickname)) {
                this.mTvImmediatelyLogin.setText(user.nickname);
            } else {
                this.mTvImmediatelyLogin.setText(user.mobile);
            }

            // 认证标志信息
            if (user.certification != null) {
                // The real-name badge is decided independently of the type badge chain below.
                if (user.certification.identity != null && "Y".equals(user.certification.identity.status)) {
                    this.mTvBlackV.setVisibility(View.VISIBLE);
                } else {
                    this.mTvBlackV.setVisibility(View.GONE);
                }
                // Only the first approved type, in the order career, company, worker, produce,
                // rent, sets the type badge and privilege line. For example, a user with both
                // company and worker approved shows the company badge.
                if (user.certification.career != null && "Y".equals(user.certification.career.status)) {
                    this.mTvBlackG.setVisibility(View.VISIBLE);
                    this.mTvBlackG.setBackgroundResource(R.drawable.certificate);
                    if (!Utils.stringIsNull(user.certification.career.certificateFormat)) {
                        this.mTvPrivilege.setVisibility(View.VISIBLE);
                        this.mTvPrivilege.setText(user.certification.career.certificateFormat);
                    } else {
                        // INVISIBLE rather than GONE, so the line keeps its space in the layout.
                        this.mTvPrivilege.setVisibility(View.INVISIBLE);
                    }
                } else if (user.certification.company != null && "Y".equals(user.certification.company.status)) {
                    this.mTvBlackG.setVisibility(View.VISIBLE);
                    this.mTvBlackG.setBackgroundResource(R.drawable.construction_business);
                    if (!Utils.stringIsNull(user.certification.company.company)) {
                        this.mTvPrivilege.setVisibility(View.VISIBLE);
                        // Shown as "position | company", for example "Manager | Acme".
                        TextUtil.setText(this.mTvPrivilege, user.certification.company.position + " | "
                                + user.certification.company.company);
                    } else {
                        this.mTvPrivilege.setVisibility(View.INVISIBLE);
                    }
                } else if (user.certification.worker != null && "Y".equals(user.certification.worker.status)) {
                    this.mTvBlackG.setVisibility(View.VISIBLE);
                    this.mTvBlackG.setBackgroundResource(R.drawable.worker);
                    // The worker line needs all three formatted fields to be non-empty, otherwise
                    // it is hidden.
                    if (!Utils.stringIsNull(user.certification.worker.workerPositionFormat)
                            && !Utils.stringIsNull(user.certification.worker.cityFormat)
                            && !Utils.stringIsNull(user.certification.worker.workerPersonsFormat)) {
                        this.mTvPrivilege.setVisibility(View.VISIBLE);
                        TextUtil.setText(this.mTvPrivilege, user.certification.worker.workerPositionFormat + " | "
                                + user.certification.worker.cityFormat + " | "
                                + user.certification.worker.workerPersonsFormat);
                    } else {
                        this.mTvPrivilege.setVisibility(View.INVISIBLE);
                    }
                } else if (user.certification.produce != null && "Y".equals(user.certification.produce.status)) {
                    this.mTvBlackG.setVisibility(View.VISIBLE);
                    this.mTvBlackG.setBackgroundResource(R.drawable.produce);
                    if (!Utils.stringIsNull(user.certification.produce.company)) {
                        this.mTvPrivilege.setVisibility(View.VISIBLE);
                        TextUtil.setText(this.mTvPrivilege, user.certification.produce.position + " | "
                                + user.certification.produce.company);
                    } else {
                        this.mTvPrivilege.setVisibility(View.INVISIBLE);
                    }
                } else if (user.certification.rent != null && "Y".equals(user.certification.rent.status)) {
                    this.mTvBlackG.setVisibility(View.VISIBLE);
                    this.mTvBlackG.setBackgroundResource(R.drawable.rent);
                    if (!Utils.stringIsNull(user.certification.rent.company)) {
                        this.mTvPrivilege.setVisibility(View.VISIBLE);
                        TextUtil.setText(this.mTvPrivilege, user.certification.rent.position + " | "
                                + user.certification.rent.company);
                    } else {
                        this.mTvPrivilege.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // No approved type, so the badge is hidden and the placeholder text is shown.
                    this.mTvBlackG.setVisibility(View.GONE);
                    this.mTvPrivilege.setVisibility(View.VISIBLE);
                    this.mTvPrivilege.setText("认证信息未填写");
                }
            }
        } else {
            // No session user: placeholder avatar and text, and both badges hidden.
            avatarView.setImageResource(R.drawable.default_avatar);
            this.mTvPrivilege.setText("认证信息未填写 ");
            this.mTvBlackV.setVisibility(View.GONE);
            this.mTvBlackG.setVisibility(View.GONE);
        }
        // The tip shows when there is no user, no certification, or every type has status "N".
        // When certification is present, all six sub-records are read here without null checks, so
        // a certification must carry each of them.
        this.certificateTipView.setVisibility((user == null || user.certification == null) ? View.VISIBLE
                : ("N".equals(user.certification.worker.status) && "N".equals(user.certification.identity.status)
                        && "N".equals(user.certification.company.status)
                        && "N".equals(user.certification.produce.status) && "N".equals(user.certification.rent.status)
                        && "N".equals(user.certification.career.status) ? View.VISIBLE : View.GONE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread dot from the stored count when returning from other screens.
        this.message.findViewById(R.id.me_message_new_icon).setVisibility(Sessions.messages(this) > 0 ? View.VISIBLE
                : View.GONE);
        refresh();
        // Re-renders the user so edits and certification changes made elsewhere appear on return.
        showUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_title_left:
            this.finish();
            break;
        case R.id.btn_title_right:
            CommonUtil.changeActivity(MeActivity.this, SettingsActivity.class);
            break;

        case R.id.rl_my_data4:// 我的招聘
            // A non-empty stored token counts as logged in. Without a token, the LoginActivity
            // route is taken with the "tag" extra.
            if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
                CommonUtil.changeActivity(this, PersonJobMainActivity.class);
            } else {
                CommonUtil.changeActivity(this, LoginActivity.class, "tag");
            }
            break;
        case R.id.rl_my_data0:// 个人信息
            if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
                CommonUtil.changeActivity(this, EditUserInfoActivity.class);
            } else {
                CommonUtil.changeActivity(this, LoginActivity.class, "tag");
            }
            break;
        // These three entries navigate without a login check here.
        case R.id.rl_my_publish:
            CommonUtil.changeActivity(this, MyPublishActivity.class);
            break;
        case R.id.rl_my_dynamic:
            CommonUtil.changeActivity(this, MyDynamicActivity.class);
            break;
        case R.id.rl_my_visitor:
            CommonUtil.changeActivity(this, MyVisitorActivity.class);
            break;
        case R.id.rl_my_data8:// 消息
            if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
                CommonUtil.changeActivity(this, MessagesActivity.class);
            } else {
                CommonUtil.changeActivity(this, LoginActivity.class, "tag");
            }
            break;
        case R.id.rl_my_data_9:// 认证
            this.certificate();
            break;
        default:
            break;
        }

    }

    void certificate() {
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            CommonUtil.changeActivity(this, CertificatesActivity.class);
        } else {
            CommonUtil.changeActivity(this, LoginActivity.class, "tag");
        }
    }

    void refresh() {
        final MeActivity activity = this;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    MessageService s = new MessageService();
                    int num = s.unread();
                    Sessions.messages(activity, num);
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            MeActivity.this.message.findViewById(R.id.me_message_new_icon).setVisibility(
                                    Sessions.messages(activity) > 0 ? View.VISIBLE : View.GONE);
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(activity, e.message);
                }

            }
        }).start();
    }

    /**
     * Back on key-down starts the two-press exit and is consumed. Because the key-down never
     * reaches super, the default back handling does not finish the activity. The menu key is
     * swallowed. All other keys go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 是否触发按键为back键或者返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 退出应用程序
            DialogUtils.ExitByTwoClick(getApplicationContext());
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // 屏蔽菜单键
            return true;
        } else {
            try {
                return super.dispatchKeyEvent(event);
            } catch (Exception e) {
            }
        }
        // Reached by back key-down and by any key whose super dispatch threw; both are reported as
        // handled.
        return true;
    }

}
