/*
 * Lets a newly logged-in user pick a sex and saves it as the last step of profile setup. The
 * choice is written into the UserDto passed in the "user" extra. A worker thread then sends it
 * through UserService.update, marks the profile complete, refreshes the session and registers the
 * display name and photo with API.setSelfHead. After that it either opens MainActivity or returns
 * RESULT_OK to its caller, as the "is_to_home" extra decides, and finishes. A BusinessException
 * leaves the screen open and shows the message as a toast.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;

public class LoginSuccessCHooseSexActivity extends BaseFragmentActivity{
	Button btn_title_left;
	LinearLayout sex_man_ll,sex_woman_ll;
	TextView tv_title;
	private UserDto user;
	Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_success_choose_sex);
		// The "user" extra must be present, because onClick writes the sex straight into this
		// object before saving.
		user=(UserDto)getIntent().getSerializableExtra("user");
		 initView();
	}

	private void initView() {
		btn_title_left=(Button)findView(R.id.btn_title_left);
		sex_woman_ll=(LinearLayout)findView(R.id.sex_woman_ll);
		sex_man_ll=(LinearLayout)findView(R.id.sex_man_ll);
		tv_title=(TextView)findView(R.id.tv_title);
		tv_title.setText("性别选择");
		mTitle="性别选择";
		btn_title_left.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(this);
		sex_woman_ll.setOnClickListener(this);
		sex_man_ll.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.sex_woman_ll:
			// "F" for the woman row and "M" for the man row are the values sent to the server.
			user.sex="F";
			save();
			break;
		case R.id.sex_man_ll:
			user.sex="M";
			save();
			break;
		default:
			break;
		}
	}
	public void save(){
		CommonUtil.showProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				// Gives this worker thread a Looper, which is quit again in the finally block.
				// The toast in the catch block posts itself to the main thread.
				Looper.prepare();
				try{
					UserService service=new UserService();
					service.update(user);

					 // Set only after update returns without a BusinessException, so a failed save
					 // leaves the session untouched.
					 user.alreadyInfo=true;
					 Sessions.refresh(LoginSuccessCHooseSexActivity.this, user);
					 // When the nickname is blank, the mobile number is passed to API.setSelfHead
					 // as the display name instead.
					 if(Utils.stringIsNull(user.nickname))
						 API.setSelfHead(user.id, user.mobile, user.photo);
					 else
						 API.setSelfHead(user.id, user.nickname, user.photo);
						
					// When the flag is false, this screen was started for a result. RESULT_OK then
					// lets LoginSuccessEditUserinfoActivity, which used request code 10, finish as
					// well.
					if(getIntent().getBooleanExtra("is_to_home", false)){
						Intent intent=new Intent(LoginSuccessCHooseSexActivity.this, MainActivity.class);
						startActivity(intent);
					}else
						setResult(RESULT_OK);
					finish();
				}catch (BusinessException e) {
					CommonUtil.showToast(LoginSuccessCHooseSexActivity.this, e.message);
				}
				finally{
					CommonUtil.dismissProgressDialog();
					Looper.myLooper().quit();
				}
			}
		}).start();
	}
}
