/*
 * Shows a filter screen for job searches with six tag grids: salary, head count, education,
 * experience, trial period length and trial salary. Each grid's options come from the Code tables,
 * and every grid except education starts with a "不限" item. Previous choices arrive as string
 * extras and are preselected, and each tap stores the adapter's selected code in a static field.
 * Confirming copies the six fields into the shared JobSearchVO, resets its page to 1 and sets
 * JobTabActivity.mNeedRefresh so the job list reloads when the user returns. Cancel clears every
 * selection.
 */
package com.cylarel.gch;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.cylarel.gch.adapter.certificate.TagAdapter;
import com.cylarel.gch.entity.work.JobSearchVO;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.view.XGridView;

import java.util.ArrayList;
import java.util.List;

public class JobChooseActivity extends BaseActivity {

	/**
	 * Code of the "不限" option, which stands for no restriction on that filter.
	 */
	static final String EMPTY_FILTER_CODE = "";

	/** 筛选条件 */
	private XGridView mGridViewSalary, mGridViewPersons, mGridViewEducation,
			mGridViewExperience, mGridViewTryoutDuration, mGridViewTryoutSalary;

	/** Tag适配器 */
	private TagAdapter mAdapterSalary, mAdapterPersons, mAdapterEducation,
			mAdapterExperience, mAdapterTryoutDuration, mAdapterTryoutSalary;
	
	/**
	 * Static, so these values persist across instances of this screen; initView overwrites a field
	 * only when the matching extra is present.
	 */
	public static String mSalary,mPersons,mEducation,mExperience,mTryoutDuration,mTryoutSalary;

