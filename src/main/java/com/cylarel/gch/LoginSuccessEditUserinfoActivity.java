/*
 * Collects a nickname, an avatar and a region as the first step of profile setup after login, then
 * passes the user on to the sex-picker screen. The avatar comes from the camera or the gallery
 * through an action sheet and is uploaded on a worker thread; IMAGE_UPLOADING blocks submission
 * until the upload ends. The region is chosen in two stages from one popup list, first a province
 * (type 100) and then its cities (type 1). The temp* fields hold the chosen codes and names
 * between the two stages. Next is enabled only when the nickname, the uploaded photo address and
 * the region text are all non-empty, and that check runs again after each of the three changes.
 * Saving starts LoginSuccessCHooseSexActivity with request code 10, and RESULT_OK from it finishes
 * this screen.
 */
package com.cylarel.gch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.TextWatcherAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UpyunService;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.Utils;
import com.cylarel.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang3.StringUtils;

public class LoginSuccessEditUserinfoActivity extends BaseFragmentActivity{
	/**
	 * Both request codes send their results to the same mOnHanlderResultCallback, which does not
	 * branch on the code.
	 */
	static final int REQUEST_CODE_ALBUM_GALLERY = 0x0418;
	static final int REQUEST_CODE_CAMERA_GALLERY = 0x0419;
	EditText nick_name_ed;
	LinearLayout add_photo_ll;
	TextView regen_tv,tvTitle;
	Button btn_next;
	FunctionConfig config;
	private RequestManager glide;
	ImageView photo_iv;
	/**
	 * Hold the chosen province and city codes and their display names; they are copied into user
	 * only in save().
	 */
	String tempregion,tempprovence,tempregionformat,tempprovenceformat;
	/**
	 * True from the moment an avatar upload starts until its worker thread ends; setOKClick
	 * refuses to submit while it is set.
	 */
	private final AtomicBoolean IMAGE_UPLOADING = new AtomicBoolean(false);
	AlertView actionsheet;
	/**
	 * One popup serves both the province list and the city list; showCategoryLocation swaps the
	 * adapter data before each showing.
	 */
	public PopupWindow mPop2 = null;
	private View mPopView2 = null;
	boolean is_to_home;
	private UserDto user;
	/**
	 * Created during field initialisation on the main thread, so runnables posted from the upload
	 * thread run on the UI thread.
	 */
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glide = Glide.with(this);
		setContentView(R.layout.activity_login_success_edit_userinfo);
		is_to_home=getIntent().getBooleanExtra("is_to_home", false);
		initVIew();
	}

	private void initVIew() {
		nick_name_ed=(EditText)findView(R.id.nick_name_ed);
		regen_tv=(TextView)findView(R.id.regen_tv);
		tvTitle=(TextView)findView(R.id.tvTitle);
		btn_next=(Button)findView(R.id.btn_next);
		photo_iv=(ImageView)findView(R.id.photo_iv);
		add_photo_ll=(LinearLayout)findView(R.id.add_photo_ll);
		findViewById(R.id.lineLeft).setVisibility(View.GONE);
		add_photo_ll.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		regen_tv.setOnClickListener(this);
		tvTitle.setText("基础信息");
		mTitle="基础信息";
		// Starts empty; this screen fills in the nickname, photo and region fields before the
		// object is sent to UserService.update.
		user=new UserDto();
		initPop();
		initPop2();
		 nick_name_ed.addTextChangedListener(new TextWatcherAdapter()
	        {
	            @Override
	            public void afterTextChanged(Editable s)
	            {
	                // Enables Next only when the nickname is non-empty, user.photo holds an
	                // uploaded address and a region has been chosen.
	                if(s.toString().length() > 0&&!Utils.stringIsNull(user.photo)&&
	                		!Utils.stringIsNull(regen_tv.getText().toString()))
		        	{
		                btn_next.setClickable(true);
		                btn_next.setBackgroundResource(R.drawable.btn_next_click);
		        	}
		        	else
		        	{
		        		btn_next.setClickable(false);
		        		btn_next.setBackgroundResource(R.drawable.btn_next_noclick);
		        	}
	            }
	        });

	}
	private void initPop2(){
		 mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2, null);

		 mPopView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Restores the full window opacity that showCategoryLocation lowered to 0.6
					// while the popup was shown.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
			        lp.alpha = 1f;
			        getWindow().setAttributes(lp);
					if (mPop2 != null)
					{
						mPop2.dismiss();
					}

				}
			});
		 Button btn_cancel=(Button)mPopView2.findViewById(R.id.btn_cancel);
		 btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 1f;
		        getWindow().setAttributes(lp);
				if (mPop2 != null)
				{
					mPop2.dismiss();
				}
				
			}
		});
			
		 
		 mPop2 = new PopupWindow(mPopView2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 mPop2.setFocusable(true);
		 mPop2.setTouchable(true);
		 mPop2.setOutsideTouchable(true);
		mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
		 mPop2.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup dismisses it, and returning true consumes that touch.
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
					mPop2.dismiss();
					return true;
				}
				return false;
			}
		});
		 mPop2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Runs on every dismissal, including the back key, so the dimmed background is
				// always restored.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 1f;
		        getWindow().setAttributes(lp);
			}
		});
		 mPop2.setBackgroundDrawable(new BitmapDrawable());
		 		
		 mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
   	  
			mCategaryAdapter2 = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback()  {
				
				@Override
				public void request(Object obj, int type, int pType) {
					CodeItem children=(CodeItem)obj;
					// pType 1 is a city row and completes the selection. When the province and
					// city names are equal, the name is shown once; otherwise it is shown as
					// "province city" with one space.
					if(pType==1){
						mPop2.dismiss();
						tempregion=children.realmGet$code();
					tempregionformat=children.realmGet$name();
					// tempprovenceformat is set in the pType 100 branch, so a province must be
					// chosen before any city row can be reached.
					if(tempprovenceformat.equals(tempregionformat))
						regen_tv.setText(tempregionformat);
					else
						regen_tv.setText(tempprovenceformat+" "+tempregionformat);
					if(nick_name_ed.getText().toString().length() > 0&&!Utils.stringIsNull(user.photo)&&
	                		!Utils.stringIsNull(regen_tv.getText().toString()))
		        	{
		                btn_next.setClickable(true);
		                btn_next.setBackgroundResource(R.drawable.btn_next_click);
		        	}
		        	else
		        	{
		        		btn_next.setClickable(false);
		        		btn_next.setBackgroundResource(R.drawable.btn_next_noclick);
		        	}
					}else if(pType==100){
						mPop2.dismiss();
						showCategoryLocation(City.of(children.realmGet$code()), 1);
						tempprovence=children.realmGet$code();
						     tempprovenceformat=children.realmGet$name();
					}
				}
				
				@Override
				public void request(Object obj, int pType) {

				}
			});
					
	      mCategaryListView2.setAdapter(mCategaryAdapter2);
	      mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
	
	}
	
	private void initPop(){
		actionsheet = new AlertView(null,
				null,
                "取消",
                null,
                new String[]{
                        "拍照",
                        "从相册中选择"
                 },
                this,
                AlertView.Style.ActionSheet,
                new OnItemClickListener() {
            public void onItemClick(Object o,int position) {
            	
                // Rebuilt on every tap, so onRequestPermissionsResult reuses this config when the
                // camera opens only after permission is granted.
                config = new FunctionConfig.Builder()
        		        .setCropSquare(true)
        		        .setEnableCrop(true)
        		        .setEnablePreview(true)
        		        .build();
                
            	switch (position) {
				case 0:
			        int permissionCheck = ContextCompat.checkSelfPermission(LoginSuccessEditUserinfoActivity.this,
			        		Manifest.permission.CAMERA);
			        // Request code 7 is matched in onRequestPermissionsResult, which opens the
			        // camera if the permission was granted.
			        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			            // 没有拍照权限，去申请拍照权限，系统会弹出权限许可对话框
			            ActivityCompat.requestPermissions(LoginSuccessEditUserinfoActivity.this,
			                    new String[]{Manifest.permission.CAMERA}, 7);
			        }else{
	            		GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
			        }
					break;
				case 1:
					GalleryFinal.openGallerySingle(REQUEST_CODE_ALBUM_GALLERY, config, mOnHanlderResultCallback);
					break;
				default:
					break;
				}
            	
            	actionsheet.dismiss();
            }
        });
	}
	private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
	    @Override
	    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
	        // Only the first photo is used; a null or empty list changes nothing.
	        if (resultList != null&&!resultList.isEmpty()) {
	            PhotoInfo photo = resultList.get(0);

	            final String path = photo.getPhotoPath();
	            findViewById(R.id.camera_iv).setVisibility(View.GONE);
	            glide.load("file://" + path)
	                    .dontAnimate()
	                    .bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool()))
	                    .placeholder(R.drawable.default_avatar)
	                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
	                    .into(photo_iv);
	            // Runs on the UI thread with the same path that the worker thread then uploads.
	            ImageUtils.compress(path, 200, 200);
	            // Set before the thread starts, so a Next tap during the upload is rejected.
	            IMAGE_UPLOADING.set(true);
	            CommonUtil.showProgressDialog(LoginSuccessEditUserinfoActivity.this);
	            new Thread(new Runnable() {
	        		public void run() {
	        			// Gives the worker a Looper so Toast.makeText can be called on it.
	        			// quitSafely followed by loop in the finally block delivers the messages
	        			// already due and then returns, letting the thread end.
	        			Looper.prepare();
	        			try{
	        				// The returned address is stored in user.photo, and that is the value
	        				// the Next check tests.
	        				String image= UpyunService.upload(path);
	        				CommonUtil.dismissProgressDialog();
	        				user.photo=image;
	        				// The button is changed through handler because this code runs on the
	        				// worker thread.
	        				handler.post(new Runnable() {
	        					public void run() {
	        				if(nick_name_ed.getText().toString().length() > 0&&!Utils.stringIsNull(user.photo)&&
	        		                		!Utils.stringIsNull(regen_tv.getText().toString()))
	        			        	{
	        			                btn_next.setClickable(true);
	        			                btn_next.setBackgroundResource(R.drawable.btn_next_click);
	        			        	}
	        			        	else
	        			        	{
	        			        		btn_next.setClickable(false);
	        			        		btn_next.setBackgroundResource(R.drawable.btn_next_noclick);
	        			        	}
	        					}
	        				});
	        				Toast.makeText(LoginSuccessEditUserinfoActivity.this, "头像上传完毕", Toast.LENGTH_SHORT).show();
	        			}catch (BusinessException e) {
	        				CommonUtil.dismissProgressDialog();
	        				Toast.makeText(LoginSuccessEditUserinfoActivity.this, e.message, Toast.LENGTH_SHORT).show();
	        			}finally{
	        				// Cleared on both success and failure, so a failed upload does not
	        				// block submission after another photo is picked.
	        				IMAGE_UPLOADING.set(false);
	        				Looper.myLooper().quitSafely();
	        				Looper.loop();
	        			}
	        		}
	        	}).start();
	        }
	    }

	    @Override
	    public void onHanlderFailure(int requestCode, String errorMsg) {
	    	Toast.makeText(LoginSuccessEditUserinfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
	    }
	};
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	    if(requestCode == 7){
	    	// grantResults[0] is the CAMERA result, because only that one permission was
	    	// requested.
	    	if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
	    		GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
	    	}else{
	    		Toast.makeText(this, "拍照权限被拒绝", Toast.LENGTH_SHORT).show();
	    	}
	    }else{
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_photo_ll:
			// 隐藏虚拟键盘
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 0);
			}
			actionsheet.show();
			break;
		case R.id.regen_tv:
			// Opens region selection at province level; tapping a province then drills down to its
			// cities.
			showCategoryLocation(Province.of(), 100);
			break;
		case R.id.btn_next:
			if(setOKClick()){
				user.province=tempprovence;
				user.city=tempregion;
				save();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Returns true only if every check passes, in this order: nickname, region, photo, nickname
	 * length, upload state. For example, a 31-character nickname is rejected, while one of exactly
	 * 30 passes.
	 */
	private boolean setOKClick() {
		boolean ok = false;
		try{
			check(nick_name_ed.getText().toString(), "请填写昵称");
			// The nickname is stored in user before the region check, so it is set even when a
			// later check fails.
			user.nickname=nick_name_ed.getText().toString();
			check(regen_tv.getText().toString(), "请选择所属地区");
			
			if(Utils.stringIsNull(user.photo)){
				CommonUtil.showToast(this, "请设置个人头像");
			}
			else if (Strings.isNotEmpty(user.nickname) && user.nickname.length() > 30) {
				 Toast.makeText(this, "昵称太长了,", Toast.LENGTH_SHORT).show();
			}
			else if(IMAGE_UPLOADING.get()){
				Toast.makeText(this, "请待头像上传完毕再提交", Toast.LENGTH_SHORT).show();
			}
			else
				ok = true;
		}catch (BusinessException e) {
			CommonUtil.showToast(this, e.message);
		}
		
		return ok;
	}
	private void check(String str, String prompt) throws BusinessException {
		// StringUtils.isBlank also rejects whitespace-only text, so a nickname of "   " throws and
		// setOKClick shows the message as a toast.
		if (StringUtils.isBlank(str))
			throw BusinessException.build("亲，" + prompt);
	}
	public void save(){
		CommonUtil.showProgressDialog(this);
		 // Both the codes and the display names are copied here; the format fields are set nowhere
		 // else.
		 user.city=tempregion;
		 user.cityFormat=tempregionformat;
		 user.provinceFormat=tempprovenceformat;
		 user.province=tempprovence;
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try{
					UserService service=new UserService();
					service.update(user);
					
					// refresh session
					Sessions.refresh(LoginSuccessEditUserinfoActivity.this, user);
					
					// The updated user goes to the sex screen to finish the profile, and
					// is_to_home is forwarded so that screen knows whether to open MainActivity.
					Intent intent=new Intent(LoginSuccessEditUserinfoActivity.this, LoginSuccessCHooseSexActivity.class);
					intent.putExtra("user", user);
					intent.putExtra("is_to_home", is_to_home);
					startActivityForResult(intent,10);
				}catch (BusinessException e) {
					Toast.makeText(LoginSuccessEditUserinfoActivity.this, e.message, Toast.LENGTH_SHORT).show();
				}
				finally{
					CommonUtil.dismissProgressDialog();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to RESULT_OK under request code 10, which the sex screen returns when
		// is_to_home was false.
		if(resultCode==RESULT_OK&&requestCode==10){
			API.getImdData(LoginSuccessEditUserinfoActivity.this,mPrefUtils, 0);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Posted through handler, so the broadcast to ListenerManager runs after
					// onActivityResult returns.
					ListenerManager.getInstance().sendBroadCast();
				}
			});
			
			finish();
		}
	}
	
	private void showCategoryLocation(List<CodeItem> categaryList2, int type) {
	  	 WindowManager.LayoutParams lp = getWindow().getAttributes();
	        // The window stays dimmed to 0.6 while the popup is visible; each dismissal path
	        // resets it to 1.
	        lp.alpha = 0.6f;
	        getWindow().setAttributes(lp);
		// The callback set in initPop2 expects pType 100 for province rows and 1 for city rows.
		mCategaryAdapter2.changedata(categaryList2, type, "");
		mCategaryListView2.bringToFront();
		
		mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);
		
	
	}
	private ListView mCategaryListView2;
	private SelectChildrenAdapter mCategaryAdapter2;
	  @Override
	  //监听返回键
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret; 
	    // The back press goes to DialogUtils.ExitByTwoClick and is consumed, so back does not
	    // simply finish this screen.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	      LogUtils.e("Login");
	     DialogUtils.ExitByTwoClick(getApplicationContext());
	      ret=true;
	    } else {
	       // Any exception from super.onKeyDown is swallowed and the key is reported as handled.
	       try{
	           ret = super.onKeyDown(keyCode, event);
	       }catch(Exception e){
	          ret = true;
	       }
	    }
	    return ret;
	  }
}
