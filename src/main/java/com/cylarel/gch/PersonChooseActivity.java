/*
 * Filter screen for the labour search: seven tag grids, each listing a leading 不限 tag and then the
 * children of one Code.Function category. Init builds the adapters, and initView then applies any
 * intent extras to preselect tags and seed the static selection fields. Tapping a tag makes it the
 * grid's only selection and stores its code in the matching static field. OK copies all seven
 * fields into the LabourSearchVO singleton, resets its page to 1, sets
 * PersonTabActivity.mNeedRefresh and finishes; cancel clears every selection but stays open.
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
import com.cylarel.gch.entity.work.LabourSearchVO;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.view.XGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选页
 */
public class PersonChooseActivity extends BaseActivity {
	/**
	 * The selected codes are static, so they outlive finish() and a later instance of this screen
	 * starts with the previous values unless an intent extra or clean() replaces them; OK reads
	 * only these fields, not the adapters.
	 */
	public static String mGroupType;// 班组组别
	public static String mPersons;//人数
	public static String mSalaryPaid;//薪资支付方式
	public static String mProportion;// 薪资分配比例
	public static String mAge;//年龄
	public static String mExperience;//从业经验
	public static String mSalaryType;//计薪方式
	/**
	 * Title-bar widgets: the left button closes the screen, the right one is hidden in initView.
	 */
	private Button mBtnLeft;
	private Button mBtnTitleRight;
	private TextView mTvTitle;
	/**
	 * One TagAdapter per grid, each created in Init before any extra or click can use it.
	 */
	private TagAdapter mAdapterGroupType;
	private TagAdapter mAdapterPersons;
	private TagAdapter mAdapterProportion;
	private TagAdapter mAdapterSalaryPaid;
	private TagAdapter mAdapterExperience;
	private TagAdapter mAdapterAge;
	private TagAdapter madapterSalaryType;

	/**
	 * Grids gridview_1 to gridview_7 in the layout, bound in Init to group type, persons, salary
	 * paid, proportion, experience, age and salary type in that order.
	 */
	private XGridView mGridViewGroupType;
	private XGridView mGridViewPersons;
	private XGridView mGridViewProportion;
	private XGridView mGridViewSalaryPaid;
	private XGridView mGridViewExperience;
	private XGridView mGridViewAge;
	private XGridView mGridViewSalaryType;

	List<HashMap<String, Object>> code0;
	List<HashMap<String, Object>> code1;
	List<HashMap<String, Object>> code2;
	List<HashMap<String, Object>> code3;
	List<HashMap<String, Object>> code4;
	List<HashMap<String, Object>> code5;

