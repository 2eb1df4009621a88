/*
 * Filter screen with three single-choice tag grids for area, height and project tags, each
 * starting with a "不限" entry. Codes passed in as mArea, mHeight and mTags preselect the grids.
 * Tapping a cell updates its adapter and stores the derived code in the matching field. The OK
 * button returns the non-null fields with result code 4132, and the cancel button clears all three
 * selections without closing the screen.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.cylarel.gch.adapter.certificate.TagAdapter;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.view.XGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseActivity extends BaseActivity {
	private Button mBtnLeft;
	private TextView mTvTitle;
	private XGridView mGridViewArea;
	private XGridView mGridViewHeight;
	private XGridView mGridViewOther;
	private TagAdapter mAdapterArea;
	private TagAdapter mAdapterHeight;
	private TagAdapter mAdapterOther;
	private Button mBtnTitleRight;
	List<HashMap<String, Object>> code0, code1, code2, code3;
	private String mArea;
	private String mHeight;
	private String mOther;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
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
		Init();
		// Preselection runs after Init so the adapters exist. An absent extra leaves its field
		// null, which keeps it out of the returned intent.
		if (getIntent() != null && getIntent().getStringExtra("mArea") != null) {
			mArea = getIntent().getStringExtra("mArea");
			mAdapterArea.changeSelectArray(CodeItem.getByString(mArea));
		}
		if (getIntent() != null
				&& getIntent().getStringExtra("mHeight") != null) {
			mHeight = getIntent().getStringExtra("mHeight");
			mAdapterHeight.changeSelectArray(CodeItem.getByString(mHeight));
		}
		if (getIntent() != null && getIntent().getStringExtra("mTags") != null) {
			mOther = getIntent().getStringExtra("mTags");
			mAdapterOther.changeSelectArray(CodeItem.getByString(mOther));
		}
	}

	/**
	 * Code given to the leading "不限" entry in every grid.
	 */
	public static final String EMPTY_CONDITION = "";

	public void Init() {
		mGridViewArea = (XGridView) findViewById(R.id.gridview_0);
		// A transparent selector removes the grid's default press highlight.
		mGridViewArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewHeight = (XGridView) findViewById(R.id.gridview_1);
		mGridViewHeight.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewOther = (XGridView) findViewById(R.id.gridview_3);
		mGridViewOther.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// One CodeItem instance is shared as the first entry of each list, ahead of that
		// function's children.
		final CodeItem code = new CodeItem(EMPTY_CONDITION, "不限");
		final List<CodeItem> tagOther = new ArrayList<CodeItem>();
		tagOther.add(code);
		tagOther.addAll(Code.children(Code.Function.PROJECT_TAGS));
		final List<CodeItem> tagArea = new ArrayList<CodeItem>();
		tagArea.add(code);
		tagArea.addAll(Code.children(Code.Function.PROJECT_AREA));
		final List<CodeItem> tagHeight = new ArrayList<CodeItem>();
		tagHeight.add(code);
		tagHeight.addAll(Code.children(Code.Function.PROJECT_HEIGHT));
		final List<CodeItem> tagUrgent = new ArrayList<CodeItem>();
		tagUrgent.add(code);
		tagUrgent.addAll(Code.children(Code.Function.PROJECT_URGENT));
		mAdapterArea = new TagAdapter(this, tagArea);
		mAdapterHeight = new TagAdapter(this, tagHeight);
		mAdapterOther = new TagAdapter(this, tagOther);
		mGridViewArea.setAdapter(mAdapterArea);
		mGridViewHeight.setAdapter(mAdapterHeight);
		mGridViewOther.setAdapter(mAdapterOther);
		mGridViewArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The field is recomputed from the adapter's selection after changeSingle, not
				// taken from pos directly.
				mAdapterArea.changeSingle(pos);
				mArea = CodeItem.getByCode(mAdapterArea.getSelect());
			}
		});
		mGridViewHeight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mAdapterHeight.changeSingle(pos);
				mHeight = CodeItem.getByCode(mAdapterHeight.getSelect());
			}
		});
		mGridViewOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mAdapterOther.changeSingle(pos);
				mOther = CodeItem.getByCode(mAdapterOther.getSelect());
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
			clean();
			break;
		case R.id.btn_ok:
			Intent intent = new Intent();
			// Only non-null selections are added, so after cancel the caller gets an intent with
			// none of the three extras.
			if (mArea != null) {
				intent.putExtra("marea", mArea);
			}
			if (mHeight != null) {
				intent.putExtra("mheight", mHeight);
			}
			if (mOther != null) {
				intent.putExtra("mtags", mOther);
			}
			// Callers must match result code 4132 and read the lowercase keys, which differ from
			// the incoming extra names.
			setResult(4132, intent);
			finish();
			break;
		}
	}

	/**
	 * 清除
	 */
	private void clean() {
		// Adapters and fields are reset together so the grids and the returned values cannot
		// disagree.
		mAdapterArea.removeAllSelectArray();
		mAdapterHeight.removeAllSelectArray();
		mAdapterOther.removeAllSelectArray();
		mArea = null;
		mHeight = null;
		mOther = null;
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
