/*
 * Edits job-seeking preferences: expected city, position and salary. At start-up it loads the
 * stored preferences on a worker thread and posts fillData to the main thread through handler.
 * Every choice is made in one SelectPopWindow whose callback dispatches on a type code. A pick
 * from Province.of() with type 100 reopens the popup with that province's cities as INPUT_CITY,
 * while position and salary go straight into record. City and province stay in the temp fields and
 * are copied into record only when save runs. Save submits on a worker thread and, on success,
 * returns code 17 with the caller's id.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylarel.gch.entity.ResumeExpectEntity;
import com.cylarel.gch.popwindow.SelectPopWindow;
import com.cylarel.gch.service.ResumeExpectService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;

import org.apache.commons.lang3.StringUtils;

public class ResumeExpectActivity extends Activity implements View.OnClickListener {
    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTvTitle;
    private TextView mTvCity;
    /**
     * Posted from getData's worker so fillData changes views on the main thread; handler is
     * created during construction on the main thread.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            fillData();
        }
    };
    final Handler handler = new Handler();

    private TextView mTvPosition, mTvSalary;
    /**
     * Collects only this session's choices and is what save submits; inData holds the loaded
     * values for display only.
     */
    private ResumeExpectEntity record;
    private ResumeExpectEntity inData;
    /**
     * Popup type codes routed by the callback; 100, used inline, marks the province step of the
     * city choice. RETURN_RESULT is the result code for a successful save.
     */
    private static final int INPUT_CITY = 1;
    private static final int INPUT_POSITION = 2;

    private static final int INPUT_SALARY = 3;


    private static final int RETURN_RESULT = 17;
    private SelectPopWindow mPop;

    private ResumeExpectService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_expect);
        init();
        ComponentsManager.getComponentManager().pushComponent(this);

    }

    /**
     * 初始化方法
     */
    private void init() {
        // initData runs first, so service exists before getData and record exists before any popup
        // choice.
        initData();
        setHeader();
        controllerBind();
        addListener();
        getData();
    }

    /***
     * 初始化数据bean
     */
    void initData() {
        service = new ResumeExpectService();
        record = new ResumeExpectEntity();
        inData = new ResumeExpectEntity();
    }

    /***
     * 设置头部信息
     */
    void setHeader() {
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnRight = (Button) findViewById(R.id.btn_title_right);
        mBtnRight.setBackgroundResource(R.drawable.save);
        mBtnRight.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("求职意向");
    }

    /**
     * 绑定控件
     */
    void controllerBind() {
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mTvPosition = (TextView) findViewById(R.id.tv_position);
        mTvSalary = (TextView) findViewById(R.id.tv_salary);
        mPop = new SelectPopWindow(this, getWindow().getDecorView(), new SelectPopWindow.OnBack() {
            @Override
            public void onDataCallBack(Object product, int position, int type) {

                // Every list shown here yields CodeItem values, including the province and city
                // lists.
                CodeItem children = (CodeItem) product;

                if (type == INPUT_CITY) {
                    mPop.dismiss();
                    // The province code is committed only together with a city, so tempprovence
                    // and tempregion always change as a pair.
                    tempprovence = pendingprovence;
                    tempregion = children.realmGet$code();
                    tempregionformat = children.realmGet$name();
                    // A province named A and a city named B show as "A-B".
                    mTvCity.setText(tempprovenceformat + "-" + tempregionformat);

                }

                // 选择省份后继续选择城市
                if (type == 100) {
                    mPop.dismiss();
                    pendingprovence = children.realmGet$code();
                    tempprovenceformat = children.realmGet$name();
                    // Reopens the popup with that province's cities. The province code is only
                    // applied once a city is picked.
                    mPop.showCategoryLocation(City.of(children.realmGet$code()), INPUT_CITY, "期望城市");
                }
                if (type == INPUT_POSITION) {
                    mPop.dismiss();
                    mTvPosition.setText(children.realmGet$name());
                    record.setPosition(children.realmGet$code());
                }
                if (type == INPUT_SALARY) {
                    mPop.dismiss();
                    mTvSalary.setText(children.realmGet$name());
                    record.setSalary(children.realmGet$code());
                }

            }
        });
    }

    /**
     * 设置布局监听
     */
    void addListener() {
        findViewById(R.id.col_city).setOnClickListener(this);
        findViewById(R.id.col_position).setOnClickListener(this);
        findViewById(R.id.col_salary).setOnClickListener(this);
    }

    /**
     * Same loading pattern as the education screen: the worker fetches, a null result changes
     * nothing, and a non-null result is shown through handler.
     */
    private void getData() {
        CommonUtil.showProgressDialog(ResumeExpectActivity.this);
        final Activity activity = this;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // 获取简历基本信息
                    ResumeExpectEntity entity = service.getInfo();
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
        // Uses the Format getters for display; the city label is set only when both province and
        // city names are non-blank, in the same "province-city" form the popup writes.
        if (StringUtils.isNotBlank(inData.getPositionFormat())) {
            mTvPosition.setText(inData.getPositionFormat());
        }
        if (StringUtils.isNotBlank(inData.getCityFormat()) && StringUtils.isNotBlank(inData.getProvinceFormat())) {
            mTvCity.setText(inData.getProvinceFormat() + "-" + inData.getCityFormat());
        }
        if (StringUtils.isNotBlank(inData.getSalaryFormat())) {
            mTvSalary.setText(inData.getSalaryFormat());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_title_right:
                save();
                break;
            case R.id.col_city:
                // Starts the two-step city choice; the callback handles type 100 and reopens the
                // popup with that province's cities.
                mPop.showCategoryLocation(Province.of(), 100, "期望城市");
                break;
            case R.id.col_position:
                mPop.showCategoryLocation(Code.children(Code.Function.JOB_POSITION),INPUT_POSITION,"期望职位");
                break;
            case R.id.col_salary:
                mPop.showCategoryLocation(Code.children(Code.Function.JOB_SALARY),INPUT_SALARY,"期望薪资");
                break;
            default:
                break;
        }
    }


    /**
     * Copies the committed city and province into record; both are null if no city was picked in
     * this session. On BusinessException the message is toasted and the screen stays open; only
     * success returns RETURN_RESULT with the caller's "id" and finishes.
     */
    private void save() {
        try {
            CommonUtil.showProgressDialog(this);

            record.setCity(tempregion);
            record.setProvince(tempprovence);
            new Thread(new Runnable() {
                public void run() {
                    // The worker shows toasts itself, so it prepares a Looper. loop() in finally
                    // runs the messages already queued after either outcome, then returns.
                    Looper.prepare();
                    try {
                        service.submitInfo(record);
                        CommonUtil.dismissProgressDialog();
                        CommonUtil.showToast(ResumeExpectActivity.this, "更新成功");
                        Intent intent = new Intent();
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        setResult(RETURN_RESULT, intent);
                        ResumeExpectActivity.this.finish();
                    } catch (BusinessException e) {
                        CommonUtil.dismissProgressDialog();
                        CommonUtil.showToast(ResumeExpectActivity.this, e.getMessage());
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

    /**
     * Committed city choice: the codes go to record in save and the names feed the label.
     * tempprovenceformat is set at the province step, before a city is chosen.
     */
    String tempprovence, tempprovenceformat, tempregion, tempregionformat;

    /**
     * Province code picked in the first popup step, held until a city is picked.
     */
    private String pendingprovence;

}
