/*
 * Lists the user's work-experience records and opens ResumeExperienceActivity to edit one or to
 * add one. The list is loaded on a worker thread through service.getInfo, stored in inData and
 * pushed into the adapter on the main thread through handler. Tapping a row passes that record's
 * id in the send extra, and tapping the bottom bar passes an empty id. Both launches use
 * REQUEST_CODE, and a successful save reloads the list and sets RETURN_RESULT for this screen's
 * own caller.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.adapter.ExperienceAdapter;
import com.cylarel.gch.entity.ResumeExperienceEntity;
import com.cylarel.gch.service.ResumeExperienceService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ResumeExperienceMainActivity extends Activity implements
		View.OnClickListener {
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTvTitle;

	private ListView mListView;
	private LinearLayout mLlBottom;
	/**
	 * Built in setListView while inData is still null; getData later hands it the loaded list
	 * through changeData.
	 */
	private ExperienceAdapter adapter;

	private List<ResumeExperienceEntity> inData;
	// service
	private ResumeExperienceService service;

	/**
	 * Result code returned to this activity's caller after a successful edit, together with the
	 * forwarded id extra.
	 */
	private static final int RETURN_RESULT = 17;
	/**
	 * Request code for the editor; it is numerically the same as
	 * ResumeExperienceActivity.RESULT_CODE, but the two are compared separately.
	 */
	public static final int REQUEST_CODE = 33;
	/**  成功  */
	public static final String SUCCESS = "T";
	/**  失败  */
	public static final String FAIL = "F";
	/**  存取常数  */
	public static final String SEND = "send";
	public static final String RECEIVE = "receive";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_experience_main);
		init();
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	/**
	 * 初始测定
	 */
	private void init() {
		setHeader();
		setListView();
		addListener();
		initData();
		getData();
	}

	/**
	 * 标题
	 */
	void setHeader() {
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);

		mBtnRight = (Button) findViewById(R.id.btn_title_right);
		mBtnRight.setVisibility(View.GONE);

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("工作经历");
	}

	void setListView() {
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new ExperienceAdapter(this,inData);
		mListView.setAdapter(adapter);
		mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
	}

	/**
	 * 监听器
	 */
	void addListener() {
		mLlBottom.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ResumeExperienceEntity entity = adapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(ResumeExperienceMainActivity.this,
						ResumeExperienceActivity.class);
				// Only the id is passed, so the editor fetches the record from the service itself
				// instead of receiving the entity.
				intent.putExtra(SEND, entity.getId().toString());
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	void initData() {
		service = new ResumeExperienceService();

	}

	/**
	 * 取得数据
	 */
	void getData() {
		final Activity activity = this;
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					List<ResumeExperienceEntity> experiences = service.getInfo();
					CommonUtil.dismissProgressDialog();
					// A null list leaves the adapter's current data in place.
					if (experiences != null) {
						inData = experiences;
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
		adapter.changeData(inData);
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

		case R.id.ll_bottom:
			Intent intent = new Intent();
			intent.setClass(ResumeExperienceMainActivity.this,
					ResumeExperienceActivity.class);
			// An empty id makes the editor skip loading and start from a blank record.
			intent.putExtra(SEND, "");
			startActivityForResult(intent, REQUEST_CODE);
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
		// Back from the editor gives a different result code, so nothing reloads. A matching
		// result always carries the RECEIVE extra.
		if (requestCode == REQUEST_CODE && resultCode == ResumeExperienceActivity.RESULT_CODE) {
			String receive = data.getExtras().getString(RECEIVE);
			if(StringUtils.equals(receive, ResumeExperienceActivity.SUCCESS)){
				// 重新获取数据
				getData();
				CommonUtil.showToast(
						ResumeExperienceMainActivity.this, "更新成功");

				Intent intent = new Intent();
				// Forwards the id extra this activity was started with.
				intent.putExtra("id", getIntent().getStringExtra("id"));
				setResult(RETURN_RESULT, intent);
			}
		}
	}
}
