/*
 * Shows the logged-in user's resume home page. It fills in the user's avatar, name and
 * certification badges, fetches resume completeness from the server and colours each section's
 * status, and sends taps to the editing screen for each section. onCreate runs initView first,
 * which reads the stored token, wires the click listeners and calls setStatus; setStatus fills the
 * user header and creates the record and service objects. Then getData sends the completeness
 * request. Picking a work status in the popup writes its code into record, and save submits it on
 * a background thread. When a child screen returns data with request code INPUT_WORK_STATUS, the
 * page fetches again, refreshes the session user and redraws the header.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.RecResumeComplete;
import com.cylarel.gch.entity.ResumeExpectEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.popwindow.SelectPopWindow;
import com.cylarel.gch.service.ResumeExpectService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人简历主页面
 *
 */

public class PersonResumeMainActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Used both as the request code checked in onActivityResult and as the type tag passed to the
	 * popup, so the popup callback knows the pick is a work status.
	 */
	private static final int INPUT_WORK_STATUS = 1;
	/**
	 * Result code handed back to the caller, together with the incoming "id" extra, after a child
	 * screen reports a change.
	 */
	private static final int RETURN_RESULT = 17;
	private TextView mTvTitle;
	private Button mBtnLeft;
	private Button mBtnRight;

	private TextView mTvWorkStatus;// 工作状态
	private RoundImageView mImgPhoto;// 头像
	private TextView mTvUserName;// 姓名
	private TextView mPercent;// 简历百分比
	private TextView mTvBase;// 基本信息
	private TextView mTvTarget;// 求职意向
	private TextView mTvEdu;// 教育背景
	private TextView mTvJob;// 工作经验
	private TextView mTvSkill;// 技能特长
	private TextView mTvIntroduction;// 自我介绍
	/**
	 * Bound to the same view id as mTvWorkStatus (R.id.tvPrivilege), so text set through either
	 * field ends up in one TextView.
	 */
	private TextView mTvPrivilege;// 简历状态
	ImageView mTvBlackV;// 个人实名认证
	ImageView mTvBlackG;// 个人特长认证

	private TextView mTvPosition;// 职位展示位置
	private TextView mTvPositionLine;// 公司下的分行

	protected SharedPreferencesUtils mPrefUtils = null;

	/**
	 * Holds only the status chosen in the popup; each setStatus call replaces it with a fresh
	 * instance, dropping any earlier choice.
	 */
	private ResumeExpectEntity record;
	private ResumeExpectService service;

	private SelectPopWindow mPop;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_resume_main);
		initView();// 控件实例化
		getData();
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	/**
	 * 初始化控件及事件
	 */
	private void initView() {
		// Preferences are opened first because the token below and getData both read from them.
		mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
		token = mPrefUtils.getData(R.string.pref_token, "");

		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnRight = (Button) findViewById(R.id.btn_title_right);
		mBtnRight.setBackgroundResource(R.drawable.preview);
		mBtnRight.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("我的简历");

		mImgPhoto = (RoundImageView) findViewById(R.id.img_head);// 头像
		mImgPhoto.setOnClickListener(this);
		mTvWorkStatus = (TextView) findViewById(R.id.tvPrivilege);// 工作状态
		mTvUserName = (TextView) findViewById(R.id.tvImmediatelyLogin);// 用户名称
		mPercent = (TextView) findViewById(R.id.info_complete);// 简历百分比
		// 基本信息
		mTvBase = (TextView) findViewById(R.id.base_complete);
		// 求职意向
		mTvTarget = (TextView) findViewById(R.id.target_complete);
		// 教育背景
		mTvEdu = (TextView) findViewById(R.id.edu_complete);
		// 工作经验
		mTvJob = (TextView) findViewById(R.id.job_complete);
		// 技能特长
		mTvSkill = (TextView) findViewById(R.id.skill_complete);
		// 自我介绍
		mTvIntroduction = (TextView) findViewById(R.id.introduction_complete);
		// 简历状态
		mTvPrivilege = (TextView) findViewById(R.id.tvPrivilege);
		// 个人实名认证
		mTvBlackV = (ImageView) findViewById(R.id.tvBlackV);
		// 个人特长认证
		mTvBlackG = (ImageView) findViewById(R.id.tvBlackG);

		findViewById(R.id.resume_base_info).setOnClickListener(this);
		findViewById(R.id.resume_edu_info).setOnClickListener(this);
		findViewById(R.id.resume_job_info).setOnClickListener(this);
		findViewById(R.id.resume_skill_info).setOnClickListener(this);
		findViewById(R.id.resume_target_info).setOnClickListener(this);
		findViewById(R.id.resume_introduction_info).setOnClickListener(this);
		findViewById(R.id.tvPrivilege).setOnClickListener(this);
		// setStatus must run before any popup pick, because it creates the record and service that
		// the callback and save use.
		setStatus();

		// The callback casts the chosen item to CodeItem; only picks tagged INPUT_WORK_STATUS
		// update the label and record and trigger save.
		mPop = new SelectPopWindow(this, getWindow().getDecorView(),
				new SelectPopWindow.OnBack() {

					@Override
					public void onDataCallBack(Object product, int position,
							int type) {
						CodeItem children = (CodeItem) product;
						if (type == INPUT_WORK_STATUS) {
							mPop.dismiss();
							mTvWorkStatus.setText(children.realmGet$name());
							// record keeps the item's code, while the label shows its name.
							record.setStatus(children.realmGet$code());
							save();
						}
					}
				});
	}

	/**
	 * 个人状态给界面赋值
	 */
	private void setStatus() {
		// 头像及姓名
		UserDto user = Sessions.getCurrentUser(this);
		// With no logged-in user the header keeps its layout defaults, and record and service are
		// not created here.
		if (user == null)
			return;

		mPrefUtils.getData(R.string.pref_user_photo, "");
		// Picasso loads the URL built by Images.zoomToW90 and shows default_avatar while it loads.
		if (Strings.isNotEmpty(user.photo)) {
			Picasso.with(this).load(Images.zoomToW90(user.photo))
					.placeholder(R.drawable.default_avatar).into(mImgPhoto);
		} else {
			mImgPhoto.setImageResource(R.drawable.default_avatar);
		}
		if (Strings.isNotEmpty(user.realname)) {
			mTvUserName.setText(user.realname);
		} else {
			mTvUserName.setText("立刻编辑个人信息");
		}

		// The real-name badge depends only on identity status being "Y"; with no certification
		// object, both badges are hidden.
		if (user.certification != null) {
			if (user.certification.identity != null
					&& "Y".equals(user.certification.identity.status)) {
				mTvBlackV.setVisibility(View.VISIBLE);
			} else {
				mTvBlackV.setVisibility(View.GONE);
			}

			// The specialty badge uses the first certification whose status is "Y", checked in the
			// order career, company, worker, produce, rent; for example, a user certified as both
			// company and worker gets construction_business.
			if (user.certification.career != null
					&& "Y".equals(user.certification.career.status)) {
				mTvBlackG.setVisibility(View.VISIBLE);
				mTvBlackG.setImageResource(R.drawable.certificate);
			} else if (user.certification.company != null
					&& "Y".equals(user.certification.company.status)) {
				mTvBlackG.setVisibility(View.VISIBLE);
				mTvBlackG.setImageResource(R.drawable.construction_business);
			} else if (user.certification.worker != null
					&& "Y".equals(user.certification.worker.status)) {
				mTvBlackG.setVisibility(View.VISIBLE);
				mTvBlackG.setImageResource(R.drawable.worker);
			} else if (user.certification.produce != null
					&& "Y".equals(user.certification.produce.status)) {
				mTvBlackG.setVisibility(View.VISIBLE);
				mTvBlackG.setImageResource(R.drawable.produce);
			} else if (user.certification.rent != null
					&& "Y".equals(user.certification.rent.status)) {
				mTvBlackG.setVisibility(View.VISIBLE);
				mTvBlackG.setImageResource(R.drawable.rent);
			} else
				mTvBlackG.setVisibility(View.GONE);
		} else {
			mTvBlackV.setVisibility(View.GONE);
			mTvBlackG.setVisibility(View.GONE);
		}

		record = new ResumeExpectEntity();
		service = new ResumeExpectService();
	}

	/**
	 * Shows the progress dialog on the calling thread, then submits record on a new thread;
	 * Looper.prepare gives that thread the message queue Android toasts need off the main thread.
	 */
	private void save() {
		try {
			CommonUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						service.submitInfo(record);
						CommonUtil.dismissProgressDialog();
						CommonUtil.showToast(PersonResumeMainActivity.this,
								"更新成功");
					} catch (BusinessException e) {
						CommonUtil.dismissProgressDialog();
						CommonUtil.showToast(PersonResumeMainActivity.this,
								e.getMessage());
					} finally {
						// On both paths the dialog is dismissed again; quitSafely is called before
						// loop so the loop handles pending messages, returns and lets the thread
						// end.
						CommonUtil.dismissProgressDialog();
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				};
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取简历完整度信息
	 */
	private void getData() {
		// HttpClient reads the method, url and, when a non-empty token is stored, token from this
		// map.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.resumePercent;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}

		// Passed as the second argument to execute with no entries.
		Map<String, Object> param1 = new HashMap<String, Object>();

		CommonUtil.showProgressDialog(this);
		new HttpClient(PersonResumeMainActivity.this, new JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				// The dialog is closed before parsing, so it closes even when the response is
				// rejected below.
				CommonUtil.dismissProgressDialog();
				Gson gson = new Gson();
				RecResumeComplete entity = gson.fromJson(mdata,
						RecResumeComplete.class);
				// The screen updates only when data is present and code equals Constants.OK;
				// otherwise every view keeps its previous text.
				if (entity.getData() != null && entity.getCode() != null
						&& entity.getCode().equals(Constants.OK)) {
					// 简历完整度信息
					if (entity.getData().getResume() != null
							&& entity.getData().getResume().getCompleteness() != null) {
						RecResumeComplete.Completeness item = entity.getData()
								.getResume().getCompleteness();
						// 简历百分比
						String completeInfo = item.getTotal()
								.getCompleteness().toString()
								+ "%" + "(" + item.getTotal().getStatus() + ")";
						mPercent.setText(completeInfo);

						// Below 80 the percentage is red; at 80 or above it is green, so exactly
						// 80 shows green.
						if (item.getTotal().getCompleteness()
								.compareTo(Integer.valueOf(80)) < 0) {
							mPercent.setTextColor(Color.parseColor("#F74C31"));
						} else {
							mPercent.setTextColor(Color.parseColor("#3ACC26"));
						}

						// 基本信息
						setText(mTvBase, item.getBasic());

						// 求职意向
						setText(mTvTarget, item.getExpect());

						// 教育背景
						setText(mTvEdu, item.getEducation());

						// Each call fills its own view independently, so their order does not
						// matter.
						setText(mTvSkill, item.getSkill());
						setText(mTvJob, item.getExperience());
						setText(mTvIntroduction, item.getIntroduction());
					}
					// 简历状态
					if (entity.getData().getResume() != null) {
						RecResumeComplete.ResumeInfo info = entity.getData()
								.getResume();
						if (StringUtils.isNotBlank(info.getStatusFormat())) {
							mTvWorkStatus.setText(info.getStatusFormat());
						} else {
							mTvWorkStatus.setText("立刻设置工作状态");
						}
					}
				}
			}

		}).execute(param, param1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * A null info is replaced by a BaseInfo whose status is the no-complete string, so a missing
	 * section reads as incomplete in yellow; any other status is shown in green. BaseInfo is an
	 * inner class, so it is created through a RecResumeComplete instance.
	 */
	public void setText(TextView tv, RecResumeComplete.BaseInfo info) {
		String noComplete = getString(R.string.user_resume_no_complete);
		if (info == null) {
			RecResumeComplete t = new RecResumeComplete();
			info = t.new BaseInfo();
			info.setStatus(noComplete);
		}
		if (info.getStatus().equals(noComplete)) {
			tv.setTextColor(getBaseContext().getResources().getColor(
					R.color.lightyellow2));
		} else {
			tv.setTextColor(getBaseContext().getResources().getColor(
					R.color.lightgreen2));
		}
		tv.setText(info.getStatus());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.finish();
			break;
		case R.id.btn_title_right:// 简历预览
			CommonUtil.changeActivity(this, ResumeViewActivity.class, null);
			break;
		case R.id.tvPrivilege:
			// The popup lists the children of Code.Function.RESUME_WORK_STATUS and is offered only
			// to a logged-in user.
			if (Sessions.getCurrentUser(this) != null)
				mPop.showCategoryLocation(
						Code.children(Code.Function.RESUME_WORK_STATUS),
						INPUT_WORK_STATUS, "在职状态");
			else
				CommonUtil.showToast(this, "您还没有登录");
			break;
		case R.id.resume_base_info:// 基本信息
			// Each section screen is opened through changeActivityResult with the "tag" argument;
			// its result returns through onActivityResult.
			CommonUtil.changeActivityResult(this,
					ResumeBasicInfoActvity.class, "tag");
			break;
		case R.id.resume_target_info:// 求职意图
			CommonUtil.changeActivityResult(this, ResumeExpectActivity.class,
					"tag");
			break;
		case R.id.resume_edu_info:// 教育背景
			CommonUtil.changeActivityResult(this,
					ResumeEducationActivity.class, "tag");
			break;
		case R.id.resume_job_info:// 工作经验
			CommonUtil.changeActivityResult(this,
					ResumeExperienceMainActivity.class, "tag");
			break;
		case R.id.resume_skill_info:// 技能特长
			CommonUtil.changeActivityResult(this, ResumeSkillActivity.class,
					"tag");
			break;
		case R.id.resume_introduction_info:// 自我介绍
			CommonUtil.changeActivityResult(this, ResumeIntroActivity.class,
					"tag");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are ignored, so a child screen must return data for this page
		// to refresh.
		if(data!=null){
			switch (requestCode) {
			case INPUT_WORK_STATUS:
				// getData refetches completeness asynchronously; the session user is refreshed
				// before setStatus so the header reads the updated user.
				getData();
				Sessions.refreshCurrentUser(this);
				setStatus();
				Intent intent = new Intent();
				// Returns the "id" extra this screen was started with, so the caller can tell
				// which item changed.
				intent.putExtra("id", getIntent().getStringExtra("id"));
				setResult(RETURN_RESULT, intent);
				break;
			default:
				break;
			}
		}
	}
}
