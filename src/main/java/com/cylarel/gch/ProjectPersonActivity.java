/*
 * Lets the user create or edit a labour recruitment posting: each form row opens a picker, a text
 * editor, a date dialog, or a map or circle screen, and each choice is written both to its
 * TextView and to the outgoing LabourVO outData. save() sends outData to LabourService as an
 * update when outData.id is set, or as an insert otherwise. onCreate must run initView first,
 * because its Init() call creates inData, outData and fromDay, which every later method uses. When
 * an id extra is present, getData loads the record on a worker thread and parseData copies it into
 * the views and outData on the main thread. One bottom PopupWindow (mPop2) serves all code-list
 * pickers and tells selections apart by the integer type handed to its adapter, while a second one
 * (mPop) picks a company category to claim the chosen project before publishing.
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
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicChooseCircleActivity;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.api.work.LabourVOWraper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.Address2;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.ProjectDetailEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.entity.work.LabourVO;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.work.LabourService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.District;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.storage.entity.project.Project;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.DateTimeUtil;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.CustomerDatePickerDialog;
import com.cylarel.gch.view.RoundImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 招工
 * 
 */
@SuppressLint("SdCardPath")
@SuppressWarnings("deprecation")
public class ProjectPersonActivity extends BaseActivity {
	/**
	 * Request code for the circle chooser; onActivityResult matches it to store circleIds and show
	 * circleNames.
	 */
	final int CHOOSE_CIRCLE=110;

	private TextView mTvTitle;
	/**
	 * Performs the blocking getInfo, insert and update calls, which this class makes only from
	 * worker threads in getData and save.
	 */
	private LabourService service = new LabourService();
	/**
	 * Created during construction on the main thread, so the Runnables that getData and Init post
	 * to it run on the UI thread, where views may be touched.
	 */
	final Handler handler = new Handler();

	// 数据接收与发送
	private LabourVO inData;
	/**
	 * Accumulates every value to be saved; it is filled from intent extras in Init, from the
	 * loaded record in parseData, and from each picker, editor or date result.
	 */
	private LabourVO outData;
	/**
	 * Options for the project picker (type 200): Project.of() with a placeholder at index 0 whose
	 * code is null, plus the caller's building at index 1 when it is not already among them.
	 */
	private List<CodeItem> projects = new ArrayList<CodeItem>();
	/**
	 * Month shown when the entry-time dialog opens; parseData moves it to the loaded entryTime,
	 * and FromDateListener writes the picked date back into it.
	 */
	private Calendar fromDay;
	private TextView mTvBuildingName, mTvClaims, mTvPosition, mTvGroupType, mTvGroupPersons, mTvEntryTime, mTvExperience, mTvAge,
			mTvSalaryType, mTvSalaryStandard, mTvSalaryUnit, mTvSalaryPaid, mTvSalaryProportion, mTvDescription, mTvRegion, mTvAddress;
	private TextView mTvUserName, mTvUserPosition, mTvUserCompany,tv_project_person_circles;

	private LinearLayout mLlClaims, mLlMap;
	private RoundImageView mImgPhono;
	private Button mBtnLeft, mBtnTitleRight;
	/**
	 * Building passed by the caller; Init normalises blank values to a null id and the name 暂不分配.
	 */
	private String mBuildingId, mBuildingName;
	/**
	 * True once the caller's building is known to be claimed, either found in projects by Init or
	 * confirmed by building(); while it is false, isShowClaims can block publishing.
	 */
	private Boolean mIsClaims;
	// 编辑id
	private String id;
	// ----数据
	public PopupWindow mPop2 = null;
	private View mPopView2 = null;
	private SelectChildrenAdapter mCategaryAdapter2;
	private ListView mCategaryListView2;
	private TextView mPopTvTitle;
	/**
	 * Created on the main thread; refeshChildData's worker sends message 1 once entities holds
	 * districts, and this handler shows them as picker type 100, the last step of region
	 * selection.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CommonUtil.dismissProgressDialog();
				showCategoryLocation(District.of(entities), 100);
				break;
			default:
				break;
			}
		}
	};
	List<District> entities;

	/**
	 * Region choice in progress: the province code, city code and district code, plus the names
	 * joined with "-", so names A, B and C give "A-B-C". These values reach outData only when a
	 * district (type 100) is picked.
	 */
	String tempprovence;
	String tempregion;
	String tempdistrict;
	String tempaddrformat;
	/**
	 * Company category code chosen in the mPop list (type 99); it stays null until one is tapped,
	 * and while it is null the OK button only shows a toast.
	 */
	private String mcompany;
	// ----数据
	public PopupWindow mPop = null;
	private View mPopView = null;
	private SelectChildrenAdapter mCategaryAdapter;
	private ListView mCategaryListView;
	
	

