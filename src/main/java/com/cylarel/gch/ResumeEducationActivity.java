/*
 * Edits one education entry of a resume: school, major, degree and start and end months. On
 * creation it binds the views and builds empty entities. It then loads the stored entry on a
 * worker thread and posts fillData back through handler to show it. Each edit goes into record.
 * School and major come back through onActivityResult from a single-item editor, the degree comes
 * from the SelectPopWindow callback, and the months come from two date listeners that share the
 * fromDay and toDay calendars. Saving submits record on a worker thread and, on success, returns
 * result code 17 with the caller's id and closes.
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
import com.cylarel.gch.entity.ResumeEducationEntity;
import com.cylarel.gch.popwindow.SelectPopWindow;
import com.cylarel.gch.service.ResumeEducationService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.DateTimeUtil;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.CustomerDatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ResumeEducationActivity extends Activity implements View.OnClickListener {

    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTvTitle;

    private TextView mTvSchool, mTvMajor, mTvEdu, mTvFromDay, mTvToDay;
    /**
     * Filled from the matching calendar just before a picker opens; only year and month are handed
     * to the dialog.
     */
    private int day, month, year;
    /**
     * Calendars behind the two pickers; they start at the current time and fillData moves them to
     * the stored dates, so a picker opens on the stored month when one exists.
     */
    private Calendar fromDay;
    private Calendar toDay;
    // 我的简历字段对象
    private ResumeEducationEntity record;// (提交对象)
    /**
     * inData only drives what is displayed; record starts empty and receives just the fields
     * edited in this session, and record is what save submits.
     */
    private ResumeEducationEntity inData;// (填充对象)



    /**
     * Request codes for the editor screens and the popup type for degree, used by onActivityResult
     * and the popup callback to route results. RETURN_RESULT is the result code handed back after
     * a successful save.
     */
    private static final int INPUT_SCHOOL = 1;
    private static final int INPUT_MAJOR = 100;
    private static final int RETURN_RESULT = 17;
    private static final int INPUT_EDU = 3;


    protected SharedPreferencesUtils mPrefUtils = null;

    protected ResumeEducationService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_education);
        // Must exist before init(), whose last step getData() calls service.getInfo() on a worker
        // thread.
        service = new ResumeEducationService();
        init();

        ComponentsManager.getComponentManager().pushComponent(this);

    }

    public SelectPopWindow mPop = null;

    @Override
    public void onClick(View v) {
        // Any click first resets the window alpha to fully opaque, then dispatches on the view id.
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
            case R.id.col_school:
                // Opens the single-item editor with the current trimmed text; the edited value
                // comes back to onActivityResult under INPUT_SCHOOL in the "name" extra.
                CommonUtil.changeActivity(ResumeEducationActivity.this, EditSingleItemActivity.class, "学　　校",
                        "请输入您曾就读的学校", mTvSchool.getText().toString().trim(), INPUT_SCHOOL, InPutTypeEntity.STRING.getCode());
                break;
            case R.id.col_major:
                CommonUtil.changeActivity(ResumeEducationActivity.this, EditSingleItemActivity.class, "专　　业",
                        "请输入您曾就读的专业", mTvMajor.getText().toString().trim(), INPUT_MAJOR, InPutTypeEntity.STRING.getCode());
                break;
            case R.id.col_edu:
                // Lists the education codes; the chosen CodeItem arrives in the popup callback
                // with type INPUT_EDU.
                mPop.showCategoryLocation(Code.children(Code.Function.RESUME_EDUCATION), INPUT_EDU, "学　　历");
                break;
            case R.id.col_from_day:
                // Seeds the dialog from fromDay so it reopens on the last picked or loaded month;
                // day is read but not passed to the dialog.
                year = fromDay.get(Calendar.YEAR);
                month = fromDay.get(Calendar.MONTH);
                day = fromDay.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog fromdpd = new CustomerDatePickerDialog(this, FromDateListener, year, month);
                fromdpd.show();
                break;
            case R.id.col_to_day:
                year = toDay.get(Calendar.YEAR);
                month = toDay.get(Calendar.MONTH);
                day = toDay.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog todpd = new CustomerDatePickerDialog(this, ToDateListener, year, month);
                todpd.show();
                break;
            default:
                break;
        }
    }

    /**
     * Submits record as built so far. A BusinessException from submitInfo is shown as a toast and
     * the screen stays open; only success sets RETURN_RESULT and finishes. The outer catch covers
     * only starting the thread, not the submit.
     */
    private void save() {
        try {
            CommonUtil.showProgressDialog(this);

            new Thread(new Runnable() {
                public void run() {
                    // Prepares a Looper on the worker so toasts can be posted from it; after
                    // quitSafely, loop() handles the messages already queued and then returns,
                    // letting the thread end.
                    Looper.prepare();
                    try {
                        service.submitInfo(record);
                        CommonUtil.dismissProgressDialog();
                        CommonUtil.showToast(ResumeEducationActivity.this, "更新成功");
                        Intent intent = new Intent();
                        // Echoes back the caller's "id" extra unchanged.
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        setResult(RETURN_RESULT, intent);
                        ResumeEducationActivity.this.finish();
                    } catch (BusinessException e) {
                        CommonUtil.dismissProgressDialog();
                        CommonUtil.showToast(ResumeEducationActivity.this, e.getMessage());
                    } finally {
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

    private void init() {
        setHeader();
        controllerBind();
        initData();
        addListener();
        getData();
    }

    /**
     * Loads the stored entry off the main thread. A null result leaves the empty defaults and the
     * labels untouched; a non-null one replaces inData and is shown through handler, because views
     * are changed only on the main thread.
     */
    private void getData() {
        CommonUtil.showProgressDialog(ResumeEducationActivity.this);
        final Activity activity = this;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // 获取简历基本信息
                    ResumeEducationEntity entity = service.getInfo();
                    CommonUtil.dismissProgressDialog();
                    if (entity != null) {
                        inData = entity;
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
     * 数据填充
     */
    private void fillData() {
        // Each field is set only when present, so blank or null stored values keep the layout's
        // default text. Degree is checked on getDegree but shown through getDegreeFormat.
        if (StringUtils.isNotBlank(inData.getCollege())) {
            mTvSchool.setText(inData.getCollege());
        }
        if (StringUtils.isNotBlank(inData.getSpecialty())) {
            mTvMajor.setText(inData.getSpecialty());
        }
        if (StringUtils.isNotBlank(inData.getDegree())) {
            mTvEdu.setText(inData.getDegreeFormat());
        }
        if (inData.getFrom() != null) {
            // Dates are epoch millis; besides the label, the calendar is moved so the next picker
            // opens on the stored month.
            mTvFromDay.setText(DateTimeUtil.format(inData.getFrom(), "yyyy年MM月"));
            fromDay.setTimeInMillis(inData.getFrom());
        }
        if (inData.getTo() != null) {
            mTvToDay.setText(DateTimeUtil.format(inData.getTo(), "yyyy年MM月"));
            toDay.setTimeInMillis(inData.getTo());
        }
    }

    /**
     * One listener per picker; each writes its own calendar, label and record field.
     */
    private DateListener FromDateListener = new DateListener();

    private class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so 0 means January and prints as 01
            // under the MM pattern. Fields not set here, such as the time of day, keep their
            // earlier values.
            fromDay.set(Calendar.YEAR, myyear);
            fromDay.set(Calendar.MONTH, monthOfYear);
            fromDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mTvFromDay.setText(DateTimeUtil.format(fromDay.getTime(), "yyyy年MM月"));
            // Stored as the epoch millis of the adjusted calendar.
            record.setFrom(fromDay.getTimeInMillis());

        }
    }

    private DateListener1 ToDateListener = new DateListener1();

    private class DateListener1 implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            toDay.set(Calendar.YEAR, myyear);
            toDay.set(Calendar.MONTH, monthOfYear);
            toDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mTvToDay.setText(DateTimeUtil.format(toDay.getTime(), "yyyy年MM月"));
            // Mirrors the start-date listener for the end date.
            record.setTo(toDay.getTimeInMillis());

        }
    }

    /**
     * 初始化数据方法
     */
    void initData() {
        // Both calendars start at now; fillData overwrites them when stored dates exist.
        fromDay = Calendar.getInstance(Locale.CHINA);
        toDay = Calendar.getInstance(Locale.CHINA);
        record = new ResumeEducationEntity();
        inData = new ResumeEducationEntity();
    }

    /**
     * 设置事件监听
     */
    void addListener() {
        findViewById(R.id.col_school).setOnClickListener(this);
        findViewById(R.id.col_major).setOnClickListener(this);
        findViewById(R.id.col_edu).setOnClickListener(this);
        findViewById(R.id.col_from_day).setOnClickListener(this);
        findViewById(R.id.col_to_day).setOnClickListener(this);
    }

    /**
     * 绑定控件
     */
    void controllerBind() {
        mTvSchool = (TextView) findViewById(R.id.tv_school);
        mTvMajor = (TextView) findViewById(R.id.tv_major);
        mTvEdu = (TextView) findViewById(R.id.tv_edu);
        mTvFromDay = (TextView) findViewById(R.id.tv_from_day);
        mTvToDay = (TextView) findViewById(R.id.tv_to_day);

        // The popup returns a CodeItem; only type INPUT_EDU is handled, storing the code in record
        // and the display name in the label.
        mPop = new SelectPopWindow(this, getWindow().getDecorView(), new SelectPopWindow.OnBack() {
            @Override
            public void onDataCallBack(Object product, int position, int type) {

                CodeItem children = (CodeItem) product;

                if (type == INPUT_EDU) {
                    mPop.dismiss();
                    mTvEdu.setText(children.realmGet$name());
                    record.setDegree(children.realmGet$code());
                }


            }
        });
    }

    /**
     * 设置头布局
     */
    void setHeader() {
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnRight = (Button) findViewById(R.id.btn_title_right);
        mBtnRight.setBackgroundResource(R.drawable.save);
        mBtnRight.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("最高学历");
    }

    /**
     * Created during construction on the main thread, so runnables posted from getData's worker
     * run on the main thread.
     */
    final Handler handler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            fillData();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edited text returns in the "name" extra; a null Intent leaves both the label and record
        // untouched. The result code is not checked.
        if (requestCode == INPUT_SCHOOL) {
            // 获取信息
            if (data != null) {
                TextUtil.setText(mTvSchool, data.getStringExtra("name"));
                record.setCollege(data.getStringExtra("name"));
            }
        } else if (requestCode == INPUT_MAJOR) {
            if (data != null) {
                TextUtil.setText(mTvMajor, data.getStringExtra("name"));
                record.setSpecialty(data.getStringExtra("name"));
            }
        }
    }

}
