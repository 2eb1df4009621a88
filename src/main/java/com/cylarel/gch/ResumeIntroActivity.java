/*
 * Edits the user's free-text personal introduction. It reuses the description-detail layout, hides
 * that layout's submit button and uses the title-bar save button instead. On start it loads the
 * current text on a worker thread and posts it into the EditText through handler. Saving copies
 * the text into record, requires it to be non-blank and at most 500 characters, submits it on a
 * worker thread, then returns RETURN_RESULT with the forwarded id extra and closes.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylarel.gch.service.ResumeIntroService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;

import org.apache.commons.lang3.StringUtils;

public class ResumeIntroActivity extends Activity implements View.OnClickListener {
	
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTvTitle;
	private TextView mTvName;
	private EditText mEtIntro;
	/**
	 * Holds the loaded introduction and, on save, the text taken from the EditText.
	 */
	private String record;
	// service
	private ResumeIntroService service;

	private static final int RETURN_RESULT = 17;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_description_detail);
		ComponentsManager.getComponentManager().pushComponent(this);
		init();
	}

	/**
	 * 初始测定
	 */
	private void init() {
		// initData comes first because getData at the end of init uses service.
		initData();
		setHeader();
		controllerBind();
		getData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		service = new ResumeIntroService();
	}

	/**
	 * 标题
	 */
	void setHeader() {
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);

		mBtnRight = (Button) findViewById(R.id.btn_title_right);
		mBtnRight.setBackgroundResource(R.drawable.save);
		mBtnRight.setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("个人介绍");
		findViewById(R.id.btn_submit).setVisibility(View.GONE);
	}

	/**
	 * 控件绑定
	 */
	private void controllerBind() {
		mTvName = (TextView) findViewById(R.id.tv_subject);
		mEtIntro = (EditText) findViewById(R.id.et_name);
		mTvName.setText("简述您在技术、管理能力方面的特长，能极大的提高获得面视的机会。");
	}

	/**
	 * 取得数据
	 */
	private void getData() {
		final Activity activity = this;
		CommonUtil.showProgressDialog(activity);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					String entity = service.getInfo();
					CommonUtil.dismissProgressDialog();
					// A null result leaves the EditText as the layout set it.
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
	private void fillData() {
		mEtIntro.setText(record);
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
		switch (v.getId()) {
		case R.id.btn_title_left:// 返回
			finish();
			break;

		case R.id.btn_title_right:// 保存
			// record is overwritten with the current text before validation, so the checked and
			// submitted value is exactly what is on screen.
			record = mEtIntro.getText().toString();
			if (validData()) {
				save();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 数据检验
	 */
	private boolean validData() {
		boolean result = false;
		// Whitespace-only text counts as empty. The limit counts Java chars, so 500 Chinese
		// characters pass and 501 fail.
		if (StringUtils.isBlank(record)) {
			CommonUtil.showToast(this, "请填入个人介绍");
		} else if (StringUtils.length(record) > 500) {
			CommonUtil.showToast(this, "填入信息过多,请不要超过500个字符");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 保存个人介绍
	 */
	private void save() {
		try {
			CommonUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looper.prepare lets the toasts run from this worker thread. Looper.loop in
					// the finally block runs what is queued on it, then returns.
					Looper.prepare();
					try {
						service.submitInfo(record);
						CommonUtil.dismissProgressDialog();
						CommonUtil.showToast(ResumeIntroActivity.this,
								"更新成功");
						// 返回上一个页面
						Intent intent = new Intent();
						// Forwards the id extra this activity was started with to the caller along
						// with RETURN_RESULT.
						intent.putExtra("id", getIntent().getStringExtra("id"));
						setResult(RETURN_RESULT, intent);
						// 画面遷移
						finish();
					} catch (BusinessException e) {
						// On failure the screen stays open with the typed text still in place, so
						// the user can save again.
						CommonUtil.dismissProgressDialog();
						CommonUtil.showToast(ResumeIntroActivity.this,
								e.getMessage());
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
}