	/**
	 * Order matters: initView, through Init, creates outData, inData and fromDay before the popups
	 * are built and before getData may fill them. The id read below only decides whether to load;
	 * getData uses the field set by Init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_person);
		initView();
		initPop2();
		initPop();

		initCurrentCompany();
		ComponentsManager.getComponentManager().pushComponent(this);

		String id = getIntent().getStringExtra("id");
		if (StringUtils.isNotBlank(id)) {
			getData();
		}
		initCurrentCompany();

		Project.refresh();

	}

	/**
	 * Fills the poster card from the session user's realname and certification.company position
	 * and company; each is set only when non-empty, otherwise the layout's text stays.
	 */
	private void initCurrentCompany() {

		UserDto user = Sessions.getCurrentUser(this);

		if (Strings.isNotEmpty(user.realname)) {
			mTvUserName.setText(user.realname);
		}

		if (Strings.isNotEmpty(user.certification.company.position)) {
			mTvUserPosition.setText(user.certification.company.position);
		}

		if (Strings.isNotEmpty(user.certification.company.company)) {
			mTvUserCompany.setText(user.certification.company.company);
		}
	}

	// 业务
	/**
	 * 获取数据
	 */
	private void getData() {
		// The progress dialog stays up until parseData, a null wrapper or a BusinessException
		// closes it.
		CommonUtil.showProgressDialog(this);
		final ProjectPersonActivity activity = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 为线程建立消息循环队列
				Looper.prepare();

				try {
					// Uses the field id set in Init. The views are filled by posting parseData to
					// handler, because this code runs off the main thread.
					LabourVOWraper wraper = service.getInfo(id);
					if (wraper != null) {
						inData = wraper.labour;
						outData.id = id;
						handler.post(new Runnable() {
							public void run() {
								parseData();
							}
						});
					} else {
						CommonUtil.dismissProgressDialog();
					}
				} catch (BusinessException e) {

					// 取消进度条
					CommonUtil.dismissProgressDialog();

					CommonUtil.showNetIconToast(activity, e.message);

					return;
				} finally {
					// Quits the Looper prepared above on every exit path, including the early
					// return from the catch block.
					Looper.myLooper().quit();
				}
			}
		};

		new Thread(runnable).start();
	}

	/**
	 * Runs on the main thread. It shows the server's formatted labels (the *Format fields) and
	 * copies the raw codes into outData, so an unedited form saves the loaded values. buildingName
	 * is shown but not copied. When entryTime is present, it also moves fromDay so the date dialog
	 * opens on that month.
	 */
	private void parseData() {
		TextUtil.setText(mTvBuildingName, inData.buildingName);
		TextUtil.setText(mTvTitle, inData.title);
		TextUtil.setText(mTvPosition, inData.positionFormat);
		TextUtil.setText(mTvGroupType, inData.groupTypeFormat);
		TextUtil.setText(mTvGroupPersons, inData.groupPersonsFormat);
		TextUtil.setText(mTvEntryTime, inData.entryTimeFormat);
		TextUtil.setText(mTvExperience, inData.experienceFormat);
		TextUtil.setText(mTvAge, inData.ageFormat);
		TextUtil.setText(mTvSalaryType, inData.salaryTypeFormat);
		TextUtil.setText(mTvSalaryStandard, inData.salaryStandardFormat);
		TextUtil.setText(mTvSalaryUnit, inData.salaryUnitFormat);
		TextUtil.setText(mTvSalaryPaid, inData.salaryPaidFormat);
		TextUtil.setText(mTvSalaryProportion, inData.salaryProportionFormat);
		TextUtil.setText(mTvDescription, inData.descriptions);
		TextUtil.setText(mTvRegion, inData.locationFormat);
		TextUtil.setText(mTvAddress, inData.address);

		outData.id = inData.id;
		outData.title = inData.title;
		outData.buildingId = inData.buildingId;
		outData.address = inData.address;
		outData.position = inData.position;
		outData.groupType = inData.groupType;
		outData.groupPersons = inData.groupPersons;
		outData.experience = inData.experience;
		outData.age = inData.age;
		outData.salaryType = inData.salaryType;
		outData.salaryStandard = inData.salaryStandard;
		outData.salaryUnit = inData.salaryUnit;
		outData.salaryPaid = inData.salaryPaid;
		outData.salaryProportion = inData.salaryProportion;
		outData.descriptions = inData.descriptions;

		outData.province = inData.province;
		outData.region = inData.region;
		outData.locationFormat = inData.locationFormat;
		outData.district = inData.district;
		outData.longitude = inData.longitude;
		outData.latitude = inData.latitude;
		
		outData.entryTime=inData.entryTime;
		if(inData.entryTime!=null){
			fromDay.setTimeInMillis(inData.entryTime);
		}
		
				

		CommonUtil.dismissProgressDialog();
	}

	/**
	 * Turns editor text into an Integer by truncating toward zero: "100.9" becomes 100 and "-2.5"
	 * becomes -2. Blank or unparseable text gives null, which setOKClick then reports as a missing
	 * price for a new posting.
	 */
	private Integer doubleToInteger(String s) {
		Integer i = null;
		if (!StringUtils.isBlank(s)) {
			try {
				BigDecimal bd = new BigDecimal(s);
				i = bd.intValue();
			} catch (Exception e) {
			}

		}
		return i;
	}

	// 初始化控件
	private void initView() {
		// The title bar text is set here; mTvTitle is reassigned to the posting title field
		// further down.
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("招工信息");

		// 上一页
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);

		// 发布
		mBtnTitleRight = (Button) findViewById(R.id.btn_title_right);
		mBtnTitleRight.setVisibility(View.VISIBLE);
		mBtnTitleRight.setBackgroundResource(R.drawable.release);
		mBtnTitleRight.setOnClickListener(this);

		mTvBuildingName = (TextView) findViewById(R.id.tv_buildingName);
		mTvClaims = (TextView) findViewById(R.id.tv_claims);

		// From here on, mTvTitle is the posting title field, which parseData and request code 0
		// write to.
		mTvTitle = (TextView) findViewById(R.id.tv_labour_title);
		mTvPosition = (TextView) findViewById(R.id.tv_position);
		mTvGroupType = (TextView) findViewById(R.id.tv_groupType);
		mTvGroupPersons = (TextView) findViewById(R.id.tv_groupPersons);
		mTvEntryTime = (TextView) findViewById(R.id.tv_entryTime);
		mTvExperience = (TextView) findViewById(R.id.tv_experience);
		mTvAge = (TextView) findViewById(R.id.tv_age);
		mTvSalaryType = (TextView) findViewById(R.id.tv_salaryType);
		mTvSalaryStandard = (TextView) findViewById(R.id.tv_salaryStandard);
		mTvSalaryUnit = (TextView) findViewById(R.id.tv_salaryUnit);
		mTvSalaryPaid = (TextView) findViewById(R.id.tv_salaryPaid);
		mTvSalaryProportion = (TextView) findViewById(R.id.tv_salaryProportion);
		mTvDescription = (TextView) findViewById(R.id.tv_description);

		mTvRegion = (TextView) findViewById(R.id.tv_region);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mLlMap = (LinearLayout) findViewById(R.id.project_to_map_ll);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvUserPosition = (TextView) findViewById(R.id.tv_user_position);
		mTvUserCompany = (TextView) findViewById(R.id.tv_user_company);
		tv_project_person_circles = (TextView) findViewById(R.id.tv_project_person_circles);
		mLlClaims = (LinearLayout) findViewById(R.id.ll_claims);

		// Every row routes to onClick, which dispatches on the view id.
		mTvBuildingName.setOnClickListener(this);
		mTvClaims.setOnClickListener(this);
		mTvTitle.setOnClickListener(this);
		mTvPosition.setOnClickListener(this);
		mTvGroupType.setOnClickListener(this);
		mTvGroupPersons.setOnClickListener(this);
		mTvEntryTime.setOnClickListener(this);
		mTvExperience.setOnClickListener(this);
		mTvAge.setOnClickListener(this);
		mTvSalaryType.setOnClickListener(this);
		mTvSalaryStandard.setOnClickListener(this);
		mTvSalaryUnit.setOnClickListener(this);
		mTvSalaryPaid.setOnClickListener(this);
		mTvSalaryProportion.setOnClickListener(this);
		mTvDescription.setOnClickListener(this);
		mTvRegion.setOnClickListener(this);
		mLlMap.setOnClickListener(this);
		mTvUserName.setOnClickListener(this);
		mTvUserPosition.setOnClickListener(this);
		mTvUserCompany.setOnClickListener(this);
		tv_project_person_circles.setOnClickListener(this);
		
		findViewById(R.id.btn_address).setOnClickListener(this);
		

		// Init runs last because it writes to views looked up above.
		Init();

	}

	/**
	 * 初始化
	 */
	public void Init() {
		// Creates the shared state that all other methods treat as non-null.
		inData = new LabourVO();
		outData = new LabourVO();
		fromDay = Calendar.getInstance();

		id = getIntent().getStringExtra("id");
		mBuildingId = getIntent().getStringExtra("buildingId");
		mBuildingName = getIntent().getStringExtra("buildingName");
		mIsClaims = getIntent().getBooleanExtra("issett_in", false);

		// New posting: start from the location stored by SplashActivity, so the address and
		// coordinates are filled before the map is ever opened.
		if (StringUtils.isBlank(id)) {
			id = null;
			outData.address = SplashActivity.mAddress;
			outData.latitude = SplashActivity.mLatitude;
			outData.longitude = SplashActivity.mLongitude;

			TextUtil.setText(mTvAddress, outData.address);
		}

		if (StringUtils.isBlank(mBuildingId)) {
			mBuildingId = null;
		}
		if (StringUtils.isBlank(mBuildingName)) {
			mBuildingName = "暂不分配";
		}

		outData.id = id;
		outData.buildingName = mBuildingName;
		outData.buildingId = mBuildingId;
		TextUtil.setText(mTvBuildingName, mBuildingName);

		// Defaults the price unit to the first LABOUR_SALARY_UNIT item, both its code in outData
		// and its name on screen; this requires that code list to be non-empty.
		outData.salaryUnit = Code.children(Code.Function.LABOUR_SALARY_UNIT).get(0).realmGet$code();
		TextUtil.setText(mTvSalaryUnit, Code.children(Code.Function.LABOUR_SALARY_UNIT).get(0).realmGet$name());

		// The worker does nothing but post back to handler, so the project list is built on the
		// main thread after Init has returned.
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						projects = Project.of();
						// Index 0 is the no-project choice; picking it sets outData.buildingId to
						// its null code.
						projects.add(0, new CodeItem(null, "暂不分配"));
						if (StringUtils.isNotBlank(mBuildingId)) {
							for (CodeItem c : projects) {
								if (StringUtils.equals(c.realmGet$code(), mBuildingId)) {
									mIsClaims = true;
								}
							}

							// A caller's building that is not among the user's projects is added
							// at index 1 so it can still be picked, and mIsClaims stays false,
							// which lets the claim row show.
							if (!mIsClaims) {
								projects.add(1, new CodeItem(mBuildingId, mBuildingName));
							}
						}

						// Runs after projects is complete, so the initial visibility of the claim
						// row reflects it.
						doClaims();

					}
				});
			}
		}).start();

	}

	/**
	 * Shows the claim row only while isShowClaims holds; it is re-run after Init builds projects
	 * and after each project pick.
	 */
	private void doClaims() {
		// 处理认领
		if (isShowClaims()) {
			mLlClaims.setVisibility(View.VISIBLE);
		} else {
			mLlClaims.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the caller gave a building, that building is not yet claimed, and the
	 * selected outData.buildingId equals it and appears in projects. Example: the caller passes
	 * B1, which is absent from Project.of(), so Init adds it and mIsClaims stays false; with B1
	 * selected the result is true, and after picking B2 it is false.
	 */
	private boolean isShowClaims() {
		boolean result = false;
		if (!StringUtils.isBlank(mBuildingId) && !mIsClaims && !StringUtils.isBlank(outData.buildingId)) {
			for (CodeItem c : projects) {
				if (StringUtils.equals(outData.buildingId, c.realmGet$code())) {
					if (!mIsClaims)
						if (StringUtils.equals(c.realmGet$code(), mBuildingId)) {
							result = true;
							break;
						}
				}
			}
		}

		return result;
	}

	// 初始化POP
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void initPop2() {
		// Builds the shared picker popup once; showCategoryLocation refills it and shows it for
		// each list.
		mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2, null);
		// A tap on the popup's own background closes it and undims the window.
		mPopView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

				if (mPop2 != null) {
					mPop2.dismiss();
				}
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

				if (mPop2 != null) {
					mPop2.dismiss();
				}
			}
		});
		mPop2 = new PopupWindow(mPopView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable, so the back key reaches onKeyDown, which closes this popup.
		mPop2.setFocusable(false);
		mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
		// An outside touch closes the popup and is consumed.
		mPop2.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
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
			public void request(Object product, int position) {
			}

			@Override
			public void request(Object product, int position, final int type) {
				// type is the code that was passed to showCategoryLocation, so it tells which
				// picker the selection came from.
				CodeItem children = (CodeItem) product;

				// Region step 2 (city): closes the list and fetches that city's districts, sending
				// the province and city codes joined by a comma.
				if (type == 1) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mPop2.dismiss();

					tempregion = children.realmGet$code();
					tempaddrformat = tempaddrformat + "-" + children.realmGet$name();
					refeshChildData(tempprovence + "," + tempregion);
				} else if (type == 100) {
					// Region step 3: only now are province, region and district copied to outData,
					// so abandoning the selection midway leaves outData unchanged.
					tempdistrict = children.realmGet$code();
					tempaddrformat = tempaddrformat + "-" + children.realmGet$name();

					outData.province = tempprovence;
					outData.region = tempregion;
					outData.district = tempdistrict;
					setPopText(mTvRegion, tempaddrformat);
				} else if (type == 97) {
					outData.salaryUnit = children.realmGet$code();
					setPopText(mTvSalaryUnit, children.realmGet$name());
				} else if (type == 200) {
					// Project choice; re-checks whether the claim row must show for the newly
					// selected building.
					outData.buildingId = children.realmGet$code();
					setPopText(mTvBuildingName, children.realmGet$name());
					doClaims();
				} else if (type == 7) {
					// Types 7 to 17 each store the picked code in their outData field and show the
					// picked name in their row.
					outData.position = children.realmGet$code();
					setPopText(mTvPosition, children.realmGet$name());
				} else if (type == 8) {
					outData.groupType = children.realmGet$code();
					setPopText(mTvGroupType, children.realmGet$name());
				} else if (type == 9) {
					outData.groupPersons = children.realmGet$code();
					setPopText(mTvGroupPersons, children.realmGet$name());
				} else if (type == 11) {
					outData.experience = children.realmGet$code();
					setPopText(mTvExperience, children.realmGet$name());
				} else if (type == 12) {
					outData.age = children.realmGet$code();
					setPopText(mTvAge, children.realmGet$name());
				} else if (type == 13) {
					outData.salaryType = children.realmGet$code();
					setPopText(mTvSalaryType, children.realmGet$name());
				} else if (type == 16) {
					outData.salaryPaid = children.realmGet$code();
					setPopText(mTvSalaryPaid, children.realmGet$name());
				} else if (type == 17) {
					outData.salaryProportion = children.realmGet$code();
					setPopText(mTvSalaryProportion, children.realmGet$name());
				} else if (type == 101) {
					// Region step 1 (province): reopens the popup with that province's cities as
					// type 1 and starts the name path afresh with the province name.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mPop2.dismiss();
					showCategoryLocation(City.of(children.realmGet$code()), 1);
					tempprovence = children.realmGet$code();
					tempaddrformat = children.realmGet$name();
				}			
			}
		});
		mCategaryListView2.setAdapter(mCategaryAdapter2);
		mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Loads districts off the main thread; the progress dialog shown here is closed by handler1 on
	 * success, or directly on an empty result or an error.
	 */
	private void refeshChildData(final String provinceCity) {
		CommonUtil.showProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				FoundationService service = new FoundationService();
				try {
					// entities is a shared field, read later by handler1 on the main thread. An
					// empty or null result, or a BusinessException, shows no district list; it
					// closes the progress dialog (and a BusinessException shows its message).
					entities = service.district(provinceCity);
					if (entities != null && !entities.isEmpty()) {
						// 区
						handler1.sendEmptyMessage(1);
					} else {
						CommonUtil.dismissProgressDialog();
					}
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(ProjectPersonActivity.this, e.message);
				}

			}
		}).start();
	}

	/**
	 * Common end of a single pick: show the name, undim the window and close mPop2.
	 */
	private void setPopText(TextView tv, String name) {
		tv.setText(name);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		mPop2.dismiss();
	}

	/**
	 * Dims the window to 0.6, swaps the list's data and type, and shows mPop2 at the bottom of
	 * rl_parent; the type comes back unchanged in the adapter callback.
	 */
	private void showCategoryLocation(List<CodeItem> childrens, int type) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		mCategaryAdapter2.changedata(childrens, type, "");
		mCategaryListView2.bringToFront();
		mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);
	}

	// 初始化POP
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void initPop() {
		// Company-category popup used to claim a project; it stays open while categories are
		// tapped and closes on OK, cancel or an outside touch.
		mPopView = LayoutInflater.from(this).inflate(R.layout.pop_choose_company, null);
		mPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

				if (mPop != null) {
					mPop.dismiss();
				}
			}
		});
		Button btn_cancel = (Button) mPopView.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) mPopView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK requires a category; once one is chosen, it closes the popup and sends the
				// claim for the currently selected building.
				if (mcompany == null) {
					CommonUtil.showToast(ProjectPersonActivity.this, "请选择企业类型");
				} else {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					if (mPop != null) {
						mPop.dismiss();
					}
					building(outData.buildingId);
				}

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

				if (mPop != null) {
					mPop.dismiss();
				}
			}
		});
		mPop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPop.setFocusable(false);
		mPop.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPop.dismiss();
					return true;
				}
				return false;
			}
		});
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mCategaryListView = (ListView) mPopView.findViewById(R.id.list);
		mCategaryAdapter = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {
			@Override
			public void request(Object product, int position) {
			}

			@Override
			public void request(Object product, int position, final int type) {
				CodeItem children = (CodeItem) product;

				// Type 99 records the tapped category; the list is then rebuilt with mcompany
				// passed as the third argument of changedata.
				if (type == 99) {
					mcompany = children.realmGet$code();
				}

				mCategaryAdapter.changedata(Code.children(Code.Function.PROJECT_COMPANY_CATEGORY), type, mcompany);

			}
		});
		mCategaryListView.setAdapter(mCategaryAdapter);
		mCategaryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Same steps as showCategoryLocation, applied to mPop and its adapter.
	 */
	private void showCategoryLocationCompany(List<CodeItem> childrens, int type) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		mCategaryAdapter.changedata(childrens, type, "");
		mCategaryListView.bringToFront();
		mPop.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Sends a GET to building_settle + building id + "/" + category code, adding the stored token
	 * when it is non-empty and no other parameters. For example, id B1 and category C give
	 * building_settle + "B1/C".
	 */
	private void building(String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.building_settle + id + "/" + mcompany;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}

		Map<String, Object> param1 = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(this);
		HttpClient mHttpClient = new HttpClient(ProjectPersonActivity.this, new JSONObjectCallback() {
			@Override
			public void setServerResult(String mdata) {
				CommonUtil.dismissProgressDialog();
				ProjectDetailEntity entity = ProjectDetailEntity.constructFromJson(mdata);
				// Only a reply whose code equals Constants.OK marks the project claimed and hides
				// the row, which lets setOKClick pass; any other reply only closes the progress
				// dialog.
				if (entity != null && entity.code != null && entity.code.equals(Constants.OK)) {
					CommonUtil.showToast(ProjectPersonActivity.this, "企业入驻成功");
					
					mIsClaims = true;
					mLlClaims.setVisibility(View.GONE);
				}

			}
		});
		// 传参数（url,参数，接口所需参数）
		mHttpClient.execute(param, param1);
	}

	// 点击跳转
	@Override
	public void onClick(View v) {
		// Every click first undims the window, in case a popup had dimmed it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);

		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			try {
				// save runs only when validation passes; an exception thrown here is only printed.
				if (setOKClick()) {
					save();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;		
		case R.id.tv_description:
			// Opens the multiline editor. onActivityResult handles request codes 0, 14 and 21,
			// which match the numbers passed in these changeActivity calls.
			CommonUtil.changeActivity(this, EditDescriptionDetailActivity.class, "招工说明",
					"如：工作内容、工作范围、工期要求、质量及安全文明、自带工具等等…", mTvDescription.getText().toString().trim(), 21, InPutTypeEntity.STRING
							.getCode());
			break;
		case R.id.ll_phono:
			intent = new Intent(this, SelectPicPopup.class);
			startActivityForResult(intent, 4129);
			break;
		case R.id.tv_region:
			mPopTvTitle.setText("工作区域");
			// Starts the three-step province, city and district selection.
			showCategoryLocation(Province.of(), 101);
			break;
		case R.id.project_to_map_ll:
			intent = new Intent(this, MapChooseActivity.class);
			// Both this row and btn_address open the map with request code 4.
			startActivityForResult(intent, 4);
			break;

		case R.id.tv_position:
			mPopTvTitle.setText("工种");
			showCategoryLocation(Code.children(Code.Function.LABOUR_POSITION), 7);
			break;
		case R.id.tv_buildingName:
			mPopTvTitle.setText("项目名称");
			// projects is built on the main thread by the task Init posts.
			showCategoryLocation(projects, 200);
			break;
		case R.id.tv_claims:
			mPopTvTitle.setText("参建项目入驻");
			showCategoryLocationCompany(Code.children(Code.Function.PROJECT_COMPANY_CATEGORY), 99);
			break;
		case R.id.tv_labour_title:
			CommonUtil.changeActivity(this, EditSingleItemActivity.class, "招工标题", "如：急招主体模板兄弟班", mTvTitle.getText().toString().trim(), 0,
					InPutTypeEntity.STRING.getCode());
			break;
		case R.id.tv_groupType:
			mPopTvTitle.setText("类别");
			showCategoryLocation(Code.children(Code.Function.LABOUR_GROUP_TYPE), 8);
			break;
		case R.id.tv_groupPersons:
			mPopTvTitle.setText("需招人数");
			showCategoryLocation(Code.children(Code.Function.LABOUR_PERSONS), 9);
			break;
		case R.id.tv_entryTime:
             // Only the year and month seed the dialog, matching the yyyy.MM label.
             int year=fromDay.get(Calendar.YEAR);
             int month=fromDay.get(Calendar.MONTH);
			DatePickerDialog fromdpd = new CustomerDatePickerDialog(this, FromDateListener, year, month);
			fromdpd.show();
			break;
		case R.id.tv_experience:
			mPopTvTitle.setText("工龄");
			showCategoryLocation(Code.children(Code.Function.LABOUR_EXPERIENCE), 11);
			break;
		case R.id.tv_age:
			mPopTvTitle.setText("年龄限制");
			showCategoryLocation(Code.children(Code.Function.LABOUR_AGE), 12);
			break;
		case R.id.tv_salaryType:
			mPopTvTitle.setText("计价方式");
			showCategoryLocation(Code.children(Code.Function.LABOUR_SALARY_TYPE), 13);
			break;
		case R.id.tv_salaryStandard:
			CommonUtil.changeActivity(this, EditSingleItemActivity.class, "价格", "如：100", mTvSalaryStandard.getText().toString().trim(), 14,
					InPutTypeEntity.DECIMAL.getCode());
			break;
		case R.id.tv_salaryUnit:
			mPopTvTitle.setText("价格单位");
			showCategoryLocation(Code.children(Code.Function.LABOUR_SALARY_UNIT), 97);
			break;
		case R.id.tv_salaryPaid:
			mPopTvTitle.setText("工资发放");
			showCategoryLocation(Code.children(Code.Function.LABOUR_SALARY_PAID), 16);
			break;
		case R.id.tv_salaryProportion:
			mPopTvTitle.setText("支付比例");
			showCategoryLocation(Code.children(Code.Function.LABOUR_SALARY_PROPORTION), 17);
			break;
		case R.id.btn_address:	
				
			Intent intent_address = new Intent(this,
					MapChooseActivity.class);
			startActivityForResult(intent_address, 4);
			break;
		case R.id.tv_project_person_circles:
			Intent intent1=new Intent(this,PublishDynamicChooseCircleActivity.class);
			startActivityForResult(intent1, CHOOSE_CIRCLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 日期监听事件
	 */
	private DatePickerDialog.OnDateSetListener FromDateListener = new DatePickerDialog.OnDateSetListener() {
		// Updates fromDay, shows it as yyyy.MM and stores its epoch milliseconds in
		// outData.entryTime; the time of day stays whatever fromDay already held.
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,int dayOfMonth) {
			//修改日历控件的年，月，日
			//这里的year,monthOfYear,dayOfMonth的值与DatePickerDialog控件设置的最新值一致
			fromDay.set(Calendar.YEAR, myyear);
			fromDay.set(Calendar.MONTH, monthOfYear);
			fromDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			//将页面TextView的显示更新为最新时间
			mTvEntryTime.setText(DateTimeUtil.format(fromDay.getTime(), "yyyy.MM"));
			//保存起始时间
			outData.entryTime = fromDay.getTimeInMillis();			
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
	 * 校验数据
	 */
	private boolean setOKClick() {
		// An unclaimed caller building blocks saving in both modes. The field checks apply only to
		// new postings, so an edited record is saved with whatever parseData loaded plus any
		// edits. Checking stops at the first failure, and its message is toasted.
		boolean result = true;
		try {
			if (isShowClaims()) {
				throw BusinessException.build("亲，请先入驻该项目");
			}
			if (StringUtils.isBlank(id)) {
				check(outData.title, "请输入标题");
				check(outData.buildingId, "请输入项目选择");
				check(outData.position, "请选择工种");
				check(outData.groupType, "请选择类别");
				check(outData.groupPersons, "请填写需招人数");
				checkIsNull(outData.entryTime, "请选择进场时间");
				check(outData.experience, "请选择工龄");
				check(outData.age, "请选择年龄范围");
				check(outData.salaryType, "请选择计价方式");
				checkIsNull(outData.salaryStandard, "请填写价格");
				check(outData.salaryPaid, "请选择工资发放");
				check(outData.salaryProportion, "请选择支付比列");
				check(outData.descriptions, "请填写招工说明");
				check(outData.region, "请选择区域");
				check(outData.address, "请选择详细地址");
			}
		} catch (BusinessException e) {
			CommonUtil.showToast(ProjectPersonActivity.this, e.message);
			result = false;
		}

		return result;
	}

	/**
	 * Null check for non-string values such as entryTime and salaryStandard; the message gets the
	 * prefix 亲，.
	 */
	private void checkIsNull(Object o, String msg) throws BusinessException {
		if (o == null) {
			throw BusinessException.build("亲，" + msg);
		}
	}

	/**
	 * Blank strings fail here, including ones that contain only whitespace.
	 */
	private void check(String s, String msg) throws BusinessException {
		if (StringUtils.isBlank(s)) {
			throw BusinessException.build("亲，" + msg);
		}
	}

	// 保存
	private void save() {
		// Runs the service call on a worker thread with a Looper prepared, so the toasts shown
		// from that thread have one.
		CommonUtil.showProgressDialog(this);
		final ProjectPersonActivity activity = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 为线程建立消息循环队列
				Looper.prepare();
				try {
					// outData.id is set for edits by Init and again by getData and parseData,
					// which makes this choose update over insert.
					if (outData.id != null) {
						service.update(outData);
						CommonUtil.showToast(activity, "修改成功，请等待审核");
					} else {
						service.insert(outData);
						CommonUtil.showToast(activity, "发布成功，请等待审核");
					}

					Intent intent = new Intent();
					// Result code 74565 tells the caller that a posting was saved; on failure the
					// screen stays open.
					setResult(74565, intent);
					CommonUtil.dismissProgressDialog();
					finish();
				} catch (BusinessException e) {

					// 取消进度条
					CommonUtil.dismissProgressDialog();

					CommonUtil.showNetIconToast(activity, e.message);

					return;
				} finally {
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 接收编辑界面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("TAG", "resultCode---" + requestCode + " resultCode" + resultCode);
		// Title editor result; the name extra is both shown and stored.
		if ((requestCode == 0)) {
			if (data != null) {
				TextUtil.setText(mTvTitle, data.getStringExtra("name"));
				outData.title = data.getStringExtra("name");
			}
		
		} else if (requestCode == 4) {
			if (data != null) {
				// The address always changes, but the coordinates change only when both the
				// latitude and longitude strings are present; otherwise the earlier values stay.
				Address2 address = (Address2) data.getSerializableExtra("address");
				TextUtil.setText(mTvAddress, address.getAddress());

				outData.address = address.getAddress();
				if (StringUtils.isNotBlank(address.getAddress_lt()) && StringUtils.isNotBlank(address.getAddress_lg())) {
					outData.latitude = Double.parseDouble(address.getAddress_lt());
					outData.longitude = Double.parseDouble(address.getAddress_lg());
				}
			}
		}
		
		else if ((requestCode == 14)) {
			if (data != null) {
				// Shows the text as typed but stores the truncated integer from doubleToInteger,
				// so 99.5 is shown as 99.5 and saved as 99.
				TextUtil.setText(mTvSalaryStandard, data.getStringExtra("name"));
				outData.salaryStandard = doubleToInteger(data.getStringExtra("name"));
			}
		} 
		
		else if ((requestCode == 21)) {
			if (data != null) {
				TextUtil.setText(mTvDescription, data.getStringExtra("name"));
				outData.descriptions = data.getStringExtra("name");
			}

		}
		
		else if((requestCode==CHOOSE_CIRCLE)){
            if(data!=null){
            	// Circle ids are saved; the names are only shown.
            	outData.circleIds=data.getStringExtra("circleIds");
            	String circleNames=data.getStringExtra("circleNames");
            	tv_project_person_circles.setText(circleNames);
            }
		}

	}

	// 自定义返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes mPop2 if it is open, undimming the window first, without leaving the screen;
		// otherwise the screen finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPop2.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

				mPop2.dismiss();
				return false;
			} else
				finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