	private TextView mTvTitle;
	private Button mBtnLeft;
	private Button mBtnTitleRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_choose);

		initView();

		ComponentsManager.getComponentManager().pushComponent(this);
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("筛选");

		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);

		mBtnTitleRight = (Button) findViewById(R.id.btn_title_right);
		mBtnTitleRight.setVisibility(View.GONE);

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		// Must run before the preselection below, because it creates the adapters that
		// changeSelectArray is called on.
		Init();
		
		// Each extra holds a previously chosen code string. It becomes the field's value and,
		// through CodeItem.getByString, the adapter's selection, so confirming without touching
		// that grid returns it unchanged.
		if(getIntent() != null && (getIntent().getStringExtra("mSalary") != null)){
			mSalary = getIntent().getStringExtra("mSalary");
			mAdapterSalary.changeSelectArray(CodeItem.getByString(mSalary));
		}
		if(getIntent() != null && (getIntent().getStringExtra("mEducation") != null)){
			mEducation = getIntent().getStringExtra("mEducation");
			mAdapterEducation.changeSelectArray(CodeItem.getByString(mEducation));
		}
		
		if(getIntent() != null && (getIntent().getStringExtra("mExperience") != null)){
			mExperience = getIntent().getStringExtra("mExperience");
			mAdapterExperience.changeSelectArray(CodeItem.getByString(mExperience));
		}
		if(getIntent() != null && (getIntent().getStringExtra("mPersons") != null)){
			mPersons = getIntent().getStringExtra("mPersons");
			mAdapterPersons.changeSelectArray(CodeItem.getByString(mPersons));
		}
		if(getIntent() != null && (getIntent().getStringExtra("mTryoutDuration") != null)){
			mTryoutDuration = getIntent().getStringExtra("mTryoutDuration");
			mAdapterTryoutDuration.changeSelectArray(CodeItem.getByString(mTryoutDuration));
		}
		if(getIntent() != null && (getIntent().getStringExtra("mTryoutSalary") != null)){
			mTryoutSalary = getIntent().getStringExtra("mTryoutSalary");
			mAdapterTryoutSalary.changeSelectArray(CodeItem.getByString(mTryoutSalary));
		}
	}

	public void Init() {
		mGridViewSalary = (XGridView) findViewById(R.id.gv_salary);
		// A transparent selector keeps the grid's default pressed highlight from showing.
		mGridViewSalary.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewPersons = (XGridView) findViewById(R.id.gv_persons);
		mGridViewPersons.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewEducation = (XGridView) findViewById(R.id.gv_education);
		mGridViewEducation.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewExperience = (XGridView) findViewById(R.id.gv_experience);
		mGridViewExperience.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewTryoutDuration = (XGridView) findViewById(R.id.gv_tryoutDuration);
		mGridViewTryoutDuration.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewTryoutSalary = (XGridView) findViewById(R.id.gv_tryoutSalary);
		mGridViewTryoutSalary.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// One shared "不限" item is placed first in five lists. Education gets none, so its
		// positions map straight onto the Code children.
		CodeItem code = new CodeItem(EMPTY_FILTER_CODE, "不限");

		List<CodeItem> tagSalary = new ArrayList<CodeItem>();
		tagSalary.add(code);
		tagSalary.addAll(Code.children(Code.Function.JOB_SALARY));
		List<CodeItem> tagEduction = new ArrayList<CodeItem>();
		tagEduction.addAll(Code.children(Code.Function.JOB_EDUCATION));
		List<CodeItem> tagExperienct = new ArrayList<CodeItem>();
		tagExperienct.add(code);
		tagExperienct.addAll(Code.children(Code.Function.JOB_EXPERIENCE));
		List<CodeItem> tagPersons = new ArrayList<CodeItem>();
		tagPersons.add(code);
		tagPersons.addAll(Code.children(Code.Function.JOB_PERSONS));
		List<CodeItem> tagTryoutDuration = new ArrayList<CodeItem>();
		tagTryoutDuration.add(code);
		tagTryoutDuration.addAll(Code.children(Code.Function.TRYOUT_DURATION));
		List<CodeItem> tagTryoutSalary = new ArrayList<CodeItem>();
		tagTryoutSalary.add(code);
		tagTryoutSalary.addAll(Code.children(Code.Function.TRYOUT_SALARY));
		
		mAdapterSalary = new TagAdapter(this, tagSalary);
		mAdapterEducation = new TagAdapter(this, tagEduction);
		mAdapterExperience = new TagAdapter(this, tagExperienct);
		mAdapterPersons = new TagAdapter(this, tagPersons);
		mAdapterTryoutDuration = new TagAdapter(this, tagTryoutDuration);
		mAdapterTryoutSalary = new TagAdapter(this, tagTryoutSalary);

		mGridViewSalary.setAdapter(mAdapterSalary);
		mGridViewEducation.setAdapter(mAdapterEducation);
		mGridViewExperience.setAdapter(mAdapterExperience);
		mGridViewPersons.setAdapter(mAdapterPersons);
		mGridViewTryoutDuration.setAdapter(mAdapterTryoutDuration);
		mGridViewTryoutSalary.setAdapter(mAdapterTryoutSalary);

		mGridViewSalary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter updates its selection for the tapped position first. The field is
				// then read back from getSelect through CodeItem.getByCode rather than from the
				// position, so it matches what the adapter holds.
				mAdapterSalary.changeSingle(position);
				mSalary = CodeItem.getByCode(mAdapterSalary.getSelect());
			}
		});
		mGridViewEducation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern as salary; position 0 here is the first education code because this
				// list has no "不限" item.
				mAdapterEducation.changeSingle(position);
				mEducation = CodeItem.getByCode(mAdapterEducation.getSelect());
			}
		});
		mGridViewExperience.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapterExperience.changeSingle(position);
				mExperience = CodeItem.getByCode(mAdapterExperience.getSelect());
			}
		});
		mGridViewPersons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mAdapterPersons.changeSingle(position);
						mPersons = CodeItem.getByCode(mAdapterPersons.getSelect());
					}
				});
		mGridViewTryoutDuration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mAdapterTryoutDuration.changeSingle(position);
						mTryoutDuration = CodeItem.getByCode(mAdapterTryoutDuration.getSelect());
					}
				});
		mGridViewTryoutSalary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mAdapterTryoutSalary.changeSingle(position);
						mTryoutSalary = CodeItem.getByCode(mAdapterTryoutSalary.getSelect());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_cancel:
			// Cancel only clears the selections: the screen stays open and nothing is written to
			// JobSearchVO.
			clean();
			break;
		case R.id.btn_ok:
			// Fields that were never chosen or were cleared by clean() are written through as
			// null.
			JobSearchVO.instance().salary = mSalary;
			JobSearchVO.instance().education = mEducation;
			JobSearchVO.instance().experience = mExperience;
			JobSearchVO.instance().persons = mPersons;
			JobSearchVO.instance().tryoutDuration = mTryoutDuration;
			JobSearchVO.instance().tryoutSalary = mTryoutSalary;
			// The page goes back to 1 because the filters changed, so the next request asks for
			// the first page.
			JobSearchVO.instance().page = 1;
			// JobTabActivity.onResume checks this flag, reloads when it is 1, and resets it to 0.
			JobTabActivity.mNeedRefresh = 1;
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears every adapter's selection and sets the six static fields to null, so a later confirm
	 * writes null for each filter.
	 */
	private void clean() {
		mAdapterSalary.removeAllSelectArray();
		mAdapterEducation.removeAllSelectArray();
		mAdapterExperience.removeAllSelectArray();
		mAdapterPersons.removeAllSelectArray();
		mAdapterTryoutDuration.removeAllSelectArray();
		mAdapterTryoutSalary.removeAllSelectArray();
		mSalary = null;
		mEducation = null;
		mExperience = null;
		mPersons = null;
		mTryoutDuration = null;
		mTryoutSalary = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
