/*
 * A full-screen notice shown when the user has been taken offline. The left button logs out,
 * disconnects RongIM, closes the notice and sends a FinishData event to the listener keyed by
 * MainActivity's class hash. The right button logs out only once, then opens LoginActivity for a
 * result. A successful login restarts the daemon service and closes the notice. Back does nothing
 * until that has happened.
 */
package com.cylarel.gch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.entity.base.FinishData;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ListenerManager;

import io.rong.imkit.RongIM;

/**
 * 下线通知，提示重新登录
 */
public class ReloginActivity extends BaseActivity
{
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvRight)
    TextView tvRight;
    private boolean isFinish;
    private boolean isRelog;
    @BindView(R.id.lineBottom)
    LinearLayout lineBottom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is stretched to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_relogin);
        mTitle = "下线通知";
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tvLeft, R.id.tvRight})
    public void OnClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tvLeft:
                Sessions.logout(activity);
                RongIM.getInstance().disconnect();
                finish();
                // The event goes out after finish(), and its target array holds only
                // MainActivity.class.hashCode().
                ListenerManager.getInstance().sendDataChange(new DataChangeEvent<>(new FinishData(true), new int[]{MainActivity.class.hashCode()}));
                break;
            case R.id.tvRight:
                // The flag makes logout and disconnect happen only on the first press. Later
                // presses, such as after backing out of login, just open the login screen again.
                if (!isRelog) {
                    isRelog = true;
                    Sessions.logout(activity);
                    RongIM.getInstance().disconnect();
                }
                // onActivityResult does not check the request code 200. Any RESULT_OK closes the
                // notice.
                startActivityForResult(new Intent(activity, LoginActivity.class), 200);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // isFinish is set only after a successful login, so back is ignored until then.
        if (isFinish)
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ShopApp.getInstance().startDaemonService();
            isFinish = true;
            finish();
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Every close path, whether a button, a login result or back, uses the fade animations.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }
}
