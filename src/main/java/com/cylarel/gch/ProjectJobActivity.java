/*
 * Lets the user create or edit a job posting, keeping each chosen option both as a code in a
 * field, which is sent to the server, and as a label in a TextView, which is what validation
 * checks. Most pickers share one PopupWindow: showCategoryLocation loads a list and an int type
 * into the adapter, and the adapter callback in initPop2 branches on that type to store the code
 * and show the name. The area picker runs in three steps (province, city, district), and the
 * district list is fetched on a worker thread and handed back through handler1. When the intent
 * carries an "id", getData fills the form from the server and the title-right button calls update
 * instead of save. A separate settle-in row, driven by buildingId, issett_in and the projects
 * list, must be cleared before a posting for that building can be sent.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicChooseCircleActivity;
import com.cylarel.gch.adapter.CommonChooseAdapter;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.certificate.TagAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.Address2;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.ProjectDetailEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.District;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.storage.entity.project.Project;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.DateTimeUtil;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.TaskCallback;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.CustomerDatePickerDialog;
import com.cylarel.gch.view.XGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Fields fall into pairs: a String holding the selected code and a TextView showing its label;
 * both halves must be set together or save/update and setOKClick disagree.
 */
@SuppressLint("SdCardPath")
public class ProjectJobActivity extends BaseActivity {

	private TextView mTvTitle;
	private Button mBtnLeft, mBtnTitleRight;

	/**
	 * The tag grid's selection is turned into the tags string each time it changes, both on a tap
	 * and when getData restores saved tags.
	 */
	private TagAdapter mTaWorkAdapter;
	private XGridView mGridviewWork;

	/**
	 * tv_0 to tv_10 hold title, area, address, position, certificate, education, experience,
	 * persons and salary, per the onClick cases and the setOKClick messages.
	 */
	private TextView mTv0;
	private TextView mTv1;
	private TextView mTv4;
	private TextView mTv5;
	private TextView mTv6;
	private TextView mTv7;
	private TextView mTv8;
	private TextView mTv9;
	private TextView mTv10;
	/**
	 * Request code for the circle chooser; onActivityResult compares against the same constant.
	 */
	final int CHOOSE_CIRCLE=110;

	/**
	 * Bound to tv_description, the job description; requestCode 21 results are written here.
	 */
	private TextView mTv21;
	private TextView mTvUserName, mTvPosition, mTvCompany;

	private ListView mCategaryListView2;
	/**
	 * Drives the list inside mPop2; its contents and type are swapped by showCategoryLocation for
	 * every picker.
	 */
	private SelectChildrenAdapter mCategaryAdapter2;
	private CommonChooseAdapter mAdapter2;

	/**
	 * Codes picked in the popup (or restored by getData) that save and update send as-is; mcompany
	 * is the company category for settling in and is reset to null after a successful settle.
	 */
	private String tags, persons, education, experience, certificate, salary,
			mposition, mcompany, buildingName;
	TextView tv_project_job_circles;
	/**
	 * Comma-free opaque string from the circle chooser result, sent unchanged as "circleIds".
	 */
	String circleIds;
	/**
	 * buildingId follows the building picker; orignal_buldingId keeps the intent's value so the
	 * settle-in row can be offered only for the building the screen was opened with.
	 */
	private String buildingId;
	private String orignal_buldingId;
	private String tryout_salary;
	RelativeLayout add_job_project_name_rl;
	TextView add_job_project_name_tv;
	/**
	 * Scratch values for the three-step area picker; they are copied to province, mregion and
	 * mdistrict only at the district step, so abandoning the picker midway keeps the earlier area.
	 */
	String tempprovence, tempregion, tempdistrict, tempaddrformat;
	private String province, mregion, mdistrict, tryout_duration;
	/** 试用工资 */
	TextView project_job_probation_salary_tv;
	/** 试用期 */
	TextView project_job_probation_period_tv;
	/** 入职时间 */
	TextView project_job_probation_entry_time_tv;
	/**
	 * Opens the company-category list (type 14) used to settle the user's company into the
	 * building.
	 */
	private Button arrow;
	LinearLayout project_job_loc_ll;
	/**
	 * Both start empty; while either is empty, save and update send SplashActivity's coordinates
	 * instead.
	 */
	String address_lt = "", address_lg = "";

	private TextView mPopTvTitle;

	/**
	 * Visible only in the company-category step; the dismiss listener hides it again after every
	 * close.
	 */
	Button btn_ok;
	/**
	 * True once the building is known to be settled: set from the intent, by the project-list job
	 * when buildingId is among the user's projects, or after building() succeeds.
	 */
	boolean issett_in = false;
	/**
	 * Choices for the building picker; empty until the posted job in initView replaces it, so a
	 * picker opened before then shows nothing.
	 */
	private List<CodeItem> projects = new ArrayList<CodeItem>();
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initCurrentCompany and getData, which write into the TextViews
		// it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_job);

