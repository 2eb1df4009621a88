/*
 * Edits a résumé's basic skills: one drawing choice, one standard choice, and multi-select grids
 * of instruments and software, each filled from a Code list. On creation, init builds the views
 * and then getData loads the saved entity on a worker thread and hands it to the UI thread through
 * handler and mUpdateResults, where fillData shows it. User choices go into record, not inData,
 * and the title-bar save button submits record on another worker thread, then returns
 * RETURN_RESULT with the caller's "id" extra and finishes.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cylarel.gch.adapter.certificate.TagAdapter;
import com.cylarel.gch.entity.ResumeSkillEntity;
import com.cylarel.gch.popwindow.SelectPopWindow;
import com.cylarel.gch.service.ResumeSkillService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 基本技能
 * ResumeSkillActivity
 */
public class ResumeSkillActivity extends Activity implements View.OnClickListener {

    private Button mBtnLeft, mBtnRight;//标题
    private TextView mTvTitle, mTvDrawing, mTvStandard;
    private GridView mGvInstrument, mGvSoftWare;
    private TagAdapter mTaInstrument, mTaSoftWare;
    private static final int INPUT_DRAWING = 1;
    private static final int INPUT_STANDARD = 2;
    /**
     * Result code given to setResult after a successful save.
     */
    private static final int RETURN_RESULT = 0x11;
    private SelectPopWindow mPop;
    /**
     * Holds only what the user changes here: it starts empty and is the entity sent by save, so
     * fields the user never touches are submitted unset.
     */
    private ResumeSkillEntity record;
    protected ResumeSkillService service;
    /**
     * Loaded by getData and read only by fillData for display.
     */
    private ResumeSkillEntity inData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_skill);
        init();
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    /**
     * Order matters: adapters and views must exist before getData, because fillData writes into
     * the text views and the two adapters.
     */
    private void init() {
        initData();
        setHeader();
        controllerBind();
        initGridView();
        addListener();
        getData();
    }

    void initData() {
        service = new ResumeSkillService();
        record = new ResumeSkillEntity();
        inData = new ResumeSkillEntity();
    }

    void setHeader() {
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnRight = (Button) findViewById(R.id.btn_title_right);
        mBtnRight.setBackgroundResource(R.drawable.save);
        mBtnRight.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("基本技能");
    }

    void controllerBind() {
        mTvDrawing = (TextView) findViewById(R.id.tv_drawing);
        mTvStandard = (TextView) findViewById(R.id.tv_standard);
        mGvInstrument = (GridView) findViewById(R.id.col_instruments);
        mGvSoftWare = (GridView) findViewById(R.id.col_softWares);
        mGvSoftWare.setSelector(new ColorDrawable(Color.TRANSPARENT));//使背景色为透明，去除选中背景色
        mGvInstrument.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // One popup serves both pickers; the type passed to showCategoryLocation in onClick comes
        // back here and decides which label and which record field receive the chosen item.
        mPop = new SelectPopWindow(this, getWindow().getDecorView(), new SelectPopWindow.OnBack() {

            @Override
            public void onDataCallBack(Object product, int position, int type) {
                CodeItem children = (CodeItem) product;
                // The label shows the name and the record stores the code.
                if (type == INPUT_DRAWING) {
                    mPop.dismiss();
                    mTvDrawing.setText(children.realmGet$name());
                    record.setDrawing(children.realmGet$code());
                }
                if (type == INPUT_STANDARD) {
                    mPop.dismiss();
                    mTvStandard.setText(children.realmGet$name());
                    record.setStandard(children.realmGet$code());
                }
            }
        });
    }

    void initGridView() {
        // Each grid is backed by the children of its own code function, so its positions line up
        // with that list.
        mTaInstrument = new TagAdapter(this, Code.children(Code.Function.RESUME_INSTRUMENT));
        mGvInstrument.setAdapter(mTaInstrument);
        mTaSoftWare = new TagAdapter(this, Code.children(Code.Function.RESUME_SOFTWARE));
        mGvSoftWare.setAdapter(mTaSoftWare);
    }

    void addListener() {
        findViewById(R.id.col_drawing).setOnClickListener(this);
        findViewById(R.id.col_standard).setOnClickListener(this);
        mGvInstrument.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After the adapter updates its selection, the whole current selection is read
                // back and converted with CodeItem.getByCode, replacing the record's list rather
                // than appending one item.
                mTaInstrument.change(position);
                record.setInstrumentz(CodeItem.getByCode(mTaInstrument.getSelect()));
            }
        });
        mGvSoftWare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTaSoftWare.change(position);
                record.setSofewarez(CodeItem.getByCode(mTaSoftWare.getSelect()));
            }

        });
    }

    /**
     * UI线程的Handler
     */
    final Handler handler = new Handler();
    /**
     * 在UI线程中填充获取到的数据
     */
    final Runnable mUpdateResults = new Runnable() {
        // Runs on the thread that built the activity, because the no-argument Handler is bound to
        // the Looper of the thread where the field is initialized.
        public void run() {
            fillData();
        }
    };

    /**
     * Network work stays off the UI thread; only the fill step is posted back.
     */
    private void getData() {
        CommonUtil.showProgressDialog(this);
        final Activity activity = this;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    ResumeSkillEntity temp = service.getInfo();
                    CommonUtil.dismissProgressDialog();
                    // A null result leaves the views as initialized, with the progress dialog
                    // already dismissed.
                    if (temp != null) {
                        //获取数据
                        inData = temp;
                        // inData is assigned before posting, so fillData reads the new entity.
                        handler.post(mUpdateResults);
                    }
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(activity, e.message);
                }

            }
        };

        // The thread is not tracked, so it can still finish and post after the activity has been
        // closed.
        new Thread(runnable).start();
    }

    /**
     * 填充获取出来的数据
     */
    private void fillData() {
        // Blank or empty values keep whatever the label already shows, so a missing field does not
        // clear the view.
        if (StringUtils.isNotBlank(inData.getDrawingFormat())) {
            mTvDrawing.setText(inData.getDrawingFormat());
        }
        if (StringUtils.isNotBlank(inData.getStandardFormat())) {
            mTvStandard.setText(inData.getStandardFormat());
        }
        // Only a non-null, non-empty list replaces the grid's selection.
        if (inData.getInstruments() != null && inData.getInstruments().size() > 0) {
            mTaInstrument.changeSelectArray(inData.getInstruments());
        }
        if (inData.getSofewares() != null && inData.getSofewares().size() > 0) {
            mTaSoftWare.changeSelectArray(inData.getSofewares());
        }
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        // Every click sets the window back to full opacity before handling the view.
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
            case R.id.col_drawing:
                // The third argument is the popup title; INPUT_DRAWING tags the result so
                // onDataCallBack writes the drawing field.
                mPop.showCategoryLocation(Code.children(Code.Function.RESUME_DRAWING), INPUT_DRAWING, "图　　纸");
                break;
            case R.id.col_standard:
                mPop.showCategoryLocation(Code.children(Code.Function.RESUME_STANDARD), INPUT_STANDARD, "标准/规范");
                break;
        }
    }

    /**
     * Submits record as it stands; the result and finish happen only when submitInfo throws no
     * BusinessException.
     */
    private void save() {
        try {
            CommonUtil.showProgressDialog(this);
            new Thread(new Runnable() {
                public void run() {
                    // Gives the worker thread a Looper so the toast and dialog helpers called on
                    // it have a message queue to use.
                    Looper.prepare();
                    try {
                        service.submitInfo(record);
                        CommonUtil.dismissProgressDialog();
                        CommonUtil.showToast(ResumeSkillActivity.this, "更新成功");
                        Intent intent = new Intent();
                        // Passes back the "id" extra the activity was started with, or null if
                        // none was given.
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        setResult(RETURN_RESULT, intent);
                        finish();
                    } catch (BusinessException e) {
                        CommonUtil.dismissProgressDialog();
                        CommonUtil.showToast(ResumeSkillActivity.this, e.getMessage());
                    } finally {
                        CommonUtil.dismissProgressDialog();
                        // quitSafely marks the queue to stop after messages already queued, so the
                        // following loop() delivers what the toast calls posted and then returns,
                        // letting the thread end.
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