	/**
	 * Code of the shared 不限 (no limit) tag placed at position 0 of every tag list.
	 */
	static final String EMPTY_FILTER_CODE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose2);
		initView();
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	/**
	 * Init() has to run before the extras are applied, since the changeSelectArray calls below use
	 * the adapters it creates and would hit null adapters otherwise.
	 */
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
		Init();
		// Each extra that is present overwrites its static field and marks the matching tags via
		// CodeItem.getByString; an absent extra leaves both the field's old value and the
		// adapter's initial state untouched. The salary-paid value is read under the key
		// mSalarypaid, as written.
		if (getIntent() != null && getIntent().getStringExtra("mAge") != null) {
			mAge = getIntent().getStringExtra("mAge");
			mAdapterAge.changeSelectArray(CodeItem.getByString(mAge));
		}
		if (getIntent() != null
				&& getIntent().getStringExtra("mExperience") != null) {
			mExperience = getIntent().getStringExtra("mExperience");
			mAdapterExperience.changeSelectArray(CodeItem.getByString(mExperience));
		}
		if (getIntent() != null
				&& getIntent().getStringExtra("mSalaryType") != null) {
			mSalaryType = getIntent().getStringExtra("mSalaryType");
			madapterSalaryType.changeSelectArray(CodeItem.getByString(mSalaryType));
		}
		if (getIntent() != null
				&& getIntent().getStringExtra("mGroupType") != null) {
			mGroupType = getIntent().getStringExtra("mGroupType");
			mAdapterGroupType.changeSelectArray(CodeItem.getByString(mGroupType));
		}
		if (getIntent() != null
				&& getIntent().getStringExtra("mPersons") != null) {
			mPersons = getIntent().getStringExtra("mPersons");
			mAdapterPersons.changeSelectArray(CodeItem.getByString(mPersons));
		}
		if (getIntent() != null
				&& getIntent().getStringExtra("mSalarypaid") != null) {
			mSalaryPaid = getIntent().getStringExtra("mSalarypaid");
			mAdapterSalaryPaid.changeSelectArray(CodeItem.getByString(mSalaryPaid));
		}
		if (getIntent() != null
				&& getIntent().getStringExtra("mProportion") != null) {
			mProportion = getIntent().getStringExtra("mProportion");
			mAdapterProportion.changeSelectArray(CodeItem.getByString(mProportion));
		}
	}

	/**
	 * Builds all seven grids and their tag lists, then wires a click handler per grid; the
	 * transparent selector keeps the grid's own press highlight from drawing over the tags.
	 */
	public void Init() {
		mGridViewGroupType = (XGridView) this.findViewById(R.id.gridview_1);
		mGridViewGroupType.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewPersons = (XGridView) this.findViewById(R.id.gridview_2);
		mGridViewPersons.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewSalaryPaid = (XGridView) this.findViewById(R.id.gridview_3);
		mGridViewSalaryPaid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewProportion = (XGridView) this.findViewById(R.id.gridview_4);
		mGridViewProportion.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewExperience = (XGridView) this.findViewById(R.id.gridview_5);
		mGridViewExperience.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewAge = (XGridView) this.findViewById(R.id.gridview_6);
		mGridViewAge.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewSalaryType = (XGridView) this.findViewById(R.id.gridview_7);
		mGridViewSalaryType.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// This single CodeItem instance is added first to every list, so position 0 in each grid
		// always means no limit.
		CodeItem code = new CodeItem(EMPTY_FILTER_CODE, "不限");
		List<CodeItem> tagGroupType = new ArrayList<>();
		tagGroupType.add(code);
		tagGroupType.addAll(Code.children(Code.Function.LABOUR_GROUP_TYPE));

		List<CodeItem> tagPosition = new ArrayList<>();
		tagPosition.add(code);
		tagPosition.addAll(Code.children(Code.Function.LABOUR_POSITION));

		List<CodeItem> tagPersons = new ArrayList<>();
		tagPersons.add(code);
		tagPersons.addAll(Code.children(Code.Function.LABOUR_PERSONS));

		List<CodeItem> tagSalaryPaid = new ArrayList<>();
		tagSalaryPaid.add(code);
		tagSalaryPaid.addAll(Code.children(Code.Function.LABOUR_SALARY_PAID));

		List<CodeItem> tagProportion = new ArrayList<>();
		tagProportion.add(code);
		tagProportion.addAll(Code.children(Code.Function.LABOUR_SALARY_PROPORTION));

		List<CodeItem> tagAge = new ArrayList<>();
		tagAge.add(code);
		tagAge.addAll(Code.children(Code.Function.LABOUR_AGE));

		List<CodeItem> tagExerence = new ArrayList<>();
		tagExerence.add(code);
		tagExerence.addAll(Code.children(Code.Function.LABOUR_EXPERIENCE));

		List<CodeItem> tagSalaryType = new ArrayList<>();
		tagSalaryType.add(code);
		tagSalaryType.addAll(Code.children(Code.Function.LABOUR_SALARY_TYPE));

		// Adapter creation order does not matter; each adapter only owns its own list.
		mAdapterGroupType = new TagAdapter(this, tagGroupType);
		mAdapterPersons = new TagAdapter(this, tagPersons);
		mAdapterAge = new TagAdapter(this, tagAge);
		mAdapterExperience = new TagAdapter(this, tagExerence);
		madapterSalaryType = new TagAdapter(this, tagSalaryType);
		mAdapterProportion = new TagAdapter(this, tagProportion);
		mAdapterSalaryPaid = new TagAdapter(this, tagSalaryPaid);

		mGridViewPersons.setAdapter(mAdapterPersons);
		mGridViewSalaryPaid.setAdapter(mAdapterSalaryPaid);
		mGridViewProportion.setAdapter(mAdapterProportion);
		mGridViewExperience.setAdapter(mAdapterExperience);
		mGridViewAge.setAdapter(mAdapterAge);
		mGridViewSalaryType.setAdapter(madapterSalaryType);
		mGridViewGroupType.setAdapter(mAdapterGroupType);

		// Each handler follows the same pattern: changeSingle(position) leaves only the tapped tag
		// selected, then getSelect is converted by CodeItem.getByCode into the code kept in the
		// static field. Tapping position 0 therefore stores EMPTY_FILTER_CODE, which differs from
		// the null left by clean().
		mGridViewGroupType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mAdapterGroupType.changeSingle(position);


				mGroupType = CodeItem.getByCode(mAdapterGroupType.getSelect());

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
		mGridViewSalaryPaid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapterSalaryPaid.changeSingle(position);
				mSalaryPaid = CodeItem.getByCode(mAdapterSalaryPaid.getSelect());
			}
		});
		mGridViewProportion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapterProportion.changeSingle(position);
				mProportion = CodeItem.getByCode(mAdapterProportion.getSelect());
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
		mGridViewAge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapterAge.changeSingle(position);
				mAge = CodeItem.getByCode(mAdapterAge.getSelect());
			}
		});

		mGridViewSalaryType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				madapterSalaryType.changeSingle(position);
				mSalaryType = CodeItem.getByCode(madapterSalaryType.getSelect());
			}
		});
	}

	/**
	 * The title-left button finishes without touching LabourSearchVO, although taps made on this
	 * visit already changed the static fields.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		// Cancel clears the selections but does not close the screen, so the user can pick again
		// before pressing OK.
		case R.id.btn_cancel:
			clean();
			break;
		case R.id.btn_ok:
			// All seven fields are copied even when null, so a field cleared by cancel also clears
			// the search criterion.
			LabourSearchVO.instance().groupType = mGroupType;
			LabourSearchVO.instance().groupPersons = mPersons;
			LabourSearchVO.instance().salaryPaid = mSalaryPaid;
			LabourSearchVO.instance().salaryProportion = mProportion;
			LabourSearchVO.instance().age = mAge;
			LabourSearchVO.instance().experience = mExperience;
			LabourSearchVO.instance().salaryType = mSalaryType;
			// Page is reset to 1 because changed criteria make any earlier page position
			// meaningless.
			LabourSearchVO.instance().page = 1;
			PersonTabActivity.mNeedRefresh = 1;
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears every adapter's selection and sets each static field to null, not EMPTY_FILTER_CODE,
	 * so an OK right after cancel writes null into every LabourSearchVO criterion.
	 */
	private void clean() {
		mAdapterGroupType.removeAllSelectArray();
		mAdapterPersons.removeAllSelectArray();
		mAdapterExperience.removeAllSelectArray();
		mAdapterAge.removeAllSelectArray();
		madapterSalaryType.removeAllSelectArray();
		mAdapterProportion.removeAllSelectArray();
		mAdapterSalaryPaid.removeAllSelectArray();
		mGroupType =  null;
		mPersons =  null;
		mSalaryPaid =  null;
		mProportion =  null;
		mAge =  null;
		mExperience =  null;
		mSalaryType =  null;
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