		initView();
		initPop2();

		initCurrentCompany();

		ComponentsManager.getComponentManager().pushComponent(this);

		// A non-null "id" means editing an existing posting; onClick checks the same extra to
		// choose update over save.
		String id = getIntent().getStringExtra("id");
		if (id != null) {
			getData(id);
		}

        Project.refresh();
	}

    /**
     * Accepts only a non-null map whose "data" entry is itself a Map; the nested "job" entry is
     * not checked here.
     */
    private boolean sanity(Map<String, Object> result) {
        return result != null
                && result.get("data") != null
                && (result.get("data") instanceof Map);
    }


	/**
	 * Shows the progress dialog and asks the backend for one posting; a failure logs and closes
	 * the dialog.
	 */
	private void getData(String id) {
		CommonUtil.showProgressDialog(this);
		AndroidBackend.instannce.employmentDetail(new TaskCallback() {
			@Override
			public void success(Object message) {
				Log.i("employment", String.valueOf(message));
                Map<String, Object> result = (Map) message;
                if (sanity(result)) {
                    // The posting sits under result.data.job.
                    Map<String, Object> data = (Map) ((Map) result.get("data")).get("job");
                    ProjectJobActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tag is a map with "code" and "name"; only a non-empty list
                            // changes the grid's selection.
                            if (data.get("tags") != null && (data.get("tags") instanceof List)) {
                                List<Object> tagz = (List<Object>) data.get("tags");
                                if (tagz != null) {
                                    List<CodeItem> list = new ArrayList<>();
                                    for (Object o : tagz) {
                                        CodeItem code = new CodeItem();
                                        Map<String, Object> m = (Map<String, Object>) o;
                                        code.code = (String) m.get("code");
                                        code.name = (String) m.get("name");
                                        list.add(code);
                                    }
                                    final List<CodeItem> datas = list;
                                    if (list.size() > 0) {
                                        ProjectJobActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTaWorkAdapter.changeSelectArray(datas);
                                                // Recomputed from the adapter rather than from the
                                                // server list, so tags matches what the grid now
                                                // marks.
                                                tags = CodeItem.getByCode(mTaWorkAdapter.getSelect());
                                            }
                                        });

                                    }
                                }
                            }
                            ProjectJobActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each field follows one pattern: the raw value goes into the
                                    // matching field for save/update and the "...Format" label
                                    // goes into the TextView that setOKClick validates.
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_0), data.get("title"));
                                    ProjectJobActivity.this.buildingId = (String) data.get("buildingId");
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_4), data.get("address"));
                                    ProjectJobActivity.this.mposition = (String) data.get("position");
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_5), data.get("positionFormat"));
                                    ProjectJobActivity.this.certificate = (String) data.get("certificate");
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_6), data.get("certificateFormat"));
                                    ProjectJobActivity.this.education = (String) data.get("education");
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_7), data.get("educationFormat"));
                                    ProjectJobActivity.this.experience = (String) data.get("experience");
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_8), data.get("experienceFormat"));
                                    ProjectJobActivity.this.persons = (String) data.get("persons");
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_9), data.get("personsFormat"));
                                    ProjectJobActivity.this.salary = (String) data.get("salary");
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_10), data.get("salaryFormat"));
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_description), data.get("descriptions"));
                                    ProjectJobActivity.this.mregion = (String) data.get("region");
                                    ProjectJobActivity.this.mdistrict = (String) data.get("district");
                                    ProjectJobActivity.this.province = (String) data.get("province");
                                    // Concatenation with "" makes both coordinates non-empty text,
                                    // so save and update send these rather than the SplashActivity
                                    // fallback.
                                    ProjectJobActivity.this.address_lg = "" + data.get("longitude");
                                    ProjectJobActivity.this.address_lt = "" + data.get("latitude");
                                    ProjectJobActivity.this.tryout_salary = "" + data.get("tryoutSalary");
                                    ProjectJobActivity.this.tryout_duration = "" + data.get("tryoutDuration");
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.add_job_project_name_tv), data.get("buildingName"));
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.tv_1), data.get("locationFormat"));
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.project_job_probation_period_tv), data.get("tryoutDurationFormat"));
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.project_job_probation_salary_tv), data.get("tryoutSalaryFormat"));
                                    // Turns a "yyyy年M月" label into "yyyy-M", close to the
                                    // "yyyy-MM" text the date picker writes. Without
                                    // entryTimeFormat the field is left as it is.
                                    TextUtil.setText(ProjectJobActivity.this.findViewById(R.id.project_job_probation_entry_time_tv), data.get("entryTimeFormat") == null ? null : data.get("entryTimeFormat").toString().replace("年", "-").replace("月", ""));
                                    // The dialog is closed only after every view has been filled.
                                    CommonUtil.dismissProgressDialog();
                                }
                            });
                        }
                    });

				}
			}

			@Override
			public void fail(Object message) {
				Log.e("employment", String.valueOf(message));
				CommonUtil.dismissProgressDialog();
			}
		}, id);

	}

	/**
	 * Example: opened with building "B" not among the user's projects, the project job inserts "B"
	 * into projects and leaves issett_in false, so this returns true; a blank buildingId,
	 * issett_in true, or an empty projects list returns false.
	 */
	private boolean isShowClaims() {
		if (StringUtils.isBlank(buildingId) || issett_in) {
			return false;
		}
		for (CodeItem c : projects) {
			if (!issett_in) {
				if (StringUtils.equals(c.code, buildingId)) {
					return true;
				}
			}
		}
		return false;
	}

	private void initView() {
		// Init sets up the tag grid before the other views are bound.
		Init();

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("招聘信息");
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnTitleRight = (Button) findViewById(R.id.btn_title_right);
		mBtnTitleRight.setVisibility(View.VISIBLE);
		mBtnTitleRight.setBackgroundResource(R.drawable.release);
		mBtnTitleRight.setOnClickListener(this);

		mTv0 = (TextView) findViewById(R.id.tv_0);
		mTv1 = (TextView) findViewById(R.id.tv_1);
		mTv4 = (TextView) findViewById(R.id.tv_4);
		mTv5 = (TextView) findViewById(R.id.tv_5);
		mTv6 = (TextView) findViewById(R.id.tv_6);
		mTv7 = (TextView) findViewById(R.id.tv_7);
		mTv8 = (TextView) findViewById(R.id.tv_8);
		mTv9 = (TextView) findViewById(R.id.tv_9);
		mTv10 = (TextView) findViewById(R.id.tv_10);

		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvPosition = (TextView) findViewById(R.id.tv_position);
		mTvCompany = (TextView) findViewById(R.id.tv_company);

		mTv21 = (TextView) findViewById(R.id.tv_description);

		add_job_project_name_tv = (TextView) findViewById(R.id.add_job_project_name_tv);
		project_job_probation_period_tv = (TextView) findViewById(R.id.project_job_probation_period_tv);
		project_job_probation_salary_tv = (TextView) findViewById(R.id.project_job_probation_salary_tv);
		project_job_probation_entry_time_tv = (TextView) findViewById(R.id.project_job_probation_entry_time_tv);
		tv_project_job_circles=(TextView)findViewById(R.id.tv_project_job_circles);
		add_job_project_name_rl = (RelativeLayout) findViewById(R.id.add_job_project_name_rl);
		project_job_loc_ll = (LinearLayout) findViewById(R.id.project_job_loc_ll);
		arrow = (Button) findViewById(R.id.arrow);
		arrow.setOnClickListener(this);
		mTv0.setOnClickListener(this);
		mTv1.setOnClickListener(this);
		project_job_loc_ll.setOnClickListener(this);
		mTv5.setOnClickListener(this);
		mTv6.setOnClickListener(this);
		mTv7.setOnClickListener(this);
		mTv8.setOnClickListener(this);
		mTv9.setOnClickListener(this);
		mTv10.setOnClickListener(this);
		mTv10.setOnClickListener(this);
		mTv21.setOnClickListener(this);
		tv_project_job_circles.setOnClickListener(this);
		add_job_project_name_rl.setOnClickListener(this);
		project_job_probation_period_tv.setOnClickListener(this);
		project_job_probation_salary_tv.setOnClickListener(this);
		project_job_probation_entry_time_tv.setOnClickListener(this);

		// The address starts from SplashActivity.mAddress and is replaced by a map pick
		// (requestCode 40).
		mTv4.setText(SplashActivity.mAddress);
		// The entry-date picker opens at this Calendar and it keeps the last picked value.
		fromDay = Calendar.getInstance();

		// Both start from the same extra; only buildingId changes afterwards.
		buildingId = getIntent().getStringExtra("buildingId");
		orignal_buldingId = getIntent().getStringExtra("buildingId");
		buildingName = getIntent().getStringExtra("buildingName");

		// Without both a building name and id there is nothing to settle into, so the row and its
		// divider are hidden.
		if (Utils.stringIsNull(buildingName) || Utils.stringIsNull(buildingId)) {
			add_job_project_name_tv.setText("请选择工程");
			findViewById(R.id.project_job_settle_in_rl).setVisibility(View.GONE);
			findViewById(R.id.project_job_settle_in_view).setVisibility(View.GONE);
		} else {
			// The intent flag is read only when a building was passed; the job below can later set
			// it true but never back to false.
			issett_in = getIntent().getBooleanExtra("issett_in", false);
			add_job_project_name_tv.setText(buildingName);
			if (issett_in) {
				findViewById(R.id.project_job_settle_in_rl).setVisibility(View.GONE);
				findViewById(R.id.project_job_settle_in_view).setVisibility(View.GONE);
			} else {
				findViewById(R.id.project_job_settle_in_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.project_job_settle_in_view).setVisibility(View.VISIBLE);
			}
		}
		// The worker thread only posts to handler, so Project.of() and the view updates run on the
		// main thread once onCreate has returned.
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						projects = Project.of();
						// A first entry with a null code lets the user pick no building; picking
						// it clears buildingId, so save/update leave buildingId out and
						// isShowClaims returns false.
						projects.add(0, new CodeItem(null, "暂不分配"));
						if (StringUtils.isNotBlank(buildingId)) {
							for (CodeItem c : projects) {
								if (StringUtils.equals(c.code, buildingId)) {
									issett_in = true;
								}
							}
							if (!issett_in) {
								// A building from the intent that is not one of the user's
								// projects is put right after the placeholder so the picker can
								// still reselect it.
								projects.add(1, new CodeItem(buildingId, buildingName));
							}
						}
						// Recomputed from the finished list, overriding the visibility chosen from
						// the intent above.
						if (isShowClaims()) {
							findViewById(R.id.project_job_settle_in_rl).setVisibility(View.VISIBLE);
							findViewById(R.id.project_job_settle_in_view).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.project_job_settle_in_rl).setVisibility(View.GONE);
							findViewById(R.id.project_job_settle_in_view).setVisibility(View.GONE);
						}

					}
				});

			}
		}).start();
	}

	/**
	 * 初始化控件，分类和标签
	 */
	public void Init() {
		// Fills the tag grid from the JOB_TAGS codes; each tap toggles that item through
		// change(position) and rebuilds tags from the whole selection.
		mGridviewWork = (XGridView) findViewById(R.id.gridview_work);
		mTaWorkAdapter = new TagAdapter(this, Code.children(Code.Function.JOB_TAGS));
		mGridviewWork.setAdapter(mTaWorkAdapter);

		mGridviewWork.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridviewWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mTaWorkAdapter.change(position);
				tags = CodeItem.getByCode(mTaWorkAdapter.getSelect());
			}
		});

	}

	/**
	 * 初始化当前用户的名称，所在公司和职位
	 */
	private void initCurrentCompany() {
		// Expects the session user and user.certification.company to be present; only non-empty
		// values replace the layout's text.
		UserDto user = Sessions.getCurrentUser(this);
		if (Strings.isNotEmpty(user.realname))
			mTvUserName.setText(user.realname);
		if (Strings.isNotEmpty(user.certification.company.position))
			mTvPosition.setText(user.certification.company.position);
		if (Strings.isNotEmpty(user.certification.company.company))
			mTvCompany.setText(user.certification.company.company);
	}

	/**
	 * One popup serves every list picker; its content comes from mCategaryAdapter2.
	 */
	public PopupWindow mPop2 = null;
	private View mPopView2 = null;

	/**
	 * Builds the shared picker: tapping its background or cancel closes it and undims the window,
	 * ok is only for settling in, and the adapter callback applies whichever choice was made.
	 */
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void initPop2() {
		mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2, null);
		mPopView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				if (mPop2 != null)
					mPop2.dismiss();
			}
		});
		mPopTvTitle = (TextView) mPopView2.findViewById(R.id.tv_title);
		Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				if (mPop2 != null)
					mPop2.dismiss();

			}
		});
		btn_ok = (Button) mPopView2.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Settling needs a company category from the type 14 step; otherwise the popup
				// stays open with a prompt.
				if (mcompany == null) {
					CommonUtil.showToast(ProjectJobActivity.this, "请选择企业类型");
				} else {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					if (mPop2 != null)
						mPop2.dismiss();
					building(buildingId);

				}

			}
		});
		mPop2 = new PopupWindow(mPopView2, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A non-focusable popup leaves key events with the activity, so onKeyDown sees Back while
		// it is open.
		mPop2.setFocusable(false);
		mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPop2.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside dismisses it; the dismiss listener below then hides btn_ok.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPop2.dismiss();
					return true;
				}
				return false;

			}
		});
		mPop2.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				btn_ok.setVisibility(View.GONE);

			}
		});
		mPop2.setBackgroundDrawable(new BitmapDrawable());
		mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
		// The type passed to showCategoryLocation comes back here. Example: tapping tv_7 opens
		// JOB_EDUCATION with type 7; picking an item sets education to its code, shows its name in
		// tv_7 and closes the popup.
		mCategaryAdapter2 = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {
			@Override
			public void request(Object product, int position, int type) {
				CodeItem children = (CodeItem) product;

				if (type == 200) {// 选择工程
					buildingId = children.code;
					setPopText(add_job_project_name_tv, children.name);
					// The row returns only when the picked building is the original one and it is
					// not yet settled; any other pick, including the placeholder, hides it.
					if (!Utils.stringIsNull(buildingId) && StringUtils.equals(buildingId, orignal_buldingId) && !issett_in) {
						findViewById(R.id.project_job_settle_in_rl).setVisibility(View.VISIBLE);
						findViewById(R.id.project_job_settle_in_view).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.project_job_settle_in_rl).setVisibility(View.GONE);
						findViewById(R.id.project_job_settle_in_view).setVisibility(View.GONE);
					}
				} else if (type == 5) {// 选择职位名称
					mposition = children.code;
					setPopText(mTv5, children.name);
				} else if (type == 6) {// 执业证书
					certificate = children.code;
					setPopText(mTv6, children.name);
				} else if (type == 7) {// 学历
					education = children.code;
					setPopText(mTv7, children.name);
				} else if (type == 8) {// 工作年限
					experience = children.code;
					setPopText(mTv8, children.name);
				} else if (type == 9) {// 招聘人数
					persons = children.code;
					setPopText(mTv9, children.name);
				} else if (type == 10) {// 工资
					salary = children.code;
					setPopText(mTv10, children.name);
				} else if (type == 1) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mPop2.dismiss();
					tempregion = children.code;
					tempaddrformat += ("-" + children.name);
					refeshChildData(tempprovence + "," + tempregion);
				} else if (type == 11) {
					// District step: the label becomes e.g. "Prov-City-Dist" and only now are all
					// three temp codes committed to the fields sent to the server.
					tempdistrict = children.code;
					tempaddrformat += ("-" + children.name);
					province = tempprovence;
					mregion = tempregion;
					mdistrict = tempdistrict;
					mTv1.setText(tempaddrformat);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mPop2.dismiss();
				} else if (type == 12) {
					tryout_duration = children.code;
					setPopText(project_job_probation_period_tv, children.name);

				} else if (type == 13) {
					tryout_salary = children.code;
					setPopText(project_job_probation_salary_tv, children.name);
				} else if (type == 14) {// 企业类型
					// Keeps the popup open and redraws the same list with mcompany marked, so the
					// user confirms with btn_ok.
					mcompany = children.code;
					mCategaryAdapter2.changedata(Code.children(Code.Function.PROJECT_COMPANY_CATEGORY), type, mcompany);

				} else if (type == 100) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mPop2.dismiss();

					// Province step: opens the city list as type 1; the temp values are set right
					// after, before any city can be tapped.
					showCategoryLocation(City.of(children.code), 1);
					tempprovence = children.code;
					tempaddrformat = children.name;
				}

			}

			@Override
			public void request(Object product, int position) {
			}
		});
		mCategaryListView2.setAdapter(mCategaryAdapter2);
		mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Created on the main thread, so message 1 from the district worker opens the type 11 list on
	 * the UI thread.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				CommonUtil.dismissProgressDialog();
				showCategoryLocation(District.of(entities), 11);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Written by the refeshChildData worker and read by handler1 after it posts message 1.
	 */
	List<District> entities;

	private void refeshChildData(final String provinceCity) {
		CommonUtil.showProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs the district lookup off the main thread with the joined province and city
				// codes.
				FoundationService s = new FoundationService();
				try {
					// Only a non-empty result opens the district picker. An empty result or a
					// BusinessException closes the progress dialog and keeps the previous area;
					// the error is shown.
					entities = s.district(provinceCity);
					if (entities != null && !entities.isEmpty())
						handler1.sendEmptyMessage(1);
					else
						CommonUtil.dismissProgressDialog();
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(ProjectJobActivity.this, e.message);
				}

			}
		}).start();
	}

	/**
	 * Sends a GET to Constants.building_settle + id + "/" + mcompany, e.g. id "B1" and company
	 * "C2" append "B1/C2"; the token is added only when one is stored.
	 */
	private void building(String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.building_settle + id + "/" + mcompany;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {

			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		// HttpClient.execute takes a request map and a body map; settling sends an empty body.
		Map<String, Object> param1 = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(ProjectJobActivity.this);
		new HttpClient(ProjectJobActivity.this, new JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				CommonUtil.dismissProgressDialog();
				ProjectDetailEntity entity = ProjectDetailEntity.constructFromJson(mdata);
				// Success needs a parsed entity whose code equals Constants.OK; anything else
				// shows the network-error toast and keeps mcompany.
				if (entity != null && entity.code != null && entity.code.equals(Constants.OK)) {
					CommonUtil.showToast(ProjectJobActivity.this, "企业入驻成功");
					mcompany = null;
					// issett_in is set only when the building just settled is the one this screen
					// was opened with. Settling any other building just hides the row.
					if (StringUtils.equals(buildingId, orignal_buldingId)) {
						issett_in = true;
					}
					findViewById(R.id.project_job_settle_in_rl).setVisibility(View.GONE);
					findViewById(R.id.project_job_settle_in_view).setVisibility(View.GONE);

				} else {
					CommonUtil.showNetIconToast(ProjectJobActivity.this, getString(R.string.network_exception));
				}
			}

		}).execute(param, param1);
	}

	/**
	 * Common finish for a single-step pick: show the label, undim the window, close the popup.
	 */
	private void setPopText(TextView tv, String name) {
		tv.setText(name);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		mPop2.dismiss();
	}

	/**
	 * 显示选择弹窗
	 * 
	 * @param childrens
	 * @param type
	 */
	private void showCategoryLocation(List<CodeItem> childrens, int type) {
		// Dims the activity to 0.6 alpha, loads the list with its type and shows the popup at the
		// bottom of rl_parent; each close path sets alpha back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		mCategaryAdapter2.changedata(childrens, type, "");
		mCategaryListView2.bringToFront();
		mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * With the popup open, Back only closes it and undims the window; otherwise Back finishes the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPop2.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPop2.dismiss();
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any click first restores full window alpha, in case a popup dimmed it.
	 */
	@Override
	public void onClick(View v) {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);

		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			try {
				// Validation runs first; an existing "id" extra updates that posting, otherwise a
				// new one is posted. Exceptions are only logged.
				if (setOKClick()) {
					if (getIntent().getStringExtra("id") != null)
						update();
					else
						save();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_0:
			// The 0 passed here and the 21 below are the same numbers onActivityResult checks
			// before reading the "name" extra.
			CommonUtil.changeActivity(ProjectJobActivity.this, EditSingleItemActivity.class, "标题", "如：急招技术负责人2名", mTv0
					.getText().toString().trim(), 0, InPutTypeEntity.STRING.getCode());
			break;
		case R.id.tv_description:// 职位描述
			CommonUtil.changeActivity(ProjectJobActivity.this, EditDescriptionDetailActivity.class, "职位描述",
					"如：岗位职责，任职资格，工作时间等", mTv21.getText().toString().trim(), 21, InPutTypeEntity.STRING.getCode());
			break;
		case R.id.arrow:
			UserDto user = Sessions.getCurrentUser(this);
			if (user != null) {
				// Only a user whose certification.company.status is "Y" can settle in; with no
				// session user the login screen opens instead.
				if (user.certification != null && user.certification.company != null && user.certification.company.status != null
						&& user.certification.company.status.equals("Y")) {
					btn_ok.setVisibility(View.VISIBLE);
					showCategoryLocation(Code.children(Code.Function.PROJECT_COMPANY_CATEGORY), 14);
				} else {
					CommonUtil.showToast(this, "你还没有通过企业认证,不能发布入驻");
				}
			} else {
				CommonUtil.changeActivity(ProjectJobActivity.this, LoginActivity.class, "tag");
			}
			break;
		case R.id.add_job_project_name_rl:// 选择工程
			mPopTvTitle.setText("选择工程");
			// Shows projects as built by the job in initView, placeholder first.
			showCategoryLocation(projects, 200);
			break;
		case R.id.tv_5:// 选择职位名称
			mPopTvTitle.setText("职位名称");
			showCategoryLocation(Code.children(Code.Function.JOB_POSITION), 5);
			break;
		case R.id.tv_10:// 薪酬
			mPopTvTitle.setText("月薪");
			showCategoryLocation(Code.children(Code.Function.JOB_SALARY), 10);
			break;
		case R.id.tv_7:// 学历要求
			mPopTvTitle.setText("学历要求");
			showCategoryLocation(Code.children(Code.Function.JOB_EDUCATION), 7);
			break;
		case R.id.tv_8:// 工作年限
			mPopTvTitle.setText("工作年限");
			showCategoryLocation(Code.children(Code.Function.JOB_EXPERIENCE), 8);
			break;
		case R.id.tv_6:
			mPopTvTitle.setText("执业证书");
			showCategoryLocation(Code.children(Code.Function.JOB_CERTIFICATE), 6);
			break;
		case R.id.tv_9:// 招聘人数
			mPopTvTitle.setText("招聘人数");
			showCategoryLocation(Code.children(Code.Function.JOB_PERSONS), 9);
			break;
		case R.id.project_job_probation_period_tv:
			mPopTvTitle.setText("试用期");
			showCategoryLocation(Code.children(Code.Function.TRYOUT_DURATION), 12);
			break;
		case R.id.project_job_probation_salary_tv:
			mPopTvTitle.setText("试用工资");
			showCategoryLocation(Code.children(Code.Function.TRYOUT_SALARY), 13);
			break;
		case R.id.project_job_probation_entry_time_tv:
			// The dialog is given only year and month from fromDay.
			DatePickerDialog fromdpd = new CustomerDatePickerDialog(this, FromDateListener, fromDay.get(Calendar.YEAR),
					fromDay.get(Calendar.MONTH));
			fromdpd.show();
			break;
		case R.id.tv_1:// 选择所在地区
			mPopTvTitle.setText("所在区域");
			showCategoryLocation(Province.of(), 100);
			break;
		case R.id.project_job_loc_ll:// 所在地点
			Intent intent = new Intent(this, MapChooseActivity.class);
			// The map chooser returns an Address2 under "address" with request code 40.
			startActivityForResult(intent, 40);
			break;
		case R.id.tv_project_job_circles:

			Intent intent1=new Intent(this,PublishDynamicChooseCircleActivity.class);
			startActivityForResult(intent1, CHOOSE_CIRCLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the last picked entry date; created in initView.
	 */
	private Calendar fromDay;
	/**
	 * Stores the full pick and shows it as "yyyy-MM"; monthOfYear is zero-based, so 2 is shown as
	 * "03".
	 */
	private DatePickerDialog.OnDateSetListener FromDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker v, int myyear, int monthOfYear, int dayOfMonth) {
			fromDay.set(Calendar.YEAR, myyear);
			fromDay.set(Calendar.MONTH, monthOfYear);
			fromDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			project_job_probation_entry_time_tv.setText(DateTimeUtil.format(fromDay.getTime(), "yyyy-MM"));
		}
	};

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
	 * 判断输入是否合法
	 * 
	 * @return
	 */
	private boolean setOKClick() {
		// Returns false after toasting the first failure; the unsettled-building check comes
		// before the field checks, and the field checks read the TextViews, not the code fields.
		try {
			String tv0 = mTv0.getText().toString().trim();// 标题
			String tv1 = mTv1.getText().toString().trim();
			String tv4 = mTv4.getText().toString().trim();
			String tv5 = mTv5.getText().toString().trim();
			String tv6 = mTv6.getText().toString().trim();
			String tv7 = mTv7.getText().toString().trim();
			String tv8 = mTv8.getText().toString().trim();
			String tv9 = mTv9.getText().toString().trim();
			String tv10 = mTv10.getText().toString().trim();
			String tvDescription = mTv21.getText().toString().trim();
			if (isShowClaims()) {
				throw BusinessException.build("亲，请先入驻该项目");
			}

			check(tv0, "请填写标题");
			check(tv1, "请选择所在区域");
			check(tv4, "请输入地址");
			check(tv5, "请选择职位名称");
			check(tv6, "请选择执业证书");
			check(tv7, "请选择学历要求");
			check(tv8, "请选择工作年限");
			check(tv9, "请选择招聘人数");
			check(tv10, "请选择工资待遇");
			check(tvDescription, "请填写职位描述");
			check(project_job_probation_period_tv.getText().toString().trim(), "请填写试用期");
			check(project_job_probation_salary_tv.getText().toString().trim(), "请填写试用工资");
			check(project_job_probation_entry_time_tv.getText().toString().trim(), "请填写入职时间");

		} catch (BusinessException ex) {
			CommonUtil.showToast(this, ex.message);
			return false;
		}
		return true;
	}

	/**
	 * Null, empty and whitespace-only values all fail, and the message is prefixed with "亲，".
	 */
	private void check(String value, String message) throws BusinessException {
		if (StringUtils.isBlank(value)) {
			throw BusinessException.build("亲，" + message);
		}
	}

	/**
	 * 修改招聘信息
	 */
	private void update() {
		// Builds the same body as save plus the posting's "id"; buildingId and tags ("tagz") are
		// included only when non-empty.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", mTv0.getText().toString().trim());
		data.put("address", mTv4.getText().toString().trim());
		if (!Utils.stringIsNull(buildingId)) {
			data.put("buildingId", buildingId);
		}
		data.put("position", mposition);
		data.put("experience", experience);
		data.put("certificate", certificate);
		data.put("education", education);
		data.put("persons", persons);
		data.put("salary", salary);
		data.put("descriptions", mTv21.getText().toString().trim());
		if (!Utils.stringIsNull(tags)) {
			data.put("tagz", tags);
		}
		data.put("id", getIntent().getStringExtra("id"));
		data.put("province", province);
		data.put("region", mregion);
		data.put("district", mdistrict);
		data.put("tryoutDuration", tryout_duration);
		data.put("tryoutSalary", tryout_salary);
		data.put("circleIds", circleIds);
		data.put("entryTime", project_job_probation_entry_time_tv.getText().toString().trim());
		// Map-picked coordinates are used only when both are non-empty.
		if (address_lg.isEmpty() || address_lt.isEmpty()) {
			data.put("longitude", SplashActivity.mLongitude);
			data.put("latitude", SplashActivity.mLatitude);
		} else {
			data.put("longitude", address_lg);
			data.put("latitude", address_lt);

		}
		CommonUtil.showProgressDialog(ProjectJobActivity.this);
		AndroidBackend.instannce.updateEmployment(new TaskCallback() {
			@Override
			public void success(Object message) {
				Log.i("employment", String.valueOf(message));

				CommonUtil.dismissProgressDialog();
				Intent intent = new Intent();
				// The activity returns result code 74565 with an empty Intent, as save does.
				setResult(74565, intent);
				finish();
			}

			@Override
			public void fail(Object message) {
				Log.e("employment", String.valueOf(message));
				CommonUtil.dismissProgressDialog();
				// Expects the failure payload to be a Map and shows its "message" entry.
				CommonUtil.showNetIconToast(ProjectJobActivity.this, (String) ((Map) message).get("message"));
			}
		}, data);
	}

	/**
	 * 发布招聘信息
	 */
	private void save() {
		// POSTs a new posting to Constants.jobNew with the token, when stored, in the request map
		// and the form in param1.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "POST");
		String url = Constants.jobNew;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		param1.put("title", mTv0.getText().toString().trim());
		param1.put("address", mTv4.getText().toString().trim());
		if (!Utils.stringIsNull(buildingId)) {
			param1.put("buildingId", buildingId);
		}
		param1.put("position", mposition);
		param1.put("experience", experience);
		param1.put("certificate", certificate);
		param1.put("education", education);
		param1.put("persons", persons);
		param1.put("salary", salary);
		param1.put("descriptions", mTv21.getText().toString().trim());
		if (!Utils.stringIsNull(tags)) {
			param1.put("tagz", tags);
		}
		param1.put("province", province);
		param1.put("region", mregion);
		param1.put("district", mdistrict);
		param1.put("tryoutDuration", tryout_duration);
		param1.put("tryoutSalary", tryout_salary);
		param1.put("circleIds", circleIds);
		param1.put("entryTime", project_job_probation_entry_time_tv.getText().toString().trim());

		if (address_lg.isEmpty() || address_lt.isEmpty()) {
			param1.put("longitude", SplashActivity.mLongitude);
			param1.put("latitude", SplashActivity.mLatitude);
		} else {
			param1.put("longitude", address_lg);
			param1.put("latitude", address_lt);

		}

		CommonUtil.showProgressDialog(this);
		new HttpClient(ProjectJobActivity.this, new JSONObjectCallback() {

			@Override
			public void setServerResult(String data) {
				CommonUtil.dismissProgressDialog();
				// API.ShowToast turns the response into a map; only a non-null map sets the
				// result, finishes the activity and toasts its message.
				Map<String, Object> map = API.ShowToast(ProjectJobActivity.this, data);
				if (map != null) {
					Intent intent = new Intent();
					setResult(74565, intent);
					finish();
					CommonUtil.showToast(ProjectJobActivity.this, map.get(Constants.message));
				}
			}

		}).execute(param, param1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each branch ignores a null Intent, so backing out of a child screen changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("TAG", "resultCode---" + requestCode + " resultCode" + resultCode);
		if (requestCode == 0) {
			if (data != null)
				TextUtil.setText(mTv0, data.getStringExtra("name"));
		}
		else if (requestCode == 40) {// 所在地点

			if (data != null) {
				// The address text replaces mTv4, and the coordinates from now on take precedence
				// over SplashActivity's in save and update.
				Address2 address = (Address2) data.getSerializableExtra("address");
				TextUtil.setText(mTv4, address.getAddress());
				this.address_lt = address.getAddress_lt();
				this.address_lg = address.getAddress_lg();
			}
		}else if (requestCode ==21)
		{
			if (data != null)
				TextUtil.setText(mTv21, data.getStringExtra("name"));
		}
		else if(requestCode==CHOOSE_CIRCLE)
		{
			if (data != null)
			{
				// The names are only shown; the ids are what save and update send.
				circleIds=data.getStringExtra("circleIds");
				String circleNames=data.getStringExtra("circleNames");
				tv_project_job_circles.setText(circleNames);
			}
		}
	}

}
