/*
 * Shows the signed-in user's profile taken from the session and opens the edit screen on request.
 * initView hides the update button when nobody is signed in; otherwise it looks up the text views
 * and calls display. display writes each present field, mapping the sex and education codes to
 * readable names through the shared code lists. onActivityResult redraws from the session after a
 * return, and relies on the views having been looked up.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Strings;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserInfoActivity extends BaseActivity
{

    private Button btn_left;
    private Button mBtnUpdateMyUser;

    ImageView avatarView;

    private TextView mTvUserPracticingCertificate;
    private TextView mTvUserAge;
    private TextView mTvUserLivingCity;
    private TextView mTvUserNickName;
    private TextView mTvUserSex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        initView();
    }

    /**
     * 
     * @Title: initView
     * @Description: 加载布局
     * @return void
     */
    private void initView()
    {
        btn_left = (Button) findViewById(R.id.btn_title_left);
        // Passes this activity as the listener; the onClick below overrides BaseActivity's version
        // to handle these buttons.
        btn_left.setOnClickListener(this);

        avatarView = (ImageView) findViewById(R.id.img_head);

        UserDto user = Sessions.getCurrentUser(this);
        mBtnUpdateMyUser = (Button) findViewById(R.id.btnUpdateMyUser);
        mBtnUpdateMyUser.setOnClickListener(this);

        // With no user, the text views are never looked up and stay null, so display must not be
        // called until they are.
        if (user == null)
        {
            // 如果当前未登录
            mBtnUpdateMyUser.setVisibility(View.GONE);

        } else
        {
            // 用户nickname
            mTvUserNickName = (TextView) findViewById(R.id.tvUserNickName);
            // 用户性别
            mTvUserSex = (TextView) findViewById(R.id.tvUserSex);
            // 用户年龄
            mTvUserAge = (TextView) findViewById(R.id.tvUserAge);
            // 执业证书
            mTvUserPracticingCertificate = (TextView) findViewById(R.id.tvUserPracticingCertificate);
            // 居住城市
            mTvUserLivingCity = (TextView) findViewById(R.id.tvUserCity);
            avatarView = (ImageView) findViewById(R.id.img_head);
            display(user);
        }
    }

    /**
     * 
     * @Title: onClick
     * @Description: 设置点击事件
     * @param view
     * @see com.cylarel.gch.BaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        // 点击返回
            case R.id.btn_title_left:
                UserInfoActivity.this.finish();// 关闭当前
                break;
            // 点击更新我的信息
            case R.id.btnUpdateMyUser:
                // Opens the edit screen; the changes show up here through onActivityResult.
                CommonUtil.changeActivity(this, EditUserInfoActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 
     * @Title: display
     * @Description: 设置信息
     * @param user
     * @return void
     */
    void display(UserDto user)
    {
        // Fields are written only when the user has a value, so an absent value leaves the
        // layout's default text.
        if (Strings.isNotEmpty(user.nickname))
        {
            mTvUserNickName.setText(user.nickname);
        }

        List<CodeItem> children = Code.children(Code.Function.GLOBAL_SEX);
        if (!(children == null || children.isEmpty()))
        {
            // Finds the code item whose code equals user.sex and shows its name; if nothing
            // matches, the field is left unchanged.
            for (CodeItem codeItem : children)
            {
                if (codeItem.realmGet$code().equals(user.sex))
                {
                    mTvUserSex.setText(codeItem.realmGet$name());
                    break;
                }
            }
        }

        if (user.age != null)
        {
            // The numeric age is turned into text by string concatenation.
            mTvUserAge.setText(user.age + "");
        }

        children = Code.children(Code.Function.RESUME_EDUCATION);
        if (!(children == null || children.isEmpty()))
        {
            for (CodeItem codeItem : children)
            {
                // The name of the matching education code goes into the view named for the
                // practicing certificate; if nothing matches, that view keeps its text.
                if (codeItem.realmGet$code().equals(user.education))
                {
                    mTvUserPracticingCertificate.setText(codeItem.realmGet$name());
                    break;
                }
            }
        }
        if (Strings.isNotEmpty(user.city))
        {
            mTvUserLivingCity.setText(user.city);
        }

        if (Strings.isNotEmpty(user.photo))
        {
            // The photo URL passes through Images.zoomToW90 before loading, with no placeholder,
            // so the avatar view keeps its current image until the load finishes.
            Picasso.with(UserInfoActivity.this).load(Images.zoomToW90(user.photo)).into(avatarView);
        }
    }

    /**
     * Re-reads the session user on any return, for example from the edit screen, so changes show
     * without restarting the activity. Nothing is redrawn with no signed-in user, or when the screen
     * opened without one (its text views were then never looked up).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        UserDto user = Sessions.getCurrentUser(this);
        if (user != null && mTvUserNickName != null)
        {
            display(user);
        }
    }
}
