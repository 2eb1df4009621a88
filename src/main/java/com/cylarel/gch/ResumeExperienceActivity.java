/*
 * Shows one work-experience record (company, start and end month, position, salary, description).
 * When opened without a send_type extra, it also lets the user edit and save that record. onCreate
 * reads the extras, then init wires the header, views and row listeners and picks a data source: a
 * serialized expEntity extra is shown directly, a non-blank send id is loaded on a worker thread
 * and posted back through handler, and otherwise an empty record is edited. Each row opens an
 * editor activity with its own request code, and onActivityResult copies the returned name extra
 * into both the label and record. Saving validates record, submits it on a worker thread and
 * returns RESULT_CODE with RECEIVE set to SUCCESS.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.ResumeExperienceEntity;
import com.cylarel.gch.service.ResumeExperienceService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.DateTimeUtil;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.CustomerDatePickerDialog;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class ResumeExperienceActivity extends Activity implements
		View.OnClickListener {
	/** 公司 */
	private static final int INPUT_COMPANY = 1;
	/** 开始时间 */
	private static final int INPUT_FROM = 4;
	/** 结束时间 */
	private static final int INPUT_TO = 5;
	/** 工作内容 */
	private static final int INPUT_ABOUT = 6;
	/** 职位名称 */
	private static final int INPUT_POSITION = 20;
	/** 薪资 */
	private static final int INPUT_SALARY = 30;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTvTitle;

	/** 公司名称 */
	private TextView mTvCompany;
	/** 入职时间 */
	private TextView mTvFrom;
	/** 离职时间 */
	private TextView mTvTo;
	/** 职位名称 */
	private TextView mTvPosition;
	/** 薪资 */
	private TextView mTvSalary;
	/** 工作内容 */
	private TextView mTvAbout;

	/**
	 * Calendars behind the two date pickers; they start at the current time and fillData moves
	 * them to the record's dates, so a picker opens at the saved month when there is one.
	 */
	private Calendar toDay;
	private Calendar fromDay;
	private int year;
	private int month;
	private int day;

	private boolean isChange = false;
	/**
	 * The record being edited; every editor result and date listener writes into it, and save
	 * submits it as it stands.
	 */
	private ResumeExperienceEntity record;
	// service
	protected ResumeExperienceService service;

	/**
	 * Record id from the send extra; a blank value means a new record with nothing to load.
	 */
	private String receiveStr;

	/**
	 * Any non-null send_type makes the screen read-only: no save button, no row listeners and no
	 * row drawables.
	 */
	private String receiveType;
	/**
	 * Ready-made record from the expEntity extra; when present it takes precedence over receiveStr
	 * and no request is made.
	 */
	private ResumeExperienceEntity entity;
	/** 结果返回标记 */
	public static final int RESULT_CODE = 33;
	/** 成功 */
	public static final String SUCCESS = "T";
	/** 失败 */
	public static final String FAIL = "F";
	/** 存取常数 */
	public static final String SEND = "send";
	public static final String RECEIVE = "receive";
	public static final String SEND_TYPE = "send_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_experience);
		Intent intent = getIntent();
		receiveStr = intent.getStringExtra(SEND);
		receiveType = intent.getStringExtra(SEND_TYPE);
		entity = (ResumeExperienceEntity) intent
				.getSerializableExtra("expEntity");
		// init must run after the extras are read, because setHeader, controllerBind and init
		// itself branch on receiveType.
		init();
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	/**
	 * 初始测定
	 */
	private void init() {
		setHeader();
		controllerBind();
		if (receiveType == null) {
			addListener();
		}
		initData();
	}

	/**
	 * 标题
	 */
	void setHeader() {
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);

		mBtnRight = (Button) findViewById(R.id.btn_title_right);
		if (receiveType == null) {
			mBtnRight.setBackgroundResource(R.drawable.save);
			mBtnRight.setOnClickListener(this);
		} else {
			mBtnRight.setVisibility(View.GONE);
		}

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("工作经历");
	}

	/**
	 * 控件绑定
	 */
	void controllerBind() {
		mTvCompany = (TextView) findViewById(R.id.tv_company);
		mTvFrom = (TextView) findViewById(R.id.tv_from_day);
		mTvTo = (TextView) findViewById(R.id.tv_to_day);
		mTvPosition = (TextView) findViewById(R.id.tv_position);
		mTvSalary = (TextView) findViewById(R.id.tv_salary);
		mTvAbout = (TextView) findViewById(R.id.tv_about);
		// In read-only mode the drawables the layout puts on each row are cleared, since those
		// rows get no click listeners.
		if (receiveType != null) {
			mTvCompany.setCompoundDrawables(null, null, null, null);
			mTvFrom.setCompoundDrawables(null, null, null, null);
			mTvTo.setCompoundDrawables(null, null, null, null);
			mTvPosition.setCompoundDrawables(null, null, null, null);
			mTvSalary.setCompoundDrawables(null, null, null, null);
			mTvAbout.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * 监听器
	 */
	void addListener() {
		findViewById(R.id.col_company).setOnClickListener(this);
		findViewById(R.id.col_position).setOnClickListener(this);
		findViewById(R.id.col_salary).setOnClickListener(this);
		findViewById(R.id.col_about).setOnClickListener(this);
		findViewById(R.id.col_from_day).setOnClickListener(this);
		findViewById(R.id.col_to_day).setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	void initData() {
		service = new ResumeExperienceService();
		record = new ResumeExperienceEntity();
		// The Calendars are created before fillData or getData can run, because both date setters
		// write into them.
		toDay = Calendar.getInstance();
		fromDay = Calendar.getInstance();
		if (entity == null) {
			if (StringUtils.isNotBlank(receiveStr)) {
				getData();
			}
		} else {
			record = entity;
			fillData();
		}
	}

	/**
	 * 取得数据
	 */
	void getData() {
		final Activity activity = this;
		CommonUtil.showProgressDialog(activity);
		// service.getInfo runs off the main thread; the result replaces record and fillData is
		// posted through handler so the labels update on the main thread. A null result keeps the
		// empty record, and a BusinessException only shows its message.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					ResumeExperienceEntity entity = service
							.getInfo(receiveStr);
					CommonUtil.dismissProgressDialog();
					if (entity != null) {
						record = entity;
						handler.post(mUpdateResults);
					}
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(activity, e.message);
				}

			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 填入数据
	 */
	void fillData() {
		// Dates are optional: a null from or to leaves that label unset and its Calendar at the
		// current time.
		mTvCompany.setText(record.getCompany());
		if (record.getFrom() != null) {
			mTvFrom.setText(record.getFromFormat());
			fromDay.setTimeInMillis(record.getFrom());
		}
		if (record.getTo() != null) {
			mTvTo.setText(record.getToFormat());
			toDay.setTimeInMillis(record.getTo());
		}
		mTvPosition.setText(record.getPosition());
		// Salary is stored as a bare number string and the 元/月 unit is added only for display, so
		// a stored 5000 shows as 5000元/月.
		mTvSalary.setText(record.getSalary() + "元/月");
		mTvAbout.setText(record.getAbout());
	}

	/**
	 * 内容初期设定
	 */
	final Handler handler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			fillData();
		}
	};

	@Override
	public void onClick(View v) {
		DatePickerDialog fromdpd, todpd;
		// Resets the window alpha to fully opaque before any click is handled.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);

		switch (v.getId()) {
		case R.id.btn_title_left:// 返回
			finish();
			break;

		case R.id.btn_title_right:// 保存
			save();
			break;
		case R.id.col_from_day:
			// The picker opens at the month held in fromDay; only year and month are passed to
			// CustomerDatePickerDialog.
			year = fromDay.get(Calendar.YEAR);
			month = fromDay.get(Calendar.MONTH);
			day = fromDay.get(Calendar.DAY_OF_MONTH);
			fromdpd = new CustomerDatePickerDialog(ResumeExperienceActivity.this,
					FromDateListener, year, month);
			fromdpd.show();
			break;
		case R.id.col_to_day:
			year = toDay.get(Calendar.YEAR);
			month = toDay.get(Calendar.MONTH);
			day = toDay.get(Calendar.DAY_OF_MONTH);
			todpd = new CustomerDatePickerDialog(ResumeExperienceActivity.this,
					ToDateListener, year, month);
			todpd.show();
			break;
		case R.id.col_position:// 岗位
			CommonUtil.changeActivity(
					ResumeExperienceActivity.this,
					EditSingleItemActivity.class,
					"职位名称",
					"请输入你所担任的职位",
					mTvPosition.getText().toString().trim(),
					INPUT_POSITION,
					InPutTypeEntity.STRING.getCode());
			break;
		case R.id.col_salary:// 工资
			// The salary is prefilled from record rather than from the label, so the editor gets
			// the bare number without the unit suffix; null becomes an empty string.
			String tempSalary = record.getSalary() == null ? ""
					: record.getSalary();
			CommonUtil.changeActivity(
					ResumeExperienceActivity.this,
					EditSingleItemActivity.class,
					"工　　资",
					"请输入当时你的工资,单位:元/月",
					tempSalary,
					INPUT_SALARY,
					InPutTypeEntity.INTEGER.getCode());
			break;
		case R.id.col_company:// 公司名称
			CommonUtil.changeActivity(
					ResumeExperienceActivity.this,
					EditSingleItemActivity.class,
					"公　　司",
					"请输入你曾就职的公司",
					mTvCompany.getText().toString().trim(),
					INPUT_COMPANY,
					InPutTypeEntity.STRING.getCode());
			break;
		case R.id.col_about:// 工作内容
			CommonUtil.changeActivity(
					ResumeExperienceActivity.this,
					EditDescriptionDetailActivity.class,
					"工作内容",
					"请输入你工作的内容",
					mTvAbout.getText().toString().trim(),
					INPUT_ABOUT,
					InPutTypeEntity.MULTILINE.getCode());
			break;
		default:
			break;
		}
	}

	/**
	 * 监听返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return that carries an Intent is applied, while a null
		// Intent leaves the field unchanged; every editor sends its text back in the name extra.
		switch (requestCode) {
		case INPUT_COMPANY:// 公司名称
			if (data != null) {
				TextUtil.setText(mTvCompany, data.getStringExtra("name"));
				record.setCompany(data.getStringExtra("name"));
			}
			break;
		case INPUT_POSITION:// 职位名称
			if (data != null) {
				TextUtil.setText(mTvPosition, data.getStringExtra("name"));
				record.setPosition(data.getStringExtra("name"));
			}
			break;
		case INPUT_SALARY:// 薪水
			if (data != null) {
				// The label gets the unit suffix, while record keeps only the number the editor
				// returned.
				TextUtil.setText(mTvSalary, data.getStringExtra("name")
						+ "元/月");
				record.setSalary(data.getStringExtra("name"));
			}
			break;
		case INPUT_ABOUT:// 工作内容
			if (data != null) {
				TextUtil.setText(mTvAbout, data.getStringExtra("name"));
				record.setAbout(data.getStringExtra("name"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存
	 */
	private void save() {
		try {
			// Validation runs on the main thread before the worker starts, so its toasts need no
			// Looper.
			if (valiData()) {
				CommonUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Looper.prepare gives this worker thread a message queue, which the
						// toasts shown from it need. Looper.loop in the finally block runs what is
						// queued on it, then returns, so the thread ends after the request.
						Looper.prepare();
						try {
							// If submitInfo throws, the screen stays open with record intact so
							// the user can save again.
							service.submitInfo(record);
							CommonUtil.dismissProgressDialog();
							// 返回上一个页面
							Intent intent = new Intent();
							// ResumeExperienceMainActivity checks for RESULT_CODE before reloading its list.
							intent.putExtra(RECEIVE, SUCCESS);
							setResult(RESULT_CODE, intent);
							finish();
						} catch (BusinessException e) {
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(
									ResumeExperienceActivity.this, e.getMessage());
						} finally {
							// Dismissal is repeated in finally so the dialog also closes when an
							// exception other than BusinessException escapes the try.
							CommonUtil.dismissProgressDialog();
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the fields in a fixed order and reports only the first one missing; with company and
	 * position set but salary null, it toasts the salary message and stops. Only null counts as
	 * missing, and the end date is not checked.
	 */
	private boolean valiData() {
		boolean result = false;
		if (record.getCompany() == null) {
			CommonUtil.showToast(this, "输入错误,公司没有填写");
		} else if (record.getPosition() == null) {
			CommonUtil.showToast(this, "输入错误,职位名称没有填写");
		} else if (record.getSalary() == null) {
			CommonUtil.showToast(this, "输入错误,工资没有填写");
		} else if (record.getAbout() == null) {
			CommonUtil.showToast(this, "输入错误,工作内容没有填写");
		} else if (record.getFrom() == null) {
			CommonUtil.showToast(this, "输入错误,入职时间没有填写");
		} else {
			result = true;
		}
		return result;
	}

	/** 入职时间 */
	private DatePickerDialog.OnDateSetListener FromDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			fromDay.set(Calendar.YEAR, myyear);
			fromDay.set(Calendar.MONTH, monthOfYear);
			fromDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mTvFrom.setText(DateTimeUtil.format(fromDay.getTime(), "yyyy.MM"));
			record.setFrom(fromDay.getTimeInMillis());
		}
	};

	/** 离职时间 */
	private DatePickerDialog.OnDateSetListener ToDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			toDay.set(Calendar.YEAR, myyear);
			toDay.set(Calendar.MONTH, monthOfYear);
			toDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mTvTo.setText(DateTimeUtil.format(toDay.getTime(), "yyyy.MM"));
			record.setTo(toDay.getTimeInMillis());
		}
	};
}
