/*
 * Phone-number and SMS-code login screen. The verify button checks for an 11-digit number,
 * requests a code through HttpClient and, when the reply parses, starts a countdown on the
 * main-thread handler that keeps the button disabled. Login runs UserService on a worker thread,
 * opens a session, then either opens profile completion or refreshes data, broadcasts and finishes
 * with RESULT_OK. Text watchers on both fields enable the buttons only for a valid number and, for
 * login, a code of at least 4 characters. A layout listener moves the input box up while the soft
 * keyboard is shown.
 */
package com.cylarel.gch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.activity.WebActivity;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.adapter.TextWatcherAdapter;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.article.ArticleDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.SettingsService;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.project.Project;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    private Button btn_login;
    private Button mBtnVerify;
    private EditText mEtUsername, mEtUserpass;
    private TextView agreementBtn;
    RelativeLayout root,inputBox;
    LinearLayout register;
    protected SharedPreferencesUtils mPrefUtils = null;
	boolean is_to_home;
	
	/**
	 * True while the input box is shifted for the keyboard, so each show or hide adjusts the
	 * margins only once.
	 */
	private boolean showSoftInputFlag=false;
	private int rootHeight,registerBottomMargin,inputBoxTopMargin;
	/**
	 * Set once the keyboard-free height and the original margins have been recorded, so they are
	 * captured a single time.
	 */
	private boolean saveOldDataFlag=false;
	/**
	 * Seconds left in the resend countdown; restored to 60 when the countdown ends.
	 */
	private int recLen=60;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
		is_to_home = this.getIntent().getBooleanExtra("is_to_home", false);
        initComponent();
        mTitle = "登录";
    }
    
	private void adjustLayout()
	{
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// The root view's full height minus this layout's height grows when the
						// keyboard resizes the window. For example, 1920 minus 1100 gives 820,
						// which is above 100 and is treated as the keyboard showing.
						int heightDiff = root.getRootView().getHeight()
								- root.getHeight();
						if (heightDiff > 100)
						{ // 大小超过100时，一般为显示虚拟键盘事件
							if (!showSoftInputFlag)
							{

								RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) inputBox
										.getLayoutParams();
								// Places the box's bottom edge just above the keyboard. For
								// example, a saved rootHeight of 1850, a heightDiff of 820 and a
								// box height of 300 give a top margin of 730, so the box ends at
								// 1030 inside a root 1100 high.
								layoutParams.topMargin = rootHeight - heightDiff
										- inputBox.getHeight();
								inputBox.setLayoutParams(layoutParams);

								RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) register
										.getLayoutParams();
								// A negative margin equal to its own height pushes the register
								// area below the visible bottom edge.
								layoutParams2.bottomMargin = -register
										.getHeight();
								register.setLayoutParams(layoutParams2);

								showSoftInputFlag = true;

							}
						} else
						{
							if (!saveOldDataFlag)
							{

								// These values are recorded on the first layout without the
								// keyboard, before any shift, so they are the originals restored
								// when the keyboard hides.
								rootHeight = root.getHeight();

								RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) inputBox
										.getLayoutParams();
								inputBoxTopMargin = layoutParams.topMargin;

								RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) register
										.getLayoutParams();
								registerBottomMargin = layoutParams2.bottomMargin;

								saveOldDataFlag = true;
							}
							// 软键盘隐藏：恢复保存的布局边距
							if (showSoftInputFlag)
							{
								RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) inputBox
										.getLayoutParams();
								layoutParams.topMargin = inputBoxTopMargin;
								inputBox.setLayoutParams(layoutParams);

								RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) register
										.getLayoutParams();
								layoutParams2.bottomMargin = registerBottomMargin;
								register.setLayoutParams(layoutParams2);

								showSoftInputFlag = false;
							}
						}
					}
				});
	}

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lineLeft:// 返回
                finish();
                break;
            case R.id.btn_verify:// 验证码
            	try
        		{
        			// Both fields are trimmed before they are checked, so surrounding spaces never
        			// reach the checks or the server.
        			String userName = mEtUsername.getText().toString().trim();
        			if ("".equals(userName))
        			{
        				CommonUtil.showToast(this,getString(R.string.login_username_hint));
        				return;
        			}
        			// The pattern accepts exactly 11 ASCII digits, no more and no fewer.
        			if (!CommonUtil.validInput(
        					userName,
        					"^[0-9]{11,11}$"))
        			{
        				CommonUtil.showToast(this,getString(R.string.login_username_format_error));
        				return;
        			}
        			verify(userName);
        		} catch (Exception ex)
        		{
        			ex.getMessage();
        		}
            	
                break;
            case R.id.btn_login:// 登录
            	try
        		{
        			String userName = mEtUsername.getText().toString().trim();
        			String userPass = mEtUserpass.getText().toString().trim();
        			if ("".equals(userName))
        			{
        				CommonUtil.showToast(this,getString(R.string.login_username_hint));
        				return;
        			}
        			if (!CommonUtil.validInput(
        					userName,
        					"^[0-9]{11,11}$"))
        			{
        				CommonUtil.showToast(this,getString(R.string.login_username_format_error));
        				return;
        			}
        			
        			String regEx = "[\\u4e00-\\u9fa5]"; 
        			 Pattern.compile(regEx); 
        			 
        			 if(userPass.length()==0){
        				 CommonUtil.showToast(this,"验证码不能为空");
        				 return;
        			 }
        			 
        			 // Tests each character against the CJK range U+4E00 to U+9FA5. For example,
        			 // "12中4" sets the flag on its third character and is rejected.
        			 boolean hasChinese=false;
        			 for(int i=0;i<userPass.length();i++){
        				 if(Pattern.matches(regEx, userPass.substring(i, i+1))){
        					 hasChinese=true;
        				 }
        			 }
        			 if(hasChinese){
        				 CommonUtil.showToast(this,"验证码不能是汉字");
        				 return;
        			 }
        			 
        			login(this,userName, userPass);
        		} catch (Exception ex)
        		{
        			ex.getMessage();
        		}
            	
                break;
            case R.id.agreement_btn://服务协议
            	protocol();
            	break;
            default:
                break;
        }
    }
    
    /**
	 * 初始化视图
	 */
	private void initComponent()
    {
    	register = (LinearLayout)findViewById(R.id.register);
    	inputBox = (RelativeLayout) findViewById(R.id.input_box);
    	root = (RelativeLayout) findViewById(R.id.root);

        mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
        mEtUsername = (EditText) findViewById(R.id.et_account);
        mEtUserpass = (EditText) findViewById(R.id.et_password);
        
        agreementBtn = (TextView) findViewById(R.id.agreement_btn);
        
        // The hidden checkbox still reflects the stored "isRelease" preference, and toggling it
        // passes the new state to Utils.setRelease.
        CheckBox cb = (CheckBox) findViewById(R.id.cb);
        
        cb.setVisibility(View.GONE);
        
        cb.setChecked(Utils.getSp().getBoolean("isRelease", false));
        
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Utils.setRelease(isChecked);
			}
		});
        
        agreementBtn.setClickable(true);
        agreementBtn.setOnClickListener(this);
        
        findViewById(R.id.btn_register).setOnClickListener(this);
        
        findViewById(R.id.btn_lookfor).setOnClickListener(this);
        
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        
        
        mBtnVerify = (Button) findViewById(R.id.btn_verify);
        mBtnVerify.setOnClickListener(this);

        findViewById(R.id.lineLeft).setOnClickListener(this);
        
        mBtnVerify.setText(" 获取验证码 ");
        Utils.getSp().getString("loginAccountName", "");

		mEtUsername.addTextChangedListener(new TextWatcherAdapter()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// A valid number enables the verify button. Login also needs a code of at least 4
				// characters; a shorter code leaves the login button as the code watcher set it.
				if (s.toString().length() > 0&&Utils.isMobileNO(s.toString()))
				{
					mBtnVerify.setClickable(true);
					if(mEtUserpass.getText().toString().length()>=4){
						btn_login.setClickable(true);
						btn_login.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_submit_bg);
					}
					mBtnVerify.setTextColor(getResources().getColor(R.color.login_timme_click));
					
				} else
				{
					mBtnVerify.setTextColor(getResources().getColor(R.color.login_timme));
					mBtnVerify.setClickable(false);
					btn_login.setClickable(false);
					btn_login.setBackgroundResource(R.drawable.btn_login_no_text);
				}

			}

		});
		
		mEtUserpass.addTextChangedListener(new TextWatcher() {  
            
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  int count) {  
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
              
            @Override  
            public void afterTextChanged(Editable s) {  
                // This mirrors the number watcher: 4 or more characters enable login only when the
                // number is also valid, and anything shorter always disables it.
                if(s.toString().length()>=4){
					if(mEtUsername.getText().toString().length()>0&&Utils.isMobileNO(mEtUsername.getText().toString())){
						btn_login.setClickable(true);
						btn_login.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_submit_bg);
					}
				}else {
					btn_login.setClickable(false);
					btn_login.setBackgroundResource(R.drawable.btn_login_no_text);
				}
            }  
        }); 

    }

    /**
	 * 系统登录
	 */
	private void login(final Context context, final String userName, final String userPass)
	{
		// The dialog is shown on the UI thread before the worker starts, and the worker's finally
		// block dismisses it.
		CommonUtil.showProgressDialog(this);
		
		final UserService service = new UserService();
		Thread thread = new Thread(new Runnable()
    	{
			@Override
			public void run()
			{
				// The worker thread gets its own Looper so it can show toasts. Looper.loop() in
				// finally runs what is queued on it, then returns.
				Looper.prepare();
				try
				{
					// This call blocks on the worker thread. A BusinessException carries a message
					// that is shown as a toast, while other exceptions are only logged.
					UserDto user = service.login(userName, userPass);
					// Saves the account name under "loginAccountName" before the session is
					// created.
					Utils.getSp().edit().putString("loginAccountName", userName).commit();
					Sessions.login(context, user);
					Project.refresh();
					
					CommonUtil.showToast(context,"登录成功");
					// Users whose profile is incomplete go to the profile-completion screen with
					// is_to_home passed on. Others trigger the data fetch and the broadcast, and
					// return RESULT_OK. Both paths then finish this screen.
					if(!user.alreadyInfo)
					{

						Intent intent = new Intent(LoginActivity.this,LoginSuccessEditUserinfoActivity.class);
						intent.putExtra("is_to_home", is_to_home);
						startActivity(intent);
					}
					else
					{
						API.getImdData(LoginActivity.this, mPrefUtils, 0);
						// The handler was created with the activity on the main thread, so the
						// broadcast runs there and not on the worker.
						handler.post(new Runnable() {
							@Override
							public void run() {
									ListenerManager.getInstance().sendBroadCast();
							}
						});
						setResult(RESULT_OK);
					}
					finish();
				}
				catch(BusinessException e)
				{
					CommonUtil.showToast(activity, e.message);
				} 
				catch (Exception e) 
				{
					LogUtils.e("---login:"+e.toString());
				} 
				finally
				{
					CommonUtil.dismissProgressDialog();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		});
		thread.start();
	}
	
	private void verify(String phone){
		// With no network, only a toast is shown and no countdown starts, so the button stays
		// usable.
		if (!CommonUtil.networkIsAvaiable(this))
		{
			CommonUtil.showToast(this,getString(R.string.network_unavaiable));
			
		} else
		{
			Map<String, Object> urlParam = new HashMap<String, Object>();
			urlParam.put("method", "GET");
			// The number goes both into the URL and into the parameter map passed to HttpClient.
			String url=Constants.sendRegsms + phone;
			urlParam.put("url", url);
			Map<String, Object> mobileParam = new HashMap<String, Object>();
			mobileParam.put("mobile", phone);

			CommonUtil.showProgressDialog(this);
			new HttpClient(LoginActivity.this, new JSONObjectCallback()
			{
				@Override
				public void setServerResult(String data)
				{
					parsejson(data);
				}
			}).execute(urlParam, mobileParam);
		} 
	}

	private void parsejson(String data)
	{
		Log.d("Index", "data:" + data);
		// Only a non-null map from API.ShowToast counts as a sent message and starts the
		// countdown; otherwise the dialog is just dismissed.
		Map<String, Object> map = API.ShowToast(LoginActivity.this, data);
		CommonUtil.dismissProgressDialog();
		if (map != null)
		{
		    CommonUtil.showToast(this," 短信正在发送 ");
		    mBtnVerify.setTextColor(getResources().getColor(R.color.login_timme));
		    mBtnVerify.setText(" 60秒后重发 ");
			mBtnVerify.setClickable(false);					
			// The first tick runs one second after the button shows the initial 60-second text.
			handler.postDelayed(runnable, 1000);
		}
	}
	
	Handler handler=new Handler();
	
	Runnable runnable = new Runnable() {  
		      @Override  
		      public void run() {  
		      // Tick trace: the first run shows 59 and the sixtieth shows 0, each one reposting
		      // itself. The sixty-first run drops to -1, enables the button, shows the resend text
		      // and resets to 60, so the button stays locked about 61 seconds.
		      recLen--;
		      
		      if(recLen>=0){
		    	  mBtnVerify.setText(recLen+" 秒后重发 ");
					mBtnVerify.setClickable(false);
					mBtnVerify.setTextColor(getResources().getColor(R.color.login_timme));
		    	  handler.postDelayed(this, 1000);
		      }else {
		    	  
		    	  mBtnVerify.setClickable(true);
		    	  mBtnVerify.setText(" 重新发送 ");
		    	  mBtnVerify.setTextColor(getResources().getColor(R.color.login_timme_click));
		    	  recLen=60;
		    	  
		    	  // Clears any pending copy of this runnable so the countdown cannot continue
		    	  // after it ends.
		    	  handler.removeCallbacks(runnable);
		      }
		      }  
		};
		
		void protocol()
		{
			CommonUtil.showProgressDialog(this);
			final LoginActivity activity = this;
			// Like login, this fetches on a worker thread with its own Looper. It opens the web
			// screen with the title, URL and content of the agreement, and a BusinessException
			// becomes a toast.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Looper.prepare();
					try
					{
						ArticleDto articleDto = new SettingsService().agreement();
						
						Intent intent = new Intent(activity, WebActivity.class);
						
						intent.putExtra("title", "服务协议");
						intent.putExtra("url", articleDto.url);
						intent.putExtra("content", articleDto.content);
						
						startActivity(intent);
					}
					catch (BusinessException e)
					{
						CommonUtil.showToast(activity, e.message);
					}
					finally
					{
						CommonUtil.dismissProgressDialog();
						Looper.myLooper().quitSafely();
						Looper.loop();
						
					}
				}
			});
			thread.start();
		}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
    
}
