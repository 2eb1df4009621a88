/*
 * Shows one job posting, fetched by the "id" string extra, and lets the user act on it. onCreate
 * finds the views, then getdata sends a GET for Constants.job plus "/" plus that id. On an OK
 * reply, parsedata fills the labels, the project block, the poster, the favorite state and the tag
 * grid, and stores the Job in the job field. The project-row and map-row click handlers read that
 * field. The tab buttons open the cooperation, favorite and resume actions; resume submission
 * needs a login and runs ResumeSendService on a worker thread.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylarel.gch.adapter.CommonAdapter2;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.Job;
import com.cylarel.gch.entity.ProjectDetailEntity;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.service.ResumeSendService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.cylarel.gch.view.XGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目=>招聘详情
 */
@SuppressLint("SdCardPath")
public class ProjectJobDetailActivity extends BaseActivity {
	/**
	 * Tag grid whose adapter is built in Init with no items; parsedata later replaces its items
	 * with the job's tags.
	 */
	private XGridView mGridviewWork;
	private TextView mTvTitle,mTv1,mTv2,tv_3,mTv4,mTv5,mTv6,mTv7,mTv8,mTv9,mTv21,mTv0, 
	mTv10, mTv18, mTv19, mTv20;
	private Button mBtnLeft;
	LinearLayout mBtnTab0;
	private Button mBtnTab3;
	private RoundImageView mImgPhono;
	private CommonAdapter2 mAdapter2;
	private ResumeSendService service;
	/**
	 * Values that save() posts; tags is also one of the conditions setOKClick checks.
	 */
	private String  mposition, tags, persons, certificate, education, experience, salary, buildingId;
	TextView project_job_detail_state_tv,//状态
	project_job_detail_publish_time_tv,//发布时间
	project_job_detail_views_tv,//浏览人次
	project_job_detail_probation_period_tv,//试用期时间
	project_job_detail_probation_salary_tv,//试用期薪资
	project_job_detail_entry_time_tv,//入职时间
	project_job_detail_project_intro_tv,//绑定的项目简介
	project_job_detail_no_project_tv;//未分配到项目的信息
	LinearLayout project_job_detail_to_map_ll;
	ImageView project_job_detail_project_iv;
	RelativeLayout project_job_detail_to_project_rl;
	/**
	 * Last job rendered by parsedata, or null until a successful response arrives.
	 */
	Job job;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, because every findViewById call depends on
		// it.
		setContentView(R.layout.activity_project_job_detail);
		initView();
		// 压入到组件管理器中.
		ComponentsManager.getComponentManager().pushComponent(this);
		// The request is sent only after initView, because its callback writes straight into the
		// views found there.
		getdata(getIntent().getStringExtra("id"));
	}

	private void initView() {
		// Init runs first so mAdapter2 exists before any response calls changeData on it.
		Init();
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("招聘详情");

		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);  

		mImgPhono = (RoundImageView) findViewById(R.id.icon);
		mImgPhono.setOnClickListener(this);
		mTv0 = (TextView) findViewById(R.id.tv_0);
		mTv1 = (TextView) findViewById(R.id.tv_1);
		mTv2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		mTv4 = (TextView) findViewById(R.id.tv_4);
		mTv5 = (TextView) findViewById(R.id.tv_5);
		mTv6 = (TextView) findViewById(R.id.tv_6);
		mTv7 = (TextView) findViewById(R.id.tv_7);
		mTv8 = (TextView) findViewById(R.id.tv_8);
		mTv9 = (TextView) findViewById(R.id.tv_9);
		mTv10 = (TextView) findViewById(R.id.tv_10);
		mTv18 = (TextView) findViewById(R.id.tv_18);
		mTv19 = (TextView) findViewById(R.id.tv_19);
		mTv20 = (TextView) findViewById(R.id.tv_20);
		mTv21 = (TextView) findViewById(R.id.tv_description);
		project_job_detail_state_tv= (TextView) findViewById(R.id.project_job_detail_state_tv);
		project_job_detail_publish_time_tv= (TextView) findViewById(R.id.project_job_detail_publish_time_tv);
		project_job_detail_views_tv= (TextView) findViewById(R.id.project_job_detail_views_tv);
		project_job_detail_probation_period_tv= (TextView) findViewById(R.id.project_job_detail_probation_period_tv);
		project_job_detail_probation_salary_tv= (TextView) findViewById(R.id.project_job_detail_probation_salary_tv);
		project_job_detail_entry_time_tv= (TextView) findViewById(R.id.project_job_detail_entry_time_tv);
		project_job_detail_project_intro_tv= (TextView) findViewById(R.id.project_job_detail_project_intro_tv);
		project_job_detail_no_project_tv= (TextView) findViewById(R.id.project_job_detail_no_project_tv);
		project_job_detail_to_map_ll=  (LinearLayout) findViewById(R.id.project_job_detail_to_map_ll);
		project_job_detail_to_map_ll.setOnClickListener(this);
		project_job_detail_to_project_rl=  (RelativeLayout) findViewById(R.id.project_job_detail_to_project_rl);
		mBtnTab3 = (Button) findViewById(R.id.tab3);
		mBtnTab3.setOnClickListener(this);
		service = new ResumeSendService();
		findViewById(R.id.tab2).setOnClickListener(this);
		mBtnTab0 = (LinearLayout) findViewById(R.id.tab0);
		mBtnColleage = (Button) findViewById(R.id.tab1);
		project_job_detail_project_iv= (ImageView) findViewById(R.id.project_job_detail_project_iv);
		mBtnTab0.setOnClickListener(this);
		mBtnColleage.setOnClickListener(this);
		project_job_detail_to_project_rl.setOnClickListener(this);
	}

	public void Init() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		mGridviewWork = (XGridView) findViewById(R.id.gridview_work);
		// A transparent selector hides the press highlight on grid items.
		mGridviewWork.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Each item map's "name" value is bound to item_textView in an item_hot cell; the list
		// starts empty.
		mAdapter2 = new CommonAdapter2(this, data, R.layout.item_hot, 
				new String[] { "name" }, new int[] { R.id.item_textView },
				new String[] { "" });
		mGridviewWork.setAdapter(mAdapter2);
	}

	/**
	 * 招聘详情数据获取
	 * @param id
	 */
	private void getdata(String id) {
		// HttpClient reads the method, url and optional token from this config map; sendParams
		// stays empty for this GET.
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("method", "GET");// 设置请求方法，GET/POST...
		String url = Constants.job + "/"+ id;
		config.put("url", url);
		// A token is attached only when the stored value is non-empty, so a user who is not logged
		// in sends the request without one.
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0)
			config.put("token",mPrefUtils.getData(R.string.pref_token, ""));
		Map<String, Object> sendParams = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(this);// 数据加载中效果
		new HttpClient(this, new JSONObjectCallback() {
			// 成功获取数据
			@Override
			public void setServerResult(String mdata) {
				CommonUtil.dismissProgressDialog();//取消
				ProjectDetailEntity	entity = ProjectDetailEntity.constructFromJson(mdata);
				// A null parse, a missing code or any code other than Constants.OK shows the
				// network-exception toast and leaves the page unfilled. The dialog is already
				// dismissed above, so no spinner is left showing.
				if(entity==null||entity.code==null||!entity.code.equals(Constants.OK)){
					CommonUtil.showNetIconToast(ProjectJobDetailActivity.this, getString(R.string.network_exception));
					return;
				}
				// A reply with a null job ends here silently and leaves the page as laid out.
				if (entity.data.job != null)
					parsedata(entity.data.job);
			}
		}).execute(config, sendParams);
	}

	/**
         * 渲染页面
	 * @param data
	 */
	private void parsedata(Job data) {
		// Kept for the project and map click handlers, which do nothing while this is null.
		job=data;
		TextUtil.setText(mTv0,  data.title);
		TextUtil.setText(mTv2,  data.buildingName);
		TextUtil.setText(tv_3,  data.locationFormat);
		TextUtil.setText(mTv4,  data.address);
		TextUtil.setText(mTv5,  data.positionFormat);
		TextUtil.setText(mTv6,  data.certificateFormat);
		TextUtil.setText(mTv7,  data.educationFormat);
		TextUtil.setText(mTv8,  data.experienceFormat);
		TextUtil.setText(mTv9,  data.personsFormat);
		TextUtil.setText(mTv10,  data.salaryFormat);
		TextUtil.setText(mTv21,  data.descriptions);
		TextUtil.setText(project_job_detail_state_tv,  data.jobStatusFormat);
		// The status background is the same drawable whatever jobStatusFormat says.
		project_job_detail_state_tv.setBackgroundResource(R.drawable.second_hand_detail_saleing_bg);
		// TextUtil receives the joined string, so the label prefix is passed even when the value
		// after it is null.
		TextUtil.setText(project_job_detail_publish_time_tv,  "发布时间:"+data.refreshTimeFormat);
		TextUtil.setText(project_job_detail_views_tv,  "浏览人次："+data.views);
		TextUtil.setText(project_job_detail_probation_period_tv,  data.tryoutDurationFormat);
		TextUtil.setText(project_job_detail_probation_salary_tv,  data.tryoutSalaryFormat);
		TextUtil.setText(project_job_detail_entry_time_tv,  data.entryTimeFormat);
		// The container is shown in both branches; buildingId only decides what appears inside it.
		project_job_detail_to_project_rl.setVisibility(View.VISIBLE);	
		// With no building, the no-project text and the no_distribution image replace the intro,
		// the arrow and the building name. Otherwise those three are shown and the job image is
		// loaded.
		if (Utils.stringIsNull(data.buildingId)){
			//未定工地
			project_job_detail_no_project_tv.setVisibility(View.VISIBLE);	
			project_job_detail_project_intro_tv.setVisibility(View.GONE);	
			findViewById(R.id.project_job_detail_to_project_iv).setVisibility(View.GONE);	
			mTv2.setVisibility(View.GONE);
			project_job_detail_project_iv.setImageResource(R.drawable.no_distribution);
		}else {
			//有工地 
			project_job_detail_no_project_tv.setVisibility(View.GONE);	
			project_job_detail_project_intro_tv.setVisibility(View.VISIBLE);	
			findViewById(R.id.project_job_detail_to_project_iv).setVisibility(View.VISIBLE);	
			// The intro joins structure, area and height with slashes, so "A", "B" and "C" give
			// "A/B/C". A null buildingDto leaves the intro text as it was.
			if(data.buildingDto!=null)
				TextUtil.setText(project_job_detail_project_intro_tv,   data.buildingDto.structureFormat+"/"+data.buildingDto.areaFormat+"/"+data.buildingDto.heightFormat);
			mTv2.setVisibility(View.VISIBLE);
			project_job_detail_project_iv.getWidth();
			// Picasso loads the image asynchronously. resize(100, 100) with centerCrop scales the
			// image to cover the square and crops the overflow.
			Picasso.with(getApplicationContext())
			.load(Images.zoomToW200(data.image))
			.resize(100, 100)
			.centerCrop()
			.into(project_job_detail_project_iv);
		}
		// The poster's name, position and company are filled only when a user object is present.
		// The avatar is requested through Universal Image Loader only when the photo is non-null.
		if (data.user != null) {
			TextUtil.setText(mTv18, data.user.realname);
			TextUtil.setText(mTv19, data.user.companyPosition);
			TextUtil.setText(mTv20, data.user.company);
			if (data.user.photo != null){
				ImageLoader.getInstance().displayImage(Images.zoomToW200(data.user.photo), mImgPhono );
			}
		}
		// A null favorite counts as not favorite; only Boolean.TRUE sets it. changeCollegeBtn then
		// redraws the button from this flag.
		isFavorite = false;
		if (data.favorite != null && data.favorite)
			isFavorite = true;
		changeCollegeBtn();
		// Each tag becomes a map holding its code and name, and the adapter shows only the name,
		// so two tags give two cells. When tags is null, the grid keeps its current items.
		if (data.tags != null) {
			List<HashMap<String, Object>> codedata = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < data.tags.size(); i++) {
				HashMap<String, Object> tag = new HashMap<String, Object>();
				tag.put("code", data.tags.get(i).code);
				tag.put("name", data.tags.get(i).name);
				codedata.add(tag);
			}
			mAdapter2.changeData(codedata);
		}
	}

	@Override
	public void onClick(View v) {
		// Built on every click from the intent id with the WORK type code, though only tab0 and
		// tab1 use it.
		ProjectEntity projectEntity = new ProjectEntity(getIntent().getStringExtra("id"), ProjectEntity.Type.WORK.getCode());
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		// Saves only when setOKClick reports the form valid. Any exception thrown while validating
		// or saving is printed and the click ends.
		case R.id.btn_title_right:
			try {
				if (setOKClick()) {
					save();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tab0:// 合作
			alertProject(this, projectEntity);
			break;
		case R.id.tab1:// 收藏
			submitProject(this, ProjectEntity.ActionType.FAVORITY.getCode(), projectEntity);
			break;
		case R.id.tab3:
			// Uses the intent id rather than the job field, so a resume can be submitted before
			// the detail response arrives.
			submitResume(getIntent().getStringExtra("id"));
			break;
		case R.id.project_job_detail_to_project_rl:
			// job is assigned only in parsedata, so this branch and the map branch do nothing
			// until the detail response has been rendered.
			if (job == null) {
				break;
			}
			// An empty buildingId shows a short toast. Otherwise ProjectDetailActivity opens with
			// the building id and the coordinates as the raw strings from the Job.
			if(Utils.stringIsNull(job.buildingId)){
				Toast.makeText(this, "暂无分配项目", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent(this, ProjectDetailActivity.class);
				intent.putExtra("id", job.buildingId);
				intent.putExtra("latitude", job.latitude);
				intent.putExtra("longitude", job.longitude);
				startActivity(intent);
			}
			break;
		case R.id.project_job_detail_to_map_ll:
			Intent intent = new Intent(this, LocationActivity.class);
			// Launches only for a loaded job with numeric latitude and longitude strings;
			// otherwise the tap does nothing.
			if (job == null || job.latitude == null || job.longitude == null) {
				break;
			}
			try {
				intent.putExtra("latitude", Double.parseDouble(job.latitude));
				intent.putExtra("longitude", Double.parseDouble(job.longitude));
			} catch (NumberFormatException e) {
				break;
			}
			// The name and address travel as extras next to the parsed coordinates; either may be
			// null.
			intent.putExtra("name", job.name);
			intent.putExtra("address",job.address);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
//提交简历
	private void submitResume(final String id) {
		// A user who is not logged in is sent to LoginActivity and nothing is submitted.
		if (!Sessions.isLogined()) {
			CommonUtil.changeActivity(this, LoginActivity.class);
		} else {
			try {
				CommonUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives this worker thread a Looper so the toast calls below can run off
						// the main thread. loop() in finally delivers what they queued, then
						// returns.
						Looper.prepare();
						try {
							// submitInfo runs off the main thread. A BusinessException has its
							// message toasted in place of the success toast.
							service.submitInfo(id);
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(ProjectJobDetailActivity.this, "提交成功");
						} catch (BusinessException e) {
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(ProjectJobDetailActivity.this, e
									.message);
						} finally {
							// Dismissing again in finally closes the dialog even when submitInfo
							// throws something other than BusinessException.
							CommonUtil.dismissProgressDialog();
							Looper.myLooper().quitSafely();
							Looper.loop();
						}

					}
				}).start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 校验表单信息完整性
	 * 
	 * @return
	 */
	private boolean setOKClick() {
		// Valid only if every trimmed text read here is non-empty, mTv10's trimmed text is longer
		// than 10 characters and tags is non-empty; for example, 10 characters fail and 11 pass.
		// On failure, a non-empty tags value gets the incomplete-form toast, and otherwise the
		// toast asks for salary and benefits.
		boolean valid = false;
		try {
			String name = mTv0.getText().toString().trim();
			String position = mTv1.getText().toString().trim();
			String address = mTv4.getText().toString().trim();
			String salary = mTv5.getText().toString().trim();
			String certificates = mTv6.getText().toString().trim();
			String study = mTv7.getText().toString().trim();
			String exp = mTv8.getText().toString().trim();
			String total = mTv9.getText().toString().trim();
			String descriptions = mTv10.getText().toString().trim();
			if (name.length() > 0 && position.length() > 0
					&& address.length() > 0 && salary.length() > 0
					&& certificates.length() > 0 && study.length() > 0
					&& exp.length() > 0 && total.length() > 0
					&& descriptions.length() > 10 && tags != null
					&& tags.length() > 0) {
				valid = true;
			} else if (tags != null && tags.length() > 0)
				CommonUtil.showToast(this, "亲，信息填写不完整");
			else
				CommonUtil.showToast(this, "请选择工资福利");
		} catch (Exception ex) {
			ex.getMessage();
			CommonUtil.showToast(this, "亲，信息填写不完整");
		}
		return valid;
	}

	/**
	 * 保存数据
	 */
	private void save() {
		// 线程异步
		Map<String, Object> config = new HashMap<String, Object>();
		// Posts to Constants.jobNew. The title, address and description come from the trimmed
		// label texts and the rest from the string fields; tags is sent under the key "tagz".
		config.put("method", "POST");// 设置请求方法，GET/POST...
		String url = Constants.jobNew;
		config.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0)
			config.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		Map<String, Object> sendParams = new HashMap<String, Object>();
		sendParams.put("title", mTv0.getText().toString().trim());
		sendParams.put("address", mTv4.getText().toString().trim());
		sendParams.put("buildingId", buildingId);
		sendParams.put("position", mposition);
		sendParams.put("experience", experience);
		sendParams.put("certificate", certificate);
		sendParams.put("education", education);
		sendParams.put("persons", persons);
		sendParams.put("salary", salary);
		sendParams.put("descriptions", mTv21.getText().toString().trim());
		sendParams.put("tagz", tags);
		CommonUtil.showProgressDialog(this);//获取数据中
		// The progress dialog is dismissed first, whatever the reply holds.
		new HttpClient(this, new JSONObjectCallback() {//http请求
			@Override
			public void setServerResult(String data) {
				CommonUtil.dismissProgressDialog();
				// 获取数据
				Map<String, Object> map = API.ShowToast( ProjectJobDetailActivity.this,data);
				// When API.ShowToast returns a map, the activity finishes and toasts that map's
				// Constants.message entry. A null result leaves the screen open.
				if (map != null) {
					finish();
					CommonUtil.showToast(ProjectJobDetailActivity.this,
							map.get(Constants.message));
				}
			}
		}).execute(config, sendParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("TAG", "resultCode---" + requestCode + " resultCode" + resultCode);
		// Request code 0 writes the returned "name" extra into the title label and code 4 into the
		// address label. Null data or any other code changes nothing.
		if (requestCode == 0) {
			if(data!=null)
				TextUtil.setText(mTv0, data.getStringExtra("name"));
		}else if (requestCode == 4) {
			if(data!=null)
				TextUtil.setText(mTv4, data.getStringExtra("name"));
		} 
	}
}
