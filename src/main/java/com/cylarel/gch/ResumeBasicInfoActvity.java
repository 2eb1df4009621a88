/*
 * Lets the user view and edit a résumé's basic information (name, sex, age from birthday,
 * experience, project count, province and city, mobile) and submit the changes. onCreate builds
 * the views and two pickers, then getData loads the stored info on a worker thread and posts
 * fillData back through the handler to show it. Edits arrive through the sex/experience
 * SelectPopWindow, a two-step province-then-city PopupWindow, a DatePickerDialog and
 * EditSingleItemActivity results. Each edit updates the visible text and writes its code or value
 * into record. Province and city codes sit in the temp fields until save copies them into record
 * and submits it off the main thread.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.ResumeBasicInfoEntity;
import com.cylarel.gch.popwindow.SelectPopWindow;
import com.cylarel.gch.service.ResumeBasicInfoService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.DateTimeUtil;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ResumeBasicInfoActvity extends Activity implements View.OnClickListener{

	/**
	 * Type tags and request codes: INPUT_SEX and INPUT_EXP are matched in the SelectPopWindow
	 * callback, while INPUT_PROJECTS, INPUT_MOBILE, INPUT_REALNAME and INPUT_CITY are matched in
	 * onActivityResult.
	 */
	private static final int INPUT_REALNAME = 1;
	private static final int INPUT_SEX=2;
	private static final int INPUT_BIRTHDAY=3;
	private static final int INPUT_MOBILE=7;
	private static final int INPUT_EXP=4;
	private static final int INPUT_PROJECTS=5;
	private static final int INPUT_CITY=6;
	/**
	 * Result code handed to setResult after a successful save.
	 */
	private static final int RETURN_RESULT=17;
	private TextView mTvTitle = null;
	private Button mBtnLeft,mBtnRight;
	private TextView mTvRealName,mTvSex,mTvAge,mTvExp,mTvProjects,mTvCity,mTvMobile;
	protected SharedPreferencesUtils mPrefUtils = null;
	protected ResumeBasicInfoService service;
	public SelectPopWindow mPop = null;
	/**
	 * record starts empty and receives only values the user changes on this screen, plus province
	 * and city at save time; fillData writes to inData, never to record, so the submitted entity
	 * carries only those fields.
	 */
	private ResumeBasicInfoEntity record = new ResumeBasicInfoEntity();
	/**
	 * Replaced by getData only when getInfo returns a non-null entity; read by fillData.
	 */
	private ResumeBasicInfoEntity inData = new ResumeBasicInfoEntity();
	/**
	 * Created as a field while the activity is constructed, so it posts to the main thread;
	 * getData uses it to run mUpdateResults there, since views must be updated on that thread.
	 */
	final Handler handler = new Handler();
	
	final Runnable mUpdateResults = new Runnable() {
		@Override
        public void run() {
        	fillData();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_basic_info);
		service = new ResumeBasicInfoService();
		// initView must run before getData, because fillData writes the views and overwrites the
		// date fields that initView first sets to today.
		initView();
		initPop2();
		getData();
		ComponentsManager.getComponentManager().pushComponent(this);
	}
	
	/**
	 * Builds the bottom popup used for both levels of the location choice, telling the levels
	 * apart by the type the adapter reports; each dismissal path resets window alpha to 1 to undo
	 * the 0.6 dimming set by showCategoryLocation.
	 */
	private void initPop2() {
		mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2, null);
		// Tapping the popup's own root view also closes it.
		mPopView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				if(mPop2 != null) {
					mPop2.dismiss();
				}
				
			}
		});
		Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				if(mPop2 != null) {
					mPop2.dismiss();
				}
			}
		});
		mPop2 = new PopupWindow(mPopView2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPop2.setFocusable(false);
		mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
		// ACTION_OUTSIDE restores alpha, dismisses and consumes the event; any other touch returns
		// false and is handled normally.
		mPop2.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mPop2.dismiss();
					return true;
				}
				return false;
			}
		});
		mPop2.setBackgroundDrawable(new BitmapDrawable());
		
		mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
		mCategaryAdapter2 = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {

			@Override
			public void request(Object product, int position) {}

			@Override
			public void request(Object product, int position, int type) {
				CodeItem children = (CodeItem) product;
				// Type 1 is the city level: the city code and name are stored and the row shows
				// the province name and city name joined by a hyphen; type 100 is the province
				// level that onClick opens for col_city.
				if(type==1){
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mPop2.dismiss();
					tempregion = children.realmGet$code();
					tempregionformat = children.realmGet$name();
					mTvCity.setText(tempprovenceformat+"-"+tempregionformat);
				}else if(type==100){
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mPop2.dismiss();
					// Reopens the same popup with the chosen province's cities at type 1; the
					// province code and name are stored right after, before any city row can be
					// tapped, so the type 1 branch finds them set.
					showCategoryLocation(
							City.of(children.realmGet$code()),1);
					tempprovence = children.realmGet$code();
					tempprovenceformat = children.realmGet$name();
				}
			}
		});
		mCategaryListView2.setAdapter(mCategaryAdapter2);
		mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Dims the window to 0.6 alpha, loads the list at the given level and shows the popup at the
	 * bottom of rl_parent.
	 */
	private void showCategoryLocation(List<CodeItem> childrens,int type) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		mCategaryAdapter2.changedata(childrens, type,"");
		mCategaryListView2.bringToFront();
		mPop2.showAtLocation((View) this.findViewById(R.id.rl_parent),
				Gravity.BOTTOM, 0, 0);
	}

	
	
	

	private void initView() {
		mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
		
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnRight = (Button) findViewById(R.id.btn_title_right);
		mBtnRight.setBackgroundResource(R.drawable.save);
		mBtnRight.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("基本信息");
		
		mTvRealName = (TextView) findViewById(R.id.tv_name);
		mTvSex = (TextView) findViewById(R.id.tv_sex);
		mTvAge = (TextView) findViewById(R.id.tv_age);
		mTvExp = (TextView) findViewById(R.id.tv_exp);
		mTvProjects = (TextView) findViewById(R.id.tv_projects);
		mTvCity = (TextView) findViewById(R.id.tv_city);
		mTvMobile = (TextView) findViewById(R.id.tv_mobile);
		
		
		
		findViewById(R.id.col_sex).setOnClickListener(this);
		findViewById(R.id.col_age).setOnClickListener(this);
		findViewById(R.id.col_exp).setOnClickListener(this);
		findViewById(R.id.col_projects).setOnClickListener(this);
		findViewById(R.id.col_city).setOnClickListener(this);
		findViewById(R.id.col_mobile).setOnClickListener(this);
		
		// Today's date seeds the date picker until fillData replaces it with the stored birthday;
		// the month is zero-based as Calendar returns it.
		Calendar myCalendar = Calendar.getInstance(Locale.CHINA);
		year = myCalendar.get(Calendar.YEAR);
		month = myCalendar.get(Calendar.MONTH);
		day = myCalendar.get(Calendar.DATE);
		
		// Shared picker for sex and experience; the type passed to showCategoryLocation in onClick
		// comes back here to choose which field to set.
		mPop = new SelectPopWindow(this, this.getWindow().getDecorView(),
				new SelectPopWindow.OnBack() {
					@Override
					public void onDataCallBack(Object product, int position,
							int type) {
						CodeItem children =(CodeItem)product;
						// The record stores the code, and the view shows the name.
						if(type == INPUT_SEX) {
							mPop.dismiss();
							mTvSex.setText(children.realmGet$name());
							record.setSex(children.realmGet$code());
						}else if(type ==INPUT_EXP){
							mPop.dismiss();
							record.setExperience(children.realmGet$code());
							mTvExp.setText(children.realmGet$name());
						}
					}
				});
		
	}
	

	/**
	 * Shows a progress dialog and fetches info off the main thread; a null result just closes the
	 * dialog and keeps the current inData, and a BusinessException shows its message as a toast.
	 */
	private void getData() {
		CommonUtil.showProgressDialog(this);
		final ResumeBasicInfoActvity actvity = this;
		Runnable exeService = new Runnable() {
			@Override
			public void run() {
				try {
					ResumeBasicInfoEntity entity = service.getInfo();
					CommonUtil.dismissProgressDialog();
					if (null != entity ) {
						inData = entity;
						handler.post(mUpdateResults);
					}
				} catch (BusinessException bex) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(actvity, bex.message);
				}
			}
		};
		new Thread(exeService).start();
	}
	
	/**
	 * Copies inData into the views, skipping blank or null fields so the layout's text stays; a
	 * missing real name shows a prompt to complete identity verification instead.
	 */
	private void fillData() {
		if(StringUtils.isNotBlank(inData.getRealname())){
			mTvRealName.setText(inData.getRealname());
		}else{
			mTvRealName.setText("请去完成身份认证");
		}
		if(StringUtils.isNotBlank(inData.getSex())){
			mTvSex.setText(inData.getSexFormat());
		}
		if(inData.getAge()!=null){
			// The age gets the "岁" suffix, e.g. 30 becomes "30岁"; the birthday is read only when
			// an age exists and moves the picker's starting date to it.
			mTvAge.setText(inData.getAge()+"岁");
			if(inData.getBirthday()!=null){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(inData.getBirthday());
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DATE);
			}
		}
		if(StringUtils.isNotBlank(inData.getExperience())){
			mTvExp.setText(inData.getExperienceFormat());
		}
		if(inData.getProjects()!=null){
			mTvProjects.setText(inData.getProjects().toString()+"个");
		}
		// Both names must be non-blank; the codes are then copied into the temp fields so a save
		// without touching the location picker resends the stored province and city.
		if(StringUtils.isNotBlank(inData.getProvinceFormat()) && StringUtils.isNotBlank(inData.getCityFormat())){
			mTvCity.setText(inData.getProvinceFormat()+"-"+inData.getCityFormat());
			tempprovence = inData.getProvince();
			tempregion = inData.getCity();
		}
		if(StringUtils.isNotBlank(inData.getMobile())){
			mTvMobile.setText(inData.getMobile());
		}
	}
	
	public PopupWindow mPop2 = null;
	private View mPopView2 = null;
	private ListView mCategaryListView2;
	private SelectChildrenAdapter mCategaryAdapter2;
	String tempprovence;
	String tempregion;
	String tempprovenceformat;
	String tempregionformat;
	private int year;
	private int month;
	private int day;
	
	@Override
	public void onClick(View v) {
		// Every click first restores full window alpha, undoing any dimming left by the location
		// popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			save();
			break;
		case R.id.col_sex:
			mPop.showCategoryLocation(Code.children(Code.Function.GLOBAL_SEX),INPUT_SEX,"性　　别");
			break;
		case R.id.col_age:
			// Opens at year, month and day, which hold today, the stored birthday or the last date
			// picked.
			DatePickerDialog dpd = new DatePickerDialog(this, 
					android.app.AlertDialog.THEME_HOLO_LIGHT, Datelistener,
					year, month, day);
			dpd.setCancelable(true);
			dpd.show();
			break;
		case R.id.col_exp:
			mPop.showCategoryLocation(Code.children(Code.Function.RESUME_EXPERIENCE),INPUT_EXP,"从业年限");
			break;
		case R.id.col_projects:
			// EditSingleItemActivity receives the current count without its unit as "title3", the
			// integer input type and 4 as "length"; its answer returns to onActivityResult under
			// INPUT_PROJECTS.
			Intent intent = new Intent(this,EditSingleItemActivity.class);
			intent.putExtra("title", "参建项目");
			intent.putExtra("title2", "请输入您曾经参建项目的数量");
			intent.putExtra("title3", getProjectsText());
			intent.putExtra("inputType", InPutTypeEntity.INTEGER.getCode());
			intent.putExtra("type", INPUT_PROJECTS);
			intent.putExtra("length", 4);
			startActivityForResult(intent, INPUT_PROJECTS);
			break;
		case R.id.col_city:
			// Opens the province level with type 100; the city list follows from the adapter
			// callback in initPop2.
			showCategoryLocation(Province.of(), 100);
			break;
		case R.id.col_mobile:
			CommonUtil.changeActivity(this,EditSingleItemActivity.class,"联系电话","请输入您的联系电话",
					mTvMobile.getText().toString().trim(),INPUT_MOBILE,InPutTypeEntity.MOBILE.getCode());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Strips the unit from the shown count, e.g. "12个" becomes "12"; text of one character is
	 * returned unchanged, and StringUtils.replace removes every occurrence of the unit.
	 */
	private String getProjectsText(){
		String s = mTvProjects.getText().toString().trim();
		if(s.length()>1){
			s = StringUtils.replace(s, "个", "");
		}
		return s;
	}
	
	private void save() {
		try {
			CommonUtil.showProgressDialog(this);
			// Copying the temp codes here means the last picked or loaded location is what gets
			// sent; with neither loaded nor picked, both are null.
			record.setCity(tempregion);
			record.setProvince(tempprovence);
			
			new Thread(new Runnable() {
				public void run() {
					// the toasts below post themselves to the main thread
					try {
						// On success a toast is shown, the result is set and the activity
						// finishes; on BusinessException it stays open and shows the exception
						// message.
						service.submitInfo(record);
						CommonUtil.dismissProgressDialog();
						CommonUtil.showToast(ResumeBasicInfoActvity.this, "更新成功");
						Intent intent = new Intent();
						intent.putExtra("id", getIntent().getStringExtra("id"));
						// The caller's "id" extra is echoed back.
						setResult(RETURN_RESULT,intent);
						finish();
					} catch (BusinessException bis) {
						CommonUtil.dismissProgressDialog();
						CommonUtil.showToast(ResumeBasicInfoActvity.this, bis.getMessage());
					}finally {
						CommonUtil.dismissProgressDialog();
					}
				}
			}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Keeps the picked date so the next picker opens on it, then countAge recomputes
			// birthday and age.
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}

		private void updateDate() {
			countAge();
		}
	};
	
	/**
	 * Turns the picked date into the record's birthday in milliseconds and shows the whole years
	 * from it to now with the "岁" suffix; the month is passed on zero-based, as the picker gives
	 * it.
	 */
	private void countAge(){
		Date from = DateTimeUtil.parse(year, month, day);
		Date to = new Date();
		record.setBirthday(from.getTime());
		mTvAge.setText(DateTimeUtil.diffentYear(from,to)+"岁");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every branch reads the edited value from the "name" extra, and a null intent leaves
		// everything unchanged.
		if(requestCode==INPUT_REALNAME){
			if (data != null) {
				TextUtil.setText(mTvRealName, data.getStringExtra("name"));
				record.setRealname(data.getStringExtra("name"));
			}
		}else if(requestCode==INPUT_MOBILE){
			if (data != null) {
				TextUtil.setText(mTvMobile, data.getStringExtra("name"));
				record.setMobile(data.getStringExtra("name"));
			}
		}else if(requestCode==INPUT_PROJECTS){
			if (data != null) {
				String str = data.getStringExtra("name");
				// Non-empty text is shown with the unit and stored as an Integer, e.g. "12" shows
				// "12个" and sets projects to 12; empty text clears the view and leaves the
				// record's project count as it was.
				if(str.length()>0){
					str = data.getStringExtra("name")+"个";
					record.setProjects(Integer.valueOf(data.getStringExtra("name")));
				}
				TextUtil.setText(mTvProjects, str);
			}
		}else if(requestCode == INPUT_CITY) {
			if (data != null) {
				TextUtil.setText(mTvCity, data.getStringExtra("name"));
				record.setCity(data.getStringExtra("name"));
			}
		}
	}
	
}
